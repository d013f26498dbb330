/*
 * Reads the loaded page set's "pages" array into a set and opens its "issueId" through
 * IssueLinkHandler. When that issue is not in the library, it falls back to the page set's "link".
 */
package app.reader.mobile.android.core.links;

import android.app.Activity;

import com.google.gson.JsonElement;

import java.util.HashSet;
import java.util.Set;

import app.reader.mobile.android.core.model.Issue;
import app.reader.mobile.android.features.pagesets.model.PageSet;
import app.reader.mobile.android.json.JsonUtils;
import io.reactivex.functions.Consumer;

/**
 * Opens a loaded page set, {"id", "issueId", "pages", "link"}: its issue at its pages.
 */
public class PageSetLinkHandler implements Consumer<JsonElement> {
    private final Activity activity;
    private final PageSet pageSet;

    public PageSetLinkHandler(final Activity activity, final PageSet pageSet) {
        this.activity = activity;
        this.pageSet = pageSet;
    }

    @Override
    public void accept(final JsonElement json) {
        final Set<Integer> pages = new HashSet<>();
        for (final JsonElement page : json.getAsJsonObject().getAsJsonArray("pages")) {
            pages.add(page.getAsInt());
        }
        // The issue gets an empty title because the library lookup only needs the cid and date
        // taken from its id.
        new IssueLinkHandler(activity, null, new Issue(JsonUtils.getString(json, "issueId"), ""), pages).accept(JsonUtils.getString(json, "link"));
    }
}
