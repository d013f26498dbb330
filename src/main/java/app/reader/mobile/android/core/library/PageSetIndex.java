package app.reader.mobile.android.core.library;

import java.util.HashMap;
import java.util.Set;

import app.reader.mobile.android.features.pagesets.model.PageSet;

/**
 * The page sets made for an issue, by their pages.
 */
public class PageSetIndex extends HashMap<Set<Integer>, PageSet> {
    public PageSet findPageSet(final Set<Integer> pages) {
        return get(pages);
    }
}
