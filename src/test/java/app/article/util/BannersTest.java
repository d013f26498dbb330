/*
 * Robolectric tests of ArticleUtils.buildBannerItems against an in-process ContentServer and a
 * seeded local database. setUp registers two services whose URLs point at that server under /a/
 * and /b/, six countries, and nine newspapers all on service 1. Each test then sets the device
 * country, stores user profiles on the server and passes a source filter. Results are compared
 * through describe, one string per banner holding kind, title, filter title, filter key and count.
 */
package app.article.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.reader.mobile.android.banners.BannerItem;
import app.reader.mobile.android.core.catalog.Newspaper;
import app.reader.mobile.android.core.catalog.NewspaperFilter;
import app.reader.mobile.android.core.util.social.SocialProfileLoader;
import app.reader.mobile.android.locator.ServiceLocator;
import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class BannersTest {
    private ContentServer server;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        // The server is started with port 0 and every URL is built from server.port(), so no test
        // depends on a fixed port.
        server = ContentServer.start(0);
        db = ServiceLocator.getInstance().databaseHelper.getDatabase();
        for (String s : new String[] { "a", "b" }) {
            final ContentValues cv = new ContentValues();
            cv.put("name", s);
            cv.put("url", "http://127.0.0.1:" + server.port() + "/" + s + "/");
            cv.put("activation_type", 1);
            db.insert("services", null, cv);
        }
        // Each entry splits into an ISO code and a name, the two bind arguments of one countries
        // row.
        for (String c : "fr France,de Germany,it Italy,es Spain,nl Netherlands,ch Switzerland".split(",")) {
            db.execSQL("INSERT INTO countries VALUES (?, ?)", c.split(" "));
        }
        // cid type country is_free is_favorite; type 9 is no Newspaper.Type
        for (String n : "n1 0 fr 1 0,n2 0 de 0 1,m1 1 fr 1 1,m2 1 es 0 1,m3 1 es 0 1,m4 1 nl 0 1,m5 1 ch 0 1,m6 1 pt 0 0,x1 9 it 0 0".split(",")) {
            // The five split values bind in column order; type 1 rows (m1 to m6) are counted as
            // the 6 magazines and type 0 rows as the 2 newspapers, while only n1 and m1 are free.
            db.execSQL("INSERT INTO newspapers (service_id, cid, type, country_iso_code, is_free, is_favorite) VALUES (1, ?, ?, ?, ?, ?)", n.split(" "));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void putProfile(String service, String country) throws Exception {
        // Stores the profile under one service's path; the country in that profile is one input to
        // the country banners.
        final HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + service + "/user/profile").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"name\":\"Ann\",\"country\":\"" + country + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // 204 confirms the server stored the profile before any banners are built.
        assertEquals(204, c.getResponseCode());
    }

    private static List<String> describe(List<BannerItem> items) {
        final List<String> out = new ArrayList<>();
        for (BannerItem b : items) {
            out.add(b.kind + " " + b.title + " " + b.filter.title + " " + b.filter.key + " " + b.count);
        }
        return out;
    }

    @Test
    public void buildsTypeBooksFreeAndCountryBannersInOrder() throws Exception {
        // Upper-case FR still yields the country.fr banner, and France comes first in the expected
        // order.
        ServiceLocator.getInstance().getDeviceSettings().geo.countryCode = "FR";
        ServiceLocator.getInstance().getConfig().books.enabled = true;
        putProfile("a", "DE");
        putProfile("b", "IT");
        final NewspaperFilter source = new NewspaperFilter(NewspaperFilter.Mode.All);
        // A selection that matches nothing, together with sort order 3, shows that counts ignore
        // the selection, that the call clears selection and key on the source itself, and that
        // country filters copy the sort order.
        source.selection = "nothing matches";
        source.sortOrder = 3;

        final List<BannerItem> items = ArticleUtils.buildBannerItems(false, source, new SocialProfileLoader());

        // Books is listed with count 0 because books are enabled; France counts n1 and m1, and
        // Italy counts x1 even though its type 9 is no Newspaper.Type.
        assertEquals(List.of(
                "1 Magazines Magazines magazines 6",
                "1 Newspapers Newspapers newspapers 2",
                "1 Books Books books 0",
                "1 Free titles Free titles free 2",
                "2 France France country.fr 2",
                "2 Germany Germany country.de 1",
                "2 Italy Italy country.it 1",
                "2 Spain Spain country.es 2",
                "2 Netherlands Netherlands country.nl 1",
                "2 Switzerland Switzerland country.ch 1"), describe(items));
        assertNull(source.selection);
        assertNull(source.key);
        assertEquals(Newspaper.Type.Magazine, items.get(0).filter.type);
        assertEquals(Newspaper.Type.Newspaper, items.get(1).filter.type);
        assertEquals(Newspaper.Type.Book, items.get(2).filter.type);
        assertEquals(NewspaperFilter.Mode.Free, items.get(3).filter.mode);
        // The free banner filters by mode alone, with no type set.
        assertNull(items.get(3).filter.type);
        final BannerItem fr = items.get(4);
        assertEquals("fr", fr.filter.country.code);
        assertEquals(NewspaperFilter.Mode.All, fr.filter.mode);
        assertEquals(3, fr.filter.sortOrder);
        assertNull(fr.filter.selection);
    }

    @Test
    public void typedFilterFailedProfileUnknownAndEmptyCountries() throws Exception {
        // "pt" has a magazine but no countries row; "de" (a favourite) has no magazine; service a's profile is 404
        ServiceLocator.getInstance().getDeviceSettings().geo.countryCode = "pt";
        ServiceLocator.getInstance().getConfig().books.enabled = true;
        // Only service b has a profile here, and the expected list starts with its country, the
        // Netherlands.
        putProfile("b", "NL");
        final NewspaperFilter source = new NewspaperFilter(NewspaperFilter.Mode.All);
        source.type = Newspaper.Type.Magazine;

        // With true and a Magazine source only country banners are expected, counting magazines
        // alone: France drops to 1 (m1), and Germany and Italy, which have no magazine, are
        // absent.
        final List<BannerItem> items = ArticleUtils.buildBannerItems(true, source, new SocialProfileLoader());

        assertEquals(List.of(
                "2 Netherlands Netherlands country.nl 1",
                "2 Spain Spain country.es 2",
                "2 France France country.fr 1",
                "2 Switzerland Switzerland country.ch 1"), describe(items));
        // Country filters carry the source filter's type.
        assertEquals(Newspaper.Type.Magazine, items.get(0).filter.type);
    }
}
