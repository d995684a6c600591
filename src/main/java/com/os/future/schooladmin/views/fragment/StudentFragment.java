/*
 * Shows the school's students in a pull-to-refresh list and deletes a student after confirmation.
 * The fragment is its own click listener and is handed to the adapter and the yes/no dialog, so
 * row delete icons and dialog buttons all arrive at onClick. A delete tap stores the row's student
 * in mStudentData and opens the dialog after a short animation. YES sends the delete; the server
 * may answer with a warning, which sets isWarning and asks again, so the next YES sends the
 * request with the force flag set. A delete that completes without a warning clears the flag and
 * reloads the list shortly after.
 */
package com.os.future.schooladmin.views.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.os.future.R;
import com.os.future.application.App;
import com.os.future.config.Config;
import com.os.future.schooladmin.adapter.StudentAdapter;
import com.os.future.schooladmin.dao.GenericData;
import com.os.future.schooladmin.dao.StudentData;
import com.os.future.utility.RxService;
import com.os.future.utility.Util;
import com.os.future.views.BaseView.BaseFragment;
import com.os.future.views.BaseView.Env;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private LinearLayout llNoTeacher;
    private SwipeRefreshLayout swipeToRefresh;
    private StudentData studentData;
    private StudentAdapter mAdapter;
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView rv_school_list;
    private TextView txtNotext;
    /**
     * Holds this fragment; passed to the adapter and dialogs so their clicks reach onClick.
     */
    private View.OnClickListener onClickListener;
    private ImageView imvNoData;
    private Dialog yesnoDialog;
    /**
     * Student chosen by the last delete tap; read by the YES handler, so YES must follow a delete
     * tap on some row.
     */
    private StudentData.DataBean mStudentData=null;
    /**
     * Sent as the force_execution value of the delete request; set to true when the server answers
     * with a warning, and to false on each new delete tap and after a delete that completes
     * without one.
     */
    private boolean isWarning = false;


    @Override
    public View onCreateViewPost(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_teacher, container, false);
        initView(rootView);
        getAllStudent();

        return rootView;


    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The NO button only closes the dialog; every other id is checked below.
        if (i != R.id.txtNo_auth) {
            if (i == R.id.txtOk_auth) {
                if (yesnoDialog != null && yesnoDialog.isShowing()) {
                    yesnoDialog.dismiss();
                }
                // Uses the student stored by the earlier delete tap, not anything carried by the
                // dialog.
                delete(mStudentData.getUuid());
            } else if (i == R.id.imvDelete) {
                // The adapter stores the row's view holder and its student as view tags under
                // these two ids; both must be set on the delete icon for this cast and lookup to
                // work.
                final StudentAdapter.MyViewHolder mMyViewHolder = (StudentAdapter.MyViewHolder) v.getTag(R.id.btnSignIn);
                mStudentData = (StudentData.DataBean) v.getTag(R.id.btnSubmit);
                isWarning = false;
                Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                mMyViewHolder.imvDelete.startAnimation(mAnimation);
                // The dialog opens 500 ms later so the shake animation plays first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        yesnoDialog = Util.showOkDialog(onClickListener, "Are you sure you want to delete this Student?", true, "YES", "NO");
                    }
                }, 500);
            }
        } else {
            if (yesnoDialog != null && yesnoDialog.isShowing()) {
                yesnoDialog.dismiss();
            }
        }
    }

    private void initView(View rootView) {

        try {
            // Kept in a field because the anonymous callbacks below pass it on, where this would
            // refer to the inner object.
            onClickListener = this;
            llNoTeacher = (LinearLayout) rootView.findViewById(R.id.llNoTeacher);
            swipeToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeToRefresh);
            coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
            swipeToRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.baseColor, R.color.colorPrimaryDark);
            swipeToRefresh.setOnRefreshListener(StudentFragment.this);
            rv_school_list = (RecyclerView) rootView.findViewById(R.id.rv_school_list);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            rv_school_list.setLayoutManager(mLayoutManager);
            rv_school_list.setItemAnimator(new DefaultItemAnimator());
            txtNotext = (TextView) rootView.findViewById(R.id.txtNotext);
            imvNoData = (ImageView) rootView.findViewById(R.id.imvNoData);
            // The layout's empty-state views are reused with student text and image.
            txtNotext.setText("No Student yet Please create");
            imvNoData.setBackground(getResources().getDrawable(R.drawable.ic_no_student));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        getAllStudent();
    }

    private void getAllStudent() {
        if (Util.hasInternet(Env.currentActivity)) {
            App.getClient().create(RxService.class).get_student(Config.getToken()).enqueue(new Callback<StudentData>() {
                @Override
                public void onResponse(Call<StudentData> call, Response<StudentData> response) {
                    // Stops the pull-to-refresh spinner for every response, success or not.
                    swipeToRefresh.setRefreshing(false);
                    if (response.body() != null) {
                        studentData = response.body();
                        // A total below 1 shows the empty panel instead of the list.
                        if (studentData.getTotal() >= 1) {
                            llNoTeacher.setVisibility(View.GONE);
                            rv_school_list.setVisibility(View.VISIBLE);
                            // A new adapter is created on each load, so a refresh replaces the
                            // whole list rather than updating rows.
                            mAdapter = new StudentAdapter(onClickListener, studentData.getData(), getContext());
                            rv_school_list.setAdapter(mAdapter);


                        } else {
                            llNoTeacher.setVisibility(View.VISIBLE);
                            rv_school_list.setVisibility(View.GONE);

                        }
                    } else if (response.code() == 400) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Util.showErrorSnackBar(coordinatorLayout, jObjError.getString("message"), Env.currentActivity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (response.code() == 403) {
                        // A 403 logs the user out and closes the host activity.
                        Util.doLogOut(Env.currentActivity);
                        getActivity().finish();
                    }
                }

                @Override
                public void onFailure(Call<StudentData> call, Throwable t) {
                    Log.e("fail", t.toString());
                    swipeToRefresh.setRefreshing(false);


                }
            });
        } else {
            swipeToRefresh.setRefreshing(false);
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whenever a started activity returns result code 112, whatever the request code.
        if (resultCode == 112) {
            getAllStudent();
        }
    }

    private void delete(String uuid) {
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            // The request path carries the student's uuid and the current isWarning value as
            // force_execution, so an attempt is forced only after a warning has been received.
            App.getClient().create(RxService.class).delete(Config.getToken(),"users/"+uuid + "?force_execution="+isWarning).enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();

                    if (response.body() != null) {
                        GenericData mGenericData = response.body();
                        // A body with any status other than 200 is shown as an error carrying the
                        // server's message.
                        if (response.code() == 200) {
                            // A warning means the server wants confirmation: the flag is set and
                            // the dialog is shown with the server's message, and YES there calls
                            // delete again for the same stored student.
                            if (mGenericData.isWarning()) {
                                isWarning = true;
                                yesnoDialog = Util.showOkDialog(onClickListener, mGenericData.getMessage(), true, "YES", "NO");

                            } else {
                                isWarning = false;
                                // The reload waits one second while the success message is shown.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getAllStudent();
                                    }
                                }, 1000);

                                Util.showSuccessSnackBar(coordinatorLayout,mGenericData.getMessage(),Env.currentActivity);

                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, mGenericData.getMessage(), Env.currentActivity);
                        }


                    } else if (response.code() == 400 || response.code() == 403) {
                        // For 400 and 403 the error body's "message" field is shown; unlike the
                        // list request, a 403 here does not log out.
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Util.showErrorSnackBar(coordinatorLayout, jObjError.getString("message"), Env.currentActivity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Log.e("fail", t.toString());
                    Util.dismissProDialog();

                }
            });


        } else {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);

        }
    }
}
