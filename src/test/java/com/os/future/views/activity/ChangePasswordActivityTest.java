/*
 * Checks changing the password from the drawer of each role's home screen, then that only the new
 * password signs in and that it reaches the same home. It also checks the form's refusals in
 * order: blank old password, blank new password, mismatched confirmation and a wrong old password,
 * with the back icon closing the screen. submit fills the three fields and taps Submit for both
 * tests.
 */
package com.os.future.views.activity;

import android.app.Activity;

import com.google.android.material.navigation.NavigationView;
import com.os.future.AppTestBase;
import com.os.future.R;
import com.os.future.schooladmin.views.activity.SchoolAdminHomeActivity;
import com.os.future.student.views.activity.StudentHomeActivity;
import com.os.future.teacher.views.activity.TeacherHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.os.future.views.activity.SignInActivityTest.opened;
import static com.os.future.views.activity.SignInActivityTest.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChangePasswordActivityTest extends AppTestBase {

    private static void submit(ChangePasswordActivity change, String old, String password, String confirm) {
        type(change, R.id.edtOldPassword, old);
        type(change, R.id.edtNewPassword, password);
        type(change, R.id.edtConfirmPassword, confirm);
        click(change, R.id.btnSubmit);
    }

    @Test
    public void eachHomesDrawerChangesTheSignedInUsersPassword() {
        // Three different accounts, one per role, so one change cannot affect a later row; each
        // row holds email, current password and expected home class.
        Object[][] homes = {
                {"admin@greenfield.example", "admin123", SchoolAdminHomeActivity.class},
                {"anita.rao@greenfield.example", "teacher123", TeacherHomeActivity.class},
                {"rahul.verma@greenfield.example", "student123", StudentHomeActivity.class}};
        for (Object[] h : homes) {
            Class<? extends Activity> type = (Class<? extends Activity>) h[2];
            Activity home = signIn((String) h[0], (String) h[1], type);
            ((NavigationView) home.findViewById(R.id.nv)).getMenu().performIdentifierAction(R.id.changePassword, 0);
            ChangePasswordActivity change = next(home, ChangePasswordActivity.class);
            submit(change, (String) h[1], "changed789", "changed789");
            waitFor(change::isFinishing);
            assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast());
            // opened gives the class name of the screen a sign-in leads to, so the new password
            // must reach the same role's home.
            assertEquals(type.getName(), opened(trySignIn((String) h[0], "changed789")));
            waitForSnackbar(trySignIn((String) h[0], (String) h[1]), "Invalid email or password");
        }
    }

    @Test
    public void badEntriesAndAWrongOldPasswordAreRefused() {
        // Signing in first gives the screen a signed-in user, since it is built directly rather
        // than opened from a drawer.
        opened(trySignIn("anita.rao@greenfield.example", "teacher123"));
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // A single space must count as no entry, so the blank checks use " ".
        submit(change, " ", "changed789", "changed789");
        waitForSnackbar(change, "Please enter old password");
        submit(change, "teacher123", " ", " ");
        waitForSnackbar(change, "Please enter new password");
        submit(change, "teacher123", "changed789", "changed780");
        waitForSnackbar(change, "Password and confirm password do not match");
        // With valid entries the wrong old password reaches the server, whose refusal also shows
        // as a snackbar and keeps the screen open.
        submit(change, "teacher124", "changed789", "changed789");
        waitForSnackbar(change, "The old password is not correct");
        assertFalse(change.isFinishing());
        click(change, R.id.imvBack);
        assertTrue(change.isFinishing());
    }
}
