/*
 * An image of an article, with its frame, texts and URL; the title starts as an empty block.
 */
package app.reader.mobile.android.core.model;

public class ArticleImage {
    public String id;
    public Article article;
    public Frame frame;
    public TextBlock title = new TextBlock("");
    public TextBlock caption;
    public String url;

    public String getUrl() {
        return url;
    }
}
