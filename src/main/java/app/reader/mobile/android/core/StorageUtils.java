package app.reader.mobile.android.core;

import java.io.File;

import app.reader.mobile.android.locator.ServiceLocator;

public class StorageUtils {
    public static File getRootDir(final boolean create) {
        final File root = ServiceLocator.getInstance().getStorage().rootDir;
        if (create) {
            root.mkdirs();
        }
        return root;
    }

    /**
     * The cache folder, or its sub folder when sub is given; created when missing.
     */
    public static File getCacheDir(final String sub) {
        final File cacheDir = ServiceLocator.getInstance().getStorage().cacheDir;
        final File dir = sub == null ? cacheDir : new File(cacheDir, sub);
        dir.mkdirs();
        return dir;
    }
}
