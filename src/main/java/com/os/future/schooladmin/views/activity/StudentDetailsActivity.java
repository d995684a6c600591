/*
 * Shows one student's record for editing and sends the changes back as a multipart update.
 * onCreate reads the record passed in the intent, and initView calls getStudent. Its reply feeds
 * setDataOnUI, which fills the fixed fields, starts getAllClass for the class spinner and has
 * setCustomUI build label/input pairs for the school's custom fields in two layouts. A new profile
 * photo comes from the camera or the gallery through onActivityResult, which leaves the picture in
 * imageBitmap and its file in imageFile. On submit, updateStudent checks the fixed fields, reads
 * the custom-field pairs into an extras JSON with class_id, and uploads it all, with imageFile
 * when one exists.
 */
package com.os.future.schooladmin.views.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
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
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.future.R;
import com.os.future.application.App;
import com.os.future.config.Config;
import com.os.future.custom.CircleImageView;
import com.os.future.schooladmin.adapter.CustomSpinnerAdapter;
import com.os.future.schooladmin.dao.ClassData;
import com.os.future.schooladmin.dao.CustomObjectData;
import com.os.future.schooladmin.dao.GenericData;
import com.os.future.schooladmin.dao.StudentData;
import com.os.future.schooladmin.dao.TeacherData;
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
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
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

/**
 * One OnClickListener, the activity itself, serves the screen's own views and the buttons of the
 * photo-source and preview dialogs. onClick tells them apart only by view id, so any new button
 * routed here needs its own case.
 */
public class StudentDetailsActivity extends BaseActivity implements View.OnClickListener {
    private CircleImageView imv_profile;
    private ImageView imvBack;
    private FloatingActionButton fb_edit;
    private Spinner spnClassName;
    private Button btnSubmit;
    private CoordinatorLayout coordinatorLayout;
    private View.OnClickListener onClickListener;
    private TextView txtClassName;
    /**
     * Holds the last class list returned by getAllClass; the spinner itself is filled from the
     * list passed to initClassNames.
     */
    private ClassData classData;
    /**
     * className is the name shown in the class spinner. classId starts at -1, meaning no class.
     * setDataOnUI overwrites it from the record's extra_fields and the spinner listener overwrites
     * it from the selection. updateStudent always sends it as class_id.
     */
    private String className = "";
    private int classId = -1;
    /**
     * The record handed in by the caller. Only its uuid is read, to fetch the full record in
     * getStudent and to address the update in updateStudent.
     */
    private StudentData.DataBean dataBean;
    /**
     * llTeacher holds text, number and date custom fields, and llTeacherList holds autocomplete
     * and checkbox ones. In both layouts each field is a label view at an even index followed by
     * its input at the next index; updateStudent reads the fields back in exactly that layout.
     */
    private LinearLayout llTeacher, llTeacherList;
    /**
     * Path of the chosen photo on disk, used for rotation and, after a crop result, to rebuild
     * imageFile.
     */
    private String selectedImagePath;
    /**
     * The photo file uploaded on submit. Null means no new photo, and updateStudent then sends an
     * empty file part instead.
     */
    private File imageFile;
    private Button mCamerabtn, mGallerybtn, btnCancel;
    private AppCompatEditText tv_first_Name, tv_last_name, tv_person_email_address, tv_person_phoneNumber, tv_roll_number;
    /**
     * The camera/gallery chooser built by showPopmenu. The cancel, camera and gallery cases in
     * onClick close it, and they can only run after it exists because their buttons live inside
     * it.
     */
    private Dialog dialog;

    //camera and gallery
    private Uri outputFileUri;
    /**
     * The decoded, rotated picture that goes to the crop preview and then to the profile view.
     */
    private Bitmap imageBitmap = null;
    private ImageView imvImage;
    private Button btnCrop, btnUseOrignal;
    private Dialog cropDialog;
    /**
     * Request code that ties requestPermission to its answer in onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_detail);
        // Reads the serialized record. Without the "student_details" extra, bundle stays null and
        // so does dataBean; a failed cast is printed and also leaves dataBean null.
        try {
            Intent intent = getIntent();
            Bundle bundle = null;
            if (intent.hasExtra("student_details")) {
                bundle = getIntent().getExtras();
            }
            if (bundle != null) {
                dataBean = (StudentData.DataBean) bundle.getSerializable("student_details");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initView must run first, because the permission branch below touches fb_edit.
        initView();
        // Below Android 6.0 permissions are granted at install, so fb_edit keeps its layout state.
        // From 6.0 on it is enabled here only when the camera permission and both storage
        // permissions are already held. Otherwise the user is asked, and
        // onRequestPermissionsResult enables it after a full grant.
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
     * Binds the views, attaches the shared listener and starts the fetch. getStudent needs
     * dataBean; if it is null, the NullPointerException is caught below and the form stays empty.
     */
    private void initView() {
        try {
            onClickListener = this;
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            imv_profile = findViewById(R.id.imv_profile);
            llTeacher = findViewById(R.id.llTeacher);
            llTeacherList = findViewById(R.id.llTeacherList);
            fb_edit = findViewById(R.id.fb_edit);
            imvBack = findViewById(R.id.imvBack);
            spnClassName = findViewById(R.id.spnClassName);
            btnSubmit = findViewById(R.id.btnSubmit);
            txtClassName = findViewById(R.id.txtClassName);
            tv_first_Name = findViewById(R.id.tv_first_Name);
            tv_last_name = findViewById(R.id.tv_last_name);
            tv_roll_number = findViewById(R.id.tv_roll_number);
            tv_person_email_address = findViewById(R.id.tv_person_email_address);
            tv_person_phoneNumber = findViewById(R.id.tv_person_phoneNumber);
            imvBack.setOnClickListener(onClickListener);
            btnSubmit.setOnClickListener(onClickListener);
            fb_edit.setOnClickListener(onClickListener);
            getStudent(dataBean.getUuid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imvBack:
                finish();
                break;
            case R.id.canceldialogbtn:
                // Closes the chooser without picking a source.
                dialog.cancel();
                break;
            case R.id.fb_edit:
                showPopmenu();
                break;
            case R.id.cameradialogbtn:
                // Launches the camera with an output file, so the full photo is written to disk
                // rather than returned in the intent.
                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //create a file to write bitmap data
                imageFile = new File(Environment.getExternalStorageDirectory(), "future" + System.currentTimeMillis() + ".jpg");
                outputFileUri = Uri.fromFile(imageFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    outputFileUri = FileProvider.getUriForFile(Env.currentActivity, Env.currentActivity.getApplicationContext().getPackageName() + ".future.provider", imageFile);
                } else {
                    outputFileUri = Uri.fromFile(imageFile);
                }
                Log.d("TAG", "outputFileUri intent" + outputFileUri);
                //Camera result is stored in outputFileUri Uri;
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // Request code 0 marks a camera result in onActivityResult. imageFile already
                // points at the camera's output file, which is later rotated and uploaded.
                startActivityForResult(intent1, 0);
                dialog.cancel();
                break;
            case R.id.gallerydialogbtn:
                // Request code 1 marks a gallery pick. The chosen Uri comes back in the result
                // intent's data.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
                dialog.cancel();
                break;
            // Shows imageBitmap, already decoded and rotated in onActivityResult, on the profile
            // view and closes the preview. imageFile, which the upload sends, stays as
            // onActivityResult left it.
            case R.id.btnCrop:
                if (cropDialog != null && cropDialog.isShowing()) {
                    cropDialog.cancel();
                }
                if (imageBitmap != null) {
                    imv_profile.setImageBitmap(imageBitmap);
                }
                break;
            // Acts the same as the case above: closes the preview and shows imageBitmap on the
            // profile view.
            case R.id.btnUseOrignal:
                if (cropDialog != null && cropDialog.isShowing()) {
                    cropDialog.cancel();
                }
                if (imageBitmap != null) {
                    imv_profile.setImageBitmap(imageBitmap);
                }
                break;
            case R.id.btnSubmit:
                // The update is sent only with a connection; without one a snackbar appears and
                // nothing changes.
                if (Util.hasInternet(Env.currentActivity)) {
                    updateStudent();
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                }
                break;


        }

    }


    /**
     * Shows the server message full screen. After 3000 ms it closes the dialog, sets result code
     * 112 for the caller and finishes. Handler() binds to the current thread's looper, which is
     * the main thread here because Retrofit delivers its callbacks there on Android.
     */
    private void showThanksYouDialog(String message) {
        try {
            final Dialog alertDialog = new Dialog(Env.currentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.thank_you_dialog);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (getResources().getColor(R.color.trans_black)));
            TextView txtThankYouMessage = alertDialog.findViewById(R.id.txtThankYouMessage);
            txtThankYouMessage.setText(message);
            alertDialog.show();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    alertDialog.dismiss();
                    setResult(112);
                    finish();
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a new full-screen chooser on every tap and stores it in dialog, replacing any earlier
     * one. Its three buttons route back to onClick through this listener.
     */
    private void showPopmenu() {
        dialog = new Dialog(Env.currentActivity, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cameradialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCamerabtn = dialog.findViewById(R.id.cameradialogbtn);
        mGallerybtn = dialog.findViewById(R.id.gallerydialogbtn);
        btnCancel = dialog.findViewById(R.id.canceldialogbtn);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCamerabtn.setOnClickListener(this);
        mGallerybtn.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        dialog.show();
    }


    /**
     * Handles the camera (0) and gallery (1) results by decoding the image, rotating it when a
     * file path is known and opening the crop preview. A crop result is handled in the separate
     * block further down.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        InputStream inputStream = null;
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Log.d("TAG", "outputFileUri RESULT_OK" + outputFileUri);
                if (outputFileUri != null) {
                    // On every version the photo is decoded scaled to the size of the profile view,
                    // so a full-size photo is never decoded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imv_profile.getWidth(), imv_profile.getHeight(), Env.currentActivity);
                    } else {
                        //reduce the image quality
                        imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imv_profile.getWidth(), imv_profile.getHeight(), Env.currentActivity);
                    }

                    // Rotation needs a file path, so it runs only when imageFile is set; the
                    // camera case always sets imageFile before it launches.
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
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // data is read only under RESULT_OK, where the picker returns the chosen Uri.
                outputFileUri = data.getData();
                imageFile = null;
                try {
                    // Turns the content Uri into a filesystem path through Util. A null or failing
                    // result is caught below, and imageFile stays null.
                    selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                    // When the Uri does not resolve to an existing file, imageFile stays null, so
                    // no photo is uploaded rather than a missing or earlier one.
                    if (new File(selectedImagePath).exists()) {
                        imageFile = new File(selectedImagePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("TAG", "datae" + outputFileUri);
                // From Android 7.0 the picked image is decoded at full size from a
                // content-resolver stream; older versions decode a sample sized to the profile
                // view. If opening the stream failed, decodeStream receives null and returns null,
                // so no preview opens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        inputStream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    imageBitmap = BitmapFactory.decodeStream(inputStream);
                    try {
                        // The stream is closed after decoding, whether decoding worked or not.
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imv_profile.getWidth(), imv_profile.getHeight(), Env.currentActivity);
                }

                if (imageBitmap != null) {
                    // Rotation runs only for a pick that resolved to an existing file; otherwise
                    // the picture is previewed as decoded.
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

        // This is a separate if, not part of the chain above, and it applies only when the request
        // code is UCrop.REQUEST_CROP and the result is OK.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            outputFileUri = UCrop.getOutput(data);
            // The version split is the same as for the gallery: full-size stream decoding from
            // 7.0, and a sampled decode sized to the profile view before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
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

            if (imageBitmap != null) {
                // The path is re-resolved from the crop output only when imageFile is set.
                // Otherwise selectedImagePath keeps the camera or gallery path, and the File built
                // below points there.
                if (imageFile != null) {
                    selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                    imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                }
                if (imageBitmap != null) {
                    // The cropped picture replaces the profile image at once. From here on the
                    // upload uses the file at selectedImagePath.
                    imv_profile.setImageBitmap(imageBitmap);
                    imageFile = new File(selectedImagePath);
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }
    }

    /**
     * Shows the decoded photo full screen with two buttons that onClick handles. Each call builds
     * a new dialog and overwrites cropDialog, so onClick only closes the latest one.
     */
    private void cropPopmenu(Bitmap bitmap) {
        try {
            cropDialog = new Dialog(Env.currentActivity, R.style.AppTheme);
            cropDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cropDialog.setContentView(R.layout.crop_dialog);
            cropDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            imvImage = cropDialog.findViewById(R.id.imvImage);
            if (bitmap != null) {
                imvImage.setImageBitmap(bitmap);
            }
            btnUseOrignal = cropDialog.findViewById(R.id.btnUseOrignal);
            btnCrop = cropDialog.findViewById(R.id.btnCrop);
            cropDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            btnUseOrignal.setOnClickListener(this);
            btnCrop.setOnClickListener(this);

            cropDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every class for the class spinner and passes classId on, so initClassNames can
     * preselect it. It runs once per record load, from setDataOnUI.
     */
    private void getAllClass(final int classId) {
        if (Util.hasInternet(Env.currentActivity)) {
            App.getClient().create(RxService.class).get_class(Config.getToken())
                    .enqueue(new Callback<ClassData>() {
                        @Override
                        public void onResponse(Call<ClassData> call, Response<ClassData> response) {
                            // A null body, which Retrofit gives for any non-2xx reply, leaves the
                            // class views as the layout set them.
                            if (response.body() != null) {
                                classData = response.body();
                                // With at least one class, the label, spinner and submit button
                                // are shown and the list is filled. With none, the submit button
                                // is hidden too, so no update can be sent until a class exists.
                                if (classData.getTotal() >= 1) {
                                    txtClassName.setVisibility(View.VISIBLE);
                                    spnClassName.setVisibility(View.VISIBLE);
                                    btnSubmit.setVisibility(View.VISIBLE);
                                    initClassNames(classData.getData(), classId);
                                } else {
                                    txtClassName.setVisibility(View.GONE);
                                    spnClassName.setVisibility(View.GONE);
                                    btnSubmit.setVisibility(View.GONE);
                                    Util.showErrorSnackBar(coordinatorLayout, "Please create class first", Env.currentActivity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ClassData> call, Throwable t) {
                            // A network failure is only logged, and the class views keep their
                            // layout state.
                            Log.e("fail", t.toString());
                        }
                    });
        } else {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
        }
    }


    //update student
    private void updateStudent() {
        // Checks the fixed fields in order and stops at the first failure with one snackbar; then
        // it builds the request. Any exception thrown while building, such as a cast failing on an
        // unexpected child view, lands in the final catch, which also closes the progress dialog.
        try {
            final String firstName = tv_first_Name.getText().toString().trim();
            final String lastName = tv_last_name.getText().toString().trim();
            String email = tv_person_email_address.getText().toString().trim();
            String phone = tv_person_phoneNumber.getText().toString().trim();
            String rollNumber = tv_roll_number.getText().toString().trim();
            if (TextUtils.isEmpty(firstName)) {
                tv_first_Name.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_first_name), Env.currentActivity);
            } else if (TextUtils.isEmpty(lastName)) {
                tv_last_name.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_last_name), Env.currentActivity);
            } else if (TextUtils.isEmpty(email)) {
                tv_person_email_address.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_your_email), Env.currentActivity);
            } else if (!Util.isValidEmail(email)) {
                // For a badly formed email the cursor goes to the end of the text; for the empty
                // cases it goes to the start.
                tv_person_email_address.setSelection(email.length());
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_valid_email), Env.currentActivity);
            } else if (TextUtils.isEmpty(phone)) {
                tv_person_phoneNumber.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_phone_number), Env.currentActivity);
            } else if (phone.length() != 10) {
                tv_person_phoneNumber.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_correct_number), Env.currentActivity);
            } else {
                // The progress dialog opens here. Each later way out closes it: a missing required
                // field, a reply, a network failure, or an exception.
                Util.showProDialog(Env.currentActivity);
                final int childCount = llTeacher.getChildCount();
                final int childCountList = llTeacherList.getChildCount();
                // With custom fields on screen, the extras JSON carries their values keyed by
                // field uuid, plus class_id. Without them, the else branch sends class_id alone.
                if (childCount > 0 || childCountList > 0) {
                    JSONObject jsonObject = new JSONObject();
                    if (childCount > 0) {
                        for (int i = 0; i < childCount; i++) {
                            // Even indexes are labels whose tag holds the field definition, and
                            // each input is the next child. A label without a following input
                            // would make getChildAt return null and end the update in the catch.
                            if ((i % 2) == 0) {
                                AppCompatTextView textView = (AppCompatTextView) llTeacher.getChildAt(i);
                                CustomObjectData customObject = (CustomObjectData) textView.getTag();
                                // Drops the required marker for messages; for example, "Grade *"
                                // becomes "Grade ".
                                String title = String.valueOf(textView.getText()).replace("*", "");
                                String value;
                                if (customObject.getDatatype().equalsIgnoreCase("Date")) {
                                    Button button = (Button) llTeacher.getChildAt(i + 1);
                                    // The placeholder text means no date was chosen, so it counts
                                    // as empty.
                                    if (!button.getText().toString().equalsIgnoreCase("Click here for date")) {
                                        value = String.valueOf(button.getText());
                                    } else {
                                        value = "";
                                    }
                                } else {
                                    AppCompatEditText editText = (AppCompatEditText) llTeacher.getChildAt(i + 1);
                                    value = String.valueOf(editText.getText());
                                }
                                // A required field with no value aborts the whole update, with the
                                // field's label in the message. An optional empty field is left
                                // out of the JSON.
                                if (customObject.isRequired()) {
                                    if (!TextUtils.isEmpty(value) && !(value.equalsIgnoreCase("Click here for date"))) {
                                        jsonObject.put(customObject.getUuid(), value);
                                    } else {
                                        Util.showErrorSnackBar(coordinatorLayout, "Please enter " + title, Env.currentActivity);
                                        Util.dismissProDialog();
                                        return;
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(value))
                                        jsonObject.put(customObject.getUuid(), value);
                                }
                            }
                        }
                    }
                    if (childCountList > 0) {
                        for (int i = 0; i < childCountList; i++) {
                            if ((i % 2) == 0) {
                                TextView textViewList = (TextView) llTeacherList.getChildAt(i);
                                CustomObjectData customObject = (CustomObjectData) textViewList.getTag();

                                // The spinner's current item is sent as it is, with no required
                                // check for this type. An empty option list gives a null selected
                                // item, whose toString throws into the outer catch and ends the
                                // update.
                                if (customObject.getDatatype().equalsIgnoreCase("autocomplete")) {
                                    Spinner spinner = (Spinner) llTeacherList.getChildAt(i + 1);
                                    final String value = spinner.getSelectedItem().toString().trim();

                                    if (!TextUtils.isEmpty(value)) {
                                        jsonObject.put(customObject.getUuid(), value);
                                    }

                                } else if (customObject.getDatatype().equalsIgnoreCase("checkbox")) {
                                    Button button = (Button) llTeacherList.getChildAt(i + 1);
                                    String value = button.getText().toString();
                                    // For a required field, the placeholder aborts with a message,
                                    // while an empty text adds nothing and does not abort.
                                    if (customObject.isRequired()) {
                                        if (!(value.equalsIgnoreCase("Click here for select items"))) {
                                            if (!TextUtils.isEmpty(value)) {
                                                // Removes the spaces around the commas and at the
                                                // ends before splitting, so "A, B C" is sent as
                                                // ["A","B C"].
                                                value = value.replaceAll("\\s*,\\s*", ",").trim();
                                                if (value.contains(",")) {
                                                    String[] trimValueSplit = value.split(",");
                                                    JSONArray jsonArray = new JSONArray(trimValueSplit);
                                                    jsonObject.put(customObject.getUuid(), jsonArray);

                                                } else {
                                                    String[] trimValueSplit = {value};
                                                    JSONArray jsonArray = new JSONArray(trimValueSplit);
                                                    jsonObject.put(customObject.getUuid(), jsonArray);
                                                }
                                            }
                                        } else {
                                            Util.showErrorSnackBar(coordinatorLayout, "Please Select " + customObject.getLabel(), Env.currentActivity);
                                            Util.dismissProDialog();
                                            return;
                                        }
                                    } else {
                                        // An optional field is sent only when something other than
                                        // the placeholder is on the button; it is split and sent
                                        // as an array the same way.
                                        if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("Click here for select items")) {
                                            value = value.replaceAll("\\s*,\\s*", ",").trim();
                                            if (value.contains(",")) {
                                                String[] trimValueSplit = value.split(",");
                                                JSONArray jsonArray = new JSONArray(trimValueSplit);
                                                jsonObject.put(customObject.getUuid(), jsonArray);
                                            } else {
                                                String[] trimValueSplit = {value};
                                                JSONArray jsonArray = new JSONArray(trimValueSplit);
                                                jsonObject.put(customObject.getUuid(), jsonArray);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // class_id is added last, from the spinner selection or the record, and is -1
                    // if neither set it.
                    jsonObject.put("class_id", classId);
                    RequestBody jsonObjectExtras = RequestBody.create(
                            MediaType.parse("text/plain"),
                            jsonObject.toString());


                    RequestBody firstNameBody = RequestBody.create(
                            MediaType.parse("text/plain"),
                            firstName);
                    RequestBody lastNameBody = RequestBody.create(
                            MediaType.parse("text/plain"),
                            lastName);
                    RequestBody emailBody = RequestBody.create(
                            MediaType.parse("text/plain"),
                            email);
                    RequestBody rollNumberBody = RequestBody.create(
                            MediaType.parse("text/plain"),
                            rollNumber);
                    // The form holds 10 digits, and the +91 prefix is added on send; setDataOnUI
                    // strips it again when the record is shown.
                    RequestBody phoneBody = RequestBody.create(
                            MediaType.parse("text/plain"),
                            "+91" + phone);
                    MultipartBody.Part logo;
                    // A new photo goes through Util.compressImage, and imageFile is replaced by
                    // the returned file, which any later submit starts from.
                    if (imageFile != null && imageFile.exists()) {
                        //compress image
                        imageFile = Util.compressImage(Env.currentActivity, imageFile);
                        RequestBody requestFile =
                                RequestBody.create(
                                        MediaType.parse("image/*"),
                                        imageFile);
                        logo = MultipartBody.Part.createFormData("file", imageFile.getName(), requestFile);
                    } else {//if image is not selected than set empty file
                        // Without a new photo, a part named file with an empty filename and empty
                        // content is still sent, so the request has the same parts either way.
                        @SuppressWarnings("rawtypes") RequestBody attFile =
                                RequestBody.create(
                                        MediaType.parse("multipart/form-data"), "");
                        logo = MultipartBody.Part.createFormData("file", "", attFile);
                    }
                    // The student's uuid addresses the record, and the session token comes from
                    // Config.
                    App.getClient().create(RxService.class).updateStudent(dataBean.getUuid(), Config.getToken(), firstNameBody, lastNameBody, emailBody,
                            rollNumberBody, phoneBody, jsonObjectExtras, logo)
                            .enqueue(new Callback<GenericData>() {
                                @Override
                                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                                    Util.dismissProDialog();
                                    // Retrofit fills body() only for 2xx replies, so a non-200
                                    // code here is another 2xx and its message is shown as an
                                    // error. Error replies are read from errorBody() below.
                                    if (response.body() != null) {
                                        GenericData genericData = response.body();
                                        if (response.code() == 200) {
                                            // On success the confirmation dialog closes the screen
                                            // after 3 s with result 112. The branch without custom
                                            // fields shows a snackbar, sets 112 and stays open.
                                            showThanksYouDialog(genericData.getMessage());
                                        } else {
                                            Util.showErrorSnackBar(coordinatorLayout, genericData.getMessage(), Env.currentActivity);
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
                                        Util.doLogOut(Env.currentActivity);
                                        finish();
                                    }
                                }

                                @Override
                                public void onFailure(Call<GenericData> call, Throwable t) {
                                    // A network failure is only logged; the form keeps its input
                                    // so the user can submit again.
                                    Log.e("fail", t.toString());
                                    Util.dismissProDialog();
                                }
                            });

                } else {
                    // This branch mirrors the one above, except that the extras hold only class_id
                    // and success is handled differently.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("class_id", classId);
                    RequestBody jsonObjectExtras = RequestBody.create(
                            MediaType.parse("text/plain"),
                            jsonObject.toString());
                    RequestBody firstNameBody = RequestBody.create(
                            MediaType.parse("text/plain"),
                            firstName);
                    RequestBody lastNameBody = RequestBody.create(
                            MediaType.parse("text/plain"),
                            lastName);
                    RequestBody emailBody = RequestBody.create(
                            MediaType.parse("text/plain"),
                            email);
                    RequestBody rollNumberBody = RequestBody.create(
                            MediaType.parse("text/plain"),
                            rollNumber);
                    RequestBody phoneBody = RequestBody.create(
                            MediaType.parse("text/plain"),
                            "+91" + phone);

                    MultipartBody.Part logo;
                    if (imageFile != null && imageFile.exists()) {
                        //compress image
                        imageFile = Util.compressImage(Env.currentActivity, imageFile);
                        RequestBody requestFile =
                                RequestBody.create(
                                        MediaType.parse("image/*"),
                                        imageFile);
                        logo = MultipartBody.Part.createFormData("file", imageFile.getName(), requestFile);
                    } else {//if image is not selected than set empty file
                        @SuppressWarnings("rawtypes") RequestBody attFile =
                                RequestBody.create(
                                        MediaType.parse("multipart/form-data"), "");
                        logo = MultipartBody.Part.createFormData("file", "", attFile);
                    }

                    App.getClient().create(RxService.class).updateStudent(dataBean.getUuid(), Config.getToken(), firstNameBody, lastNameBody, emailBody,
                            rollNumberBody, phoneBody, jsonObjectExtras, logo)
                            .enqueue(new Callback<GenericData>() {
                                @Override
                                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                                    Util.dismissProDialog();
                                    if (response.body() != null) {
                                        GenericData genericData = response.body();
                                        if (response.code() == 200) {
                                            Util.showSuccessSnackBar(coordinatorLayout, genericData.getMessage(), Env.currentActivity);
                                            setResult(112);
                                        } else {
                                            Util.showErrorSnackBar(coordinatorLayout, genericData.getMessage(), Env.currentActivity);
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
                                        Util.doLogOut(Env.currentActivity);
                                        finish();
                                    }
                                }

                                @Override
                                public void onFailure(Call<GenericData> call, Throwable t) {
                                    Log.e("fail", t.toString());
                                    Util.dismissProDialog();
                                }
                            });
                }
            }
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    // init class name
    private void initClassNames(final List<ClassData.DataBean> classDataBeans, int classSelectedId) {
        // Fills the spinner with class names in list order and preselects the entry whose id
        // equals classSelectedId; if several match, the last one wins. If none matches, pos stays
        // -1, no selection is set, and the spinner shows its first entry.
        try {
            List<String> classNameList = new ArrayList<>();
            String selectedClassName = null;
            int pos = -1;
            for (int i = 0; i < classDataBeans.size(); i++) {
                ClassData.DataBean dataBean = classDataBeans.get(i);
                classNameList.add(dataBean.getName());
                if (dataBean.getId() == classSelectedId) {
                    selectedClassName = dataBean.getName();
                    pos = i;
                }
            }
            CustomSpinnerAdapter classNameAdapter = new CustomSpinnerAdapter(Env.currentActivity, classNameList);
            spnClassName.setAdapter(classNameAdapter);
            if (selectedClassName != null) {
                spnClassName.setSelection(pos);
            }
            spnClassName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Recolors the text of the item shown in the closed spinner to black.
                    TextView textView = (TextView) parent.getChildAt(0);
                    if (textView != null) {
                        textView.setTextColor(Color.BLACK);
                    }
                    // Maps the chosen name back to an id by a case-insensitive name match; with
                    // duplicate names, the id of the last match wins. The listener is attached
                    // after setSelection, so classId follows what the spinner reports as selected.
                    className = spnClassName.getSelectedItem().toString();
                    for (ClassData.DataBean dataBean : classDataBeans) {
                        if (className.equalsIgnoreCase(dataBean.getName())) {
                            classId = dataBean.getId();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the camera and both storage permissions in one prompt. The answer arrives in
     * onRequestPermissionsResult under RequestPermissionCode.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]
                {
                        Manifest.permission.CAMERA,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                }, RequestPermissionCode);
    }


    /**
     * Enables the photo button only when all three permissions were granted. The results are read
     * in the order they were requested: camera, write, read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case RequestPermissionCode:

                // Only the length is checked to be above zero, yet indexes 0 to 2 are read. A
                // denial asks again only while the system would still show the prompt.
                if (grantResults.length > 0) {

                    boolean CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean WriteExternalStoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadExternalStoragePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (CameraPermission && WriteExternalStoragePermission && ReadExternalStoragePermission) {
                        fb_edit.setEnabled(true);
                        fb_edit.setClickable(true);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermission();
                    }
                }

                break;
        }
    }


    /**
     * Returns true only when the camera permission and both storage permissions are held right
     * now.
     */
    private boolean checkPermission() {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int ThirdPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED &&
                ThirdPermissionResult == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Fills the form from the fetched record, then starts the class fetch and builds the custom
     * fields. An exception at any step, such as a null phone number, skips every step after it,
     * including the class list and custom fields.
     */
    private void setDataOnUI(TeacherData.DataBean dataBean) {

        try {

            // The logo is loaded asynchronously by ImageLoader, and only when the record has one.
            if (!TextUtils.isEmpty(dataBean.getLogo())) {
                ImageLoader.getInstance().displayImage(dataBean.getLogo(), imv_profile);
            }

            tv_first_Name.setText(dataBean.getFirst_name());
            tv_last_name.setText(dataBean.getLast_name());
            tv_person_email_address.setText(dataBean.getEmail());
            tv_roll_number.setText(dataBean.getRoll_number());

            // When "+91" appears, the first three characters are dropped; for example,
            // "+911234567890" shows as "1234567890". updateStudent adds the prefix back.
            if (dataBean.getPhone_number().contains("+91")) {
                tv_person_phoneNumber.setText(dataBean.getPhone_number().substring(3));
            } else {
                tv_person_phoneNumber.setText(dataBean.getPhone_number());
            }

            // The class list loads once, with the record's class_id (if any) preselected.
            if (!TextUtils.isEmpty(dataBean.getExtra_fields())) {
                // optInt gives -1 when class_id is absent or not a number, the same value that
                // means no class.
                classId = new JSONObject(dataBean.getExtra_fields()).optInt("class_id", -1);
            }
            getAllClass(classId);

            setCustomUI(dataBean);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the school-wide field definitions from Config.getExtra_fields() and keeps the entry
     * whose role_name is "student", ignoring case. For each definition with a label, it adds a
     * label and an input, prefilled from the record's extra_fields. type and uuid must be present:
     * getString throws without them, and the outer catch then stops all remaining fields.
     */
    @SuppressLint("WrongConstant")
    private void setCustomUI(TeacherData.DataBean dataBean) {

        try {

            JSONObject jsonObjectExtra = new JSONObject(Config.getExtra_fields());

            if (jsonObjectExtra.has("custom_fields_customization")) {
                JSONArray jsonArrayExtra = jsonObjectExtra.getJSONArray("custom_fields_customization");

                if (jsonArrayExtra != null && jsonArrayExtra.length() > 0) {

                    for (int i = 0; i < jsonArrayExtra.length(); i++) {

                        JSONObject jsonObjectAllExtra = jsonArrayExtra.getJSONObject(i);

                        if (jsonObjectAllExtra.has("role_name")) {
                            String roleName = jsonObjectAllExtra.getString("role_name");
                            if (roleName.equalsIgnoreCase("student")) {

                                if (jsonObjectAllExtra.has("customization")) {

                                    JSONArray jsonArrayCustomizationExtra = jsonObjectAllExtra.getJSONArray("customization");

                                    if (jsonArrayCustomizationExtra != null && jsonArrayCustomizationExtra.length() > 0) {

                                        for (int k = 0; k < jsonArrayCustomizationExtra.length(); k++) {

                                            JSONObject jsonObjectCustomizationExtra = jsonArrayCustomizationExtra.getJSONObject(k);

                                            if (jsonObjectCustomizationExtra.has("label")) {

                                                String label = jsonObjectCustomizationExtra.getString("label");
                                                String type = jsonObjectCustomizationExtra.getString("type");
                                                // The uuid becomes the field's key in the extras
                                                // JSON that updateStudent sends.
                                                String uuid = jsonObjectCustomizationExtra.getString("uuid");
                                                boolean isRequired = false;
                                                if (jsonObjectCustomizationExtra.has("required")) {
                                                    isRequired = jsonObjectCustomizationExtra.getBoolean("required");
                                                }

                                                CustomObjectData customObject = new CustomObjectData();
                                                customObject.setDatatype(type);
                                                customObject.setLabel(label);
                                                customObject.setUuid(uuid);
                                                customObject.setRequired(isRequired);

                                                String value = "";

                                                //check if value exist for user
                                                if (!TextUtils.isEmpty(dataBean.getExtra_fields())) {
                                                    JSONObject jsonObjectValue = new JSONObject(dataBean.getExtra_fields());
                                                    Iterator keys = jsonObjectValue.keys();

                                                    while (keys.hasNext()) {
                                                        String key = (String) keys.next();
                                                        if (key.equalsIgnoreCase(uuid)) {
                                                            value = jsonObjectValue.getString(key);
                                                        }
                                                    }


                                                }
                                                // Types are matched ignoring case, and any other
                                                // type adds nothing, so the label/input pairs stay
                                                // intact. The definition's index k becomes the view
                                                // id of the label and of the text or date input.
                                                if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("date") || type.equalsIgnoreCase("number")) {
                                                    addTextView(k, customObject);
                                                    if (type.equalsIgnoreCase("date")) {
                                                        addDateButton(k, customObject, value);
                                                    } else {
                                                        addEditText(k, customObject, value);
                                                    }
                                                } else if (type.equalsIgnoreCase("autocomplete")) {
                                                    addTextViewList(k, customObject);

                                                    // values is the option list: objects that each hold
                                                    // a "value" string.
                                                    addSpinnerView(jsonObjectCustomizationExtra.getJSONArray("values"), value);
                                                } else if (type.equalsIgnoreCase("checkbox")) {
                                                    addTextViewList(k, customObject);
                                                    // A checkbox field with no saved value starts with
                                                    // nothing selected.
                                                    JSONArray jsonArrayValue = TextUtils.isEmpty(value) ? new JSONArray() : new JSONArray(value);

                                                    addMultiSpinnerView(jsonObjectCustomizationExtra.getJSONArray("values"), jsonArrayValue);
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //add edit text view
    private void addEditText(int id, CustomObjectData customObject, String value) {
        // Creates the input for a text or number field, the only two kinds setCustomUI sends here,
        // and tags it with the field definition. The saved value is filled in only when it is
        // non-empty.
        try {
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            AppCompatEditText editText = new AppCompatEditText(this);
            editText.setId(id);
            editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_text));
            lparams.setMargins(0, 4, 0, 0);
            editText.setPadding(16, 16, 16, 16);
            editText.setLayoutParams(lparams);
            editText.setSingleLine(true);
            editText.setTextSize(14);
            editText.setTag(customObject);
            //set old value
            if (!value.isEmpty()) {
                editText.setText(value);
            }

            if (customObject.getDatatype().equalsIgnoreCase("Text")) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if (customObject.getDatatype().equalsIgnoreCase("Number")) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            editText.setTextColor(getResources().getColor(R.color.black));
            editText.setHint("Enter " + customObject.getLabel());
            editText.setHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen._15sdp), getResources().getDisplayMetrics())));
            llTeacher.addView(editText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //add date view
    private void addDateButton(int id, CustomObjectData customObject, String value) {
        // The button text doubles as the value. It starts as the placeholder that updateStudent
        // treats as empty and is replaced by a saved or picked date.
        try {
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Button button = new Button(this);
            button.setId(id);
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_text));
            lparams.setMargins(0, 4, 0, 0);
            button.setPadding(16, 16, 16, 16);
            button.setLayoutParams(lparams);
            button.setSingleLine(true);
            button.setTextSize(14);
            button.setTag(customObject);
            button.setTextColor(getResources().getColor(R.color.black));
            button.setText("Click here for date");
            //set selected date
            if (!value.isEmpty()) {
                button.setText(value);
            }
            button.setHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen._15sdp), getResources().getDisplayMetrics())));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens on today's date.
                    Calendar c = Calendar.getInstance();
                    int mDay = c.get(Calendar.DAY_OF_MONTH);
                    int mMonth = c.get(Calendar.MONTH);
                    int mYear = c.get(Calendar.YEAR);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(StudentDetailsActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // Writes year-month-day. month + 1 turns the picker's zero-based month
                            // into 1 to 12, and Util.setZeroNumber formats the month and day
                            // parts.
                            button.setText(year + "-" + Util.setZeroNumber(month + 1) + "-" + Util.setZeroNumber(dayOfMonth));
                        }
                    }, mYear, mMonth, mDay);
                    datePickerDialog.setTitle("Please Select Date");
                    // Dates after the current moment cannot be picked.
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePickerDialog.show();
                }
            });
            llTeacher.addView(button);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //add text view
    private void addTextView(int id, CustomObjectData customObject) {
        // Creates the label for a llTeacher field, tagged with the definition that updateStudent
        // reads back. A required field gets " *" appended, which updateStudent strips for its
        // messages.
        try {
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            AppCompatTextView textView = new AppCompatTextView(this);
            textView.setId(id);
            textView.setTextColor(getResources().getColor(R.color.grey_700));
            lparams.setMargins(0, 18, 0, 0);
            textView.setPadding(16, 16, 16, 16);
            textView.setLayoutParams(lparams);
            textView.setSingleLine(true);
            textView.setTextSize(14);
            textView.setTag(customObject);
            if (customObject.isRequired()) {
                textView.setText(customObject.getLabel() + " *");
            } else {
                textView.setText(customObject.getLabel());
            }
            textView.setHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen._15sdp), getResources().getDisplayMetrics())));
            llTeacher.addView(textView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //add text view list
    private void addTextViewList(int id, CustomObjectData customObject) {

        // Creates the label for a llTeacherList field. Its tag holds the definition that
        // updateStudent uses to tell a spinner from a checkbox button.
        try {
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            AppCompatTextView textView = new AppCompatTextView(this);
            textView.setId(id);
            textView.setTextColor(getResources().getColor(R.color.grey_700));
            lparams.setMargins(0, 18, 0, 0);
            textView.setPadding(16, 16, 16, 16);
            textView.setLayoutParams(lparams);
            textView.setSingleLine(true);
            textView.setTextSize(14);
            textView.setTag(customObject);
            textView.setText("Please select " + customObject.getLabel());
            textView.setHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen._15sdp), getResources().getDisplayMetrics())));

            llTeacherList.addView(textView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //add spinner view
    private void addSpinnerView(JSONArray values, String value) {

        // Builds the autocomplete input. Its options are the "value" strings from values, in
        // order, and a saved value, if any, is selected by exact match through the adapter.
        final Spinner spinner = new Spinner(this);
        spinner.setMinimumHeight((int) getResources().getDimension(R.dimen._40sdp));
        spinner.setPopupBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_text));

        spinner.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
        List<String> optionList = new ArrayList<>();
        spinner.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        for (int j = 0; j <= values.length(); j++) {
            try {
                JSONObject jsonObj = (JSONObject) values.get(j);
                String option = jsonObj.getString("value");
                optionList.add(option);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, optionList);
        spinner.setAdapter(adapter);
        if (!TextUtils.isEmpty(value)) {
            spinner.setSelection(adapter.getPosition(value));
        }
        // Selection changes need no handling here; updateStudent reads the current item directly.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The spinner is added right after the label that addTextViewList placed, keeping the pair
        // in order.
        if (llTeacherList != null) {
            llTeacherList.addView(spinner);
        }
    }


    private void addMultiSpinnerView(final JSONArray jsonArray, JSONArray valuesArray) {
        // Builds the checkbox input. The selection lives as comma-separated text on the button,
        // prefilled from the saved array; for example, ["A","B"] shows as "A,B". Tapping opens a
        // multi-select dialog whose choice replaces that text.
        try {
            final ArrayList<Integer> PreSelectIDsList = new ArrayList<Integer>();
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final Button button = new Button(this);
            button.setId(1);
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_text));
            lparams.setMargins(0, 4, 0, 0);
            button.setPadding(16, 16, 16, 16);
            button.setLayoutParams(lparams);
            button.setSingleLine(true);
            button.setTextSize(14);
            button.setTextColor(getResources().getColor(R.color.black));
            button.setText("Click here for select items");
            if (valuesArray.length() > 0) {
                StringBuilder valueCheckBox = new StringBuilder();
                for (int i = 0; i < valuesArray.length(); i++) {
                    // Blank saved entries are left out of the text.
                    if (!TextUtils.isEmpty(valuesArray.get(i).toString().trim())) {
                        valueCheckBox.append(valuesArray.get(i));
                        if (i != valuesArray.length() - 1) {
                            valueCheckBox.append(",");
                        }
                    }
                }
                button.setText(valueCheckBox.toString().trim());
            }

            button.setHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen._15sdp), getResources().getDisplayMetrics())));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each open rebuilds the choices with the option index as id. It preselects
                    // the options whose value matches any part of the current text, trimmed and
                    // ignoring case; for example, "A, b" preselects options A and B.
                    final ArrayList<MultiSelectModel> multiSelectModels = new ArrayList<>();
                    PreSelectIDsList.clear();
                    for (int k = 0; k <= jsonArray.length(); k++) {
                        try {
                            JSONObject jsonObj = (JSONObject) jsonArray.get(k);
                            multiSelectModels.add(new MultiSelectModel(k, jsonObj.getString("value")));

                            String currentValue;
                            String[] trimValueSplit;

                            //update time
                            if (!button.getText().toString().equalsIgnoreCase("Click here for select items")) {
                                currentValue = button.getText().toString();
                                if (currentValue.contains(",")) {
                                    trimValueSplit = currentValue.split(",");
                                    for (String current : trimValueSplit) {
                                        if (current.trim().equalsIgnoreCase(jsonObj.getString("value").trim())) {
                                            PreSelectIDsList.add(k);
                                        }
                                    }
                                } else {
                                    if (currentValue.trim().equalsIgnoreCase(jsonObj.getString("value").trim())) {
                                        PreSelectIDsList.add(k);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // remove duplicate
                    HashSet hashSet = new HashSet();
                    hashSet.addAll(PreSelectIDsList);
                    PreSelectIDsList.clear();
                    PreSelectIDsList.addAll(hashSet);
                    // At least one item must be picked, and up to all of them; Cancel leaves the
                    // text as it was.
                    new MultiSelectDialog()
                            .title("Select Option") //setting title for dialog
                            .titleSize(getResources().getDimension(R.dimen._14ssp))
                            .positiveText("Done")
                            .negativeText("Cancel")
                            .setMinSelectionLimit(1)
                            .setMaxSelectionLimit(multiSelectModels.size())
                            .preSelectIDsList(PreSelectIDsList) //List of ids that you need to be selected
                            .multiSelectList(multiSelectModels) // the multi select model list with ids and name
                            .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                                @Override
                                public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {
                                    // The library's dataString becomes the new text, which
                                    // updateStudent later splits on commas after removing the
                                    // spaces around them.
                                    button.setText(dataString);
                                }

                                @Override
                                public void onCancel() {

                                }
                            })
                            .show(getSupportFragmentManager(), "multiSelectDialog");
                }
            });
            // Added right after its addTextViewList label, keeping the pair in order.
            llTeacherList.addView(button);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the full record by uuid through getTeacherById. On a 200 reply with a body, it hands
     * the data to setDataOnUI.
     */
    private void getStudent(String id) {

        // The progress dialog closes on every reply and on failure; without a connection only a
        // snackbar is shown and the form stays empty.
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            App.getClient().create(RxService.class).getTeacherById(Config.getToken(), id)
                    .enqueue(new Callback<TeacherData>() {
                        @Override
                        public void onResponse(Call<TeacherData> call, Response<TeacherData> response) {
                            Util.dismissProDialog();
                            if (response.body() != null) {
                                TeacherData teacherData = response.body();
                                if (response.code() == 200) {
                                    setDataOnUI(teacherData.getData());
                                }
                            } else if (response.code() == 400 || response.code() == 403) {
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
                        public void onFailure(Call<TeacherData> call, Throwable t) {
                            Log.e("fail", t.toString());
                            Util.dismissProDialog();
                        }
                    });
        } else {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
        }

    }
}
