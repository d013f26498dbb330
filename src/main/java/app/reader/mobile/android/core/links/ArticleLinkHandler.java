package app.reader.mobile.android.core.links;

import android.app.Activity;

import app.reader.mobile.android.core.model.Article;

/**
 * Opens an article's link: its issue at its page and the article, else the link itself.
 */
public class ArticleLinkHandler extends IssueLinkHandler {
    public ArticleLinkHandler(final Article article, final Activity activity) {
        super(activity, article, article.issue, article.page == null ? null : new SinglePageSet(article.page.number));
    }
}
