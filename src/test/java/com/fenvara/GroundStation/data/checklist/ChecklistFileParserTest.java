/*
 * These tests feed ChecklistFileParser.getChecklist a byte stream through a context whose
 * resources return those bytes, then compare the parsed item texts. The file mixes CRLF and LF
 * endings and has a blank line. It also has a line that is not valid UTF-8, a space-padded line
 * and a last line with no newline.
 */
package com.fenvara.GroundStation.data.checklist;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.fenvara.GroundStation.data.ChecklistItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChecklistFileParserTest {

    /** A context whose raw resource 1 holds the given bytes. */
    private static Context contextWithRawFile(byte[] content) {
        Context base = RuntimeEnvironment.getApplication();
        Resources baseResources = base.getResources();
        // openRawResource ignores the id, so the 1 passed to getChecklist reads these bytes, and
        // each call gets a new stream over them.
        Resources resources = new Resources(base.getAssets(), baseResources.getDisplayMetrics(), baseResources.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(content);
            }
        };
        // Only getResources is overridden; every other call goes to the application context.
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Test
    public void malformedAndBlankLinesAreSkipped() throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write("Batteries charged\r\n\n".getBytes(StandardCharsets.UTF_8));
        // "Hélices" written in Latin-1: not UTF-8
        file.write(new byte[] {'H', (byte) 0xE9, 'l', 'i', 'c', 'e', 's', '\n'});
        file.write("  Propellers checked  \nCamera lens clean".getBytes(StandardCharsets.UTF_8));

        List<ChecklistItem> items = ChecklistFileParser.getChecklist(contextWithRawFile(file.toByteArray()), "test_checklist", 1);

        List<String> texts = new ArrayList<>();
        for (ChecklistItem item : items) {
            texts.add(item.getText());
        }
        // The expected list shows the \r stripped, the blank and non-UTF-8 lines dropped, the
        // padding trimmed and the unterminated last line kept.
        assertEquals(List.of("Batteries charged", "Propellers checked", "Camera lens clean"), texts);
    }
}
