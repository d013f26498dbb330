package app.reader.mobile.android.core.profile;

/**
 * A profile on a social network; only networkId is set when it could not be loaded.
 */
public class SocialProfile {
    public final String networkId;
    public String profileId;
    public String name;
    public String photoUrl;

    public SocialProfile(final String networkId) {
        this.networkId = networkId;
    }
}
