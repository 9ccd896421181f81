/*
 * Loads the whole resource into memory, then splits it on '\n' bytes and decodes each line
 * separately, so a bad byte sequence loses only its own line. A read failure is logged and returns
 * an empty list instead of throwing. fileName appears only in log messages; rawRes chooses the
 * content.
 */
package com.fenvara.GroundStation.data.checklist;

import android.content.Context;

import com.fenvara.GroundStation.data.ChecklistItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Reads a checklist from a raw text resource: UTF-8, one item per line. Blank lines are skipped,
 * and so is a line that is not valid UTF-8, which is logged with its number.
 */
public class ChecklistFileParser {

    private static final String TAG = "ChecklistFileParser";

    public static List<ChecklistItem> getChecklist(Context context, String fileName, int rawRes) {
        List<ChecklistItem> items = new ArrayList<>();
        byte[] content;
        // try-with-resources closes the stream on success and on failure.
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            content = out.toByteArray();
        } catch (IOException e) {
            Timber.tag(TAG).e("Cannot read checklist " + fileName + ": " + e);
            return items;
        }

        // REPORT makes decode throw CharacterCodingException instead of inserting a replacement
        // character, which is what lets a bad line be caught and skipped.
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        int lineNumber = 0;
        for (int start = 0; start < content.length; ) {
            int end = start;
            // Splitting on the byte is valid in UTF-8 because 0x0A never occurs inside a
            // multi-byte sequence; a '\r' before it is removed later by trim.
            while (end < content.length && content[end] != '\n') {
                end++;
            }
            lineNumber++;
            try {
                String text = decoder.decode(ByteBuffer.wrap(content, start, end - start)).toString().trim();
                if (!text.isEmpty()) {
                    items.add(new ChecklistItem(text));
                }
            } catch (CharacterCodingException e) {
                Timber.tag(TAG).w("Checklist " + fileName + ", line " + lineNumber + " is not UTF-8, skipped");
            }
            // After a final '\n', start equals content.length and the loop ends, so no empty last
            // line is counted.
            start = end + 1;
        }
        return items;
    }
}
