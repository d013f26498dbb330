/*
 * Holds the app's shared components in one static instance, which init sets and getInstance
 * returns. All components are passed to the constructor and never change afterwards, and callers
 * reach them through public fields or getters. getInstance returns null until init runs, so
 * callers such as Issue.getLibraryItem and ItemSettingsFactory depend on init having run first.
 */
package app.reader.mobile.android.locator;

import android.content.Context;

import app.reader.mobile.android.core.DeviceSettings;
import app.reader.mobile.android.core.Navigator;
import app.reader.mobile.android.core.ServiceRepository;
import app.reader.mobile.android.core.Storage;
import app.reader.mobile.android.core.analytics.Analytics;
import app.reader.mobile.android.core.catalog.db.CatalogRepository;
import app.reader.mobile.android.core.catalog.db.DatabaseHelper;
import app.reader.mobile.android.core.library.LocalLibrary;
import app.settings.AppConfig;

/**
 * Holds the app's parts, created once by the app's start.
 */
public class ServiceLocator {
    private static ServiceLocator instance;

    /**
     * The application context, used for things such as opening each item's preferences file.
     */
    public final Context appContext;
    public final DatabaseHelper databaseHelper;
    public final Analytics analytics;
    private final AppConfig config;
    private final CatalogRepository catalog;
    private final LocalLibrary localLibrary;
    private final ServiceRepository serviceRepository;
    private final Navigator navigator;
    private final Storage storage;
    private final DeviceSettings deviceSettings;

    /**
     * Takes every component at once. The argument order differs from the field order: config comes
     * second and analytics last.
     */
    public ServiceLocator(final Context appContext, final AppConfig config, final DatabaseHelper databaseHelper, final CatalogRepository catalog, final LocalLibrary localLibrary, final ServiceRepository serviceRepository, final Navigator navigator, final Storage storage, final DeviceSettings deviceSettings, final Analytics analytics) {
        this.appContext = appContext;
        this.config = config;
        this.databaseHelper = databaseHelper;
        this.catalog = catalog;
        this.localLibrary = localLibrary;
        this.serviceRepository = serviceRepository;
        this.navigator = navigator;
        this.storage = storage;
        this.deviceSettings = deviceSettings;
        this.analytics = analytics;
    }

    /**
     * Replaces any earlier instance, so later getInstance calls return the new one.
     */
    public static void init(final ServiceLocator locator) {
        instance = locator;
    }

    public static ServiceLocator getInstance() {
        return instance;
    }

    public AppConfig getConfig() {
        return config;
    }

    public CatalogRepository getCatalog() {
        return catalog;
    }

    public LocalLibrary getLocalLibrary() {
        return localLibrary;
    }

    public ServiceRepository getServiceRepository() {
        return serviceRepository;
    }

    /**
     * Returns the same repository as getServiceRepository.
     */
    public ServiceRepository getServiceManager() {
        return serviceRepository;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public Storage getStorage() {
        return storage;
    }

    public DeviceSettings getDeviceSettings() {
        return deviceSettings;
    }
}
