/*
 * Runs the Launch test through JUnitCore, prints each failure's trace and exits with 0 on success
 * or 1 otherwise. Launch builds SplashActivity under Robolectric against the URL in the
 * future.base_url property, runs the main looper for up to three seconds of delayed work, and
 * prints the short class name of the activity the splash screen started, or SplashActivity if it
 * started none.
 */
package com.os.future;

import android.content.Intent;

import com.os.future.views.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import schoolserver.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: hosts the app in Robolectric (App as the application), launches SplashActivity
 * against the stand-in server (or -Dfuture.base_url) and prints the screen it lands on.
 */
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() {
            SchoolServer server = null;
            // A SchoolServer is started only when no URL is configured, and only that server is
            // stopped at the end; a URL given with -Dfuture.base_url is used as it stands.
            if (System.getProperty("future.base_url") == null) {
                server = SchoolServer.start(0);
                System.setProperty("future.base_url", server.baseUrl());
            }
            System.out.println("Server: " + System.getProperty("future.base_url"));
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The splash screen decides where to go in posted or delayed work, so the looper must
            // run before the next started activity can be read.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("Landed on: " + (next == null ? "SplashActivity" : next.getComponent().getShortClassName()));
            if (server != null) {
                server.stop();
            }
        }
    }
}
