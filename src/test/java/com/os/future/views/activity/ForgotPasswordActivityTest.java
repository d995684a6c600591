/*
 * Checks the password reset started from the sign-in link: the code the test server sent resets
 * the password so only the new one signs in, and each bad input is refused with a snackbar while
 * the screen stays open. forgot types the email on a fresh sign-in screen and follows the link, so
 * each reset screen starts with a code already issued for that email.
 */
package com.os.future.views.activity;

import android.content.Context;
import android.net.ConnectivityManager;

import com.os.future.AppTestBase;
import com.os.future.R;
import com.os.future.student.views.activity.StudentHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.os.future.views.activity.SignInActivityTest.opened;
import static com.os.future.views.activity.SignInActivityTest.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ForgotPasswordActivityTest extends AppTestBase {

    /**
     * The seeded account being reset; the first test ends by checking that it reaches the student
     * home.
     */
    private static final String EMAIL = "meera.iyer@greenfield.example";

    /** Taps "Forgot password" on sign-in with the email and follows it to the reset screen. */
    private static ForgotPasswordActivity forgot(String email) {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.edtMobileEmail, email);
        click(signIn, R.id.txtForgotPassword);
        return next(signIn, ForgotPasswordActivity.class);
    }

    private static void submit(ForgotPasswordActivity forgot, String otp, String password, String confirm) {
        type(forgot, R.id.edtOtp, otp);
        type(forgot, R.id.edtNewPassword, password);
        type(forgot, R.id.edtConfirmPassword, confirm);
        click(forgot, R.id.btnSubmit);
    }

    @Test
    public void theMailedCodeResetsThePassword() {
        ForgotPasswordActivity forgot = forgot(EMAIL);
        // lastCode reads the code the test server holds for this email.
        submit(forgot, server.lastCode(EMAIL), "fresh456", "fresh456");
        waitFor(forgot::isFinishing);
        assertEquals("Your password has been reset. Please sign in with the new password.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(StudentHomeActivity.class.getName(), opened(trySignIn(EMAIL, "fresh456")));
        // The old password must now fail with the same message as any wrong one.
        waitForSnackbar(trySignIn(EMAIL, "student123"), "Invalid email or password");
    }

    @Test
    public void badEntriesWrongCodeUnknownEmailAndNoConnectionAreRefused() {
        ForgotPasswordActivity forgot = forgot(EMAIL);
        String code = server.lastCode(EMAIL);
        submit(forgot, " ", "fresh456", "fresh456");
        waitForSnackbar(forgot, "Please enter OTP");
        submit(forgot, code, " ", " ");
        waitForSnackbar(forgot, "Please enter new password");
        submit(forgot, code, "fresh456", "fresh457");
        waitForSnackbar(forgot, "Password and confirm password do not match");
        // "000001" is sent only when the real code is "000000", so the submitted code never
        // matches.
        submit(forgot, code.equals("000000") ? "000001" : "000000", "fresh456", "fresh456");
        waitForSnackbar(forgot, "The one-time code is wrong or has expired");
        assertFalse(forgot.isFinishing());

        // The unknown email is refused on the sign-in screen itself, and no reset screen is
        // started.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.edtMobileEmail, "nobody@greenfield.example");
        click(signIn, R.id.txtForgotPassword);
        waitForSnackbar(signIn, "No account found with email nobody@greenfield.example");
        assertNull(shadowOf(signIn).peekNextStartedActivity());

        // Runs last on the first reset screen with valid entries; the network is removed through
        // the shadow of that screen's connectivity service.
        shadowOf((ConnectivityManager) forgot.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(forgot, code, "fresh456", "fresh456");
        waitForSnackbar(forgot, "No internet connection");
        // The most recent dialog must not be left showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
