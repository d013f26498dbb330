/*
 * A catalog country with its ISO code, name and title count; the first constructor can fill a
 * missing name from the countries table.
 */
package app.reader.mobile.android.core.catalog;

import android.database.Cursor;

import app.reader.mobile.android.core.catalog.db.DatabaseHelper;

public class Country {
    public long id;
    public String code;
    public String name;
    public int count;

    /**
     * A null name is looked up in the countries table; empty when unknown.
     */
    public Country(final String code, final String name, final int count) {
        this.code = code;
        // The lookup runs a query on the calling thread; code must not be null, as findName
        // lowercases it.
        this.name = name == null ? findName(code) : name;
        this.count = count;
    }

    public Country(final long id, final String name, final String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public static boolean isValid(final String code) {
        // Example: " de " trims to "de" and is valid; "deu" and "" are not.
        return code != null && code.trim().length() == 2;
    }

    private static String findName(final String code) {
        // Both sides are lowercased, so "DE" matches a stored "de".
        try (Cursor cursor = DatabaseHelper.rawQuery("SELECT name FROM countries WHERE lower(iso_code) = ?", new String[] { code.toLowerCase() })) {
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        }
    }
}
