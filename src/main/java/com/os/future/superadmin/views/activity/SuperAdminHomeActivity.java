/*
 * Super-admin home screen that lists every school account fetched from the server, with
 * pull-to-refresh, a button to create a school, row taps that open school details, and logout.
 * getAllAccounts runs on create, on each swipe refresh, and whenever a returning activity reports
 * result code 111. Each run checks connectivity, shows a progress dialog and asks the server for
 * the accounts with the stored token. A non-null response with a total of one or more installs a
 * fresh SchoolListAdapter, and a total below one shows the empty-state text instead. Both
 * callbacks dismiss the dialog and stop the refresh spinner, and row taps come back here because
 * this activity is the adapter's listener.
 */
package com.os.future.superadmin.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.os.future.R;
import com.os.future.application.App;
import com.os.future.config.Config;
import com.os.future.superadmin.adapter.SchoolListAdapter;
import com.os.future.superadmin.dao.AccountsData;
import com.os.future.utility.RxService;
import com.os.future.utility.Util;
import com.os.future.views.BaseView.BaseActivity;
import com.os.future.views.BaseView.Env;
import com.os.future.views.activity.SignInActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SuperAdminHomeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private TextView toolbar_title;
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView rv_school_list;
    private AccountsData accountsData;
    private SchoolListAdapter mAdapter;
    private FloatingActionButton fab;
    private SwipeRefreshLayout swipeToRefresh;
    private TextView txtNoDataFound;
    /**
     * Holds this activity; it is passed to each new adapter so that row taps reach onClick with
     * the row's tag.
     */
    private View.OnClickListener onClickListener;
    private Toolbar toolbar;
    private ImageView imvLogout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_admin_home);
        // initView must run first, because the network callbacks use swipeToRefresh,
        // txtNoDataFound and rv_school_list.
        initView();
        getAllAccounts();
    }

    private void initView() {
        try {
            onClickListener = this;
            swipeToRefresh = findViewById(R.id.swipeToRefresh);
            // The refresh spinner cycles through these three colours.
            swipeToRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.baseColor, R.color.colorPrimaryDark);
            swipeToRefresh.setOnRefreshListener(this);

            toolbar_title = findViewById(R.id.toolbar_title);
            txtNoDataFound = findViewById(R.id.txtNoDataFound);
            imvLogout = findViewById(R.id.imvLogout);
            fab = findViewById(R.id.fab);
            fab.setOnClickListener(onClickListener);
            imvLogout.setOnClickListener(onClickListener);

            rv_school_list = findViewById(R.id.rv_school_list);
            // A vertical linear layout stacks one school per row.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

            rv_school_list.setLayoutManager(mLayoutManager);
            rv_school_list.setItemAnimator(new DefaultItemAnimator());

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fab) {
            Intent intent = new Intent(SuperAdminHomeActivity.this, CreateSchoolActivity.class);
            // The request code is 201, but onActivityResult checks only the result code.
            startActivityForResult(intent, 201);

        } else if (id == R.id.rel_new) {
            // The tag is the record set by SchoolListAdapter's bind, and it is sent under
            // "school_details", the key SchoolDetailActivity reads.
            AccountsData.DataBean dataBean = (AccountsData.DataBean) view.getTag();
            Intent intent = new Intent(SuperAdminHomeActivity.this, SchoolDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("school_details", dataBean);
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (id == R.id.imvLogout) {
            // Stored preferences are wiped before the sign-in screen opens.
            Config.clearPreferences();
            Intent mainIntent = new Intent(Env.currentActivity, SignInActivity.class);
            // The flags start sign-in as a new task and clear activities above it, and finish()
            // removes this screen so Back does not return to it.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            finish();
        }
    }


    @Override
    public void onRefresh() {
        getAllAccounts();
    }

    private void getAllAccounts() {
        // Env.currentActivity, not this, is used as the context for the check, the dialog and the
        // snackbar.
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            RxService client = App.getClient().create(RxService.class);
            // The call carries the stored token from Config; enqueue runs it off the main thread
            // and delivers the callbacks on the main thread.
            Call<AccountsData> call = client.get_account(Config.getToken());
            call.enqueue(new Callback<AccountsData>() {
                @Override
                public void onResponse(Call<AccountsData> call, Response<AccountsData> response) {
                    // Dismissed first in both callbacks so the dialog never outlives the request.
                    Util.dismissProDialog();
                    swipeToRefresh.setRefreshing(false);
                    // A null body leaves the list and its visibility exactly as they were before
                    // the refresh.
                    if (response.body() != null) {
                        accountsData = response.body();
                        // For example, a total of 0 shows the empty text and hides the list, while
                        // a total of 3 shows the list; the rows themselves come from getData, not
                        // from the total.
                        if (accountsData.getTotal() >= 1) {
                            txtNoDataFound.setVisibility(View.GONE);
                            rv_school_list.setVisibility(View.VISIBLE);
                            // A new adapter replaces the old one on every successful load, so the
                            // whole list is rebound.
                            mAdapter = new SchoolListAdapter(onClickListener, accountsData.getData());
                            rv_school_list.setAdapter(mAdapter);
                        } else {
                            txtNoDataFound.setVisibility(View.VISIBLE);
                            rv_school_list.setVisibility(View.GONE);
                        }


                    }
                }

                @Override
                public void onFailure(Call<AccountsData> call, Throwable t) {
                    // A failure is only logged, so the screen keeps whatever it showed before.
                    Log.e("fail", t.toString());
                    Util.dismissProDialog();
                    swipeToRefresh.setRefreshing(false);

                }
            });
        } else {
            // Without internet no dialog was shown, so only the snackbar appears and the spinner
            // is stopped.
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
            swipeToRefresh.setRefreshing(false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity returning result 111 triggers a reload, whatever request code started it.
        if (resultCode == 111) {
            getAllAccounts();

        }
    }
}
