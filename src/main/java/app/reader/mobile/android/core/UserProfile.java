package app.reader.mobile.android.core;

/**
 * The user's account profile on a service.
 */
public class UserProfile {
    public String name;
    public String country;
}
