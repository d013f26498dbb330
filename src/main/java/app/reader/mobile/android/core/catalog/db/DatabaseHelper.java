/*
 * Opens reader.db at schema version 1 and creates its three tables when the file is first made.
 * The services table declares no key, so its ROWID serves as Service.id. newspapers.type holds
 * Newspaper.Type ordinals, and is_free and is_favorite hold 0 or 1 flags. rawQuery goes through
 * the helper registered in ServiceLocator, and its caller must close the cursor.
 */
package app.reader.mobile.android.core.catalog.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.reader.mobile.android.locator.ServiceLocator;

/**
 * The app's database: services, the catalog's newspapers and countries.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(final Context context) {
        super(context, "reader.db", null, 1);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE services (name TEXT, client_name TEXT, url TEXT, application_url TEXT, user_name TEXT, activation_number TEXT, activation_type INTEGER DEFAULT 0, activation_id TEXT, online_view_url TEXT, logon_name TEXT, full_name TEXT, photo_url TEXT, account_number TEXT, user_info TEXT)");
        db.execSQL("CREATE TABLE newspapers (cid TEXT NOT NULL, service_id INTEGER, title TEXT, type INTEGER DEFAULT 0, country_iso_code TEXT, is_free INTEGER DEFAULT 0, is_favorite INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE countries (iso_code TEXT PRIMARY KEY, name TEXT)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        // SQLiteOpenHelper opens the database on first use and returns the same open one
        // afterwards.
        return getWritableDatabase();
    }

    public static Cursor rawQuery(final String sql, final String[] args) {
        return ServiceLocator.getInstance().databaseHelper.getDatabase().rawQuery(sql, args);
    }
}
