package app.reader.mobile.android;

import android.app.Activity;
import android.app.AlertDialog;

import app.reader.mobile.android.core.library.LibraryItem;
import app.reader.mobile.android.opening.DownloadPromptCallback;

public class BaseActivity extends Activity {
    /**
     * Asks whether to open a partly downloaded item now; a yes goes to the callback.
     */
    public void showDownloadPrompt(final DownloadPromptCallback callback, final LibraryItem item) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.download_prompt)
                .setPositiveButton(R.string.open_now, (dialog, which) -> callback.open(item))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
