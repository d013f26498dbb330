// Stand-in for the native PDF renderer (not rebuilt): a document opened from a file that renders every slice as plain white.
package ep.odyssey;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileNotFoundException;

public class PdfDocument {
    private final File file;

    public PdfDocument(final File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        this.file = file;
    }

    public static boolean isPDFSupported() {
        return true;
    }

    public boolean renderPageSliceToBitmap(final Bitmap bitmap, final int page, final int x, final int y, final int width, final int height, final float scaleX, final float scaleY) {
        bitmap.eraseColor(Color.WHITE);
        return true;
    }

    public void close() {
    }
}
