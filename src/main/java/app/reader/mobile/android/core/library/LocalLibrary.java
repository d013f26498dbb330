/*
 * Keeps the device's library items in one list guarded by a static read-write lock. getItems
 * copies the list under the read lock. Both finders search that copy, so they never hold the lock
 * while comparing items.
 */
package app.reader.mobile.android.core.library;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The issues and documents of this device. items is changed only under LOCK's write lock.
 */
public class LocalLibrary {
    /**
     * Static, so code that adds items can take this same write lock without holding a LocalLibrary
     * instance.
     */
    public static final ReentrantReadWriteLock LOCK = new ReentrantReadWriteLock();

    public final List<LibraryItem> items = new ArrayList<>();

    public List<LibraryItem> getItems() {
        LOCK.readLock().lock();
        try {
            return new ArrayList<>(items);
        }
        finally {
            LOCK.readLock().unlock();
        }
    }

    public LibraryItem findItem(final String cid, final Date date) {
        for (final LibraryItem item : getItems()) {
            // A null cid or date argument matches no item, because equals with null is false.
            if (item.cid != null && item.cid.equals(cid) && item.date != null && item.date.equals(date)) {
                return item;
            }
        }
        return null;
    }

    public LibraryItem findItemById(final String id) {
        for (final LibraryItem item : getItems()) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    public static class ItemsChangedEvent {
    }
}
