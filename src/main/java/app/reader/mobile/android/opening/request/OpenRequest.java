/*
 * Names the issue to open and carries flags that change how the open proceeds; onlyWhenDownloaded
 * stops NewspaperLoadedConsumer from adding and opening an issue.
 */
package app.reader.mobile.android.opening.request;

import app.reader.mobile.android.mylibrary.NewspaperInfo;

public class OpenRequest {
    public final NewspaperInfo info;
    public boolean onlyWhenDownloaded;
    public boolean forceNewTab;

    public OpenRequest(final NewspaperInfo info) {
        this.info = info;
    }
}
