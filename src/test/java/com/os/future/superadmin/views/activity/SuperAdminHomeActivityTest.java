/*
 * Drives the super-admin home screen against the test server. Sign-in lists the seeded school and
 * its rows show its details. A simulated pull-down reloads the list after another school is
 * registered through the API, an empty server response shows the no-data text, a recycled row
 * drops a stale logo, and a refresh with no network stops the spinner. seededSince and text are
 * shared with the detail-screen test, which imports them statically.
 */
package com.os.future.superadmin.views.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.os.future.AppTestBase;
import com.os.future.R;
import com.os.future.config.Config;
import com.os.future.superadmin.adapter.SchoolListAdapter;
import com.os.future.superadmin.dao.AccountsData;
import com.os.future.utility.RxService;
import com.os.future.application.App;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SuperAdminHomeActivityTest extends AppTestBase {

    /** "Account Since" of the seeded school: 9 AM, 30 days ago. */
    static String seededSince() {
        // Clears today's local time to midnight, steps back 30 days, then adds nine hours of
        // milliseconds; with hh and a this formats as "... 09:00:00 AM" on the day 30 days back.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -30);
        return new SimpleDateFormat("EEE dd MMM yyyy hh:mm:ss a", Locale.ENGLISH)
                .format(c.getTimeInMillis() + 9 * 60 * 60 * 1000L);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void superAdminSignsInAndSeesTheSchools() {
        SuperAdminHomeActivity home = signIn("super@example.com", "super123", SuperAdminHomeActivity.class);
        RecyclerView list = home.findViewById(R.id.rv_school_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        // Measuring and laying out by hand gives the list a size, so it creates the child view
        // that getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView name = list.getChildAt(0).findViewById(R.id.txtName);
        assertEquals("Name: Greenfield Public School", name.getText().toString());
    }

    @Test
    public void rowsShowEachSchoolAndPullingDownReloads() throws Exception {
        SuperAdminHomeActivity home = signIn("super@example.com", "super123", SuperAdminHomeActivity.class);
        RecyclerView list = home.findViewById(R.id.rv_school_list);
        waitFor(() -> list.getAdapter() != null);
        View first = row(list, 0);
        assertEquals("Email: admin@greenfield.example", text(first, R.id.txtEmail));
        assertEquals("Phone: +919800000001", text(first, R.id.txtMobileNumber));
        assertEquals("Account Since: " + seededSince(), text(first, R.id.txtTime));
        assertEquals(View.GONE, home.findViewById(R.id.txtNoDataFound).getVisibility());

        // Another school is registered meanwhile; a pull-down gesture on the list loads it.
        MediaType plain = MediaType.parse("text/plain");
        // Runs synchronously, so the second school exists on the server before the gesture starts.
        App.getClient().create(RxService.class).register_school(Config.getToken(),
                RequestBody.create(plain, "river@school.example"), RequestBody.create(plain, "River School"),
                RequestBody.create(plain, "+919811111111"), null,
                MultipartBody.Part.createFormData("file", "", RequestBody.create(plain, ""))).execute();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeToRefresh);
        long t = SystemClock.uptimeMillis();
        // The first y becomes ACTION_DOWN, the last ACTION_UP and the rest ACTION_MOVE, 20 ms
        // apart; from 100 to 900 the finger travels 800 pixels down, and the final move and the up
        // both sit at 900.
        int[] ys = {100, 150, 400, 900, 900};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 100, ys[i], 0));
        }
        // Passing the layout's trigger distance sets the refreshing state at once, before the
        // reload listener runs.
        assertTrue(swipe.isRefreshing());
        // The layout calls its listener when the spinner's move-in animation ends, which takes a
        // drawn frame; Robolectric draws none, so the end is signalled as a frame would.
        View spinner = swipe.getChildAt(swipe.getChildAt(0) == list.getParent() ? 1 : 0);
        // onAnimationEnd is not public on View, so it is looked up on View.class and made
        // accessible before it is invoked on the spinner.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(spinner);
        // The reload returns both schools, so the count goes from one to two with the new school
        // at index 1.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Name: River School", text(row(list, 1), R.id.txtName));
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void withNoSchoolTheEmptyTextShows() throws Exception {
        // Port 0 asks the system for any free port, read back through getAddress; the second 0
        // keeps the default backlog.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/accounts", exchange -> {
            byte[] body = "{\"total\":0,\"data\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        try {
            // The activity is built directly rather than through sign-in, and the property is set
            // first so the request it makes on setup can use this server.
            System.setProperty("future.base_url", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
            SuperAdminHomeActivity home = Robolectric.buildActivity(SuperAdminHomeActivity.class).setup().get();
            View noData = home.findViewById(R.id.txtNoDataFound);
            waitFor(() -> noData.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, home.findViewById(R.id.rv_school_list).getVisibility());
            assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swipeToRefresh)).isRefreshing());
        } finally {
            // Stopped in finally so the port and server thread are released even when an assertion
            // fails.
            empty.stop(0);
        }
    }

    @Test
    public void aSchoolWithoutLogoShowsThePlaceholderInARecycledRow() throws Exception {
        SuperAdminHomeActivity home = signIn("super@example.com", "super123", SuperAdminHomeActivity.class);
        // A real 60 by 45 JPEG lets the first school's file URL load as a BitmapDrawable; the
        // second school's logo is an empty string.
        File logo = new File(home.getCacheDir(), "logo.jpg");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            Bitmap.createBitmap(60, 45, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        List<AccountsData.DataBean> schools = new Gson().fromJson("[{\"name\":\"Hill School\",\"logo\":\"file://"
                + logo.getAbsolutePath() + "\"},{\"name\":\"River School\",\"logo\":\"\"}]",
                new TypeToken<List<AccountsData.DataBean>>() {}.getType());
        SchoolListAdapter adapter = new SchoolListAdapter(home, schools);
        // One holder is bound twice, first to the school with a logo and then to the one without,
        // as happens when a RecyclerView recycles a row.
        SchoolListAdapter.MyViewHolder holder = adapter.onCreateViewHolder((RecyclerView) home.findViewById(R.id.rv_school_list), 0);
        ImageView image = holder.itemView.findViewById(R.id.imvCvImage);
        adapter.onBindViewHolder(holder, 0);
        // Waiting for the bitmap first means a logo left over from the first bind would fail the
        // placeholder check.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("Name: River School", text(holder.itemView, R.id.txtName));
        assertTrue(image.getDrawable() instanceof GradientDrawable);
    }

    @Test
    public void pullingDownWithoutConnectionStopsTheSpinner() {
        SuperAdminHomeActivity home = signIn("super@example.com", "super123", SuperAdminHomeActivity.class);
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeToRefresh);
        // The spinner is switched on and onRefresh called with no gesture, so only the
        // no-connection path's reset of the spinner is tested.
        swipe.setRefreshing(true);
        home.onRefresh();
        waitFor(() -> "No internet connection".equals(snackbarText(home)));
        assertFalse(swipe.isRefreshing());
    }
}
