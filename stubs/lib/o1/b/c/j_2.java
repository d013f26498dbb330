// Stand-in for appcompat's AlertDialog under its obfuscated name (o1.b.c.j_2) and its Builder (a); hands on to android.app.AlertDialog.
package o1.b.c;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertController;

public class j_2 extends AlertDialog {
    protected j_2(final Context context, final int themeResId) {
        super(context, themeResId);
    }

    public static class a {
        public final AlertController.b a = new AlertController.b();
        private final Context context;
        private final int themeResId;

        public a(final Context context, final int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        /** setView */
        public a j(final android.view.View view) {
            a.u = view;
            a.t = 0;
            return this;
        }

        /** setPositiveButton */
        public a f(final int textId, final DialogInterface.OnClickListener listener) {
            a.positiveTextId = textId;
            a.positiveListener = listener;
            return this;
        }

        /** setNegativeButton */
        public a c(final int textId, final DialogInterface.OnClickListener listener) {
            a.negativeTextId = textId;
            a.negativeListener = listener;
            return this;
        }

        /** show: creates the dialog from the params and shows it. */
        public j_2 k() {
            final j_2 dialog = new j_2(context, themeResId);
            dialog.setTitle(a.d);
            dialog.setView(a.u != null || a.t == 0 ? a.u : LayoutInflater.from(dialog.getContext()).inflate(a.t, null));
            if (a.positiveTextId != 0) {
                dialog.setButton(BUTTON_POSITIVE, context.getText(a.positiveTextId), a.positiveListener);
            }
            if (a.negativeTextId != 0) {
                dialog.setButton(BUTTON_NEGATIVE, context.getText(a.negativeTextId), a.negativeListener);
            }
            dialog.show();
            return dialog;
        }
    }
}
