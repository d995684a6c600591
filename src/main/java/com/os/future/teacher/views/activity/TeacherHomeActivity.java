/*
 * Runs a teacher's home screen: it loads the teacher's class, fetches that class's attendance
 * records, draws the present/absent split in a pie chart when the newest record is from today,
 * draws present counts for the last seven days in a bar chart, and lets the teacher take
 * attendance. onCreate binds the views and calls getAllClass, whose first class sets classId and
 * triggers getAttendanceList. Ticking the checkbox switches to getAllClasses and a spinner, and a
 * spinner pick sets OtherclassId and reloads the charts. The floating button runs getAllStudent,
 * then attendanceDialog, showYesNoDialog and takeAttendance, which reloads the charts on success.
 * The fields otherClass, classId and OtherclassId are shared state that decides which class the
 * refresh button and the floating button act on.
 */
package com.os.future.teacher.views.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.future.R;
import com.os.future.application.App;
import com.os.future.config.Config;
import com.os.future.custom.CircleImageView;
import com.os.future.schooladmin.adapter.CustomSpinnerAdapter;
import com.os.future.schooladmin.adapter.SchoolTabAdapter;
import com.os.future.schooladmin.dao.ClassData;
import com.os.future.schooladmin.dao.GenericData;
import com.os.future.schooladmin.dao.StudentData;
import com.os.future.teacher.dao.AttendanceData;
import com.os.future.teacher.dao.AttendanceListData;
import com.os.future.utility.RxService;
import com.os.future.utility.Util;
import com.os.future.views.BaseView.BaseActivity;
import com.os.future.views.BaseView.Env;
import com.os.future.views.activity.ChangePasswordActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the click handler for the refresh button, the logout icon, the menu row and
 * the floating button, all routed by view id in onClick. Every network step reports back through
 * Retrofit callbacks that update the views directly.
 */
public class TeacherHomeActivity extends BaseActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ImageView imvLogout;
    private Button btnRefresh;
    private CircleImageView imvLogo;
    private BarChart barChartVertical;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SchoolTabAdapter adapter;
    private Spinner spnClassName;
    private CoordinatorLayout coordinatorLayout;
    private CheckBox checkOtherClass;
    private View.OnClickListener onClickListener;
    private FloatingActionButton fab;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private PieChart pie_chart;
    /**
     * These panels are shown in place of the bar and pie charts whenever there is nothing to draw.
     */
    private LinearLayout llMenu,llNoDataBarChart,llNoDataPieChart;
    private LinearLayout llPieChart;
    /**
     * txtLastSync shows the time the charts were last filled from stats, and getAttendanceList
     * stamps it again when stats arrive.
     */
    private TextView toolbar_title,txtDate,titlePieChart,txtClassName,txtLastSync;
    /**
     * Image options for the header logo: cached in memory and on disk, honouring EXIF orientation.
     * They are built in onCreate before initView, so setDataOnUi can use them.
     */
    private DisplayImageOptions options;
    /**
     * Holds the first class of the latest class response handled in the own-class branch; its name
     * and id feed the class label and classId.
     */
    private ClassData.DataBean classData=null;
    /**
     * Holds the name last picked in the spinner, which is used to find OtherclassId by a
     * case-insensitive match.
     */
    private String className="";
    /**
     * Both ids use -1 to mean not chosen yet. classId is the teacher's own class from the class
     * response, and OtherclassId is the class picked in the spinner. The floating button does
     * nothing while the relevant id is still -1.
     */
    private int classId=-1,OtherclassId=-1;
    /**
     * Mirrors the checkbox and decides whether refresh and the floating button act on OtherclassId
     * or on classId.
     */
    private boolean otherClass=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_admin_home);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        initView();
        // The views must be bound before any request so the callbacks can update them. otherClass
        // is still false here, so the teacher's own class list is requested first.
        getAllClass(otherClass);
    }


    private void initView() {
        try {
            // Keeping this activity as the listener lets the shared onClick route the clicks below
            // by view id.
            onClickListener = this;
            navigationView = (NavigationView) findViewById(R.id.nv);
            titlePieChart = (TextView) findViewById(R.id.titlePieChart);
            llNoDataBarChart = (LinearLayout) findViewById(R.id.llNoDataBarChart);
            llNoDataPieChart = (LinearLayout) findViewById(R.id.llNoDataPieChart);
            txtLastSync=(TextView)findViewById(R.id.txtLastSync);
            btnRefresh=(Button)findViewById(R.id.btnRefresh);
            coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorLayout);
            barChartVertical = (BarChart) findViewById(R.id.bar_chart_vertical);
            pie_chart = (PieChart) findViewById(R.id.pie_chart);
            llPieChart = (LinearLayout) findViewById(R.id.llPieChart);
            txtDate = (TextView) findViewById(R.id.txtDate);
            titlePieChart = (TextView) findViewById(R.id.titlePieChart);
            spnClassName = (Spinner) findViewById(R.id.spnClassName);
            checkOtherClass = (CheckBox) findViewById(R.id.checkOtherClass);
            txtClassName = (TextView) findViewById(R.id.txtClassName);
            // The logo lives in the navigation drawer's header, so it is looked up from the header
            // view and not from the activity layout.
            View headerView=navigationView.getHeaderView(0);
            drawerLayout = (DrawerLayout) findViewById(R.id.activity_main);
            imvLogo =  headerView.findViewById(R.id.imvLogo);
            // The toggle tracks the drawer's open and closed state; syncState aligns it with the
            // drawer's current state after the listener is added.
            actionBarDrawerToggle = new ActionBarDrawerToggle( this, drawerLayout, R.string.open, R.string.close);
            drawerLayout.addDrawerListener(actionBarDrawerToggle);
            actionBarDrawerToggle.syncState();
            btnRefresh.setOnClickListener(this);
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                    // Each drawer item is handled here, and returning true marks the item as
                    // handled. Events and news only show a toast, while log out clears the session
                    // through Util and closes this screen.
                    switch (menuItem.getItemId()) {
                        case R.id.home:
                            drawerLayout.closeDrawers();
                            break;
                        case R.id.changePassword:
                            Intent intent = new Intent(Env.currentActivity, ChangePasswordActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.events:
                            Util.showCenteredToast("Coming Soon");
                            break;
                        case R.id.news:
                            Util.showCenteredToast("Coming Soon");
                            break;
                        case R.id.logOut:
                            Util.doLogOut(TeacherHomeActivity.this);
                            finish();
                            break;
                    }
                    return true;
                }
            });
            llMenu = (LinearLayout) findViewById(R.id.llMenu);
            imvLogout = (ImageView) findViewById(R.id.imvLogout);
            fab = (FloatingActionButton) findViewById(R.id.fab);
            toolbar_title = (TextView) findViewById(R.id.toolbar_title);
            imvLogout.setOnClickListener(onClickListener);
            fab.setOnClickListener(onClickListener);
            llMenu.setOnClickListener(onClickListener);
            // Checking the box loads every class from the server and fills the spinner with
            // classes other than classId. Unchecking it reloads the teacher's own classes, which
            // sets classId again from the first result and redraws its charts.
            checkOtherClass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Set first, because onClick reads this field to pick which id the refresh
                    // button and the floating button use.
                    otherClass=isChecked;
                    if (isChecked){
                        spnClassName.setVisibility(View.VISIBLE);
                        getAllClasses(otherClass);
                    }else {
                        getAllClass(otherClass);
                        spnClassName.setVisibility(View.INVISIBLE);
                    }

                }
            });
            // Fills in the name, dates and logo once the header views are bound.
            setDataOnUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //    Initializing PieChart View
    private void setupPieChart(float total,float present,float absent) {
        // Builds two slices, present at x index 0 and absent at x index 1, matching the two labels
        // in order. total is not a slice; it only appears in the centre text, and because it is a
        // float, 30 shows as "Total: 30.0". For example, present 27 and absent 3 give slices of
        // 90% and 10% of the circle.
        try {
            List<Entry> pieEntries = new ArrayList<>();
            pieEntries.add(new Entry(present, 0));
            pieEntries.add(new Entry(absent, 1));
            PieDataSet dataSet = new PieDataSet(pieEntries, "Today's Attendance ");
            ArrayList<String> labels = new ArrayList<String>();
            labels.add("Present ");
            labels.add("Absent ");
            // This constructor pairs the label list with the data set by position, so the labels
            // must stay in the same order as the entries.
            PieData data = new PieData(labels, dataSet);
            pie_chart.setData(data);
            pie_chart.setCenterText("Total: "+total);
            pie_chart.setCenterTextColor(getResources().getColor(R.color.colorAccent));
            pie_chart.setDrawSliceText(true);
            dataSet.setColors(ColorTemplate.createColors(Env.currentActivity.getResources().getIntArray(R.array.rainbow)));
            // Animates both axes over 3000 ms each, which also redraws the chart with the new
            // data.
            pie_chart.animateXY(3000, 3000);
        }
        catch (Exception e){
           e.printStackTrace();
        }
    }

    //initializing Bar Char
    private void setupBarChart(int totalStudent,float sunPresent,float monPresent,float tusPresent,float wedPresent,float thuPresent,float friPresent,float satPresent){

        // Each present count becomes one bar, with its x index given by its argument position, so
        // the first argument is the leftmost bar. getAttendanceList passes the oldest day first.
        // Days with no record arrive as 0 and show as empty bars.
        try {
            ArrayList<BarEntry> entries = new ArrayList<>();
            entries.add(new BarEntry(sunPresent, 0));
            entries.add(new BarEntry(monPresent, 1));
            entries.add(new BarEntry(tusPresent, 2));
            entries.add(new BarEntry(wedPresent, 3));
            entries.add(new BarEntry( thuPresent, 4));
            entries.add(new BarEntry( friPresent, 5));
            entries.add(new BarEntry(satPresent, 6));

            ArrayList<String> labels = new ArrayList<String>();
            // The bar labels come from Util.getLastDays, and each label lines up by position with
            // the bar at the same index, so labels and the seven entries share one order.
            String[] lastDay= Util.getLastDays();
            if (lastDay.length>0){
                for (String days:lastDay
                     ) {
                    labels.add(days);
                }
            }

            BarDataSet dataSet = new BarDataSet(entries, "Last 7 days attendance");
            barChartVertical.animateY(5000);
            BarData data = new BarData(labels, dataSet);
            // COLORFUL_COLORS is a fixed library palette that is cycled across the bars.
            dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
            barChartVertical.setData(data);
            barChartVertical.setDrawHighlightArrow(true);
            // Shows each bar's present count above the bar.
            barChartVertical.setDrawValueAboveBar(true);
            barChartVertical.animate();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The header text comes from stored login values in Config: the teacher's first name as the
     * title, today's date as weekday plus day and month, and the current time as the last-sync
     * stamp.
     */
    private void setDataOnUi() {
        try {
            toolbar_title.setText(Config.getFirstName());
            txtDate.setText(Util.getCurrentDate("EEEE dd-MMM"));
            txtLastSync.setText(Util.getCurrentDate("EEE HH:mm:ss "));
            // The logo is only requested when a URL is stored; the image loader fetches it
            // asynchronously into the drawer header using the cached options.
            if (!TextUtils.isEmpty(Config.getLogoImg())){
                ImageLoader.getInstance().displayImage(Config.getLogoImg(),imvLogo,options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Refresh redraws the charts for the class the checkbox points at. The floating button
        // starts taking attendance for that class, but only once its id is known.
        switch (v.getId()) {
            case R.id.btnRefresh:
                if (otherClass){
                    getAttendanceList(OtherclassId);
                }else {
                    getAttendanceList(classId);
                }
                break;
            case R.id.fab:
                if (otherClass){
                    if (OtherclassId!=-1)
                        getAllStudent(OtherclassId);
                }else {
                    if (classId!=-1)
                        getAllStudent(classId);
                }
                break;
            case R.id.imvLogout:
                // Logs out through Util and finishes this activity, so it does not stay on the
                // back stack.
                Util.doLogOut(Env.currentActivity);
                finish();
                break;
            case R.id.llMenu:
                // The menu row toggles the left drawer, animating in either direction.
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT, true);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT, true);
                }
                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request and result codes; no result changes the screen.
        Log.e("Status", requestCode+" "+resultCode);
    }


    //Getting list of all class
    private void getAllClass(boolean otherClass){
        // Fetches the classes assigned to this teacher, using the stored token and user id. The
        // otherClass parameter, not the field, picks the branch taken in the callback, so the mode
        // at call time applies even if the checkbox changes before the reply.
        if (Util.hasInternet(Env.currentActivity)) {
            RxService service=App.getClient().create(RxService.class);
            Call<ClassData> classCall=service.get_class_by_teacher(Config.getToken(),Config.getUserId());
            classCall.enqueue(new Callback<ClassData>() {
                @Override
                public void onResponse(Call<ClassData> call, Response<ClassData> response) {
                    // Only a non-null body is examined. A 400 or 403 shows the server's message,
                    // and any other status changes nothing on screen.
                    if (response.body()!=null){
                        ClassData classData=response.body();
                        if (classData!=null && classData.getData().size()!=0){
                            if (otherClass){
                                // More than one class is required because initClassNames leaves
                                // out the class whose id equals classId; with a total of one there
                                // may be nothing else to offer.
                                if (classData.getTotal()>1){
                                    llNoDataBarChart.setVisibility(View.GONE);
                                    llNoDataPieChart.setVisibility(View.GONE);
                                    fab.setVisibility(View.VISIBLE);
                                    barChartVertical.setVisibility(View.VISIBLE);
                                    llPieChart.setVisibility(View.VISIBLE);
                                    titlePieChart.setVisibility(View.VISIBLE);
                                    initClassNames(classData.getData());
                                }else {
                                    llNoDataBarChart.setVisibility(View.VISIBLE);
                                    llNoDataPieChart.setVisibility(View.VISIBLE);
                                    fab.setVisibility(View.GONE);
                                    barChartVertical.setVisibility(View.GONE);
                                    llPieChart.setVisibility(View.GONE);
                                    titlePieChart.setVisibility(View.GONE);
                                    spnClassName.setVisibility(View.INVISIBLE);
                                    Util.showCenteredToast("Sorry No other class found.");
                                }
                            }
                            else {
                                // In own-class mode, the first class in the response becomes the
                                // active one. Its id is then used straight away to load
                                // attendance, chaining the two requests.
                                TeacherHomeActivity.this.classData=classData.getData().get(0);
                                txtClassName.setText("Attendance : Class "+TeacherHomeActivity.this.classData.getName());
                                classId=TeacherHomeActivity.this.classData.getId();
                                getAttendanceList(classId);
                            }
                        }else {
                            // With no classes, every chart and the floating button are hidden and
                            // the no-data panels are shown, so attendance cannot be taken.
                            fab.setVisibility(View.GONE);
                            titlePieChart.setVisibility(View.GONE);
                            barChartVertical.setVisibility(View.GONE);
                            llPieChart.setVisibility(View.GONE);
                            llNoDataBarChart.setVisibility(View.VISIBLE);
                            llNoDataPieChart.setVisibility(View.VISIBLE);
                            txtClassName.setText("Class : N/A");
                            Util.showCenteredToast(getResources().getString(R.string.you_have_no_class));
                        }

                    }else if (response.code()==400 || response.code()==403){
                        try {
                            // Error bodies are expected to be JSON with a message field; parse or
                            // read failures are only printed.
                            JSONObject object=new JSONObject(response.errorBody().string());
                            String errorMessage=object.getString("message");
                            Util.showCenteredToast(errorMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(Call<ClassData> call, Throwable t) {
                    // Failures are only logged, and the screen keeps whatever it showed before.
                    Log.e("fail",t.toString());
                }
            });
        }else {
            Util.showCenteredToast(getResources().getString(R.string.no_internet));
        }

    }

    //Getting list of all class
    private void getAllClasses(boolean otherClass){
        // Handles the reply the same way as getAllClass, but requests every class with the token
        // alone. The checkbox calls it with true, so the callback takes the spinner branch.
        if (Util.hasInternet(Env.currentActivity)) {
            RxService service=App.getClient().create(RxService.class);
            Call<ClassData> classCall=service.get_class(Config.getToken());
            classCall.enqueue(new Callback<ClassData>() {
                @Override
                public void onResponse(Call<ClassData> call, Response<ClassData> response) {
                    if (response.body()!=null){
                        ClassData classData=response.body();
                        if (classData!=null && classData.getData().size()!=0){

                            if (otherClass){
                                // The spinner path needs at least two classes, for the same reason
                                // as in getAllClass. Otherwise the charts give way to the no-data
                                // panels and the spinner is hidden.
                                if (classData.getTotal()>1){
                                    llNoDataBarChart.setVisibility(View.GONE);
                                    llNoDataPieChart.setVisibility(View.GONE);
                                    fab.setVisibility(View.VISIBLE);
                                    barChartVertical.setVisibility(View.VISIBLE);
                                    llPieChart.setVisibility(View.VISIBLE);
                                    titlePieChart.setVisibility(View.VISIBLE);
                                    initClassNames(classData.getData());
                                }else {
                                    llNoDataBarChart.setVisibility(View.VISIBLE);
                                    llNoDataPieChart.setVisibility(View.VISIBLE);
                                    fab.setVisibility(View.GONE);
                                    barChartVertical.setVisibility(View.GONE);
                                    llPieChart.setVisibility(View.GONE);
                                    titlePieChart.setVisibility(View.GONE);
                                    spnClassName.setVisibility(View.INVISIBLE);
                                    Util.showCenteredToast("Sorry No other class found.");
                                }
                            }
                            else {
                                // If this were called with false, the first class of the full
                                // list, not of the teacher's own list, would replace classData and
                                // classId.
                                TeacherHomeActivity.this.classData=classData.getData().get(0);
                                txtClassName.setText("Attendance : Class "+TeacherHomeActivity.this.classData.getName());
                                classId=TeacherHomeActivity.this.classData.getId();
                                getAttendanceList(classId);
                            }
                        }else {
                            // An empty list resets the label to N/A and hides everything that
                            // depends on a class.
                            fab.setVisibility(View.GONE);
                            titlePieChart.setVisibility(View.GONE);
                            barChartVertical.setVisibility(View.GONE);
                            llPieChart.setVisibility(View.GONE);
                            llNoDataBarChart.setVisibility(View.VISIBLE);
                            llNoDataPieChart.setVisibility(View.VISIBLE);
                            txtClassName.setText("Class : N/A");
                            Util.showCenteredToast(getResources().getString(R.string.you_have_no_class));
                        }

                    }else if (response.code()==400 || response.code()==403){
                        try {
                            JSONObject object=new JSONObject(response.errorBody().string());
                            String errorMessage=object.getString("message");
                            Util.showCenteredToast(errorMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(Call<ClassData> call, Throwable t) {
                    Log.e("fail",t.toString());
                }
            });
        }else {
            Util.showCenteredToast(getResources().getString(R.string.no_internet));
        }

    }

    //Getting Attendance List of today//
    private void getAttendanceList(int classId){
        // Loads the attendance records for one class id and decides which charts to show. The same
        // method serves the teacher's class, a spinner pick, the refresh button and the reload
        // after taking attendance.
        if (Util.hasInternet(Env.currentActivity)) {
            RxService service=App.getClient().create(RxService.class);
            Call<AttendanceListData> listCall=service.getAttendanceList(Config.getToken(),classId);
            listCall.enqueue(new Callback<AttendanceListData>() {
                @Override
                public void onResponse(Call<AttendanceListData> call, Response<AttendanceListData> response) {
                    // A null body means an error status; only 400 and 403 are reported, with the
                    // server's message.
                    if (response.body()!=null){
                        AttendanceListData attendanceListData=response.body();

                        // The update check runs before any chart logic on every response with a
                        // body, and only when the server marks the update as forced.
                        if (attendanceListData.getAndroid_app_settings().isForce_update()){
                            // The dialog only appears when the server version is later than the
                            // installed one, compared number by number: 1.10 is later than 1.9.
                            if (Util.isLaterVersion(attendanceListData.getAndroid_app_settings().getVersion(), Util.getVersionName(Env.currentActivity))){
                                Util.showUpdateDialog(Env.currentActivity);
                            }
                        }

                        // With no details at all, both charts give way to their no-data panels and
                        // the floating button stays visible, so attendance can still be taken.
                        // Returning early skips the stats code, which reads element 0.
                        if (attendanceListData.getData().getDetails().size()==0){
                            fab.setVisibility(View.VISIBLE);
                            llPieChart.setVisibility(View.GONE);
                            titlePieChart.setVisibility(View.GONE);
                            barChartVertical.setVisibility(View.GONE);
                            barChartVertical.setVisibility(View.GONE);
                            llNoDataBarChart.setVisibility(View.VISIBLE);
                            llNoDataPieChart.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Only the first details entry is used. The last record in its daily_stats
                        // is treated as the most recent.
                        if (attendanceListData.getData().getDetails().get(0).getDaily_stats().size()>0){
                            // The last-sync label is refreshed only when stats are present.
                            txtLastSync.setText(Util.getCurrentDate("EEE HH:mm:ss "));
                        AttendanceListData.DataBean.DetailsBean currentDateDetails=attendanceListData.getData().getDetails().get(0);
                        String given_time="";
                        String curr_time="" ;
                        if (currentDateDetails.getDaily_stats().size()!=0){
                            // The newest record's timestamp and the current time are rendered in
                            // the same pattern so Util.getDateDiffTotal can compare them.
                            // curr_time is also reused for every record in the loop below.
                            given_time=Util.getDateFromTimeStamp(currentDateDetails.getDaily_stats().get(currentDateDetails.getDaily_stats().size()-1).getTimestamp());
                            curr_time =Util.getCurrentDate("EEE dd MMM yyyy hh:mm:ss a");
                            int difference= Util.getDateDiffTotal("EEE dd MMM yyyy hh:mm:ss a",given_time,curr_time);

                            // A difference of 0 means the newest record is from today: attendance
                            // is already taken, so the floating button is hidden and the pie shows
                            // that record. Any other difference shows the no-data pie and offers
                            // the button again.
                            if (difference==0){
                                fab.setVisibility(View.GONE);
                                llNoDataPieChart.setVisibility(View.GONE);
                                llPieChart.setVisibility(View.VISIBLE);
                                titlePieChart.setVisibility(View.VISIBLE);
                                // The pie uses the newest record's totals; total_students only
                                // reaches the centre text.
                                AttendanceListData.DataBean.DetailsBean.DailyStatsBean dailyStatsBean=  currentDateDetails.getDaily_stats().get(currentDateDetails.getDaily_stats().size()-1);
                                //Show Today Attendance in Pie Chat
                                setupPieChart(dailyStatsBean.getTotal_students(),dailyStatsBean.getTotal_present(),dailyStatsBean.getTotal_absent());
                            }else {
                                fab.setVisibility(View.VISIBLE);
                                llNoDataPieChart.setVisibility(View.VISIBLE);
                                llPieChart.setVisibility(View.GONE);
                                titlePieChart.setVisibility(View.GONE);
                            }
                        }

                        // Seven slots, indexed by days ago: store[0] is today and store[6] is six
                        // days ago. Slots for days without a record stay 0.
                        float store[]=new float[7];
                             for (int i=0;i<currentDateDetails.getDaily_stats().size();i++){
                                 // Each record is placed by its age in days. For example, a record
                                 // two days old with total_present 25 sets store[2] to 25, which
                                 // becomes the fifth bar at x index 4. A later record for the same
                                 // day overwrites an earlier one, and any age outside 0 to 6 is
                                 // dropped.
                                 int daysAgo= Util.getDateDiffTotal("EEE dd MMM yyyy hh:mm:ss a",Util.getDateFromTimeStamp(currentDateDetails.getDaily_stats().get(i).getTimestamp()),curr_time);
                                 switch (daysAgo)
                                 {
                                     case 0:
                                         store[0]=currentDateDetails.getDaily_stats().get(i).getTotal_present();
                                         break;
                                     case 1:
                                         store[1]=currentDateDetails.getDaily_stats().get(i).getTotal_present();
                                         break;
                                     case 2:
                                         store[2]=currentDateDetails.getDaily_stats().get(i).getTotal_present();
                                         break;
                                     case 3:
                                         store[3]=currentDateDetails.getDaily_stats().get(i).getTotal_present();
                                         break;
                                     case 4:
                                         store[4]=currentDateDetails.getDaily_stats().get(i).getTotal_present();
                                         break;
                                     case 5:
                                         store[5]=currentDateDetails.getDaily_stats().get(i).getTotal_present();
                                         break;
                                     case 6:
                                         store[6]=currentDateDetails.getDaily_stats().get(i).getTotal_present();
                                         break;
                                     case 7:
                                         break;
                                 }

                             }
                            // Once stats exist, the bar chart is shown even if all seven slots are
                            // 0.
                            llNoDataBarChart.setVisibility(View.GONE);
                            barChartVertical.setVisibility(View.VISIBLE);
                            barChartVertical.setVisibility(View.VISIBLE);
                            // The slots are passed in reverse so the bars run from oldest to
                            // newest. For example store[6], six days ago, becomes the first bar at
                            // x index 0, and store[0], today, becomes the last at index 6. The
                            // first stat's total_students is passed through but setupBarChart never
                            // reads it.
                            setupBarChart(currentDateDetails.getDaily_stats().get(0).getTotal_students(),store[6],store[5],store[4],store[3],store[2],store[1],store[0]);
                        }
                        else {
                            // The first details entry has no stats, so the screen takes the same
                            // no-data state as an empty details list, with the button offered.
                            fab.setVisibility(View.VISIBLE);
                            llPieChart.setVisibility(View.GONE);
                            titlePieChart.setVisibility(View.GONE);
                            llNoDataPieChart.setVisibility(View.VISIBLE);
                            barChartVertical.setVisibility(View.GONE);
                            llNoDataBarChart.setVisibility(View.VISIBLE);
                        }

                    }else if (response.code()==400 || response.code()==403){
                        try {
                            JSONObject object=new JSONObject(response.errorBody().string());
                            String errorMessage=object.getString("message");
                            Util.showCenteredToast(errorMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(Call<AttendanceListData> call, Throwable t) {
                    Log.e("fail",t.toString());
                }
            });
        }else {
            Util.showCenteredToast(getResources().getString(R.string.no_internet));
        }

    }

    //get class names from Api response
    private void initClassNames(final List<ClassData.DataBean>data){
        // Builds the spinner list from the response, leaving out the class whose id equals
        // classId. The list data is kept final so the selection listener can look ids up in it.
        try {
            List<String>classNames=new ArrayList<>();
            for (ClassData.DataBean dataBean:data
                 ) {
                if (dataBean.getId()!=classId)
                    classNames.add(dataBean.getName());
            }
            // If every class was filtered out, the spinner is hidden and no listener is attached,
            // so OtherclassId keeps its previous value.
            if (classNames.size()==0){
                spnClassName.setVisibility(View.INVISIBLE);
            }
            else {
                spnClassName.setVisibility(View.VISIBLE);
                // Each load replaces the adapter and listener. Android usually reports the initial
                // selection as well, so the first other class is loaded without a tap.
                CustomSpinnerAdapter customSpinnerAdapter=new CustomSpinnerAdapter(Env.currentActivity, classNames);
                spnClassName.setAdapter(customSpinnerAdapter);
                spnClassName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
                        // The first child is the view showing the current selection; its text is
                        // set to black on every pick.
                        TextView textView = (TextView) arg0.getChildAt(0);
                        if (textView != null) {
                            textView.setTextColor(Color.BLACK);
                        }
                        className=spnClassName.getSelectedItem().toString();
                        // The id is found by name, ignoring case; if two classes share a name, the
                        // last one in data wins. Every listed name comes from data, so each has a
                        // match.
                        for (ClassData.DataBean dataBean:data
                             ) {
                            if (className.equalsIgnoreCase(dataBean.getName())){
                                OtherclassId=dataBean.getId();
                            }
                        }
                        // With a match, the charts switch to the picked class.
                        if (OtherclassId!=-1)
                            getAttendanceList(OtherclassId);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    private void getAllStudent(int classId){
        // Loads the class's students for the attendance dialog. With no connection, a snackbar on
        // the coordinator layout reports it instead of a toast.
        if (Util.hasInternet(Env.currentActivity)) {

            RxService service=App.getClient().create(RxService.class);
            Call<StudentData> studentCall=service.get_student_by_class(Config.getToken(),classId);
            studentCall.enqueue(new Callback<StudentData>() {
                @Override
                public void onResponse(Call<StudentData> call, Response<StudentData> response) {
                    if (response.body()!=null){
                        StudentData studentData=response.body();
                        // At least one student is needed to open the dialog. The classId parameter
                        // is passed on, so attendance goes to the class that was requested even if
                        // the selection changes meanwhile.
                        if (studentData.getTotal()>=1){
                            attendanceDialog(studentData.getData(),classId);
                        }
                        else {
                            Util.showCenteredToast("No student exists in this class.");
                        }
                    }else if (response.code()==400){
                        try {
                            JSONObject object=new JSONObject(response.errorBody().string());
                            String errorMessage=object.getString("message");
                            Util.showCenteredToast(errorMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else if (response.code()==403){
                        Util.doLogOut(Env.currentActivity);
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<StudentData> call, Throwable t) {
                    Log.e("fail",t.toString());
                }
            });
        }else {
            Util.showErrorSnackBar(coordinatorLayout,getResources().getString(R.string.no_internet),Env.currentActivity);
        }

    }

    //Showing student name into the dailog
    private void attendanceDialog(final List<StudentData.DataBean>data,final int classId){
        // Every student id starts in presentIDs, so the dialog opens with all students ticked and
        // the teacher unticks the absent ones.
        ArrayList<Integer> presentIDs = new ArrayList<>();
        ArrayList<MultiSelectModel>multiSelectModels=new ArrayList<>();

       for (int i=0;i<data.size();i++){
           // Each row shows first name, last name and roll number in brackets, keyed by the
           // student id.
           multiSelectModels.add(new MultiSelectModel(data.get(i).getId(), data.get(i).getFirst_name()+" "+data.get(i).getLast_name()+" ("+data.get(i).getRoll_number()+")"));
           presentIDs.add(data.get(i).getId());
       }
        // Rows are sorted by their display text with String.compareTo, which is case-sensitive, so
        // first names decide the order.
        Collections.sort(multiSelectModels, new Comparator<MultiSelectModel>() {
            @Override
            public int compare(MultiSelectModel t0, MultiSelectModel t1) {
                return t0.getName().compareTo(t1.getName());
            }
        });
        // A selection may range from none to every student; submitting with none ticked sends
        // everyone as absent.
        new MultiSelectDialog()
        .title("Take Attendance") //setting title for dialog
        .titleSize(getResources().getDimension(R.dimen._14ssp))
        .positiveText("Done")
        .negativeText("Cancel")
        .setMinSelectionLimit(0) //minimum checkbox selection limit
        .setMaxSelectionLimit(multiSelectModels.size()) //maximum checkbox selection limit
       .preSelectIDsList(presentIDs) //List of ids that you need to be selected
       .multiSelectList(multiSelectModels) // the multi select model list with ids and name
                .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                    @Override
                    public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {
                        // The connection is checked before the arrays are built, although no
                        // request is sent until the confirmation.
                        if (Util.hasInternet(Env.currentActivity)){
                            // whatever remains in data after removing the selected ids is absent
                            for(int j=0;j<data.size();j++){
                                for(int k=0;k<selectedIds.size();k++){
                                    if (data.get(j).getId()==selectedIds.get(k)){
                                        // This removes items from the list passed in, so
                                        // submitting changes the student list itself.
                                        data.remove(j);
                                        // Stepping j back re-examines index j, which now holds the
                                        // next student; without it that student would be skipped.
                                        j--;
                                        break;
                                    }
                                }
                            }
                            // For example, students 3, 5 and 8 with 3 and 8 ticked leave 5 in
                            // data, giving absent [5] and present [3, 8].
                            Integer[]absent=new Integer[data.size()];
                            Integer[]present=new Integer[selectedIds.size()];
                            for(int j=0;j<data.size();j++){
                                absent[j]=data.get(j).getId();
                            }
                            for(int j=0;j<selectedIds.size();j++){
                                present[j]=selectedIds.get(j);
                            }
                            // Nothing is sent yet; the confirmation dialog carries both arrays.
                            showYesNoDialog(classId,present,absent);

                        }else {
                            Util.showCenteredToast(getResources().getString(R.string.no_internet));
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling only hides the soft keyboard, using titlePieChart as the view
                        // for the call; no attendance is sent.
                        Util.hideKeyBoardMethod(Env.currentActivity,titlePieChart);
                    }
                }).show(getSupportFragmentManager(), "multiSelectDialog");
    }

    //showing Yes No Dialog for confirmation of attendance data//
    private void showYesNoDialog(final int classId,final Integer[]presentArray,final Integer[]absentArray){
// Asks for confirmation and shows the two counts. One listener serves both buttons and tells them
// apart by the which code.
try {
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Yes sends the attendance for the classId carried through from getAllStudent,
                    // then closes the dialog; No only closes it.
                    takeAttendance(classId, presentArray, absentArray);
                    dialog.dismiss();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };
    AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
    builder.setMessage("Are you sure you want to submit attendance? Present: "+presentArray.length+", Absent: "+absentArray.length).setPositiveButton("Yes", dialogClickListener)
            .setNegativeButton("No", dialogClickListener).show();
}
catch (Exception e){
 e.printStackTrace();
}

    }

    //Call API to take Attendance
    private void takeAttendance(int classId,Integer[]present,Integer[]absent){
        // Shows a progress dialog and posts the class id with the present and absent id arrays as
        // one request body. The progress dialog is dismissed on both response and failure.
        try {
            Util.showProDialog(Env.currentActivity);
            AttendanceData data=new AttendanceData();
            data.setClass_id(classId);
            data.setAbsent(absent);
            data.setPresent(present);
            RxService service=App.getClient().create(RxService.class);
            Call<GenericData>dataCall=service.attendance(Config.getToken(),data);
            dataCall.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    // A body with status 200 counts as success; a body with any other status only
                    // shows its message.
                    if (response.body()!=null){
                        GenericData genericData=response.body();

                        if (response.code()==200){
                            Util.showCenteredToast(genericData.getMessage());
                            // Handler() with no looper argument posts to the current thread's
                            // looper, which here is the main thread that Retrofit callbacks run
                            // on.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                               // The refresh uses the classId parameter, the class the attendance
                               // was taken for. The 1.5 s delay gives the server time to record
                               // the attendance before it is read back.
                               getAttendanceList(classId);
                                }
                            },1500);

                        }
                        else {
                            Util.showCenteredToast(genericData.getMessage());
                        }
                    }else if (response.code()==400 || response.code()==403){
                        try {
                            JSONObject object=new JSONObject(response.errorBody().string());
                            String errorMessage=object.getString("message");
                            Util.showCenteredToast(errorMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Log.e("fail",t.toString());
                    Util.dismissProDialog();
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

}
