/*
 * Static helpers for the reader app that open articles, issues, page sets and documents, build and
 * share links, email articles with their images, build the store's banner list from catalog
 * queries, render article images into a JPEG cache, and prune cached files. Most methods take
 * their collaborators from the ServiceLocator singleton (catalog, local library, analytics,
 * configuration, navigator, active service) rather than from parameters. A link payload enters
 * through handleLinkJson, which opens a page set, a comment, a share sheet, or goes through
 * openIssuePages and createBookmarkLink to a link handler. Opening a newspaper runs openNewspaper,
 * then openIssueByDate or openNewspaperWithPrefs, then openNewspaperIssue, and ends either in a
 * download prompt or in openNewspaperIfReady, which hands the item to ItemOpener.
 */
package app.article.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.recyclerview.widget.RecyclerView;

import app.reader.mobile.android.BaseActivity;
import app.reader.mobile.android.banners.BannerItem;
import app.reader.mobile.android.banners.CountryCounterComparator;
import app.util.AppHelper;
import app.reader.mobile.android.core.ItemOpener;
import app.reader.mobile.android.core.Period;
import app.reader.mobile.android.core.Result;
import app.reader.mobile.android.core.StorageUtils;
import app.reader.mobile.android.core.UserProfile;
import app.reader.mobile.android.core.analytics.events.ContentType;
import app.reader.mobile.android.core.catalog.Country;
import app.reader.mobile.android.core.catalog.Newspaper;
import app.reader.mobile.android.core.catalog.db.CatalogRepository;
import app.reader.mobile.android.core.catalog.db.CountryNameComparator;
import app.reader.mobile.android.core.catalog.db.DatabaseHelper;
import app.reader.mobile.android.core.catalog.db.TypeCountComparator;
import app.reader.mobile.android.core.io.BitmapFiles;
import app.reader.mobile.android.core.io.UrlHashes;
import app.reader.mobile.android.core.library.LibraryItem;
import app.reader.mobile.android.core.library.LocalLibrary;
import app.reader.mobile.android.core.library.PdfDocumentProvider;
import app.reader.mobile.android.core.library.documents.DocumentItem;
import app.reader.mobile.android.core.library.settings.ItemSettingsFactory;
import app.reader.mobile.android.core.links.ArticleLinkHandler;
import app.reader.mobile.android.core.links.CommentLinkHandler;
import app.reader.mobile.android.core.links.IssueLinkHandler;
import app.reader.mobile.android.core.links.LinkErrorHandler;
import app.reader.mobile.android.core.links.PageSetLinkHandler;
import app.reader.mobile.android.core.links.SinglePageSet;
import app.reader.mobile.android.core.logging.Logger;
import app.reader.mobile.android.core.model.Article;
import app.reader.mobile.android.core.model.ArticleImage;
import app.reader.mobile.android.core.model.Issue;
import app.reader.mobile.android.core.model.LayoutPage;
import app.reader.mobile.android.core.net.Endpoints;
import app.reader.mobile.android.core.profile.SocialProfile;
import app.reader.mobile.android.core.tools.EmailBodyBuilder;
import app.reader.mobile.android.core.tools.IssueFolderFilter;
import app.reader.mobile.android.core.tools.TextFileFilter;
import app.reader.mobile.android.core.tools.YearFolderFilter;
import app.reader.mobile.android.core.util.social.SocialProfileLoader;
import app.reader.mobile.android.dialogs.DismissListener;
import app.reader.mobile.android.dialogs.VideoUrlOkListener;
import app.reader.mobile.android.events.EventBus;
import app.reader.mobile.android.features.pagesets.model.PageSet;
import app.reader.mobile.android.json.JsonUtils;
import app.reader.mobile.android.locator.ServiceLocator;
import app.reader.mobile.android.opening.DownloadPromptCallback;
import app.reader.mobile.android.opening.NewspaperLoadedConsumer;
import app.reader.mobile.android.opening.OpenItemCallback;
import app.reader.mobile.android.opening.request.OpenRequest;
import app.reader.mobile.android.ui.rx.ProgressTransformer;
import app.reader.mobile.android.utils.io.FileUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import app.reader.mobile.android.core.Service;
import app.reader.mobile.android.core.catalog.NewspaperFilter;
import app.reader.mobile.android.mylibrary.NewspaperInfo;
import app.reader.mobile.android.publications.model.Document;
import app.reader.mobile.android.R;

import ep.odyssey.PdfDocument;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArticleUtils {
    /**
     * Removes the decoration at index 0 until the count reaches zero. Removing from the front
     * means the loop never depends on indexes that shift as decorations are removed.
     */
    public static final void removeAllItemDecorations(final RecyclerView recyclerView) {
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
    }

    /**
     * Records one analytics open event. The article wins when both are given. For an issue, the
     * catalog's analytics id is used when the newspaper is found, and the raw cid otherwise. When
     * both arguments are null, nothing is tracked.
     */
    public static void trackArticleOpen(final Article article, final Issue issue) {
        if (article != null) {
            ServiceLocator.getInstance().analytics.track(ContentType.Article, article.getShareId());
        }
        else if (issue != null) {
            final Newspaper issueRecord = ServiceLocator.getInstance().getCatalog().findNewspaper(issue.getCid());
            if (issueRecord != null) {
                ServiceLocator.getInstance().analytics.track(ContentType.Issue, issueRecord.getAnalyticsId());
            }
            else {
                ServiceLocator.getInstance().analytics.track(ContentType.Issue, issue.getCid());
            }
        }
    }

    /**
     * Requests social/profiles/{networkId}/{profileId} and maps the JSON on the io scheduler. Any
     * error is replaced by the value ProfileErrorHandler builds for networkId, so subscribers
     * receive a profile value rather than an error.
     */
    public static Single<SocialProfile> getSocialProfile(final Service service, final String networkId, final String profileId) {
        return new ApiRequest(service, "social/profiles/" + networkId + "/" + profileId).fetch().observeOn(Schedulers.io()).map(ProfileJsonMapper.INSTANCE).onErrorReturn(new ProfileErrorHandler(networkId));
    }

    /**
     * The article must be non-null because article.issue is read here. The direct link is created
     * first and then handed to ArticleLinkHandler. The returned Disposable lets the caller cancel
     * the pending request.
     */
    public static Disposable openArticle(final Activity activity, final Service service, final Article article) {
        return createBookmarkLink(activity, service, article, article.issue, null, null).subscribe(new ArticleLinkHandler(article, activity));
    }

    /**
     * Same flow as openArticle, but the handler also receives the issue and the selected pages.
     * When article is null, createBookmarkLink builds the link from the issue's page set instead.
     */
    public static Disposable openIssuePages(final Activity activity, final Service service, final Article article, final Issue issue, final Set<Integer> selectedPages) {
        return createBookmarkLink(activity, service, article, issue, null, selectedPages).subscribe(new IssueLinkHandler(activity, article, issue, selectedPages));
    }

    public static Disposable openPageSet(final Activity activity, final PageSet pageSet) {
        // Loads the page set through ProgressTransformer bound to the activity and delivers it to
        // PageSetLinkHandler on the main thread. Load errors are only printed.
        return AppHelper.loadPageSet(pageSet.service, pageSet.id).compose(new ProgressTransformer<>(activity)).observeOn(AndroidSchedulers.mainThread()).subscribe(new PageSetLinkHandler(activity, pageSet), Throwable::printStackTrace);
    }

    /**
     * Decision order: if anonymous use is disallowed and there is no service, authorization opens.
     * An activated service parses the payload. Every other case, including a service that is not
     * activated, also opens authorization.
     */
    @SuppressLint({ "CheckResult" })
    public static void handleLinkJson(final Activity activity, final Service service, final String json) {
        if (!ServiceLocator.getInstance().getConfig().authorization.allowAnonymous && service == null) {
            ServiceLocator.getInstance().getNavigator().openAuthorization(activity);
        }
        else if (service != null && service.isActivated()) {
            Article article = null;
            Issue issue = null;
            int page = 1;
            // The parse is outside any try, so malformed JSON or a non-object root throws out of
            // this method.
            final JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
            final JsonElement articleJson = jsonObject.get("article");
            // The article and pageSet keys are exclusive: pageSet is only looked at when article
            // is missing or JSON null. A failed article parse is printed and leaves article null,
            // and handling continues.
            if (articleJson != null && !jsonObject.get("article").isJsonNull()) {
                try {
                    article = AppHelper.parseArticle(jsonObject.getAsJsonObject("article"));
                }
                catch (Throwable error) {
                    error.printStackTrace();
                }
            }
            else if (jsonObject.get("pageSet") != null && !jsonObject.get("pageSet").isJsonNull()) {
                try {
                    final JsonObject pageSetJson = jsonObject.get("pageSet").getAsJsonObject();
                    // A valid page set opens and returns at once. If it has no id, or opening
                    // throws, the exception is printed and control falls through to the issue and
                    // page handling below.
                    openPageSet(activity, new PageSet(pageSetJson.get("id").getAsString(), service));
                    return;
                }
                catch (Exception error2) {
                    error2.printStackTrace();
                }
            }
            final JsonElement issueJson = jsonObject.get("issue");
            // The issue may be a full object, parsed with Issue.fromJson and possibly carrying a
            // page number, or a bare id string resolved against the catalog.
            if (issueJson != null && !issueJson.isJsonNull()) {
                if (issueJson.isJsonObject()) {
                    final JsonObject issueJsonObject = issueJson.getAsJsonObject();
                    issue = Issue.fromJson(issueJsonObject);
                    if (issueJsonObject.has("page")) {
                        // The lowercase "page" key is checked first; "Page" is only read when the
                        // lowercase key is absent.
                        page = issueJsonObject.get("page").getAsInt();
                    }
                    else if (issueJsonObject.has("Page")) {
                        page = issueJsonObject.get("Page").getAsInt();
                    }
                }
                else if (issueJson.isJsonPrimitive()) {
                    // The id must have at least four characters; a shorter id makes the substring
                    // call below throw, and nothing here catches it.
                    final String issueId = issueJson.getAsString();
                    // the first four characters of an issue id are the newspaper cid
                    final Newspaper issueRecord = ServiceLocator.getInstance().getCatalog().findNewspaper(issueId.substring(0, 4));
                    // The issue name is empty when the catalog has no newspaper for that cid.
                    final String issueName = (issueRecord != null) ? issueRecord.name : "";
                    issue = new Issue(issueId, issueName);
                }
            }
            // A top-level primitive page overrides one inside the issue object. For example,
            // {"issue":{"page":3},"page":5} opens page 5.
            if (jsonObject.has("page") && jsonObject.get("page").isJsonPrimitive()) {
                page = jsonObject.get("page").getAsInt();
            }
            // A comment object takes precedence over both sharing and opening pages. The article
            // id and comment key are read with dotted paths through JsonUtils.getString, and no
            // analytics event is tracked on this path.
            if (jsonObject.has("comment") && jsonObject.get("comment").isJsonObject()) {
                CommentsApi.getComment(service, JsonUtils.getString(jsonObject, "article.ArticleId"), JsonUtils.getString(jsonObject, "comment.commentKey")).subscribe(new CommentLinkHandler(activity, jsonObject));
                return;
            }
            // When a "link" key is present, the payload is shared instead of opened, and the open
            // is then tracked. getAsJsonPrimitive throws if link is not a primitive.
            if (jsonObject.has("link")) {
                shareArticle(activity, article, issue, jsonObject.getAsJsonPrimitive("link").getAsString());
                trackArticleOpen(article, issue);
            }
            else {
                // Only a single page is requested. The article may be null here, in which case the
                // link is derived from the issue or ends up empty.
                openIssuePages(activity, service, article, issue, new SinglePageSet(page));
            }
        }
        else {
            ServiceLocator.getInstance().getNavigator().openAuthorization(activity);
        }
    }

    /**
     * Builds a plain-text SEND intent and shows it in the system chooser. The calling-package and
     * calling-activity extras are written under both the androidx and the older support-library
     * key names, so receivers reading either key find them.
     */
    public static void shareText(final Activity activity, final String subject, final String contentUrl) {
        final Intent intent = new Intent().setAction("android.intent.action.SEND");
        intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activity.getPackageName());
        intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", activity.getPackageName());
        // FLAG_ACTIVITY_NEW_DOCUMENT lets the share target open as its own document task rather
        // than inside the caller's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        Context context = activity;
        Activity callingActivity;
        // Walks the ContextWrapper chain looking for an Activity and stops at the first context
        // that is not a wrapper. Activity itself extends ContextWrapper, so with an Activity
        // argument the first pass already returns it.
        while (true) {
            if (!(context instanceof ContextWrapper)) {
                callingActivity = null;
                break;
            }
            if (context instanceof Activity) {
                callingActivity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (callingActivity != null) {
            final ComponentName componentName = callingActivity.getComponentName();
            intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName);
            intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName);
        }
        intent.putExtra("android.intent.extra.TEXT", contentUrl);
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.setType("text/plain");
        final String chooserTitle = activity.getString(R.string.system_sharing);
        // Resets the action, drops any stream extra and clip data, and clears the read-URI grant
        // flag. The chooser therefore receives a text-only share with no attached file and no URI
        // permission.
        intent.setAction("android.intent.action.SEND");
        intent.removeExtra("android.intent.extra.STREAM");
        intent.setClipData(null);
        intent.setFlags(intent.getFlags() & ~Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Reads the keys "article", "link", "to", "comment" and "subject" from the payload. Each
     * article image is downloaded into the cache directory and attached as a stream of a
     * SEND_MULTIPLE intent. Every failure is caught and printed, so the method never throws and
     * simply sends nothing.
     */
    public static void emailArticle(final Activity activity, final JsonElement json) {
        try {
            final JsonObject articleJson = JsonUtils.getObject(json, "article");
            final String link = JsonUtils.getString(json, "link");
            final Article article = AppHelper.parseArticle(articleJson);
            final ArrayList<Uri> imageUris = new ArrayList<Uri>();
            if (!article.getImages().isEmpty()) {
                final File tempDir = StorageUtils.getCacheDir(null);
                int untitledImageCount = 0;
                for (final ArticleImage img : article.getImages()) {
                    try {
                        // Choosing a file name: the image title, then the caption, then the
                        // article title with a counter, then the current time in milliseconds.
                        // With article title "Budget" and three untitled images, the names are
                        // "Budget", "Budget1" and "Budget2". If img.title is null, the per-image
                        // catch skips that image.
                        String imgName = img.title.text;
                        if (TextUtils.isEmpty(imgName) && img.caption != null) {
                            imgName = img.caption.text;
                        }
                        if (TextUtils.isEmpty(imgName) && article.getTitle() != null && !TextUtils.isEmpty(article.getTitle().text)) {
                            imgName = article.getTitle().text + ((untitledImageCount == 0) ? "" : untitledImageCount);
                            ++untitledImageCount;
                        }
                        if (TextUtils.isEmpty(imgName)) {
                            imgName = "" + System.currentTimeMillis();
                        }
                        File localImage = new File(tempDir, imgName + ".jpg");
                        // Names come from article text and may contain separators or "..". The
                        // canonical-path check keeps the file inside tempDir; otherwise a
                        // timestamp name is used.
                        if (!isWithinDir(tempDir, localImage)) {
                            localImage = new File(tempDir, System.currentTimeMillis() + ".jpg");
                        }
                        // createNewFile checks that the chosen name can be created. A false result
                        // switches to a timestamp name, and an IOException skips the image through
                        // the catch.
                        localImage.delete();
                        if (!localImage.createNewFile()) {
                            localImage = new File(tempDir, System.currentTimeMillis() + ".jpg");
                        }
                        // The file is deleted again so that, after the download, its existence
                        // alone shows success. The boolean returned by the download call is not
                        // used.
                        localImage.delete();
                        final String imageUrl = img.getUrl();
                        Downloader.download(null, imageUrl, localImage);
                        if (!localImage.exists()) {
                            continue;
                        }
                        imageUris.add(Uri.fromFile(localImage));
                    }
                    catch (Throwable error) {
                        error.printStackTrace();
                    }
                }
            }
            final Intent intent = new Intent().setAction("android.intent.action.SEND_MULTIPLE");
            final String to = JsonUtils.getString(json, "to");
            if (!TextUtils.isEmpty(to)) {
                intent.putExtra("android.intent.extra.EMAIL", new String[] { to.replace("[", " ").replace("]", " ").trim() });
            }
            intent.setType("plain/text");
            String comment = JsonUtils.getString(json, "comment");
            // A non-empty comment is separated from the body by a break tag; a null comment
            // becomes an empty string so the concatenation below never yields "null".
            if (!TextUtils.isEmpty(comment)) {
                comment = comment + " <br></br>";
            }
            if (comment == null) {
                comment = "";
            }
            final String subject = JsonUtils.getString(json, "subject");
            final String finalBody = EmailBodyBuilder.build(article, link);
            // Newlines become break tags before Html.fromHtml, so the line structure survives as
            // styled text in the mail body.
            intent.putExtra("android.intent.extra.TEXT", Html.fromHtml("<html><body>" + (comment + finalBody).replace("\n", "<br></br>") + "</body><html>"));
            intent.putExtra("android.intent.extra.SUBJECT", subject);
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", imageUris);
            try {
                activity.startActivity(Intent.createChooser(intent, "Email:"));
            }
            catch (Throwable error) {
                error.printStackTrace();
            }
        }
        catch (Throwable error2) {
            error2.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the comparison. The separator
     * appended to the base keeps a sibling such as "/cache2" from passing as inside "/cache". A
     * null dir is checked against the working directory.
     */
    private static boolean isWithinDir(final File dir, final File file) throws IOException {
        final String base = (dir == null ? new File("") : dir).getCanonicalPath();
        final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * The title is set through the builder's AlertParams. The layout is inflated with no parent so
     * the dialog can attach it. The OK listener receives the EditText and onOk, and Cancel only
     * dismisses. show() both displays the dialog and returns it.
     */
    public static AlertDialog createVideoUrlDialog(final Context context, final Consumer<String> onOk) {
        final AlertDialog.Builder videoUrlBuilder = new AlertDialog.Builder(context, R.style.Theme_Pressreader_Info_Dialog_Alert);
        final String addVideoUrlDialogTitle = ServiceLocator.getInstance().appContext.getResources().getString(R.string.add_video);
        final AlertController.AlertParams params = videoUrlBuilder.P;
        params.mTitle = addVideoUrlDialogTitle;
        params.mView = null;
        params.mViewLayoutResId = R.layout.article_comments_add_video_url;
        final View videoUrlView = LayoutInflater.from(context).inflate(R.layout.article_comments_add_video_url, null, false);
        videoUrlBuilder.setView(videoUrlView);
        final EditText videoUrl = videoUrlView.findViewById(R.id.comments_video_url);
        videoUrlBuilder.setPositiveButton(android.R.string.ok, new VideoUrlOkListener(onOk, videoUrl));
        videoUrlBuilder.setNegativeButton(android.R.string.cancel, new DismissListener());
        return videoUrlBuilder.show();
    }

    public static final <T> Result<T> toErrorResult(final Throwable error, final Context context) {
        // Every throwable produces the same connection-error message from resources; the remaining
        // constructor arguments are fixed values.
        return new Result.Error<T>(getConnectionErrorString(context), true, null, false, 12);
    }

    public static void openNewspaperIssue(final BaseActivity activity, final NewspaperInfo info, final LibraryItem issue, final Runnable onCallback) {
        // The download prompt appears only when the issue is not fully downloaded, the activity is
        // alive and not finishing, prompts are enabled globally, and this item has not disabled
        // them. Otherwise the issue opens directly if openNewspaperIfReady accepts it.
        if (!issue.isFullyDownloaded() && activity != null && !activity.isFinishing() && AppHelper.isDownloadPromptEnabled() && !issue.promptDisabled) {
            activity.showDownloadPrompt(new DownloadPromptCallback(activity, info, onCallback), issue);
        }
        else {
            openNewspaperIfReady(activity, info, onCallback);
        }
    }

    /**
     * Copies the service's fields into its "services" row, matched by ROWID equal to source.id.
     * Activation is stored as 1 or 0. Returns false when the update throws or reports -1.
     */
    public static boolean saveService(final Service source) {
        final ContentValues cv = new ContentValues();
        cv.put("name", source.getName());
        cv.put("client_name", source.clientName);
        cv.put("url", source.url);
        cv.put("application_url", source.applicationUrl);
        cv.put("user_name", source.userName);
        cv.put("activation_number", source.activationNumber);
        cv.put("activation_type", source.isActivated() ? 1 : 0);
        cv.put("activation_id", source.getActivationId());
        cv.put("online_view_url", source.onlineViewUrl);
        cv.put("logon_name", source.logonName);
        cv.put("full_name", source.fullName);
        cv.put("photo_url", source.photoUrl);
        cv.put("account_number", source.accountNumber);
        try {
            return ServiceLocator.getInstance().databaseHelper.getDatabase().update("services", cv, "ROWID = ?", new String[] { String.valueOf(source.id) }) != -1L;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores the whole user-info object as JSON text in the user_info column of the row whose
     * ROWID is sid. Returns false when the update throws or reports -1.
     */
    public static boolean updateServiceUserInfo(final long sid, final JsonObject userInfo) {
        final ContentValues cv = new ContentValues();
        cv.put("user_info", userInfo.toString());
        try {
            return ServiceLocator.getInstance().databaseHelper.getDatabase().update("services", cv, "ROWID = ?", new String[] { String.valueOf(sid) }) != -1L;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The target bitmap must be mutable, because a Canvas cannot draw into an immutable bitmap.
     * The icon is first rendered white into its own square bitmap of 48dp, which is then drawn
     * centered on the target.
     */
    public static void drawVideoOverlay(final Bitmap result) {
        final Context context = ServiceLocator.getInstance().appContext;
        final Drawable drawable = context.getDrawable(R.drawable.ic_video);
        final int iconSize = AppHelper.dpToPx(48);
        final Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        // SRC_IN keeps the icon's shape from its alpha and fills it with the filter colour.
        drawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        drawable.draw(canvas);
        // Detaching the bitmap from the canvas before recycling ends the canvas's hold on it.
        canvas.setBitmap(null);
        // draw the white icon centered over the given bitmap
        final Canvas resultCanvas = new Canvas(result);
        // Centering example: a 300x200 target with a 144px icon (48dp at 3x density) places the
        // icon at left 78 and top 28.
        resultCanvas.drawBitmap(bitmap, (resultCanvas.getWidth() - iconSize) / 2.0f, (resultCanvas.getHeight() - iconSize) / 2.0f, null);
        resultCanvas.setBitmap(null);
        bitmap.recycle();
    }

    /**
     * Banners are added in this order: one per content type (only when the filter has no type)
     * plus books, then free titles, then countries. Each banner gets its own clone of sourceFilter
     * with one field changed. The caller's filter is modified too, because its selection is
     * cleared first and every clone inherits that.
     */
    public static List<BannerItem> buildBannerItems(boolean includeFreeCards, final NewspaperFilter sourceFilter, final SocialProfileLoader profileLoader) {
        final ArrayList<BannerItem> items = new ArrayList<BannerItem>(3);
        sourceFilter.selection = null;
        if (sourceFilter.type == null) {
            final CatalogRepository catalog = ServiceLocator.getInstance().getCatalog();
            final ArrayList<CatalogRepository.TypeCount> typeCounts = new ArrayList<CatalogRepository.TypeCount>();
            final StringBuilder where = new StringBuilder(CatalogRepository.buildServiceClause(sourceFilter.getServices(), "newspapers.service_id"));
            final ArrayList<String> args = new ArrayList<>();
            catalog.appendFilter(sourceFilter, where, args);
            // Counts distinct cids per type within the filter's services and conditions. The type
            // column is an ordinal into Newspaper.Type.values(); an out-of-range value throws and
            // the inner catch skips that row.
            final Cursor cursor = DatabaseHelper.rawQuery("SELECT newspapers.type, count(DISTINCT newspapers.cid) FROM newspapers WHERE " + where + " GROUP BY newspapers.type", args.toArray(new String[0]));
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        try {
                            final CatalogRepository.TypeCount typeCount = new CatalogRepository.TypeCount();
                            typeCount.type = Newspaper.Type.values()[cursor.getInt(0)];
                            typeCount.count = cursor.getInt(1);
                            typeCounts.add(typeCount);
                        }
                        catch (Exception ignored) {}
                    }
                }
                finally {
                    cursor.close();
                }
            }
            final Collator collator = Collator.getInstance();
            // Accents count in the comparison, letter case does not.
            collator.setStrength(Collator.SECONDARY);
            Collections.sort(typeCounts, new TypeCountComparator(catalog, collator));
            for (final CatalogRepository.TypeCount typeCount : typeCounts) {
                final String name = typeCount.type.getLocalizedName();
                final BannerItem typeBanner = new BannerItem(1, name);
                final NewspaperFilter typeFilter = sourceFilter.clone();
                typeBanner.filter = typeFilter;
                typeFilter.type = typeCount.type;
                typeBanner.count = typeCount.count;
                typeFilter.setTitle(name);
                // The key is "newspapers" only for Newspaper; every other type, including
                // magazines, gets "magazines".
                typeBanner.filter.setKey(typeCount.type == Newspaper.Type.Newspaper ? "newspapers" : "magazines");
                items.add(typeBanner);
            }
            // The books banner needs both the configuration flag and a non-empty books endpoint
            // URL. Its count stays 0 because books are not counted from the local catalog.
            if (ServiceLocator.getInstance().getConfig().books.enabled && !TextUtils.isEmpty(Endpoints.BOOKS.getUrl())) {
                final Newspaper.Type eBook = Newspaper.Type.Book;
                final String bookName = eBook.getLocalizedName();
                final BannerItem itemBooks = new BannerItem(1, bookName);
                final NewspaperFilter booksFilter = sourceFilter.clone();
                itemBooks.filter = booksFilter;
                booksFilter.type = eBook;
                itemBooks.count = 0;
                booksFilter.setTitle(bookName);
                itemBooks.filter.setKey("books");
                items.add(itemBooks);
            }
        }
        // The free banner is added only when includeFreeCards is false and at least one free title
        // matches the filter.
        if (!includeFreeCards) {
            final NewspaperFilter freeFilter = sourceFilter.clone();
            freeFilter.mode = NewspaperFilter.Mode.Free;
            final int freeCount = ServiceLocator.getInstance().getCatalog().countNewspapers(freeFilter);
            if (freeCount > 0) {
                final String freeTitle = ServiceLocator.getInstance().appContext.getString(R.string.free_titles_20char_max);
                final BannerItem itemFree = new BannerItem(1, freeTitle);
                itemFree.filter = freeFilter;
                itemFree.count = freeCount;
                freeFilter.setTitle(freeTitle);
                itemFree.filter.setKey("free");
                items.add(itemFree);
            }
        }
        // A LinkedHashSet keeps the first insertion and drops duplicates. The order is the geo
        // country, then the country of each profile, then favourite countries by count. For
        // example, geo "CA", a profile "ca" and favourites "us", "ca" give the order ca, us.
        final Set<String> countrySet = new LinkedHashSet<String>();
        if (Country.isValid(ServiceLocator.getInstance().getDeviceSettings().geo.countryCode)) {
            countrySet.add(ServiceLocator.getInstance().getDeviceSettings().geo.countryCode.toLowerCase());
        }
        for (final Service service : ServiceLocator.getInstance().getServiceManager().getServices()) {
            try {
                // blockingGet waits on the calling thread for each service's profile. A failure is
                // logged and that service is skipped.
                final UserProfile profile = profileLoader.load(service, false, false).blockingGet();
                if (profile == null || !Country.isValid(profile.country)) {
                    continue;
                }
                countrySet.add(profile.country.toLowerCase());
            }
            catch (Exception e) {
                e.printStackTrace();
                Logger.INSTANCE.error("LocalStoreBannerDataBuilder", "Error getting user social profile: " + e.getMessage(), new Object[0]);
            }
        }
        final CatalogRepository catalog = ServiceLocator.getInstance().getCatalog();
        final NewspaperFilter favoritesFilter = new NewspaperFilter(NewspaperFilter.Mode.Favorites);
        final ArrayList<Country> countries = new ArrayList<Country>();
        final StringBuilder where = new StringBuilder(CatalogRepository.buildServiceClause(favoritesFilter.getServices(), "newspapers.service_id"));
        final ArrayList<String> args = new ArrayList<>();
        catalog.appendFilter(favoritesFilter, where, args);
        try {
            // Joins countries with the newspapers allowed by a Favorites filter and counts
            // distinct cids per country. Any exception here is swallowed, leaving the list empty
            // or partial.
            final Cursor cursor = DatabaseHelper.rawQuery(" SELECT iso_code, name, count(distinct newspapers.cid) counter  FROM countries C  INNER JOIN newspapers ON newspapers.country_iso_code=C.iso_code WHERE " + where + " GROUP BY iso_code", args.toArray(new String[0]));
            if (cursor != null) {
                try {
                    final int code = cursor.getColumnIndex("iso_code");
                    final int name2 = cursor.getColumnIndex("name");
                    final int count = cursor.getColumnIndex("counter");
                    while (cursor.moveToNext()) {
                        countries.add(new Country(cursor.getString(code), cursor.getString(name2), cursor.getInt(count)));
                    }
                }
                finally {
                    cursor.close();
                }
                final Collator collator = Collator.getInstance();
                collator.setStrength(Collator.SECONDARY);
                Collections.sort(countries, new CountryNameComparator(catalog, collator));
            }
        }
        catch (Exception ex) {}
        // Collections.sort is stable, so after the earlier name sort, countries with equal counts
        // stay in name order under the count ordering.
        Collections.sort(countries, CountryCounterComparator.INSTANCE);
        for (final Country country : countries) {
            countrySet.add(country.code.toLowerCase());
        }
        // Network and locale lookups run only when no geo, profile or favourite country was found.
        // A locale without a country adds nothing.
        if (countrySet.isEmpty()) {
            // fall back to the network country, then to the device locale
            final TelephonyManager manager = (TelephonyManager)ServiceLocator.getInstance().appContext.getSystemService("phone");
            String countryCode = "";
            if (manager != null) {
                countryCode = manager.getNetworkCountryIso();
            }
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = ServiceLocator.getInstance().appContext.getResources().getConfiguration().locale.getCountry();
            }
            final Country sourceCountry = TextUtils.isEmpty(countryCode) ? null : new Country(0L, "Unknown", countryCode.toLowerCase());
            if (sourceCountry != null) {
                countrySet.add(sourceCountry.code.toLowerCase());
            }
        }
        // Each code becomes a Country built from the code alone. Codes that are empty, or whose
        // Country has no name, are skipped. A country banner is kept only when the catalog counts
        // at least one title for its filter, which also carries the source sort order.
        for (final String code : countrySet) {
            if (TextUtils.isEmpty(code)) {
                continue;
            }
            final Country country = new Country(code, null, 0);
            if (TextUtils.isEmpty(country.name)) {
                continue;
            }
            final BannerItem banner = new BannerItem(2, country.name);
            final NewspaperFilter countryFilter = sourceFilter.clone();
            banner.filter = countryFilter;
            countryFilter.country = country;
            countryFilter.setTitle(country.name);
            banner.filter.setKey("country." + country.code);
            banner.filter.setSortOrder(sourceFilter.sortOrder);
            banner.count = ServiceLocator.getInstance().getCatalog().countNewspapers(banner.filter);
            if (banner.count <= 0) {
                continue;
            }
            items.add(banner);
        }
        return items;
    }

    /**
     * Subject: the article title when there is an article, otherwise the issue title followed by
     * its date in "MMM d yyyy" form, otherwise the URL itself. An article with no title gives an
     * empty subject.
     */
    public static void shareArticle(final Activity activity, final Article article, Issue issue, final String contentUrl) {
        String subject = "";
        if (article != null) {
            if (article.getTitle() != null) {
                subject = article.getTitle().text;
            }
            else {
                subject = "";
            }
        }
        else if (issue != null) {
            final SimpleDateFormat dataFormat = new SimpleDateFormat("MMM d yyyy", Locale.getDefault());
            subject = String.format("%s %s", issue.getTitle(), dataFormat.format(issue.getDate()));
        }
        else {
            subject = contentUrl;
        }
        // When only an article is given, its issue supplies the title and date line of the text.
        // Without any issue, the text is just the URL.
        if (article != null && issue == null) {
            issue = article.issue;
        }
        String text;
        if (issue != null) {
            text = issue.getTitle() + " " + issue.formatDate(activity.getString(R.string.date_format_1), Locale.getDefault()) + "\n\n";
        }
        else {
            text = "";
        }
        text += contentUrl;
        // Builds the same share intent as shareText, but with the composed text.
        final Intent intent = new Intent().setAction("android.intent.action.SEND");
        intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activity.getPackageName());
        intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        Context context = activity;
        Activity callingActivity;
        while (true) {
            if (!(context instanceof ContextWrapper)) {
                callingActivity = null;
                break;
            }
            if (context instanceof Activity) {
                callingActivity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (callingActivity != null) {
            final ComponentName componentName = callingActivity.getComponentName();
            intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName);
            intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName);
        }
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.setType("text/plain");
        final String chooserTitle = activity.getString(R.string.system_sharing);
        intent.setAction("android.intent.action.SEND");
        intent.removeExtra("android.intent.extra.STREAM");
        intent.setClipData(null);
        intent.setFlags(intent.getFlags() & ~Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Recurses into subdirectories and deletes files whose lastModified is before olderThan
     * (milliseconds since the epoch). Directories themselves are kept, even when they end up
     * empty. A missing or empty directory is a no-op. A file whose timestamp cannot be read
     * reports 0 and is therefore deleted.
     */
    public static void deleteOldFiles(final File targetDirectory, final long olderThan) {
        if (targetDirectory.exists()) {
            final File[] filesInDirectory = targetDirectory.listFiles();
            if (filesInDirectory == null || filesInDirectory.length == 0) {
                return;
            }
            for (final File file : filesInDirectory) {
                if (file.isDirectory()) {
                    deleteOldFiles(file, olderThan);
                }
                else {
                    if (file.lastModified() >= olderThan) {
                        continue;
                    }
                    FileUtils.delete(file);
                }
            }
        }
    }

    /**
     * An empty library returns before any cleanup, so the year and issue folders are left
     * untouched too. Each item contributes its issue key. Items last opened before the seven-day
     * cutoff lose their text files, and every open PDF is closed.
     */
    public static void cleanupCache() {
        final List<LibraryItem> allNewspapers = ServiceLocator.getInstance().getLocalLibrary().getItems();
        if (allNewspapers.isEmpty()) {
            return;
        }
        final List<String> allIssues = new ArrayList<String>();
        final Calendar calendarOld = Calendar.getInstance();
        // The cutoff is seven days before now.
        calendarOld.add(Calendar.DAY_OF_MONTH, -7);
        final Date oldestOpenDate = calendarOld.getTime();
        for (final LibraryItem newspaper : allNewspapers) {
            // Keys are collected for every item before any other check, so the issues-folder
            // filter below sees the whole library.
            allIssues.add(newspaper.getIssueKey(false));
            if (newspaper.lastOpened != null && newspaper.lastOpened.before(oldestOpenDate)) {
                try {
                    final File[] oldTextFiles = newspaper.getTextDir().listFiles(new TextFileFilter());
                    if (oldTextFiles != null) {
                        for (final File oldTextFile : oldTextFiles) {
                            FileUtils.deleteRecursively(oldTextFile);
                        }
                    }
                }
                catch (Exception ex) {}
            }
            if (!newspaper.isPdfOpen()) {
                continue;
            }
            newspaper.closePdf();
        }
        // Each root is processed independently, and each of its two deletion steps swallows any
        // exception or error, so one failure does not stop the rest.
        for (final File cacheRoot : new File[] { StorageUtils.getRootDir(true), ServiceLocator.getInstance().getStorage().cacheDir }) {
            if (cacheRoot == null || !cacheRoot.exists()) {
                continue;
            }
            final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            final List<String> years = new ArrayList<String>();
            // Builds the ten years from Y-5 through Y+4, where Y is the current year, for
            // YearFolderFilter to match folder names against.
            for (int i = -5; i < 5; ++i) {
                years.add(String.valueOf(currentYear + i));
            }
            try {
                if (cacheRoot.exists()) {
                    final File[] files = cacheRoot.listFiles(new YearFolderFilter(years));
                    for (final File file : files) {
                        FileUtils.deleteRecursively(file);
                    }
                }
            }
            catch (Exception | Error ex) {}
            try {
                final File issuesDir = new File(cacheRoot, "issues");
                if (issuesDir.exists()) {
                    final File[] oldIssues = issuesDir.listFiles(new IssueFolderFilter(allIssues));
                    for (final File oldIssue : oldIssues) {
                        FileUtils.deleteRecursively(oldIssue);
                    }
                }
            }
            catch (Exception | Error ex2) {}
        }
    }

    /**
     * Returns the cached JPEG of the image's frame cut from its page. Returns null when the
     * container or frame is missing, when the PDF slice fails to render, or when any step throws,
     * including OutOfMemoryError.
     */
    public static File renderArticleImage(final PdfDocumentProvider pdfDocumentProvider, final ArticleImage imageContainer, final int width) {
        // The cache name combines issue id, article cache id, image id and resolution. Any width
        // other than 400 takes the low-resolution path and shares the "_100" file; a width of 200,
        // for example, also writes the "_100" file.
        if (imageContainer != null && imageContainer.frame != null) {
            final Article article = imageContainer.article;
            final LayoutPage layoutPage = article.page;
            final int pageNumber = layoutPage.number;
            final Issue issue = article.issue;
            final boolean highRes = width == 400;
            final File directory = issue.getLibraryItem().getDir("article_html_image/");
            final File cacheFile = new File(directory, String.format(Locale.US, "%s_%s_%s_%s", article.issue.getId(), article.getCacheId(), imageContainer.id, highRes ? 400 : 100));
            if (cacheFile.exists() && cacheFile.length() != 0L) {
                return cacheFile;
            }
            Bitmap out = null;
            try {
                // The PDF path requires all of these: high resolution, a provider, PDF support, an
                // open PDF for the item, and a document for the page. It renders only the frame's
                // area, at four times scale and with the origin clamped to zero. A failed render
                // returns null with no fallback.
                if (highRes && pdfDocumentProvider != null && PdfDocument.isPDFSupported() && article.issue.getLibraryItem().isPdfOpen() && pdfDocumentProvider.getPdfDocument(pageNumber) != null) {
                    // render the image area straight from the PDF page at 4x scale
                    out = Bitmap.createBitmap((int)(imageContainer.frame.width * 4.0f), (int)(imageContainer.frame.height * 4.0f), Bitmap.Config.RGB_565);
                    final PdfDocument doc = pdfDocumentProvider.getPdfDocument(pageNumber);
                    if (!doc.renderPageSliceToBitmap(out, pageNumber, Math.max(0, (int)(imageContainer.frame.x * 4.0f)), Math.max(0, (int)(imageContainer.frame.y * 4.0f)), imageContainer.frame.width, imageContainer.frame.height, 4.0f, 4.0f)) {
                        return null;
                    }
                    final FileOutputStream stream = new FileOutputStream(cacheFile);
                    try {
                        out.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        out.recycle();
                    }
                    finally {
                        stream.close();
                    }
                    // Only a non-empty written file returns from this branch.
                    if (cacheFile.exists() && cacheFile.length() > 0L) {
                        return cacheFile;
                    }
                }
                else if (highRes && article.issue.getLibraryItem().getPagesDir().exists()) {
                    // The second source is the page background JPEG already unpacked into the
                    // pages directory.
                    out = BitmapFiles.load(article.issue.getLibraryItem().getPagesDir(), "p" + pageNumber + "_bg.jpg");
                }
                if (out == null) {
                    // fall back to the page image from the issue package, with the foreground layer drawn on top
                    final ZipFile zipFile = new ZipFile(article.issue.getLibraryItem().getPackageFile());
                    final String imageFileName = "p" + pageNumber + ".jpg";
                    ZipEntry zipEntry = zipFile.getEntry(imageFileName);
                    if (zipEntry == null) {
                        final String imageFileName2 = "p" + pageNumber + ".png";
                        zipEntry = zipFile.getEntry(imageFileName2);
                        if (zipEntry == null) {
                            final String imageFileName3 = "p" + pageNumber + "_bg.jpg";
                            zipEntry = zipFile.getEntry(imageFileName3);
                        }
                    }
                    BufferedInputStream is = null;
                    try {
                        final BitmapFactory.Options opts = new BitmapFactory.Options();
                        // Decoding as mutable lets a Canvas draw the foreground onto the
                        // background. If the decoder still returns an immutable bitmap, an RGB_565
                        // mutable copy replaces it.
                        opts.inMutable = true;
                        is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                        Bitmap bg = BitmapFactory.decodeStream(is, null, opts);
                        final String imageFileName4 = "p" + pageNumber + "_fg.png";
                        final ZipEntry fg = zipFile.getEntry(imageFileName4);
                        if (fg != null) {
                            if (!bg.isMutable()) {
                                final Bitmap mutable = bg.copy(Bitmap.Config.RGB_565, true);
                                bg.recycle();
                                bg = mutable;
                            }
                            BufferedInputStream fgIs = null;
                            try {
                                fgIs = new BufferedInputStream(zipFile.getInputStream(fg));
                                final Bitmap fgBmp = BitmapFactory.decodeStream(fgIs);
                                final Canvas canvas = new Canvas(bg);
                                canvas.drawBitmap(fgBmp, 0.0f, 0.0f, null);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            catch (OutOfMemoryError e2) {
                                e2.printStackTrace();
                            }
                            finally {
                                if (fgIs != null) {
                                    try {
                                        fgIs.close();
                                    }
                                    catch (IOException e3) {
                                        e3.printStackTrace();
                                    }
                                }
                            }
                        }
                        out = bg;
                    }
                    finally {
                        if (is != null) {
                            try {
                                is.close();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            zipFile.close();
                        }
                        catch (IOException e4) {
                            e4.printStackTrace();
                        }
                    }
                }
                // The scale maps layout-page units to bitmap pixels. A page 1000 units wide
                // rendered into a 2000 px bitmap gives imageScale 2.0, and the frame is converted
                // to a crop rectangle with that factor.
                final float imageScale = (float) out.getWidth() / layoutPage.bounds.width;
                RectF rectF = imageContainer.frame.toRect(imageScale);
                // The rectangle is clamped to the bitmap: a right edge of 2050 on a 2000 px bitmap
                // becomes 2000, and negative left or top becomes 0. This keeps createBitmap within
                // the source's bounds.
                if (rectF.right > out.getWidth()) {
                    rectF = new RectF(rectF.left, rectF.top, (float)out.getWidth(), rectF.bottom);
                }
                if (rectF.bottom > out.getHeight()) {
                    rectF = new RectF(rectF.left, rectF.top, rectF.right, (float)out.getHeight());
                }
                if (rectF.left < 0.0f) {
                    rectF.left = 0.0f;
                }
                if (rectF.top < 0.0f) {
                    rectF.top = 0.0f;
                }
                final Bitmap src = out;
                // createBitmap copies the cropped region, so the full source can be recycled right
                // after. The crop is saved as a JPEG at quality 80.
                out = Bitmap.createBitmap(out, (int)rectF.left, (int)rectF.top, (int)rectF.width(), (int)rectF.height());
                src.recycle();
                final FileOutputStream stream2 = new FileOutputStream(cacheFile);
                try {
                    out.compress(Bitmap.CompressFormat.JPEG, 80, stream2);
                    out.recycle();
                }
                finally {
                    stream2.close();
                }
                return cacheFile;
            }
            catch (OutOfMemoryError | Exception e5) {
                e5.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Link source by priority: an article's direct link, then the page set's link, then a page set
     * for the issue's pages, then an empty string. For an issue, a page set already in the item's
     * index that matches the pages is reused. Otherwise one is created, its link loaded, and the
     * result passed through IssueLinkMapper. The issue branch needs a library item.
     */
    public static Single<String> createBookmarkLink(final Activity activity, final Service service, final Article article, final Issue issue, final PageSet pageSet, Set<Integer> pages) {
        Single<String> result;
        if (article != null) {
            result = new ApiRequest(service, String.format("v1/articles/%s/directlink/", article.getId())).get().map(LinkMapper.INSTANCE);
        }
        else if (pageSet != null) {
            result = AppHelper.getPageSetLink(pageSet.id, service).map(LinkMapper.INSTANCE);
        }
        else if (issue != null && issue.getLibraryItem() != null) {
            final LibraryItem newspaper = issue.getLibraryItem();
            PageSet pageSetForPages = null;
            if (newspaper.pageSetIndex != null) {
                pageSetForPages = newspaper.pageSetIndex.findPageSet(pages);
            }
            if (pageSetForPages == null) {
                result = AppHelper.createPageSet(service, issue.getId(), pages).flatMap(new PageSetLinkLoader(service)).map(LinkMapper.INSTANCE).map(new IssueLinkMapper(newspaper));
            }
            else {
                result = AppHelper.getPageSetLink(pageSetForPages.id, service).map(LinkMapper.INSTANCE);
            }
        }
        else {
            result = Single.just("");
        }
        // Results arrive on the main thread behind a progress step with the "creating bookmark"
        // text. doOnError lets LinkErrorHandler react but still passes the error on to the
        // subscriber.
        return result.observeOn(AndroidSchedulers.mainThread()).compose(new ProgressTransformer<>(activity, R.string.creating_bookmark)).doOnError(new LinkErrorHandler(activity));
    }

    @Deprecated
    public static File downloadImageFile(final ArticleImage imageContainer, final int screenWidth, final boolean forceFullWidth) {
        if (!TextUtils.isEmpty(imageContainer.getUrl())) {
            try {
                final String imageUrl = getImageUrl(imageContainer, screenWidth, forceFullWidth);
                final URL url = new URL(imageUrl);
                final File cached = new File(StorageUtils.getCacheDir("common"), UrlHashes.hash(url.toString()));
                if (cached.length() > 0L) {
                    return cached;
                }
                if (AppHelper.isOnline() && Downloader.download(ServiceLocator.getInstance().getServiceRepository().getActiveService(), imageUrl, cached)) {
                    return cached;
                }
            }
            catch (Throwable error) {
                error.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the item count minus the adapter position of the last attached child. With 50 items
     * and a last child at position 47, it returns 3. Returns -1 when there are no children or no
     * adapter.
     */
    public static final int getCellsUntilEnd(final RecyclerView recyclerView) {
        if (recyclerView.getChildCount() > 0) {
            final int lastPos = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                return adapter.getItemCount() - lastPos;
            }
        }
        return -1;
    }

    public static final int getColorCompat(final Context context, final int id) {
        return ContextCompat.getColor(context, id);
    }

    public static final String getConnectionErrorString(final Context context) {
        return context.getResources().getString(R.string.error_connection);
    }

    /**
     * GETs the current social profile as raw JSON for the active service.
     */
    public static Single<JsonElement> getCurrentSocialProfile() {
        return new ApiRequest(ServiceLocator.getInstance().getServiceRepository().getActiveService(), "social/profiles/current").get();
    }

    public static final Drawable getDrawableCompat(final Context context, final int id) {
        return context.getDrawable(id);
    }

    /**
     * The network id is URL-encoded. Null token and owner are sent as empty strings, direction is
     * sent as "1" whatever the forward argument, and forward is set on the request object itself.
     */
    public static Single<JsonElement> getSocialFeed(final String networkId, final String owner, final boolean forward, final String token, final int count) {
        final ApiRequest request = new ApiRequest(ServiceLocator.getInstance().getServiceRepository().getActiveService(), "social/profiles/" + URLEncoder.encode(networkId) + "/feed");
        request.uriBuilder.appendQueryParameter("direction", "1");
        request.uriBuilder.appendQueryParameter("token", (token == null) ? "" : token);
        request.uriBuilder.appendQueryParameter("pageSize", String.valueOf(count));
        request.uriBuilder.appendQueryParameter("bookmarkId", (owner == null) ? "" : owner);
        request.forward = forward;
        return request.get();
    }

    /**
     * Example with forceFullWidth: frame width 200 and screen width 1080 give 1080*100/200 = 540,
     * capped to 400, so "/img/1.jpg" becomes "/img/1.jpg?scale=400". The content endpoint of the
     * active service is then prefixed. A protocol-relative "//" URL gets "http:" instead of the
     * prefix. Empty or null URLs are returned unchanged.
     */
    public static String getImageUrl(final ArticleImage imageContainer, final int screenWidth, final boolean forceFullWidth) {
        String imageUrl = imageContainer.getUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            return imageUrl;
        }
        if (forceFullWidth && imageContainer.frame != null && imageContainer.frame.width > 0 && screenWidth > 0) {
            imageUrl += (imageUrl.contains("?") ? "&" : "?");
            final int scale = screenWidth * 100 / imageContainer.frame.width;
            imageUrl = imageUrl + "scale=" + Math.min(400, scale);
        }
        if (imageUrl.startsWith("//")) {
            imageUrl = "http:" + imageUrl;
        }
        if (!imageUrl.startsWith("http")) {
            imageUrl = Endpoints.CONTENT.getUrl(ServiceLocator.getInstance().getServiceRepository().getActiveService()) + imageUrl;
        }
        return imageUrl;
    }

    public static final LayoutInflater getLayoutInflater(final Context context) {
        return LayoutInflater.from(context);
    }

    public static final Period getPeriodOrNull(final Bundle bundle, final String key) {
        // containsKey is checked first because getInt returns 0 for a missing key. Null is
        // returned when the key is absent or the value maps to no Period.
        final Integer value = bundle.containsKey(key) ? bundle.getInt(key) : null;
        if (value != null) {
            final Period period = Period.Companion.fromValue(value);
            if (period != null) {
                return period;
            }
        }
        return null;
    }

    public static Single<JsonElement> getFullSocialProfile(final String networkId) {
        return new ApiRequest(ServiceLocator.getInstance().getServiceRepository().getActiveService(), "social/profiles/" + URLEncoder.encode(networkId) + "/full").get();
    }

    public static final String getString(final AndroidViewModel viewModel, final int res) {
        return viewModel.getApplication().getString(res);
    }

    /**
     * Returns 0 when the first item sits at the top and 1 when the toolbar is fully overlapped.
     * The overlap is proportional in between: with a 56 px toolbar, an offset of -28 gives 0.5 and
     * -100 gives 1.0.
     */
    public static final float getTopCellToolbarOverlap(final RecyclerView recyclerView, final int toolbarHeight) {
        int topCellOffset;
        if (recyclerView.getChildCount() > 0) {
            final View topCell = recyclerView.getChildAt(0);
            if (recyclerView.getChildAdapterPosition(topCell) == 0) {
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                topCellOffset = layoutManager.getDecoratedTop(topCell) - recyclerView.getPaddingTop();
            }
            else {
                // When the first attached child is not item 0, the list has scrolled past it, so a
                // positive placeholder forces full overlap. A positive real offset, where the
                // first cell sits below the padding, also yields 1.
                topCellOffset = 1;
            }
        }
        else {
            topCellOffset = 0;
        }
        // 0 when the first cell is at the top, 1 when it has scrolled past the toolbar
        float toolbarOverlap;
        if (topCellOffset == 0) {
            toolbarOverlap = 0.0f;
        }
        else if (topCellOffset < 0) {
            toolbarOverlap = Math.min((float)toolbarHeight, -topCellOffset) / toolbarHeight;
        }
        else {
            toolbarOverlap = 1.0f;
        }
        return toolbarOverlap;
    }

    public static final boolean isGreater(final Integer number, final Integer value) {
        // Returns false when either argument is null, instead of failing on unboxing.
        return number != null && value != null && number > value;
    }

    public static void openNewspaper(final BaseActivity parent, final NewspaperInfo info, final boolean forceNewTab, final boolean onlyWhenDownloaded) {
        final LibraryItem downloadedNewspaper = ServiceLocator.getInstance().getLocalLibrary().findItem(info.cid, info.date);
        // An issue already in the library is opened. A missing issue goes through
        // openNewspaperWithPrefs with both flags.
        if (downloadedNewspaper != null) {
            // openIssueByDate looks the item up again and does nothing if it is marked deleted or
            // removed.
            openIssueByDate(parent, info.cid, info.date);
        }
        else {
            final OpenRequest configurator = new OpenRequest(info);
            configurator.onlyWhenDownloaded = onlyWhenDownloaded;
            configurator.forceNewTab = forceNewTab;
            openNewspaperWithPrefs(parent, configurator, null);
        }
    }

    /**
     * Documents live in the library under "doc_id_" plus the document id. A deleted or removed
     * entry is replaced by a fresh DocumentItem with its own settings. The new item is appended
     * under LocalLibrary's shared write lock, so concurrent readers never see the list mid-change.
     * The change event is sent after the lock is released. If the item list is null, the item is
     * not stored but still opens. The item is unhidden before the reader intent starts.
     */
    public static void openDocument(final BaseActivity activity, final Document doc) {
        LibraryItem newspaper = ServiceLocator.getInstance().getLocalLibrary().findItemById("doc_id_" + doc.getId());
        if (newspaper == null || newspaper.deleted || newspaper.removed) {
            newspaper = new DocumentItem(doc);
            newspaper.type = Newspaper.Type.Document;
            newspaper.settings = ItemSettingsFactory.create(newspaper);
            final LocalLibrary localLibrary = ServiceLocator.getInstance().getLocalLibrary();
            final ReentrantReadWriteLock lock = LocalLibrary.LOCK;
            lock.writeLock().lock();
            try {
                final List<LibraryItem> libraryItems = localLibrary.items;
                if (libraryItems != null) {
                    libraryItems.add(newspaper);
                }
            }
            finally {
                lock.writeLock().unlock();
            }
            EventBus.INSTANCE.subject.onNext(new LocalLibrary.ItemsChangedEvent());
        }
        newspaper.setHidden(false);
        activity.startActivity(ServiceLocator.getInstance().getNavigator().getReaderIntent(newspaper));
    }

    public static void openNewspaperIfReady(final Activity parent, final NewspaperInfo info, final Runnable onCallback) {
        // Does nothing for null info, a missing item, or an item that cannot open. It also does
        // nothing for a partial download while the prompt would apply, since that case belongs to
        // openNewspaperIssue's prompt.
        if (info == null) {
            return;
        }
        final LibraryItem newspaper = ServiceLocator.getInstance().getLocalLibrary().findItem(info.cid, info.date);
        if (newspaper != null && newspaper.canOpen()) {
            if (newspaper.isFullyDownloaded() || !AppHelper.isDownloadPromptEnabled() || newspaper.promptDisabled) {
                ItemOpener.open(parent, null, newspaper, new OpenItemCallback(newspaper, info, parent, onCallback));
            }
        }
    }

    public static void openIssueByDate(final BaseActivity parent, final String id, final Date date) {
        final LibraryItem newspaper = ServiceLocator.getInstance().getLocalLibrary().findItem(id, date);
        if (newspaper != null && !newspaper.deleted && !newspaper.removed) {
            // Builds the NewspaperInfo from the id and date and opens with no completion callback.
            final NewspaperInfo info = new NewspaperInfo();
            info.cid = id;
            info.date = date;
            openNewspaperIssue(parent, info, newspaper, null);
        }
    }

    /**
     * A usable local item goes straight to openNewspaperIssue. Otherwise the newspaper is loaded
     * from the catalog asynchronously, and NewspaperLoadedConsumer continues on the main thread
     * with the request's flags and the callback.
     */
    public static void openNewspaperWithPrefs(final BaseActivity parent, final OpenRequest configurator, final Runnable onCallback) {
        final NewspaperInfo info = configurator.info;
        final LibraryItem newspaper = ServiceLocator.getInstance().getLocalLibrary().findItem(info.cid, info.date);
        if (newspaper != null && !newspaper.deleted && !newspaper.removed) {
            openNewspaperIssue(parent, info, newspaper, onCallback);
        }
        else {
            ServiceLocator.getInstance().getCatalog().loadNewspaper(info.cid).observeOn(AndroidSchedulers.mainThread()).subscribe(new NewspaperLoadedConsumer(info, parent, configurator, onCallback));
        }
    }
}
