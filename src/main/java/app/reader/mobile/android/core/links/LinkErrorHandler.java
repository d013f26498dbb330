/*
 * Shows a long toast with ArticleUtils' connection error text for any error passed in, whatever
 * its kind; the error itself is neither logged nor shown.
 */
package app.reader.mobile.android.core.links;

import android.app.Activity;
import android.widget.Toast;

import app.article.util.ArticleUtils;
import io.reactivex.functions.Consumer;

/**
 * Tells the user that a link could not be made.
 */
public class LinkErrorHandler implements Consumer<Throwable> {
    private final Activity activity;

    public LinkErrorHandler(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(final Throwable error) {
        Toast.makeText(activity, ArticleUtils.getConnectionErrorString(activity), Toast.LENGTH_LONG).show();
    }
}
