/*
 * Collects a class name and an optional class teacher and creates the class on the server.
 * initView binds the views and starts the teacher request, whose reply fills the spinner through
 * initTeachers; each spinner selection then updates teacherId. Pressing submit checks the
 * connection first, then addClass validates the name and posts it, adding teacherId when one is
 * set. On a 200 a full-screen thank-you dialog shows the server's message for three seconds, after
 * which the screen returns result code 113 and closes.
 */
package com.os.future.schooladmin.views.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.os.future.R;
import com.os.future.application.App;
import com.os.future.config.Config;
import com.os.future.schooladmin.adapter.CustomSpinnerAdapter;
import com.os.future.schooladmin.dao.CreateClassData;
import com.os.future.schooladmin.dao.TeacherListData;
import com.os.future.utility.RxService;
import com.os.future.utility.Util;
import com.os.future.views.BaseView.BaseActivity;
import com.os.future.views.BaseView.Env;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateClassActivity extends BaseActivity implements View.OnClickListener {
    private View.OnClickListener onClickListener;
    public static final int RequestPermissionCode = 1;
    private CoordinatorLayout coordinatorLayout;
    private ImageView imvBack;
    private Button btnSubmit;
    private AppCompatEditText tv_className;

    private AppCompatEditText tv_father_name;
    private AppCompatEditText tv_mother_name;
    private AppCompatEditText tv_last_name;
    private DatePickerDialog picker;
    private AppCompatEditText tv_person_phoneNumber;
    private AppCompatEditText tv_person_email_address;
    private TextView tv_dob;

    private Spinner spnClassTeacher;
    private TextView txtClassTeacher;

    private String teacherName = "";
    /**
     * A value of -1 means no teacher is chosen; addClass then leaves teacher_id out of the request
     * body.
     */
    private int teacherId = -1;
    private AppCompatEditText tv_Name;

    private TeacherListData teacherListData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class);
        initView();
    }

    private void initView() {
        try {
            // The activity itself handles clicks for both the back icon and the submit button.
            onClickListener = this;
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            imvBack = (ImageView) findViewById(R.id.imvBack);
            txtClassTeacher = (TextView) findViewById(R.id.txtClassTeacher);
            spnClassTeacher = (Spinner) findViewById(R.id.spnClassTeacher);
            btnSubmit = (Button) findViewById(R.id.btnSubmit);
            tv_Name = (AppCompatEditText) findViewById(R.id.tv_Name);
            imvBack.setOnClickListener(onClickListener);
            btnSubmit.setOnClickListener(onClickListener);
            // The teacher request starts only after the spinner and its label are bound, because
            // its callback changes both.
            getAllTeacher();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                // The connection is checked here rather than in addClass, which shows the progress
                // dialog and sends without checking again.
                if (Util.hasInternet(Env.currentActivity)) {
                    addClass();
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                }
                break;
            case R.id.imvBack:
                finish();
                break;
        }
    }

    /**
     * Shows the message in a full-screen dialog on a translucent background. After 3000 ms it
     * dismisses the dialog, returns result code 113 and finishes, so a successful create closes
     * the screen this way.
     */
    private void showThanksYouDialog(String message) {
        try {
            final Dialog alertDialog = new Dialog(Env.currentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.thank_you_dialog);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.trans_black)));
            TextView txtThankYouMessage = (TextView) alertDialog.findViewById(R.id.txtThankYouMessage);
            txtThankYouMessage.setText(message);
            alertDialog.show();
            // A Handler made with no arguments uses the looper of the current thread. Retrofit
            // delivers callbacks on the Android main thread, so the dismiss and finish run on the
            // UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    alertDialog.dismiss();
                    setResult(113);
                    finish();
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a class. The name is trimmed, so a name of only spaces counts as empty and is
     * rejected before any request.
     */
    private void addClass() {
        try {
            String name = tv_Name.getText().toString().trim();

            if (TextUtils.isEmpty(name)) {
                // The cursor moves to the start of the name field before the error snackbar
                // appears.
                tv_Name.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_class_name), Env.currentActivity);
            } else {
                Util.showProDialog(Env.currentActivity);
                HashMap<String, Object> jsonParams = new HashMap<>();
                jsonParams.put("name", name);
                // The body is the name plus "teacher_id" only when a teacher was picked, e.g.
                // {"name":"5A","teacher_id":5}.
                if (teacherId != -1)
                    jsonParams.put("teacher_id", teacherId);
                RxService rxService = App.getClient().create(RxService.class);
                Call<CreateClassData> call = rxService.createClass(jsonParams, Config.getToken());
                call.enqueue(new Callback<CreateClassData>() {
                    @Override
                    public void onResponse(Call<CreateClassData> call, Response<CreateClassData> response) {
                        Util.dismissProDialog();
                        // body() is non-null only for 2xx replies. A 200 leads to the thank-you
                        // dialog, and any other 2xx shows the server's message.
                        if (response.body() != null) {
                            CreateClassData data = response.body();
                            if (response.code() == 200) {
                                showThanksYouDialog(data.getMessage());
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, data.getMessage(), Env.currentActivity);
                            }
                        } else {
                            // A 400 shows the "message" field of the JSON error body, and a 403
                            // logs the user out and closes this screen. Other codes only clear the
                            // progress dialog.
                            if (response.code() == 400) {
                                try {
                                    JSONObject jsonObj = new JSONObject(response.errorBody().string());
                                    Util.showErrorSnackBar(coordinatorLayout, jsonObj.getString("message"), Env.currentActivity);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else if (response.code() == 403) {
                                Util.doLogOut(Env.currentActivity);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CreateClassData> call, Throwable throwable) {
                        // A network failure only logs and clears the dialog, and the user stays on
                        // the form.
                        Log.e("fail", throwable.toString());
                        Util.dismissProDialog();
                    }
                });
            }
        } catch (Exception e) {
            // The progress dialog may already be showing when a later step throws, so it is
            // cleared here too.
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    private void getAllTeacher() {
        if (Util.hasInternet(Env.currentActivity)) {
            RxService rxService = App.getClient().create(RxService.class);
            Call<TeacherListData> call = rxService.get_teacher(Config.getToken());
            call.enqueue(new Callback<TeacherListData>() {
                @Override
                public void onResponse(Call<TeacherListData> call, Response<TeacherListData> response) {
                    // A null body leaves both views as the layout declares them.
                    if (response.body() != null) {
                        teacherListData = response.body();
                        // The label and the spinner are shown only when the server reports at
                        // least one teacher.
                        if (teacherListData.getTotal() >= 1) {
                            txtClassTeacher.setVisibility(View.VISIBLE);
                            spnClassTeacher.setVisibility(View.VISIBLE);
                            initTeachers(teacherListData.getData());
                        } else {
                            txtClassTeacher.setVisibility(View.GONE);
                            spnClassTeacher.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<TeacherListData> call, Throwable throwable) {
                    Log.e("fail", throwable.toString());
                }
            });
        } else {
            // The teacher list is requested once, at start. Without a connection at that point the
            // spinner stays empty and teacherId stays -1, so the class would be created without a
            // teacher.
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
        }
    }

    /**
     * Spinner labels are "first last". Selecting an item sets teacherId from the last matching
     * name, and the spinner's initial selection of position 0 usually sets it to the first
     * teacher, so a class is rarely created without one.
     */
    private void initTeachers(final List<TeacherListData.DataBean> data) {
        try {
            List<String> list = new ArrayList<>();
            for (TeacherListData.DataBean bean : data) {
                list.add(bean.getFirst_name() + " " + bean.getLast_name());
            }
            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(Env.currentActivity, list);
            spnClassTeacher.setAdapter(adapter);
            spnClassTeacher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Child 0 is the view that shows the selected label; it may be null before
                    // layout, which is why it is checked.
                    TextView txtSelectedTeacher = (TextView) parent.getChildAt(0);
                    if (txtSelectedTeacher != null) {
                        txtSelectedTeacher.setTextColor(Color.BLACK);
                    }
                    // Labels are the exact "first last" strings built above. With teachers [Ann
                    // Lee id 5, Raj Das id 9], selecting "Raj Das" matches only the second entry
                    // and sets teacherId to 9.
                    teacherName = spnClassTeacher.getSelectedItem().toString();
                    for (TeacherListData.DataBean bean : data) {
                        if (teacherName.equalsIgnoreCase(bean.getFirst_name() + " " + bean.getLast_name())) {
                            teacherId = bean.getId();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
