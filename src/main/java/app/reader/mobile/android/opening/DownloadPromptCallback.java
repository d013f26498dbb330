/*
 * Opens a library item through ItemOpener when the user answers the download prompt. It wraps the
 * caller's callback in an OpenItemCallback, so the library-changed event fires before that
 * callback runs.
 */
package app.reader.mobile.android.opening;

import android.app.Activity;

import app.reader.mobile.android.core.ItemOpener;
import app.reader.mobile.android.core.library.LibraryItem;
import app.reader.mobile.android.mylibrary.NewspaperInfo;

/**
 * The answer to the download prompt: opening the partly downloaded item now.
 */
public class DownloadPromptCallback {
    private final Activity activity;
    private final NewspaperInfo info;
    private final Runnable onCallback;

    public DownloadPromptCallback(final Activity activity, final NewspaperInfo info, final Runnable onCallback) {
        this.activity = activity;
        this.info = info;
        this.onCallback = onCallback;
    }

    public void open(final LibraryItem item) {
        // The item and info are also passed to OpenItemCallback, which keeps only onCallback.
        ItemOpener.open(activity, null, item, new OpenItemCallback(item, info, activity, onCallback));
    }
}
