/*
 * Downloads an image in an AsyncTask, decodes it into a bitmap, writes it under a save directory
 * and reports through DownloadCallback on the main thread. HTTPS requests install a TLSv1.2
 * default socket factory first. A server is accepted only if its name is in the caller's host list
 * and also passes the platform's default hostname check. The public host fields feed
 * getPortalHosts and getResourceHosts, which build such lists.
 */
package app.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.BraroTra.ZWCAD.Utilities.ZWString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class ImageDownloader {

    public interface DownloadCallback {
        void onSuccess(File file);

        void onFailure();
    }

    /**
     * Mutable public statics: the host-list getters read them on each call, so reassigning one
     * changes every list built afterwards.
     */
    public static String resourcesHost = "resources.vendor.example";
    public static String testResourcesHost = "test.resources.vendor.example";

    public static String portalDomain = "portal.example";

    public static String wwwPortalHost = "www.portal.example";
    public static String appPortalHost = "app.portal.example";

    public static String wwwAppPortalHost = "www.app.portal.example";
    public static String test2PortalHost = "test2.portal.example";

    /**
     * The host list applies only to HTTPS; plain http URLs ignore it. A null list rejects every
     * HTTPS host, so the download fails.
     */
    public static void downloadImage(String url, List<String> hosts, String saveDir, DownloadCallback callback) {
        new AsyncTask<String, Void, File>() {
            @Override
            protected File doInBackground(String... params) {
                String imageUrl = params[0];
                File imageFile = null;
                HttpURLConnection urlConnection = null;
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            if (hosts != null) {
                                for (String host : hosts) {
                                    if (hostname.equalsIgnoreCase(host))
                                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                                }
                            }
                            return false;
                        }
                    };
                    URL url = new URL(imageUrl);
                    if (url.getProtocol().equals("https")) {
                        installTlsSocketFactory();
                        HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
                        urlConnection = httpsUrlConnection;
                        httpsUrlConnection.setHostnameVerifier(hostnameVerifier);
                        inputStream = httpsUrlConnection.getInputStream();
                    } else {
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        urlConnection = connection;
                        inputStream = connection.getInputStream();
                    }
                    // Input that isn't a decodable image gives null here, so nothing is written
                    // and onFailure is called.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    if (bitmap == null) {
                        return null;
                    }

                    File dir = new File(saveDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // A URL ending in an image extension keeps its last path component as the file
                    // name, so ".../logo.png" is saved as logo.png; any other URL gets a
                    // timestamped .png name.
                    if (isImageFile(imageUrl)) {
                        imageFile = new File(saveDir + "/" + ZWString.lastPathComponent(imageUrl));
                    } else {
                        imageFile = new File(saveDir + "/" + "ZWCAD" + System.currentTimeMillis() + ".png");
                    }
                    outputStream = new FileOutputStream(imageFile);
                    // The bitmap is re-encoded as JPEG at quality 100, whatever name was chosen.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.close();
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    FileUtils.closeQuietly(outputStream);
                    FileUtils.closeQuietly(inputStream);
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return imageFile;
            }

            @Override
            protected void onPostExecute(File file) {
                // Runs on the main thread, and a null callback drops the result. A file counts as
                // success only if it exists on disk.
                if (callback == null)
                    return;
                if (file != null && file.exists()) {
                    callback.onSuccess(file);
                } else {
                    callback.onFailure();
                }
            }

        }.execute(url);
    }

    /**
     * Builds a new list on each call, so callers may change it freely.
     */
    public static List<String> getPortalHosts() {
        List<String> hosts = new ArrayList<>();
        hosts.add(portalDomain);

        hosts.add(wwwPortalHost);
        hosts.add(appPortalHost);

        hosts.add(wwwAppPortalHost);
        hosts.add(test2PortalHost);
        return hosts;
    }

    public static List<String> getResourceHosts() {
        List<String> hosts = new ArrayList<>();
        hosts.add(resourcesHost);
        hosts.add(testResourcesHost);
        return hosts;
    }

    /**
     * Case-sensitive suffix test: "a.png" matches, "A.PNG" does not, and a name ending in "xpng"
     * matches too, since no dot is required.
     */
    public static boolean isImageFile(String lowerPath) {
        return lowerPath.endsWith("png") || lowerPath.endsWith("jpg")
                || lowerPath.endsWith("jpeg") || lowerPath.endsWith("bmp")
                || lowerPath.endsWith("gif");
    }

    /**
     * Replaces the process-wide default factory, so every later HttpsURLConnection in the process
     * uses it; if setup fails, the previous default stays.
     */
    public static void installTlsSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            // Default trust managers, so certificate chains are validated
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
