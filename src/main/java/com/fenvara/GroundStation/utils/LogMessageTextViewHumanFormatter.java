/*
 * Appends one log line to a SpannableStringBuilder like the raw formatter, but rewrites
 * DEFAULT-type text into readable fields. In that text, char 0 indexes an address name and char 1
 * an action name. Chars 2 to 3 are shown in brackets, and chars 4 to 7 are a hex command id looked
 * up through FlinkCommands. Chars 8 to 9 follow an "f", and the rest is the payload. Other types
 * are appended as they are, and colour spans are added afterwards by absolute offset.
 */
package com.fenvara.GroundStation.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.fenvara.GroundStation.transmission.FlinkCommands;

public class LogMessageTextViewHumanFormatter {

    private static final String IN_SEPARATOR = "\u2502" + "<< ";
    private static final String OUT_SEPARATOR = "\u2502" + ">> ";
    /**
     * Indexed by a single decimal digit, so only '0' to '3' and '0' to '7' map to names.
     */
    private static final String[] ADDR_TRANSCRIPTIONS = new String[]{"NONE ", "PILOT", "CAMOP", "BOTH"};
    private static final String[] ACTION_TRANSCRIPTIONS = new String[]{"EXEC", "GET", "SET", "LISTEN", "UNLISTEN", "BCAST", "ACK", "ERROR"};

    public static void formatMessage(SpannableStringBuilder ssb, LogMessage message) {
        int start = ssb.length();
        int messageLength = message.getMessage().length();
        String timestamp = Long.toString(message.getTimestamp());
        String separator;
        if (message.getDirection() == LogMessage.OUTBOUND)
            separator = OUT_SEPARATOR;
        else
            separator = IN_SEPARATOR;

        // Offset of the message part, used only for the error span.
        int realStart = start + timestamp.length() + separator.length();

        ssb.append(Long.toString(message.getTimestamp())).append(separator);

        // Only DEFAULT-type text is decoded; INFO and ERROR text is appended unchanged.
        if (message.getType() == LogMessage.DEFAULT) {
            String logMessageStr = message.getMessage();
            if (logMessageStr.length() >= 10) {
                // A digit outside the array range throws ArrayIndexOutOfBoundsException. Non-hex
                // characters in positions 4 to 7 make parseInt throw NumberFormatException.
                int addrResponse = logMessageStr.charAt(0) - '0';
                int action = logMessageStr.charAt(1) - '0';

                ssb.append(ADDR_TRANSCRIPTIONS[addrResponse]).append(' ').append(ACTION_TRANSCRIPTIONS[action]).append(' ');
                // Example: "1600200A05hello" becomes "PILOT ACK", then the short name for 0x200A =
                // 8202 (or "Unk"), then " [00] f05: hello".
                int commandId = Integer.parseInt(logMessageStr.substring(4, 8), 16);
                String commandShortName = FlinkCommands.getCommandShortName(commandId);
                if (commandShortName != null) {
                    ssb.append(commandShortName);
                } else {
                    ssb.append("Unk");
                }
                ssb.append(" [").append(logMessageStr.substring(2, 4)).append("] f").append(logMessageStr.substring(8, 10)).append(": ").append(message.getMessage().substring(10));
            } else {
                // Text shorter than 10 characters cannot hold all the fields, so it is shown raw
                // behind a marker.
                ssb.append("(INCOMPLETE)").append(message.getMessage());
            }
        } else {
            ssb.append(message.getMessage());
        }

        //Paint the arrow the prefered color
        ssb.setSpan(new ForegroundColorSpan(message.getDirection() == LogMessage.INBOUND ? Color.BLUE:Color.RED), start + timestamp.length(), start + timestamp.length() + separator.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(0xff999999), start, start + timestamp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (message.getType() == LogMessage.ERROR) {
            // Error text is always appended raw, so realStart plus the original length covers
            // exactly the text.
            ssb.setSpan(new ForegroundColorSpan(0xffff5555), realStart, realStart + messageLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
