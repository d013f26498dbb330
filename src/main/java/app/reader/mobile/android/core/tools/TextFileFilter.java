package app.reader.mobile.android.core.tools;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts an issue's article text files.
 */
public class TextFileFilter implements FileFilter {
    @Override
    public boolean accept(final File file) {
        return file.isFile() && file.getName().endsWith(".txt");
    }
}
