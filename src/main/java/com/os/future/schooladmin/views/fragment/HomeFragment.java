/*
 * Builds the school-admin dashboard: a pie chart of today's present and absent counts, and a bar
 * chart of present counts per class. Creating the view binds the widgets, starts the attendance
 * request and stamps the date and sync time. Two requests run as a chain. The attendance callback
 * stores the per-class details in attendanceList, draws the pie, and only then calls getAllClass.
 * That method's callback stores the classes and merges both lists into the bar chart. The refresh
 * button restarts the same chain, and each request opens a progress dialog that its callbacks
 * close.
 */
package com.os.future.schooladmin.views.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.os.future.R;
import com.os.future.application.App;
import com.os.future.config.Config;
import com.os.future.schooladmin.dao.ClassData;
import com.os.future.teacher.dao.AttendanceListData;
import com.os.future.utility.RxService;
import com.os.future.utility.Util;
import com.os.future.views.BaseView.BaseFragment;
import com.os.future.views.BaseView.Env;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends BaseFragment {

    private LinearLayout llPieChart, llNoDataBarChart, llNoDataPieChart;
    private TextView titlePieChart,txtLastSync,txtDate;
    private Button btnRefresh;
    /**
     * Per-class attendance details from the latest attendance response; cleared and refilled
     * before getAllClass runs, so the bar chart uses the same response as the pie.
     */
    private ArrayList<AttendanceListData.DataBean.DetailsBean> attendanceList = new ArrayList<>();
    /**
     * Classes from the latest class response; refilled in getAllClass and then reversed in place
     * by setupBarChart.
     */
    private ArrayList<ClassData.DataBean> classDataArrayList = new ArrayList<>();
    private BarChart barChartVertical;
    private PieChart pie_chart;


    @Override
    public View onCreateViewPost(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        init(rootView);
        setData();
        return rootView;
    }

    private void init(View rootView) {
        try {

            llPieChart = (LinearLayout) rootView.findViewById(R.id.llPieChart);
            titlePieChart = (TextView) rootView.findViewById(R.id.titlePieChart);
            txtLastSync = (TextView) rootView.findViewById(R.id.txtLastSync);
            btnRefresh = (Button) rootView.findViewById(R.id.btnRefresh);
            llNoDataBarChart = (LinearLayout) rootView.findViewById(R.id.llNoDataBarChart);
            llNoDataPieChart = (LinearLayout) rootView.findViewById(R.id.llNoDataPieChart);
            txtDate = (TextView) rootView.findViewById(R.id.txtDate);
            barChartVertical = (BarChart) rootView.findViewById(R.id.bar_chart_vertical);
            pie_chart = (PieChart) rootView.findViewById(R.id.pie_chart);

            btnRefresh.setOnClickListener(HomeFragment.this);
            // The request is asynchronous, so its callback runs only after every view above has
            // been bound.
            getAttendanceList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        try {
            // The pattern gives the full weekday name, the day number and the short month name.
            txtDate.setText(Util.getCurrentDate("EEEE dd-MMM"));
            // Initial last-sync label; it is rewritten each time the class list loads with at
            // least one class.
            txtLastSync.setText(Util.getCurrentDate("EEE HH:mm:ss "));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the refresh button is handled; any other view routed here is ignored.
        switch (view.getId()) {
            case R.id.btnRefresh:
                getAttendanceList();
                break;
        }
    }

    private void getAllClass() {
        // Without a connection no request is made, and the dismiss below closes any progress
        // dialog left open by the attendance request that called this method.
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            App.getClient().create(RxService.class).get_class(Config.getToken()).enqueue(new Callback<ClassData>() {
                @Override
                public void onResponse(Call<ClassData> call, Response<ClassData> response) {
                    if (response.body() != null) {
                        ClassData classData = response.body();
                        if (classData != null) {
                            // An empty class list leaves the previous classes and bar chart
                            // untouched and only shows a toast.
                            if (classData.getData().size() != 0) {
                                classDataArrayList.clear();
                                classDataArrayList.addAll(classData.getData());
                                txtLastSync.setText(Util.getCurrentDate("EEE HH:mm:ss "));
                                // The bar chart is rebuilt only here, once both lists are current;
                                // attendanceList was filled by the attendance callback before this
                                // request was sent.
                                setupBarChart(attendanceList, classDataArrayList);
                                // This dismissal also closes the dialog opened by
                                // getAttendanceList, which leaves it open when it hands off to
                                // this method.
                                Util.dismissProDialog();
                            } else {
                                Util.dismissProDialog();
                                Util.showCenteredToast(App.getContext().getString(R.string.you_have_no_class));
                            }
                        }
                    } else {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Util.showCenteredToast(jObjError.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Util.dismissProDialog();
                    }
                }

                @Override
                public void onFailure(Call<ClassData> call, Throwable t) {
                    Util.dismissProDialog();
                    Log.e("fail", t.toString());
                }
            });
        } else {
            Util.dismissProDialog();
            Util.showCenteredToast(App.getContext().getString(R.string.no_internet));
        }

    }

    private void getAttendanceList() {
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            // Opens the chain: the attendance result decides whether the pie is drawn and whether
            // the class request is sent at all.
            App.getClient().create(RxService.class).getAttendanceByDay(Config.getToken(), 1).enqueue(new Callback<AttendanceListData>() {
                @Override
                public void onResponse(Call<AttendanceListData> call, Response<AttendanceListData> response) {
                    if (response.body() != null) {
                        AttendanceListData attendanceListData = response.body();


                        // Both versions are compared number by number, so a server version "2.1"
                        // against an installed "2.0" shows the update dialog; the rest of the
                        // response is still processed afterwards.
                        if (attendanceListData.getAndroid_app_settings().isForce_update() && Util.isLaterVersion(attendanceListData.getAndroid_app_settings().getVersion(),
                                Util.getVersionName(Env.currentActivity))) {
                            Util.showUpdateDialog(Env.currentActivity);

                        }
                        // Zero present plus zero absent means nobody has been marked, so both
                        // charts are swapped for their no-data panels and the chain ends here.
                        int totalCount = attendanceListData.getData().getTotal_absent() + attendanceListData.getData().getTotal_present();
                        if (totalCount == 0) {
                            llPieChart.setVisibility(View.GONE);
                            barChartVertical.setVisibility(View.GONE);
                            titlePieChart.setVisibility(View.GONE);
                            llNoDataBarChart.setVisibility(View.VISIBLE);
                            llNoDataPieChart.setVisibility(View.VISIBLE);
                            // The dialog is closed here because getAllClass will not run to close
                            // it.
                            Util.dismissProDialog();

                        } else {
                            // Cleared only on the data branch, so after a no-data response the
                            // list keeps the previous details while the charts stay hidden.
                            attendanceList.clear();
                            llNoDataBarChart.setVisibility(View.GONE);
                            llNoDataPieChart.setVisibility(View.GONE);

                            attendanceList.addAll(attendanceListData.getData().getDetails());
                            titlePieChart.setVisibility(View.VISIBLE);
                            llPieChart.setVisibility(View.VISIBLE);
                            barChartVertical.setVisibility(View.VISIBLE);
                            setupPieChart(attendanceListData.getData());
                            // The progress dialog is not dismissed on this branch; the class
                            // request's callbacks close it.
                            getAllClass();
                        }
                    } else {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Util.showCenteredToast(jObjError.getString("message"));
                            Util.dismissProDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Util.dismissProDialog();
                        if (response.body() != null) {
                            AttendanceListData attendanceListData = response.body();
                            if (attendanceListData.getAndroid_app_settings().isForce_update() && Util.isLaterVersion(attendanceListData.getAndroid_app_settings().getVersion(),
                                    Util.getVersionName(Env.currentActivity))) {
                                Util.showUpdateDialog(Env.currentActivity);

                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<AttendanceListData> call, Throwable t) {
                    Log.e("fail", t.toString());
                    Util.dismissProDialog();
                }
            });
        } else {
            Util.showCenteredToast(getResources().getString(R.string.no_internet));
            Util.dismissProDialog();

        }
    }

    /**
     * Draws two slices, present and absent counts, with labels in the same order, and shows the
     * total student count in the center.
     */
    private void setupPieChart(AttendanceListData.DataBean attendanceData) {
        try {
            int total = attendanceData.getTotal_students();
            int percentagePresent = (attendanceData.getTotal_present() / total);
            int percentageAbsent = (attendanceData.getTotal_absent() / total);
            ArrayList<Entry> entries = new ArrayList<>();
            // In this chart API the second Entry argument is the x-index that pairs a slice with
            // the label at the same position, so present is 0 and absent is 1.
            entries.add(new Entry(attendanceData.getTotal_present(), 0));
            entries.add(new Entry(attendanceData.getTotal_absent(), 1));
            PieDataSet dataset = new PieDataSet(entries, "Today's Attendance ");
            ArrayList<String> labels = new ArrayList<String>();
            labels.add("Present ");
            labels.add("Absent ");
            PieData data = new PieData(labels, dataset); // initialize Piedata
            pie_chart.setData(data); //set data into chart
            // The center shows total_students as reported by the server, not the sum of the two
            // slices.
            pie_chart.setCenterText("Total: " + total);
            pie_chart.setCenterTextColor(getResources().getColor(R.color.colorAccent));
            pie_chart.setDrawSliceText(true);
            dataset.setColors(ColorTemplate.createColors(Env.currentActivity.getResources().getIntArray(R.array.rainbow)));

            // Animates both axes over 3000 ms.
            pie_chart.animateXY(3000, 3000);
            } catch(Exception e){

                e.printStackTrace();
            }

        }




    /**
     * Builds one bar per class from the present count in the first entry of that class's
     * daily_stats, plus a zero bar for each class that has no attendance details.
     */
    private void setupBarChart(ArrayList<AttendanceListData.DataBean.DetailsBean> rawAttendanceData,
                              ArrayList<ClassData.DataBean> classDataBeanArrayList) {
        try {
            ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
            ArrayList<String> classNames = new ArrayList<>();
            List<Integer> classIdsWithData = new ArrayList<Integer>();
            // Reverses the shared class list in place; getAllClass refills it just before each
            // call, so the bars come out in the reverse of the server's order.
            Collections.reverse(classDataBeanArrayList);


            // Collects every class id that has attendance details; it is used below to decide
            // which classes get a zero bar.
            for (AttendanceListData.DataBean.DetailsBean details : rawAttendanceData) {
                classIdsWithData.add(details.getClass_id());
            }
            // Trace with classes A (id 1) and B (id 2) after reversal and one detail for id 1: at
            // i=0 the ids match and A's present count is added at index 0; at i=1 none match and
            // id 2 is not in the collected ids, so B gets one zero bar at index 1.
            for (int i = 0; i < classDataBeanArrayList.size(); i++) {
                for (AttendanceListData.DataBean.DetailsBean details : rawAttendanceData) {
                    if (classDataBeanArrayList.get(i).getId() == details.getClass_id()) {
                        // The bar's x-index is the class's position i, and its label is appended
                        // in the same step, so labels and bars stay aligned by order.
                        entries.add(new BarEntry(details.getDaily_stats().get(0).getTotal_present(), i));
                        classNames.add(classDataBeanArrayList.get(i).getName());
                    }
                }
                if (!classIdsWithData.contains(classDataBeanArrayList.get(i).getId())) {
                    entries.add(new BarEntry(0, i));
                    classNames.add(classDataBeanArrayList.get(i).getName());
                }
            }

            BarDataSet barDataSet = new BarDataSet(entries, "Last 7 days attendance");
            barChartVertical.animateY(5000);
            // The class names go in as the x-value list, and the entries' x-indices point into it.
            BarData data = new BarData(classNames, barDataSet);
            barDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
            barChartVertical.setData(data); // set the data and list of lables into chart


            barChartVertical.setDrawHighlightArrow(true);
            barChartVertical.setDrawValueAboveBar(true);

            barChartVertical.animate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
