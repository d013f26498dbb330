package app.reader.mobile.android.banners;

import app.reader.mobile.android.core.catalog.NewspaperFilter;

/**
 * A publications-hub banner: its kind, title, the filter it opens and its title count.
 */
public class BannerItem {
    public final int kind;
    public final String title;
    public NewspaperFilter filter;
    public int count;

    public BannerItem(final int kind, final String title) {
        this.kind = kind;
        this.title = title;
    }
}
