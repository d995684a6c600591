/*
 * Drives the school admin home screen through its navigation drawer under Robolectric. It signs in
 * through the shared test base, then after each menu pick checks which fragment fills the content
 * frame, what the toolbar title reads and whether the floating button shows. The home entry shows
 * the school name with the button hidden. Each list entry shows its own title with the button
 * visible and closes the drawer, and the events and news entries only raise a toast. Robolectric
 * never draws, so settle advances the drawer's slide by hand after every open or pick.
 */
package com.os.future.schooladmin.views.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.os.future.AppTestBase;
import com.os.future.R;
import com.os.future.schooladmin.views.fragment.ClassFragment;
import com.os.future.schooladmin.views.fragment.HomeFragment;
import com.os.future.schooladmin.views.fragment.StudentFragment;
import com.os.future.schooladmin.views.fragment.TeacherFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SchoolAdminHomeActivityTest extends AppTestBase {

    @Test
    public void drawerSwitchesBetweenHomeAndTheLists() {
        SchoolAdminHomeActivity home = signIn("admin@greenfield.example", "admin123", SchoolAdminHomeActivity.class);
        TextView title = home.findViewById(R.id.toolbar_title);
        View fab = home.findViewById(R.id.fab);
        DrawerLayout drawer = home.findViewById(R.id.activity_main);
        NavigationView nav = home.findViewById(R.id.nv);
        assertEquals("Greenfield Public School", title.getText().toString());
        assertTrue(content(home) instanceof HomeFragment);
        assertEquals(View.GONE, fab.getVisibility());

        click(home, R.id.llMenu);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // Each row pairs a menu id with the title and fragment class expected after picking it.
        // The loop reopens the drawer at the end of every pass, so the next pick starts from an
        // open drawer as a user's would.
        Object[][] items = {{R.id.teacher, "Teacher", TeacherFragment.class}, {R.id.mClass, "Class", ClassFragment.class},
                {R.id.student, "Student", StudentFragment.class}};
        for (Object[] item : items) {
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            settle(drawer);
            assertEquals(item[1], title.getText().toString());
            assertTrue(((Class<?>) item[2]).isInstance(content(home)));
            assertEquals(View.VISIBLE, fab.getVisibility());
            assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
            click(home, R.id.llMenu);
            settle(drawer);
        }
        nav.getMenu().performIdentifierAction(R.id.home, 0);
        settle(drawer);
        assertEquals("Greenfield Public School", title.getText().toString());
        assertTrue(content(home) instanceof HomeFragment);
        assertEquals(View.GONE, fab.getVisibility());
        for (int item : new int[]{R.id.events, R.id.news}) {
            // Clearing toasts first makes the check read the toast raised by this pick, not one
            // left from the previous entry.
            ShadowToast.reset();
            nav.getMenu().performIdentifierAction(item, 0);
            assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Runs the drawer's slide (its delayed close included); Robolectric does not draw, so the scroller is stepped here. */
    private static void settle(DrawerLayout drawer) {
        // 40 steps of 20 ms give 800 ms of looper time, and computeScroll after each step moves
        // the drawer's scroller on by the time just idled.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    /**
     * Returns whatever fragment occupies the content frame now, so checks see the replacing
     * fragment rather than the first one shown.
     */
    private static Object content(SchoolAdminHomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }
}
