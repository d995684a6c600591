/*
 * Shows one class passed in through the launching intent and lets the user rename it and change
 * its class teacher. onCreate reads the class from the "class_details" extra and fills the fields
 * in initView, then fetches the teacher list. initTeachers builds the spinner from that list and
 * seeds teacherId from the class's current teacher. The EDIT/UPDATE text on txtEdit doubles as the
 * mode flag: the first press unlocks the name and swaps the teacher label for the spinner, and the
 * second press validates the name and calls updateClass. A successful update returns result code
 * 113 and closes the screen.
 */
package com.os.future.schooladmin.views.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.os.future.R;
import com.os.future.application.App;
import com.os.future.config.Config;
import com.os.future.custom.CircleImageView;
import com.os.future.schooladmin.adapter.CustomSpinnerAdapter;
import com.os.future.schooladmin.dao.ClassData;
import com.os.future.schooladmin.dao.GenericData;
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

public class ClassDetailsActivity extends BaseActivity {

    private DisplayImageOptions options;
    private CoordinatorLayout coordinatorLayout;
    private ImageView imvBack;
    private CircleImageView imvLogo;
    private TextView txtName;
    private TextView txtEdit;
    private TextView txtDate;
    private TextView txtPhone;
    private TextView txtEmail;

    private EditText edtName;
    private EditText edtDate;
    /**
     * Label last chosen in the spinner; only the matching id is sent to the server, and the name
     * is used for matching and display.
     */
    private String teacherName = "";
    /**
     * Teacher sent with an update; -1 means none, and then teacher_id is left out of the request.
     * It is set from the class in initTeachers and again by each spinner selection.
     */
    private int teacherId = -1;
    /**
     * Class being shown, read from the intent; initView and initTeachers dereference it, so it
     * must be set before either runs.
     */
    private ClassData.DataBean dataBean;
    private Spinner spnClassTeacher;
    private TeacherListData teacherListData;
    private TextView txtClassTeacherName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_detail);
        try {
            // The extras are read only when the "class_details" key is present; otherwise dataBean
            // stays null.
            Bundle args = null;
            if (getIntent().hasExtra("class_details")) {
                args = getIntent().getExtras();
            }
            if (args != null) {
                dataBean = (ClassData.DataBean) args.getSerializable("class_details");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).
                considerExifParams(true).build();
        // Views are bound before the teacher request starts, because that request's callback
        // writes to the spinner and the teacher label.
        initView();
        getAllTeacher();
    }

    private void initView() {
        try {
            imvBack = (ImageView) findViewById(R.id.imvBack);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            txtName = (TextView) findViewById(R.id.txtName);
            txtClassTeacherName = (TextView) findViewById(R.id.txtClassTeacherName);
            txtEdit = (TextView) findViewById(R.id.txtEdit);
            txtDate = (TextView) findViewById(R.id.txtDate);
            edtName = (EditText) findViewById(R.id.edtName);
            edtDate = (EditText) findViewById(R.id.edtDate);
            spnClassTeacher = (Spinner) findViewById(R.id.spnClassTeacher);
            imvLogo = (CircleImageView) findViewById(R.id.imvLogo);
            edtName.setText(dataBean.getName());
            // The date comes from the class's created_date, formatted by
            // Util.getDateFromTimeStamp; nothing here enables the date field, and the name stays
            // locked until EDIT is pressed.
            edtDate.setText(Util.getDateFromTimeStamp(dataBean.getCreated_date()));
            edtName.setEnabled(false);
            imvBack.setOnClickListener(this);
            txtEdit.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imvBack:
                finish();
                break;
            case R.id.txtEdit:
                // The button's own text is the mode. "EDIT" in any case means view mode, so this
                // press enters edit mode; any other text means the user is confirming an update.
                if (txtEdit.getText().toString().equalsIgnoreCase("EDIT")) {
                    txtEdit.setText("UPDATE");
                    edtName.setEnabled(true);
                    txtClassTeacherName.setVisibility(View.GONE);
                    spnClassTeacher.setVisibility(View.VISIBLE);
                } else {
                    // The name is trimmed, as on create, so a name of only spaces fails the empty
                    // check.
                    String className = edtName.getText().toString().trim();
                    if (TextUtils.isEmpty(className))
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_class_name), Env.currentActivity);
                    else {
                        updateClass(dataBean.getUuid(), className);
                    }
                    // View mode is restored whether or not the name passed the check; on an empty
                    // name no request is made and the error snackbar is the only result.
                    txtEdit.setText("EDIT");
                    edtName.setEnabled(false);
                    spnClassTeacher.setVisibility(View.GONE);
                    txtClassTeacherName.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void updateClass(String uuid, String className) {
        // Without a connection no progress dialog is shown and no request is made; only the
        // no-internet snackbar appears.
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            RxService rxService = App.getClient().create(RxService.class);
            HashMap<String, Object> jsonParams = new HashMap<>();
            jsonParams.put("name", className);
            // With teacherId -1 the body holds only the name, e.g. {"name":"5A"}; with teacherId 9
            // it becomes {"name":"5A","teacher_id":9}.
            if (teacherId != -1)
                jsonParams.put("teacher_id", teacherId);
            Call<GenericData> call = rxService.updateClass(uuid, Config.getToken(), jsonParams);
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    // Retrofit fills body() only for 2xx replies, so a 200 closes the screen and
                    // any other 2xx shows the server's message instead.
                    if (response.body() != null) {
                        GenericData data = response.body();
                        if (response.code() == 200) {
                            Util.showSuccessSnackBar(coordinatorLayout, data.getMessage(), Env.currentActivity);
                            // Result code 113 tells the launching activity that the update
                            // succeeded.
                            setResult(113);
                            finish();
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, data.getMessage(), Env.currentActivity);
                        }
                    } else {
                        // For 400 and 403 the text comes from the "message" field of the JSON
                        // error body; other error codes only dismiss the progress dialog.
                        if (response.code() == 400 || response.code() == 403) {
                            try {
                                JSONObject jsonObj = new JSONObject(response.errorBody().string());
                                Util.showErrorSnackBar(coordinatorLayout, jsonObj.getString("message"), Env.currentActivity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable throwable) {
                    // A network failure only logs and clears the dialog, and the screen stays
                    // open.
                    Log.e("fail", throwable.toString());
                    Util.dismissProDialog();
                }
            });
        } else {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
        }
    }

    private void getAllTeacher() {
        if (Util.hasInternet(Env.currentActivity)) {
            RxService rxService = App.getClient().create(RxService.class);
            Call<TeacherListData> call = rxService.get_teacher(Config.getToken());
            call.enqueue(new Callback<TeacherListData>() {
                @Override
                public void onResponse(Call<TeacherListData> call, Response<TeacherListData> response) {
                    // A null body, which is any non-2xx reply, leaves the spinner and the teacher
                    // label as the layout set them.
                    if (response.body() != null) {
                        teacherListData = response.body();
                        // With no teachers the spinner is hidden, and the teacher label keeps its
                        // layout text because initTeachers never runs.
                        if (teacherListData.getTotal() >= 1) {
                            initTeachers(teacherListData.getData());
                        } else {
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
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
        }
    }

    /**
     * Builds one "first last" label per teacher in list order, so spinner position i matches
     * data[i]. When the class has a teacher, its position becomes pos, and teacherId and the label
     * are set from it. Example: teachers [Ann Lee id 5, Raj Das id 9] and a class teacher_id of 9
     * give labels ["Ann Lee","Raj Das"], pos 1, teacherId 9 and the label "Raj Das".
     */
    private void initTeachers(final List<TeacherListData.DataBean> data) {
        try {
            List<String> list = new ArrayList<>();
            int pos = -1;
            for (TeacherListData.DataBean bean : data) {
                list.add(bean.getFirst_name() + " " + bean.getLast_name());
                // A class teacher_id of -1 means the class has no teacher, so no position is
                // sought and pos stays -1.
                if (dataBean.getTeacher_id() != -1) {
                    if (bean.getId() == dataBean.getTeacher_id()) {
                        teacherId = dataBean.getTeacher_id();
                        teacherName = bean.getFirst_name() + " " + bean.getLast_name();
                        txtClassTeacherName.setText(teacherName);
                        pos = list.size() - 1;
                    }
                }
            }
            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(Env.currentActivity, list);
            spnClassTeacher.setAdapter(adapter);
            // Without a match the spinner stays on its default first item.
            if (pos != -1) {
                spnClassTeacher.setSelection(pos);
            }
            spnClassTeacher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Child 0 is the view that shows the current selection; it is recoloured black
                    // on each selection and may be null before layout.
                    TextView txtSelectedTeacher = (TextView) parent.getChildAt(0);
                    if (txtSelectedTeacher != null) {
                        txtSelectedTeacher.setTextColor(Color.BLACK);
                    }
                    // The id is found again by matching the label text, case-insensitively. If two
                    // teachers share a full name, the last match wins. The spinner starts on the
                    // current teacher (on the first entry when the class has none).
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
