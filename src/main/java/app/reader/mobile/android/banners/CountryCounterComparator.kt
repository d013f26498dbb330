package app.reader.mobile.android.banners

import app.reader.mobile.android.core.catalog.Country

/**
 * Orders countries by their title count, most titles first.
 */
object CountryCounterComparator : Comparator<Country> {
    override fun compare(first: Country, second: Country): Int = second.count.compareTo(first.count)
}
