package app.article.util

import app.reader.mobile.android.json.JsonUtils
import com.google.gson.JsonElement
import io.reactivex.functions.Function

/**
 * The link of a direct-link answer, {"link": "..."}.
 */
object LinkMapper : Function<JsonElement, String> {
    override fun apply(json: JsonElement): String = JsonUtils.getString(json, "link") ?: ""
}
