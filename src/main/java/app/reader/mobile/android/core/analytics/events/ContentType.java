/*
 * The two kinds of content that Analytics.track records: articles and issues.
 */
package app.reader.mobile.android.core.analytics.events;

public enum ContentType {
    Article,
    Issue
}
