/*
 * Collects a new student's details, a class and an optional photo, and posts them as one multipart
 * request with role "student". onCreate builds the views, starts an asynchronous class fetch that
 * fills the class spinner, and turns the student entries of Config.getExtra_fields() into extra
 * label/input pairs inside llTeacher and llTeacherList. A photo from the camera or gallery comes
 * back through onActivityResult, is shown in a preview dialog, and its file stays in imageFile for
 * upload. On submit, addStudent validates the fixed fields, reads the extra pairs back by position
 * into a JSON "meta" part, and on success shows a thank-you dialog that closes the screen with
 * result 112.
 */
package com.os.future.schooladmin.views.activity;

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
import android.view.Window;
import android.view.WindowManager;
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
import com.os.future.R;
import com.os.future.application.App;
import com.os.future.config.Config;
import com.os.future.custom.CircleImageView;
import com.os.future.schooladmin.adapter.CustomSpinnerAdapter;
import com.os.future.schooladmin.dao.ClassData;
import com.os.future.schooladmin.dao.CreateTeacherData;
import com.os.future.schooladmin.dao.CustomObjectData;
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
 * One onClick serves this activity's buttons and the buttons of the two dialogs it builds,
 * switching on the view ID; the dialog buttons are wired again each time their dialog is created.
 */
public class CreateStudentActivity extends BaseActivity implements View.OnClickListener {

    private CoordinatorLayout coordinatorLayout;
    private CircleImageView imv_profile;
    /**
     * Extra fields live here as consecutive pairs: llTeacher gets a label then an EditText or date
     * Button for text, number and date types, and llTeacherList gets a label then a Spinner or
     * multi-select Button for autocomplete and checkbox types. addStudent depends on this order,
     * reading each even child as a label and the next child as its input.
     */
    private LinearLayout llTeacher,llTeacherList;
    private ImageView imvBack;
    private AppCompatEditText tv_first_Name,tv_roll_number,tv_last_name,tv_person_email_address,tv_person_phoneNumber;
    private FloatingActionButton fb_edit;
    /**
     * Holds this activity itself; initView assigns it before wiring the back, submit and photo
     * buttons.
     */
    private View.OnClickListener onClickListener;
    private Spinner spnClassName;
    /**
     * The dialog buttons are looked up again whenever showPopmenu or cropPopmenu builds a new
     * dialog, so these fields point at the most recent dialog.
     */
    private Button mCamerabtn, mGallerybtn, btnCancel, btnSubmit,btnUseOrignal,btnCrop;
    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult; the gallery also
     * uses 1, but as an activity request code its answer reaches onActivityResult instead, so the
     * two never meet.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * Empty until the class spinner reports a selection; addStudent refuses to submit while it is
     * empty.
     */
    private String className = "";
    /**
     * Stays -1 until a selected class name matches a class in the fetched list; it is sent as
     * "class_id" inside the meta JSON.
     */
    private int classId = -1;
    /**
     * Points at the camera's target, the picked gallery item or the crop output, whichever step
     * ran last in onClick or onActivityResult.
     */
    private Uri outputFileUri;
    /**
     * The file that is uploaded as the "file" part. When it is null or its file does not exist, an
     * empty part is sent instead.
     */
    private File imageFile;
    /**
     * The last decoded and rotated image; the preview dialog shows it and either preview button
     * copies it onto imv_profile.
     */
    private Bitmap imageBitmap = null;
    /**
     * Path used to read the rotation for the bitmap and, after a crop result, to rebuild
     * imageFile.
     */
    private String selectedImagePath;
    /**
     * dialog is the photo-source chooser and cropDialog the preview; onClick cancels them when one
     * of their buttons is used.
     */
    private Dialog dialog,cropDialog;
    private ImageView imvImage;
    /**
     * Last successful class response; initClassNames keeps its own reference to the data list for
     * matching names to IDs.
     */
    private ClassData classData;
    private TextView txtClassName;

    /**
     * Builds and wires the views first, then handles permissions: on API 23 and later fb_edit is
     * enabled only when camera and both storage permissions are already granted, otherwise the
     * prompt is raised and onRequestPermissionsResult decides. Below API 23 the block is skipped
     * and fb_edit keeps the state the layout gives it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_student);
        initView();
        // Request Permission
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
     * Binds the layout views, attaches the shared click listener, then starts the class fetch and
     * builds the extra-field views. Any exception thrown here stops the remaining steps and is
     * only printed, so the screen can open without those later parts.
     */
    private void initView(){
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

            // getAllClass returns at once and fills the spinner later from its callback, while
            // setCustomUI builds the extra fields right away; neither depends on the other.
            getAllClass();
            setCustomUI();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The dialog cases only fire after showPopmenu or cropPopmenu has built those views and
     * attached this listener to them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_edit:
                showPopmenu();
                break;
            case R.id.cameradialogbtn:
                // The camera writes straight into a new file named "future" plus the current time
                // in milliseconds plus ".jpg" in the external storage root; imageFile keeps that
                // file so it can be rotated and uploaded later.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                imageFile = new File(android.os.Environment.getExternalStorageDirectory(),
                        "future" + System.currentTimeMillis() + ".jpg");
                outputFileUri = Uri.fromFile(imageFile);
                // From API 24 the file is handed to the camera app as a content URI from
                // FileProvider with the authority package name plus ".future.provider"; earlier
                // versions pass a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    outputFileUri = FileProvider.getUriForFile(Env.currentActivity, Env.currentActivity.getApplicationContext().getPackageName() + ".future.provider", imageFile);
                } else {
                    outputFileUri = Uri.fromFile(imageFile);
                }
                Log.d("TAG", "outputFileUri intent" + outputFileUri);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // Request code 0 routes the result to the camera case of onActivityResult; the
                // chooser dialog is closed right after launching.
                startActivityForResult(cameraIntent, 0);
                dialog.cancel();
                break;
            case R.id.gallerydialogbtn:
                // Request code 1 sends the picked item's URI to the gallery case of
                // onActivityResult, which resolves it to a file path for upload.
                Intent galleyIntent = new Intent(Intent.ACTION_PICK);
                galleyIntent.setType("image/*");
                startActivityForResult(galleyIntent, 1);
                dialog.cancel();
                break;
            case R.id.canceldialogbtn:
                dialog.cancel();
                break;
            // Both preview buttons take the same steps: close the preview and show imageBitmap on
            // imv_profile. imageFile is left as onActivityResult set it, and that file is what
            // addStudent uploads.
            case R.id.btnCrop:
                if (cropDialog != null && cropDialog.isShowing()) {
                    cropDialog.cancel();
                }
                if (imageBitmap != null) {
                    imv_profile.setImageBitmap(imageBitmap);
                }
                break;
            case R.id.btnUseOrignal:
                if (cropDialog != null && cropDialog.isShowing()) {
                    cropDialog.cancel();
                }
                if (imageBitmap != null) {
                    imv_profile.setImageBitmap(imageBitmap);
                }
                break;
            case R.id.imvBack:
                finish();
            break;
            // The network is checked before addStudent, so validation and the progress dialog only
            // happen when a request can be sent.
            case R.id.btnSubmit:
                if (Util.hasInternet(Env.currentActivity))
                    addStudent();
                else Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                break;
        }
    }

    /**
     * Fetches the class list with the stored token. When the body reports at least one class, the
     * class label, spinner and submit button are shown and the spinner is filled; with a total of
     * 0 they are all hidden, which makes submitting impossible, and a snackbar asks for a class
     * first. A null body leaves the views untouched and a failure is only logged.
     */
    private void getAllClass() {
        if (Util.hasInternet(Env.currentActivity)) {

            App.getClient().create(RxService.class)
                    .get_class(
                            Config.getToken()
                    ).enqueue(new Callback<ClassData>() {
                @Override
                public void onResponse(Call<ClassData> call, Response<ClassData> response) {
                    if (response.body() != null) {
                        classData = response.body();
                        if (classData.getTotal()>=1){
                            txtClassName.setVisibility(View.VISIBLE);
                            spnClassName.setVisibility(View.VISIBLE);
                            btnSubmit.setVisibility(View.VISIBLE);
                            initClassNames(classData.getData());
                        }else {
                            txtClassName.setVisibility(View.GONE);
                            spnClassName.setVisibility(View.GONE);
                            btnSubmit.setVisibility(View.GONE);
                            Util.showErrorSnackBar(coordinatorLayout, "Please create class first", Env.currentActivity);
                        }
                    }
                }
                @Override
                public void onFailure(Call<ClassData> call, Throwable t) {
                    Log.e("fail", t.toString());
                }
            });
        } else {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
        }
    }

    /**
     * Validates the fixed fields in a strict order and shows only the first failing message: first
     * name, last name, selected class, email present, email format, phone present, phone length.
     * Roll number is never checked and may go out empty. Once all pass, it chooses between the
     * request without extra fields and the one carrying extra-field values.
     */
    private void addStudent() {
        try {
            String firstName = tv_first_Name.getText().toString().trim();
            String lastName = tv_last_name.getText().toString().trim();
            String rollNumber = tv_roll_number.getText().toString().trim();
            String personEmailAddress = tv_person_email_address.getText().toString().trim();
            String personPhoneNumber = tv_person_phoneNumber.getText().toString().trim();
            if (TextUtils.isEmpty(firstName)) {
                // Placing the cursor at the start of an empty field, or at the end of an invalid
                // email, points the user at the field the message refers to.
                tv_first_Name.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_first_name), Env.currentActivity);
            }else if (TextUtils.isEmpty(lastName)) {
                tv_last_name.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_last_name), Env.currentActivity);
            }else if (TextUtils.isEmpty(className)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_class_name), Env.currentActivity);
            }else if (TextUtils.isEmpty(personEmailAddress)) {
                tv_person_email_address.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_your_email), Env.currentActivity);
            }else if (!Util.isValidEmail(personEmailAddress)) {
                tv_person_email_address.setSelection(personEmailAddress.length());
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_valid_email), Env.currentActivity);
            }else if (TextUtils.isEmpty(personPhoneNumber)) {
                tv_person_phoneNumber.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_phone_number), Env.currentActivity);
            }else if (personPhoneNumber.length()!=10) {
                tv_person_phoneNumber.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_correct_number), Env.currentActivity);
            }
            else {
                // From here the progress dialog is open; it is dismissed in both request
                // callbacks, before each early return for a missing required extra field, and in
                // the catch at the end.
                Util.showProDialog(Env.currentActivity);
                int countTextViewCH = llTeacher.getChildCount();
                int countTextViewListCH = llTeacherList.getChildCount();
                // With no extra-field views at all, meta carries only the class, for example
                // {"class_id":5}; otherwise the else branch first collects the extra values.
                if (countTextViewCH <=0 && countTextViewListCH <=0){
                    RequestBody first_name = RequestBody.create(MediaType.parse("text/plain"), firstName);
                    RequestBody last_name = RequestBody.create(MediaType.parse("text/plain"), lastName);
                    RequestBody register_number = RequestBody.create(MediaType.parse("text/plain"), rollNumber);
                    RequestBody email = RequestBody.create(MediaType.parse("text/plain"), personEmailAddress);
                    RequestBody role = RequestBody.create(MediaType.parse("text/plain"), "student");
                    // The number sent is "+91" followed by the ten validated characters.
                    RequestBody mobile = RequestBody.create(MediaType.parse("text/plain"), "+91" + personPhoneNumber);
                    JSONObject param_extra_body = new JSONObject();
                    param_extra_body.put("class_id", classId);
                    // meta travels as a text/plain part holding the JSON string, not as separate
                    // form fields.
                    RequestBody meta = RequestBody.create(MediaType.parse("text/plain"), param_extra_body.toString());
                    MultipartBody.Part part1;
                    if (imageFile != null && imageFile.exists()) {
                        // The compressed result replaces the imageFile field, so a second submit
                        // starts from the file returned here rather than the first capture.
                        imageFile = Util.compressImage(Env.currentActivity, imageFile);
                        RequestBody postImagePath = RequestBody.create(MediaType.parse("image/*"), imageFile);
                        part1 = MultipartBody.Part.createFormData("file", imageFile.getName(), postImagePath);
                    } else {
                        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                        part1 = MultipartBody.Part.createFormData("file", "", requestBody);

                    }
                    // The token and the eight parts are passed to create_Student in this order;
                    // exactly one of the two callbacks below runs for the call.
                    App.getClient().create(RxService.class)
                            .create_Student(
                                    Config.getToken(), first_name, last_name,register_number,email,role,mobile, meta, part1
                            ).enqueue(new Callback<CreateTeacherData>() {
                        // A body with code 200 shows the thank-you dialog, which later finishes
                        // the activity; a body with any other code shows its message. Without a
                        // body, a 400 shows the "message" from the error JSON and a 403 logs out
                        // and closes the screen; any other code ends with only the progress dialog
                        // dismissed.
                        @Override
                        public void onResponse(Call<CreateTeacherData> call, Response<CreateTeacherData> response) {
                            Util.dismissProDialog();
                            if (response.body() != null) {
                                CreateTeacherData createTeacherData = response.body();
                                if (response.code() == 200) {
                                    showThanksYouDialog(createTeacherData.getMessage());
                                } else {
                                    Util.showErrorSnackBar(coordinatorLayout, createTeacherData.getMessage(), Env.currentActivity);
                                }
                            } else {
                                if (response.code() == 400) {
                                    try {
                                        // The error body is read once, straight into the JSON
                                        // parser; a parse or read error is only printed and no
                                        // message is shown.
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
                        }

                        // On a network or conversion failure the user sees no message; the error
                        // is logged and the progress dialog closed.
                        @Override
                        public void onFailure(Call<CreateTeacherData> call, Throwable t) {
                            Log.e("fail", t.toString());
                            Util.dismissProDialog();
                        }
                    });
                }else {
                    // Collects extra-field values into meta keyed by each field's uuid. A required
                    // field without a value stops the whole submit with a "Please enter" or
                    // "Please Select" snackbar before any request is built.
                    JSONObject param_extra_body = new JSONObject();
                    if (countTextViewCH > 0) {
                        for (int i = 0; i < countTextViewCH; i++) {
                            // Only even indexes are visited: each is a label whose tag holds the
                            // field definition, and i + 1 is its input. For children [label A,
                            // edit A, label B, date B], i takes 0 and 2.
                            if (i % 2 == 0) {
                                AppCompatTextView tvComment = (AppCompatTextView) llTeacher.getChildAt(i);
                                CustomObjectData customObjectData = (CustomObjectData) tvComment.getTag();
                                // The required marker added by addTextView is stripped for the
                                // message, so "Birth date *" gives "Please enter Birth date ".
                                String label = String.valueOf(tvComment.getText()).replace("*", "");
                                String comment = "";
                                // A date button still showing its placeholder counts as no value,
                                // so comment stays empty and the required check below catches it.
                                if (customObjectData.getDatatype().equalsIgnoreCase("Date")){
                                    Button btnDate = (Button) llTeacher.getChildAt(i + 1);
                                    if (!btnDate.getText().toString().equalsIgnoreCase("Click here for date")){
                                        comment = String.valueOf(btnDate.getText());
                                    }
                                }else {
                                    comment = String.valueOf(((AppCompatEditText) llTeacher.getChildAt(i + 1)).getText());
                                }
                                // Optional fields with no text are left out of meta entirely
                                // rather than sent as empty strings.
                                if (customObjectData.isRequired() == true) {
                                    if (TextUtils.isEmpty(comment)||comment.equalsIgnoreCase("Click here for date")) {
                                        Util.showErrorSnackBar(coordinatorLayout, "Please enter " + label, Env.currentActivity);
                                        Util.dismissProDialog();
                                        return;
                                    } else {
                                        param_extra_body.put(customObjectData.getUuid(), comment);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(comment)) {
                                        param_extra_body.put(customObjectData.getUuid(), comment);
                                    }
                                }
                            }
                        }
                    }
                    if (countTextViewListCH > 0) {
                        for (int i = 0; i < countTextViewListCH; i++) {
                            if (i % 2 == 0) {
                                TextView tvLabel = (TextView) llTeacherList.getChildAt(i);
                                CustomObjectData customObjectData = (CustomObjectData) tvLabel.getTag();
                                String label = tvLabel.getText().toString();
                                String comment = "";
                                // For an autocomplete field the required flag is not consulted
                                // here; the trimmed selected text is stored whenever it is
                                // non-empty.
                                if (customObjectData.getDatatype().equalsIgnoreCase("autocomplete")) {
                                    Spinner spnValues = (Spinner) llTeacherList.getChildAt(i+1);
                                    comment = spnValues.getSelectedItem().toString().trim();
                                    if (!TextUtils.isEmpty(comment)) {
                                        param_extra_body.put(customObjectData.getUuid(), comment);
                                    }
                                }else if (customObjectData.getDatatype().equalsIgnoreCase("checkbox")) {
                                    // The checkbox button's text is either its placeholder or the
                                    // text written by the multi-select dialog's submit callback.
                                    Button button = (Button) llTeacherList.getChildAt(i+1);
                                    comment = button.getText().toString();
                                    if (customObjectData.isRequired() == true) {
                                        // A required checkbox field still showing the placeholder
                                        // stops the submit, naming the field's own label in the
                                        // message.
                                        if (comment.equalsIgnoreCase("Click here for select items")) {
                                            Util.showErrorSnackBar(coordinatorLayout, "Please Select " + customObjectData.getLabel(), Env.currentActivity);
                                            Util.dismissProDialog();
                                            return;
                                        }else {
                                            String selectLabel = "";
                                            if (!TextUtils.isEmpty(comment)) {
                                                // Spaces around the commas and at the ends are
                                                // removed before splitting, so "Red, Light Blue"
                                                // becomes ["Red","Light Blue"].
                                                selectLabel = comment.replaceAll("\\s*,\\s*", ",").trim();
                                                // Checkbox values are always stored as a JSON array,
                                                // even for one choice: "Red" gives ["Red"], while
                                                // "Red,Blue" gives ["Red","Blue"].
                                                if (selectLabel.contains(",")) {
                                                    JSONArray array2 = new JSONArray(selectLabel.split(","));
                                                    param_extra_body.put(customObjectData.getUuid(), array2);
                                                } else {
                                                    String[] arr = {selectLabel};
                                                    JSONArray array3 = new JSONArray(arr);
                                                    param_extra_body.put(customObjectData.getUuid(), array3);
                                                }
                                            }
                                        }
                                    } else {
                                        String selectLabel = "";
                                        // For an optional checkbox field the placeholder and empty
                                        // text are both treated as no selection, and nothing is
                                        // put into meta.
                                        if (!TextUtils.isEmpty(comment) && !comment.equalsIgnoreCase("Click here for select items")) {
                                            selectLabel = comment.replaceAll("\\s*,\\s*", ",").trim();
                                            if (selectLabel.contains(",")) {
                                                JSONArray array2 = new JSONArray(selectLabel.split(","));
                                                param_extra_body.put(customObjectData.getUuid(), array2);
                                            } else {
                                                String[] arr = {selectLabel};
                                                JSONArray array3 = new JSONArray(arr);
                                                param_extra_body.put(customObjectData.getUuid(), array3);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // class_id is written after the extra fields, so every meta carries it;
                    // JSONObject.put replaces any earlier entry under that key.
                    param_extra_body.put("class_id", classId);
                    RequestBody meta = RequestBody.create(MediaType.parse("text/plain"), param_extra_body.toString());
                    RequestBody first_name = RequestBody.create(MediaType.parse("text/plain"), firstName);
                    RequestBody last_name = RequestBody.create(MediaType.parse("text/plain"), lastName);
                    RequestBody register_number = RequestBody.create(MediaType.parse("text/plain"), rollNumber);
                    RequestBody email = RequestBody.create(MediaType.parse("text/plain"), personEmailAddress);
                    RequestBody role = RequestBody.create(MediaType.parse("text/plain"), "student");
                    RequestBody mobile = RequestBody.create(MediaType.parse("text/plain"), "+91" + personPhoneNumber);
                    // The image part is built exactly as in the branch without extra fields: the
                    // compressed file when one exists, otherwise the empty part described at
                    // imageFile.
                    MultipartBody.Part part1;
                    if (imageFile != null && imageFile.exists()) {
                        imageFile = Util.compressImage(Env.currentActivity, imageFile);
                        RequestBody postImagePath = RequestBody.create(MediaType.parse("image/*"), imageFile);
                        part1 = MultipartBody.Part.createFormData("file", imageFile.getName(), postImagePath);
                    } else {
                        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                        part1 = MultipartBody.Part.createFormData("file", "", requestBody);
                    }
                    App.getClient().create(RxService.class)
                            .create_Student(
                                    Config.getToken(), first_name, last_name,register_number,email,role,mobile, meta, part1
                            ).enqueue(new Callback<CreateTeacherData>() {
                        // Responses are handled the same way as in the branch without extra
                        // fields.
                        @Override
                        public void onResponse(Call<CreateTeacherData> call, Response<CreateTeacherData> response) {
                            Util.dismissProDialog();
                            if (response.body() != null) {
                                CreateTeacherData createTeacherData = response.body();
                                if (response.code() == 200) {
                                    showThanksYouDialog(createTeacherData.getMessage());
                                } else {
                                    Util.showErrorSnackBar(coordinatorLayout, createTeacherData.getMessage(), Env.currentActivity);
                                }
                            } else {
                                if (response.code() == 400) {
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
                        }

                        @Override
                        public void onFailure(Call<CreateTeacherData> call, Throwable t) {
                            Log.e("fail", t.toString());
                            Util.dismissProDialog();
                        }
                    });
                }
            }
        }catch (Exception e){
            // Any exception from reading the views, building JSON or compressing the image lands
            // here and closes the progress dialog so the screen is not left blocked; no message is
            // shown.
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    /**
     * Fills the class spinner with class names in the order the server returned them and keeps
     * className and classId in step with the selection. Names are matched back to IDs ignoring
     * case, and the loop does not stop at the first match, so with classes "A" (id 3) and "a" (id
     * 7) either choice sets classId to 7.
     */
    private void initClassNames(final List<ClassData.DataBean> data) {
        try {
            List<String> classNames = new ArrayList();
            for (ClassData.DataBean classBean : data) {
                classNames.add(classBean.getName());
            }
            CustomSpinnerAdapter spinnerArrayAdapter = new CustomSpinnerAdapter(Env.currentActivity, classNames);
            spnClassName.setAdapter(spinnerArrayAdapter);
            spnClassName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapter, View arg1, int position, long arg3) {
                    // Child 0 of the spinner is the view showing the current item, and its text is
                    // forced to black; it can be null, hence the check.
                    TextView selectedText = (TextView) adapter.getChildAt(0);
                    if (selectedText != null) {
                        selectedText.setTextColor(Color.BLACK);
                    }
                    // A Spinner reports its initial selection through this listener after the
                    // adapter is set, so the first class is normally chosen without the user
                    // touching it.
                    className = spnClassName.getSelectedItem().toString();
                    for (ClassData.DataBean classBean : data) {
                        if (className.equalsIgnoreCase(classBean.getName())){
                            classId = classBean.getId();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles three sources: request 0 for the camera, request 1 for the gallery, and UCrop's crop
     * request. The first two decode a bitmap, correct its rotation from the file path when
     * imageFile is known, and open the preview dialog; the crop branch after the switch sets the
     * image and imageFile directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        InputStream imageStream = null;
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    Log.d("TAG", "outputFileUri RESULT_OK" + outputFileUri);
                    // The URI saved before launching the camera is used here instead of the result
                    // intent.
                    if (outputFileUri != null) {
                        // From API 24, outputFileUri is a content URI; on every version the helper
                        // reads it through the ContentResolver and decodes a bitmap sampled to the
                        // size of imv_profile.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imv_profile.getWidth(), imv_profile
                                    .getHeight(), Env.currentActivity);
                        }else{
                            imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imv_profile.getWidth(), imv_profile
                                    .getHeight(), Env.currentActivity);
                        }
                        if (imageBitmap != null) {
                            // Rotation is read from the file written by the camera;
                            // rotateImageBitmap may return null, hence the second check before
                            // opening the preview.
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
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // data.getData() is the picked item's content URI; it replaces any camera URI
                    // from an earlier attempt.
                    outputFileUri = data.getData();
                    try {
                        // The content URI is turned into a file path for upload. If that fails,
                        // imageFile is cleared, so no earlier photo is uploaded in its place.
                        selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                        imageFile = new File(selectedImagePath);
                    } catch (Exception e) {
                        imageFile = null;
                        e.printStackTrace();
                    }
                    Log.d("TAG", "datae" + outputFileUri);

                    // On API 24 and later the picked image is decoded at full size from the
                    // stream; earlier versions use the helper that samples it down to
                    // imv_profile's size.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        try {
                            imageStream = Env.currentActivity.getContentResolver().openInputStream(
                                    outputFileUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        imageBitmap = BitmapFactory.decodeStream(imageStream);
                        try {
                            if (imageStream != null) {
                                imageStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else {
                        imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imv_profile.getWidth(), imv_profile
                                .getHeight(), Env.currentActivity);
                    }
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
                break;
        }
        // A successful crop replaces outputFileUri with UCrop's output, decodes it, and shows it
        // on imv_profile without a preview. selectedImagePath is worked out again from the crop
        // output only when imageFile is already set; imageFile then points at that path.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            outputFileUri = UCrop.getOutput(data);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                try {
                    imageStream = Env.currentActivity.getContentResolver().openInputStream(
                            outputFileUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                imageBitmap = BitmapFactory.decodeStream(imageStream);
                try {
                    if (imageStream != null) {
                        imageStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imv_profile.getWidth(), imv_profile
                        .getHeight(), Env.currentActivity);
            }
            if (imageBitmap != null) {
                if (imageFile != null) {
                    selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                    imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                }
                if (imageBitmap != null) {
                    imv_profile.setImageBitmap(imageBitmap);
                    imageFile = new File(selectedImagePath);
                }

            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // UCrop signals a failed crop with this result code; the error is read from the
            // intent.
            UCrop.getError(data);
        }
    }

    //Image source option popup
    private void showPopmenu() {
        // Builds a new full-screen chooser dialog on every call, with a transparent window
        // background so only the layout's own drawing shows; its three buttons report to onClick.
        dialog = new Dialog(Env.currentActivity, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cameradialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCamerabtn = dialog.findViewById(R.id.cameradialogbtn);
        mGallerybtn =  dialog.findViewById(R.id.gallerydialogbtn);
        btnCancel =  dialog.findViewById(R.id.canceldialogbtn);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mCamerabtn.setOnClickListener(this);
        mGallerybtn.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        dialog.show();
    }

    //Crop option popup
    private void cropPopmenu(Bitmap bitmap) {
        // Shows the decoded bitmap full screen with two buttons that both report to onClick; if
        // building the dialog fails, the error is only printed and the photo is not applied.
        try {
            cropDialog = new Dialog(Env.currentActivity, R.style.AppTheme);
            cropDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cropDialog.setContentView(R.layout.crop_dialog);
            cropDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            imvImage = cropDialog.findViewById(R.id.imvImage);
            if (bitmap!=null)imvImage.setImageBitmap(bitmap);
            btnUseOrignal = cropDialog.findViewById(R.id.btnUseOrignal);
            btnCrop = cropDialog.findViewById(R.id.btnCrop);
            cropDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            btnUseOrignal.setOnClickListener(this);
            btnCrop.setOnClickListener(this);
            cropDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showThanksYouDialog(String message) {
        // Shows the server's message in a full-screen dialog, then after 3000 ms closes it, sets
        // result code 112 for the caller and finishes the activity.
        try {
            final android.app.Dialog alertDialog = new android.app.Dialog(Env.currentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.thank_you_dialog);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.trans_black)));
            TextView txtThankYouMessage = alertDialog.findViewById(R.id.txtThankYouMessage);
            txtThankYouMessage.setText(message);
            alertDialog.show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    alertDialog.dismiss();
                    // The result is set before finish so the starting activity receives 112 rather
                    // than the default.
                    setResult(112);
                    finish();
                }
            }, 3000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests the camera and external storage runtime permissions
     */
    private void requestPermission() {
        // All three permissions are asked in one prompt under RequestPermissionCode;
        // onRequestPermissionsResult reads the answers by their position in this array.
        ActivityCompat.requestPermissions(this, new String[]{
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
        }, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The indexes follow the order of the array in requestPermission(): CAMERA,
        // WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE. A denial asks again only while the
        // system would still show the prompt.
        if (requestCode == RequestPermissionCode && grantResults.length > 0) {
            // For example, camera granted but write storage denied makes permission2 false, so
            // fb_edit stays disabled and the rationale check decides whether to ask again.
            boolean permission1 = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean permission2 = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean permission3 = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            if (permission1  && permission2 && permission3) {
                fb_edit.setEnabled(true);
                fb_edit.setClickable(true);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermission();
            }
        }
    }

    // Checking permission granted or Not and it return TRUE Or FALSE
    private boolean checkPermission() {
        // Returns true only when camera, write storage and read storage are all granted; one
        // missing permission makes onCreate request all three.
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.CAMERA);
        int SecoundPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int ThirdPermissionResul = ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecoundPermissionResult == PackageManager.PERMISSION_GRANTED &&
                ThirdPermissionResul == PackageManager.PERMISSION_GRANTED;

    }

    /**
     Get extra custom field data and set UI for them
     */
    private void setCustomUI() {
        // Reads the extra-field configuration JSON: under "custom_fields_customization", each
        // entry whose "role_name" equals "student" in any case lists field objects in
        // "customization". Each field with a "label" must also carry "type" and "uuid", and
        // "required" defaults to false. A missing key or malformed JSON throws and ends the whole
        // build, keeping only the fields added so far.
        try {
            JSONObject extraFields = new JSONObject(Config.getExtra_fields());
            if (extraFields.has("custom_fields_customization")) {
                JSONArray customFields = extraFields.getJSONArray("custom_fields_customization");
                for (int s = 0; s < customFields.length(); s++) {
                    JSONObject roleMetaObj = customFields.getJSONObject(s);
                    if (roleMetaObj.has("role_name")) {
                        if (roleMetaObj.getString("role_name").equalsIgnoreCase("student")) {
                            if (roleMetaObj.has("customization")) {
                                JSONArray customizationArr = roleMetaObj.getJSONArray("customization");
                                for (int m = 0; m < customizationArr.length(); m++) {
                                    JSONObject dataObj = customizationArr.getJSONObject(m);
                                    if (dataObj.has("label")) {
                                        String label = dataObj.getString("label");
                                        String type = dataObj.getString("type");
                                        String uuid = dataObj.getString("uuid");
                                        boolean required = false;
                                        if (dataObj.has("required")) {
                                            required = dataObj.getBoolean("required");
                                        }
                                        CustomObjectData customObjectData = new CustomObjectData();
                                        customObjectData.setDatatype(type);
                                        customObjectData.setLabel(label);
                                        customObjectData.setUuid(uuid);
                                        customObjectData.setRequired(required);
                                        // Text and number fields get a label plus an EditText, and
                                        // date fields a label plus a date button, all in
                                        // llTeacher; autocomplete and checkbox fields get a label
                                        // plus a spinner or multi-select button in llTeacherList.
                                        // Any other type adds nothing, so the label/input pairing
                                        // stays intact. The loop index m becomes the view ID.
                                        if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("date") || type.equalsIgnoreCase("number")) {
                                            addTextView(m, customObjectData);
                                            if (type.equalsIgnoreCase("date")){
                                                addDateButton(m, customObjectData);
                                            }else {
                                                addEditText(m, customObjectData);
                                            }
                                        } else if (type.equalsIgnoreCase("autocomplete")) {
                                            addTextViewList(m, customObjectData);
                                            // "values" must be an array; a missing array throws
                                            // and stops the rest of setCustomUI.
                                            JSONArray values = dataObj.getJSONArray("values");
                                            addSpinnerView(values);

                                        } else if (type.equalsIgnoreCase("checkbox")) {
                                            addTextViewList(m, customObjectData);
                                            JSONArray values = dataObj.getJSONArray("values");
                                            addMultiSpinnerView(values);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void addEditText(int id,CustomObjectData object) {
        // Builds the input half of a text or number pair; its tag holds the same field definition
        // as its label, though addStudent reads the definition from the label.
        try {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            AppCompatEditText editText = new AppCompatEditText(this);
            editText.setId(id);
            editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_text));
            params.setMargins(0, 4, 0, 0);
            int paddingspace = 16;
            editText.setPadding(paddingspace, paddingspace, paddingspace, paddingspace);
            editText.setLayoutParams(params);
            editText.setSingleLine(true);
            editText.setTextSize(14);
            editText.setTag(object);
            // The datatype test ignores case, so "TEXT" or "number" from the configuration also
            // select the input type.
            if (object.getDatatype().equalsIgnoreCase("Text")) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if (object.getDatatype().equalsIgnoreCase("Number")) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            editText.setTextColor(getResources().getColor(R.color.black));
            editText.setHint("Enter " + object.getLabel());
            editText.setHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen._15sdp), getResources().getDisplayMetrics())));

            llTeacher.addView(editText);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void addDateButton(int id,CustomObjectData object) {
        // Builds the input half of a date pair. Its text starts as "Click here for date", which
        // addStudent treats as no value.
        try {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Button button = new Button(this);
            button.setId(id);
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_text));
            params.setMargins(0, 4, 0, 0);
            int paddingspace = 16;
            button.setPadding(paddingspace, paddingspace, paddingspace, paddingspace);
            button.setLayoutParams(params);
            button.setSingleLine(true);
            button.setTextSize(14);
            button.setTag(object);
            button.setTextColor(getResources().getColor(R.color.black));
            button.setText("Click here for date");
            button.setHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen._15sdp), getResources().getDisplayMetrics())));

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens on today's date and its maximum is the current time, so
                    // future dates cannot be chosen.
                    Calendar today = Calendar.getInstance();
                    int nowDay = today.get(Calendar.DAY_OF_MONTH);
                    int nowMonth = today.get(Calendar.MONTH);
                    int nowYear = today.get(Calendar.YEAR);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(CreateStudentActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            // DatePicker months start at 0, so month + 1 gives the calendar month;
                            // the text joins year, month and day with "-" and is sent by
                            // addStudent as the field's value.
                            button.setText(year + "-" + Util.setZeroNumber(month+1) + "-" + Util.setZeroNumber(day));
                        }
                    }, nowYear, nowMonth, nowDay);
                    datePickerDialog.setTitle("Please Select Date");
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePickerDialog.show();
                }
            });
            llTeacher.addView(button);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void addTextView(int id, CustomObjectData object) {
        // Builds the label half of a text, number or date pair; its tag carries the field
        // definition that addStudent reads back, and required fields show a trailing " *".
        try {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            AppCompatTextView textView = new AppCompatTextView(this);
            textView.setId(id);
            textView.setTextColor(getResources().getColor(R.color.grey_700));
            params.setMargins(0, 18, 0, 0);
            int paddingspace = 16;
            textView.setPadding(paddingspace, paddingspace, paddingspace, paddingspace);
            textView.setLayoutParams(params);
            textView.setSingleLine(true);
            textView.setTextSize(14);
            textView.setTag(object);
            if (object.isRequired()) {
                textView.setText(object.getLabel() + " *");
            } else
                textView.setText(object.getLabel());
            textView.setHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    getResources().getDimension(R.dimen._15sdp), getResources().getDisplayMetrics())));
            llTeacher.addView(textView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void addTextViewList(int id, CustomObjectData object) {
        // Builds the label half of an autocomplete or checkbox pair, prefixed with "Please
        // select"; its tag carries the field definition read back by addStudent.
        try {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            AppCompatTextView textView = new AppCompatTextView(this);
            textView.setId(id);
            textView.setTextColor(getResources().getColor(R.color.grey_700));
            params.setMargins(0, 18, 0, 0);
            int paddingspace = 16;
            textView.setPadding(paddingspace, paddingspace, paddingspace, paddingspace);
            textView.setLayoutParams(params);
            textView.setSingleLine(true);
            textView.setTextSize(14);
            textView.setTag(object);
            if (object.isRequired()) {
                textView.setText("Please select " + object.getLabel() + "*");
            } else
                textView.setText("Please select " + object.getLabel());
            textView.setHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    getResources().getDimension(R.dimen._15sdp), getResources().getDisplayMetrics())));
            llTeacherList.addView(textView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds a spinner holding the values of an extra field
     */
    private void addSpinnerView(JSONArray values) {
        // Lists the "value" string of each entry in values; an entry whose "value" cannot be read
        // is skipped by the catch. The selection is read only at submit time, so the listener has
        // nothing to do.
        Spinner spinner = new Spinner(this);
        spinner.setMinimumHeight((int) getResources().getDimension(R.dimen._40sdp));
        spinner.setPopupBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_text));
        spinner.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
        final List<String> type = new ArrayList();
        spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < values.length(); i++) {
            try {
                JSONObject typeObj = (JSONObject) values.get(i);
                type.add(typeObj.getString("value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ArrayAdapter aa = new ArrayAdapter(this, R.layout.spinner_item, type);
        spinner.setAdapter(aa);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        if (llTeacherList != null) {
            llTeacherList.addView(spinner);
        }
    }

    private void addMultiSpinnerView(JSONArray values) {
        // Builds the input half of a checkbox pair: a button whose text shows the current
        // selection. list holds the indexes to preselect; the click handler captures it, it is
        // kept between openings, and it is emptied only on submit.
        try {
            ArrayList<Integer> list = new ArrayList<>();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Button button = new Button(this);
            button.setId(1);
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_text));
            params.setMargins(0, 4, 0, 0);
            int paddingspace = 16;
            button.setPadding(paddingspace, paddingspace, paddingspace, paddingspace);
            button.setLayoutParams(params);
            button.setSingleLine(true);
            button.setTextSize(14);
            button.setTextColor(getResources().getColor(R.color.black));
            button.setText("Click here for select items");
            button.setHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen._15sdp), getResources().getDisplayMetrics())));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each value gets its index as ID, so preselection and the dialog's choices
                    // refer to positions in values.
                    ArrayList<MultiSelectModel> sampleObjects = new ArrayList<>();
                    for (int i = 0; i < values.length(); i++) {
                        try {
                            JSONObject typeObj = (JSONObject) values.get(i);
                            sampleObjects.add(new MultiSelectModel(i, typeObj.getString("value")));
                            // Preselect the items already shown on the button
                            if (!button.getText().toString().equalsIgnoreCase("Click here for select items")){
                                String buttonText = button.getText().toString();
                                // The button text is split on commas and each piece trimmed before
                                // a match that ignores case: "Red, Blue" against values [Red,
                                // Green, Blue] adds 0 and 2 to list.
                                if (buttonText.contains(",")) {
                                    String[] selectedValues = buttonText.split(",");
                                    for (String value : selectedValues){
                                        if (value.trim().equalsIgnoreCase(typeObj.getString("value").trim())){
                                            list.add(i);
                                        }
                                    }
                                }else {
                                    if (buttonText.trim().equalsIgnoreCase(typeObj.getString("value").trim())){
                                        list.add(i);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // At least one item must be chosen and at most all of them; Cancel leaves the
                    // button text unchanged.
                    MultiSelectDialog multiSelectDialog = new MultiSelectDialog()
                            .title("Select Option") //setting title for dialog
                            .titleSize(getResources().getDimension(R.dimen._14ssp))
                            .positiveText("Done")
                            .negativeText("Cancel")
                            .setMinSelectionLimit(1)
                            .setMaxSelectionLimit(sampleObjects.size())
                            .preSelectIDsList(list)
                            .multiSelectList(sampleObjects) // the multi select model list with ids and name
                            .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                                @Override
                                public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {
                                    list.clear();
                                    // The dialog's combined string becomes the button text, which
                                    // addStudent later splits on commas into a JSON array.
                                    button.setText(dataString);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                    multiSelectDialog.show(getSupportFragmentManager(), "multiSelectDialog");
                }
            });

            // Added right after its label from addTextViewList, completing the pair addStudent
            // expects. Every such button gets ID 1, so IDs do not tell them apart; addStudent
            // finds them by position.
            llTeacherList.addView(button);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
