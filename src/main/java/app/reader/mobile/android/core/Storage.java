package app.reader.mobile.android.core;

import java.io.File;

/**
 * The app's storage root and cache folders.
 */
public class Storage {
    public final File rootDir;
    public final File cacheDir;

    public Storage(final File rootDir, final File cacheDir) {
        this.rootDir = rootDir;
        this.cacheDir = cacheDir;
    }
}
