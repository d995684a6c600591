/*
 * Builds a form for creating a teacher account: fixed name, email and phone fields, extra fields
 * generated from a JSON configuration, and an optional profile photo taken with the camera or
 * picked from the gallery. onCreate binds the views and calls setCustomUI, which appends each
 * configured field to llTeacher or llTeacherList as a label followed by its input. addTeacher
 * later reads those children back in that same pairing. The photo flow runs showPopmenu, then a
 * camera or gallery activity, then onActivityResult and the cropPopmenu preview, all sharing
 * imageFile, imageBitmap and outputFileUri. Submitting validates the fields and posts everything
 * as one multipart request, finishing with result 111 after a success.
 */
package com.os.future.schooladmin.views.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class CreateTeacherActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the permission prompt, passed to requestPermissions and matched again in
     * onRequestPermissionsResult; the camera and gallery activities use their own codes 0 and 1,
     * which arrive in a different callback.
     */
    public static final int RequestPermissionCode = 1;
    private ImageView imvBack;
    private LinearLayout llTeacher, llTeacherList;
    private Button btnSubmit, mCamerabtn, mGallerybtn, btnCancel;
    private AppCompatEditText tv_first_Name, tv_last_name, tv_person_email_address, tv_person_phoneNumber;
    /**
     * Holds this activity once initView runs, so one listener serves the form's buttons and the
     * buttons inside the chooser and crop dialogs, all told apart by view id in onClick.
     */
    private View.OnClickListener onClickListener;
    /**
     * dialog is the camera/gallery chooser built by showPopmenu, and the camera, gallery and
     * cancel branches of onClick close it, so those ids are only clickable after showPopmenu has
     * assigned it. cropDialog is the preview built by cropPopmenu and closed by its two buttons.
     */
    private Dialog dialog, cropDialog;
    /**
     * The file addTeacher uploads as the "file" part. It is set when the camera intent is
     * launched, when a gallery URI resolves to a path (and cleared when it does not), and after a
     * crop result; while it is null or its file does not exist an empty part is sent instead.
     */
    private File imageFile;
    /**
     * Last decoded image, shown in the crop preview and copied into imv_profile by the preview
     * buttons; it is only displayed, and addTeacher uploads imageFile rather than this bitmap.
     */
    private Bitmap imageBitmap = null;
    private String selectedImagePath;
    private ImageView imvImage;
    private Button btnUseOrignal, btnCrop;
    private CoordinatorLayout coordinatorLayout;
    private CircleImageView imv_profile;
    private FloatingActionButton fb_edit;

    /**
     * Target URI handed to the camera, then read back when the camera result arrives; gallery and
     * crop results overwrite it with their own URIs.
     */
    private Uri outputFileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_teacher);
        initView();

        // Runtime permissions apply from API 23. On older versions fb_edit keeps whatever state
        // the layout gives it; on newer ones it is enabled here only when all three permissions
        // are already held, otherwise after the prompt grants them.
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
     * Binds the fixed form views and wires the back, submit and photo buttons before setCustomUI
     * appends dynamic fields, because setCustomUI adds children to llTeacher and llTeacherList and
     * needs both bound. An exception is printed and leaves every later view in this method
     * unbound.
     */
    private void initView() {
        try {
            onClickListener = this;
            imv_profile = (CircleImageView) findViewById(R.id.imv_profile);
            fb_edit = (FloatingActionButton) findViewById(R.id.fb_edit);
            llTeacher = (LinearLayout) findViewById(R.id.llTeacher);
            llTeacherList = (LinearLayout) findViewById(R.id.llTeacherList);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            imvBack = (ImageView) findViewById(R.id.imvBack);
            btnSubmit = (Button) findViewById(R.id.btnSubmit);
            tv_first_Name = (AppCompatEditText) findViewById(R.id.tv_first_Name);
            tv_last_name = (AppCompatEditText) findViewById(R.id.tv_last_name);
            tv_person_email_address = (AppCompatEditText) findViewById(R.id.tv_person_email_address);
            tv_person_phoneNumber = (AppCompatEditText) findViewById(R.id.tv_person_phoneNumber);

            imvBack.setOnClickListener(onClickListener);
            btnSubmit.setOnClickListener(onClickListener);
            fb_edit.setOnClickListener(onClickListener);
            setCustomUI();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses Config.getExtra_fields() as JSON and, for each entry whose role_name equals "teacher"
     * ignoring case, appends a label plus an input per customization item. Text, number and date
     * go into llTeacher; autocomplete and checkbox go into llTeacherList. Example:
     * {"label":"Subject","type":"text","uuid":"u1","required":true} adds a label "Subject *" and
     * an edit text hinted "Enter Subject", both tagged with a CustomObjectData holding uuid u1.
     */
    private void setCustomUI() {
        try {
            JSONObject jsonObject = new JSONObject(Config.getExtra_fields());
            if (jsonObject.has("custom_fields_customization")) {
                JSONArray jsonArray = jsonObject.getJSONArray("custom_fields_customization");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    if (jsonObject1.has("role_name") && jsonObject1.getString("role_name").equalsIgnoreCase("teacher")) {
                        if (jsonObject1.has("customization")) {
                            JSONArray jsonArray1 = jsonObject1.getJSONArray("customization");
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject jsonObject2 = jsonArray1.getJSONObject(j);
                                if (jsonObject2.has("label")) {
                                    String label = jsonObject2.getString("label");
                                    // type and uuid are read with getString, so an item that has a
                                    // label but lacks either throws a JSONException. The outer
                                    // catch prints it, which also ends the loop for every
                                    // remaining item and role. "required" is optional and defaults
                                    // to false.
                                    String datatype = jsonObject2.getString("type");
                                    String uuid = jsonObject2.getString("uuid");
                                    boolean isRequired = false;
                                    if (jsonObject2.has("required")) {
                                        isRequired = jsonObject2.getBoolean("required");
                                    }
                                    CustomObjectData customObjectData = new CustomObjectData();
                                    customObjectData.setDatatype(datatype);
                                    customObjectData.setLabel(label);
                                    customObjectData.setUuid(uuid);
                                    customObjectData.setRequired(isRequired);
                                    // The loop index j becomes the view id, and a label and its
                                    // input get the same id, so addTeacher finds views by position
                                    // and tag rather than by id. Item types other than the five
                                    // handled here add no views at all.
                                    if (datatype.equalsIgnoreCase("text") || datatype.equalsIgnoreCase("date") || datatype.equalsIgnoreCase("number")) {
                                        addTextView(j, customObjectData);
                                        if (datatype.equalsIgnoreCase("date")) {
                                            addDateButton(j, customObjectData);
                                        } else {
                                            addEditText(j, customObjectData);
                                        }
                                    } else if (datatype.equalsIgnoreCase("autocomplete")) {
                                        addTextViewList(j, customObjectData);
                                        // For autocomplete and checkbox items, "values" must be an
                                        // array of objects each holding a "value" string; a
                                        // missing array throws and stops the rest of the parsing.
                                        // Only the label carries the CustomObjectData tag here,
                                        // and the spinner or button after it is found by position.
                                        addSpinnerView(jsonObject2.getJSONArray("values"));

                                    } else if (datatype.equalsIgnoreCase("checkbox")) {
                                        addTextViewList(j, customObjectData);
                                        addMultiSpinnerView(jsonObject2.getJSONArray("values"));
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

    /**
     * Appends the input half of a text or number pair to llTeacher, tagged with the field's
     * CustomObjectData. Input type is chosen case-insensitively, so "text" and "number" from the
     * config match "Text" and "Number" here; any other datatype keeps the default input type.
     */
    private void addEditText(int id, CustomObjectData customObjectData) {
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
            editText.setTextSize(14f);
            editText.setTag(customObjectData);
            if (customObjectData.getDatatype().equalsIgnoreCase("Text")) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if (customObjectData.getDatatype().equalsIgnoreCase("Number")) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            editText.setTextColor(getResources().getColor(R.color.black));
            // For a label "Phone" the empty field shows "Enter Phone". A hint is not part of
            // getText, so addTeacher never submits it.
            editText.setHint("Enter " + customObjectData.getLabel());
            editText.setHeight(Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    getResources().getDimension(R.dimen._15sdp),
                    getResources().getDisplayMetrics())));
            llTeacher.addView(editText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the input half of a date pair: a button whose text starts as "Click here for date"
     * and is replaced by the picked date. addTeacher treats that exact placeholder text as no
     * value, so the two strings must stay identical.
     */
    private void addDateButton(int id, CustomObjectData customObjectData) {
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
            button.setTextSize(14f);
            button.setTag(customObjectData);
            button.setTextColor(getResources().getColor(R.color.black));
            button.setText("Click here for date");
            button.setHeight(Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    getResources().getDimension(R.dimen._15sdp),
                    getResources().getDisplayMetrics())));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens on today's date on every click, not on a date chosen
                    // earlier.
                    final Calendar c = Calendar.getInstance();
                    int mDay = c.get(Calendar.DAY_OF_MONTH);
                    int mMonth = c.get(Calendar.MONTH);
                    int mYear = c.get(Calendar.YEAR);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(CreateTeacherActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // DatePicker months are zero based, so month + 1 gives the calendar
                            // month. Picking the third month, fifth day yields year + "-" +
                            // Util.setZeroNumber(3) + "-" + Util.setZeroNumber(5), and this button
                            // text is exactly what addTeacher submits.
                            button.setText(year + "-" + Util.setZeroNumber((month + 1)) + "-" + Util.setZeroNumber(dayOfMonth));
                        }
                    }, mYear, mMonth, mDay);
                    datePickerDialog.setTitle("Please Select Date");
                    // Caps the picker at the current moment, so only today or earlier dates can be
                    // chosen.
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePickerDialog.show();
                }
            });
            llTeacher.addView(button);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Appends the label half of a text, number or date pair to llTeacher. addTeacher reads its
     * CustomObjectData tag at each even child index. Required fields get " *" appended, and
     * addTeacher strips every "*" when it names the field in an error message.
     */
    private void addTextView(int id, CustomObjectData customObjectData) {
        try {
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            AppCompatTextView appCompatTextView = new AppCompatTextView(this);
            appCompatTextView.setId(id);
            appCompatTextView.setTextColor(getResources().getColor(R.color.grey_700));
            lparams.setMargins(0, 18, 0, 0);
            appCompatTextView.setPadding(16, 16, 16, 16);
            appCompatTextView.setLayoutParams(lparams);
            appCompatTextView.setSingleLine(true);
            appCompatTextView.setTextSize(14f);
            appCompatTextView.setTag(customObjectData);
            if (customObjectData.isRequired()) {
                appCompatTextView.setText(customObjectData.getLabel() + " *");
            } else {
                appCompatTextView.setText(customObjectData.getLabel());
            }
            appCompatTextView.setHeight(Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    getResources().getDimension(R.dimen._15sdp),
                    getResources().getDisplayMetrics())));

            llTeacher.addView(appCompatTextView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Label for an autocomplete or checkbox pair in llTeacherList, tagged like addTextView but
     * worded "Please select <label>", with "*" appended without a space when the field is
     * required. addTeacher reads its tag at each even index of llTeacherList.
     */
    private void addTextViewList(int id, CustomObjectData customObjectData) {
        try {
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            AppCompatTextView appCompatTextView = new AppCompatTextView(this);
            appCompatTextView.setId(id);
            appCompatTextView.setTextColor(getResources().getColor(R.color.grey_700));
            lparams.setMargins(0, 18, 0, 0);
            appCompatTextView.setPadding(16, 16, 16, 16);
            appCompatTextView.setLayoutParams(lparams);
            appCompatTextView.setSingleLine(true);
            appCompatTextView.setTextSize(14f);
            appCompatTextView.setTag(customObjectData);
            if (customObjectData.isRequired()) {
                appCompatTextView.setText("Please select " + customObjectData.getLabel() + "*");
            } else {
                appCompatTextView.setText("Please select " + customObjectData.getLabel());
            }

            appCompatTextView.setHeight(Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    getResources().getDimension(R.dimen._15sdp),
                    getResources().getDisplayMetrics())));

            llTeacherList.addView(appCompatTextView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Appends a single-choice spinner listing every "value" string from spnArray, in array order.
     * An entry that is not an object with "value" is printed and skipped, so the list can be
     * shorter than the array. The selection listener does nothing; addTeacher reads
     * getSelectedItem directly at submit time.
     */
    private void addSpinnerView(final JSONArray spnArray) {
        Spinner spinner = new Spinner(this);
        spinner.setMinimumHeight((int) getResources().getDimension(R.dimen._40sdp));
        spinner.setPopupBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_text));
        spinner.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
        List<String> Spinnerlistemp = new ArrayList<>();
        spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        for (int j = 0; j < spnArray.length(); j++) {
            try {
                JSONObject innerJsonObject = (JSONObject) spnArray.get(j);
                Spinnerlistemp.add(innerJsonObject.getString("value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, Spinnerlistemp);

        spinner.setAdapter(spinnerArrayAdapter);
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

    /**
     * Appends a button that opens a multi-select dialog over the "value" strings of spnArray. The
     * chosen items are kept only as the button's text, which both the preselection below and
     * addTeacher parse back by splitting on commas.
     */
    private void addMultiSpinnerView(final JSONArray spnArray) {
        try {
            final ArrayList<Integer> selectedId = new ArrayList<>();
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Button button = new Button(this);
            button.setId(1);
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_text));
            lparams.setMargins(0, 4, 0, 0);
            button.setPadding(16, 16, 16, 16);
            button.setLayoutParams(lparams);
            button.setSingleLine(true);
            button.setTextSize(14f);
            button.setTextColor(getResources().getColor(R.color.black));
            button.setText("Click here for select items");
            button.setHeight(Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    getResources().getDimension(R.dimen._15sdp),
                    getResources().getDisplayMetrics())));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ArrayList<MultiSelectModel> stringArrayList = new ArrayList<>();
                    for (int j = 0; j < spnArray.length(); j++) {
                        try {
                            JSONObject innerJsonObject = (JSONObject) spnArray.get(j);
                            stringArrayList.add(new MultiSelectModel(j, innerJsonObject.getString("value")));
                            // Rebuilds the preselection from the button text on each opening, as
                            // long as the text is not the placeholder. Each comma-separated piece
                            // is trimmed and compared case-insensitively with each option.
                            // Example: with values Math, Science, Art, the text "Math, Art" splits
                            // into "Math" and " Art", which match options 0 and 2 and add those
                            // ids.
                            if (!button.getText().toString().equalsIgnoreCase("Click here for select items")) {
                                String tempText = button.getText().toString();
                                if (tempText.contains(",")) {
                                    String[] tempArray = tempText.split(",");
                                    for (String s : tempArray) {
                                        if (s.trim().equalsIgnoreCase(innerJsonObject.getString("value").trim())) {
                                            selectedId.add(j);
                                        }
                                    }
                                } else {
                                    if (tempText.trim().equalsIgnoreCase(innerJsonObject.getString("value").trim())) {
                                        selectedId.add(j);
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // At least one item must be chosen, and at most every option. Done passes back
                    // dataString, which replaces the button text; Cancel leaves the text as it
                    // was.
                    new MultiSelectDialog()
                            .title("Select Option") //setting title for dialog
                            .titleSize(getResources().getDimension(R.dimen._14ssp))
                            .positiveText("Done")
                            .negativeText("Cancel")
                            .setMinSelectionLimit(1)
                            .setMaxSelectionLimit(stringArrayList.size())
                            .preSelectIDsList(selectedId) //List of ids that you need to be selected
                            .multiSelectList(stringArrayList) // the multi select model list with ids and name
                            .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                                @Override
                                public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {
                                    // Clears the ids collected for this opening; the next opening
                                    // rebuilds them from the new button text.
                                    selectedId.clear();
                                    button.setText(dataString);
                                }

                                @Override
                                public void onCancel() {

                                }
                            })
                            .show(getSupportFragmentManager(), "multiSelectDialog");
                }
            });
            llTeacherList.addView(button);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id, covering the form's own buttons and the buttons inside the
        // chooser and crop dialogs, since all of them register this activity as their listener.
        switch (view.getId()) {
            case R.id.imvBack:
                finish();
                break;

            case R.id.btnSubmit:
                // Connectivity is checked before any validation, so with no connection the user
                // sees only the no-internet message and no field errors.
                if (Util.hasInternet(Env.currentActivity)) {
                    addTeacher();
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                }
                break;


            case R.id.fb_edit:
                showPopmenu();
                break;
            case R.id.cameradialogbtn:
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Define the file-name to save photo taken by Camera activity
                String fileName = "future" + System.currentTimeMillis() + ".jpg";
                imageFile = new File(Environment.getExternalStorageDirectory(), fileName);
                outputFileUri = Uri.fromFile(imageFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    outputFileUri = FileProvider.getUriForFile(Env.currentActivity, Env.currentActivity.getApplicationContext().getPackageName() + ".future.provider", imageFile);
                } else {
                    outputFileUri = Uri.fromFile(imageFile);
                }
                Log.d("TAG", "outputFileUri intent" + outputFileUri);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // Request code 0 marks the camera result in onActivityResult. imageFile is already
                // set at this point, so the rotation step there can read this file's path.
                startActivityForResult(intent, 0);
                dialog.cancel();
                break;
            case R.id.gallerydialogbtn:
                // Request code 1 marks a gallery pick; onActivityResult resolves the returned URI
                // to a file path.
                Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                pickPhoto.setType("image/*");
                startActivityForResult(pickPhoto, 1);
                dialog.cancel();

                break;

            case R.id.canceldialogbtn:
                dialog.cancel();
                break;

            // Both preview buttons close the crop dialog and show imageBitmap in imv_profile.
            // imageFile stays as the camera or gallery step left it, so that file is what
            // addTeacher uploads.
            case R.id.btnUseOrignal:
                if (cropDialog != null && cropDialog.isShowing()) {
                    cropDialog.cancel();
                }
                if (imageBitmap != null) {
                    imv_profile.setImageBitmap(imageBitmap);
                }
                break;

            case R.id.btnCrop:
                if (cropDialog != null && cropDialog.isShowing()) {
                    cropDialog.cancel();
                }
                if (imageBitmap != null) {
                    imv_profile.setImageBitmap(imageBitmap);
                }
                break;
        }
    }

    /**
     * Shows the server's message full screen over a translucent background. After 3000 ms it
     * dismisses itself, sets result code 111 and finishes, so the calling screen receives 111 only
     * after a successful create.
     */
    private void showThanksYouDialog(String message) {

        try {
            final Dialog alertDialog = new Dialog(Env.currentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.thank_you_dialog);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.trans_black)));
            TextView txt_Message = (TextView) alertDialog.findViewById(R.id.txtThankYouMessage);
            txt_Message.setText(message);
            alertDialog.show();

            final Handler handler = new Handler();
            // The delayed runnable finishes the activity whether or not the user has interacted
            // with the dialog.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    alertDialog.dismiss();
                    setResult(111);
                    finish();
                }
            }, 3000);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Builds a new full-screen chooser on every tap of fb_edit and stores it in dialog, which the
     * camera, gallery and cancel branches of onClick then close.
     */
    private void showPopmenu() {
        dialog = new Dialog(Env.currentActivity, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cameradialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mCamerabtn = (Button) dialog.findViewById(R.id.cameradialogbtn);
        mGallerybtn = (Button) dialog.findViewById(R.id.gallerydialogbtn);
        btnCancel = (Button) dialog.findViewById(R.id.canceldialogbtn);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mCamerabtn.setOnClickListener(this);
        mGallerybtn.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        dialog.show();

    }

    /**
     * Handles three results that share state. Code 1 (gallery) and code 0 (camera) decode the
     * image into imageBitmap, correct its rotation from imageFile's path and open the crop
     * preview. UCrop.REQUEST_CROP puts the cropped image straight into imv_profile and imageFile.
     * The crop check runs after and apart from the first two branches.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        InputStream inputStream = null;
        // For a gallery pick, data carries the content URI. If resolving a real path throws,
        // imageFile is cleared, so no earlier photo is uploaded in place of this one; a path with
        // no file behind it is skipped at upload.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            final Uri selectedImage = data.getData();
            this.outputFileUri = data.getData();
            try {
                selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, selectedImage);
                imageFile = new File(selectedImagePath);
            } catch (Exception e) {
                imageFile = null;
                e.printStackTrace();
            }
            Log.d("TAG", "datae" + selectedImage);
            // From API 24 the full-size image is decoded from a content stream. Below that,
            // Util.decodeSampledBitmapFromUri is given imv_profile's current width and height as
            // the target size. If the stream cannot be opened or decoded, the bitmap is null and
            // no preview opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    inputStream = Env.currentActivity.getContentResolver().openInputStream(selectedImage);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.imageBitmap = bitmap;
            } else {
                imageBitmap = Util.decodeSampledBitmapFromUri(selectedImage, imv_profile.getWidth(), imv_profile.getHeight(), Env.currentActivity);
            }
            if (imageBitmap != null) {
                if (imageFile != null) {
                    selectedImagePath = imageFile.getAbsolutePath();
                    // Util.rotateImageBitmap is given the file path along with the bitmap. Its
                    // result replaces imageBitmap and is checked for null again before the preview
                    // opens.
                    imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                }
                if (imageBitmap != null) {
                    cropPopmenu(imageBitmap);
                }
            }
        } else {
            // For a camera result the image is read back from outputFileUri, which was set when
            // the capture intent was launched. If that field is null the result is ignored.
            if (requestCode == 0) {
                if (resultCode == RESULT_OK) {
                    Log.d("TAG", "outputFileUri RESULT_OK" + outputFileUri);
                    if (outputFileUri != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imv_profile.getWidth(), imv_profile.getHeight(), Env.currentActivity);
                        } else {
                            imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imv_profile.getWidth(), imv_profile.getHeight(), Env.currentActivity);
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
                }
            }
        }
        // A crop result replaces outputFileUri with UCrop's output and, once decoded, replaces
        // both the profile image and imageFile, so the cropped file becomes the one addTeacher
        // uploads.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            outputFileUri = UCrop.getOutput(data);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    inputStream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                imageBitmap = bitmap;
            } else {
                imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imv_profile.getWidth(), imv_profile.getHeight(), Env.currentActivity);
            }

            if (imageBitmap != null) {
                if (imageFile != null) {
                    // The path is resolved from the crop output URI. It drives the rotation and
                    // becomes the new imageFile below.
                    selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                    imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                }
                if (imageBitmap != null) {
                    imv_profile.setImageBitmap(imageBitmap);
                    imageFile = new File(selectedImagePath);
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }
    }

    /**
     * Shows the decoded image full screen with two buttons, both routed to onClick by id. The
     * dialog is stored in cropDialog so those branches can close it.
     */
    private void cropPopmenu(Bitmap bitmap) {
        try {
            cropDialog = new Dialog(Env.currentActivity, R.style.AppTheme);
            cropDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cropDialog.setContentView(R.layout.crop_dialog);
            cropDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            imvImage = (ImageView) cropDialog.findViewById(R.id.imvImage);
            if (bitmap != null) {
                imvImage.setImageBitmap(bitmap);
            }
            btnUseOrignal = (Button) cropDialog.findViewById(R.id.btnUseOrignal);
            btnCrop = (Button) cropDialog.findViewById(R.id.btnCrop);
            cropDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            btnUseOrignal.setOnClickListener(this);
            btnCrop.setOnClickListener(this);
            cropDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks the fixed fields in order (first name, last name, email present, email valid, phone
     * present, phone exactly 10 characters) and stops at the first failure with a snackbar. Once
     * all pass, it gathers dynamic values into one JSON object keyed by uuid and posts everything
     * as multipart parts to create_teacher.
     */
    private void addTeacher() {
        try {
            String email = tv_person_email_address.getText().toString().trim();
            String phNumber = tv_person_phoneNumber.getText().toString().trim();
            String fName = tv_first_Name.getText().toString().trim();
            String lName = tv_last_name.getText().toString().trim();

            if (TextUtils.isEmpty(fName)) {
                tv_first_Name.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_first_name), Env.currentActivity);
                return;
            } else if (TextUtils.isEmpty(lName)) {
                tv_last_name.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_last_name), Env.currentActivity);
                return;
            } else if (TextUtils.isEmpty(email)) {
                tv_person_email_address.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_your_email), Env.currentActivity);
                return;
            } else if (!Util.isValidEmail(email)) {
                // Places the cursor at the end of an invalid email so it can be edited; the other
                // failures place it at the start.
                tv_person_email_address.setSelection(email.length());
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_valid_email), Env.currentActivity);
                return;
            } else if (TextUtils.isEmpty(phNumber)) {
                tv_person_phoneNumber.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_phone_number), Env.currentActivity);
                return;
            } else if (phNumber.length() != 10) {
                tv_person_phoneNumber.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_correct_number), Env.currentActivity);
                return;
            } else {
                // The progress dialog appears before the dynamic fields are read, so every later
                // early return, and the catch block, calls Util.dismissProDialog.
                Util.showProDialog(Env.currentActivity);
                int customLayoutCount = llTeacher.getChildCount();
                int customLayoutSpinnerListMulti = llTeacherList.getChildCount();
                if (customLayoutCount > 0 || customLayoutSpinnerListMulti > 0) {
                    JSONObject jsonObject = new JSONObject();
                    if (customLayoutCount > 0) {
                        // Walks llTeacher in label-input pairs: even index i is the tagged label,
                        // and i + 1 is its edit text or date button. With fields A (text) and B
                        // (date) the children are A label, A edit, B label, B button, so i takes 0
                        // and 2. Any other child placed in llTeacher would shift the pairs and
                        // break the casts.
                        for (int i = 0; i < customLayoutCount; i++) {
                            if (i % 2 == 0) {
                                AppCompatTextView textView = (AppCompatTextView) llTeacher.getChildAt(i);
                                CustomObjectData customObjectData = (CustomObjectData) textView.getTag();
                                String textValue = String.valueOf(textView.getText()).replace("*", "");
                                String data = "";
                                // A date button still showing its placeholder leaves data empty,
                                // so a required date fails the isEmpty check and an optional one
                                // is left out of the JSON.
                                if (customObjectData.getDatatype().equalsIgnoreCase("Date")) {
                                    Button button = (Button) llTeacher.getChildAt(i + 1);
                                    if (!button.getText().toString().equalsIgnoreCase("Click here for date")) {
                                        data = String.valueOf(button.getText());
                                    }
                                } else {
                                    AppCompatEditText editText = (AppCompatEditText) llTeacher.getChildAt(i + 1);
                                    data = String.valueOf(editText.getText());
                                }
                                // The first empty required field stops the submit, named from its
                                // label text without the asterisk. Empty optional fields are left
                                // out rather than sent as empty strings.
                                if (customObjectData.isRequired()) {
                                    if (TextUtils.isEmpty(data) || data.equalsIgnoreCase("Click here for date")) {
                                        Util.showErrorSnackBar(coordinatorLayout, "Please enter " + textValue, Env.currentActivity);
                                        Util.dismissProDialog();
                                        return;
                                    } else {
                                        jsonObject.put(customObjectData.getUuid(), data);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(data)) {
                                        jsonObject.put(customObjectData.getUuid(), data);
                                    }
                                }
                            }
                        }
                    }
                    if (customLayoutSpinnerListMulti > 0) {
                        for (int j = 0; j < customLayoutSpinnerListMulti; j++) {
                            // Same pairing for llTeacherList: even index j is the label, and j + 1
                            // is a spinner for autocomplete or a button for checkbox.
                            if (j % 2 == 0) {
                                TextView textView = (TextView) llTeacherList.getChildAt(j);
                                CustomObjectData customObjectData = (CustomObjectData) textView.getTag();
                                String textValue = textView.getText().toString();
                                if (customObjectData.getDatatype().equalsIgnoreCase("autocomplete")) {
                                    Spinner spinner = (Spinner) llTeacherList.getChildAt(j + 1);
                                    // A spinner with items always has a selection, position 0 by
                                    // default, so autocomplete values are sent whether or not the
                                    // field is required.
                                    String selectedValue = spinner.getSelectedItem().toString().trim();
                                    if (!TextUtils.isEmpty(selectedValue)) {
                                        jsonObject.put(customObjectData.getUuid(), selectedValue);
                                    }
                                } else if (customObjectData.getDatatype().equalsIgnoreCase("checkbox")) {
                                    Button button = (Button) llTeacherList.getChildAt(j + 1);
                                    String selectedValue = button.getText().toString();
                                    if (customObjectData.isRequired()) {
                                        // Spaces around the commas and at the ends are removed
                                        // before splitting. A button text "Math, Art" becomes
                                        // "Math,Art" and is sent as the JSON array ["Math","Art"],
                                        // and a single choice "Math" becomes ["Math"]. A value
                                        // with inner spaces keeps them: "Social Studies".
                                        String tempSelect = selectedValue.replaceAll("\\s*,\\s*", ",").trim();
                                        if (selectedValue.equalsIgnoreCase("Click here for select items")) {
                                            Util.showErrorSnackBar(coordinatorLayout, "Please Select " + customObjectData.getLabel(), Env.currentActivity);
                                            Util.dismissProDialog();
                                            return;
                                        } else {
                                            if (!TextUtils.isEmpty(tempSelect)) {
                                                if (tempSelect.contains(",")) {
                                                    String[] tArray = tempSelect.split(",");
                                                    JSONArray array = new JSONArray(tArray);
                                                    jsonObject.put(customObjectData.getUuid(), array);
                                                } else {
                                                    String[] tArray = new String[1];
                                                    tArray[0] = tempSelect;
                                                    JSONArray array = new JSONArray(tArray);
                                                    jsonObject.put(customObjectData.getUuid(), array);
                                                }
                                            }
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(selectedValue) && !selectedValue.equalsIgnoreCase("Click here for select items")) {
                                            String tempSelect = selectedValue.replaceAll("\\s*,\\s*", ",").trim();
                                            if (tempSelect.contains(",")) {
                                                String[] tArray = tempSelect.split(",");
                                                JSONArray array = new JSONArray(tArray);
                                                jsonObject.put(customObjectData.getUuid(), array);
                                            } else {
                                                String[] tArray = new String[1];
                                                tArray[0] = tempSelect;
                                                JSONArray array = new JSONArray(tArray);
                                                jsonObject.put(customObjectData.getUuid(), array);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The phone is sent with "+91" in front of the 10 characters, so "0123456789"
                    // becomes "+910123456789". Every text part is plain text, and extraFeilds
                    // carries the collected JSON as a single string such as
                    // {"u1":"Physics","u2":["Math","Art"]}.
                    RequestBody _phone = RequestBody.create(MediaType.parse("text/plain"), "+91" + phNumber);
                    RequestBody _firstName = RequestBody.create(MediaType.parse("text/plain"), fName);
                    RequestBody _lastNAme = RequestBody.create(MediaType.parse("text/plain"), lName);
                    RequestBody _email = RequestBody.create(MediaType.parse("text/plain"), email);
                    RequestBody role = RequestBody.create(MediaType.parse("text/plain"), "teacher");
                    RequestBody extraFeilds = RequestBody.create(MediaType.parse("text/plain"), jsonObject.toString());
                    MultipartBody.Part uploadDocs;
                    // Util.compressImage's result replaces imageFile before upload, so the field
                    // then refers to the file it returns. Without a photo, a "file" part with an
                    // empty filename and an empty body is still sent.
                    if (imageFile != null && imageFile.exists()) {
                        imageFile = Util.compressImage(Env.currentActivity, imageFile);
                        RequestBody uploadDocsRQ = RequestBody.create(MediaType.parse("image/*"), imageFile);
                        uploadDocs = MultipartBody.Part.createFormData("file", imageFile.getName(), uploadDocsRQ);
                    } else {
                        uploadDocs = MultipartBody.Part.createFormData("file", "", RequestBody.create(MediaType.parse("multipart/form-data"), ""));
                    }
                    // Config.getToken() goes first in the create_teacher call. enqueue runs the
                    // request asynchronously, and the callback below handles the outcome.
                    App.getClient().create(RxService.class)
                            .create_teacher(Config.getToken(), _firstName, _lastNAme, _email, role, _phone, extraFeilds, uploadDocs).enqueue(new Callback<CreateTeacherData>() {
                        @Override
                        public void onResponse(Call<CreateTeacherData> call, Response<CreateTeacherData> response) {
                            Util.dismissProDialog();
                            // A parsed body means the server answered. Only code 200 counts as
                            // success and shows the thank-you dialog; any other code with a body
                            // shows that body's message. Without a body, 400 shows the "message"
                            // field of the error JSON and 403 logs out and closes this screen;
                            // other codes show nothing.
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

                        // A failed call only logs and removes the progress dialog. The user sees
                        // no message and can submit again.
                        @Override
                        public void onFailure(Call<CreateTeacherData> call, Throwable t) {
                            Log.e("fail", t.toString());
                            Util.dismissProDialog();
                        }
                    });
                } else {
                    // No dynamic fields exist, so the same request is sent with null in place of
                    // the extra-fields part; the response handling matches the branch above.
                    RequestBody _phone = RequestBody.create(MediaType.parse("text/plain"), "+91" + phNumber);
                    RequestBody _firstName = RequestBody.create(MediaType.parse("text/plain"), fName);
                    RequestBody _lastNAme = RequestBody.create(MediaType.parse("text/plain"), lName);
                    RequestBody _email = RequestBody.create(MediaType.parse("text/plain"), email);
                    RequestBody role = RequestBody.create(MediaType.parse("text/plain"), "teacher");
                    MultipartBody.Part uploadDocs;
                    if (imageFile != null && imageFile.exists()) {
                        imageFile = Util.compressImage(Env.currentActivity, imageFile);
                        RequestBody uploadDocsRQ = RequestBody.create(MediaType.parse("image/*"), imageFile);
                        uploadDocs = MultipartBody.Part.createFormData("file", imageFile.getName(), uploadDocsRQ);
                    } else {
                        uploadDocs = MultipartBody.Part.createFormData("file", "", RequestBody.create(MediaType.parse("multipart/form-data"), ""));
                    }

                    App.getClient().create(RxService.class)
                            .create_teacher(Config.getToken(), _firstName, _lastNAme, _email, role, _phone, null, uploadDocs).enqueue(new Callback<CreateTeacherData>() {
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
        } catch (Exception e) {
            // Catches any exception thrown while reading views or building the request, such as a
            // ClassCastException from shifted child pairs or a JSONException. The progress dialog
            // may already be showing by then, so it is dismissed here.
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    /**
     * Asks for camera, write and read external storage in one prompt, in that order;
     * onRequestPermissionsResult reads grantResults by those same positions.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results are read by position in the order requestPermission asked. Only when all three
        // are granted do fb_edit's enabled and clickable states get set; a denial asks again only
        // while the system would still show the prompt.
        if (requestCode == RequestPermissionCode && grantResults.length > 0) {
            boolean cameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean writeExternalStoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean readExternalStoragePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            if (cameraPermission && writeExternalStoragePermission && readExternalStoragePermission) {
                fb_edit.setEnabled(true);
                fb_edit.setClickable(true);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermission();
            }
        }
    }

    /**
     * True only when camera, write external storage and read external storage are all granted, so
     * one missing permission is enough for onCreate to ask again.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }
}
