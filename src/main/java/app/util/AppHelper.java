/*
 * Static helpers that report device facts (real screen size, tablet size class, density, network
 * state, a download-prompt setting), turn an article's JSON object into an Article with its page
 * and images, and issue page-set requests on a Service. screenLayoutSize and density are read from
 * the system resources once, when the class loads, and isTablet and dpToPx use those stored values
 * rather than re-reading the configuration. The three page-set methods each wrap an ApiRequest's
 * get() as a Single, and createPageSet also maps the reply to a PageSet tied to the same service.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;

import app.article.util.ApiRequest;
import app.reader.mobile.android.core.Service;
import app.reader.mobile.android.core.model.Article;
import app.reader.mobile.android.core.model.ArticleImage;
import app.reader.mobile.android.core.model.Frame;
import app.reader.mobile.android.core.model.Issue;
import app.reader.mobile.android.core.model.LayoutPage;
import app.reader.mobile.android.core.model.TextBlock;
import app.reader.mobile.android.features.pagesets.model.PageSet;
import app.reader.mobile.android.json.JsonUtils;
import app.reader.mobile.android.locator.ServiceLocator;
import io.reactivex.Single;

public class AppHelper {
    /**
     * Keeps only the size-class bits of screenLayout; these classes rise from small through normal
     * and large to xlarge, so isTablet is true for large and xlarge.
     */
    public static int screenLayoutSize = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    /**
     * Not final, so dpToPx multiplies by whatever value it holds at the time of the call.
     */
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    public static Point getRealScreenSize(final Context context) {
        // getRealSize fills the point with the whole display in pixels, without subtracting the
        // status or navigation bars.
        final Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static boolean isTablet() {
        return screenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int dpToPx(final int dp) {
        // Rounds to the nearest pixel: with density 2.75, 3 dp gives 8.25 and so 8 px.
        return Math.round(dp * density);
    }

    public static boolean isOnline() {
        final NetworkInfo network = ((ConnectivityManager) ServiceLocator.getInstance().appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // offline.
        return network != null && network.isConnected();
    }

    /**
     * Whether a partly downloaded issue asks before it opens; on unless the user turned it off.
     */
    public static boolean isDownloadPromptEnabled() {
        return ServiceLocator.getInstance().appContext.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("download_prompt_enabled", true);
    }

    /**
     * An article from its JSON: {"ArticleId", "ShareId", "Title", "Issue": {"id", "title"},
     * "Page": {"Number", "Bounds"}, "Images": [{"Id", "Url", "Title", "Caption", "Frame"}]},
     * frames as {"X", "Y", "Width", "Height"}.
     */
    public static Article parseArticle(final JsonObject json) {
        final Article article = new Article();
        article.id = JsonUtils.getString(json, "ArticleId");
        article.shareId = JsonUtils.getString(json, "ShareId");
        // A missing Title leaves the article title null, whereas an image's missing title becomes
        // an empty TextBlock below.
        article.title = json.has("Title") ? new TextBlock(JsonUtils.getString(json, "Title")) : null;
        article.issue = json.has("Issue") ? Issue.fromJson(json.getAsJsonObject("Issue")) : null;
        final JsonObject pageJson = JsonUtils.getObject(json, "Page");
        if (pageJson != null) {
            article.page = new LayoutPage();
            // Once Page is present its Number is required: without it get returns null and
            // getAsInt throws.
            article.page.number = pageJson.get("Number").getAsInt();
            article.page.bounds = Frame.fromJson(pageJson.getAsJsonObject("Bounds"));
        }
        if (json.has("Images")) {
            for (final JsonElement imageJson : json.getAsJsonArray("Images")) {
                final ArticleImage image = new ArticleImage();
                // Each image keeps a back-reference to the article it belongs to.
                image.article = article;
                image.id = JsonUtils.getString(imageJson, "Id");
                image.url = JsonUtils.getString(imageJson, "Url");
                final String title = JsonUtils.getString(imageJson, "Title");
                image.title = new TextBlock(title == null ? "" : title);
                final String caption = JsonUtils.getString(imageJson, "Caption");
                image.caption = caption == null ? null : new TextBlock(caption);
                final JsonObject frameJson = JsonUtils.getObject(imageJson, "Frame");
                image.frame = frameJson == null ? null : Frame.fromJson(frameJson);
                // Images are appended in the JSON array's order.
                article.images.add(image);
            }
        }
        return article;
    }

    /**
     * The page set's JSON: {"id", "issueId", "pages", "link"}.
     */
    public static Single<JsonElement> loadPageSet(final Service service, final String id) {
        return new ApiRequest(service, "pagesets/" + id).get();
    }

    /**
     * The page set's direct link, {"link": "..."}.
     */
    public static Single<JsonElement> getPageSetLink(final String id, final Service service) {
        // Takes the id before the service, the reverse of loadPageSet's order, and the path keeps
        // its trailing slash.
        return new ApiRequest(service, "pagesets/" + id + "/directlink/").get();
    }

    /**
     * Makes a page set of the issue's pages on the service.
     */
    public static Single<PageSet> createPageSet(final Service service, final String issueId, final Set<Integer> pages) {
        final ApiRequest request = new ApiRequest(service, "pagesets");
        final JsonObject body = new JsonObject();
        body.addProperty("issueId", issueId);
        final JsonArray pagesJson = new JsonArray();
        // A null set still sends an empty pages array rather than leaving the key out.
        if (pages != null) {
            // The set's iteration order becomes the array order, so a TreeSet sends pages in
            // ascending order.
            for (final Integer page : pages) {
                pagesJson.add(page);
            }
        }
        body.add("pages", pagesJson);
        request.body = body;
        // Only the reply's id is read; the page set's other fields are not taken from this reply
        // here.
        return request.get().map(json -> new PageSet(JsonUtils.getString(json, "id"), service));
    }
}
