package app.article.util;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

import app.reader.mobile.android.core.library.LibraryItem;
import app.reader.mobile.android.core.library.PageSetIndex;
import app.reader.mobile.android.features.pagesets.model.PageSet;

/**
 * Remembers the page set of a page-set link ("…/pagesets/&lt;id&gt;?pages=1,2") in the issue's
 * index, so the next link for the same pages reuses it. The link passes on unchanged.
 */
public class IssueLinkMapper implements io.reactivex.functions.Function<String, String> {
    private final LibraryItem item;

    public IssueLinkMapper(final LibraryItem item) {
        this.item = item;
    }

    @Override
    public String apply(final String link) {
        final Uri uri = Uri.parse(link);
        final String pagesParameter = uri.getQueryParameter("pages");
        if (uri.getLastPathSegment() != null && pagesParameter != null) {
            final Set<Integer> pages = new HashSet<>();
            for (final String page : pagesParameter.split(",")) {
                if (!page.isEmpty()) {
                    pages.add(Integer.parseInt(page));
                }
            }
            if (item.pageSetIndex == null) {
                item.pageSetIndex = new PageSetIndex();
            }
            item.pageSetIndex.put(pages, new PageSet(uri.getLastPathSegment(), null));
        }
        return link;
    }
}
