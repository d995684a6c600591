/*
 * Shows the school's classes in a swipe-to-refresh RecyclerView fetched with the stored token, and
 * deletes a class after a YES/NO confirmation. The adapter gets this fragment as its click
 * listener, so delete taps arrive in onClick with the view holder and class item read from view
 * tags. The chosen item waits in mClassData until YES sends the delete. A server warning loops
 * back to the same dialog with isWarning set, so the next YES forces the delete. The list reloads
 * on pull, one second after a successful delete, and when the host forwards result code 113.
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
import com.os.future.schooladmin.adapter.ClassAdapter;
import com.os.future.schooladmin.dao.ClassData;
import com.os.future.schooladmin.dao.GenericData;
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

public class ClassFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeToRefresh;
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView rv_school_list;
    private View.OnClickListener onClickListener;
    private ClassData classData;
    private ClassAdapter mAdapter;
    private TextView txtNotext;
    private LinearLayout llNoTeacher;
    private Dialog yesnoDialog;
    private ImageView imvNoData;
    /**
     * The class picked by the last delete tap. The YES button deletes this item, and it stays set
     * after the dialog closes; it is null until the first delete tap.
     */
    private ClassData.DataBean mClassData = null;
    /**
     * Set to true after the server returns a delete warning. The next confirmation then resends
     * the delete with force_execution=true. It resets to false on each new delete tap and after a
     * delete goes through without a warning.
     */
    private boolean isWarning = false;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the teacher list layout; initView replaces its empty-state text and image with
        // class versions. The first load starts as soon as the views are bound.
        View view = inflater.inflate(R.layout.fragment_teacher, container, false);
        initView(view);
        getAllClass();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // YES on the confirmation, whether it came from a delete tap or from a server warning;
            // it deletes mClassData using the current isWarning value.
            case R.id.txtOk_auth:
                if (yesnoDialog != null && yesnoDialog.isShowing()) {
                    yesnoDialog.dismiss();
                }
                deleteClass(mClassData.getUuid());
                break;
            case R.id.txtNo_auth:
                if (yesnoDialog != null && yesnoDialog.isShowing()) {
                    yesnoDialog.dismiss();
                }
                break;

            case R.id.imvDelete:
                // The view holder and class item are read from tags on the tapped delete view,
                // keyed by the btnSignIn and btnSubmit ids. Both tags must be set there for the
                // casts and the animation call to work.
                ClassAdapter.MyViewHolder myViewHolder = (ClassAdapter.MyViewHolder) v.getTag(R.id.btnSignIn);
                mClassData = (ClassData.DataBean) v.getTag(R.id.btnSubmit);
                // Each new tap starts an unforced delete, so a warning left over from an earlier
                // item does not force this one.
                isWarning = false;
                Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                myViewHolder.imvDelete.startAnimation(shake);
                // The dialog waits 500 ms so the shake can play first. The dialog is given this
                // fragment as its listener, so its buttons come back to onClick.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        yesnoDialog = Util.showOkDialog(onClickListener, "Are you sure you want to delete this class?", true, "YES", "NO");
                    }
                }, 500);
                break;
        }
    }

    private void initView(View view) {
        try {
            onClickListener = this;
            llNoTeacher = (LinearLayout) view.findViewById(R.id.llNoTeacher);
            swipeToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
            coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);

            // Scheme colors for animation
            swipeToRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.baseColor, R.color.colorPrimaryDark);
            // A pull calls onRefresh, which reloads the whole list.
            swipeToRefresh.setOnRefreshListener(this);

            rv_school_list = (RecyclerView) view.findViewById(R.id.rv_school_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            rv_school_list.setLayoutManager(layoutManager);
            rv_school_list.setItemAnimator(new DefaultItemAnimator());

            txtNotext = (TextView) view.findViewById(R.id.txtNotext);
            imvNoData = (ImageView) view.findViewById(R.id.imvNoData);
            txtNotext.setText("No Class yet Please create");
            imvNoData.setBackground(getResources().getDrawable(R.drawable.ic_no_class));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        getAllClass();
    }

    private void getAllClass() {
        // With no connection the spinner stops and a snackbar shows; no request is made.
        if (Util.hasInternet(Env.currentActivity)) {
            App.getClient().create(RxService.class).get_class(Config.getToken()).enqueue(new Callback<ClassData>() {
                @Override
                public void onResponse(Call<ClassData> call, Response<ClassData> response) {
                    // The refresh indicator stops on every response, whatever its code, and in
                    // onFailure too.
                    swipeToRefresh.setRefreshing(false);
                    if (response.body() != null) {

                        classData = response.body();
                        // The total field, not the list size, chooses between the list and the
                        // empty panel. Each successful load builds a new adapter; when the total
                        // is 0 the previous adapter stays attached but hidden.
                        if (classData.getTotal() >= 1) {
                            llNoTeacher.setVisibility(View.GONE);
                            rv_school_list.setVisibility(View.VISIBLE);
                            mAdapter = new ClassAdapter(onClickListener, classData.getData(), getContext(), coordinatorLayout);
                            rv_school_list.setAdapter(mAdapter);
                        } else {
                            llNoTeacher.setVisibility(View.VISIBLE);
                            rv_school_list.setVisibility(View.GONE);
                        }
                    } else if (response.code() == 400) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            Util.showErrorSnackBar(coordinatorLayout, jsonObject.getString("message"), Env.currentActivity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (response.code() == 403) {
                        Util.doLogOut(Env.currentActivity);
                        getActivity().finish();
                    }
                }

                @Override
                public void onFailure(Call<ClassData> call, Throwable t) {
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
        // Only result code 113, the code the host routes here, reloads the list; any other code is
        // ignored.
        if (resultCode == 113) {
            getAllClass();
        }
    }


    /**
     * Sends the delete to a path on the app's server with the current force flag. A 200 response
     * carrying a warning asks again instead of deleting. Otherwise the list reloads after 1 s
     * while the success message shows.
     */
    private void deleteClass(String Uuid) {
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            // Example: the first YES for a class with uuid u sends
            // "class/u?force_execution=false". If the server answers 200 with a warning, isWarning
            // becomes true and the next YES sends "class/u?force_execution=true".
            App.getClient().create(RxService.class).deleteClass(Config.getToken(), "class/" + Uuid + "?force_execution=" + isWarning).enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    if (response.body() != null) {
                        GenericData mGenericData = response.body();
                        if (response.code() == 200) {
                            if (mGenericData.isWarning()) {
                                isWarning = true;
                                yesnoDialog = Util.showOkDialog(onClickListener, mGenericData.getMessage(), true, "YES", "NO");
                            } else {
                                isWarning = false;
                                // The reload waits one second while the success snackbar shows.
                                // isWarning is cleared so the next delete starts unforced.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getAllClass();
                                    }
                                }, 1000);
                                Util.showSuccessSnackBar(coordinatorLayout, mGenericData.getMessage(), Env.currentActivity);
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, mGenericData.getMessage(), Env.currentActivity);
                        }
                    } else if (response.code() == 400 || response.code() == 403) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            Util.showErrorSnackBar(coordinatorLayout, jsonObject.getString("message"), Env.currentActivity);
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
