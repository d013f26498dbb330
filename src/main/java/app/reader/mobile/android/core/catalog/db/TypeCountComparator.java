/*
 * Orders type counts by each type's localized name through the given Collator. The names come from
 * string resources via ServiceLocator's context, so the order follows the app's current language
 * rather than the enum's order.
 */
package app.reader.mobile.android.core.catalog.db;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders type counts by their localized names.
 */
public class TypeCountComparator implements Comparator<CatalogRepository.TypeCount> {
    private final Collator collator;

    public TypeCountComparator(final CatalogRepository catalog, final Collator collator) {
        this.collator = collator;
    }

    @Override
    public int compare(final CatalogRepository.TypeCount first, final CatalogRepository.TypeCount second) {
        return collator.compare(first.type.getLocalizedName(), second.type.getLocalizedName());
    }
}
