/*
 * track only writes an info line "open <type> <id>" through Logger.
 */
package app.reader.mobile.android.core.analytics;

import app.reader.mobile.android.core.analytics.events.ContentType;
import app.reader.mobile.android.core.logging.Logger;

/**
 * Records content events in the app's log.
 */
public class Analytics {
    public void track(final ContentType type, final String id) {
        Logger.INSTANCE.info("Analytics", "open %s %s", type, id);
    }
}
