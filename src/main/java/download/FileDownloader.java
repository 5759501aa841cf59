/*
 * Copies an OkHttp response body into a local file and reports start, progress, failure or success
 * to a Callback. Every report is wrapped in a Runnable and posted to one main-looper Handler, so
 * the reports arrive in the order they were posted. download() posts onStart first and then
 * enqueues the call. The response handler either reports the HTTP failure, or streams the body in
 * 8192-byte chunks with a progress report after each chunk, and ends with exactly one of onFailure
 * or onSuccess.
 */
package download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Streams the body of an OkHttp call into a local file. Progress goes from 0 to 1 against the
 * expected size (the response's length when that is unknown); the callbacks run on the main
 * thread. A failed or cancelled download leaves no partial file.
 */
public final class FileDownloader {
    public interface Callback {
        void onStart();

        void onProgress(float percentDone);

        /**
         * response is null when no answer arrived (network error or cancel).
         */
        void onFailure(Response response);

        void onSuccess(File file);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FileDownloader() {
    }

    /**
     * onStart is posted before the call is enqueued, so its Runnable is queued ahead of any report
     * the response handler posts.
     */
    public static void download(Call call, final String localPath, final long expectedSize, final Callback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                if (!response.isSuccessful()) {
                    // The body is closed before the failure is reported, so the callback gets the
                    // response only for its status and headers.
                    response.close();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(response);
                        }
                    });
                    return;
                }
                final File file = new File(localPath);
                // When expectedSize is 0 or less and the body length is unknown (-1), total is -1
                // and no progress is ever posted.
                long total = expectedSize > 0 ? expectedSize : response.body().contentLength();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (total > 0) {
                            // With total 20000, the three chunks give 0.4096, 0.8192 and then 1.0.
                            // The clamp keeps a body longer than expected at 1.0.
                            final float progress = Math.min(1.0F, done / (float) total);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(progress);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    // The try-with-resources has already closed the output stream here, so the
                    // partly written file can be removed.
                    file.delete();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(null);
                        }
                    });
                    return;
                } finally {
                    // This runs on the error path as well, after the return has been chosen.
                    response.close();
                }
                // This is reached only when the whole stream was copied without an IOException.
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(file);
                    }
                });
            }
        });
    }

    private static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
