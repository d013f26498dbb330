/*
 * Requests one comment as JSON from "comments/<articleId>/<commentKey>" on the io scheduler; the
 * ids go into the path unescaped.
 */
package app.article.util;

import com.google.gson.JsonElement;

import app.reader.mobile.android.core.Service;
import io.reactivex.Single;

public class CommentsApi {
    public static Single<JsonElement> getComment(final Service service, final String articleId, final String commentKey) {
        return new ApiRequest(service, "comments/" + articleId + "/" + commentKey).get();
    }
}
