package app.article.util;

import app.reader.mobile.android.core.logging.Logger;
import app.reader.mobile.android.core.profile.SocialProfile;
import io.reactivex.functions.Function;

/**
 * A profile that fails to load is logged and given as an empty profile of its network.
 */
public class ProfileErrorHandler implements Function<Throwable, SocialProfile> {
    private final String networkId;

    public ProfileErrorHandler(final String networkId) {
        this.networkId = networkId;
    }

    @Override
    public SocialProfile apply(final Throwable error) {
        Logger.INSTANCE.error("ProfileErrorHandler", "Error loading %s profile: %s", networkId, error.getMessage());
        return new SocialProfile(networkId);
    }
}
