/*
 * Builds intents for the reader and sign-in screens by class name, so this code needs no
 * compile-time reference to those activities. The reader intent carries the item's id under
 * "item_id". Sign-in is started from the activity that is passed in, which also serves as the
 * intent's context.
 */
package app.reader.mobile.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.reader.mobile.android.core.library.LibraryItem;

/**
 * Intents of the reader and sign-in screens, which belong to the larger app.
 */
public class Navigator {
    public static final String READER_ACTIVITY = "app.reader.mobile.android.reader.ReaderActivity";
    public static final String AUTHORIZATION_ACTIVITY = "app.reader.mobile.android.authorization.AuthorizationActivity";
    public static final String EXTRA_ITEM_ID = "item_id";

    private final Context context;

    public Navigator(final Context context) {
        this.context = context;
    }

    public Intent getReaderIntent(final LibraryItem item) {
        return new Intent().setClassName(context, READER_ACTIVITY).putExtra(EXTRA_ITEM_ID, item.id);
    }

    public void openAuthorization(final Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, AUTHORIZATION_ACTIVITY));
    }
}
