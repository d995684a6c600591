/*
 * Checks the student home screen: the toolbar name, today's date and the attendance charts. A pie
 * chart covers today and a seven-day bar chart covers the past week. Setup data is written through
 * RxService with an admin token that is fetched separately from the student's session. One test
 * marks today's attendance and presses refresh. One deletes the student's class to reach the
 * no-data panels. One makes the server demand a newer app version.
 */
package com.os.future.student.views.activity;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.os.future.AppTestBase;
import com.os.future.R;
import com.os.future.application.App;
import com.os.future.schooladmin.dao.ClassData;
import com.os.future.teacher.dao.AttendanceData;
import com.os.future.utility.RxService;
import com.os.future.utility.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StudentHomeActivityTest extends AppTestBase {

    /**
     * Flattens chart entries to their y-values so whole series can be compared as lists.
     */
    private static List<Float> vals(List<? extends Entry> entries) {
        List<Float> out = new ArrayList<>();
        for (Entry e : entries) {
            out.add(e.getVal());
        }
        return out;
    }

    private static BarChart bar(StudentHomeActivity home) {
        return home.findViewById(R.id.bar_chart_vertical);
    }

    private static PieChart pie(StudentHomeActivity home) {
        return home.findViewById(R.id.pie_chart);
    }

    private static RxService api() {
        return App.getClient().create(RxService.class);
    }

    /**
     * Logs in through the API rather than the UI, so admin-only setup calls work while the student
     * stays signed in on screen.
     */
    private static String adminToken() throws Exception {
        Map<String, Object> login = new HashMap<>();
        login.put("username", "admin@greenfield.example");
        login.put("password", "admin123");
        return api().login_api_call(login).execute().body().getToken();
    }

    @Test
    public void studentSeesTodayAndTheLastSevenDaysAndRefreshReloads() throws Exception {
        StudentHomeActivity home = signIn("rahul.verma@greenfield.example", "student123", StudentHomeActivity.class);
        // Both charts fill asynchronously; neither has data until its load finishes.
        waitFor(() -> pie(home).getData() != null && bar(home).getData() != null);
        // The toolbar shows only the first name.
        assertEquals("Rahul", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(Util.getCurrentDate("EEEE dd-MMM"), ((TextView) home.findViewById(R.id.txtDate)).getText().toString());
        // seeded: absent today; present yesterday, 3 and 4 days ago
        assertEquals(Arrays.asList(0f, 1f), vals(pie(home).getData().getDataSet().getYVals()));
        // The pie's centre text repeats today's formatted date.
        assertEquals(Util.getCurrentDate("EEEE dd-MMM"), pie(home).getCenterText());
        // Values run from oldest to today: index 2 is four days ago, 3 is three days ago, 5 is
        // yesterday and 6 (0) is today.
        assertEquals(Arrays.asList(0f, 0f, 1f, 1f, 0f, 1f, 0f), vals(bar(home).getData().getDataSet().getYVals()));
        // The bar labels come from Util.getLastDays(), in the same order as the values.
        assertEquals(Arrays.asList(Util.getLastDays()), bar(home).getData().getXVals());

        AttendanceData all = new AttendanceData();
        all.setClass_id(1);
        // Marks ids 5 and 6 present in class 1 with nobody absent; the assertions that follow
        // expect this to turn the signed-in student's today to present.
        all.setPresent(new Integer[]{5, 6});
        all.setAbsent(new Integer[]{});
        api().attendance(adminToken(), all).execute();
        click(home, R.id.btnRefresh);
        // Waits on index 6, today's bar, flipping from 0 to 1.
        waitFor(() -> vals(bar(home).getData().getDataSet().getYVals()).get(6) == 1f);
        // The pie goes from [0, 1] to [1, 0], so its first slice counts present and its second
        // counts absent.
        assertEquals(Arrays.asList(1f, 0f), vals(pie(home).getData().getDataSet().getYVals()));
    }

    @Test
    public void studentWithoutRecordsSeesTheNoDataPanels() throws Exception {
        String token = adminToken();
        for (ClassData.DataBean c : api().get_class(token).execute().body().getData()) {
            // Only class 5-A is deleted; other classes keep their records.
            if (c.getName().equals("5-A")) {
                // deleting the class takes its attendance records with it
                api().deleteClass(token, server.baseUrl() + "class/" + c.getUuid() + "?force_execution=true").execute();
            }
        }
        StudentHomeActivity home = signIn("rahul.verma@greenfield.example", "student123", StudentHomeActivity.class);
        // With no records, each chart is hidden and its no-data panel is shown instead.
        waitFor(() -> home.findViewById(R.id.llNoDataPieChart).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llNoDataBarChart).getVisibility());
        assertEquals(View.GONE, pie(home).getVisibility());
        assertEquals(View.GONE, bar(home).getVisibility());
    }

    @Test
    public void forcedUpdateOfALaterThreePartVersionAsksToUpdate() {
        // As strings "1.10.0" sorts before "1.9.2", so the update prompt only appears if the parts
        // are compared as numbers (10 > 9).
        shadowOf(App.getContext().getPackageManager()).getInternalMutablePackageInfo(App.getContext().getPackageName()).versionName = "1.9.2";
        server.setAndroidAppSettings(true, "1.10.0");
        signIn("rahul.verma@greenfield.example", "student123", StudentHomeActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Update available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
