/*
 * Reads the services table into Service objects. getServices builds a fresh list in ROWID order on
 * each call, and getActiveService picks from that list, so every call queries the database again.
 */
package app.reader.mobile.android.core;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.reader.mobile.android.core.catalog.db.DatabaseHelper;

/**
 * The services kept in the services table.
 */
public class ServiceRepository {
    private final DatabaseHelper databaseHelper;

    public ServiceRepository(final DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public List<Service> getServices() {
        final List<Service> services = new ArrayList<>();
        // "SELECT ROWID, *" puts the ROWID at column 0, which is read by position. Every other
        // column is found by name, and getColumnIndexOrThrow throws IllegalArgumentException if
        // one is missing from the table. The cursor closes when the block ends.
        try (Cursor cursor = databaseHelper.getDatabase().rawQuery("SELECT ROWID, * FROM services ORDER BY ROWID", null)) {
            while (cursor.moveToNext()) {
                final Service service = new Service();
                service.id = cursor.getLong(0);
                service.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                service.clientName = cursor.getString(cursor.getColumnIndexOrThrow("client_name"));
                service.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                service.applicationUrl = cursor.getString(cursor.getColumnIndexOrThrow("application_url"));
                service.userName = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
                service.activationNumber = cursor.getString(cursor.getColumnIndexOrThrow("activation_number"));
                // Any value but 1, the column default 0 included, leaves the service inactive.
                service.activated = cursor.getInt(cursor.getColumnIndexOrThrow("activation_type")) == 1;
                service.activationId = cursor.getString(cursor.getColumnIndexOrThrow("activation_id"));
                service.onlineViewUrl = cursor.getString(cursor.getColumnIndexOrThrow("online_view_url"));
                service.logonName = cursor.getString(cursor.getColumnIndexOrThrow("logon_name"));
                service.fullName = cursor.getString(cursor.getColumnIndexOrThrow("full_name"));
                service.photoUrl = cursor.getString(cursor.getColumnIndexOrThrow("photo_url"));
                service.accountNumber = cursor.getString(cursor.getColumnIndexOrThrow("account_number"));
                services.add(service);
            }
        }
        // An empty table gives an empty list, not null.
        return services;
    }

    /**
     * The first activated service, else the first one; null without services.
     */
    public Service getActiveService() {
        // Example: rows 1 (inactive) and 2 (active) return row 2; with both inactive, row 1 is
        // returned, because the list is in ROWID order.
        final List<Service> services = getServices();
        for (final Service service : services) {
            if (service.isActivated()) {
                return service;
            }
        }
        return services.isEmpty() ? null : services.get(0);
    }
}
