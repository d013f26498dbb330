/*
 * Calls a service's JSON API over HttpURLConnection. The constructor fixes the URL from the
 * service's url and the path, and callers set forward and, for a POST, body before subscribing.
 * Each subscription runs execute once: it adds the forward parameter, sends the shared headers,
 * writes any body and parses the reply. Downloader also uses addHeaders, so downloads carry the
 * same headers.
 */
package app.article.util;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.network.RequestHeaders;
import app.reader.mobile.android.core.Service;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * A call of the service's API at its url and path: the request headers and forward go with it,
 * a body makes it a POST, and the answer is JSON.
 */
public class ApiRequest {
    public final Uri.Builder uriBuilder;
    public boolean forward;
    public JsonElement body;

    public ApiRequest(final Service service, final String path) {
        uriBuilder = Uri.parse(service.url).buildUpon().appendEncodedPath(path);
    }

    /**
     * The answer, requested on the io scheduler.
     */
    public Single<JsonElement> get() {
        return fetch().subscribeOn(Schedulers.io());
    }

    /**
     * The answer, requested on the subscribing thread.
     */
    public Single<JsonElement> fetch() {
        return Single.fromCallable(this::execute);
    }

    private JsonElement execute() throws IOException {
        // Building from a copy leaves uriBuilder untouched, so each subscription adds forward
        // exactly once, as "?forward=false", instead of piling up parameters.
        final Uri uri = uriBuilder.build().buildUpon().appendQueryParameter("forward", String.valueOf(forward)).build();
        final HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            addHeaders(connection);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Set before getOutputStream connects, because HttpURLConnection refuses header
                // changes after that.
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any 2xx status passes: 200 and 204 give 2, while 304 and 404 give 3 and 4 and end in
            // an IOException, which the Single delivers as its error.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage() + ": " + uri);
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader);
            }
        }
        finally {
            // Runs after the reply has been parsed, since the return value is computed before
            // finally.
            connection.disconnect();
        }
    }

    /**
     * The screen, OS and app descriptions that AppConfig published.
     */
    static void addHeaders(final HttpURLConnection connection) {
        if (RequestHeaders.screen != null) {
            connection.setRequestProperty("screen", RequestHeaders.screen.toString());
        }
        if (RequestHeaders.os != null) {
            connection.setRequestProperty("os", RequestHeaders.os.toString());
        }
        if (RequestHeaders.app != null) {
            connection.setRequestProperty("app", RequestHeaders.app.toString());
        }
    }
}
