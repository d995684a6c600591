/*
 * Drives the sign-in screen through Robolectric: a valid account of each role, bad form entries, a
 * wrong password, an address shared by two accounts, a device with no network, and the
 * account-list adapter on its own. The static helpers opened, splashOpens and waitForSnackbar are
 * package-visible so that LogOutTest can use them too. They poll with waitFor until the
 * asynchronous result appears. After each sign-in, Config is read back to see which session was
 * stored, and splashOpens shows that this stored session decides where the next launch goes.
 */
package com.os.future.views.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.os.future.AppTestBase;
import com.os.future.R;
import com.os.future.config.Config;
import com.os.future.dao.LoginData;
import com.os.future.schooladmin.views.activity.SchoolAdminHomeActivity;
import com.os.future.student.views.activity.StudentHomeActivity;
import com.os.future.superadmin.adapter.SwitchAccountAdapter;
import com.os.future.superadmin.views.activity.SuperAdminHomeActivity;
import com.os.future.teacher.views.activity.TeacherHomeActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInActivityTest extends AppTestBase {

    /** The class of the screen the activity opens, once it has opened one. */
    static String opened(Activity from) {
        // Polls because the next screen is only started once the sign-in result arrives. peek
        // leaves the intent queued so that the get below can take it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The screen a new launch of the app opens. */
    static String splashOpens() {
        // setup takes the splash through create, start and resume. The splash waits before opening
        // the next screen, and idling the main looper for 3 seconds lets that hand-off run, as
        // SplashActivityTest also relies on.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return opened(splash);
    }

    /** Waits for the snackbar to read msg. */
    static void waitForSnackbar(Activity activity, String msg) {
        waitFor(() -> msg.equals(snackbarText(activity)));
    }

    /** Nothing was sent: no progress dialog came up, no screen opened and no session is stored. */
    private static void assertNothingSent(Activity activity) {
        // Runs the queued main-thread work first, so that a dialog or screen that would have been
        // posted is visible to the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // -1 is the user id Config holds with no session, as LogOutTest also checks after logging
        // out.
        assertEquals(-1, Config.getUserId());
    }

    @Test
    public void eachRoleSignsInToItsHomeAndTheNextLaunchReopensIt() {
        // Each row holds the email, the password, the role name Config should store and the home
        // that should open.
        String[][] accounts = {
                {"super@example.com", "super123", "super-admin", SuperAdminHomeActivity.class.getName()},
                {"admin@greenfield.example", "admin123", "admin", SchoolAdminHomeActivity.class.getName()},
                {"anita.rao@greenfield.example", "teacher123", "teacher", TeacherHomeActivity.class.getName()},
                {"rahul.verma@greenfield.example", "student123", "student", StudentHomeActivity.class.getName()}};
        for (String[] a : accounts) {
            SignInActivity signIn = trySignIn(a[0], a[1]);
            assertEquals(a[3], opened(signIn));
            assertTrue(signIn.isFinishing());
            assertEquals(a[2], Config.getRoleName());
            assertEquals(a[0], Config.getEmail());
            // Only non-empty is checked, because the token's value comes from the server.
            assertFalse(Config.getToken().isEmpty());
            // The session stored by this sign-in makes a new launch reopen the same home, skipping
            // sign-in.
            assertEquals(a[3], splashOpens());
        }
    }

    @Test
    public void badEntriesShowTheirMessageAndSendNothing() {
        // A lone space is rejected as a missing email and two spaces as a missing password, so
        // blank text counts as empty. The middle row has no @, so it fails the format check
        // instead.
        String[][] entries = {
                {" ", "admin123", "Please enter email id"},
                {"admin.greenfield.example", "admin123", "Please enter valid email"},
                {"admin@greenfield.example", "  ", "Please enter password"}};
        for (String[] e : entries) {
            SignInActivity signIn = trySignIn(e[0], e[1]);
            waitForSnackbar(signIn, e[2]);
            assertNothingSent(signIn);
        }
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        SignInActivity signIn = trySignIn("admin@greenfield.example", "admin124");
        // The snackbar carries the server's failure text, and neither a screen nor a session
        // follows.
        waitForSnackbar(signIn, "Invalid email or password");
        assertNull(shadowOf(signIn).peekNextStartedActivity());
        assertEquals(-1, Config.getUserId());
    }

    @Test
    public void sharedCredentialsListBothAccountsAndSignInAsTheChosenOne() {
        // Each row holds the row label of one of the two accounts behind the shared credentials,
        // its role and its home. The loop signs in once for each.
        String[][] choices = {
                {"Arjun Shah(student)", "student", StudentHomeActivity.class.getName()},
                {"Priya Shah(teacher)", "teacher", TeacherHomeActivity.class.getName()}};
        for (String[] c : choices) {
            SignInActivity signIn = trySignIn("shah.family@greenfield.example", "shared123");
            // Waits until the account-list dialog is showing with its list inflated.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.rvAccountList) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            RecyclerView list = dialog.findViewById(R.id.rvAccountList);
            // Measuring and laying out the list by hand makes RecyclerView create its row views,
            // so that the children can be counted. The 1000 by 2000 px area leaves room for both
            // rows.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            assertEquals(2, list.getChildCount());
            // The teacher row comes first and the student row second, each shown as the name with
            // the role in parentheses.
            assertEquals("Priya Shah(teacher)", ((TextView) list.getChildAt(0).findViewById(R.id.txtName)).getText().toString());
            assertEquals("Arjun Shah(student)", ((TextView) list.getChildAt(1).findViewById(R.id.txtName)).getText().toString());
            // Nothing opens until an account is picked from the list.
            assertNull(shadowOf(signIn).peekNextStartedActivity());
            // Taps row 0 for the teacher choice and row 1 for the student choice.
            list.getChildAt(c[0].startsWith("Priya") ? 0 : 1).performClick();
            // The dialog closes on the tap, before the home opens.
            assertFalse(dialog.isShowing());
            assertEquals(c[2], opened(signIn));
            assertEquals(c[1], Config.getRoleName());
            // Both first names here have five letters, so the label's first five characters are
            // the first name Config should hold.
            assertEquals(c[0].substring(0, 5), Config.getFirstName());
            assertEquals(c[2], splashOpens());
        }
    }

    @Test
    public void withoutConnectionSignInAndCodeTapsShowNoInternetAndSendNothing() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // A null active network makes the device look offline to the sign-in screen.
        shadowOf((ConnectivityManager) signIn.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(signIn, R.id.edtMobileEmail, "admin@greenfield.example");
        type(signIn, R.id.edtPassword, "admin123");
        click(signIn, R.id.btnSignIn);
        waitForSnackbar(signIn, "No internet connection");
        assertNothingSent(signIn);
        // The forgot-password tap is also stopped offline, with no dialog, no screen and no
        // session.
        click(signIn, R.id.txtForgotPassword);
        assertNothingSent(signIn);
        // A null from server.lastCode for the address shows that no code was requested for it.
        assertNull(server.lastCode("admin@greenfield.example"));
    }

    @Test
    public void anAccountWithoutARoleIsListedByItsNameInARecycledRow() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The second user has no role field, so its role stays null after Gson parses it.
        List<LoginData.UsersBean> users = new Gson().fromJson("[{\"first_name\":\"Priya\",\"last_name\":\"Shah\","
                        + "\"role\":{\"name\":\"teacher\"}},{\"first_name\":\"Arjun\",\"last_name\":\"Shah\"}]",
                new TypeToken<List<LoginData.UsersBean>>() {}.getType());
        SwitchAccountAdapter adapter = new SwitchAccountAdapter(null, users);
        // One holder is bound twice, first to the teacher with a role and then to the user without
        // one. The final text shows that the second binding replaced the role suffix with the name
        // alone.
        SwitchAccountAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(signIn), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("Arjun Shah", ((TextView) holder.itemView.findViewById(R.id.txtName)).getText().toString());
    }
}
