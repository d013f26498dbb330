package app.reader.mobile.android.core.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapFiles {
    /**
     * The decoded image file name in dir; null when it is missing or not an image.
     */
    public static Bitmap load(final File dir, final String name) {
        final File file = new File(dir, name);
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
