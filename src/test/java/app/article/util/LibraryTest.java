/*
 * Robolectric tests of ArticleUtils' library flows: opening issues from the local library or the
 * catalog, the prompt for partly downloaded issues, opening documents, and cache and old-file
 * cleanup. setUp subscribes to EventBus so each test can count posted events, builds a
 * BaseActivity whose started intents are read from its shadow, and takes the shared LocalLibrary,
 * to which items are added directly with a fixed date. tearDown disposes the subscription. Posted
 * work is finished by idling the main looper before intents or dialogs are checked.
 */
package app.article.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.reader.mobile.android.BaseActivity;
import app.reader.mobile.android.core.Navigator;
import app.reader.mobile.android.core.catalog.Newspaper;
import app.reader.mobile.android.core.library.LibraryItem;
import app.reader.mobile.android.core.library.LocalLibrary;
import app.reader.mobile.android.events.EventBus;
import app.reader.mobile.android.locator.ServiceLocator;
import app.reader.mobile.android.mylibrary.NewspaperInfo;
import app.reader.mobile.android.opening.request.OpenRequest;
import app.reader.mobile.android.publications.model.Document;
import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Shared by item and info so that library lookups by cid and date match.
     */
    private static final Date DATE = new GregorianCalendar(2024, 0, 15).getTime();
    private final List<Object> events = new ArrayList<>();
    /**
     * Disposed after each test so the subscription does not outlive the test instance.
     */
    private Disposable sub;
    private BaseActivity activity;
    private LocalLibrary library;

    @Before
    public void setUp() {
        sub = EventBus.INSTANCE.subject.subscribe(e -> events.add(e));
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        library = ServiceLocator.getInstance().getLocalLibrary();
    }

    @After
    public void tearDown() {
        sub.dispose();
    }

    private LibraryItem item(final String cid, final int progress) {
        final LibraryItem item = new LibraryItem(cid, DATE);
        // Progress 100 means fully downloaded, 50 partly and 0 not at all in these tests.
        item.downloadProgress = progress;
        library.items.add(item);
        return item;
    }

    private static NewspaperInfo info(final String cid) {
        final NewspaperInfo info = new NewspaperInfo();
        info.cid = cid;
        info.date = DATE;
        return info;
    }

    /**
     * Each call takes the next started intent off the shadow's queue, or null when none was
     * started.
     */
    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertReader(final String id) {
        final Intent intent = started();
        assertNotNull(intent);
        assertEquals(Navigator.READER_ACTIVITY, intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra(Navigator.EXTRA_ITEM_ID));
    }

    private static void pressYes() {
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Fails when no prompt is showing, so a missing prompt cannot pass as an accepted one.
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingAnIssueOfTheLibrary() {
        final LibraryItem full = item("full", 100);
        // A fully downloaded issue opens straight away, stamps lastOpened and posts
        // ItemsChangedEvent.
        ArticleUtils.openNewspaper(activity, info("full"), false, true);
        assertReader(full.id);
        assertNotNull(full.lastOpened);
        assertTrue(events.get(0) instanceof LocalLibrary.ItemsChangedEvent);
        // An issue already in the library opens with or without onlyWhenDownloaded.
        ArticleUtils.openNewspaper(activity, info("full"), false, false);
        assertReader(full.id);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        final LibraryItem part = item("part", 50);
        // A half-downloaded issue starts nothing and leaves lastOpened unset until the prompt is
        // accepted.
        ArticleUtils.openIssueByDate(activity, "part", DATE);
        assertNull(started());
        assertNull(part.lastOpened);
        pressYes();
        assertReader(part.id);
        assertNotNull(part.lastOpened);

        // openNewspaperIfReady never opens an item the prompt applies to, nor one not downloaded.
        ArticleUtils.openNewspaperIfReady(activity, info("part"), null);
        ArticleUtils.openNewspaperIfReady(activity, null, null);
        // promptDisabled alone does not make an item with no download progress open.
        item("none", 0).promptDisabled = true;
        ArticleUtils.openNewspaperIfReady(activity, info("none"), null);
        assertNull(started());

        // Deleted items are ignored.
        item("gone", 50).deleted = true;
        // Cleared so the null check below shows that this call raised no new dialog.
        ShadowAlertDialog.reset();
        ArticleUtils.openIssueByDate(activity, "gone", DATE);
        assertNull(started());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The item's own flag, then the preference, skip the prompt.
        part.promptDisabled = true;
        ArticleUtils.openIssueByDate(activity, "part", DATE);
        assertReader(part.id);
        part.promptDisabled = false;
        // Same file and key that AppHelper.isDownloadPromptEnabled reads; commit writes
        // synchronously before the next call.
        ServiceLocator.getInstance().appContext.getSharedPreferences("settings", 0).edit()
                .putBoolean("download_prompt_enabled", false).commit();
        // A one-element array lets the lambda record that the callback ran.
        final boolean[] ran = { false };
        ArticleUtils.openNewspaperWithPrefs(activity, new OpenRequest(info("part")), () -> ran[0] = true);
        assertReader(part.id);
        assertTrue(ran[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anIssueMissingFromTheLibraryComesFromTheCatalog() {
        // Catalog type 1 is expected to become Newspaper.Type.Magazine on the added item.
        ServiceLocator.getInstance().databaseHelper.getDatabase().execSQL(
                "INSERT INTO newspapers (cid, service_id, title, type) VALUES ('cat', 3, 'Cat', 1)");
        // With onlyWhenDownloaded true, an issue missing from the library starts nothing, adds
        // nothing and posts no event.
        ArticleUtils.openNewspaper(activity, info("cat"), false, true);
        assertNull(started());
        assertTrue(library.getItems().isEmpty());
        assertTrue(events.isEmpty());

        // With false it adds the item with the catalog's service id and posts one event, then
        // prompts because nothing is downloaded yet.
        ArticleUtils.openNewspaper(activity, info("cat"), false, false);
        assertNull(started());
        final LibraryItem added = library.findItem("cat", DATE);
        assertEquals(3, added.serviceId);
        assertEquals(Newspaper.Type.Magazine, added.type);
        assertEquals(1, events.size());
        pressYes();
        assertReader(added.id);
    }

    @Test
    public void openDocumentAddsItOnce() {
        // A document's library id is doc_id_ followed by its id.
        ArticleUtils.openDocument(activity, new Document("7"));
        assertReader("doc_id_7");
        assertEquals(1, events.size());
        final LibraryItem doc = library.findItemById("doc_id_7");
        assertEquals(Newspaper.Type.Document, doc.type);
        doc.hidden = true;
        // Reopening an existing entry unhides it without adding an item or posting an event.
        ArticleUtils.openDocument(activity, new Document("7"));
        assertReader("doc_id_7");
        assertFalse(doc.hidden);
        assertEquals(1, library.getItems().size());
        assertEquals(1, events.size());
        // A deleted entry is replaced.
        doc.deleted = true;
        ArticleUtils.openDocument(activity, new Document("7"));
        assertEquals(2, library.getItems().size());
        assertEquals(2, events.size());
    }

    private static File dir(final File parent, final String name) {
        final File dir = new File(parent, name);
        dir.mkdirs();
        return dir;
    }

    @Test
    public void cleanupCacheRemovesOldTextAndStrayFolders() throws Exception {
        final File root = ServiceLocator.getInstance().getStorage().rootDir;
        final File cache = ServiceLocator.getInstance().getStorage().cacheDir;
        final int year = Calendar.getInstance().get(Calendar.YEAR);
        // Folders under issues that belong to no item, and year folders 20 years back or 14 ahead,
        // are expected to go once the library has items, while year folders 5 back and 4 ahead
        // stay.
        final File[] stray = { dir(root, "issues/stray"), dir(cache, "issues/stray"),
                dir(root, String.valueOf(year - 20)), dir(cache, String.valueOf(year + 14)) };
        final File[] kept = { dir(root, String.valueOf(year - 5)), dir(cache, String.valueOf(year + 4)) };
        // With an empty library even the stray folders are expected to survive.
        ArticleUtils.cleanupCache();
        for (final File f : stray) {
            assertTrue(f.exists());
        }

        final LibraryItem old = item("old", 100);
        // Eight days is 691,200,000 ms; old is opened eight days ago and recent six, on either
        // side of the age at which text is dropped.
        old.lastOpened = new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        final LibraryItem recent = item("recent", 100);
        recent.lastOpened = new Date(System.currentTimeMillis() - 6L * 24 * 3600 * 1000);
        final File oldText = new File(dir(old.getTextDir(), ""), "a.txt");
        final File oldOther = new File(old.getTextDir(), "a.json");
        final File recentText = new File(dir(recent.getTextDir(), ""), "a.txt");
        assertTrue(oldText.createNewFile() && oldOther.createNewFile() && recentText.createNewFile());
        // An open PDF on recent lets the test check that cleanup closes it.
        new File(recent.getDir(""), "issue.pdf").createNewFile();
        recent.openPdf();

        ArticleUtils.cleanupCache();
        assertFalse(oldText.exists());
        // Only .txt files in an old item's text folder are removed; the .json beside them stays.
        assertTrue(oldOther.exists());
        assertTrue(recentText.exists());
        assertFalse(recent.isPdfOpen());
        for (final File f : stray) {
            assertFalse(f.getPath(), f.exists());
        }
        for (final File f : kept) {
            assertTrue(f.getPath(), f.exists());
        }
    }

    @Test
    public void deleteOldFilesKeepsNewerFilesAndFolders() throws Exception {
        final File top = dir(ServiceLocator.getInstance().appContext.getCacheDir(), "old");
        final File sub = dir(top, "sub");
        final File empty = dir(sub, "empty");
        final File oldTop = new File(top, "a");
        final File oldSub = new File(sub, "b");
        final File newer = new File(sub, "c");
        for (final File f : new File[] { oldTop, oldSub, newer }) {
            assertTrue(f.createNewFile());
        }
        oldTop.setLastModified(1_000_000L);
        oldSub.setLastModified(1_000_000L);
        newer.setLastModified(3_000_000L);
        // Files modified before 2,000,000 ms are deleted in nested folders too, newer files stay,
        // and empty folders are not removed.
        ArticleUtils.deleteOldFiles(top, 2_000_000L);
        assertFalse(oldTop.exists());
        assertFalse(oldSub.exists());
        assertTrue(newer.exists());
        assertTrue(empty.isDirectory());
    }
}
