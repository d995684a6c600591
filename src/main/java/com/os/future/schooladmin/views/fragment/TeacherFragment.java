/*
 * Shows the signed-in user's teachers from the server in a pull-to-refresh list, and deletes a
 * teacher through a confirmation dialog. Both the list adapter and each dialog get this fragment
 * as their click listener, so onClick handles the row delete icon and the YES/NO buttons. The
 * fields mTeacherData, isWarning and yesnoDialog carry state from one tap to the next: a tap on
 * the delete icon picks a teacher and resets isWarning, and YES sends the delete. If the server
 * answers with a warning, isWarning becomes true and a second YES sends the same delete with
 * force_execution=true.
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
import com.os.future.schooladmin.adapter.TeacherAdapter;
import com.os.future.schooladmin.dao.GenericData;
import com.os.future.schooladmin.dao.TeacherListData;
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

/**
 * Listens for swipe refreshes and, through the inherited onClick, for taps from rows and dialogs.
 */
public class TeacherFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeToRefresh;
    private RecyclerView rv_school_list;
    private LinearLayout llNoTeacher;
    private CoordinatorLayout coordinatorLayout;
    private TeacherListData teacherListData;
    private TextView txtNotext;
    private ImageView imvNoData;
    private View.OnClickListener onClickListener;
    /**
     * The row picked by the last delete icon tap. It is null until the first tap and is read when
     * YES is pressed.
     */
    private TeacherListData.DataBean mTeacherData = null;
    /**
     * Sent as the force_execution query value. It is false on a first attempt and true only after
     * the server has returned a warning.
     */
    private boolean isWarning = false;
    /**
     * The dialog now open, kept so that YES or NO can dismiss it.
     */
    private Dialog yesnoDialog;
    private TeacherAdapter mAdapter;
    @Override
    public View onCreateViewPost(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_teacher,container,false);
        initView(v);
        getAllTeacher();
        return v;
    }

    @Override
    public void onClick(View view) {
        // A single switch serves the dialog buttons (txtNo_auth, txtOk_auth) and the delete icon
        // of each row, since all of them share this listener.
        switch (view.getId()){

            case R.id.txtNo_auth:
                if (yesnoDialog != null && yesnoDialog.isShowing()){
                    yesnoDialog.dismiss();
                }
                break;
            case R.id.txtOk_auth:
             if (yesnoDialog != null && yesnoDialog.isShowing()){
                 yesnoDialog.dismiss();
             }
               // Deletes the teacher from the last icon tap, with the current isWarning as the
               // force flag.
               delete(mTeacherData.getUuid());
                break;
            case R.id.imvDelete:
                // Reads the view holder and the row data stored as tags on the tapped icon, under
                // the keys btnSignIn and btnSubmit.
                TeacherAdapter.MyViewHolder holder = (TeacherAdapter.MyViewHolder) view.getTag(R.id.btnSignIn);
                mTeacherData = (TeacherListData.DataBean)view.getTag(R.id.btnSubmit);
                // A new delete starts unforced, whatever became of an earlier warning.
                isWarning = false;
                Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                holder.imvDelete.startAnimation(shake);
              Handler handler = new Handler();
              // The dialog opens 500 ms after the shake animation starts.
              handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      yesnoDialog = Util.showOkDialog(onClickListener, "Are you sure you want to delete this " +
                              "Teacher?", true, "YES", "NO");
                  }
              }, 500);

        }
    }
    private void initView(View v){
        try {
            // Kept in a field because inside the anonymous callbacks below, this would refer to
            // the callback and not to the fragment.
            onClickListener = this;
            swipeToRefresh  = v.findViewById(R.id.swipeToRefresh);
            coordinatorLayout = v.findViewById(R.id.coordinatorLayout);
            // Sets the colours of the refresh spinner and routes swipe gestures to onRefresh.
            swipeToRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.baseColor, R.color.colorPrimaryDark);
            swipeToRefresh.setOnRefreshListener(this);
            llNoTeacher = v.findViewById(R.id.llNoTeacher);
            rv_school_list = v.findViewById(R.id.rv_school_list);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            rv_school_list.setLayoutManager(mLayoutManager);
            rv_school_list.setItemAnimator(new DefaultItemAnimator());
            txtNotext = v.findViewById(R.id.txtNotext);
            imvNoData = v.findViewById(R.id.imvNoData);
            // Sets the text and image of the empty state shown when the server reports no
            // teachers.
            txtNotext.setText("No Teacher yet Please create");
            imvNoData.setBackground(getResources().getDrawable(R.drawable.ic_no_teacher));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // A swipe reloads the whole list from the server.
        getAllTeacher();
    }
    private void getAllTeacher(){
        // With no connection, no request is made: the spinner stops and a no-internet snackbar
        // appears.
        if (Util.hasInternet(Env.currentActivity)) {
            Call<TeacherListData> call = App.getClient().create(RxService.class).get_teacher(Config.getToken());
            call.enqueue(new Callback<TeacherListData>() {
                @Override
                public void onResponse(Call<TeacherListData> call, Response<TeacherListData> response) {
                    // The spinner stops on every response, whatever its status code.
                    swipeToRefresh.setRefreshing(false);
                    if (response.body() != null) {
                        teacherListData = response.body();
                        // A total of 1 or more shows the list with a new adapter, which replaces
                        // any earlier one. A total of 0 hides the list and shows the empty state.
                        if (teacherListData.getTotal() >= 1)
                        {
                            llNoTeacher.setVisibility(View.GONE);
                            rv_school_list.setVisibility(View.VISIBLE);
                            mAdapter = new TeacherAdapter(onClickListener,
                                    teacherListData.getData(), getContext());
                            rv_school_list.setAdapter(mAdapter);
                        } else {
                            llNoTeacher.setVisibility(View.VISIBLE);
                            rv_school_list.setVisibility(View.GONE);
                        }
                    } else if (response.code() == 400) {
                        try {
                            // For a 400, the error body is parsed as JSON and its "message" field
                            // is shown. Parse or read failures are only printed.
                            JSONObject object = new JSONObject(response.errorBody().string());
                            Util.showErrorSnackBar(coordinatorLayout, object.getString("message"),
                                    Env.currentActivity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (response.code() == 403) {
                        // A 403 logs the user out and closes the host activity. Any other non-body
                        // status code changes nothing but the spinner.
                        Util.doLogOut(Env.currentActivity);
                        getActivity().finish();
                    }

                }

                @Override
                public void onFailure(Call<TeacherListData> call, Throwable t) {
                    // On a network failure, only the error is logged and the spinner stopped.
                    Log.e("fail", t.toString());
                    swipeToRefresh.setRefreshing(false);
                }
            });
        } else {
            swipeToRefresh.setRefreshing(false);
            Util.showErrorSnackBar(coordinatorLayout,
                    getResources().getString(R.string.no_internet), Env.currentActivity);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the list only when a child screen returns result code 111. The request code is
        // not checked.
        if (resultCode == 111){
            getAllTeacher();
        }
    }

    private void delete(String uuid){
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            // Builds the path as, for example, uuid "abc" with isWarning false giving
            // "users/abc?force_execution=false".
            Call<GenericData> call = App.getClient().create(RxService.class)
                    .delete(Config.getToken(), "users" +
                            "/"+uuid+"?force_execution="+isWarning);
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    // The progress dialog is closed before any result is handled.
                    Util.dismissProDialog();
                    if (response.body() != null)
                    {
                        GenericData data = response.body();

                        // A body with a status other than 200, such as 201, falls through to the
                        // error snackbar with the server's message.
                        if (response.code() == 200){
                            // The server may ask for confirmation; the next request then forces the deletion
                            if (data.isWarning()) {
                                // Set before re-showing the dialog so the next YES sends
                                // force_execution=true; the next delete icon tap resets it.
                                isWarning =true;
                                yesnoDialog = Util.showOkDialog(onClickListener, data.getMessage(),
                                        true, "YES", "NO");
                            } else {
                                // A plain success clears the force flag, shows the message, and
                                // reloads the list 1000 ms later.
                                isWarning = false;
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getAllTeacher();
                                    }
                                }, 1000);
                                Util.showSuccessSnackBar(coordinatorLayout, data.getMessage(),
                                        Env.currentActivity);
                            }

                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, data.getMessage(),
                                    Env.currentActivity);

                        }


                    } else if (response.code() == 400 || response.code() == 403) {
                        try{
                            JSONObject object = new JSONObject(response.errorBody().string());
                            Util.showErrorSnackBar(coordinatorLayout, object.getString("message"),
                                    Env.currentActivity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    // A network failure only closes the progress dialog and logs the error. The
                    // chosen teacher and isWarning stay as they are.
                    Log.e("fail", t.toString());
                    Util.dismissProDialog();
                }
            });
        } else {
            // Offline, no progress dialog is shown and no request is sent.
            Util.showErrorSnackBar(coordinatorLayout,
                    getResources().getString(R.string.no_internet), Env.currentActivity);
        }
    }

}
