/*
 * Changes the signed-in user's password: it checks three input fields and sends the old and new
 * passwords to the change_password service, with the user id and token stored in Config. Control
 * runs from onCreate through init, which wires the clicks. onClick then checks connectivity and
 * calls changePassword, which shows the shared progress dialog before it queues the request. The
 * callback dismisses that dialog first and then reports the outcome. A 200 reply closes the
 * screen.
 */
package com.os.future.views.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.os.future.R;
import com.os.future.application.App;
import com.os.future.config.Config;
import com.os.future.schooladmin.dao.GenericData;
import com.os.future.utility.RxService;
import com.os.future.utility.Util;
import com.os.future.views.BaseView.BaseActivity;
import com.os.future.views.BaseView.Env;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the signed-in user replace the password. It is opened from the drawer of the admin, teacher
 * and student homes, without extras; the account is the one stored in Config at sign-in.
 */
public class ChangePasswordActivity extends BaseActivity {

    /**
     * Anchor for every snackbar on this screen. If it is null, Util falls back to the activity's
     * content view.
     */
    private CoordinatorLayout coordinatorLayout;

    private EditText edtOldPassword, edtNewPassword, edtConfirmPassword;

    private Button btnSubmit;

    private ImageView imvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pan mode shifts the window so that the focused field stays above the keyboard, instead
        // of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_change_password);

        // Must follow setContentView, or findViewById returns null. The resulting exception is
        // swallowed, and the buttons would stay unwired.
        init();
    }


    /**
     * Finds the views and wires the back and submit buttons. Any exception is only printed.
     */
    private void init() {
        try {
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

            edtOldPassword = (EditText) findViewById(R.id.edtOldPassword);
            edtNewPassword = (EditText) findViewById(R.id.edtNewPassword);
            edtConfirmPassword = (EditText) findViewById(R.id.edtConfirmPassword);

            imvBack = (ImageView) findViewById(R.id.imvBack);
            btnSubmit = (Button) findViewById(R.id.btnSubmit);
            imvBack.setOnClickListener(this);
            btnSubmit.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Without a connection only a snackbar is shown and no request is made.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imvBack:
                finish();
                break;

            case R.id.btnSubmit:

                // BaseActivity set Env.currentActivity to this screen in onCreate and onResume, so
                // the check and the snackbar use this activity.
                if (Util.hasInternet(Env.currentActivity)) {
                    changePassword();
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet),
                            Env.currentActivity);
                }

                break;
        }
    }


    /**
     * Checks run in order: the old password must be present, then the new one, then the
     * confirmation must equal it. Only the first failing rule is reported. Values are trimmed, as
     * on sign-in.
     */
    private void changePassword() {
        try {
            // Trimming treats " abc " as "abc", and a field of only spaces counts as empty.
            String oldPassword = edtOldPassword.getText().toString().trim();
            String password = edtNewPassword.getText().toString().trim();
            String confirmPassword = edtConfirmPassword.getText().toString().trim();

            if (TextUtils.isEmpty(oldPassword)) {
                edtOldPassword.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout,
                        getResources().getString(R.string.please_enter_old_password),
                        Env.currentActivity);
            } else if (TextUtils.isEmpty(password)) {
                edtNewPassword.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout,
                        getResources().getString(R.string.please_enter_new_password),
                        Env.currentActivity);
            } else if (!password.equals(confirmPassword)) {
                // The cursor goes to the end of the confirmation so that the user can correct it.
                edtConfirmPassword.setSelection(edtConfirmPassword.length());
                Util.showErrorSnackBar(coordinatorLayout,
                        getResources().getString(R.string.password_not_match),
                        Env.currentActivity);
            } else {
                // Every callback path dismisses it first.
                Util.showProDialog(Env.currentActivity);

                HashMap<String, Object> hashMap = new HashMap<>();

                // Only the old and new passwords are sent. The confirmation is checked locally and
                // never reaches the server.
                hashMap.put("old_password", oldPassword);
                hashMap.put("password", password);

                Call<GenericData> call = App.getClient().create(RxService.class).
                        change_password(Config.getUserUuid(), Config.getToken(), hashMap);
                call.enqueue(new Callback<GenericData>() {
                    @Override
                    public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                        Util.dismissProDialog();
                        if (response.body() != null) {
                            GenericData getResponse = response.body();

                            // Retrofit parses a body only for 2xx replies, so a 2xx code other
                            // than 200 falls into the snackbar branch below.
                            if (response.code() == 200) {
                                Util.showCenteredToast(getResponse.getMessage());
                                // The toast is shown before finish so that it stays visible after
                                // the screen closes.
                                finish();
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getResponse.getMessage(),
                                        Env.currentActivity);
                            }
                        } else if (response.errorBody() != null) {
                            // An error reply has no parsed body, so its "message" field is read
                            // from the raw error JSON.
                            try {
                                // string() consumes the error stream, so the error body can be
                                // read only once.
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                Util.showErrorSnackBar(coordinatorLayout, jObjError.getString("message"),
                                        Env.currentActivity);

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GenericData> call, Throwable t) {
                        // On a transport failure the dialog closes and the fields keep their
                        // values for another try. Nothing else is shown to the user.
                        Log.e("fail", t.toString());
                        Util.dismissProDialog();

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
