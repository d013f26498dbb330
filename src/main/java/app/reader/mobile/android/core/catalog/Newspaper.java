package app.reader.mobile.android.core.catalog;

import app.reader.mobile.android.R;
import app.reader.mobile.android.locator.ServiceLocator;

/**
 * A title of the catalog.
 */
public class Newspaper {
    public String cid;
    public String name;
    public Type type;
    public long serviceId;
    public String countryCode;

    /**
     * The title as analytics names it: its name and cid.
     */
    public String getAnalyticsId() {
        return name + " (" + cid + ")";
    }

    /**
     * Stored in the newspapers table by ordinal.
     */
    public enum Type {
        Newspaper(R.string.type_newspaper),
        Magazine(R.string.type_magazine),
        Book(R.string.type_book),
        Document(R.string.type_document);

        private final int nameId;

        Type(final int nameId) {
            this.nameId = nameId;
        }

        public String getLocalizedName() {
            return ServiceLocator.getInstance().appContext.getString(nameId);
        }
    }
}
