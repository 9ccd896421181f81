/*
 * Appends one log line (timestamp, direction arrow, raw text) to a shared SpannableStringBuilder
 * and colours parts of it with foreground spans. Span offsets are absolute positions in the
 * builder, computed from its length before anything is appended. Error entries get one colour for
 * the whole text, and other entries get colour bands over their first ten characters. No newline
 * is added between lines.
 */
package com.fenvara.GroundStation.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class LogMessageTextViewFormatter {

    /**
     * One box-drawing bar plus a three-character arrow, so each separator is 4 chars long.
     */
    private static final String IN_SEPARATOR = "\u2502" + "<< ";
    private static final String OUT_SEPARATOR = "\u2502" + ">> ";

    public static void formatMessage(SpannableStringBuilder ssb, LogMessage message) {
        // The builder may already hold earlier lines, so every span is offset from its length
        // before this append.
        int start = ssb.length();
        int messageLength = message.getMessage().length();
        String timestamp = Long.toString(message.getTimestamp());
        String separator;
        if (message.getDirection() == LogMessage.OUTBOUND)
            separator = OUT_SEPARATOR;
        else
            separator = IN_SEPARATOR;

        // First character of the message text: with start 0, a 13-digit timestamp and a 4-char
        // separator, realStart is 17.
        int realStart = start + timestamp.length() + separator.length();

        ssb.append(Long.toString(message.getTimestamp())).append(separator).append(message.getMessage());

        //Paint the arrow the prefered color
        ssb.setSpan(new ForegroundColorSpan(message.getDirection() == LogMessage.INBOUND ? Color.BLUE:Color.RED), start + timestamp.length(), start + timestamp.length() + separator.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Timestamp digits are grey.
        ssb.setSpan(new ForegroundColorSpan(0xff999999), start, start + timestamp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (message.getType() == LogMessage.ERROR) {
            // Error text is light red over its full length.
            ssb.setSpan(new ForegroundColorSpan(0xffff5555), realStart, realStart + messageLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Otherwise bands of 1, 1, 2, 4 and 2 characters are coloured, each only if the text
            // is long enough to hold the whole band. A 6-character text colours characters 0 to 3
            // and leaves 4 and 5 in the default colour.
            if (messageLength >= 1) {
                ssb.setSpan(new ForegroundColorSpan(0xffff0099), realStart, realStart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (messageLength >= 2) {
                ssb.setSpan(new ForegroundColorSpan(0xffff00ff), realStart + 1, realStart + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (messageLength >= 4) {
                ssb.setSpan(new ForegroundColorSpan(0xffcccccc), realStart + 2, realStart + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (messageLength >= 8){
                ssb.setSpan(new ForegroundColorSpan(0xff00ffff), realStart + 4, realStart + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (messageLength >= 10){
                ssb.setSpan(new ForegroundColorSpan(0xffffff00), realStart + 8, realStart + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
