/*
 * Passes the edit text's current content to a consumer when the dialog button is clicked.
 */
package app.reader.mobile.android.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import io.reactivex.functions.Consumer;

/**
 * Hands the typed video URL to onOk.
 */
public class VideoUrlOkListener implements DialogInterface.OnClickListener {
    private final Consumer<String> onOk;
    private final EditText editText;

    public VideoUrlOkListener(final Consumer<String> onOk, final EditText editText) {
        this.onOk = onOk;
        this.editText = editText;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            onOk.accept(editText.getText().toString());
        }
        catch (Exception e) {
            // Consumer.accept may throw any exception; it is printed and swallowed so it does not
            // escape the click handler.
            e.printStackTrace();
        }
    }
}
