/*
 * Creates temporary files named with the exam prefix and the .tmp suffix, and removes them again;
 * callers get a file from getTempFile and hand it to setFileToDelete when they are done with it.
 */
package de.vw.exam.shared.common.util;

import java.io.File;
import java.io.IOException;

/**
 * Creates and removes temporary files.
 */
public final class TempFileUtil {
    private static final String PREFIX = "exam";
    private static final String SUFFIX = ".tmp";

    private TempFileUtil() {
    }

    /** @return a new empty file in the default temporary folder */
    public static File getTempFile() throws IOException {
        return File.createTempFile(PREFIX, SUFFIX);
    }

    /**
     * Deletes the file; if it cannot be deleted now, it is deleted when the virtual machine
     * ends. Null is ignored.
     */
    public static void setFileToDelete(File file) {
        if (file == null) {
            return;
        }
        // The exists check keeps a file that is already gone from being registered for deletion at
        // exit, so only a file that still exists after a failed delete is registered.
        if (!file.delete() && file.exists()) {
            file.deleteOnExit();
        }
    }
}
