/*
 * Runs when a catalog entry loads during an open request. Unless the request wants only downloaded
 * issues, it builds a library item for the entry's cid and the requested date and copies the
 * service and type. It then attaches the item's settings and adds the item to the local library
 * under the write lock. Finally it announces the change on the event bus and opens the issue.
 */
package app.reader.mobile.android.opening;

import app.article.util.ArticleUtils;
import app.reader.mobile.android.BaseActivity;
import app.reader.mobile.android.core.catalog.Newspaper;
import app.reader.mobile.android.core.library.LibraryItem;
import app.reader.mobile.android.core.library.LocalLibrary;
import app.reader.mobile.android.core.library.settings.ItemSettingsFactory;
import app.reader.mobile.android.events.EventBus;
import app.reader.mobile.android.locator.ServiceLocator;
import app.reader.mobile.android.mylibrary.NewspaperInfo;
import app.reader.mobile.android.opening.request.OpenRequest;
import io.reactivex.functions.Consumer;

/**
 * Continues an open once the catalog entry is loaded: unless the request wants only downloaded
 * issues, the issue is added to the library and opened.
 */
public class NewspaperLoadedConsumer implements Consumer<Newspaper> {
    private final NewspaperInfo info;
    private final BaseActivity activity;
    private final OpenRequest request;
    private final Runnable onCallback;

    public NewspaperLoadedConsumer(final NewspaperInfo info, final BaseActivity activity, final OpenRequest request, final Runnable onCallback) {
        this.info = info;
        this.activity = activity;
        this.request = request;
        this.onCallback = onCallback;
    }

    @Override
    public void accept(final Newspaper newspaper) {
        // In that case the loaded entry is dropped: nothing is added and nothing opens.
        if (request.onlyWhenDownloaded) {
            return;
        }
        final LibraryItem item = new LibraryItem(newspaper.cid, info.date);
        item.serviceId = newspaper.serviceId;
        item.type = newspaper.type;
        // Created before the item is added to the library, so readers of getItems never see it
        // without settings.
        item.settings = ItemSettingsFactory.create(item);
        LocalLibrary.LOCK.writeLock().lock();
        try {
            ServiceLocator.getInstance().getLocalLibrary().items.add(item);
        }
        finally {
            LocalLibrary.LOCK.writeLock().unlock();
        }
        // Posted after unlocking, once getItems can already return the new item.
        EventBus.INSTANCE.subject.onNext(new LocalLibrary.ItemsChangedEvent());
        ArticleUtils.openNewspaperIssue(activity, info, item, onCallback);
    }
}
