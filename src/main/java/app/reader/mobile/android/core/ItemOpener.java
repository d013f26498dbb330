/*
 * Opens a library item in the reader through the Navigator's intent. The new-tab extra is true
 * only when a request is given and asks for a new tab. lastOpened is set after the start call, and
 * a null callback is skipped.
 */
package app.reader.mobile.android.core;

import android.app.Activity;

import java.util.Date;

import app.reader.mobile.android.core.library.LibraryItem;
import app.reader.mobile.android.locator.ServiceLocator;
import app.reader.mobile.android.opening.request.OpenRequest;

public class ItemOpener {
    public static final String EXTRA_NEW_TAB = "force_new_tab";

    /**
     * Starts the reader on the item, notes when it was opened, then runs the callback.
     */
    public static void open(final Activity activity, final OpenRequest request, final LibraryItem item, final Runnable callback) {
        activity.startActivity(ServiceLocator.getInstance().getNavigator().getReaderIntent(item).putExtra(EXTRA_NEW_TAB, request != null && request.forceNewTab));
        item.lastOpened = new Date();
        if (callback != null) {
            callback.run();
        }
    }
}
