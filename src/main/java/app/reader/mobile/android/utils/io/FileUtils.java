package app.reader.mobile.android.utils.io;

import java.io.File;

public class FileUtils {
    public static boolean delete(final File file) {
        return file.delete();
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static boolean deleteRecursively(final File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (final File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
