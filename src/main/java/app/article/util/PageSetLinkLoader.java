/*
 * Maps a page set to a request for its link, so it can sit in a flatMap after a page set is
 * created. The page set's id and the stored service go to AppHelper.getPageSetLink, whose source
 * is returned as is.
 */
package app.article.util;

import com.google.gson.JsonElement;

import app.reader.mobile.android.core.Service;
import app.reader.mobile.android.features.pagesets.model.PageSet;
import app.util.AppHelper;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

/**
 * Loads the direct link of a page set just made.
 */
public class PageSetLinkLoader implements Function<PageSet, SingleSource<JsonElement>> {
    private final Service service;

    public PageSetLinkLoader(final Service service) {
        this.service = service;
    }

    @Override
    public SingleSource<JsonElement> apply(final PageSet pageSet) {
        return AppHelper.getPageSetLink(pageSet.id, service);
    }
}
