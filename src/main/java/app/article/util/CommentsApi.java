package app.article.util;

import com.google.gson.JsonElement;

import app.reader.mobile.android.core.Service;

public class CommentsApi {
    public static s1.c.v<JsonElement> getComment(final Service service, final String articleId, final String commentKey) {
        return new ApiRequest(service, "comments/" + articleId + "/" + commentKey).get();
    }
}
