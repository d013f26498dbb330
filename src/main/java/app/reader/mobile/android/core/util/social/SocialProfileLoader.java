package app.reader.mobile.android.core.util.social;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.article.util.ApiRequest;
import app.reader.mobile.android.core.Service;
import app.reader.mobile.android.core.UserProfile;
import app.reader.mobile.android.json.JsonUtils;
import io.reactivex.Single;

/**
 * Loads the user's profile of a service, {"name", "country"}, and keeps it.
 */
public class SocialProfileLoader {
    private final Map<Long, UserProfile> profiles = new ConcurrentHashMap<>();

    /**
     * The kept profile unless forceReload; cacheOnly never asks the service, and gives an error
     * when none is kept.
     */
    public Single<UserProfile> load(final Service service, final boolean forceReload, final boolean cacheOnly) {
        final UserProfile kept = profiles.get(service.id);
        if (kept != null && (!forceReload || cacheOnly)) {
            return Single.just(kept);
        }
        if (cacheOnly) {
            return Single.error(new IllegalStateException("No profile kept for service " + service.id));
        }
        return new ApiRequest(service, "user/profile").get().map(json -> {
            final UserProfile profile = new UserProfile();
            profile.name = JsonUtils.getString(json, "name");
            profile.country = JsonUtils.getString(json, "country");
            profiles.put(service.id, profile);
            return profile;
        });
    }
}
