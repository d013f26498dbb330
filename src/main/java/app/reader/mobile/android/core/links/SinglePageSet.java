package app.reader.mobile.android.core.links;

import java.util.HashSet;

/**
 * A set of one page.
 */
public class SinglePageSet extends HashSet<Integer> {
    public SinglePageSet(final int page) {
        add(page);
    }
}
