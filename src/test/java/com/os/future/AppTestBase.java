package com.os.future;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.os.future.application.App;
import com.os.future.views.activity.SignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in server (its seed data) and signs in through the app's
 * own SignInActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBaseTransientBottomBar.class, instrumentedPackages = "com.google.android.material.snackbar")
public abstract class AppTestBase {

    protected SchoolServer server;

    @Before
    public void startServer() throws ReflectiveOperationException {
        // Snackbars queue in one static manager: one left showing by an earlier test would hold
        // this test's back until its exit animation ran.
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
        // FileProvider keeps the storage folder of the first test that used it; each test has its own.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        server = SchoolServer.start(0);
        System.setProperty("future.base_url", server.baseUrl());
    }

    @After
    public void stopServer() {
        settle();
        server.stop();
    }

    /**
     * Waits until no call to the server is under way and every answer has been handled, so that
     * no late answer (and the progress dialog or message it brings) lands in a later step or test.
     */
    protected static void settle() {
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) App.getClient().callFactory()).dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Runs the main looper, where the server's answers arrive, until the condition holds. The
     * bound is generous: the first use of a view class in a run is slow under Robolectric.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next screen that the activity starts, checks its class and starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Denies the three permissions the screen asked for and checks that it does not ask again. */
    protected static void denyPermissions(Activity screen, int code) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        int denied = android.content.pm.PackageManager.PERMISSION_DENIED;
        screen.onRequestPermissionsResult(code, asked.requestedPermissions, new int[]{denied, denied, denied});
        org.junit.Assert.assertSame(asked, shadowOf(screen).getLastRequestedPermission());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The text of the snackbar shown on the activity, or null. */
    protected static String snackbarText(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** Runs the main looper's clock on, so runnables delayed by up to millis run. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Hands the finished child's result to the screen that started it, which is in front again. */
    protected static void returnTo(Activity parent, Activity child) {
        assertEquals(true, child.isFinishing());
        com.os.future.views.BaseView.Env.currentActivity = parent; // as the parent's onResume does
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks an item of the school admin's drawer and returns the fragment it shows. */
    protected static androidx.fragment.app.Fragment openTab(androidx.fragment.app.FragmentActivity home, int item) {
        ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.nv)).getMenu().performIdentifierAction(item, 0);
        idleFor(1000);
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** Lays out the list and returns its row i. */
    protected static View row(androidx.recyclerview.widget.RecyclerView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.getChildAt(i);
    }

    /**
     * The newest showing dialog that holds view id, or null: a progress dialog opened later must
     * not hide the message dialog under it.
     */
    protected static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The text of view id in the newest showing dialog that holds it (txtMessage_auth: Util.showOkDialog), or null. */
    protected static String dialogText(int id) {
        Dialog d = dialogWith(id);
        return d == null ? null : ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Taps YES or NO on the showing OK dialog. */
    protected static void answer(boolean yes) {
        dialogWith(R.id.txtOk_auth).findViewById(yes ? R.id.txtOk_auth : R.id.txtNo_auth).performClick();
    }

    /** Calls the stand-in server directly with the signed-in user's token (JSON body or none) and returns the answer's text. */
    protected String api(String method, String path, String json) throws java.io.IOException {
        okhttp3.Request request = new okhttp3.Request.Builder().url(server.baseUrl() + path)
                .header("token", com.os.future.config.Config.getToken())
                .method(method, json == null ? null : okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json))
                .build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Fills in the sign-in screen and taps Sign in. */
    protected static SignInActivity trySignIn(String email, String password) {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.edtMobileEmail, email);
        type(signIn, R.id.edtPassword, password);
        click(signIn, R.id.btnSignIn);
        return signIn;
    }

    /** Signs in through SignInActivity and returns the home screen it opens, once its first loads are done. */
    protected static <T extends Activity> T signIn(String email, String password, Class<T> home) {
        T screen = next(trySignIn(email, password), home);
        settle();
        return screen;
    }
}
