/*
 * Signs in as each of the four roles and logs out again, checking that the home screen closes,
 * sign-in opens next, the stored session is emptied and a fresh launch lands on sign-in. Every
 * role is logged out by its logout icon, and all but the super-admin also by the log-out item of
 * the drawer. The checks reuse the splashOpens helper from SignInActivityTest.
 */
package com.os.future.views.activity;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.navigation.NavigationView;
import com.os.future.AppTestBase;
import com.os.future.R;
import com.os.future.config.Config;
import com.os.future.schooladmin.views.activity.SchoolAdminHomeActivity;
import com.os.future.student.views.activity.StudentHomeActivity;
import com.os.future.superadmin.views.activity.SuperAdminHomeActivity;
import com.os.future.teacher.views.activity.TeacherHomeActivity;

import org.junit.Test;

import static com.os.future.views.activity.SignInActivityTest.splashOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log out from each home, by its logout icon and by its drawer item. */
public class LogOutTest extends AppTestBase {

    /**
     * Checks that the home is finishing and that sign-in is the next started activity. It then
     * checks that Config holds the emptied session (user id -1, empty token and role name) and
     * that a new launch from the splash goes to sign-in rather than back to a home.
     */
    private static void assertLoggedOut(Activity home) {
        assertTrue(home.isFinishing());
        // Robolectric's getNextStartedActivity takes the intent off the queue, so a later check on
        // the same activity does not see it again.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-1, Config.getUserId());
        assertEquals("", Config.getToken());
        assertEquals("", Config.getRoleName());
        assertEquals(SignInActivity.class.getName(), splashOpens());
    }

    @Test
    public void everyHomeLogsOutByIconAndDrawerItem() {
        Object[][] homes = {
                {"super@example.com", "super123", SuperAdminHomeActivity.class},
                {"admin@greenfield.example", "admin123", SchoolAdminHomeActivity.class},
                {"anita.rao@greenfield.example", "teacher123", TeacherHomeActivity.class},
                {"rahul.verma@greenfield.example", "student123", StudentHomeActivity.class}};
        for (Object[] h : homes) {
            // Each row holds the email, the password and the home class that signIn is expected to
            // open.
            Class<? extends Activity> type = (Class<? extends Activity>) h[2];
            Activity home = signIn((String) h[0], (String) h[1], type);
            click(home, R.id.imvLogout);
            assertLoggedOut(home);
            // The super-admin home is logged out here only by its icon; the drawer path is checked
            // for the other three roles.
            if (type != SuperAdminHomeActivity.class) {
                // Signs in afresh, because the first logout finished the earlier home and emptied
                // the session.
                home = signIn((String) h[0], (String) h[1], type);
                ((NavigationView) home.findViewById(R.id.nv)).getMenu().performIdentifierAction(R.id.logOut, 0);
                assertLoggedOut(home);
            }
        }
    }
}
