/*
 * Builds the app's shared objects once at process start and registers them with
 * ServiceLocator.init. One DatabaseHelper is shared by CatalogRepository and ServiceRepository,
 * and Storage gets the app's private files and cache folders. Code that reads
 * ServiceLocator.getInstance, such as StorageUtils, DatabaseHelper.rawQuery and ItemOpener, relies
 * on this having run.
 */
package app.reader.mobile.android;

import android.app.Application;

import app.reader.mobile.android.core.DeviceSettings;
import app.reader.mobile.android.core.Navigator;
import app.reader.mobile.android.core.ServiceRepository;
import app.reader.mobile.android.core.Storage;
import app.reader.mobile.android.core.analytics.Analytics;
import app.reader.mobile.android.core.catalog.db.CatalogRepository;
import app.reader.mobile.android.core.catalog.db.DatabaseHelper;
import app.reader.mobile.android.core.library.LocalLibrary;
import app.reader.mobile.android.locator.ServiceLocator;
import app.settings.AppConfig;

/**
 * The app's start: creates the ServiceLocator with its parts.
 */
public class ReaderApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        final DatabaseHelper databaseHelper = new DatabaseHelper(this);
        ServiceLocator.init(new ServiceLocator(this, new AppConfig(this), databaseHelper, new CatalogRepository(databaseHelper), new LocalLibrary(), new ServiceRepository(databaseHelper), new Navigator(this), new Storage(getFilesDir(), getCacheDir()), new DeviceSettings(this), new Analytics()));
    }
}
