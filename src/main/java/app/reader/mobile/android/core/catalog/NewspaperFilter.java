/*
 * Filter settings that CatalogRepository turns into SQL. Mode, type, country and selection become
 * conditions in appendFilter, and getServices gives the service ids that limit the titles.
 */
package app.reader.mobile.android.core.catalog;

import java.util.List;

import app.reader.mobile.android.core.Service;
import app.reader.mobile.android.locator.ServiceLocator;

/**
 * Which catalog titles a list shows.
 */
public class NewspaperFilter implements Cloneable {
    public Mode mode;
    public String selection;
    public Newspaper.Type type;
    public Country country;
    public int sortOrder;
    public String title;
    public String key;

    public NewspaperFilter(final Mode mode) {
        this.mode = mode;
    }

    public void setSortOrder(final int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    /**
     * The services whose titles the filter covers: all of the user's services.
     */
    public List<Service> getServices() {
        // Reads the services table anew on each call.
        return ServiceLocator.getInstance().getServiceRepository().getServices();
    }

    @Override
    public NewspaperFilter clone() {
        try {
            // Object.clone copies the fields one to one, so the copy and the original share the
            // same Country object.
            return (NewspaperFilter) super.clone();
        }
        catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public enum Mode {
        All,
        Free,
        Favorites
    }
}
