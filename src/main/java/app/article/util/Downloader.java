/*
 * Downloads a URL into a file through a ".part" sibling. The sibling is renamed into place only
 * after the whole body is copied, so the target name never holds a partial download.
 */
package app.article.util;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.reader.mobile.android.core.Service;

public class Downloader {
    /**
     * Saves url into file; a service sends the API's request headers too. False when the download
     * fails, and no file is left then.
     */
    public static boolean download(final Service service, final String url, final File file) {
        final File partFile = new File(file.getPath() + ".part");
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // The service is only a switch: the headers come from the shared RequestHeaders,
                // not from its fields.
                if (service != null) {
                    ApiRequest.addHeaders(connection);
                }
                // Only exactly 200 counts here; other success codes such as 204 return false.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, partFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            finally {
                connection.disconnect();
            }
            return partFile.renameTo(file);
        }
        catch (Exception e) {
            e.printStackTrace();
            partFile.delete();
            return false;
        }
    }
}
