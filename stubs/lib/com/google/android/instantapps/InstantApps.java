// Stand-in for Play's InstantApps: asks the PackageManager whether this app runs as an instant app.
package com.google.android.instantapps;

import android.content.Context;

public final class InstantApps {
    private InstantApps() {
    }

    public static boolean isInstantApp(final Context context) {
        return context.getPackageManager().isInstantApp();
    }
}
