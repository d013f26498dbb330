package app.reader.mobile.android.core.net;

import android.text.TextUtils;

import app.reader.mobile.android.core.Service;
import app.reader.mobile.android.locator.ServiceLocator;

/**
 * The service's API areas, under the service's url.
 */
public enum Endpoints {
    CONTENT(""),
    BOOKS("books/");

    private final String path;

    Endpoints(final String path) {
        this.path = path;
    }

    /**
     * Under the active service; empty without one.
     */
    public String getUrl() {
        return getUrl(ServiceLocator.getInstance().getServiceRepository().getActiveService());
    }

    public String getUrl(final Service service) {
        return service == null || TextUtils.isEmpty(service.url) ? "" : service.url + path;
    }
}
