/*
 * Queries the newspapers table. countNewspapers starts its WHERE text with buildServiceClause and
 * lets appendFilter add each condition and its value, which keeps the ? placeholders and args in
 * the same order. findNewspaper reads one row by cid, and loadNewspaper wraps it in a Single.
 */
package app.reader.mobile.android.core.catalog.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.reader.mobile.android.core.Service;
import app.reader.mobile.android.core.catalog.Newspaper;
import app.reader.mobile.android.core.catalog.NewspaperFilter;
import io.reactivex.Single;

/**
 * The catalog's titles in the newspapers table.
 */
public class CatalogRepository {
    private final DatabaseHelper databaseHelper;

    public CatalogRepository(final DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public Newspaper findNewspaper(final String cid) {
        // Only an exact cid match counts; when several rows share the cid, LIMIT 1 keeps whichever
        // one SQLite returns first.
        try (Cursor cursor = databaseHelper.getDatabase().rawQuery("SELECT cid, title, type, service_id, country_iso_code FROM newspapers WHERE cid = ? LIMIT 1", new String[] { cid })) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            final Newspaper newspaper = new Newspaper();
            newspaper.cid = cursor.getString(0);
            newspaper.name = cursor.getString(1);
            // The type column holds the enum's ordinal, so it must be 0 to 3; 1 gives Magazine.
            newspaper.type = Newspaper.Type.values()[cursor.getInt(2)];
            newspaper.serviceId = cursor.getLong(3);
            newspaper.countryCode = cursor.getString(4);
            return newspaper;
        }
    }

    /**
     * The catalog entry of cid, read on subscription; an error when the catalog has none.
     */
    public Single<Newspaper> loadNewspaper(final String cid) {
        // The query runs on whatever thread subscribes, since no scheduler is set here.
        return Single.fromCallable(() -> {
            final Newspaper newspaper = findNewspaper(cid);
            if (newspaper == null) {
                throw new IllegalArgumentException("No catalog entry for " + cid);
            }
            return newspaper;
        });
    }

    public int countNewspapers(final NewspaperFilter filter) {
        final StringBuilder where = new StringBuilder(buildServiceClause(filter.getServices(), "newspapers.service_id"));
        final List<String> args = new ArrayList<>();
        appendFilter(filter, where, args);
        // DISTINCT counts a cid once even when rows in several services share it. Example:
        // services 1 and 3 with a Free Magazine filter give "newspapers.service_id IN (1,3) AND
        // newspapers.is_free = 1 AND newspapers.type = ?" with args ["1"].
        try (Cursor cursor = databaseHelper.getDatabase().rawQuery("SELECT count(DISTINCT newspapers.cid) FROM newspapers WHERE " + where, args.toArray(new String[0]))) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * Appends the filter's conditions to where, each with its values in args.
     */
    public void appendFilter(final NewspaperFilter filter, final StringBuilder where, final List args) {
        // Each part begins with " AND ", so where must already hold a condition, which is why
        // buildServiceClause returns "1 = 1" when there are no services. Mode All adds nothing.
        if (filter.mode == NewspaperFilter.Mode.Free) {
            where.append(" AND newspapers.is_free = 1");
        }
        else if (filter.mode == NewspaperFilter.Mode.Favorites) {
            where.append(" AND newspapers.is_favorite = 1");
        }
        if (filter.type != null) {
            where.append(" AND newspapers.type = ?");
            args.add(String.valueOf(filter.type.ordinal()));
        }
        if (filter.country != null) {
            where.append(" AND lower(newspapers.country_iso_code) = ?");
            args.add(filter.country.code.toLowerCase());
        }
        if (filter.selection != null) {
            where.append(" AND newspapers.title LIKE ?");
            // The % on both sides let the selection match anywhere in the title.
            args.add("%" + filter.selection + "%");
        }
    }

    /**
     * A condition limiting column to the services' ids; no services limit nothing.
     */
    public static String buildServiceClause(final List<Service> services, final String column) {
        if (services == null || services.isEmpty()) {
            return "1 = 1";
        }
        final StringBuilder clause = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < services.size(); i++) {
            // Ids go into the SQL as numbers, not args; e.g. ids 2 and 5 give
            // "newspapers.service_id IN (2,5)".
            clause.append(i == 0 ? "" : ",").append(services.get(i).id);
        }
        return clause.append(")").toString();
    }

    /**
     * A title type with its count, in the form TypeCountComparator orders.
     */
    public static class TypeCount {
        public Newspaper.Type type;
        public int count;
    }
}
