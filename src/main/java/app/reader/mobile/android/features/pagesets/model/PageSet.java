package app.reader.mobile.android.features.pagesets.model;

import app.reader.mobile.android.core.Service;

/**
 * A set of an issue's pages kept by the service, by its id.
 */
public class PageSet {
    public final String id;
    public final Service service;

    public PageSet(final String id, final Service service) {
        this.id = id;
        this.service = service;
    }
}
