/*
 * Shows the splash layout for three seconds, then picks the first screen from the session saved in
 * Config. A stored user id other than -1 opens the home screen for the stored role name; anything
 * else opens SignInActivity. The delayed step is posted through one Handler, which onDestroy
 * clears. Each branch finishes the splash, so Back does not return to it.
 */
package com.os.future.views.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.os.future.R;
import com.os.future.config.Config;
import com.os.future.schooladmin.views.activity.SchoolAdminHomeActivity;
import com.os.future.student.views.activity.StudentHomeActivity;
import com.os.future.superadmin.views.activity.SuperAdminHomeActivity;
import com.os.future.teacher.views.activity.TeacherHomeActivity;
import com.os.future.utility.Util;
import com.os.future.views.BaseView.BaseActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends BaseActivity {

    public static final int RequestPermissionCode = 1;

    /**
     * Delay in milliseconds before goNextScreen runs: 3000 ms, or three seconds.
     */
    private static int SPLASH_TIME_OUT = 3000;

    /**
     * Created while the activity object is built on the main thread, so the posted step runs on
     * the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        init();
    }

    private void init() {
        try {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    goNextScreen();
                }
            }, SPLASH_TIME_OUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void goNextScreen() {
        try {
            // Any user id other than -1 is treated as a stored session; SignInActivity saves the
            // user id together with the role name on a successful login.
            if (Config.getUserId() != -1) {
                if (Config.getRoleName().equalsIgnoreCase("super-admin")) {
                    startActivity(new Intent(SplashActivity.this, SuperAdminHomeActivity.class));
                    finish();
                } else if (Config.getRoleName().equalsIgnoreCase("admin")) {
                    startActivity(new Intent(SplashActivity.this, SchoolAdminHomeActivity.class));
                    finish();
                } else if (Config.getRoleName().equalsIgnoreCase("teacher")) {
                    startActivity(new Intent(SplashActivity.this, TeacherHomeActivity.class));
                    finish();
                } else if (Config.getRoleName().equalsIgnoreCase("student")) {
                    startActivity(new Intent(SplashActivity.this, StudentHomeActivity.class));
                    finish();
                } else {
                    Util.showCenteredToast("This feature coming soon.");
                    startActivity(new Intent(SplashActivity.this, SignInActivity.class));
                    finish();
                }
            } else {
                startActivity(new Intent(SplashActivity.this, SignInActivity.class));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Drops the pending move on, so a splash left by Back opens no screen afterwards.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    // Logs the Base64 SHA hash of each signing certificate of the given package.
    private void getKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.octal.cargofeb", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" selects SHA-1 in the standard Java providers; the digest is Base64-encoded
                // only for the log line.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
        }
    }

    /**
     * No view on this screen is given a click listener, so this handler does nothing.
     */
    @Override
    public void onClick(View v) {

    }
}
