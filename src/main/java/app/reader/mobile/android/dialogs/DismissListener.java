/*
 * A dialog button listener that dismisses the dialog whichever button was pressed.
 */
package app.reader.mobile.android.dialogs;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
