// Stand-in for appcompat's AlertController; b is its AlertParams with the obfuscated fields the app sets.
package androidx.appcompat.app;

import android.content.DialogInterface;
import android.view.View;

public class AlertController {
    public static class b {
        /** title */
        public CharSequence d;
        /** view layout resource */
        public int t;
        /** view */
        public View u;
        public int positiveTextId;
        public DialogInterface.OnClickListener positiveListener;
        public int negativeTextId;
        public DialogInterface.OnClickListener negativeListener;
    }
}
