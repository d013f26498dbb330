/*
 * Wraps a Single so that a progress dialog shows when it is subscribed and is dismissed when it
 * succeeds, fails or is disposed.
 */
package app.reader.mobile.android.ui.rx;

import android.app.Activity;
import android.app.ProgressDialog;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

/**
 * Shows a progress dialog over the activity while the call runs.
 */
public class ProgressTransformer<T> implements SingleTransformer<T, T> {
    private final Activity activity;
    private final int messageId;

    public ProgressTransformer(final Activity activity) {
        this(activity, 0);
    }

    public ProgressTransformer(final Activity activity, final int messageId) {
        this.activity = activity;
        this.messageId = messageId;
    }

    @Override
    public SingleSource<T> apply(final Single<T> upstream) {
        // One dialog is made per apply call, so every subscription to the composed Single shows
        // and dismisses the same dialog.
        final ProgressDialog dialog = new ProgressDialog(activity);
        // Zero means no message; the one-argument constructor passes zero.
        if (messageId != 0) {
            dialog.setMessage(activity.getString(messageId));
        }
        return upstream.doOnSubscribe(disposable -> {
            // The dialog is not shown over a finishing activity, but doFinally still calls
            // dismiss.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }).doFinally(dialog::dismiss);
    }
}
