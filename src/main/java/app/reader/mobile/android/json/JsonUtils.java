package app.reader.mobile.android.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonUtils {
    /**
     * The string at a dotted path such as "article.ArticleId"; null when any part is missing.
     */
    public static String getString(final JsonElement json, final String path) {
        JsonElement element = json;
        for (final String key : path.split("\\.")) {
            if (element == null || !element.isJsonObject()) {
                return null;
            }
            element = element.getAsJsonObject().get(key);
        }
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /**
     * The object under key; null when missing or not an object.
     */
    public static JsonObject getObject(final JsonElement json, final String key) {
        final JsonElement element = json != null && json.isJsonObject() ? json.getAsJsonObject().get(key) : null;
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public static int toIntOrDefault(final String value, final int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }
}
