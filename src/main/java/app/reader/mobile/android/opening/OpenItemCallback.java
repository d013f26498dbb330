package app.reader.mobile.android.opening;

import android.app.Activity;

import app.reader.mobile.android.core.library.LibraryItem;
import app.reader.mobile.android.core.library.LocalLibrary;
import app.reader.mobile.android.events.EventBus;
import app.reader.mobile.android.mylibrary.NewspaperInfo;

/**
 * Runs once an item is opened: the library changed (its last opened date), then the caller's
 * callback.
 */
public class OpenItemCallback implements Runnable {
    private final Runnable onCallback;

    public OpenItemCallback(final LibraryItem item, final NewspaperInfo info, final Activity activity, final Runnable onCallback) {
        this.onCallback = onCallback;
    }

    @Override
    public void run() {
        EventBus.INSTANCE.subject.onNext(new LocalLibrary.ItemsChangedEvent());
        if (onCallback != null) {
            onCallback.run();
        }
    }
}
