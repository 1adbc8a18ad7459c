/*
 * Plain JUnit tests of Util's file helpers that need no Android runtime: file-name validation, a
 * byte copy whose progress callback can cancel it, and a recursive size count with an optional
 * filter. Test files are filled with FileActionsTest.write inside a temporary folder.
 */
package com.solnefen.filebrowserwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;

public class UtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileNamesWithReservedCharactersAreRefused() {
        // Spaces and brackets are allowed, while each of these ten characters must be refused when
        // it sits between two letters.
        assertTrue(Util.isValidFileName("My file (2).txt"));
        for (String c : Arrays.asList(":", "/", "%", "\\", "*", "<", ">", "?", "\"", "|")) {
            assertFalse(c, Util.isValidFileName("a" + c + "b"));
        }
    }

    @Test
    public void copyCopiesTheBytesAndACancelDeletesTheTarget() throws Exception {
        File from = folder.newFile("from");
        FileActionsTest.write(from, 250 * 1024);
        File to = new File(folder.getRoot(), "to");
        final long[] updates = new long[1];

        // The listener returns true to go on; for this 250 KiB file it must be called exactly
        // three times.
        Util.copy(from, to, (src, dst, progress, total) -> ++updates[0] > 0);
        assertEquals(250 * 1024, to.length());
        assertEquals(3, updates[0]);

        // Returning false cancels the copy, and the partly written target must then be gone.
        Util.copy(from, to, (src, dst, progress, total) -> false);
        assertFalse(to.exists());
    }

    @Test
    public void sizeCountsEveryFileInTheTreeUnlessTheWalkIsStopped() throws Exception {
        File dir = folder.newFolder("dir");
        new File(dir, "sub").mkdir();
        FileActionsTest.write(new File(dir, "a"), 10);
        FileActionsTest.write(new File(dir, "sub/b"), 20);
        long[] count = new long[1];

        // The sum holds both directories' own lengths plus the files' 10 and 20 bytes, while
        // count[0] counts only the two files.
        long size = Util.calculateFileSize(dir, count, null);
        assertEquals(30 + dir.length() + new File(dir, "sub").length(), size);
        assertEquals(2, count[0]);

        count[0] = 0;
        // A filter that rejects everything leaves only dir's own length and counts no file.
        assertEquals(dir.length(), Util.calculateFileSize(dir, count, file -> false));
        assertEquals(0, count[0]);
    }
}
