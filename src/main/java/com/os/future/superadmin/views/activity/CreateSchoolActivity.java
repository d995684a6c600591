/*
 * Collects a school's name and address, a contact person's details, an optional profile image and
 * any number of custom form fields for teacher and student roles, then posts them as one multipart
 * request. The image comes from the camera or gallery through onActivityResult, is decoded into
 * imageBitmap, shown in a preview dialog and then in imv_profile, while imageFile keeps the file
 * that doRegisterSchool later compresses and uploads. Custom fields are rows of child views inside
 * four LinearLayouts, and doRegisterSchool reads them back by child index, so the add methods and
 * the submit code must agree on view order. onClick handles every button, including those inside
 * the two dialogs, and on API 23+ a runtime permission check decides when the edit button is
 * enabled. A successful reply shows a thank-you dialog that closes the activity after five
 * seconds.
 */
package com.os.future.superadmin.views.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.os.future.R;
import com.os.future.application.App;
import com.os.future.config.Config;
import com.os.future.custom.CircleImageView;
import com.os.future.superadmin.dao.SchoolData;
import com.os.future.utility.RxService;
import com.os.future.utility.Util;
import com.os.future.views.BaseView.BaseActivity;
import com.os.future.views.BaseView.Env;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements OnClickListener itself so one onClick switch serves the form, the field-adding menu
 * and the buttons inside the chooser and preview dialogs; those dialog buttons are wired only when
 * their dialog is built.
 */
public class CreateSchoolActivity extends BaseActivity implements View.OnClickListener {


    /**
     * imvRemove and imvSRemove each delete one custom row, from the teacher or the student
     * section, per click.
     */
    private ImageView imvBack,imvRemove,imvSRemove,imvImage;
    private CircleImageView imv_profile;
    private TextView txtTeacherForm;
    private Button btnSubmit,btnCancel,mCamerabtn,mGallerybtn,btnUseOrignal,btnCrop,btnNext;
    private Button btnTeacherAdd;
    /**
     * The fixed form fields that doRegisterSchool trims and validates before building the request.
     */
    private AppCompatEditText tv_fullName,tv_school_address,tv_person_name,tv_person_email_address,
            tv_person_phoneNumber,tv_person_post;
    /**
     * Containers for custom rows: llTeacherText and llStudentText hold rows made by addEditText,
     * llTeacherList and llStudentList hold rows made by addListText.
     */
    private LinearLayout llTeacherText,llStudentText,llTeacherList,llStudentList;
    /**
     * Holds this activity; initView assigns it before attaching it to any view.
     */
    private View.OnClickListener onClickListener;
    private CoordinatorLayout coordinatorLayout;
    /**
     * dialog is the camera/gallery chooser built by showPopmenu and cancelled by its three
     * buttons; cropDialog is the preview built by cropPopmenu. Each call to those methods replaces
     * the previous instance.
     */
    private Dialog dialog,cropDialog;
    /**
     * The latest decoded picture, written by onActivityResult and copied into imv_profile by the
     * preview buttons; null until an image decodes.
     */
    private Bitmap imageBitmap=null;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 1;
    private FloatingActionButton fb_edit;
    /**
     * Set before the camera launches so the result handler can read the photo back from the same
     * Uri; later replaced by the gallery Uri or the crop output Uri.
     */
    private Uri outputFileUri;
    private String  selectedImagePath ;
    /**
     * The file that doRegisterSchool uploads when it exists; set by the camera launch and by the
     * gallery and crop results, and replaced by its compressed copy at submit.
     */
    private File imageFile;
    private DisplayImageOptions options;
    private FloatingActionMenu fm;
    /**
     * noTeacherId supplies the view id for new custom-field EditTexts and is advanced only by
     * addEditText; noTeacherListId is advanced by addListText.
     */
    private int noTeacherId=1,noTeacherListId=1;


    /**
     * Section wrappers made visible when a row is added and hidden when the remove button empties
     * both of their containers.
     */
    private RelativeLayout rlTeacher,rlStudent;
    /**
     * Entries of menu fm: the t-prefixed three add teacher rows, the s-prefixed three add student
     * rows.
     */
    private com.github.clans.fab.FloatingActionButton
            tFb1,tFb2,tFb3,sFb1,sFb2,sFb3;


    /**
     * Below API 23 no runtime check runs and fb_edit keeps its state from the layout; from 23 on
     * it is enabled at once when all three permissions are held, otherwise a request is made and
     * onRequestPermissionsResult enables it on full grant.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_school);
        // Must run before the permission check, because it is what assigns fb_edit.
        initView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                fb_edit.setEnabled(true);
                fb_edit.setClickable(true);
            } else {
                requestPermission();
            }
        }


    }

    /**
     * Looks up the views of activity_create_school and points the clickable ones at onClick. A
     * failed lookup or cast is caught and printed, which stops the remaining assignments at that
     * point.
     */
    private void initView() {

        try {
            onClickListener = this;
            coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);

            imv_profile = (CircleImageView)findViewById(R.id.imv_profile);
            fb_edit = (FloatingActionButton) findViewById(R.id.fb_edit);

            imvBack = (ImageView) findViewById(R.id.imvBack);
            imvRemove = (ImageView) findViewById(R.id.imvRemove);
            imvSRemove = (ImageView) findViewById(R.id.imvSRemove);
            txtTeacherForm = (TextView) findViewById(R.id.txtTeacherForm);
            btnSubmit = (Button) findViewById(R.id.btnSubmit);
            tFb1 = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.tFb1);
            tFb2 = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.tFb2);
            tFb3 = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.tFb3);
            sFb1 = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.sFb1);
            sFb2 = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.sFb2);
            sFb3 = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.sFb3);


            fm = (FloatingActionMenu) findViewById(R.id.fm);

            tv_fullName = (AppCompatEditText) findViewById(R.id.tv_fullName);
            tv_school_address = (AppCompatEditText) findViewById(R.id.tv_school_address);
            tv_person_name = (AppCompatEditText) findViewById(R.id.tv_person_name);
            tv_person_email_address = (AppCompatEditText) findViewById(R.id.tv_person_email_address);
            tv_person_phoneNumber = (AppCompatEditText) findViewById(R.id.tv_person_phoneNumber);
            tv_person_post = (AppCompatEditText) findViewById(R.id.tv_person_post);
            llTeacherText = (LinearLayout) findViewById(R.id.llTeacherText);
            llStudentText = (LinearLayout) findViewById(R.id.llStudentText);
            llTeacherList = (LinearLayout) findViewById(R.id.llTeacherList);
            llStudentList = (LinearLayout) findViewById(R.id.llStudentList);
            rlTeacher = (RelativeLayout)findViewById(R.id.rlTeacher);
            rlStudent = (RelativeLayout)findViewById(R.id.rlStudent);

            // Only these views get the listener here; the dialog buttons are wired in showPopmenu
            // and cropPopmenu when those dialogs are built.
            imvBack.setOnClickListener(onClickListener);
            imvRemove.setOnClickListener(onClickListener);
            imvSRemove.setOnClickListener(onClickListener);
            btnSubmit.setOnClickListener(onClickListener);
            fb_edit.setOnClickListener(onClickListener);
            tFb1.setOnClickListener(onClickListener);
            tFb2.setOnClickListener(onClickListener);
            tFb3.setOnClickListener(onClickListener);
            sFb1.setOnClickListener(onClickListener);
            sFb2.setOnClickListener(onClickListener);
            sFb3.setOnClickListener(onClickListener);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }




    /**
     * Routes each click by view id. Several ids belong to dialog layouts, so those cases can fire
     * only after the matching dialog has been shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.imvBack:
                finish();
                break;
            case R.id.imvRemove:

                    // Removes one row per click: list rows first, always at index 0, and text rows
                    // only once no list rows remain. With 2 list rows and 1 text row, three clicks
                    // remove list, list, text, and the third click hides rlTeacher.
                    if (llTeacherList.getChildCount() > 0 || llTeacherText.getChildCount() > 0) {
                        if (llTeacherList.getChildCount() > 0) {
                            llTeacherList.removeViewAt(0);
                            if (llTeacherList.getChildCount() == 0 && llTeacherText.getChildCount() == 0) {
                                rlTeacher.setVisibility(View.GONE);
                            }
                        }else if (llTeacherText.getChildCount() > 0) {
                            llTeacherText.removeViewAt(0);
                            if (llTeacherList.getChildCount() == 0 && llTeacherText.getChildCount() == 0) {
                                rlTeacher.setVisibility(View.GONE);
                            }
                        }
                    }

                break;

            // Same removal order as the teacher case, applied to the student containers, with any
            // exception only printed.
            case R.id.imvSRemove:
                try {
                    if (llStudentList.getChildCount() > 0 || llStudentText.getChildCount() > 0) {
                        if (llStudentList.getChildCount() > 0) {
                            llStudentList.removeViewAt(0);
                            if (llStudentList.getChildCount() == 0 && llStudentText.getChildCount() == 0) {
                                rlStudent.setVisibility(View.GONE);
                            }
                        } else if (llStudentText.getChildCount() > 0) {
                            llStudentText.removeViewAt(0);
                            if (llStudentList.getChildCount() == 0 && llStudentText.getChildCount() == 0) {
                                rlStudent.setVisibility(View.GONE);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case R.id.btnSubmit:
                // Registration is attempted only with a connection; field validation happens
                // inside doRegisterSchool.
                if (Util.hasInternet(Env.currentActivity)) {
                    doRegisterSchool();
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                }
                break;

            case R.id.fb_edit:
                // Opens the camera/gallery chooser dialog.
                showPopmenu();
                break;

            case R.id.cameradialogbtn:
                // Launches the camera with a target file so the photo is written there; request
                // code 0 is handled in onActivityResult.
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file name carries the current time in milliseconds, so each capture gets a
                // new name in the external storage root.
                imageFile = new File(Environment.getExternalStorageDirectory(),
                        "future" + System.currentTimeMillis()
                                + ".jpg");

                outputFileUri = Uri.fromFile(imageFile);
                // From API 24 a file Uri cannot be handed to another app, so a FileProvider
                // content Uri for the same file is used; its authority is the package name plus
                // .future.provider and must match the provider the app declares.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    outputFileUri = FileProvider.getUriForFile(Env.currentActivity,
                            Env.currentActivity.getApplicationContext().getPackageName() + ".future.provider", imageFile);
                } else {
                    outputFileUri = Uri.fromFile(imageFile);
                }
                Log.d("TAG","outputFileUri intent"+outputFileUri);
                i.putExtra(MediaStore.EXTRA_OUTPUT,
                        outputFileUri);

                startActivityForResult(i, 0);
                // The chooser is cancelled right after launching, so returning from the camera
                // lands on the form.
                dialog.cancel();
                break;
            case R.id.gallerydialogbtn:
                // Opens an image picker limited to image types; request code 1 is handled in
                // onActivityResult.
                Intent in = new Intent(Intent.ACTION_PICK);
                in.setType("image/*");
                startActivityForResult(
                        in,
                        1);
                dialog.cancel();
                break;

          case R.id.canceldialogbtn:
                dialog.cancel();
                break;
            // Closes the preview and shows imageBitmap in imv_profile; imageFile is left as it was
            // set when the image was chosen, so the upload sends that file.
            case R.id.btnUseOrignal:
                if (cropDialog != null && cropDialog.isShowing()) {
                    cropDialog.cancel();
                }
                if (imageBitmap!=null){
                    imv_profile.setImageBitmap(imageBitmap);
                }
                break;
            // Takes the same steps as btnUseOrignal: closes the preview and shows imageBitmap,
            // without opening a crop screen.
            case R.id.btnCrop:
                if (cropDialog != null && cropDialog.isShowing()) {
                    cropDialog.cancel();
                }
                if (imageBitmap!=null){
                    imv_profile.setImageBitmap(imageBitmap);
                }
                break;


            // Each of the six menu entries closes the menu with animation, reveals its section and
            // adds one row: tFb1 and sFb1 a text-field row, the others a list row tagged Single
            // List or Multi List.
            case R.id.tFb1:
                fm.close(true);
                rlTeacher.setVisibility(View.VISIBLE);
                addEditText("Teacher");
                break;
            case R.id.tFb2:
                fm.close(true);
                rlTeacher.setVisibility(View.VISIBLE);
                addListText("Single List","Teacher");
                break;
            case R.id.tFb3:
                fm.close(true);
                rlTeacher.setVisibility(View.VISIBLE);
                addListText("Multi List","Teacher");
                break;
            case R.id.sFb1:
                fm.close(true);
                rlStudent.setVisibility(View.VISIBLE);
                addEditText("Student");
                break;
            case R.id.sFb2:
                fm.close(true);
                rlStudent.setVisibility(View.VISIBLE);
                addListText("Single List","Student");
                break;
            case R.id.sFb3:
                fm.close(true);
                rlStudent.setVisibility(View.VISIBLE);
                addListText("Multi List","Student");
                break;
        }
    }

    /**
     * Builds a fresh full-screen, untitled chooser with a transparent background and wires its
     * camera, gallery and cancel buttons back to onClick, which reads the dialog field to close
     * it.
     */
    private void showPopmenu() {
        dialog = new Dialog(Env.currentActivity, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cameradialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCamerabtn = (Button) dialog.findViewById(R.id.cameradialogbtn);
        mGallerybtn = (Button) dialog.findViewById(R.id.gallerydialogbtn);
        btnCancel = (Button) dialog.findViewById(R.id.canceldialogbtn);
        dialog.getWindow().setLayout(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        mCamerabtn.setOnClickListener(this);
        mGallerybtn.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        dialog.show();

    }

    /**
     * Handles three results in turn: camera (0), gallery (1) and a UCrop crop. The first two
     * decode imageBitmap, pass it with the file path to Util.rotateImageBitmap when imageFile is
     * set, then open the preview dialog; the crop branch puts its result straight into imv_profile
     * and points imageFile at the cropped image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The photo is read from outputFileUri, the Uri stored when the camera was launched,
        // rather than from data.
        if (requestCode == 0)
            if (resultCode == RESULT_OK) {
                Log.d("TAG", "outputFileUri RESULT_OK" + outputFileUri);
                if (outputFileUri != null) {
                    // From API 24 the Uri is a content Uri; every version decodes a sample sized
                    // to imv_profile, so a full-size photo is never held in memory.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imv_profile.getWidth(), imv_profile.getHeight(), Env.currentActivity);
                    } else {
                        imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imv_profile.getWidth(), imv_profile.getHeight(), Env.currentActivity);
                    }
                    if (imageBitmap != null) {
                        // imageFile is still the capture target set at launch, so its path is what
                        // rotateImageBitmap receives.
                        if (imageFile != null) {
                            selectedImagePath = imageFile.getAbsolutePath();
                            imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                        }
                        if (imageBitmap != null) {
                            cropPopmenu(imageBitmap);
                        }
                    }
                }
            }

            // Gallery pick: the chosen image's Uri arrives in data and replaces the camera Uri.
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {

                    outputFileUri = data.getData();

                    // If the Uri cannot be mapped to a real path, imageFile is cleared rather than
                    // left from an earlier pick or capture; a path with no file behind it is not
                    // uploaded.
                    try {
                        selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                        imageFile = new File(selectedImagePath);
                    } catch (Exception e) {
                        imageFile = null;
                        e.printStackTrace();
                    }

                    Log.d("TAG", "datae" + outputFileUri);
                    // From API 24 the whole image is decoded through the content resolver without
                    // sampling; before that a sample sized to imv_profile is decoded. A
                    // FileNotFoundException only prints and leaves the stream null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        InputStream inputStream = null;
                        try {
                            inputStream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        imageBitmap = BitmapFactory.decodeStream(inputStream);
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imv_profile.getWidth(), imv_profile.getHeight(), Env.currentActivity);
                    }
                    // Same rotate-and-preview step as the camera branch, using the path resolved
                    // above.
                    if (imageBitmap != null) {
                        if (imageFile != null) {
                            selectedImagePath = imageFile.getAbsolutePath();
                            imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                        }
                        if (imageBitmap != null) {
                            cropPopmenu(imageBitmap);
                        }
                    }
                }

            }




        // Crop result: UCrop.getOutput gives the cropped image Uri, which is decoded the same way
        // as a gallery pick.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

             outputFileUri = UCrop.getOutput(data);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                InputStream inputStream = null;
                try {
                    inputStream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                imageBitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imv_profile.getWidth(), imv_profile.getHeight(), Env.currentActivity);
            }
            // When imageFile is set, selectedImagePath is resolved again from the cropped Uri
            // before rotating; otherwise it keeps its previous value, and imageFile below is built
            // from whichever path is current.
            if (imageBitmap != null) {
                if (imageFile != null) {
                    selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                    imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                }
                if (imageBitmap != null) {
                    // Unlike the other branches, the crop result skips the preview dialog and goes
                    // straight to imv_profile.
                    imv_profile.setImageBitmap(imageBitmap);
                    // imageFile now names the cropped image, so a later submit uploads it.
                    imageFile = new File(selectedImagePath);
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }
    }

    /**
     * Shows a full-screen preview of the decoded bitmap with two buttons handled in onClick; both
     * close this dialog and copy the imageBitmap field, not this parameter, into imv_profile.
     */
    private void cropPopmenu(Bitmap bitmapFile){
        try {
            cropDialog = new Dialog(Env.currentActivity, R.style.AppTheme);
            cropDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cropDialog.setContentView(R.layout.crop_dialog);
            cropDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            imvImage = (ImageView) cropDialog.findViewById(R.id.imvImage);
            if (bitmapFile != null) {
                imvImage.setImageBitmap(bitmapFile);
            }
            btnUseOrignal = (Button) cropDialog.findViewById(R.id.btnUseOrignal);
            btnCrop = (Button) cropDialog.findViewById(R.id.btnCrop);
            cropDialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            btnUseOrignal.setOnClickListener(this);
            btnCrop.setOnClickListener(this);
            cropDialog.show();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /** This is a Common method for  Show Thank You Dialog**/
    private void showThanksYouDialog(String message) {
        // Shows message in a full-screen dialog over a translucent background; after 5000 ms a
        // Handler dismisses it, sets result code 111 for the calling activity and finishes this
        // one.
        try {
            final Dialog alertDialog = new Dialog(Env.currentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.thank_you_dialog);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.trans_black)));
            TextView txtThankYouMessage = (TextView) alertDialog.findViewById(R.id.txtThankYouMessage);
            txtThankYouMessage.setText(message);
            alertDialog.show();
            // new Handler() binds to the current thread's Looper, which is the main thread here
            // because Retrofit delivers onResponse on Android's main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    alertDialog.dismiss();
                    setResult(111);
                    finish();
                }
            },5000);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Validates the fixed fields in order and stops at the first failure with one snackbar; when
     * all pass it shows a progress dialog, builds the multipart parts and the custom-field JSON
     * from the four containers, and enqueues register_school. Any exception thrown while building
     * is caught at the end, which closes the progress dialog.
     */
    private void doRegisterSchool() {

        try {

            String full_name = tv_fullName.getText().toString().trim();
            String school_address = tv_school_address.getText().toString().trim();
            String person_name = tv_person_name.getText().toString().trim();
            String person_email_address = tv_person_email_address.getText().toString().trim();
            String person_phone = tv_person_phoneNumber.getText().toString().trim();
            String person_post = tv_person_post.getText().toString().trim();

            // setSelection(0) moves the cursor to the start of the failing field; for a malformed
            // email the cursor goes to the end instead.
            if (TextUtils.isEmpty(full_name)) {
                tv_fullName.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_school_name), Env.currentActivity);
            } else if (TextUtils.isEmpty(school_address)) {
                tv_school_address.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_school_address), Env.currentActivity);
            } else if (TextUtils.isEmpty(person_name)) {
                tv_person_name.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_your_name), Env.currentActivity);
            } else if (TextUtils.isEmpty(person_email_address)) {
                tv_person_email_address.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_your_email), Env.currentActivity);
            } else if (!Util.isValidEmail(person_email_address)) {
                tv_person_email_address.setSelection(person_email_address.length());
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_valid_email), Env.currentActivity);
            } else if (TextUtils.isEmpty(person_phone)) {
                tv_person_phoneNumber.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_phone_number), Env.currentActivity);
            } else if (person_phone.length() != 10) {
                tv_person_phoneNumber.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_correct_number), Env.currentActivity);
            } else if (TextUtils.isEmpty(person_post)) {
                tv_person_post.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_your_post), Env.currentActivity);
            } else {
                // The progress dialog opens before the custom fields are read; an empty title
                // dismisses it before returning early below.
                Util.showProDialog(Env.currentActivity);

                RequestBody full_nameRequest = RequestBody.create(MediaType.parse("text/plain"), full_name);
                RequestBody person_emailRequest = RequestBody.create(MediaType.parse("text/plain"), person_email_address);

                // The number is sent with +91 prepended, so 0123456789 becomes +910123456789.
                RequestBody contact_noRequest = RequestBody.create(MediaType.parse("text/plain"), "+91" + person_phone);

                // The file part is always present: the real image when imageFile exists, otherwise
                // a part named file with an empty filename and an empty body.
                MultipartBody.Part body = null;
                if (imageFile != null && imageFile.exists()) {
                    // imageFile is replaced by the compressed result, so a later submit starts
                    // from that compressed file.
                    imageFile = Util.compressImage(Env.currentActivity, imageFile);
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
                    body = MultipartBody.Part.createFormData("file", imageFile.getName(), requestFile);
                    Log.e("Image", imageFile.getName());
                } else {
                    RequestBody contentType = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                    body = MultipartBody.Part.createFormData("file", "", contentType);
                }

                // jsonArray gets at most one object per role; jsonArrayCustomize collects every
                // teacher row, text rows before list rows.
                JSONArray jsonArray = new JSONArray();
                JSONArray jsonArrayCustomize=new JSONArray();
                // A teacher entry looks like {"role_name":"teacher","customization":[...]}; a text
                // row adds label, required and type, and a list row adds label, type and values.
                if (llTeacherText.getChildCount()>0||llTeacherList.getChildCount()>0){
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("role_name","teacher");

                    if (llTeacherText.getChildCount()>0){
                       int teacherTextCount=llTeacherText.getChildCount();
                       for (int i=0;i<teacherTextCount;i++){
                           JSONObject jsonObject1=new JSONObject();
                           // Row layout from addEditText: child 0 is the CheckBox, 1 the title
                           // EditText, 2 the Spinner; these casts depend on that order.
                           LinearLayout linearLayout= (LinearLayout) llTeacherText.getChildAt(i);
                           AppCompatEditText appCompatEditText= (AppCompatEditText) linearLayout.getChildAt(1);
                           String et=String.valueOf(appCompatEditText.getText());
                           // An empty title on any text row aborts the whole submit: the progress
                           // dialog is closed and nothing is sent. The check runs on the untrimmed
                           // text, so a title of only spaces passes.
                           if (TextUtils.isEmpty(et)) {
                               Util.dismissProDialog();
                               Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_form_title), Env.currentActivity);
                               return;
                           }
                           jsonObject1.put("label",et);

                           CheckBox checkBox= (CheckBox) linearLayout.getChildAt(0);
                           Spinner spinner= (Spinner) linearLayout.getChildAt(2);
                           jsonObject1.put("required",checkBox.isChecked());
                           // type is the spinner's current entry: text, number or date.
                           jsonObject1.put("type",spinner.getSelectedItem().toString());
                           jsonArrayCustomize.put(jsonObject1);
                       }

                    }
                    if (llTeacherList.getChildCount()>0){
                       int teacherListCount=llTeacherList.getChildCount();
                       for (int i=0;i<teacherListCount;i++){
                          // Row layout from addListText: child 0 is the list title, child 1 the
                          // items field whose tag holds Single List or Multi List.
                          LinearLayout linearLayout= (LinearLayout) llTeacherList.getChildAt(i);
                           JSONObject jsonObject1=new JSONObject();
                           AppCompatEditText appCompatEditTextItem= (AppCompatEditText) linearLayout.getChildAt(1);
                           String item=String.valueOf(appCompatEditTextItem.getText());
                           AppCompatEditText appCompatEditTextTitle= (AppCompatEditText) linearLayout.getChildAt(0);
                           String title=String.valueOf(appCompatEditTextTitle.getText());
                           // The list kind comes from the tag, not the typed text, so editing the
                           // field never changes it.
                           String listType=(String) appCompatEditTextItem.getTag();

                           // Items are comma separated; empty or blank pieces are skipped and each
                           // kept item is trimmed and used as both label and value, e.g. "Hindi,
                           // ,Maths," gives Hindi and Maths.
                           String[] items=item.split(",");
                           JSONArray jsonArray1=new JSONArray();
                           for (String anItem : items) {
                               if (TextUtils.isEmpty(anItem.trim())) {
                                   continue;
                               }
                               JSONObject jsonObjectItem = new JSONObject();
                               anItem=anItem.trim();
                               jsonObjectItem.put("label", anItem);
                               jsonObjectItem.put("value", anItem);
                               jsonArray1.put(jsonObjectItem);

                           }


                           jsonObject1.put("label",title);
                           // Single List maps to autocomplete and anything else, here Multi List,
                           // to checkbox.
                           if (listType.equalsIgnoreCase("Single List")){
                               jsonObject1.put("type","autocomplete");
                           }else {
                               jsonObject1.put("type","checkbox");
                           }
                           jsonObject1.put("values",jsonArray1);
                           jsonArrayCustomize.put(jsonObject1);
                       }
                    }

                    // Added only when the role has at least one row, so a section with no rows
                    // sends no role entry.
                    jsonObject.put("customization",jsonArrayCustomize);
                    jsonArray.put(jsonObject);

                }

                // Student fields are built exactly like teacher fields, into their own array.
                if (llStudentText.getChildCount()>0||llStudentList.getChildCount()>0){

                    JSONArray jsonStudentArrayCustomize=new JSONArray();
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("role_name","student");

                    if (llStudentText.getChildCount()>0){
                        int studentTextCount=llStudentText.getChildCount();

                        for (int i=0;i<studentTextCount;i++){
                            JSONObject jsonObject1=new JSONObject();
                            LinearLayout linearLayout= (LinearLayout) llStudentText.getChildAt(i);
                            AppCompatEditText appCompatEditText= (AppCompatEditText) linearLayout.getChildAt(1);
                            String et=String.valueOf(appCompatEditText.getText());
                            if (TextUtils.isEmpty(et)) {
                                Util.dismissProDialog();
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_form_title), Env.currentActivity);
                                return;
                            }
                            jsonObject1.put("label",et);

                            CheckBox checkBox= (CheckBox) linearLayout.getChildAt(0);
                            Spinner spinner= (Spinner) linearLayout.getChildAt(2);
                            jsonObject1.put("required",checkBox.isChecked());
                            jsonObject1.put("type",spinner.getSelectedItem().toString());
                            jsonStudentArrayCustomize.put(jsonObject1);
                        }

                    }
                    if (llStudentList.getChildCount()>0){
                        int studentListCount=llStudentList.getChildCount();

                        for (int i=0;i<studentListCount;i++){
                            LinearLayout linearLayout= (LinearLayout) llStudentList.getChildAt(i);
                            JSONObject jsonObject1=new JSONObject();
                            AppCompatEditText appCompatEditTextTitle= (AppCompatEditText) linearLayout.getChildAt(0);
                            String title=String.valueOf(appCompatEditTextTitle.getText());
                            AppCompatEditText appCompatEditTextItem= (AppCompatEditText) linearLayout.getChildAt(1);
                            String item=String.valueOf(appCompatEditTextItem.getText());
                            String listType= (String) appCompatEditTextItem.getTag();
                            String[] items=item.split(",");
                            JSONArray jsonArray1=new JSONArray();
                            for (String anItem : items) {
                                if (TextUtils.isEmpty(anItem.trim())) {
                                    continue;
                                }
                                JSONObject jsonObjectItem = new JSONObject();
                                anItem=anItem.trim();
                                jsonObjectItem.put("label", anItem);
                                jsonObjectItem.put("value", anItem);
                                jsonArray1.put(jsonObjectItem);

                            }
                            jsonObject1.put("label",title);
                            if (listType.equalsIgnoreCase("Single List")){
                                jsonObject1.put("type","autocomplete");
                            }else {
                                jsonObject1.put("type","checkbox");
                            }
                            jsonObject1.put("values",jsonArray1);
                            jsonStudentArrayCustomize.put(jsonObject1);
                        }
                    }

                    jsonObject.put("customization",jsonStudentArrayCustomize);
                    jsonArray.put(jsonObject);

                }

                // Stays null when no custom rows exist; otherwise the body is
                // {"custom_fields_customization":[...]} sent as text/plain.
                RequestBody customizationRequest=null;

                if (jsonArray.length()>0){
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("custom_fields_customization",jsonArray);
                    String jsonArrayString=jsonObject.toString();

                    customizationRequest=RequestBody.create(MediaType.parse("text/plain"),jsonArrayString);
                }



                // Config.getToken() supplies the auth token; the parts are passed as email, school
                // name, phone, customization and file.
                Call<SchoolData> call = App.getClient().create(RxService.class).register_school(Config.getToken(),
                        person_emailRequest,full_nameRequest,contact_noRequest,customizationRequest, body);

                call.enqueue(new Callback<SchoolData>() {
                    @Override
                    public void onResponse(Call<SchoolData> call, Response<SchoolData> response) {
                        // The progress dialog is closed first for every response.
                        Util.dismissProDialog();
                        if (response.body() != null) {

                            SchoolData schoolData = response.body();
                            // Retrofit sets a body only for 2xx replies, so a 2xx code other than
                            // 200, such as 201, shows the returned message as an error snackbar.
                            if (response.code() == 200) {
                                showThanksYouDialog(schoolData.getMessage());

                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, schoolData.getMessage(),Env.currentActivity);
                            }
                        } else {
                            // Without a body, 400 shows the message field of the JSON error body,
                            // 403 logs the user out and closes the screen, and other codes show
                            // nothing.
                            if (response.code() == 400) {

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
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SchoolData> call, Throwable t) {
                        Log.e("fail", t.toString());
                        Util.dismissProDialog();
                    }
                });
            }
        }catch (Exception e)
        {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }


    /**
     * Asks for camera and both storage permissions in one request; the answer arrives in
     * onRequestPermissionsResult under RequestPermissionCode.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]
                {
                        CAMERA,WRITE_EXTERNAL_STORAGE,READ_EXTERNAL_STORAGE
                }, RequestPermissionCode);
    }



    /**
     * Appends one text-field row: a required CheckBox, a title EditText and a type Spinner in that
     * order, which doRegisterSchool relies on. Any type other than Teacher, ignoring case, goes to
     * the student container.
     */
    private void addEditText(String type){
        try {
            //Adding LinearLayout to Dynamically Create Child View(EditText)
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Margins are in pixels, so each row sits 18 px below the previous one whatever the
            // screen density.
            layoutParams.setMargins(0, 18, 0, 0);

            final LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(layoutParams);

            //Add EditText
            LinearLayout.LayoutParams layoutParamsEditText = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen._230sdp),
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            final AppCompatEditText editText = new AppCompatEditText(this);
            editText.setId(noTeacherId);

            editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_text));
            editText.setPadding(16,16,16,16);
            editText.setLayoutParams(layoutParamsEditText);
            editText.setSingleLine(true);
            editText.setTextSize(12);
            editText.setHint("Enter your title(eg. Class Name,Mobile Number,DOB)");
            // getDimension already returns pixels and applyDimension with DIP scales by the
            // display density again; for example 30 px on a density of 2 gives a height of 60.
            int minHeightDimens=Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,getResources().getDimension(R.dimen._15sdp), getResources().getDisplayMetrics()));
            editText.setHeight(minHeightDimens);


            LinearLayout.LayoutParams layoutParamsCheckBox = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            //Add CheckBox
            CheckBox checkBox=new CheckBox(this);

            checkBox.setLayoutParams(layoutParamsCheckBox);

            Spinner spinner=new Spinner(this);

            spinner.setMinimumHeight((int) getResources().getDimension(R.dimen._40sdp));
            spinner.setPopupBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_text));
            spinner.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));

            List<String> fieldTypes = new ArrayList<String>();

            LinearLayout.LayoutParams spParams = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen._80sdp),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A start margin between the title and the spinner.
            spParams.setMargins((int) getResources().getDimension(R.dimen._15sdp),0,0,0);

            spinner.setLayoutParams(spParams);
            fieldTypes.add("text");
            fieldTypes.add("number");
            fieldTypes.add("date");
            // These three entries are exactly the type values the submit code can send.
            ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.spinner_item, fieldTypes);
            spinner.setAdapter(dataAdapter);

            // Selection is read only at submit through getSelectedItem, so this listener does
            // nothing.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            //Adding CheckBox, EditText and Spinner in LinearLayout
            linearLayout.addView(checkBox);
            linearLayout.addView(editText);
            linearLayout.addView(spinner);

            if(type.equalsIgnoreCase("Teacher"))
                llTeacherText.addView(linearLayout);   //Add LinearLayout (CheckBox, EditText and Spinner)
            else
                llStudentText.addView(linearLayout);

            //Increment the value of noTeacherId variable by 1;
            noTeacherId++;
        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Appends one list row: a vertical LinearLayout holding the list title EditText, then the
     * items EditText tagged with listItem. doRegisterSchool reads child 0 as title and child 1 as
     * items, and the tag chooses autocomplete or checkbox.
     */
    private void addListText(String listItem,String type){
        try {
            //Adding LinearLayout to Dynamically Create Child View(EditText)
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            final LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(layoutParams);
            // The same LayoutParams object serves the row and both EditTexts, so the later
            // setMargins(0, 12, 0, 0) overrides this one and all three carry a 12 px top margin.
            layoutParams.setMargins(0, 18, 0, 0);

            final AppCompatEditText editText = new AppCompatEditText(this);
            // Both EditTexts take the current noTeacherId, which this method does not advance.
            editText.setId(noTeacherId);
            editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_text));
            layoutParams.setMargins(0, 12, 0, 0);
            editText.setPadding(16, 16, 16, 16);
            editText.setLayoutParams(layoutParams);
            editText.setSingleLine(true);
            editText.setTextSize(14);
            // The tag carries Single List or Multi List from the menu button into the submit code.
            editText.setTag(listItem);
            editText.setHint("Enter "+listItem+" item(eg. Hindi,English,Physics,Maths)");
            int minHeightDimens = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen._15sdp), getResources().getDisplayMetrics()));
            editText.setHeight(minHeightDimens);


            final AppCompatEditText editTextList = new AppCompatEditText(this);
            editTextList.setId(noTeacherId);
            editTextList.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_text));
            editTextList.setPadding(16, 16, 16, 16);
            editTextList.setLayoutParams(layoutParams);
            editTextList.setSingleLine(true);
            editTextList.setTextSize(14);
            editTextList.setHint("Enter your title of list items");
            int minHeightList = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen._15sdp), getResources().getDisplayMetrics()));
            editTextList.setHeight(minHeightList);

            linearLayout.addView(editTextList);
            linearLayout.addView(editText);

            if (type.equalsIgnoreCase("Teacher"))
                llTeacherList.addView(linearLayout);   // Add LinearLayout (title and items EditText)
            else
                llStudentList.addView(linearLayout);

            //Increment the value of noTeacherListId variable by 1;
            noTeacherListId++;

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * On full grant fb_edit is enabled; if any permission is denied but a rationale may still be
     * shown, all three are requested again; otherwise fb_edit is left as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                // Assumes three results in the order requested; a denial asks again only while
                // the system would still show the dialog.
                if (grantResults.length > 0) {
                    boolean CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean StoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadStoragePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if (CameraPermission && StoragePermission && ReadStoragePermission) {
                        fb_edit.setEnabled(true);
                        fb_edit.setClickable(true);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)) {
                        requestPermission();
                    }
                }
                break;
        }
    }

    /**
     * True only when camera, write-storage and read-storage are all granted; any one missing
     * returns false, and onCreate then requests all three.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), CAMERA);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(),
                READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED
                && result1 == PackageManager.PERMISSION_GRANTED
                && result2 == PackageManager.PERMISSION_GRANTED;
    }
}
