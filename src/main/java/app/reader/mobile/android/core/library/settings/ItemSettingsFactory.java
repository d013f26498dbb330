/*
 * Opens a library item's private SharedPreferences file, named "item_" plus its issue key without
 * the service, through ServiceLocator's app context, so items with equal keys share one file.
 */
package app.reader.mobile.android.core.library.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.reader.mobile.android.core.library.LibraryItem;
import app.reader.mobile.android.locator.ServiceLocator;

public class ItemSettingsFactory {
    /**
     * The item's own preferences.
     */
    public static SharedPreferences create(final LibraryItem item) {
        return ServiceLocator.getInstance().appContext.getSharedPreferences("item_" + item.getIssueKey(false), Context.MODE_PRIVATE);
    }
}
