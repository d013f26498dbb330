/*
 * Builds a plain-text email body for sharing an article from its title, its issue line and a link.
 */
package app.reader.mobile.android.core.tools;

import java.util.Locale;

import app.reader.mobile.android.core.model.Article;

public class EmailBodyBuilder {
    /**
     * The article's title, its issue's title and date, then the link, a line each.
     */
    public static String build(final Article article, final String link) {
        final StringBuilder body = new StringBuilder();
        if (article.getTitle() != null) {
            body.append(article.getTitle().text).append('\n');
        }
        if (article.issue != null && article.issue.getDate() != null) {
            // Skipped when the issue date does not parse, since formatDate would throw on a null
            // date.
            body.append(article.issue.getTitle()).append(' ').append(article.issue.formatDate("MMM d, yyyy", Locale.getDefault())).append('\n');
        }
        // A blank line always comes before the link; a null link leaves the body ending at that
        // blank line.
        return body.append('\n').append(link == null ? "" : link).toString();
    }
}
