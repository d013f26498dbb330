package app.reader.mobile.android.core.model;

import java.util.ArrayList;
import java.util.List;

import app.reader.mobile.android.core.io.UrlHashes;

public class Article {
    public String id;
    public String shareId;
    public TextBlock title;
    public Issue issue;
    public LayoutPage page;
    public final List<ArticleImage> images = new ArrayList<>();

    public String getId() {
        return id;
    }

    /**
     * The id the article is shared and tracked by; its own id when it has none.
     */
    public String getShareId() {
        return shareId != null ? shareId : id;
    }

    /**
     * A file-name-safe key of the article for its cached files.
     */
    public String getCacheId() {
        return UrlHashes.hash(id);
    }

    public TextBlock getTitle() {
        return title;
    }

    public List<ArticleImage> getImages() {
        return images;
    }
}
