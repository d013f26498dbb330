/*
 * Builds a SocialProfile from one JSON object: networkId goes to the constructor, then id, name
 * and photoUrl are copied onto the profile's fields with JsonUtils.getString.
 */
package app.article.util

import app.reader.mobile.android.core.profile.SocialProfile
import app.reader.mobile.android.json.JsonUtils
import com.google.gson.JsonElement
import io.reactivex.functions.Function

/**
 * A social profile from its JSON: {"networkId", "id", "name", "photoUrl"}.
 */
object ProfileJsonMapper : Function<JsonElement, SocialProfile> {
    override fun apply(json: JsonElement): SocialProfile {
        val profile = SocialProfile(JsonUtils.getString(json, "networkId"))
        profile.profileId = JsonUtils.getString(json, "id")
        profile.name = JsonUtils.getString(json, "name")
        profile.photoUrl = JsonUtils.getString(json, "photoUrl")
        return profile
    }
}
