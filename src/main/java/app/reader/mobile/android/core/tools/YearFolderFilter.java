package app.reader.mobile.android.core.tools;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Accepts folders named by a year that is not one of years: old year folders.
 */
public class YearFolderFilter implements FileFilter {
    private final List<String> years;

    public YearFolderFilter(final List<String> years) {
        this.years = years;
    }

    @Override
    public boolean accept(final File file) {
        return file.isDirectory() && file.getName().matches("\\d{4}") && !years.contains(file.getName());
    }
}
