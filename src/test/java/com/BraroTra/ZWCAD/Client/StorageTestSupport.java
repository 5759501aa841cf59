package com.BraroTra.ZWCAD.Client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.BraroTra.ZWCAD.AppStartSupport;

import java.time.Duration;

import app.error.ErrorInfo;
import app.fileops.FileOperation;

/**
 * Starts the application as a user's first start does (which joins the storage classes to it),
 * and runs a file operation to its end on the main looper.
 */
public final class StorageTestSupport {
    private StorageTestSupport() {
    }

    public static Context setUp() throws Exception {
        return AppStartSupport.agreeToPrivacy();
    }

    /**
     * Starts the operation and idles the main looper (where the HTTP answers arrive) until it
     * reports. Returns its error, or null on success.
     */
    public static ErrorInfo run(FileOperation operation) throws InterruptedException {
        final boolean[] done = {false};
        final ErrorInfo[] error = {null};
        operation.start(new FileOperation.OperationListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                error[0] = errorInfo;
                done[0] = true;
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("the operation did not finish", done[0]);
        return error[0];
    }
}
