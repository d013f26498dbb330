/*
 * Accepts directories whose names are not among the given issue keys, which are issue folders that
 * no library item keys.
 */
package app.reader.mobile.android.core.tools;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Accepts issue folders that no library item keys.
 */
public class IssueFolderFilter implements FileFilter {
    private final List<String> issueKeys;

    public IssueFolderFilter(final List<String> issueKeys) {
        this.issueKeys = issueKeys;
    }

    @Override
    public boolean accept(final File file) {
        return file.isDirectory() && !issueKeys.contains(file.getName());
    }
}
