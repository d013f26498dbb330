/*
 * Checks how AppConfig turns app resources into feature flags, OEM build parameters and navigation
 * rules. It tests both the config the started ServiceLocator holds and fresh instances that
 * config() builds over resources with chosen entries replaced. The first test also starts the
 * ContentServer on a free port, registers it as a service and checks that an ApiRequest carries
 * the screen, os and app headers from RequestHeaders. Tests that call setters change that shared
 * instance in place.
 */
package app.settings;

import static org.junit.Assert.*;

import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;
import app.article.util.ApiRequest;
import app.network.RequestHeaders;
import app.reader.mobile.android.locator.ServiceLocator;
import app.settings.AppConfig.*;
import contentserver.ContentServer;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    final AppConfig started = ServiceLocator.getInstance().getConfig();

    // AppConfig over resources replaced as "a;b=v;..." (bare name: true).
    static AppConfig config(String spec) {
        var m = new HashMap<String, String>();
        // A token without '=' takes its value from the appended "=true": "a" maps a to true, while
        // "b=v" becomes "b=v=true" and maps b to v; a value that itself holds '=' is cut at it.
        for (String t : spec.split(";")) m.put(t.split("=")[0], (t + "=true").split("=")[1]);
        var app = RuntimeEnvironment.getApplication();
        var b = app.getResources();
        var res = new Resources(b.getAssets(), b.getDisplayMetrics(), b.getConfiguration()) {
            public CharSequence getText(int id) {
                // getOrDefault evaluates its fallback first, so the real resource is read even for
                // replaced entries, and every id asked for must exist.
                return m.getOrDefault(getResourceEntryName(id), super.getText(id).toString());
            }
            public boolean getBoolean(int id) {
                return Boolean.parseBoolean(m.getOrDefault(getResourceEntryName(id), "" + super.getBoolean(id)));
            }
        };
        // AppConfig reads through a wrapper whose getResources returns the replaced set, so
        // lookups through this context see the overrides.
        return new AppConfig(new ContextWrapper(app) {
            public Resources getResources() { return res; }
        });
    }

    @Test
    public void startFillsConfigAndHeadersThatApiRequestsCarry() throws Exception {
        FeatureFlags f = started.getFeatureFlags();
        OemBuildParams o = started.getOemBuildParams();
        assertFalse(f.isBookmarksEnabled() || f.isIapAllowed() || f.getRateUsPromptDisabled());
        assertTrue(f.isRadioSupported() && o.getSkipLibraryHubPage());
        assertEquals(List.of(""), f.getScreenshotDisabledCids());
        assertEquals(List.of(""), o.getSampleIssuesCids());
        assertEquals(NewsFeedType.None, o.getNewsFeedApi());
        // The screen size 320x470 and ratio 1.0 match Robolectric's default display; model, vendor
        // and OS release come from Build at run time.
        assertEquals("{\"screenSize\":\"320x470\",\"type\":\"mobile\",\"model\":\"" + Build.MODEL + "\",\"vendor\":\"" + Build.MANUFACTURER + "\",\"devicePixelRatio\":1.0}", RequestHeaders.screen + "");
        assertEquals("{\"name\":\"Android\",\"version\":\"" + Build.VERSION.RELEASE + "\"}", RequestHeaders.os + "");
        assertEquals("{\"name\":\"native\",\"version\":\"1\",\"majorVersion\":\"6.4\",\"acceptLanguage\":\"en-us\",\"touchSupported\":true}", RequestHeaders.app + "");
        ContentServer server = ContentServer.start(0);
        try {
            ServiceLocator.getInstance().databaseHelper.getDatabase().execSQL("INSERT INTO services(url) VALUES('http://127.0.0.1:" + server.port() + "/')");
            // blockingGet waits for the response, and the server records headers before it
            // answers, so lastHeaders is set when it is read.
            new ApiRequest(ServiceLocator.getInstance().getServiceRepository().getActiveService(), "v1/articles/a/directlink").fetch().blockingGet();
            var h = server.lastHeaders;
            assertEquals(List.of(RequestHeaders.screen + "", RequestHeaders.os + "", RequestHeaders.app + ""), List.of(h.get("screen").get(0), h.get("os").get(0), h.get("app").get(0)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void offlineSimplifiedSdkCidListsAndFeedTypeRules() {
        String all = "smart_search_enabled;user_channel_enabled;newsfeed_enabled;newsfeed_enabled_phone;bookmarks_enabled;smart_flow_enabled;opinion_enabled;help_enabled;favourites_enabled;comments_enabled;newspaper_navigation_panel_enabled";
        AppConfig on = config(all), off = config(all + ";offline_mode"), simple = config(all + ";sdk_simplified");
        for (AppConfig c : new AppConfig[] {on, off, simple}) {
            FeatureFlags f = c.getFeatureFlags();
            boolean online = c != off, full = c != simple;
            // For off this gives five false, then false, true, true, true, false. offline_mode
            // clears the first five, bookmarks stay only when neither switch is set, and
            // sdk_simplified clears favourites, comments and the navigation panel and turns
            // hideSharing on.
            assertEquals(List.of(online, online, online, online, online, c == on, full, full, full, !full),
                    List.of(f.isSmartSearchEnabled(), f.isUserChannelEnabled(), f.isNewsfeedEnabled(), f.isOpinionEnabled(), c.getNavigationOptions().isHelpEnabled(),
                            f.isBookmarksEnabled(), f.isFavouriteEnabled(), f.isCommentsEnabled(), c.getReadingSettings().isNavigationPanelEnabled(), f.isHideSharing()));
        }
        AppConfig c = config("screenshot_disabled_cid= AB, cd ;sample_issues_cids=X1,Y2;newsfeed_api=9;publisher_channel_id=c");
        // Entries are trimmed and lowercased, so " AB, cd " gives ab and cd.
        assertEquals(List.of("ab", "cd"), c.getFeatureFlags().getScreenshotDisabledCids());
        assertEquals(List.of("x1", "y2"), c.getOemBuildParams().getSampleIssuesCids());
        assertEquals(NewsFeedType.Channel, c.getOemBuildParams().getNewsFeedApi());
    }

    @Test
    public void navigationFollowsCatalogSdkModeAndButton() {
        // Each step acts on the shared instance and starts from the state the previous step left.
        assertFalse(started.isNavigationVisible());
        started.getNavigationOptions().setCatalogEnabled(true);
        assertTrue(started.isNavigationVisible());
        started.getAppMode().setSdkMode(true);
        assertFalse(started.isNavigationVisible());
        started.getSdkModeOptions().setShowCatalogButton(true);
        assertTrue(started.isNavigationVisible());
    }

    @Test
    public void applyLocaleActsOnlyOnceALocaleIsSet() {
        Locale def = Locale.getDefault();
        try {
            started.applyLocale();
            // While no locale is set, applyLocale leaves the default as it is; once a locale is
            // set, it changes both the JVM default and the context's resource configuration.
            assertEquals(def, Locale.getDefault());
            started.setLocale(Locale.FRANCE);
            started.applyLocale();
            assertEquals(Locale.FRANCE, Locale.getDefault());
            assertEquals(Locale.FRANCE, started.getContext().getResources().getConfiguration().locale);
        } finally {
            // Restores the JVM default so that later tests in the same process do not run under
            // French.
            Locale.setDefault(def);
        }
    }

    @Test
    public void enumsParseValuesWithFallbacks() {
        var o = OnlineViewLocation.Companion;
        var n = NewsFeedType.Companion;
        var m = ArticleAccessMode.Companion;
        var s = SupplementsSort.Companion;
        // Arrays.asList is needed because List.of rejects the expected null from AuthType value 2.
        // Elsewhere an unknown or non-numeric value gives Unknown, and "date" gives Date while
        // "Date" gives Privilege.
        assertEquals(Arrays.asList(OnlineViewLocation.About, OnlineViewLocation.Unknown, OnlineViewLocation.Unknown, NewsFeedType.Bookmarks, NewsFeedType.Unknown,
                        AuthType.ServiceName, null, ArticleAccessMode.RequiresSubscription, ArticleAccessMode.Free, SupplementsSort.Date, SupplementsSort.Privilege),
                Arrays.asList(o.fromValue("1"), o.fromValue("3"), o.fromValue("x"), n.fromValue(4), n.fromValue(5),
                        AuthType.Companion.fromValue(1), AuthType.Companion.fromValue(2), m.fromValue(2), m.fromValue(3), s.fromValue("date"), s.fromValue("Date")));
    }
}
