/*
 * Shows one teacher's profile for viewing and editing, and sends changes back to the server. A
 * list entry arrives in the launching intent, and its uuid drives a fetch through
 * RxService.getTeacherById. The result fills the four fixed fields and then builds extra input
 * rows from a per-role field definition held in Config. Those rows are added as label-then-input
 * pairs to two containers, and updateTeacher later walks the same pairs to collect a JSON object
 * keyed by field uuid. A separate path takes a photo from the camera or gallery into imageFile,
 * which is compressed and sent as a multipart part with the update.
 */
package com.os.future.schooladmin.views.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

import androidx.annotation.NonNull;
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
import com.os.future.schooladmin.dao.CustomObjectData;
import com.os.future.schooladmin.dao.GenericData;
import com.os.future.schooladmin.dao.TeacherData;
import com.os.future.schooladmin.dao.TeacherListData;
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
import java.util.Set;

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
 * Acts as the click listener for the fixed views and for the buttons inside the photo-source and
 * preview dialogs. onClick routes purely by view id, so every view wired to this listener needs an
 * id that matches one of its cases.
 */
public class TeacherDetailsActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView imv_profile;
    /**
     * Holds this activity once initView runs; the fixed views in the layout are registered through
     * it.
     */
    private View.OnClickListener onClickListener;
    /**
     * Photo-source dialog built by showPopmenu. The camera, gallery and cancel branches of onClick
     * call cancel on it, so those buttons can only fire after showPopmenu has created it.
     */
    private Dialog dialog;
    /**
     * Preview dialog, rebuilt on every cropPopmenu call; the two preview buttons close it only
     * when it is still showing.
     */
    private Dialog cropDialog;
    private Button btnCancel;
    private Button mCamerabtn;
    private Button mGallerybtn;
    /**
     * Request code for the permission prompt, matched in onRequestPermissionsResult. It shares the
     * value 1 with the gallery request, but the two results come back through different callbacks,
     * so they never mix.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * File that updateTeacher uploads. The camera branch sets it before launching, the gallery
     * result sets it from the resolved path, and a crop result replaces it. While it stays null,
     * or its file does not exist (a cancelled camera), an empty "file" part is sent instead.
     */
    private File imageFile;
    /**
     * Uri of the latest image source. The camera result depends on this field still holding the
     * capture target, because that result reads the image from here rather than from the returned
     * intent.
     */
    private Uri outputFileUri;
    /**
     * Filesystem path handed to Util.rotateImageBitmap together with the decoded bitmap.
     */
    private String selectedImagePath;
    /**
     * Most recent decoded and rotated bitmap. Both preview buttons copy it onto imv_profile.
     */
    private Bitmap imageBitmap = null;
    private ImageView imvImage;
    private Button btnUseOrignal;
    private Button btnCrop;
    private TextView txtEdit;
    private FloatingActionButton fb_edit;
    /**
     * llTeacher receives text, date and number rows, and llTeacherList receives autocomplete and
     * checkbox rows. In both, an even child index is a label whose tag is the field's
     * CustomObjectData, and the next index is that field's input. updateTeacher depends on this
     * pairing.
     */
    private LinearLayout llTeacher, llTeacherList;
    private CoordinatorLayout coordinatorLayout;
    private ImageView imvBack;
    private Button btnSubmit;
    /**
     * The four fixed profile inputs. The txtEdit toggle switches their enabled state.
     */
    private AppCompatEditText tv_first_Name, tv_last_name, tv_person_email_address, tv_person_phoneNumber;
    /**
     * Teacher entry passed in by the caller. Its uuid identifies the record both for the fetch in
     * onCreate and for the update call.
     */
    private TeacherListData.DataBean dataBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before initView looks up views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_details);
        // The teacher is read as a Serializable extra. When the "teacher_details" extra is absent,
        // bundle stays null and dataBean is left null.
        try {
            Intent intent = getIntent();
            Bundle bundle = null;
            if (intent.hasExtra("teacher_details")) {
                bundle = intent.getExtras();
            }
            if (bundle != null) {
                dataBean = (TeacherListData.DataBean) bundle.getSerializable("teacher_details");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initView has to run before the permission check, because that check enables fb_edit.
        initView();
        // From API 23, the photo button is enabled only when camera and both storage permissions
        // are already granted; otherwise the prompt is shown and onRequestPermissionsResult
        // enables it later. Below 23, fb_edit keeps whatever state the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                fb_edit.setEnabled(true);
                fb_edit.setClickable(true);
            } else {
                requestPermission();
            }
        }
        // Starts the network fetch. The form is filled only when the response arrives, so the
        // fields stay empty until then or if there is no connection.
        getTeacher(dataBean.getUuid());
    }

    /**
     * Copies the fetched teacher into the fixed inputs, then builds the custom rows. Any
     * exception, such as a null phone number, is printed and stops the method, so setCustomUI is
     * skipped in that case.
     */
    private void setDataOnUI(TeacherData.DataBean dataObj) {
        try {
            // An empty logo leaves the profile image at its layout default instead of asking
            // ImageLoader to load an empty address.
            if (!TextUtils.isEmpty(dataObj.getLogo())) {
                ImageLoader.getInstance().displayImage(dataObj.getLogo(), imv_profile);
            }
            tv_first_Name.setText(dataObj.getFirst_name());
            tv_last_name.setText(dataObj.getLast_name());
            tv_person_email_address.setText(dataObj.getEmail());
            // When the stored number contains "+91", its first three characters are dropped for
            // editing, so "+910123456789" shows as "0123456789". This keeps the value within the
            // ten-digit check in updateTeacher, which adds "+91" back before sending.
            if (dataObj.getPhone_number().contains("+91"))
                tv_person_phoneNumber.setText(dataObj.getPhone_number().substring(3));
            else
                tv_person_phoneNumber.setText(dataObj.getPhone_number());

            // Custom rows are built only after the fixed fields are set, and they use the
            // extra_fields values from this same record as prefilled text.
            setCustomUI(dataObj);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up all fixed views and wires the back, submit, photo and edit controls to onClick. A
     * failed lookup or cast is printed, leaving the remaining fields unassigned.
     */
    private void initView() {
        try {
            // Keeps a reference to this activity as the shared listener for the views registered
            // below.
            onClickListener = this;
            imv_profile = (CircleImageView) findViewById(R.id.imv_profile);
            txtEdit = (TextView) findViewById(R.id.txtEdit);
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
            txtEdit.setOnClickListener(onClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dynamic form for the teacher role from the JSON in Config.getExtra_fields(),
     * prefilling each field from the record's own extra_fields object. Each supported field adds a
     * label and then an input to one of the two containers, in customization-array order. A
     * JSONException anywhere is caught at the end, so fields after the failing entry are not
     * added.
     */
    private void setCustomUI(TeacherData.DataBean dataObj) {
        try {
            // Expected shape: an object whose "custom_fields_customization" array holds per-role
            // entries, each with "role_name" and a "customization" array of field definitions.
            JSONObject jsonObject = new JSONObject(Config.getExtra_fields());
            if (jsonObject.has("custom_fields_customization")) {
                JSONArray custom_fields_customizationArray = jsonObject.getJSONArray("custom_fields_customization");
                for (int k = 0; k < custom_fields_customizationArray.length(); k++) {
                    JSONObject jsonObject_second = custom_fields_customizationArray.getJSONObject(k);
                    if (jsonObject_second.has("role_name")) {
                        String role_name = jsonObject_second.getString("role_name");
                        // Only the entry whose role_name equals "teacher", ignoring case, drives
                        // this screen. Entries for other roles are skipped.
                        if (role_name.equalsIgnoreCase("teacher")) {
                            if (jsonObject_second.has("customization")) {
                                JSONArray customizationArray = jsonObject_second.getJSONArray("customization");
                                for (int i = 0; i < customizationArray.length(); i++) {
                                    JSONObject jsonObject1 = customizationArray.getJSONObject(i);
                                    // A definition without "label" is skipped quietly. One that
                                    // has a label but lacks "type" or "uuid" makes getString
                                    // throw, which ends processing for all later fields.
                                    if (jsonObject1.has("label")) {
                                        String label = jsonObject1.getString("label");
                                        String type = jsonObject1.getString("type");
                                        String uuid = jsonObject1.getString("uuid");
                                        // "required" is optional and defaults to false. It decides
                                        // the star on the label and whether updateTeacher rejects
                                        // an empty value.
                                        boolean required = false;
                                        if (jsonObject1.has("required")) {
                                            required = jsonObject1.getBoolean("required");
                                        }
                                        CustomObjectData customObjectData = new CustomObjectData();
                                        customObjectData.setDatatype(type);
                                        customObjectData.setLabel(label);
                                        customObjectData.setUuid(uuid);
                                        customObjectData.setRequired(required);
                                        // The field's stored value, used as prefilled text. It stays
                                        // empty when the record has no extra_fields or no matching
                                        // key.
                                        String value = "";
                                        if (!TextUtils.isEmpty(dataObj.getExtra_fields())) {
                                            JSONObject extra_fields = new JSONObject(dataObj.getExtra_fields());
                                            Iterator<String> iterator = extra_fields.keys();
                                            // Keys are matched to the field uuid ignoring case,
                                            // and the whole object is scanned, so if two keys
                                            // differ only in case, the last one iterated wins.
                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                if (key.equalsIgnoreCase(uuid)) {
                                                    value = extra_fields.getString(key);
                                                }
                                            }
                                        }
                                        // Picks the widgets from the type, ignoring case. Text,
                                        // date and number go to llTeacher; autocomplete and
                                        // checkbox go to llTeacherList; any other type adds
                                        // nothing.
                                        if (type.equalsIgnoreCase("text") ||
                                                type.equalsIgnoreCase("date") ||
                                                type.equalsIgnoreCase("number")) {
                                            // The label has to be added before its input, because
                                            // updateTeacher reads the label at an even index and
                                            // its input right after it.
                                            addTextView(i, customObjectData);
                                            if (type.equalsIgnoreCase("date")) {
                                                addDateButton(i, customObjectData, value);
                                            } else {
                                                addEditText(i, customObjectData, value);
                                            }
                                        } else if (type.equalsIgnoreCase("autocomplete")) {
                                            // Autocomplete fields read their option list from the
                                            // definition's "values" array, whose objects each
                                            // carry a "value" string.
                                            addTextViewList(i, customObjectData);
                                            addSpinnerView(jsonObject1.getJSONArray("values"), value);
                                        } else if (type.equalsIgnoreCase("checkbox")) {
                                            addTextViewList(i, customObjectData);
                                            // no stored value yet: start with nothing selected
                                            JSONArray checkBoxArray = TextUtils.isEmpty(value) ? new JSONArray() : new JSONArray(value);
                                            // A non-empty stored value has to be JSON array text,
                                            // for example ["Math","Art"]. Other text throws
                                            // JSONException and stops the remaining fields.
                                            addMultiSpinnerView(jsonObject1.getJSONArray("values"), checkBoxArray);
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

    /**
     * Adds a single-line input to llTeacher for text and number fields, prefilled with the stored
     * value.
     */
    private void addEditText(int id, CustomObjectData customObjectData, String value) {
        try {
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            AppCompatEditText editTextRowBodyPart = new AppCompatEditText(this);
            // The id is the field's index in the customization array. updateTeacher finds the
            // input by child position, not by this id.
            editTextRowBodyPart.setId(id);
            editTextRowBodyPart.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_text));
            params1.setMargins(0, 4, 0, 0);
            editTextRowBodyPart.setPadding(16, 16, 16, 16);
            editTextRowBodyPart.setLayoutParams(params1);
            editTextRowBodyPart.setSingleLine(true);
            editTextRowBodyPart.setTextSize(14);
            // With no stored value, the input starts blank and shows "Enter <label>" as its hint.
            if (!value.isEmpty())
                editTextRowBodyPart.setText(value);

            // The input also carries its CustomObjectData, but updateTeacher reads the definition
            // from the label's tag.
            editTextRowBodyPart.setTag(customObjectData);
            // Only "Text" and "Number" change the keyboard type, ignoring case. Date fields never
            // reach this method because setCustomUI sends them to addDateButton.
            if (customObjectData.getDatatype().equalsIgnoreCase("Text")) {
                editTextRowBodyPart.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if (customObjectData.getDatatype().equalsIgnoreCase("Number")) {
                editTextRowBodyPart.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            editTextRowBodyPart.setTextColor(getResources().getColor(R.color.black));
            editTextRowBodyPart.setHint("Enter " + customObjectData.getLabel());
            // getDimension returns pixels, and that pixel count is then converted again as a dp
            // value, so it is scaled by the display density twice. A resource resolving to 20 px
            // on a density-2 screen gives a height of 40 px.
            int fixedPixelHeight15 = Math
                    .round(TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources()
                                    .getDimension(R.dimen._15sdp), getResources()
                                    .getDisplayMetrics()));
            editTextRowBodyPart.setHeight(fixedPixelHeight15);
            llTeacher.addView(editTextRowBodyPart);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a button to llTeacher that stands in for a date input. Its text is the stored value, a
     * placeholder, or a date picked through a DatePickerDialog.
     */
    private void addDateButton(int id, CustomObjectData customObjectData, String text) {
        try {
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            Button button = new Button(this);
            button.setId(id);
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_text));
            params1.setMargins(0, 4, 0, 0);
            button.setPadding(16, 16, 16, 16);
            button.setLayoutParams(params1);
            button.setSingleLine(true);
            button.setTextSize(14);
            // updateTeacher compares against this exact placeholder text to treat the field as
            // empty, so the two strings have to change together.
            button.setText("Click here for date");
            if (!text.isEmpty())
                button.setText(text);

            button.setTag(customObjectData);
            button.setTextColor(getResources().getColor(R.color.black));
            int fixedPixelHeight15 = Math
                    .round(TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources()
                                    .getDimension(R.dimen._15sdp), getResources()
                                    .getDisplayMetrics()));
            button.setHeight(fixedPixelHeight15);
            // Every click opens a picker set to today's date on the device clock.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar now = Calendar.getInstance();
                    int day = now.get(Calendar.DAY_OF_MONTH);
                    int month = now.get(Calendar.MONTH);
                    int year = now.get(Calendar.YEAR);
                    DatePickerDialog datePicker = new DatePickerDialog(
                            TeacherDetailsActivity.this,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int years,
                                                      int monthOfYear, int dayOfMonth) {
                                    // The picker gives a zero-based month, so 1 is added before
                                    // Util.setZeroNumber formats the month and day. The result is
                                    // written as year-month-day separated by hyphens, and that
                                    // button text is what gets submitted.
                                    button.setText(years + "-" + Util.setZeroNumber(monthOfYear + 1) + "-" + Util.setZeroNumber(dayOfMonth));
                                }
                            }, year, month, day);
                    datePicker.setTitle("Please Select Date");
                    // Limiting the maximum to the current time means no future date can be picked.
                    datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePicker.show();
                }
            });
            llTeacher.addView(button);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the label row for a text, date or number field to llTeacher, tagged with the field
     * definition that updateTeacher reads back.
     */
    private void addTextView(int id, CustomObjectData customObjectData) {
        try {
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            AppCompatTextView textView = new AppCompatTextView(this);
            textView.setId(id);
            textView.setTextColor(getResources().getColor(R.color.grey_700));
            params1.setMargins(0, 18, 0, 0);
            textView.setPadding(16, 16, 16, 16);
            textView.setLayoutParams(params1);
            textView.setSingleLine(true);
            textView.setTextSize(14);

            textView.setTag(customObjectData);
            // Required fields get " *" appended. updateTeacher removes every "*" before building
            // its error message, so "Subject *" is reported as "Please enter Subject ".
            if (customObjectData.isRequired()) {
                textView.setText(customObjectData.getLabel() + " *");
            } else
                textView.setText(customObjectData.getLabel());
            int fixedPixelHeight15 = Math
                    .round(TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources()
                                    .getDimension(R.dimen._15sdp), getResources()
                                    .getDisplayMetrics()));
            textView.setHeight(fixedPixelHeight15);
            llTeacher.addView(textView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the label row for an autocomplete or checkbox field to llTeacherList, worded as a
     * selection prompt and tagged with the field definition.
     */
    private void addTextViewList(int id, CustomObjectData customObjectData) {
        try {
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            AppCompatTextView textView = new AppCompatTextView(this);
            textView.setId(id);
            textView.setTextColor(getResources().getColor(R.color.grey_700));
            params1.setMargins(0, 18, 0, 0);
            textView.setPadding(16, 16, 16, 16);
            textView.setLayoutParams(params1);
            textView.setSingleLine(true);
            textView.setTextSize(14);

            textView.setTag(customObjectData);
            // No space goes before the star here, unlike addTextView. updateTeacher uses
            // getLabel() for checkbox messages, so this text is only shown on screen.
            if (customObjectData.isRequired()) {
                textView.setText("Please select " + customObjectData.getLabel() + "*");
            } else
                textView.setText("Please select " + customObjectData.getLabel());
            int fixedPixelHeight15 = Math
                    .round(TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources()
                                    .getDimension(R.dimen._15sdp), getResources()
                                    .getDisplayMetrics()));
            textView.setHeight(fixedPixelHeight15);
            llTeacherList.addView(textView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Adds a dropdown of the field's option strings to llTeacherList and preselects the stored
     * value. The chosen item is read back in updateTeacher through getSelectedItem.
     */
    private void addSpinnerView(JSONArray values, String value) {
        Spinner spinner = new Spinner(this);
        // The _40sdp dimension is used as a pixel count for the minimum height, with no second
        // conversion as in the other rows.
        spinner.setMinimumHeight((int) getResources().getDimension(R.dimen._40sdp));
        spinner.setPopupBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_text));
        spinner.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
        List<String> stringList = new ArrayList<>();
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        spinner.setLayoutParams(params1);
        // Each option object contributes its "value" string. An object without one is printed and
        // skipped, so later options move up one position.
        for (int i = 0; i < values.length(); i++) {
            try {
                stringList.add(((JSONObject) values.get(i)).getString("value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, stringList);
        spinner.setAdapter(arrayAdapter);
        // ArrayAdapter.getPosition matches by equals, so the stored value has to match an option's
        // text exactly, including case, to find its position.
        if (!TextUtils.isEmpty(value)) {
            spinner.setSelection(arrayAdapter.getPosition(value));
        }
        // The listener does nothing. The selection is not kept anywhere and is read from the
        // spinner only when the form is submitted.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (llTeacherList != null)
            llTeacherList.addView(spinner);
    }


    /**
     * Adds a button to llTeacherList for a checkbox field. The button shows the selected option
     * names joined by commas and opens a MultiSelectDialog when tapped. The button text is the
     * only record of the selection; both the dialog's preselection and updateTeacher parse it
     * back.
     */
    private void addMultiSpinnerView(JSONArray values, JSONArray valuesArray) {
        try {

            // This list is captured by the click listener; each tap clears it and refills it from
            // the button text.
            ArrayList<Integer> mSelected = new ArrayList<>();
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            Button button = new Button(this);
            // Every checkbox button gets id 1, whatever its position. updateTeacher finds it by
            // child position.
            button.setId(1);
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_text));
            params1.setMargins(0, 4, 0, 0);
            button.setPadding(16, 16, 16, 16);
            button.setLayoutParams(params1);
            button.setSingleLine(true);
            button.setTextSize(14);
            button.setTextColor(getResources().getColor(R.color.black));
            // This placeholder means nothing is selected. The click handler and updateTeacher both
            // test for this exact text.
            button.setText("Click here for select items");
            // The stored array is turned into display text. ["Math"," Art "] becomes "Math,Art". A
            // comma follows each non-empty entry unless it sits at the last index.
            if (valuesArray.length() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < valuesArray.length(); i++) {
                    String hints = valuesArray.get(i).toString().trim();
                    if (!TextUtils.isEmpty(hints)) {
                        stringBuilder.append(hints);
                        if (i != (valuesArray.length() - 1))
                            stringBuilder.append(",");
                    }
                }
                button.setText(stringBuilder.toString().trim());
            }
            int fixedPixelHeight15 = Math
                    .round(TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources()
                                    .getDimension(R.dimen._15sdp), getResources()
                                    .getDisplayMetrics()));
            button.setHeight(fixedPixelHeight15);
            // The option models are rebuilt from values on each tap, so the dialog always lists
            // the full option set.
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ArrayList<MultiSelectModel> listArray = new ArrayList<>();
                    mSelected.clear();
                    for (int i = 0; i < values.length(); i++) {
                        try {
                            JSONObject jsonObject = (JSONObject) values.get(i);
                            // The model id is the option's index in values, the same index stored
                            // in mSelected, which is how preSelectIDsList marks the right rows.
                            listArray.add(new MultiSelectModel(i, jsonObject.getString("value")));

                            // pre-select the items already shown on the button
                            if (!button.getText().toString().equalsIgnoreCase("Click here for select items")) {
                                // The button text is split on commas, and each part is compared
                                // with the option after trimming both, ignoring case. For example,
                                // text "Math, Art" selects an option whose value is "art".
                                String hint_value = button.getText().toString();
                                if (hint_value.contains(",")) {
                                    String hint_second[] = hint_value.split(",");
                                    for (String hint_single : hint_second) {
                                        if (hint_single.trim().equalsIgnoreCase(jsonObject.getString("value").trim()))
                                            mSelected.add(i);
                                    }
                                } else {
                                    if (hint_value.trim().equalsIgnoreCase(jsonObject.getString("value").trim()))
                                        mSelected.add(i);
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A HashSet removes repeated indices, as the same option can match more than one
                    // part of the text. The set does not keep order, so the list is refilled in set
                    // order.
                    Set<Integer> mSelectedList = new HashSet<>();
                    mSelectedList.addAll(mSelected);
                    mSelected.clear();
                    mSelected.addAll(mSelectedList);
                    new MultiSelectDialog()
                            .title("Select Option") //setting title for dialog
                            .titleSize(getResources().getDimension(R.dimen._14ssp))
                            .positiveText("Done")
                            .negativeText("Cancel")
                            .setMinSelectionLimit(1)
                            .setMaxSelectionLimit(listArray.size())
                            .preSelectIDsList(mSelected) //List of ids that you need to be selected
                            .multiSelectList(listArray) // the multi select model list with ids and name
                            .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                                @Override
                                public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {
                                    // The library's dataString becomes the new button text. That
                                    // text is the saved selection: it drives the next tap's
                                    // preselection and is split on commas when the form is
                                    // submitted.
                                    button.setText(dataString);
                                }

                                @Override
                                public void onCancel() {
                                }
                            }).show(getSupportFragmentManager(), "multiSelectDialog");

                }
            });
            llTeacherList.addView(button);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Dispatches clicks from the fixed views and the dialog buttons by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cameradialogbtn:
                // Camera capture writes to a file this activity chooses, so the result handler
                // reads the image from outputFileUri rather than from the returned intent.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The name is "future" followed by the current time in milliseconds, which gives
                // each capture a new file in the external storage root.
                imageFile = new File(Environment.getExternalStorageDirectory(), "future"
                        + System.currentTimeMillis() + ".jpg");
                outputFileUri = Uri.fromFile(imageFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    outputFileUri = FileProvider.getUriForFile(Env.currentActivity, Env.currentActivity.getApplicationContext()
                            .getPackageName() + ".future.provider", imageFile);
                } else
                    outputFileUri = Uri.fromFile(imageFile);
                Log.d("TAG", "outputFileUri intent" + outputFileUri);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(intent, 0);
                // The source dialog is closed right after launching the camera, so it is gone when
                // the result returns.
                dialog.cancel();
                break;

            case R.id.fb_edit:
                showPopmenu();
                break;

            // The gallery pick uses request code 1, and onActivityResult reads the chosen Uri from
            // the returned intent.
            case R.id.gallerydialogbtn:
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, 1);
                dialog.cancel();
                break;
            case R.id.canceldialogbtn:
                dialog.cancel();
                break;
            // Both preview buttons do the same thing: they close the preview and show imageBitmap
            // on the profile view. imageFile is not changed, so the file uploaded later is still
            // the one from the camera or gallery.
            case R.id.btnCrop:
                if (cropDialog != null && cropDialog.isShowing())
                    cropDialog.cancel();
                if (imageBitmap != null)
                    imv_profile.setImageBitmap(imageBitmap);
                break;
            case R.id.btnUseOrignal:
                if (cropDialog != null && cropDialog.isShowing())
                    cropDialog.cancel();
                if (imageBitmap != null)
                    imv_profile.setImageBitmap(imageBitmap);
                break;

            case R.id.imvBack:
                finish();
                break;

            // Submits only when a connection is available. Without one, a snackbar is shown and no
            // request is made.
            case R.id.btnSubmit:
                if (Util.hasInternet(Env.currentActivity)) {
                    updateTeacher();
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                }
                break;
            // The first tap unlocks the fixed fields and relabels the control "UPDATE". The next
            // tap submits and locks the fields again.
            case R.id.txtEdit:
                if (txtEdit.getText().toString().equalsIgnoreCase("EDIT")) {
                    txtEdit.setText("UPDATE");
                    tv_first_Name.setEnabled(true);
                    tv_last_name.setEnabled(true);
                    tv_person_email_address.setEnabled(true);
                    tv_person_phoneNumber.setEnabled(true);
                } else {
                    if (Util.hasInternet(Env.currentActivity)) {
                        updateTeacher();
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                    }
                    // The fields are locked and the label reset right after updateTeacher returns,
                    // whether validation failed or the request is still in flight.
                    txtEdit.setText("EDIT");
                    tv_first_Name.setEnabled(false);
                    tv_last_name.setEnabled(false);
                    tv_person_email_address.setEnabled(false);
                    tv_person_phoneNumber.setEnabled(false);
                }
                break;
        }
    }


    /**
     * Shows a full-screen message over a translucent background, then closes the screen after a
     * pause. It is used after a successful update that included custom fields.
     */
    private void showThanksYouDialog(String message) {
        try {
            final Dialog alertDialog = new Dialog(Env.currentActivity,
                    android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.thank_you_dialog);
            alertDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.trans_black)));
            TextView txtThankYouMessage = (TextView) alertDialog.findViewById(R.id.txtThankYouMessage);
            txtThankYouMessage.setText(message);
            alertDialog.show();
            // After 3000 ms, the dialog is dismissed, result code 111 is set for the launching
            // activity, and this activity finishes.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    alertDialog.dismiss();
                    setResult(111);
                    finish();
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new full-screen camera/gallery/cancel dialog on each call and stores it in dialog,
     * replacing the previous one.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showPopmenu() {
        dialog = new Dialog(Env.currentActivity, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cameradialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCamerabtn = (Button) dialog.findViewById(R.id.cameradialogbtn);
        mGallerybtn = (Button) dialog.findViewById(R.id.gallerydialogbtn);
        btnCancel = (Button) dialog.findViewById(R.id.canceldialogbtn);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The three buttons go through onClick, which identifies them by their ids inside the
        // dialog layout.
        mCamerabtn.setOnClickListener(this);
        mGallerybtn.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        dialog.show();
    }

    /**
     * Handles the camera (0), gallery (1) and UCrop results. The camera and gallery paths decode a
     * bitmap, rotate it with Util.rotateImageBitmap, and open the preview. The crop path shows the
     * bitmap directly and swaps imageFile for the cropped output.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Returned data is not used for the camera, because the image went to outputFileUri.
            // If that field is null, nothing happens.
            case 0:
                if (resultCode == RESULT_OK) {
                    Log.d("TAG", "outputFileUri RESULT_OK" + outputFileUri);
                    if (outputFileUri != null) {
                        // The content Uri (from N) and the file Uri (below N) are both decoded
                        // with Util.decodeSampledBitmapFromUri, sized to the profile view, so a
                        // full-size photo is never decoded.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imv_profile.getWidth(), imv_profile.getHeight(), Env.currentActivity);
                        } else
                            imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imv_profile.getWidth(), imv_profile.getHeight(), Env.currentActivity);
                        if (imageBitmap != null) {
                            // Rotation needs the capture file's path. Without imageFile, the
                            // bitmap is shown as decoded.
                            if (imageFile != null) {
                                selectedImagePath = imageFile.getAbsolutePath();
                                imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                            }
                            if (imageBitmap != null) {
                                // The preview opens only when decoding and rotation both produced
                                // a bitmap. Otherwise the capture is dropped without any message.
                                cropPopmenu(imageBitmap);
                            }
                        }
                    }
                }
                break;

            case 1:
                if (resultCode == RESULT_OK) {
                    // The gallery returns the chosen image's Uri in the intent data.
                    outputFileUri = data.getData();
                    imageFile = null;
                    try {
                        // If the Uri cannot be resolved to an existing file, imageFile stays null,
                        // so no photo is uploaded rather than a missing or earlier one.
                        selectedImagePath = Util.getRealPathFromURI(Env.currentActivity,
                                outputFileUri);
                        if (new File(selectedImagePath).exists())
                            imageFile = new File(selectedImagePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("TAG", "datae" + outputFileUri);
                    InputStream inputStream = null;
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
                    } else
                        imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imv_profile.getWidth(), imv_profile.getHeight(), Env.currentActivity);

                    // Same decode-rotate-preview steps as the camera path, using the gallery's
                    // path for rotation.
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


        // Runs after the request-code switch for any result. Only a successful UCrop.REQUEST_CROP
        // result reads the cropped Uri from UCrop.getOutput.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            InputStream inputStream = null;
            outputFileUri = UCrop.getOutput(data);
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
            } else
                imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imv_profile.getWidth(), imv_profile.getHeight(), Env.currentActivity);
            if (imageBitmap != null) {
                if (imageFile != null) {
                    // The path is taken again from the cropped output, so rotation and the new
                    // imageFile both point at the cropped image, not the source.
                    selectedImagePath = Util.getRealPathFromURI(Env.currentActivity,
                            outputFileUri);
                    imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                }
                if (imageBitmap != null) {
                    imv_profile.setImageBitmap(imageBitmap);
                    // Replacing imageFile here makes updateTeacher upload the cropped image.
                    imageFile = new File(selectedImagePath);
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }

    }

    /**
     * Opens a full-screen preview of the given bitmap with two buttons handled in onClick. It is
     * called only after a bitmap was decoded successfully.
     */
    @SuppressLint("LongLogTag")
    private void cropPopmenu(Bitmap imageBitmap) {
        try {
            cropDialog = new Dialog(Env.currentActivity, R.style.AppTheme);
            cropDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cropDialog.setContentView(R.layout.crop_dialog);
            cropDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            imvImage = (ImageView) cropDialog.findViewById(R.id.imvImage);
            if (imageBitmap != null)
                imvImage.setImageBitmap(imageBitmap);
            btnUseOrignal = (Button) cropDialog.findViewById(R.id.btnUseOrignal);
            btnCrop = (Button) cropDialog.findViewById(R.id.btnCrop);
            cropDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Both preview buttons go to onClick, where they behave the same.
            btnUseOrignal.setOnClickListener(this);
            btnCrop.setOnClickListener(this);
            cropDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the fixed fields, then sends a multipart update through RxService.updateTeacher. With
     * no custom rows, it sends a null extra-fields part and reports the result in a snackbar.
     * Otherwise it builds a JSON object keyed by field uuid from the row pairs and shows the
     * thank-you dialog on success. The progress dialog opens only after fixed-field validation,
     * and every later exit closes it.
     */
    @SuppressLint("LongLogTag")
    private void updateTeacher() {
        try {
            // All four values are trimmed, so input made only of spaces counts as empty.
            String first_name = tv_first_Name.getText().toString().trim();
            String last_name = tv_last_name.getText().toString().trim();
            String email_address = tv_person_email_address.getText().toString().trim();
            String phone_number = tv_person_phoneNumber.getText().toString().trim();
            // Only the first failing check is reported, in this order: first name, last name,
            // empty email, email format, empty phone, phone length.
            if (TextUtils.isEmpty(first_name)) {
                tv_first_Name.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_first_name), Env.currentActivity);
            } else if (TextUtils.isEmpty(last_name)) {
                tv_last_name.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_last_name), Env.currentActivity);
            } else if (TextUtils.isEmpty(email_address)) {
                tv_person_email_address.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_your_email), Env.currentActivity);
            } else if (!Util.isValidEmail(email_address)) {
                tv_person_email_address.setSelection(email_address.length());
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_valid_email), Env.currentActivity);
            } else if (TextUtils.isEmpty(phone_number)) {
                tv_person_phoneNumber.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_phone_number), Env.currentActivity);
            } else if (phone_number.length() != 10) {
                tv_person_phoneNumber.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_correct_number), Env.currentActivity);
            } else {
                // From here on, every path closes this progress dialog: a response, a failure, a
                // rejected required field, or an exception.
                Util.showProDialog(Env.currentActivity);
                int llTeacherCount = llTeacher.getChildCount();
                int llTeacherListCount = llTeacherList.getChildCount();
                // No custom rows in either container means the teacher role defines no supported
                // fields, so the simpler request goes out with null for the extra-fields part.
                if (llTeacherCount <= 0 && llTeacherListCount <= 0) {
                    RequestBody fname = RequestBody.create(MediaType.parse("text/plain"), first_name);
                    RequestBody lname = RequestBody.create(MediaType.parse("text/plain"), last_name);
                    RequestBody email = RequestBody.create(MediaType.parse("text/plain"), email_address);
                    // The country code is added back before sending, so "0123456789" is sent as
                    // "+910123456789", the form setDataOnUI strips when loading.
                    RequestBody phone = RequestBody.create(MediaType.parse("text/plain"), "+91" + phone_number);
                    MultipartBody.Part file = null;
                    // Util.compressImage replaces imageFile with its result, so the compressed
                    // file is both uploaded and kept for any later submit.
                    if (imageFile != null && imageFile.exists()) {
                        imageFile = Util.compressImage(Env.currentActivity, imageFile);
                        RequestBody requestFile = RequestBody.create(
                                MediaType.parse("image/*"), imageFile);
                        file = MultipartBody.Part.createFormData("file", imageFile.getName(), requestFile);
                    } else {
                        // With no new photo, an empty part named "file" is still sent, so the
                        // request always carries that field.
                        file = MultipartBody.Part.createFormData("file", "",
                                RequestBody.create(MediaType.parse("multipart/form-data"), ""));
                    }
                    App.getClient().create(RxService.class).updateTeacher(dataBean.getUuid(), Config.getToken(), fname, lname, email, phone, null, file)
                            .enqueue(new Callback<GenericData>() {
                                @Override
                                public void onResponse(Call<GenericData> call, final Response<GenericData> response) {
                                    Util.dismissProDialog();
                                    if (response.body() != null) {
                                        GenericData genericData = response.body();
                                        // On this path, success only shows a snackbar and the
                                        // screen stays open.
                                        if (response.code() == 200) {
                                            Util.showSuccessSnackBar(coordinatorLayout, genericData.getMessage(), Env.currentActivity);
                                        } else {
                                            Util.showErrorSnackBar(coordinatorLayout, genericData.getMessage(), Env.currentActivity);
                                        }
                                    } else if (response.code() == 400) {
                                        try {
                                            JSONObject object = new JSONObject(response.errorBody().string());
                                            Util.showErrorSnackBar(coordinatorLayout, object.getString("message"), Env.currentActivity);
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

                } else {
                    // Collects the custom values as uuid-to-value pairs. Text, number and date
                    // values are strings; checkbox values are JSON arrays.
                    JSONObject jsonObject = new JSONObject();
                    if (llTeacherCount > 0) {
                        // children come in pairs: label view followed by its input view
                        for (int i = 0; i < llTeacherCount; i++) {
                            String value = "";
                            // Only even indices are visited. Each one is a label whose tag is the
                            // field definition, and its input is read from index i + 1.
                            if (i % 2 == 0) {
                                AppCompatTextView textView = (AppCompatTextView) llTeacher.getChildAt(i);
                                CustomObjectData customObjectData = (CustomObjectData) textView.getTag();
                                String text = String.valueOf(textView.getText());
                                // The label text without its star is used only in the "Please
                                // enter" message.
                                text = text.replace("*", "");
                                // For date fields, the input is the picker button, and its
                                // placeholder text counts as no value.
                                if (customObjectData.getDatatype().equalsIgnoreCase("Date")) {
                                    Button button = (Button) llTeacher.getChildAt(i + 1);
                                    if (!button.getText().toString().equalsIgnoreCase("Click here for date")) {
                                        value = String.valueOf(button.getText());
                                    } else
                                        value = "";
                                } else {
                                    AppCompatEditText editText = (AppCompatEditText) llTeacher.getChildAt(i + 1);
                                    value = String.valueOf(editText.getText());
                                }

                                // A required field with no value stops the submit, shows which
                                // field is missing, and closes the progress dialog. An optional
                                // empty field is left out of the JSON.
                                if (customObjectData.isRequired()) {
                                    if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("Click here for date")) {
                                        Util.showErrorSnackBar(coordinatorLayout, "Please enter " + text, Env.currentActivity);
                                        Util.dismissProDialog();
                                        return;
                                    } else {
                                        jsonObject.put(customObjectData.getUuid(), value);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(value)) {
                                        jsonObject.put(customObjectData.getUuid(), value);
                                    }
                                }
                            }
                        }
                    }
                    // Same pair walk over llTeacherList, where the input is a Spinner for
                    // autocomplete fields and a Button for checkbox fields.
                    if (llTeacherListCount > 0) {
                        for (int i = 0; i < llTeacherListCount; i++) {
                            String value = "";
                            if (i % 2 == 0) {
                                TextView textView = (TextView) llTeacherList.getChildAt(i);
                                CustomObjectData customObjectData = (CustomObjectData) textView.getTag();
                                // The spinner's selected item is always added when it is
                                // non-empty. Autocomplete fields are not checked against required.
                                if (customObjectData.getDatatype().equalsIgnoreCase("autocomplete")) {

                                    Spinner spinner = (Spinner) llTeacherList.getChildAt(i + 1);
                                    value = spinner.getSelectedItem().toString().trim();
                                    if (!TextUtils.isEmpty(value)) {
                                        jsonObject.put(customObjectData.getUuid(), value);
                                    }
                                } else if (customObjectData.getDatatype().equalsIgnoreCase("checkbox")) {

                                    Button button = (Button) llTeacherList.getChildAt(i + 1);
                                    value = button.getText().toString();
                                    if (customObjectData.isRequired()) {
                                        // A required checkbox still showing the placeholder stops
                                        // the submit with "Please Select <label>".
                                        if (value.equalsIgnoreCase("Click here for select items")) {

                                            Util.showErrorSnackBar(coordinatorLayout, "Please Select " + customObjectData.getLabel(), Env.currentActivity);
                                            Util.dismissProDialog();
                                            return;
                                        } else if (!TextUtils.isEmpty(value)) {
                                            String string[] = null;
                                            // Spaces around the commas and at the ends are removed
                                            // before splitting, so "Math, Social Studies" becomes
                                            // ["Math","Social Studies"]. A single value with no
                                            // comma is wrapped as a one-element array.
                                            value = value.replaceAll("\\s*,\\s*", ",").trim();
                                            if (value.contains(",")) {
                                                string = value.split(",");
                                                JSONArray jsonArray = new JSONArray(string);
                                                jsonObject.put(customObjectData.getUuid(), jsonArray);
                                            } else {
                                                String[] arr = new String[]{value};
                                                JSONArray jsonArray = new JSONArray(arr);
                                                jsonObject.put(customObjectData.getUuid(), jsonArray);
                                            }
                                        }
                                    } else {
                                        // Optional checkbox fields take the same strip-and-split
                                        // path whenever the button shows a selection.
                                        if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("Click here for select items")) {
                                            String string[] = null;
                                            value = value.replaceAll("\\s*,\\s*", ",").trim();
                                            if (value.contains(",")) {
                                                string = value.split(",");
                                                JSONArray jsonArray = new JSONArray(string);
                                                jsonObject.put(customObjectData.getUuid(), jsonArray);
                                            } else {
                                                String[] arr = new String[]{value};
                                                JSONArray jsonArray = new JSONArray(arr);
                                                jsonObject.put(customObjectData.getUuid(), jsonArray);
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The collected JSON object is sent as a plain-text part in the slot the first
                    // branch fills with null.
                    RequestBody extraFields = RequestBody.create(MediaType.parse("text/plain"), jsonObject.toString());

                    RequestBody fname = RequestBody.create(MediaType.parse("text/plain"), first_name);
                    RequestBody lname = RequestBody.create(MediaType.parse("text/plain"), last_name);
                    RequestBody email = RequestBody.create(MediaType.parse("text/plain"), email_address);
                    RequestBody phone = RequestBody.create(MediaType.parse("text/plain"), "+91" + phone_number);
                    MultipartBody.Part file = null;
                    if (imageFile != null && imageFile.exists()) {
                        imageFile = Util.compressImage(Env.currentActivity, imageFile);
                        RequestBody requestFile = RequestBody.create(
                                MediaType.parse("image/*"), imageFile);
                        file = MultipartBody.Part.createFormData("file", imageFile.getName(), requestFile);
                    } else {
                        file = MultipartBody.Part.createFormData("file", "",
                                RequestBody.create(MediaType.parse("multipart/form-data"), ""));
                    }
                    // Same endpoint and parts as the first branch, plus the custom-field JSON.
                    App.getClient().create(RxService.class).updateTeacher(dataBean.getUuid(), Config.getToken(), fname, lname, email, phone, extraFields, file)
                            .enqueue(new Callback<GenericData>() {
                                @Override
                                public void onResponse(Call<GenericData> call, final Response<GenericData> response) {
                                    Util.dismissProDialog();
                                    if (response.body() != null) {
                                        GenericData genericData = response.body();
                                        if (response.code() == 200) {
                                            // On success, the thank-you dialog closes this screen
                                            // after its delay and sets result code 111.
                                            showThanksYouDialog(genericData.getMessage());
                                        } else {
                                            Util.showErrorSnackBar(coordinatorLayout, genericData.getMessage(), Env.currentActivity);
                                        }
                                    } else if (response.code() == 400) {
                                        try {
                                            JSONObject object = new JSONObject(response.errorBody().string());
                                            Util.showErrorSnackBar(coordinatorLayout, object.getString("message"), Env.currentActivity);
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

    /**
     * Asks for camera, write-storage and read-storage permissions in this order, which the result
     * handler depends on.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission() {
        ActivityCompat.requestPermissions(TeacherDetailsActivity.this, new String[]
                {
                        CAMERA,
                        WRITE_EXTERNAL_STORAGE,
                        READ_EXTERNAL_STORAGE
                }, RequestPermissionCode);
    }

    /**
     * Enables the photo button only when all three permissions come back granted. A denial asks
     * again only while the system would still show the prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    // The indices follow the order used in requestPermission: 0 is camera, 1 is
                    // write storage, 2 is read storage.
                    boolean CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeStoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean readStoragePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if (CameraPermission && writeStoragePermission && readStoragePermission) {
                        // Permission Granted
                        fb_edit.setEnabled(true);
                        fb_edit.setClickable(true);

                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)) {
                        // A permission denied for good, or one the system always denies, is not
                        // asked for again.
                        requestPermission();
                    }
                }
                break;
        }
    }

    /**
     * Returns true only when camera, write-storage and read-storage permissions are all granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), CAMERA);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fetches the teacher by uuid with the saved token and fills the form on a 200 response. It
     * shows a progress dialog while the call runs and a snackbar when there is no connection.
     */
    @SuppressLint("LongLogTag")
    private void getTeacher(String uuid) {

        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            App.getClient().create(RxService.class).getTeacherById(Config.getToken(), uuid)
                    .enqueue(new Callback<TeacherData>() {
                        @Override
                        public void onResponse(Call<TeacherData> call, final Response<TeacherData> response) {
                            Util.dismissProDialog();
                            // Retrofit fills body only for successful responses. Within that case,
                            // only an exact 200 fills the form.
                            if (response.body() != null) {
                                TeacherData teacherData = response.body();
                                if (response.code() == 200) {
                                    setDataOnUI(teacherData.getData());
                                }
                            } else if (response.code() == 400 || response.code() == 403) {
                                try {
                                    JSONObject object = new JSONObject(response.errorBody().string());
                                    Util.showErrorSnackBar(coordinatorLayout, object.getString("message"), Env.currentActivity);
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
                            // A network failure only closes the progress dialog and logs the
                            // error. The form stays empty, with no message shown.
                            Util.dismissProDialog();
                        }
                    });
        } else {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
        }
    }
}
