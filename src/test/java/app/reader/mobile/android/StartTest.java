/*
 * Boots the app under Robolectric and checks that startup has built the application, the locator's
 * config, an open but empty database, library and service list, and the other parts the locator
 * hands out. It then checks that a BaseActivity comes through setup without finishing.
 */
package app.reader.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.reader.mobile.android.locator.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theStartCreatesEveryPart() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ReaderApplication);
        final ServiceLocator locator = ServiceLocator.getInstance();
        assertEquals("Reader", locator.getConfig().getAppName());
        assertFalse(locator.getConfig().authorization.allowAnonymous);
        assertTrue(locator.databaseHelper.getDatabase().isOpen());
        assertTrue(locator.getServiceRepository().getServices().isEmpty());
        assertTrue(locator.getLocalLibrary().getItems().isEmpty());
        assertNotNull(locator.getCatalog());
        assertNotNull(locator.getNavigator());
        assertNotNull(locator.getStorage().cacheDir);
        assertNotNull(locator.getDeviceSettings().geo);
        assertNotNull(locator.analytics);
        // setup() drives the activity through its create, start and resume steps, so isFinishing
        // stays false only if none of them finished it.
        assertFalse(Robolectric.buildActivity(BaseActivity.class).setup().get().isFinishing());
    }
}
