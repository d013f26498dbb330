/*
 * Orders countries by name with the given Collator, so the order follows the collator's locale and
 * strength rather than raw character codes.
 */
package app.reader.mobile.android.core.catalog.db;

import java.text.Collator;
import java.util.Comparator;

import app.reader.mobile.android.core.catalog.Country;

/**
 * Orders countries by name.
 */
public class CountryNameComparator implements Comparator<Country> {
    private final Collator collator;

    public CountryNameComparator(final CatalogRepository catalog, final Collator collator) {
        this.collator = collator;
    }

    @Override
    public int compare(final Country first, final Country second) {
        return collator.compare(first.name, second.name);
    }
}
