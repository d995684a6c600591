/*
 * Shows a student's home screen: a navigation drawer, a toolbar with the user's name and logo, and
 * two attendance charts filled from a server call. onCreate builds the image options and then
 * calls initView, which binds the views, wires the drawer and click handlers, fills the header
 * text and starts getAttendanceList with the stored user id. The asynchronous response decides
 * which chart or no-data panel is visible. The last daily stat of the first detail drives today's
 * pie chart, and all its daily stats fill the seven-day bar chart. The refresh button repeats the
 * same request.
 */
package com.os.future.student.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.navigation.NavigationView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.future.R;
import com.os.future.application.App;
import com.os.future.config.Config;
import com.os.future.custom.CircleImageView;
import com.os.future.schooladmin.dao.ClassData;
import com.os.future.teacher.dao.AttendanceListData;
import com.os.future.utility.RxService;
import com.os.future.utility.Util;
import com.os.future.views.BaseView.BaseActivity;
import com.os.future.views.BaseView.Env;
import com.os.future.views.activity.ChangePasswordActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class StudentHomeActivity extends BaseActivity implements View.OnClickListener {
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private LinearLayout llNoDataPieChart, llNoDataBarChart;
    private View.OnClickListener onClickListener;
    private Button btnRefresh;
    private CoordinatorLayout coordinatorLayout;
    private PieChart pie_chart;
    private BarChart barChartVertical;
    private ClassData.DataBean classData = null;
    /**
     * Display options for the drawer logo, built once in onCreate before initView so they exist
     * when setDataOnUi loads the image.
     */
    private DisplayImageOptions options;
    private CircleImageView imvLogo;
    private TextView txtDate, txtLastSync;
    private LinearLayout llMenu;
    private ImageView imvLogout;
    private TextView toolbar_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_home);
        // Caches the logo in memory and on disk and respects EXIF orientation, so repeated
        // launches can reuse the downloaded image.
        options =  new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        initView();
    }

    private void initView() {
        // Any exception here stops all later steps, so a missing view skips the header text and
        // the attendance request as well.
        try {

            // The activity is its own listener, so refresh, logout and menu taps all go through
            // onClick.
            onClickListener = this;
            navigationView = findViewById(R.id.nv);
            llNoDataPieChart  = findViewById(R.id.llNoDataPieChart);
            llNoDataBarChart  = findViewById(R.id.llNoDataBarChart);
            btnRefresh   = findViewById(R.id.btnRefresh);
            txtLastSync   = findViewById(R.id.txtLastSync);
            btnRefresh.setOnClickListener(this);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            barChartVertical = findViewById(R.id.bar_chart_vertical);
            pie_chart = findViewById(R.id.pie_chart);
            txtDate = findViewById(R.id.txtDate);

            // The logo lives in the drawer header, not in the activity layout, so it must be found
            // through header view 0.
            View headerView = navigationView.getHeaderView(0);
            drawerLayout = findViewById(R.id.activity_main);

            imvLogo = headerView.findViewById(R.id.imvLogo);

            actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
            drawerLayout.addDrawerListener(actionBarDrawerToggle);
            // syncState aligns the toggle's indicator with the drawer's current open or closed
            // state.
            actionBarDrawerToggle.syncState();
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                    // Returning true for every item marks the tapped item as selected, including
                    // items that only show a toast.
                    switch (menuItem.getItemId()) {
                        case R.id.changePassword:
                            Intent intentChangePassword = new Intent(Env.currentActivity, ChangePasswordActivity.class);
                            startActivity(intentChangePassword);
                            break;
                        case R.id.home:
                            drawerLayout.closeDrawers();
                            break;
                        case R.id.news:
                            Util.showCenteredToast("Coming Soon");
                            break;
                        case R.id.events:
                            Util.showCenteredToast("Coming Soon");
                            break;
                        case R.id.logOut:
                            // Logs out with this activity as context and then finishes it, so the
                            // home screen is removed from the back stack.
                            Util.doLogOut(StudentHomeActivity.this);
                            finish();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            // These listeners are attached before setDataOnUi and getAttendanceList, which both
            // rely on views bound above.
            llMenu = findViewById(R.id.llMenu);
            imvLogout = findViewById(R.id.imvLogout);
            toolbar_title = findViewById(R.id.toolbar_title);
            imvLogout.setOnClickListener(onClickListener);
            llMenu.setOnClickListener(onClickListener);
            setDataOnUi();
            getAttendanceList(Config.getUserId());
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sets a two-slice pie from raw present and absent counts at x indexes 0 and 1, matching the
     * Present and Absent labels. With a total of 0, the divisions below throw ArithmeticException,
     * which the catch logs, so the chart keeps its earlier data.
     */
    private void setupPieChart(int totalStudents, int presentStudent, int absentStudent) {
            try {
            int present = presentStudent / totalStudents;
            int abs = absentStudent / totalStudents;
            List<Entry> entries = new ArrayList<>();
            entries.add(new Entry(presentStudent, 0));
            entries.add(new Entry(absentStudent, 1));
            PieDataSet dataset = new PieDataSet(entries, "Today's Attendance ");
            List<String> labels = new ArrayList<String>();
            labels.add("Present ");
            labels.add("Absent ");
            // The older MPAndroidChart API pairs string x labels with the data set, so labels must
            // line up with each entry's x index.
            PieData data = new PieData(labels, dataset);
            pie_chart.setData(data);
            pie_chart.setCenterText(Util.getCurrentDate("EEEE dd-MMM"));
            pie_chart.setCenterTextColor(getResources().getColor(R.color.colorAccent));
            pie_chart.setDrawSliceText(true);
            // Slice colours come from the rainbow colour array resource, read through the current
            // activity.
            dataset.setColors(ColorTemplate.createColors(Env.currentActivity.getResources().getIntArray(R.array.rainbow)));
            pie_chart.animateXY(3000, 3000);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Places seven bars at x indexes 0 to 6 in argument order, so lastDay is the leftmost bar and
     * sevLastDay the rightmost. Labels come from Util.getLastDays and are matched to bars by
     * position.
     */
    private void setupBarChart(int totalStudents, int lastDay, int secondLastDay, int thriLastDay, int forLastDay, int fifLastDay, int sixLastDay, int sevLastDay) {
        try {

            ArrayList<BarEntry> entries = new ArrayList<>();
            entries.add(new BarEntry(lastDay, 0));
            entries.add(new BarEntry(secondLastDay, 1));
            entries.add(new BarEntry(thriLastDay, 2));
            entries.add(new BarEntry(forLastDay, 3));
            entries.add(new BarEntry(fifLastDay, 4));
            entries.add(new BarEntry(sixLastDay, 5));
            entries.add(new BarEntry(sevLastDay, 6));

            ArrayList<String> labels = new ArrayList<String>();
            String[] lastDays = Util.getLastDays();
            // With no labels, the labels list stays empty and the chart is built without day
            // names.
            if(lastDays.length>0) {
                for (String days : lastDays
                ) {
                    labels.add(days);
                }
            }

            BarDataSet dataset = new BarDataSet(entries, "Last 7 days attendance");
            barChartVertical.animateY(5000);
            BarData data = new BarData(labels, dataset);
            dataset.setColors(ColorTemplate.COLORFUL_COLORS);
            barChartVertical.setData(data);
            barChartVertical.setDrawHighlightArrow(true);
            barChartVertical.setDrawValueAboveBar(true);
            barChartVertical.animate();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the toolbar with the stored first name, the date line with the weekday and day-month,
     * and the last-sync line with the current time.
     */
    private void setDataOnUi() {
        try {
            toolbar_title.setText(Config.getFirstName());
            txtDate.setText(Util.getCurrentDate("EEEE dd-MMM"));
            txtLastSync.setText(Util.getCurrentDate("hh:mm:ss a"));


            // The logo is requested only when a logo URL is stored, so an empty value leaves the
            // default header image.
            if(!TextUtils.isEmpty(Config.getLogoImg())) {
                ImageLoader.getInstance().displayImage(Config.getLogoImg(), imvLogo, options);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Refresh reloads the attendance data, the logout icon logs out and finishes, and the menu
        // area toggles the left drawer.
        switch (v.getId()) {
            case R.id.btnRefresh:
                getAttendanceList(Config.getUserId());
                break;

            case R.id.imvLogout:
                Util.doLogOut(Env.currentActivity);
                finish();
                break;
            case R.id.llMenu:

            // Toggles the drawer: it closes if already open on the left and opens otherwise, both
            // animated.
            if(drawerLayout.isDrawerOpen(Gravity.LEFT)){
                drawerLayout.closeDrawer(Gravity.LEFT,true);
            }else {
                drawerLayout.openDrawer(Gravity.LEFT,true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from started activities, such as change password, are only logged.
        Log.e("Status", requestCode+" "+resultCode);
    }

    /**
     * Without a connection, no request is made and a no-internet toast appears. Otherwise the
     * request carries the stored token and user id, and Retrofit delivers the callbacks on the
     * main thread, so they may change views directly.
     */
    private void getAttendanceList(int userId){
        if (Util.hasInternet(Env.currentActivity)) {
            Call<AttendanceListData> call = null;
            Retrofit retrofit = App.getClient();
            RxService services = retrofit.create(RxService.class);
            call = services.getAttendanceStudent(Config.getToken(), userId);
            call.enqueue(new Callback<AttendanceListData>() {
                @Override
                public void onResponse(Call<AttendanceListData> call, Response<AttendanceListData> response) {
                    // A missing body means an error response, which is handled in the else branch
                    // below.
                    if (response.body() != null) {
                        AttendanceListData data = response.body();
                        // The update dialog appears only when the server forces updates and its
                        // version name is later than the installed one, compared number by number.
                        if (data.getAndroid_app_settings().isForce_update()) {
                            if (Util.isLaterVersion(data.getAndroid_app_settings().getVersion(), Util.getVersionName(Env.currentActivity))) {
                                Util.showUpdateDialog(Env.currentActivity);
                            }
                        }
                        // An empty details list hides both charts and shows both no-data panels.
                        if(data.getData().getDetails().size()==0){
                            pie_chart.setVisibility(View.GONE);
                            llNoDataPieChart.setVisibility(View.VISIBLE);
                            barChartVertical.setVisibility(View.GONE);
                            llNoDataBarChart.setVisibility(View.VISIBLE);
                        }else if(data.getData().getDetails().get(0).getDaily_stats().size()>0) {
                            txtLastSync.setText(Util.getCurrentDate("EEE HH:mm:ss"));
                            AttendanceListData.DataBean.DetailsBean detailsBean = data.getData().getDetails().get(0);
                            String currentDate = Util.getCurrentDate("EEE dd MMM yyyy hh:mm:ss a");
                            // The last daily stat is treated as the latest log. Its timestamp is
                            // formatted in the same pattern as currentDate so the two can be
                            // compared.
                            String logDate = Util.getDateFromTimeStamp(data.getData().getDetails().get(0).getDaily_stats().get(data.getData().getDetails().get(0).getDaily_stats().size() - 1).getTimestamp());
                            int difference = Util.getDateDiffTotal("EEE dd MMM yyyy hh:mm:ss a", logDate, currentDate);
                            // A difference of 0 means the latest log matches today. If its present
                            // count is 1 the pie is all Present, if its absent count is 1 it is
                            // all Absent, and if neither is 1 the pie is shown with no new data
                            // set.
                            if (difference == 0) {
                                llNoDataPieChart.setVisibility(View.GONE);
                                pie_chart.setVisibility(View.VISIBLE);
                                AttendanceListData.DataBean.DetailsBean.DailyStatsBean dailyStatsBean = detailsBean.getDaily_stats().get(data.getData().getDetails().get(0).getDaily_stats().size() - 1);
                                if (dailyStatsBean.getTotal_present() == 1) {
                                    setupPieChart(1, 1, 0);
                                } else if (dailyStatsBean.getTotal_absent() == 1) {
                                    setupPieChart(1, 0, 1);
                                }
                            } else {
                                llNoDataPieChart.setVisibility(View.GONE);
                                pie_chart.setVisibility(View.VISIBLE);
                                setupPieChart(1, 0, 1);
                            }
                            // Slot n holds the present count for the stat whose date difference
                            // from now is n, so slot 0 is today. Stats with a difference outside 0
                            // to 6 are ignored, and a later stat with the same difference
                            // overwrites an earlier one.
                            int[] days = new int[7];
                            for (int j = 0; j < detailsBean.getDaily_stats().size(); j++) {
                                switch (Util.getDateDiffTotal("EEE dd MMM yyyy hh:mm:ss a", Util.getDateFromTimeStamp(detailsBean.getDaily_stats().get(j).getTimestamp()), currentDate)) {
                                    case 0:
                                        days[0] = detailsBean.getDaily_stats().get(j).getTotal_present();
                                        break;
                                    case 1:
                                        days[1] = detailsBean.getDaily_stats().get(j).getTotal_present();
                                        break;
                                    case 2:
                                        days[2] = detailsBean.getDaily_stats().get(j).getTotal_present();
                                        break;
                                    case 3:
                                        days[3] = detailsBean.getDaily_stats().get(j).getTotal_present();
                                        break;
                                    case 4:
                                        days[4] = detailsBean.getDaily_stats().get(j).getTotal_present();
                                        break;
                                    case 5:
                                        days[5] = detailsBean.getDaily_stats().get(j).getTotal_present();
                                        break;
                                    case 6:
                                        days[6] = detailsBean.getDaily_stats().get(j).getTotal_present();
                                        break;
                                }
                            }
                            llNoDataBarChart.setVisibility(View.GONE);
                            barChartVertical.setVisibility(View.VISIBLE);
                            // The slots are passed in reverse so the oldest day is on the left.
                            // For example, a stat two days old fills days[2], is passed as
                            // fifLastDay and becomes bar index 4, while today's days[0] becomes
                            // index 6. The first stat's total is passed as totalStudents.
                            setupBarChart(detailsBean.getDaily_stats().get(0).getTotal_students(), days[6], days[5], days[4], days[3], days[2], days[1], days[0]);
                        }else {
                            llNoDataPieChart.setVisibility(View.VISIBLE);
                            pie_chart.setVisibility(View.GONE);
                            barChartVertical.setVisibility(View.GONE);
                            llNoDataBarChart.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Only 400 and 403 errors show feedback: the error body is read as JSON
                        // and its message field is shown as a toast. Other codes, and bodies that
                        // fail to read or parse, leave the screen unchanged.
                        if (response.code() == 400 || response.code() == 403) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response.errorBody().string());
                                Util.showCenteredToast(jsonObject.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<AttendanceListData> call, Throwable t) {
                    // Network or conversion failures are only logged, so the charts keep whatever
                    // they last showed.
                    Log.e("fail", t.toString());
                }
            });
        } else {
            Util.showCenteredToast(getResources().getString(R.string.no_internet));
        }
    }
}
