/*
 * Runs the school admin's main screen, where a navigation drawer swaps one fragment in
 * frame_layout, sets the toolbar title and shows or hides the floating add button. The key shared
 * state is selectedFragment. manageTabs replaces it, the fab handler picks a create screen from
 * its type, and onActivityResult forwards a result to it only when its type matches the result
 * code. The screen opens on the home fragment with the fab hidden and the admin's first name and
 * logo taken from Config. Logout is reachable from the drawer item and from the header icon.
 */
package com.os.future.schooladmin.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.future.R;
import com.os.future.config.Config;
import com.os.future.custom.CircleImageView;
import com.os.future.schooladmin.views.fragment.ClassFragment;
import com.os.future.schooladmin.views.fragment.HomeFragment;
import com.os.future.schooladmin.views.fragment.StudentFragment;
import com.os.future.schooladmin.views.fragment.TeacherFragment;
import com.os.future.utility.Util;
import com.os.future.views.BaseView.BaseActivity;
import com.os.future.views.BaseView.Env;
import com.os.future.views.activity.ChangePasswordActivity;

public class SchoolAdminHomeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llMenu;
    private CoordinatorLayout coordinatorLayout;
    private ImageView imvLogout;
    /**
     * Holds this activity, so the logout icon, fab and menu row all report to the single onClick
     * below.
     */
    private View.OnClickListener onClickListener;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Built in onCreate before initView runs, so setDataOnUi can use it for the logo; the image is
     * cached in memory and on disk, and EXIF orientation is applied.
     */
    private DisplayImageOptions options;
    private FloatingActionButton fab;
    private TextView toolbar_title;
    private CircleImageView imvLogo;
    private FrameLayout frame_layout;
    /**
     * The fragment now in frame_layout. The fab handler and onActivityResult branch on its runtime
     * type, so each tab switch must go through manageTabs (or the first replace in initView) to
     * keep it current.
     */
    private Fragment selectedFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView finds its views in this layout, so the layout must be set first.
        setContentView(R.layout.activity_school_admin_home);
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
        initView();
    }

    private void initView() {
        // Any exception during setup is printed and swallowed, so the screen can stay partly wired
        // instead of crashing.
        try {
            onClickListener = this;
            navigationView = (NavigationView)findViewById(R.id.nv);
            // The logo sits in the drawer's header view, not in the activity layout, so it is
            // looked up through header view 0.
            View headerview = navigationView.getHeaderView(0);
            frame_layout = (FrameLayout)findViewById(R.id.frame_layout);
            drawerLayout = (DrawerLayout) findViewById(R.id.activity_main);
            imvLogo = (CircleImageView) headerview.findViewById(R.id.imvLogo);
            actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
            drawerLayout.addDrawerListener(actionBarDrawerToggle);
            // Matches the toggle's indicator to the drawer's current open or closed state.
            actionBarDrawerToggle.syncState();

            // Home is shown first, in step with the fab being hidden and the title set to the
            // first name further down.
            selectedFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, selectedFragment).commit();

            // Each content item swaps the fragment at once and closes the drawer 300 ms later
            // through a posted Runnable. The indices passed to manageTabs do not follow menu
            // order: teacher is 1, class 2 and student 3. Returning true marks every item as
            // handled, including the two that only show a toast.
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.home:
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    drawerLayout.closeDrawer(Gravity.LEFT,true);
                                }
                            }, 300);
                            manageTabs(0);
                            // fab and toolbar_title are assigned later in initView; this works
                            // because the listener only runs on a later tap, after initView has
                            // finished.
                            SchoolAdminHomeActivity.this.fab.setVisibility(View.GONE);
                            SchoolAdminHomeActivity.this.toolbar_title.setText(Config.getFirstName());
                            break;
                        case R.id.mClass:
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    drawerLayout.closeDrawer(Gravity.LEFT,true);
                                }
                            }, 300);
                            manageTabs(2);
                            SchoolAdminHomeActivity.this.fab.setVisibility(View.VISIBLE);
                            SchoolAdminHomeActivity.this.toolbar_title.setText("Class");
                            break;
                        case R.id.student:
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    drawerLayout.closeDrawer(Gravity.LEFT,true);
                                }
                            }, 300);
                            manageTabs(3);
                            SchoolAdminHomeActivity.this.fab.setVisibility(View.VISIBLE);
                            SchoolAdminHomeActivity.this.toolbar_title.setText("Student");
                            break;
                        case R.id.teacher:
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    drawerLayout.closeDrawer(Gravity.LEFT,true);
                                }
                            }, 300);
                            manageTabs(1);
                            SchoolAdminHomeActivity.this.fab.setVisibility(View.VISIBLE);
                            SchoolAdminHomeActivity.this.toolbar_title.setText("Teacher");
                            break;
                        case R.id.events:
                            Util.showCenteredToast("Coming Soon");
                            break;
                        case R.id.news:
                            Util.showCenteredToast("Coming Soon");
                            break;
                        case R.id.changePassword:
                            Intent intent = new Intent(Env.currentActivity, ChangePasswordActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.logOut:
                            // Logs out through Util, then finishes this activity so it leaves the
                            // back stack.
                            Util.doLogOut(SchoolAdminHomeActivity.this);
                            finish();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });

            llMenu = (LinearLayout)findViewById(R.id.llMenu);
            imvLogout = (ImageView)findViewById(R.id.imvLogout);
            fab = (FloatingActionButton)findViewById(R.id.fab);
            toolbar_title = (TextView)findViewById(R.id.toolbar_title);

            imvLogout.setOnClickListener(onClickListener);
            fab.setOnClickListener(onClickListener);
            llMenu.setOnClickListener(onClickListener);
            fab.setVisibility(View.GONE);

            setDataOnUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The logo is loaded only when a logo URL is stored, so an empty or null value leaves the
     * header image as laid out.
     */
    private void setDataOnUi() {
        try {
           toolbar_title.setText(Config.getFirstName());
            if(!TextUtils.isEmpty(Config.getLogoImg())){
                ImageLoader.getInstance().displayImage(Config.getLogoImg(),imvLogo,options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The menu row and the logout icon share this branch. For the logout icon the code
            // first logs out and finishes; in both cases the left drawer is then toggled.
            case R.id.llMenu:
            case R.id.imvLogout:
                if (v.getId() == R.id.imvLogout) {
                    Util.doLogOut(Env.currentActivity);
                    finish();
                }
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)){
                    drawerLayout.closeDrawer(Gravity.LEFT,true);
                }else {
                    drawerLayout.openDrawer(Gravity.LEFT,true);
                }
                break;

            // The create screen depends on the visible tab, with request codes 201 for a teacher,
            // 202 for a class and 203 for a student. On the home fragment no branch matches and
            // the tap does nothing.
            case R.id.fab:
                if (selectedFragment instanceof TeacherFragment) {
                    Intent intent = new Intent(this, CreateTeacherActivity.class);
                    startActivityForResult(intent, 201);
                } else if (selectedFragment instanceof ClassFragment) {
                    Intent intent = new Intent(this, CreateClassActivity.class);
                    startActivityForResult(intent, 202);
                } else if (selectedFragment instanceof StudentFragment) {
                    Intent intent = new Intent(this, CreateStudentActivity.class);
                    startActivityForResult(intent, 203);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Status", requestCode + " " + resultCode);
        // Routing uses the result code, not the request code. 111 goes to a TeacherFragment, 112
        // to a StudentFragment and 113 to a ClassFragment, each only if that type is shown now.
        // Any other code, or a mismatch, is dropped; for example, 113 arriving while the Teacher
        // tab is shown reaches no fragment.
        switch (resultCode) {
            case 111:
                if (selectedFragment instanceof TeacherFragment) {
                    selectedFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 112:
                if (selectedFragment instanceof StudentFragment) {
                    selectedFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 113:
                if (selectedFragment instanceof ClassFragment) {
                    selectedFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A new fragment is built for tabs 0 to 3 on every call, so going back to a tab reloads it
     * from scratch. An index outside 0..3 leaves selectedFragment as it was before the replace.
     */
    private void manageTabs(int tab) {
        try {
            switch (tab) {
                case 0:
                    selectedFragment = new HomeFragment();
                    break;
                case 1:
                    selectedFragment = new TeacherFragment();
                    break;

                case 2:
                    selectedFragment = new ClassFragment();
                    break;

                case 3:
                    selectedFragment = new StudentFragment();
                    break;
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Fade animations apply to the swap; they are set before replace so they take effect
            // in this transaction.
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            ft.replace(R.id.frame_layout, selectedFragment);
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
