/*
 * Robolectric tests of static helpers imported from ArticleUtils: rendering and downloading
 * article images, building image URLs, the video-URL dialog, RecyclerView measurements, bundle and
 * error conversion, and small context lookups. Images are made from solid-colour bitmaps so checks
 * can sample single pixels, and downloads are served by an in-process ContentServer registered as
 * a service. Repeated calls with the same arguments check that results are kept as files and
 * reused.
 */
package app.article.util;

import static android.graphics.Color.*;
import static app.article.util.ArticleUtils.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.*;
import android.net.ConnectivityManager;
import android.os.*;
import android.view.View;
import android.widget.EditText;
import androidx.lifecycle.AndroidViewModel;
import androidx.recyclerview.widget.RecyclerView;
import app.reader.mobile.android.*;
import app.reader.mobile.android.core.*;
import app.reader.mobile.android.core.library.LibraryItem;
import app.reader.mobile.android.core.model.*;
import app.reader.mobile.android.locator.ServiceLocator;
import app.util.AppHelper;
import com.google.gson.JsonParser;
import contentserver.ContentServer;
import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.*;
import java.util.zip.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    static Bitmap bitmap(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    static void near(int color, Bitmap b, int x, int y) {
        // Checks blue, green and red (shifts 0, 8 and 16) each within 40 and leaves alpha out,
        // which tolerates JPEG's lossy colours.
        for (int s = 0; s < 24; s += 8) assertEquals(color >> s & 255, b.getPixel(x, y) >> s & 255, 40);
    }

    @Test
    public void rendersFromPackageThenCacheAndFromPdfAtWidth400() throws Exception {
        // Calendar months count from zero, so month 0 is January, and the issue id below is the
        // cid followed by the item's date as yyyyMMdd.
        LibraryItem item = new LibraryItem("cccc", new GregorianCalendar(2024, 0, 15).getTime());
        ServiceLocator.getInstance().getLocalLibrary().items.add(item);
        // Image of page 3 (100x200 units) framed at (25,50), 50x100.
        ArticleImage image = AppHelper.parseArticle(JsonParser.parseString("{ArticleId:a,Issue:{id:cccc20240115},Page:{Number:3,Bounds:{X:0,Y:0,Width:100,Height:200}},"
                + "Images:[{Id:7,Frame:{X:25,Y:50,Width:50,Height:100}}]}").getAsJsonObject()).images.get(0);
        // The package is a zip holding page 3 as a JPEG background at twice the page's unit size
        // and a PNG foreground of 200x200 pixels.
        File pkg = item.getPackageFile();
        pkg.getParentFile().mkdirs();
        try (var zip = new ZipOutputStream(new FileOutputStream(pkg))) {
            zip.putNextEntry(new ZipEntry("p3.jpg"));
            bitmap(200, 400, RED).compress(Bitmap.CompressFormat.JPEG, 100, zip);
            zip.putNextEntry(new ZipEntry("p3_fg.png"));
            bitmap(200, 200, GREEN).compress(Bitmap.CompressFormat.PNG, 100, zip);
        }
        // A 50x100 frame at width 100 renders 100x200; at 2 pixels per unit the foreground covers
        // only the top 100 units, so output (50,50), page point (50,75), is green and output
        // (50,150), page point (50,125), is red.
        File file = renderArticleImage(item, image, 100);
        Bitmap out = BitmapFactory.decodeFile(file.getPath());
        assertEquals(List.of(100, 200), List.of(out.getWidth(), out.getHeight()));
        near(GREEN, out, 50, 50);
        near(RED, out, 50, 150);
        assertTrue(pkg.delete());
        // With the package deleted the same file still comes back, so the render is served from
        // its cache.
        assertEquals(file, renderArticleImage(item, image, 100));
        new FileOutputStream(file).close();
        // An emptied cache file with no package gives null.
        assertNull(renderArticleImage(item, image, 100));
        new FileOutputStream(new File(item.getDir(""), "issue.pdf")).close();
        // An empty issue.pdf opened on the item becomes the source, and at width 400 the expected
        // result is 200x400.
        item.openPdf();
        out = BitmapFactory.decodeFile(renderArticleImage(item, image, 400).getPath());
        assertEquals(List.of(200, 400), List.of(out.getWidth(), out.getHeight()));
    }

    @Test
    public void imageUrlsGetScaleSchemeAndServiceUrl() {
        ServiceLocator.getInstance().databaseHelper.getDatabase().execSQL("INSERT INTO services(url) VALUES('http://s/')");
        ArticleImage i = new ArticleImage();
        i.frame = new Frame();
        i.frame.width = 540;
        i.url = "http://h?b";
        // Frame width 540 shown across 1080 gives scale 200; a URL with a query gets &scale, and
        // one without gets ?scale.
        assertEquals("http://h?b&scale=200", getImageUrl(i, 1080, true));
        assertEquals("http://h?b", getImageUrl(i, 1080, false));
        i.url = "//h";
        // Width 5000 over 540 would be about 926, yet 400 is expected, and a scheme-relative URL
        // gains http:.
        assertEquals("http://h?scale=400", getImageUrl(i, 5000, true));
        i.url = "https://h";
        assertEquals("https://h", getImageUrl(i, 0, true));
        i.url = "img/a";
        // A relative path is prefixed with the registered service's URL.
        assertEquals("http://s/img/a", getImageUrl(i, 0, false));
        i.url = "";
        assertEquals("", getImageUrl(i, 1080, true));
    }

    @Test
    public void videoUrlDialogHandsTheTypedUrlToTheConsumer() {
        List<String> urls = new ArrayList<>();
        AlertDialog d = createVideoUrlDialog(Robolectric.buildActivity(BaseActivity.class).setup().get(), urls::add);
        ((EditText) d.findViewById(R.id.comments_video_url)).setText("http://v/1");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's posted work before the consumer is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("http://v/1"), urls);
    }

    @Test
    public void recyclerViewHelpers() {
        var app = RuntimeEnvironment.getApplication();
        RecyclerView rv = new RecyclerView(app);
        rv.addItemDecoration(1);
        rv.addItemDecoration(2);
        removeAllItemDecorations(rv);
        assertEquals(0, rv.getItemDecorationCount());
        // Without an adapter the count is -1, and with no children the overlap is 0.
        assertEquals(-1, getCellsUntilEnd(rv));
        assertEquals(0, getTopCellToolbarOverlap(rv, 56), 0);
        View top = new View(app);
        rv.bindChild(top, 0);
        rv.bindChild(new View(app), 45);
        assertEquals(-1, getCellsUntilEnd(rv));
        rv.setAdapter(new RecyclerView.Adapter() {
            public int getItemCount() { return 50; }
        });
        // With 50 items and the last bound child at position 45, 5 cells remain.
        assertEquals(5, getCellsUntilEnd(rv));
        rv.setLayoutManager(new RecyclerView.LayoutManager());
        rv.setPadding(0, 10, 0, 0);
        for (int t : new int[] {-18, -70, 20, 10}) {
            top.layout(0, t, 9, 9);
            // Padding 10 and top -18 give an expected overlap of 0.5, matching 28 px under a 56 px
            // toolbar; -70 is expected as 1, a top equal to the padding as 0, and top 20 as 1.
            assertEquals(t == 10 ? 0 : t == -18 ? .5 : 1, getTopCellToolbarOverlap(rv, 56), 0);
        }
        rv.removeViewAt(0);
        assertEquals(1, getTopCellToolbarOverlap(rv, 56), 0);
    }

    @Test
    public void periodErrorAndVideoOverlay() {
        Bundle b = new Bundle();
        b.putInt("w", 7);
        b.putInt("u", 5);
        assertEquals(Period.Week, getPeriodOrNull(b, "w"));
        // Only recognised values map to a Period; 5 and a missing key both give null.
        assertNull(getPeriodOrNull(b, "u"));
        assertNull(getPeriodOrNull(b, "none"));
        var e = (Result.Error<?>) toErrorResult(new IOException(), RuntimeEnvironment.getApplication());
        assertEquals("No connection to the server. Please try again later.", e.getMessage());
        // An IOException is classed as a connection error with the no-connection message.
        assertTrue(e.isConnectionError());
        Bitmap v = bitmap(200, 200, BLACK);
        drawVideoOverlay(v);
        // The overlay is white at the centre and leaves the corners black.
        assertEquals(List.of(WHITE, BLACK, BLACK), List.of(v.getPixel(100, 100), v.getPixel(0, 0), v.getPixel(199, 199)));
    }

    @Test
    public void downloadImageFileCachesByUrlAndNeedsTheNetwork() throws Exception {
        ContentServer server = ContentServer.start(0);
        ServiceLocator.getInstance().databaseHelper.getDatabase().execSQL("INSERT INTO services(url) VALUES('http://127.0.0.1:" + server.port() + "/')");
        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/img/a.jpg").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(new byte[] { 1, 2, 3 });
        assertEquals(204, put.getResponseCode());
        ArticleImage i = new ArticleImage();
        i.url = "img/a.jpg";
        File file = downloadImageFile(i, 0, false);
        // Stopping the server after the first download proves that the second call reads the file
        // kept for that URL.
        server.stop();
        assertArrayEquals(new byte[] { 1, 2, 3 }, java.nio.file.Files.readAllBytes(file.toPath()));
        assertEquals(file, downloadImageFile(i, 0, false));
        // With no active network info an online check such as AppHelper.isOnline fails, and a URL
        // not yet downloaded gives null.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        i.url = "img/b.jpg";
        assertNull(downloadImageFile(i, 0, false));
    }

    @Test
    public void contextAndIntegerHelpers() {
        var app = RuntimeEnvironment.getApplication();
        assertEquals(WHITE, getColorCompat(app, android.R.color.white));
        assertEquals(48, getDrawableCompat(app, R.drawable.ic_video).getIntrinsicWidth());
        assertNotNull(getLayoutInflater(app).inflate(R.layout.article_comments_add_video_url, null).findViewById(R.id.comments_video_url));
        assertEquals("Add video", ArticleUtils.getString(new AndroidViewModel(app), R.string.add_video));
        // isGreater is false for equal values and whenever either side is null.
        assertEquals(List.of(true, false, false, false), List.of(isGreater(2, 1), isGreater(1, 1), isGreater(null, 1), isGreater(2, null)));
    }
}
