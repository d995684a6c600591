/*
 * Checks where SplashActivity sends the user after its delay. It goes to sign-in when Config holds
 * no session, an unknown role or a cleared session, and otherwise to the home of each known role.
 * landing builds a splash, confirms that nothing has started yet, runs the main looper for 3
 * seconds and returns the class of the screen started. landingAs first stores a user id and a role
 * in Config.
 */
package com.os.future.views.activity;

import android.content.Intent;

import com.os.future.config.Config;
import com.os.future.schooladmin.views.activity.SchoolAdminHomeActivity;
import com.os.future.student.views.activity.StudentHomeActivity;
import com.os.future.superadmin.views.activity.SuperAdminHomeActivity;
import com.os.future.teacher.views.activity.TeacherHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private String landing() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is started before the looper advances, so the hand-off is delayed rather than
        // done in onCreate.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    private String landingAs(String role) {
        // Any id works; 7 only has to differ from the -1 seen with no session.
        Config.setUserId(7);
        Config.setRoleName(role);
        return landing();
    }

    @Test
    public void withoutSessionOpensSignIn() {
        assertEquals(SignInActivity.class.getName(), landing());
    }

    @Test
    public void eachRoleOpensItsHome() {
        // Each call builds a new splash after overwriting the role in Config, so the four checks
        // do not depend on each other.
        assertEquals(SuperAdminHomeActivity.class.getName(), landingAs("super-admin"));
        assertEquals(SchoolAdminHomeActivity.class.getName(), landingAs("admin"));
        assertEquals(TeacherHomeActivity.class.getName(), landingAs("teacher"));
        assertEquals(StudentHomeActivity.class.getName(), landingAs("student"));
    }

    @Test
    public void unknownRoleSaysComingSoonAndOpensSignIn() {
        // "parent" stands for any role name outside the four known ones; the splash shows a toast
        // and falls back to sign-in.
        assertEquals(SignInActivity.class.getName(), landingAs("parent"));
        assertEquals("This feature coming soon.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearedSessionOpensSignIn() {
        Config.setUserId(7);
        Config.setRoleName("admin");
        // Clearing after the writes removes the id and role just stored, so the splash sees no
        // session.
        Config.clearPreferences();
        assertEquals(SignInActivity.class.getName(), landing());
    }
}
