/*
 * Checks the admin dashboard charts against the test server. openDashboard signs in and waits for
 * bar data, and refresh taps Refresh and waits for a new BarData object. Tests change server data
 * through api and refresh, then read chart labels and y values through vals. Others point the
 * client at a missing path through the future.base_url system property, provoking a 404 at either
 * request, and check that the progress dialog closes and the error toast shows. One test changes
 * the server's app settings to drive the update dialog.
 */
package com.os.future.schooladmin.views.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.os.future.AppTestBase;
import com.os.future.R;
import com.os.future.application.App;
import com.os.future.schooladmin.views.activity.SchoolAdminHomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTestBase {

    private SchoolAdminHomeActivity home;
    private PieChart pie;
    private BarChart bars;

    private void openDashboard() {
        home = signIn("admin@greenfield.example", "admin123", SchoolAdminHomeActivity.class);
        pie = home.findViewById(R.id.pie_chart);
        bars = home.findViewById(R.id.bar_chart_vertical);
        waitFor(() -> bars.getData() != null);
    }

    /** Taps Refresh and waits until the chain has redrawn the bars. */
    private void refresh() {
        BarData before = bars.getData();
        click(home, R.id.btnRefresh);
        // Compares by reference, so any new BarData counts even if its values are equal.
        waitFor(() -> bars.getData() != before);
    }

    /** The update dialog, while it shows. */
    private static AlertDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Matches on the title so only the update prompt counts, and only while it still
            // shows.
            if (d instanceof AlertDialog && d.isShowing() && "Update available".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void dashboardShowsTodaysPieAndOneBarPerClass() throws Exception {
        openDashboard();
        assertEquals("Total: 3", pie.getCenterText());
        assertEquals("[Present , Absent ]", pie.getData().getXVals().toString());
        assertEquals("[1.0, 1.0]", vals(pie.getData().getDataSet().getYVals()));
        assertEquals("[6-B, 5-A]", bars.getData().getXVals().toString());
        assertEquals("[0.0, 1.0]", vals(bars.getData().getDataSet().getYVals()));

        // 6-B takes today's attendance and a class without any is added: Refresh shows both,
        // the class without attendance once, with a zero bar.
        api("POST", "attendance", "{\"class_id\":2,\"present\":[7],\"absent\":[]}");
        api("POST", "class", "{\"name\":\"7-C\"}");
        refresh();
        assertEquals("[2.0, 1.0]", vals(pie.getData().getDataSet().getYVals()));
        assertEquals("[7-C, 6-B, 5-A]", bars.getData().getXVals().toString());
        assertEquals("[0.0, 1.0, 1.0]", vals(bars.getData().getDataSet().getYVals()));
    }

    @Test
    public void noAttendanceTodayShowsBothNoDataPanels() throws Exception {
        openDashboard();
        // Deleting 5-A (with force) takes today's only attendance record with it.
        for (JsonElement c : JsonParser.parseString(api("GET", "class", null)).getAsJsonObject().getAsJsonArray("data")) {
            if (c.getAsJsonObject().get("name").getAsString().equals("5-A")) {
                api("DELETE", "class/" + c.getAsJsonObject().get("uuid").getAsString() + "?force_execution=true", null);
            }
        }
        click(home, R.id.btnRefresh);
        // With no attendance today both no-data panels show and both chart views hide.
        waitFor(() -> home.findViewById(R.id.llNoDataPieChart).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llNoDataBarChart).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llPieChart).getVisibility());
        assertEquals(View.GONE, bars.getVisibility());
    }

    @Test
    public void updateDialogOnlyForAForcedNewerVersion() {
        openDashboard();
        server.setAndroidAppSettings(false, "2.0");
        refresh();
        // Forced but not newer gives no dialog; forced and newer gives one.
        server.setAndroidAppSettings(true, "1.0");
        refresh();
        assertNull(updateDialog());
        server.setAndroidAppSettings(true, "1.10.0");
        refresh();
        assertNotNull(updateDialog());
    }

    @Test
    public void anErrorAnswerClosesTheProgressDialog() {
        openDashboard();
        // the attendance request meets a 404
        System.setProperty("future.base_url", server.baseUrl() + "none/");
        click(home, R.id.btnRefresh);
        settle();
        assertFalse(progressShowing());
        assertEquals("No such endpoint: GET /none/attendance", ShadowToast.getTextOfLatestToast());

        // the attendance is answered, the class request that follows meets a 404
        System.setProperty("future.base_url", server.baseUrl());
        okhttp3.Dispatcher calls = dispatcher();
        click(home, R.id.btnRefresh);
        // Switched right after the tap, while the attendance call is already under way with the
        // good address, so only the class request that follows gets the missing path.
        System.setProperty("future.base_url", server.baseUrl() + "none/");
        waitFor(() -> calls.runningCallsCount() == 0);
        settle();
        assertFalse(progressShowing());
        assertEquals("No such endpoint: GET /none/class", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyClassListArrivingAfterTheDashboardIsLeftOnlyShowsTheToast() throws Exception {
        openDashboard();
        View refresh = home.findViewById(R.id.btnRefresh);
        // The dashboard is left before the refresh, so its answers arrive after it has gone.
        openTab(home, R.id.teacher);
        settle();
        // a refresh whose answers reach the dashboard after it was left; today's attendance is
        // answered, then every class is deleted before the class list is asked for
        okhttp3.Dispatcher calls = dispatcher();
        refresh.performClick();
        // Plain sleeping instead of idling the looper keeps the attendance answer queued on the
        // main thread while classes are deleted; settle then runs it, and the class request that
        // follows finds none.
        while (calls.runningCallsCount() != 0) {
            Thread.sleep(20);
        }
        for (JsonElement c : JsonParser.parseString(api("GET", "class", null)).getAsJsonObject().getAsJsonArray("data")) {
            api("DELETE", "class/" + c.getAsJsonObject().get("uuid").getAsString() + "?force_execution=true", null);
        }
        settle();
        // Only the toast is checked, because the dashboard is no longer on screen.
        assertEquals("You have no class", ShadowToast.getTextOfLatestToast());
    }

    private static okhttp3.Dispatcher dispatcher() {
        // Reaches the OkHttp client behind the app's API client so running calls can be counted.
        return ((okhttp3.OkHttpClient) App.getClient().callFactory()).dispatcher();
    }

    private static boolean progressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns chart entries into their y values, giving strings such as "[0.0, 1.0]" to compare.
     */
    private static String vals(List<? extends Entry> entries) {
        List<Float> out = new ArrayList<>();
        for (Entry e : entries) {
            out.add(e.getVal());
        }
        return out.toString();
    }
}
