/*
 * Turns a link into an intent. When the issue is in the local library, that is the navigator's
 * reader intent with the sorted pages and the article id as extras. Otherwise it is a plain view
 * intent for the link URL. accept starts the intent on the held activity and does nothing when
 * there is none, and other link handlers call createIntent to add their own extras.
 */
package app.reader.mobile.android.core.links;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Set;

import app.reader.mobile.android.core.library.LibraryItem;
import app.reader.mobile.android.core.model.Article;
import app.reader.mobile.android.core.model.Issue;
import app.reader.mobile.android.locator.ServiceLocator;
import io.reactivex.functions.Consumer;

/**
 * Opens a link's issue in the reader at its pages (and article) when the library holds it, else
 * the link itself.
 */
public class IssueLinkHandler implements Consumer<String> {
    public static final String EXTRA_PAGES = "pages";
    public static final String EXTRA_ARTICLE_ID = "article_id";

    protected final Activity activity;
    private final Article article;
    private final Issue issue;
    private final Set<Integer> pages;

    public IssueLinkHandler(final Activity activity, final Article article, final Issue issue, final Set<Integer> pages) {
        this.activity = activity;
        this.article = article;
        this.issue = issue;
        this.pages = pages;
    }

    @Override
    public void accept(final String link) {
        final Intent intent = createIntent(link);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * The intent that opens the link; null when there is nothing to open.
     */
    Intent createIntent(final String link) {
        // The lookup goes through Issue.getLibraryItem, which matches cid and date; an id without
        // a parsable date yields a null date, so no item is found.
        final LibraryItem item = issue == null ? null : issue.getLibraryItem();
        if (item != null) {
            final Intent intent = ServiceLocator.getInstance().getNavigator().getReaderIntent(item);
            if (pages != null) {
                // Pages go as a sorted int array; for example, the set {12, 3, 7} becomes [3, 7,
                // 12].
                intent.putExtra(EXTRA_PAGES, pages.stream().mapToInt(Integer::intValue).sorted().toArray());
            }
            if (article != null) {
                intent.putExtra(EXTRA_ARTICLE_ID, article.getId());
            }
            return intent;
        }
        // With no library item, an empty or null link gives null, so nothing is started.
        return TextUtils.isEmpty(link) ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }
}
