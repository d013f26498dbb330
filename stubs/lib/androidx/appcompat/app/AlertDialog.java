// Stand-in for appcompat's AlertDialog and its Builder (its AAR needs appcompat's own resources); hands on to android.app.AlertDialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Unlike appcompat's AlertDialog, which extends AppCompatDialog, this stub extends the platform
 * android.app.AlertDialog, so the dialog shown is the framework one.
 */
public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(final Context context, final int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public final AlertController.AlertParams P = new AlertController.AlertParams();
        private final Context context;
        private final int themeResId;

        public Builder(final Context context, final int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Builder setView(final View view) {
            P.mView = view;
            P.mViewLayoutResId = 0;
            return this;
        }

        public Builder setPositiveButton(final int textId, final DialogInterface.OnClickListener listener) {
            P.mPositiveButtonText = context.getText(textId);
            P.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(final int textId, final DialogInterface.OnClickListener listener) {
            P.mNegativeButtonText = context.getText(textId);
            P.mNegativeButtonListener = listener;
            return this;
        }

        /** Creates the dialog from the params and shows it. */
        public AlertDialog show() {
            final AlertDialog dialog = new AlertDialog(context, themeResId);
            dialog.setTitle(P.mTitle);
            dialog.setView(P.mView != null || P.mViewLayoutResId == 0 ? P.mView : LayoutInflater.from(dialog.getContext()).inflate(P.mViewLayoutResId, null));
            if (P.mPositiveButtonText != null) {
                dialog.setButton(BUTTON_POSITIVE, P.mPositiveButtonText, P.mPositiveButtonListener);
            }
            if (P.mNegativeButtonText != null) {
                dialog.setButton(BUTTON_NEGATIVE, P.mNegativeButtonText, P.mNegativeButtonListener);
            }
            dialog.show();
            return dialog;
        }
    }
}
