/*
 * Handles a loaded comment by building an intent from the article in the link JSON, then starting
 * it with the comment attached. The intent opens that article's issue when the library holds it,
 * and otherwise the comment's own "link" URL. The comment is attached as a JSON string under
 * EXTRA_COMMENT.
 */
package app.reader.mobile.android.core.links;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.reader.mobile.android.json.JsonUtils;
import app.util.AppHelper;
import io.reactivex.functions.Consumer;

/**
 * Opens the article of a comment link at the loaded comment.
 */
public class CommentLinkHandler implements Consumer<JsonElement> {
    public static final String EXTRA_COMMENT = "comment";

    private final Activity activity;
    private final JsonObject linkJson;

    public CommentLinkHandler(final Activity activity, final JsonObject linkJson) {
        this.activity = activity;
        this.linkJson = linkJson;
    }

    @Override
    public void accept(final JsonElement comment) {
        final Intent intent = new ArticleLinkHandler(AppHelper.parseArticle(linkJson.getAsJsonObject("article")), activity).createIntent(JsonUtils.getString(comment, "link"));
        // Null when the article's issue is not in the library and the comment has no link.
        if (intent != null) {
            activity.startActivity(intent.putExtra(EXTRA_COMMENT, comment.toString()));
        }
    }
}
