/*
 * Reads the saved country code from the private "device" preferences once, at construction; it
 * stays null when none was saved.
 */
package app.reader.mobile.android.core;

import android.content.Context;

/**
 * Settings of this device, kept in its preferences.
 */
public class DeviceSettings {
    public final Geo geo = new Geo();

    public DeviceSettings(final Context context) {
        geo.countryCode = context.getSharedPreferences("device", Context.MODE_PRIVATE).getString("geo_country_code", null);
    }

    public static class Geo {
        public String countryCode;
    }
}
