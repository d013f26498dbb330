/*
 * Robolectric tests of ArticleUtils' link handling, bookmark links, sharing, email, social profile
 * requests and service saves, run against an in-process ContentServer registered as the active
 * service. Fixtures are PUT to the server, and JSON is written with single quotes that json()
 * swaps for double quotes. Replies arrive asynchronously, so next() and link() poll: each try
 * parks 20 ms, idles the main looper and stops at the first non-null value, giving up with null
 * after 250 tries, about 5 seconds. The started intents are then checked for the reader, share,
 * email or authorization screens.
 */
package app.article.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import app.reader.mobile.android.BaseActivity;
import app.reader.mobile.android.core.Navigator;
import app.reader.mobile.android.core.Service;
import app.reader.mobile.android.core.library.LibraryItem;
import app.reader.mobile.android.core.model.*;
import app.reader.mobile.android.core.profile.SocialProfile;
import app.reader.mobile.android.features.pagesets.model.PageSet;
import app.reader.mobile.android.locator.ServiceLocator;
import app.util.AppHelper;
import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    /**
     * The cid abcd followed by the date that addItem parses.
     */
    private static final String ID = "abcd20240105";
    private ContentServer server;
    private String url;
    private Service service;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(0);
        url = "http://127.0.0.1:" + server.port() + "/";
        // With activation_type 1 this row is expected as the active service.
        insert("services", "url", url, "activation_type", "1");
        service = ServiceLocator.getInstance().getServiceRepository().getActiveService();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() { server.stop(); }

    @Test
    public void handleLinkJsonAndOpenArticleOpenTheReader() throws Exception {
        addItem();
        // A capitalised Page inside the issue sets the reader's page, and the article id is passed
        // along.
        handle("{'article':{'ArticleId':'a1'},'issue':{'id':'" + ID + "','Page':4}}");
        assertEquals("a1", reader(next(), 4).getStringExtra("article_id"));
        // a top-level page overrides the issue's
        handle("{'issue':{'id':'" + ID + "','page':2},'page':6}");
        assertNull(reader(next(), 6).getStringExtra("article_id"));
        // a malformed page set or article falls through to the issue
        handle("{'pageSet':'x','issue':'" + ID + "'}");
        reader(next(), 1);
        handle("{'article':{'Page':{}},'issue':'" + ID + "'}");
        // An article whose Page lacks Number is dropped, and the issue opens at page 1 with no
        // article id.
        assertNull(reader(next(), 1).getStringExtra("article_id"));
        // an article whose issue is not in the library opens its link
        handle("{'article':{'ArticleId':'a2'}}");
        // The fallback link is the service URL plus articles/ and the article id.
        assertEquals(Uri.parse(url + "articles/a2"), next().getData());
        ArticleUtils.openArticle(activity, service, article("{'ArticleId':'a1','Issue':{'id':'" + ID
                + "'},'Page':{'Number':3,'Bounds':{'X':0,'Y':0,'Width':1,'Height':1}}}"));
        assertEquals("a1", reader(next(), 3).getStringExtra("article_id"));
        // Opening through these calls logs nothing under the Analytics tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").isEmpty());
    }

    @Test
    public void handleLinkJsonOpensPageSetAndCommentBeforeSharing() throws Exception {
        addItem();
        // The TreeSet sends pages 2 and 5 in ascending order, and the reader is expected to
        // receive them in that order.
        PageSet ps = AppHelper.createPageSet(service, ID, new TreeSet<>(List.of(2, 5))).blockingGet();
        handle("{'pageSet':{'id':'" + ps.id + "'},'link':'http://l/1'}");
        reader(next(), 2, 5);
        put("comments/a1/k1", "{'link':'http://c/1'}");
        // A comment key makes the code fetch comments/a1/k1 and open its link, passing the whole
        // reply as the comment extra; no share follows.
        handle("{'article':{'ArticleId':'a1'},'comment':{'commentKey':'k1'},'link':'http://l/1'}");
        Intent intent = next();
        assertEquals(Uri.parse("http://c/1"), intent.getData());
        assertEquals("{\"link\":\"http://c/1\"}", intent.getStringExtra("comment"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void handleLinkJsonWithLinkSharesAndTracks() {
        // Gives cid abcd the title Daily for the issue's share text.
        insert("newspapers", "cid", "abcd", "title", "Daily");
        handle("{'article':{'ArticleId':'a1','ShareId':'s1','Title':'Tax'},'link':'http://l/1'}");
        assertShare("Tax", "http://l/1");
        handle("{'issue':'" + ID + "','link':'http://l/2'}");
        // Subject and body format the same date differently: no comma in the subject, a comma in
        // the body.
        assertShare("Daily Jan 5 2024", "Daily Jan 5, 2024\n\nhttp://l/2");
        ArticleUtils.trackArticleOpen(null, new Issue("wxyz20240105", "W"));
        // A null issue logs nothing, so the three entries come from the two handled links and the
        // wxyz issue, which is logged by id since it has no catalog row.
        ArticleUtils.trackArticleOpen(null, null);
        assertEquals(List.of("open Article s1", "open Issue Daily (abcd)", "open Issue wxyz"),
                ShadowLog.getLogsForTag("Analytics").stream().map(log -> log.msg).toList());
    }

    @Test
    public void handleLinkJsonWithoutActiveServiceOpensAuthorization() {
        ArticleUtils.handleLinkJson(activity, null, "{}");
        assertEquals(Navigator.AUTHORIZATION_ACTIVITY, next().getComponent().getClassName());
        // with anonymous access allowed, no service still leads to authorization
        ServiceLocator.getInstance().getConfig().authorization.allowAnonymous = true;
        ArticleUtils.handleLinkJson(activity, null, "{}");
        assertEquals(Navigator.AUTHORIZATION_ACTIVITY, next().getComponent().getClassName());
        // A deactivated active service also leads to authorization.
        service.activated = false;
        handle("{'issue':'" + ID + "'}");
        assertEquals(Navigator.AUTHORIZATION_ACTIVITY, next().getComponent().getClassName());
    }

    @Test
    public void createBookmarkLinkReusesRememberedPageSet() throws Exception {
        addItem();
        Issue issue = new Issue(ID, "Daily");
        String ps1 = url + "pagesets/ps1?pages=2,3";
        // Equal page sets reuse the first page set whatever their iteration order, while a new set
        // of pages creates ps2.
        assertEquals(ps1, link(null, issue, null, new TreeSet<>(List.of(2, 3))));
        assertEquals(ps1, link(null, issue, null, Set.of(3, 2)));
        assertEquals(url + "pagesets/ps2?pages=4", link(null, issue, null, Set.of(4)));
        // article, else page set, else issue in the library, else ""
        PageSet ps = new PageSet("ps2", service);
        assertEquals(url + "articles/a1", link(article("{'ArticleId':'a1'}"), issue, ps, null));
        // A given page set wins over the pages argument and keeps its own remembered pages.
        assertEquals(url + "pagesets/ps2?pages=4", link(null, issue, ps, Set.of(9)));
        // An issue not in the library yields an empty link.
        assertEquals("", link(null, new Issue("wxyz20240105", "W"), null, Set.of(1)));
        // Port 1 cannot be reached, so the request fails and a connection-error toast is shown.
        service.url = "http://127.0.0.1:1/";
        link(null, null, ps, null);
        assertEquals(ArticleUtils.getConnectionErrorString(activity), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailArticleAttachesDownloadedImages() throws Exception {
        put("img/1", "jpg");
        String img = "{'Url':'" + url + "img/1'";
        // Four images yield three attachments, named Tax.jpg, a digits-only name and Tax1.jpg; the
        // recipient list arrives as one bracketed string.
        ArticleUtils.emailArticle(activity, json("{'article':{'ArticleId':'a1','Title':'Tax','Issue':{'id':'" + ID
                + "','title':'Daily'},'Images':[" + img + "},{'Url':'" + url + "img/2','Caption':'Cap'}," + img
                + ",'Title':'../../x'}," + img + "}]},'link':'http://l/1','to':'[a@b.c]','comment':'Look','subject':'Subj'}"));
        Intent email = next().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertArrayEquals(new String[] { "a@b.c" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Subj", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Look \nTax\nDaily Jan 5, 2024\n\nhttp://l/1", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        List<Uri> uris = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals(3, uris.size());
        assertEquals("Tax.jpg", uris.get(0).getLastPathSegment());
        assertTrue(uris.get(1).getLastPathSegment().matches("\\d+\\.jpg"));
        assertEquals("Tax1.jpg", uris.get(2).getLastPathSegment());
        // The third attachment holds img/1's body.
        assertEquals("jpg", Files.readString(Path.of(uris.get(2).getPath())));
        // Without an article nothing is started.
        ArticleUtils.emailArticle(activity, json("{'link':'http://l/1'}"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareArticleAndShareTextSubjectAndBody() {
        String article = "{'ArticleId':'a1','Issue':{'id':'" + ID + "','title':'Daily'}";
        ArticleUtils.shareArticle(activity, article(article + ",'Title':'Tax'}"), null, "u1");
        // The article title becomes the subject, and the body is the issue title, date and link.
        assertShare("Tax", "Daily Jan 5, 2024\n\nu1");
        ArticleUtils.shareArticle(activity, article(article + "}"), new Issue(ID, "Other"), "u2");
        // A passed Issue replaces the article's issue title, and a missing article title gives an
        // empty subject.
        assertShare("", "Other Jan 5, 2024\n\nu2");
        ArticleUtils.shareArticle(activity, null, null, "u3");
        // With no article the link serves as both subject and body.
        assertShare("u3", "u3");
        ArticleUtils.shareText(activity, "S", "u4");
        assertShare("S", "u4");
    }

    @Test
    public void socialProfilesAndFeed() throws Exception {
        put("social/profiles/fb/42", "{'networkId':'fb','id':'42','name':'Ann','photoUrl':'p'}");
        SocialProfile p = ArticleUtils.getSocialProfile(service, "fb", "42").blockingGet();
        assertEquals(Arrays.asList("fb", "42", "Ann", "p"), Arrays.asList(p.networkId, p.profileId, p.name, p.photoUrl));
        p = ArticleUtils.getSocialProfile(service, "tw", "7").blockingGet();
        // A profile the server lacks still yields a profile holding the requested network and
        // nulls.
        assertEquals(Arrays.asList("tw", null, null, null), Arrays.asList(p.networkId, p.profileId, p.name, p.photoUrl));
        put("social/profiles/current", "{'name':'Me'}");
        put("social/profiles/fb/full", "{'name':'Full'}");
        assertEquals(json("{'name':'Me'}"), ArticleUtils.getCurrentSocialProfile().blockingGet());
        assertEquals(json("{'name':'Full'}"), ArticleUtils.getFullSocialProfile("fb").blockingGet());
        put("social/profiles/fb/feed", "[1,2,3,4,5]");
        // Feed pages: two items from the start with token 2, then two from token 2 with token 4;
        // with false and an empty token, three items with token 2.
        assertEquals(json("{'items':[1,2],'token':'2'}"), ArticleUtils.getSocialFeed("fb", null, true, null, 2).blockingGet());
        assertEquals(json("{'items':[3,4],'token':'4'}"), ArticleUtils.getSocialFeed("fb", "o", true, "2", 2).blockingGet());
        assertEquals(json("{'items':[3,4,5],'token':'2'}"), ArticleUtils.getSocialFeed("fb", "o", false, "", 3).blockingGet());
    }

    @Test
    public void saveServiceAndUserInfoWriteOnlyTheirRow() {
        insert("services", "name", "Other");
        service.name = "N";
        service.fullName = "F";
        service.activated = false;
        assertTrue(ArticleUtils.saveService(service));
        assertTrue(ArticleUtils.updateServiceUserInfo(service.id, json("{'plan':'gold'}").getAsJsonObject()));
        // Concatenating name, full name, activation type and URL checks four columns in one value;
        // activation_type is 0 because activated was cleared.
        try (Cursor c = db().rawQuery("SELECT name || full_name || activation_type || url, user_info FROM services ORDER BY ROWID", null)) {
            c.moveToNext();
            assertEquals(List.of("NF0" + url, "{\"plan\":\"gold\"}"), List.of(c.getString(0), c.getString(1)));
            c.moveToNext();
            // SQLite's || yields NULL when any operand is NULL, so the Other row, which has no
            // full name or user info, reads null in both columns.
            assertTrue(c.isNull(0) && c.isNull(1));
        }
    }

    private static SQLiteDatabase db() {
        return ServiceLocator.getInstance().databaseHelper.getDatabase();
    }

    private static void insert(String table, String... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            cv.put(pairs[i], pairs[i + 1]);
        }
        db().insert(table, null, cv);
    }

    private static JsonElement json(String text) {
        // Only quote characters are swapped, so values cannot contain an apostrophe.
        return JsonParser.parseString(text.replace('\'', '"'));
    }

    private static Article article(String text) {
        return AppHelper.parseArticle(json(text).getAsJsonObject());
    }

    private void handle(String text) {
        ArticleUtils.handleLinkJson(activity, service, json(text).toString());
    }

    private static void addItem() throws Exception {
        ServiceLocator.getInstance().getLocalLibrary().items.add(new LibraryItem("abcd", new SimpleDateFormat("yyyyMMdd", Locale.US).parse("20240105")));
    }

    private void put(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(body.replace('\'', '"').getBytes());
        // Reading the response code waits for the server to finish the PUT.
        c.getResponseCode();
    }

    private static <T> T poll(Supplier<T> supplier) {
        T value = null;
        for (int i = 0; i < 250 && value == null; i++) {
            LockSupport.parkNanos(20_000_000);
            shadowOf(Looper.getMainLooper()).idle();
            value = supplier.get();
        }
        return value;
    }

    private Intent next() {
        return poll(() -> shadowOf(activity).getNextStartedActivity());
    }

    private String link(Article article, Issue issue, PageSet ps, Set<Integer> pages) {
        AtomicReference<Object> result = new AtomicReference<>();
        ArticleUtils.createBookmarkLink(activity, service, article, issue, ps, pages).subscribe(result::set, result::set);
        // Success and error both land in the same reference, so an error comes back as its string
        // form.
        return String.valueOf(poll(result::get));
    }

    private static Intent reader(Intent intent, int... pages) {
        assertEquals(Navigator.READER_ACTIVITY, intent.getComponent().getClassName());
        assertEquals(ID, intent.getStringExtra(Navigator.EXTRA_ITEM_ID));
        // The pages must match exactly, order included.
        assertArrayEquals(pages, intent.getIntArrayExtra("pages"));
        return intent;
    }

    private void assertShare(String subject, String text) {
        // The started intent carries the share intent as its EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(subject, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
