/*
 * A plain holder of one service's settings and account fields, filled column by column by
 * ServiceRepository.getServices.
 */
package app.reader.mobile.android.core;

/**
 * A row of the services table; id is its ROWID.
 */
public class Service {
    public long id;
    public String name;
    public String clientName;
    /**
     * The base URL that ApiRequest parses and appends paths to.
     */
    public String url;
    public String applicationUrl;
    public String userName;
    public String activationNumber;
    /**
     * True only when the row's activation_type is 1.
     */
    public boolean activated;
    public String activationId;
    public String onlineViewUrl;
    public String logonName;
    public String fullName;
    public String photoUrl;
    public String accountNumber;

    public String getName() {
        return name;
    }

    public boolean isActivated() {
        return activated;
    }

    public String getActivationId() {
        return activationId;
    }
}
