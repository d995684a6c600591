/*
 * Signs a user in by email and password, stores the returned session in Config and opens the home
 * screen that matches the role name; the same screen also starts the forgotten-password flow. A
 * tap on the sign-in button or the forgot-password text first checks connectivity, then doSignIn
 * or sendOTP validates the email field and sends one asynchronous request through RxService. When
 * the login reply lists more accounts, the typed credentials are kept in tempEmail and
 * tempPassword, and showDialogAccount opens a list whose rows call back into onClick. That click
 * closes the list and calls switchAccounts, which logs in again with the chosen id. Each request
 * shows the progress dialog before it is sent, and each callback dismisses it first.
 */
package com.os.future.views.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.future.R;
import com.os.future.application.App;
import com.os.future.config.Config;
import com.os.future.custom.CircleImageView;
import com.os.future.dao.LoginData;
import com.os.future.schooladmin.dao.GenericData;
import com.os.future.schooladmin.views.activity.SchoolAdminHomeActivity;
import com.os.future.student.views.activity.StudentHomeActivity;
import com.os.future.superadmin.adapter.SwitchAccountAdapter;
import com.os.future.superadmin.views.activity.SuperAdminHomeActivity;
import com.os.future.teacher.views.activity.TeacherHomeActivity;
import com.os.future.utility.RxService;
import com.os.future.utility.Util;
import com.os.future.views.BaseView.BaseActivity;
import com.os.future.views.BaseView.Env;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInActivity extends BaseActivity {

    /**
     * Root view that every error and success snackbar on this screen is attached to.
     */
    private CoordinatorLayout coordinatorLayout;

    private EditText edtMobileEmail, edtPassword;

    private Button btnSignIn;

    private TextView txtForgotPassword;

    /**
     * Image options for the logo: cached in memory and on disk and rotated by EXIF data; built in
     * onCreate before init uses them.
     */
    private DisplayImageOptions options;

    private CircleImageView imvLogo;

    /**
     * Holds the activity itself, set in init and handed to SwitchAccountAdapter, so taps on
     * account rows arrive in this class's onClick.
     */
    private View.OnClickListener onClickListener;

    /**
     * Credentials from the last successful sign-in whose reply listed several accounts;
     * switchAccounts resends them with the chosen id. Both stay empty strings until such a reply
     * arrives.
     */
    private String tempEmail = "";
    private String tempPassword = "";

    /**
     * Account chooser built by showDialogAccount; it is set only after a login reply with
     * accounts, which is also the only time its rows exist to send a rel_new click.
     */
    private Dialog switchDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pans the window instead of resizing it when the keyboard opens, so the layout keeps its
        // size while the fields are edited.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_signin);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // Must run after setContentView and after options is built, because init looks up views in
        // the layout and passes options to the logo load.
        init();
    }


    private void init() {
        try {

            onClickListener = this;

            edtMobileEmail = (EditText) findViewById(R.id.edtMobileEmail);
            txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
            imvLogo = (CircleImageView) findViewById(R.id.imvLogo);

            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

            edtPassword = (EditText) findViewById(R.id.edtPassword);

            btnSignIn = (Button) findViewById(R.id.btnSignIn);
            btnSignIn.setOnClickListener(this);
            txtForgotPassword.setOnClickListener(this);

            // The logo URL is saved in Config by a successful login; when none has been saved yet,
            // no image load is started.
            if (!TextUtils.isEmpty(Config.getLogoImg())) {
                ImageLoader.getInstance().displayImage(Config.getLogoImg(), imvLogo, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles the three clickable ids. Each path checks connectivity through Util.hasInternet and
     * shows the no-internet snackbar instead of sending a request when it fails.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignIn:

                if (Util.hasInternet(Env.currentActivity)) {
                    doSignIn();
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet),
                            Env.currentActivity);
                }

                break;


            // an account row in the switch-account dialog
            case R.id.rel_new:

                if (Util.hasInternet(Env.currentActivity)) {
                    // Closes the account chooser before the switch request starts;
                    // setCancelable(false) in showDialogAccount stops Back and outside taps from
                    // closing it.
                    if (switchDialog.isShowing()) {
                        switchDialog.cancel();
                    }

                    // The tapped row carries its LoginData.UsersBean as its tag; that bean's id
                    // picks the account to log in as.
                    switchAccounts(((LoginData.UsersBean) v.getTag()).getId());
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet),
                            Env.currentActivity);
                }


                break;


            // Uses the address typed in the sign-in email field, so the user must fill it in
            // before tapping.
            case R.id.txtForgotPassword:

                if (Util.hasInternet(Env.currentActivity)) {
                    sendOTP();
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet),
                            Env.currentActivity);
                }

                break;


        }
    }


    /**
     * Checks the inputs in a fixed order (empty email, malformed email, empty password) and stops
     * at the first problem with a snackbar; the login call is sent only when all three pass.
     * Example: an empty email with a typed password shows only the enter-email message and sends
     * nothing.
     */
    private void doSignIn() {
        try {
            String email = edtMobileEmail.getText().toString().trim();
            String password = edtPassword.getText().toString().trim();

            if (TextUtils.isEmpty(email)) {
                // Moves the cursor to the end of the email text so the user can continue typing
                // there.
                edtMobileEmail.setSelection(edtMobileEmail.length());
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_email_id),
                        Env.currentActivity);
            } else if (!Util.isValidEmail(email)) {
                edtMobileEmail.setSelection(edtMobileEmail.length());
                Util.showErrorSnackBar(coordinatorLayout,
                        getResources().getString(R.string.please_enter_valid_email),
                        Env.currentActivity);
            } else if (TextUtils.isEmpty(password)) {
                // Both values were trimmed, so reaching here means the password field is empty or
                // holds only spaces; the cursor goes to its start.
                edtPassword.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_password),
                        Env.currentActivity);
            } else {
                // The progress dialog shown here is dismissed as the first step of both onResponse
                // and onFailure.
                Util.showProDialog(Env.currentActivity);

                // Request body for the login; the trimmed email is sent under the key username, as
                // switchAccounts also does.
                HashMap<String, Object> hashMap = new HashMap<>();

                hashMap.put("username", email);
                hashMap.put("password", password);

                // A new RxService proxy is created from App's client on every call.
                Call<LoginData> call = App.getClient().create(RxService.class).
                        login_api_call(hashMap);
                // enqueue sends the request in the background and calls back on completion, so
                // doSignIn returns before any reply is handled.
                call.enqueue(new Callback<LoginData>() {
                    @Override
                    public void onResponse(Call<LoginData> call, Response<LoginData> response) {
                        Util.dismissProDialog();
                        if (response.body() != null) {
                            LoginData getResponse = response.body();

                            // Only code 200 counts as success; a reply with a parsed body and any
                            // other code shows the body's message instead.
                            if (response.code() == 200) {
                                // The whole session is stored before any screen opens;
                                // SplashActivity reads the saved user id and role name on the next
                                // launch to skip this screen.
                                Config.setToken(getResponse.getToken());
                                Config.setRoleId(getResponse.getRole().getId());
                                Config.setRoleName(getResponse.getRole().getName());
                                Config.setUserId(getResponse.getUser().getId());
                                Config.setUserUuid(getResponse.getUser().getUuid());
                                Config.setEmail(getResponse.getUser().getEmail());
                                Config.setFirstName(getResponse.getUser().getFirst_name());
                                Config.setLastName(getResponse.getUser().getLast_name());
                                Config.setUserStatus(getResponse.getUser().getActive());
                                Config.setLoginType(getResponse.getUser().getType());
                                Config.setExtra_fields(getResponse.getUser().getExtra_fields());
                                Config.setMobileNumber(getResponse.getUser().getPhone_number());
                                Config.setLogoImg(getResponse.getUser().getLogo());

                                // A non-empty users list means the login covers several accounts:
                                // the session just stored stays in Config, but the choice of home
                                // screen waits for the chooser and a second login through
                                // switchAccounts.
                                if (getResponse.getUsers() != null && getResponse.getUsers().size() > 0) {
                                    // Saved from this request's validated values, not read again
                                    // from the fields, so edits made after this point do not
                                    // change what the switch sends.
                                    tempEmail = email;
                                    tempPassword = password;

                                    showDialogAccount(getResponse.getUsers());
                                } else {


                                    // Role names are compared ignoring case, so "Admin" and
                                    // "ADMIN" both open the school admin home. Each match starts
                                    // its home screen and finishes this activity, so Back does not
                                    // return to sign-in.
                                    if (getResponse.getRole().getName().equalsIgnoreCase("super-admin")) {
                                        Intent i = new Intent(SignInActivity.this, SuperAdminHomeActivity.class);
                                        startActivity(i);
                                        finish();
                                    } else if (getResponse.getRole().getName().equalsIgnoreCase("admin")) {
                                        Intent i = new Intent(SignInActivity.this, SchoolAdminHomeActivity.class);
                                        startActivity(i);
                                        finish();
                                    } else if (getResponse.getRole().getName().equalsIgnoreCase("teacher")) {
                                        Intent i = new Intent(SignInActivity.this, TeacherHomeActivity.class);
                                        startActivity(i);
                                        finish();
                                    } else if (getResponse.getRole().getName().equalsIgnoreCase("student")) {
                                        Intent i = new Intent(SignInActivity.this, StudentHomeActivity.class);
                                        startActivity(i);
                                        finish();
                                    } else {
                                        // Any other role name keeps this screen open with a
                                        // message; the session fields above are already stored at
                                        // this point.
                                        Util.showErrorSnackBar(coordinatorLayout,
                                                "This feature coming soon.",
                                                Env.currentActivity);
                                    }

                                }
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getResponse.getMessage(),
                                        Env.currentActivity);
                            }
                        } else {
                            // A 400 or 403 reply has no parsed body, so its "message" field is
                            // read from the raw error JSON. Any other code without a body shows
                            // the code and its reason phrase.
                            if (response.code() == 400 || response.code() == 403) {
                                try {
                                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                                    Util.showErrorSnackBar(coordinatorLayout, jObjError.getString("message"),
                                            Env.currentActivity);

                                } catch (JSONException e1) {
                                    // A body that is not JSON or has no message key is only
                                    // printed here, so the user sees no message once the progress
                                    // dialog has closed.
                                    e1.printStackTrace();
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                            } else {
                                // Example: a 500 reply with the reason phrase "Internal Server
                                // Error" shows "500 Internal Server Error".
                                Util.showErrorSnackBar(coordinatorLayout, response.code() + " " + response.message(),
                                        Env.currentActivity);
                            }
                        }
                    }

                    // A network or conversion failure logs the error, closes the progress dialog
                    // and shows the no-internet message.
                    @Override
                    public void onFailure(Call<LoginData> call, Throwable t) {
                        Log.e("fail", t.toString());
                        Util.dismissProDialog();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet),
                                Env.currentActivity);

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Logs in again with the saved credentials plus the chosen account id, then stores that
     * account's session, in the same fields as doSignIn.
     */
    private void switchAccounts(int userId) {
        try {

            Util.showProDialog(Env.currentActivity);

            HashMap<String, Object> hashMap = new HashMap<>();

            hashMap.put("username", tempEmail);
            hashMap.put("password", tempPassword);
            // Adds the chosen account's id to the same login body; the username and password are
            // the ones saved by doSignIn.
            hashMap.put("id", userId);

            Call<LoginData> call = App.getClient().create(RxService.class).
                    login_api_call(hashMap);
            call.enqueue(new Callback<LoginData>() {
                @Override
                public void onResponse(Call<LoginData> call, Response<LoginData> response) {
                    // As in doSignIn, the progress dialog is closed before the reply is examined.
                    Util.dismissProDialog();
                    if (response.body() != null) {
                        LoginData getResponse = response.body();

                        if (response.code() == 200) {
                            Config.setToken(getResponse.getToken());
                            Config.setRoleId(getResponse.getRole().getId());
                            Config.setRoleName(getResponse.getRole().getName());
                            Config.setUserId(getResponse.getUser().getId());
                            Config.setUserUuid(getResponse.getUser().getUuid());
                            Config.setEmail(getResponse.getUser().getEmail());
                            Config.setFirstName(getResponse.getUser().getFirst_name());
                            Config.setLastName(getResponse.getUser().getLast_name());
                            Config.setUserStatus(getResponse.getUser().getActive());
                            Config.setLoginType(getResponse.getUser().getType());
                            Config.setExtra_fields(getResponse.getUser().getExtra_fields());
                            Config.setMobileNumber(getResponse.getUser().getPhone_number());
                            Config.setLogoImg(getResponse.getUser().getLogo());


                            // This reply is not checked for a users list, so it always leads to a
                            // role screen or the unknown-role message and never reopens the
                            // chooser.
                            if (getResponse.getRole().getName().equalsIgnoreCase("super-admin")) {
                                Intent i = new Intent(SignInActivity.this, SuperAdminHomeActivity.class);
                                startActivity(i);
                                finish();
                            } else if (getResponse.getRole().getName().equalsIgnoreCase("admin")) {
                                Intent i = new Intent(SignInActivity.this, SchoolAdminHomeActivity.class);
                                startActivity(i);
                                finish();
                            } else if (getResponse.getRole().getName().equalsIgnoreCase("teacher")) {
                                Intent i = new Intent(SignInActivity.this, TeacherHomeActivity.class);
                                startActivity(i);
                                finish();
                            } else if (getResponse.getRole().getName().equalsIgnoreCase("student")) {
                                Intent i = new Intent(SignInActivity.this, StudentHomeActivity.class);
                                startActivity(i);
                                finish();
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout,
                                        "Coming soon this feature",
                                        Env.currentActivity);
                            }
                        } else {

                            Util.showErrorSnackBar(coordinatorLayout, getResponse.getMessage(),
                                    Env.currentActivity);
                        }
                    } else {
                        // Error replies are handled as in doSignIn: 400 and 403 read "message"
                        // from the error JSON, and other codes show the code with its reason
                        // phrase.
                        if (response.code() == 400 || response.code() == 403) {
                            try {
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                Util.showErrorSnackBar(coordinatorLayout, jObjError.getString("message"),
                                        Env.currentActivity);

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, response.code() + " " + response.message(),
                                    Env.currentActivity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<LoginData> call, Throwable t) {
                    Log.e("fail", t.toString());
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet),
                            Env.currentActivity);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts the forgotten-password flow. Only the email field is validated, with the same two
     * checks as doSignIn, and the address is then posted through send_otp.
     */
    private void sendOTP() {
        try {
            String email = edtMobileEmail.getText().toString().trim();

            if (TextUtils.isEmpty(email)) {
                edtMobileEmail.setSelection(edtMobileEmail.length());
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_email_id),
                        Env.currentActivity);
            } else if (!Util.isValidEmail(email)) {
                edtMobileEmail.setSelection(edtMobileEmail.length());
                Util.showErrorSnackBar(coordinatorLayout,
                        getResources().getString(R.string.please_enter_valid_email),
                        Env.currentActivity);
            } else {
                Util.showProDialog(Env.currentActivity);

                HashMap<String, Object> hashMap = new HashMap<>();

                // The address is sent under the key email, not username as in the login body.
                hashMap.put("email", email);

                Call<GenericData> call = App.getClient().create(RxService.class).
                        send_otp(hashMap);
                call.enqueue(new Callback<GenericData>() {
                    @Override
                    public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                        Util.dismissProDialog();
                        if (response.body() != null) {
                            GenericData getResponse = response.body();

                            // On 200 the success message is shown and ForgotPasswordActivity opens
                            // with the address. This activity is not finished, so Back from there
                            // returns here.
                            if (response.code() == 200) {
                                Util.showSuccessSnackBar(coordinatorLayout,
                                        getResponse.getMessage(),
                                        Env.currentActivity);

                                Intent i = new Intent(SignInActivity.this, ForgotPasswordActivity.class);
                                // The callback can read email because the local variable is
                                // effectively final.
                                i.putExtra("email", email);
                                startActivity(i);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getResponse.getMessage(),
                                        Env.currentActivity);
                            }
                        } else {
                            // A 400 or 403 reply is read from the raw error JSON, and any other
                            // code shows the code and its reason phrase, as in the login
                            // callbacks.
                            if (response.code() == 400 || response.code() == 403) {
                                try {
                                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                                    Util.showErrorSnackBar(coordinatorLayout, jObjError.getString("message"),
                                            Env.currentActivity);

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, response.code() + " " + response.message(),
                                        Env.currentActivity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GenericData> call, Throwable t) {
                        Log.e("fail", t.toString());
                        Util.dismissProDialog();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet),
                                Env.currentActivity);

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a new chooser on each call and keeps it in switchDialog, which onClick later cancels;
     * Back and outside taps do not close it. The adapter gets this activity as its click listener,
     * so a row tap arrives in onClick as R.id.rel_new.
     */
    private void showDialogAccount(List<LoginData.UsersBean> models) {

        try {
            switchDialog = new Dialog(SignInActivity.this);
            switchDialog.setCancelable(false);
            switchDialog.setContentView(R.layout.dialog_switch_account);
            RecyclerView recyclerView = switchDialog.findViewById(R.id.rvAccountList);
            SwitchAccountAdapter adapter = new SwitchAccountAdapter(onClickListener, models);
            recyclerView.setAdapter(adapter);
            // A default LinearLayoutManager places the account rows in one vertical list.
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            switchDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
