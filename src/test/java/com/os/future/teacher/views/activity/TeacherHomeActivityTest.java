/*
 * Exercises the teacher home screen against the test server: the seven-day bar chart and today's
 * pie for the teacher's class, the refresh button, marking attendance through the floating
 * button's dialog and its confirm step, and switching to another class. It also covers the states
 * for a teacher with no class, a school with no other class and a class with no students, and
 * checks that a forced update to a later dotted version opens the update dialog. Helpers turn
 * chart entries into float lists and call the API directly to change server data between screen
 * actions.
 */
package com.os.future.teacher.views.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.os.future.AppTestBase;
import com.os.future.R;
import com.os.future.application.App;
import com.os.future.dao.LoginData;
import com.os.future.schooladmin.dao.ClassData;
import com.os.future.teacher.dao.AttendanceData;
import com.os.future.utility.RxService;
import com.os.future.utility.Util;
import com.os.future.views.activity.SignInActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TeacherHomeActivityTest extends AppTestBase {

    /**
     * Copies each entry's y value in order, so a chart compares equal to a list built by floats.
     */
    private static List<Float> vals(List<? extends Entry> entries) {
        List<Float> out = new ArrayList<>();
        for (Entry e : entries) {
            out.add(e.getVal());
        }
        return out;
    }

    /**
     * Entries run oldest to newest: index 6 is today, as the day-label check confirms, and index 2
     * is four days ago.
     */
    private static List<Float> bars(TeacherHomeActivity home) {
        return vals(((BarChart) home.findViewById(R.id.bar_chart_vertical)).getData().getDataSet().getYVals());
    }

    private static PieChart pie(TeacherHomeActivity home) {
        return home.findViewById(R.id.pie_chart);
    }

    private static int shown(TeacherHomeActivity home, int id) {
        return home.findViewById(id).getVisibility();
    }

    private static List<Float> floats(float... v) {
        List<Float> out = new ArrayList<>();
        for (float f : v) {
            out.add(f);
        }
        return out;
    }

    /** Signs in with the account shared by Priya Shah (teacher of 6-B) and a student, picking the teacher. */
    private static TeacherHomeActivity signInPriya() {
        // The shared account holds more than one role, so sign-in shows an account-choice dialog;
        // the wait lasts until that dialog's list exists.
        SignInActivity signIn = trySignIn("shah.family@greenfield.example", "shared123");
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rvAccountList) != null);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rvAccountList);
        // Each row's tag holds the user it stands for; only rows whose role name is teacher are
        // clicked.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View rel = row(list, i).findViewById(R.id.rel_new);
            if (((LoginData.UsersBean) rel.getTag()).getRole().getName().equals("teacher")) {
                rel.performClick();
            }
        }
        return next(signIn, TeacherHomeActivity.class);
    }

    private static RxService api() {
        return App.getClient().create(RxService.class);
    }

    private static String adminToken() throws Exception {
        Map<String, Object> login = new HashMap<>();
        login.put("username", "admin@greenfield.example");
        login.put("password", "admin123");
        // Logs in through the API as the school admin; the token authorises the class and
        // attendance calls made behind the screen.
        return api().login_api_call(login).execute().body().getToken();
    }

    /** Deletes the class (with its attendance; its students keep no class) as the school admin. */
    private void deleteClass(String token, String name) throws Exception {
        // Matches classes by exact name and deletes every match, passing force_execution in a URL
        // built from the server's base address and the class uuid.
        for (ClassData.DataBean c : api().get_class(token).execute().body().getData()) {
            if (c.getName().equals(name)) {
                api().deleteClass(token, server.baseUrl() + "class/" + c.getUuid() + "?force_execution=true").execute();
            }
        }
    }

    /** Opens the fab's attendance dialog, returns its rows ([x] when ticked), unticks the given rows and taps Done. */
    private static List<String> tickAndSubmit(TeacherHomeActivity home, int... untick) {
        // The returned labels are read when the dialog opens, before any unticking, so they show
        // the default ticks.
        click(home, R.id.fab);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = dialog.getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            names.add(rows.getAdapter().getItem(i) + (rows.isItemChecked(i) ? " [x]" : ""));
        }
        for (int i : untick) {
            // Clicking with a real row view toggles the row's check as a tap would; the index
            // serves as both position and id.
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        }
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Running queued main-thread work lets the confirm dialog opened by Done appear before the
        // caller reads it.
        ShadowLooper.idleMainLooper();
        return names;
    }

    private static String confirmMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void teacherSeesHerClassAttendanceAndRefreshReloadsIt() throws Exception {
        TeacherHomeActivity home = signIn("anita.rao@greenfield.example", "teacher123", TeacherHomeActivity.class);
        waitFor(() -> pie(home).getData() != null);
        assertEquals("Anita", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(Util.getCurrentDate("EEEE dd-MMM"), ((TextView) home.findViewById(R.id.txtDate)).getText().toString());
        assertEquals("Attendance : Class 5-A", ((TextView) home.findViewById(R.id.txtClassName)).getText().toString());
        // seeded 5-A: 4 days ago 2 present, 3 days ago 1, yesterday 2, today 1 of 2
        assertEquals(floats(0, 0, 2, 1, 0, 2, 1), bars(home));
        List<String> days = ((BarChart) home.findViewById(R.id.bar_chart_vertical)).getData().getXVals();
        assertEquals(7, days.size());
        assertEquals(Util.getCurrentDate("EEE"), days.get(6));
        // Today's one of two present gives pie values 1 present and 1 absent, and the centre text
        // shows their sum as a float, "Total: 2.0".
        assertEquals(floats(1, 1), vals(pie(home).getData().getDataSet().getYVals()));
        assertEquals("Total: 2.0", pie(home).getCenterText());
        // Today is already recorded for 5-A, so the button is hidden; 6-B, with nothing for today,
        // shows it in the next test.
        assertEquals(View.GONE, shown(home, R.id.fab));
        assertEquals(View.GONE, shown(home, R.id.llNoDataPieChart));

        AttendanceData all = new AttendanceData();
        all.setClass_id(1);
        all.setPresent(new Integer[]{5, 6});
        all.setAbsent(new Integer[]{});
        // Marking students 5 and 6 present in class 1 makes today two present for 5-A, which the
        // refresh must pick up.
        api().attendance(adminToken(), all).execute();
        click(home, R.id.btnRefresh);
        // Only today's bar changes, from 1 to 2, and the pie becomes 2 present and 0 absent.
        waitFor(() -> bars(home).get(6) == 2f);
        assertEquals(floats(2, 0), vals(pie(home).getData().getDataSet().getYVals()));
    }

    @Test
    public void takingAttendanceConfirmsSendsOnYesOnlyAndShowsTodaysPie() {
        TeacherHomeActivity home = signInPriya();
        waitFor(() -> ((BarChart) home.findViewById(R.id.bar_chart_vertical)).getData() != null);
        assertEquals("Attendance : Class 6-B", ((TextView) home.findViewById(R.id.txtClassName)).getText().toString());
        // For 6-B the seeded days give one present three days ago and one yesterday, nothing
        // today, so the button shows and the pie has no data.
        assertEquals(floats(0, 0, 0, 1, 0, 1, 0), bars(home));
        assertEquals(View.VISIBLE, shown(home, R.id.fab));
        assertEquals(View.VISIBLE, shown(home, R.id.llNoDataPieChart));
        assertNull(pie(home).getData());

        // The class's only student is ticked by default, so Done alone would send one present.
        assertEquals(Arrays.asList("Arjun Shah (1) [x]"), tickAndSubmit(home));
        assertEquals("Are you sure you want to submit attendance? Present: 1, Absent: 0", confirmMessage());
        // Tapping No must send nothing: after two seconds of looper time there is still no toast
        // and no pie.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(pie(home).getData());

        // Unticking row 0 makes the only student absent, giving counts 0 and 1.
        tickAndSubmit(home, 0);
        assertEquals("Are you sure you want to submit attendance? Present: 0, Absent: 1", confirmMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Attendance of class 6-B is saved: 0 present, 1 absent", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> pie(home).getData() != null);
        // Pie values are present then absent, so [0, 1] with total 1.0; the button hides once
        // today is recorded.
        assertEquals(floats(0, 1), vals(pie(home).getData().getDataSet().getYVals()));
        assertEquals("Total: 1.0", pie(home).getCenterText());
        assertEquals(View.GONE, shown(home, R.id.fab));
    }

    @Test
    public void otherClassLoadsItsChartsTakesItsAttendanceAndUntickingReturns() {
        TeacherHomeActivity home = signIn("anita.rao@greenfield.example", "teacher123", TeacherHomeActivity.class);
        waitFor(() -> pie(home).getData() != null);
        ((CheckBox) home.findViewById(R.id.checkOtherClass)).setChecked(true);
        Spinner spinner = home.findViewById(R.id.spnClassName);
        waitFor(() -> spinner.getAdapter() != null);
        // With 5-A as the teacher's own class, 6-B is the only other one offered.
        assertEquals(1, spinner.getAdapter().getCount());
        assertEquals("6-B", spinner.getAdapter().getItem(0));
        // The wait ends when index 2 drops from 5-A's 2 to 6-B's 0, showing the charts switched
        // classes.
        waitFor(() -> bars(home).get(2) == 0f);
        assertEquals(floats(0, 0, 0, 1, 0, 1, 0), bars(home));
        assertEquals(View.VISIBLE, shown(home, R.id.fab));

        tickAndSubmit(home);
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Attendance of class 6-B is saved: 1 present, 0 absent", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Nothing was unticked, so 6-B's today bar rises from 0 to 1 and the button hides.
        waitFor(() -> bars(home).get(6) == 1f && shown(home, R.id.fab) == View.GONE);
        assertEquals(floats(0, 0, 0, 1, 0, 1, 1), bars(home));
        assertEquals(floats(1, 0), vals(pie(home).getData().getDataSet().getYVals()));
        assertEquals("Total: 1.0", pie(home).getCenterText());

        ((CheckBox) home.findViewById(R.id.checkOtherClass)).setChecked(false);
        // Unticking hides the spinner as INVISIBLE, not GONE, and the charts go back to 5-A, seen
        // when index 2 returns to 2.
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        waitFor(() -> bars(home).get(2) == 2f);
        assertEquals(floats(0, 0, 2, 1, 0, 2, 1), bars(home));
        assertEquals("Total: 2.0", pie(home).getCenterText());
    }

    @Test
    public void teacherWithoutClassSchoolWithoutOtherClassAndClassWithoutStudents() throws Exception {
        String token = adminToken();
        // Removing 6-B leaves the shared-account teacher with no class and 5-A as the school's
        // only class.
        deleteClass(token, "6-B");
        TeacherHomeActivity priya = signInPriya();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have no class", ShadowToast.getTextOfLatestToast());
        // With no class the label reads "Class : N/A", the button and bar chart are hidden and
        // both no-data panels show.
        assertEquals("Class : N/A", ((TextView) priya.findViewById(R.id.txtClassName)).getText().toString());
        assertEquals(View.GONE, shown(priya, R.id.fab));
        assertEquals(View.GONE, shown(priya, R.id.bar_chart_vertical));
        assertEquals(View.VISIBLE, shown(priya, R.id.llNoDataBarChart));
        assertEquals(View.VISIBLE, shown(priya, R.id.llNoDataPieChart));

        TeacherHomeActivity anita = signIn("anita.rao@greenfield.example", "teacher123", TeacherHomeActivity.class);
        waitFor(() -> pie(anita).getData() != null);
        CheckBox other = anita.findViewById(R.id.checkOtherClass);
        other.setChecked(true);
        // Only the teacher's own class remains, so ticking the box gives this toast, hides the pie
        // panel and leaves the spinner INVISIBLE.
        waitFor(() -> "Sorry No other class found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, shown(anita, R.id.fab));
        assertEquals(View.GONE, shown(anita, R.id.llPieChart));
        assertEquals(View.VISIBLE, shown(anita, R.id.llNoDataBarChart));
        assertEquals(View.INVISIBLE, shown(anita, R.id.spnClassName));

        Map<String, Object> empty = new HashMap<>();
        empty.put("name", "7-C");
        // 7-C is created with only a name, so it has no students and no attendance.
        api().createClass(empty, token).execute();
        // Unticking and waiting for the own class's pie lets the next tick start over and see the
        // class list that now holds 7-C.
        other.setChecked(false);
        waitFor(() -> shown(anita, R.id.llPieChart) == View.VISIBLE);
        other.setChecked(true);
        // 7-C has no attendance yet: no-data panels, and the fab stays
        waitFor(() -> shown(anita, R.id.llNoDataPieChart) == View.VISIBLE);
        assertEquals("7-C", ((Spinner) anita.findViewById(R.id.spnClassName)).getSelectedItem());
        assertEquals(View.VISIBLE, shown(anita, R.id.fab));
        click(anita, R.id.fab);
        waitFor(() -> "No student exists in this class.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forcedUpdateOfALaterThreePartVersionAsksToUpdate() {
        // Sets the installed version name through Robolectric's package manager shadow before
        // sign-in reads it.
        shadowOf(App.getContext().getPackageManager()).getInternalMutablePackageInfo(App.getContext().getPackageName()).versionName = "1.9.2";
        // Compared part by part, 9 is less than 10, so 1.10.0 is later than 1.9.2 even though
        // "1.9.2" sorts after "1.10.0" as text.
        server.setAndroidAppSettings(true, "1.10.0");
        signIn("anita.rao@greenfield.example", "teacher123", TeacherHomeActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Update available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
