package com.os.future.views.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.os.future.R;
import com.os.future.application.App;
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
 * Second step of the forgotten-password flow. SignInActivity opens it after the server has mailed
 * an OTP, passing the address as the "email" extra. The user enters the OTP and a new password;
 * after a successful reset the screen closes and sign-in is shown again.
 */
public class ForgotPasswordActivity extends BaseActivity {

    private CoordinatorLayout coordinatorLayout;

    private EditText edtOtp, edtNewPassword, edtConfirmPassword;

    private Button btnSubmit;

    /**
     * Address the OTP was sent to; sent back with the OTP so the server can match them.
     */
    private String email = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_forgot_password);

        try {
            if (getIntent().hasExtra("email")) {
                email = getIntent().getStringExtra("email");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        init();
    }


    /**
     * Finds the views and wires the submit button. Any exception is only printed.
     */
    private void init() {
        try {
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

            edtOtp = (EditText) findViewById(R.id.edtOtp);
            edtNewPassword = (EditText) findViewById(R.id.edtNewPassword);
            edtConfirmPassword = (EditText) findViewById(R.id.edtConfirmPassword);

            btnSubmit = (Button) findViewById(R.id.btnSubmit);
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
            case R.id.btnSubmit:

                if (Util.hasInternet(Env.currentActivity)) {
                    resetPassword();
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet),
                            Env.currentActivity);
                }

                break;
        }
    }


    /**
     * Checks run in order: the OTP must be present, then the new password, then the confirmation
     * must equal it. Only the first failing rule is reported. Values are trimmed, as on sign-in.
     */
    private void resetPassword() {
        try {
            String otp = edtOtp.getText().toString().trim();
            String password = edtNewPassword.getText().toString().trim();
            String confirmPassword = edtConfirmPassword.getText().toString().trim();

            if (TextUtils.isEmpty(otp)) {
                edtOtp.setSelection(edtOtp.length());
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_otp),
                        Env.currentActivity);
            } else if (TextUtils.isEmpty(password)) {
                edtNewPassword.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout,
                        getResources().getString(R.string.please_enter_new_password),
                        Env.currentActivity);
            } else if (!password.equals(confirmPassword)) {
                edtConfirmPassword.setSelection(edtConfirmPassword.length());
                Util.showErrorSnackBar(coordinatorLayout,
                        getResources().getString(R.string.password_not_match),
                        Env.currentActivity);
            } else {
                // Every callback path dismisses it first.
                Util.showProDialog(Env.currentActivity);

                HashMap<String, Object> hashMap = new HashMap<>();

                hashMap.put("email", email);
                hashMap.put("otp", otp);
                hashMap.put("password", password);

                Call<GenericData> call = App.getClient().create(RxService.class).
                        reset_password(hashMap);
                call.enqueue(new Callback<GenericData>() {
                    @Override
                    public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                        Util.dismissProDialog();
                        if (response.body() != null) {
                            GenericData getResponse = response.body();

                            if (response.code() == 200) {
                                // The toast outlives this screen, which closes so that the user
                                // signs in with the new password.
                                Util.showCenteredToast(getResponse.getMessage());
                                finish();
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getResponse.getMessage(),
                                        Env.currentActivity);
                            }
                        } else if (response.errorBody() != null) {
                            // An error reply has no parsed body, so its "message" field is read
                            // from the raw error JSON.
                            try {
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
