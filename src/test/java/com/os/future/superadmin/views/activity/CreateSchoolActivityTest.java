/*
 * Drives the super-admin's Create school form against the test SchoolServer: field validation
 * order, adding and removing custom form fields, and the logo from camera or gallery. It also
 * covers the server's refusal, an expired session and permission denial. Successful submits go
 * through submitAndReturn, which checks the thank-you dialog and result code 111, then waits for
 * the super-admin list to grow from one school to two. One test follows the new admin through
 * Forgot password to sign-in. It checks that the custom fields reach Config and the teacher form.
 */
package com.os.future.superadmin.views.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.os.future.AppTestBase;
import com.os.future.R;
import com.os.future.config.Config;
import com.os.future.schooladmin.views.activity.CreateTeacherActivity;
import com.os.future.schooladmin.views.activity.SchoolAdminHomeActivity;
import com.os.future.superadmin.dao.AccountsData;
import com.os.future.views.activity.ForgotPasswordActivity;
import com.os.future.views.activity.SignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import schoolserver.SchoolServer;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.os.future.superadmin.views.activity.SuperAdminHomeActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateSchoolActivityTest extends AppTestBase {

    /**
     * The order matters: the activity's own request is compared with assertArrayEquals.
     */
    private static final String[] PERMISSIONS = {CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    private static final String EMAIL = "asha@hill.example";
    /**
     * FIELDS and VALUES are parallel arrays. Email and phone appear twice: the first value is
     * invalid ("asha@hill", "98765") and the second replaces it. The validation test depends on
     * this, for example i=3 types "asha@hill", so submit i=4 reports "Please enter valid email".
     */
    private static final int[] FIELDS = {R.id.tv_fullName, R.id.tv_school_address, R.id.tv_person_name,
            R.id.tv_person_email_address, R.id.tv_person_email_address, R.id.tv_person_phoneNumber,
            R.id.tv_person_phoneNumber, R.id.tv_person_post};
    private static final String[] VALUES = {"Hill School", "1 Hill Road", "Asha Rao", "asha@hill", EMAIL,
            "98765", "9876543210", "Principal"};

    private SuperAdminHomeActivity home;
    private RecyclerView list;

    /** Signs in as the super-admin and opens Create school with the list's + button (photo permissions granted). */
    private CreateSchoolActivity openCreate() {
        // Granting the permissions before launch means the activity makes no request of its own,
        // which the photo test checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        home = signIn("super@example.com", "super123", SuperAdminHomeActivity.class);
        list = home.findViewById(R.id.rv_school_list);
        waitFor(() -> list.getAdapter() != null);
        click(home, R.id.fab);
        return next(home, CreateSchoolActivity.class);
    }

    /**
     * Types every value, then overwrites the email, so a caller can submit an address the server
     * already knows.
     */
    private static void fill(CreateSchoolActivity create, String email) {
        for (int i = 0; i < FIELDS.length; i++) {
            type(create, FIELDS[i], VALUES[i]);
        }
        type(create, R.id.tv_person_email_address, email);
    }

    /** Row i of a form-field container: text rows hold CheckBox, title, Spinner; list rows hold title, items. */
    private static ViewGroup field(Activity a, int container, int i) {
        return (ViewGroup) ((ViewGroup) a.findViewById(container)).getChildAt(i);
    }

    /**
     * Fills consecutive EditText children from index first; text rows start at 1 because child 0
     * is the required CheckBox.
     */
    private static void setTexts(ViewGroup row, int first, String... texts) {
        for (int i = 0; i < texts.length; i++) {
            ((EditText) row.getChildAt(first + i)).setText(texts[i]);
        }
    }

    /** Taps Submit, checks the thank-you message, lets it close and hands result 111 back to the list. */
    private void submitAndReturn(CreateSchoolActivity create) {
        click(create, R.id.btnSubmit);
        waitFor(() -> dialogText(R.id.txtThankYouMessage) != null);
        assertEquals("School Hill School is registered. The admin's sign-in details were mailed to " + EMAIL,
                dialogText(R.id.txtThankYouMessage));
        // Idles long enough for the thank-you dialog to close itself before the result code is
        // read.
        idleFor(5000);
        assertEquals(111, shadowOf(create).getResultCode());
        returnTo(home, create);
        // Two items means the seeded school plus the new one.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    /**
     * Writes a blank JPEG of the given size; tests use the decoded width to tell which image ended
     * up shown (40 camera, 60 gallery).
     */
    private static File writeImage(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static int profileWidth(Activity create) {
        return ((BitmapDrawable) ((ImageView) create.findViewById(R.id.imv_profile)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void aSchoolWithFormsIsListedAndItsAdminGetsThoseFields() throws Exception {
        CreateSchoolActivity create = openCreate();
        fill(create, EMAIL);
        for (int id : new int[]{R.id.tFb1, R.id.tFb2, R.id.sFb1, R.id.sFb3}) {
            click(create, id);
        }
        ViewGroup subject = field(create, R.id.llTeacherText, 0);
        setTexts(subject, 1, "Subject");
        ((CheckBox) subject.getChildAt(0)).setChecked(true);
        ((Spinner) subject.getChildAt(2)).setSelection(1);
        // "Science, Arts," has its spaces trimmed and its empty trailing piece dropped, so the
        // JSON gets exactly two values.
        setTexts(field(create, R.id.llTeacherList, 0), 0, "Department", "Science, Arts,");
        setTexts(field(create, R.id.llStudentText, 0), 1, "Guardian");
        setTexts(field(create, R.id.llStudentList, 0), 0, "Activities", "Music,Art");
        submitAndReturn(create);
        // Row 0 is the seeded school, so the new one is row 1.
        View school = row(list, 1);
        assertEquals("Name: Hill School", text(school, R.id.txtName));
        assertEquals("Email: " + EMAIL, text(school, R.id.txtEmail));
        // The stored phone gains a +91 prefix ahead of the ten digits typed.
        assertEquals("Phone: +919876543210", text(school, R.id.txtMobileNumber));

        // The new admin sets a password through Forgot password and signs in.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.edtMobileEmail, EMAIL);
        click(signIn, R.id.txtForgotPassword);
        ForgotPasswordActivity forgot = next(signIn, ForgotPasswordActivity.class);
        // The test server records the reset code it sent, so the test can type it in.
        type(forgot, R.id.edtOtp, server.lastCode(EMAIL));
        type(forgot, R.id.edtNewPassword, "hill123");
        type(forgot, R.id.edtConfirmPassword, "hill123");
        click(forgot, R.id.btnSubmit);
        waitFor(forgot::isFinishing);
        signIn(EMAIL, "hill123", SchoolAdminHomeActivity.class);
        // The expected JSON shows Department saved as autocomplete and Activities as checkbox.
        // Guardian was left unchecked, so it is saved as text with required false. Server-made
        // uuid entries are removed before comparing.
        assertEquals("{\"custom_fields_customization\":["
                        + "{\"role_name\":\"teacher\",\"customization\":[{\"label\":\"Subject\",\"required\":true,\"type\":\"number\"},"
                        + "{\"label\":\"Department\",\"type\":\"autocomplete\",\"values\":[{\"label\":\"Science\",\"value\":\"Science\"},{\"label\":\"Arts\",\"value\":\"Arts\"}]}]},"
                        + "{\"role_name\":\"student\",\"customization\":[{\"label\":\"Guardian\",\"required\":false,\"type\":\"text\"},"
                        + "{\"label\":\"Activities\",\"type\":\"checkbox\",\"values\":[{\"label\":\"Music\",\"value\":\"Music\"},{\"label\":\"Art\",\"value\":\"Art\"}]}]}]}",
                Config.getExtra_fields().replaceAll(",\"uuid\":\"[^\"]*\"", ""));
        CreateTeacherActivity teacher = Robolectric.buildActivity(CreateTeacherActivity.class).setup().get();
        ViewGroup texts = teacher.findViewById(R.id.llTeacher);
        assertEquals(2, texts.getChildCount());
        // A trailing " *" marks the required Subject field.
        assertEquals("Subject *", ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals(2, ((ViewGroup) teacher.findViewById(R.id.llTeacherList)).getChildCount());
    }

    @Test
    public void eachMissingOrBadEntryShowsItsMessageInOrderAndSendsNothing() {
        CreateSchoolActivity create = openCreate();
        String[] messages = {"Please enter school name", "Please enter school address", "Please enter your name",
                "Please enter your email", "Please enter valid email", "Please enter phone number",
                "Please enter correct number", "Please enter your post"};
        for (int i = 0; i < FIELDS.length; i++) {
            click(create, R.id.btnSubmit);
            idleFor(1000); // the previous snackbar slides away
            assertEquals(messages[i], snackbarText(create));
            type(create, FIELDS[i], VALUES[i]);
        }
        // Nothing was sent: no thank-you dialog is showing and the server holds no password for
        // EMAIL.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(server.lastPassword(EMAIL));
    }

    @Test
    public void theMenuAddsAndRemovesFieldsAndAnEmptyTitleStopsTheSubmit() {
        CreateSchoolActivity create = openCreate();
        fill(create, EMAIL);
        for (int id : new int[]{R.id.tFb1, R.id.tFb2, R.id.tFb3, R.id.sFb1, R.id.sFb2, R.id.sFb3}) {
            click(create, id);
        }
        Spinner types = (Spinner) field(create, R.id.llTeacherText, 0).getChildAt(2);
        // The type spinner offers text, number and date in that order; position 1 is used as
        // "number" above.
        assertEquals("text,number,date", types.getAdapter().getItem(0) + "," + types.getAdapter().getItem(1)
                + "," + types.getAdapter().getItem(2));
        assertEquals("Single List", field(create, R.id.llStudentList, 0).getChildAt(1).getTag());
        assertEquals("Multi List", field(create, R.id.llTeacherList, 1).getChildAt(1).getTag());
        View teachers = create.findViewById(R.id.rlTeacher);
        View students = create.findViewById(R.id.rlStudent);
        assertEquals(View.VISIBLE, teachers.getVisibility());
        // List rows go first, then text rows; a section hides once it is empty.
        click(create, R.id.imvRemove);
        click(create, R.id.imvRemove);
        // After two removals only the teacher text row is left, so the section stays visible.
        assertEquals(1, ((ViewGroup) create.findViewById(R.id.llTeacherText)).getChildCount());
        assertEquals(View.VISIBLE, teachers.getVisibility());
        click(create, R.id.imvRemove);
        assertEquals(View.GONE, teachers.getVisibility());
        // The three student rows are removed one at a time, and the section stays visible until
        // the last one goes.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, students.getVisibility());
            click(create, R.id.imvSRemove);
        }
        assertEquals(View.GONE, students.getVisibility());
        assertEquals(0, ((ViewGroup) create.findViewById(R.id.llStudentList)).getChildCount());

        // A new row with an empty title must block the submit before any request goes out.
        click(create, R.id.tFb1);
        click(create, R.id.btnSubmit);
        waitFor(() -> "Please enter form title".equals(snackbarText(create)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(server.lastPassword(EMAIL));
    }

    @Test
    public void aCapturedOrPickedPhotoIsPreviewedAndUploadedAsTheLogo() throws Exception {
        CreateSchoolActivity asking = Robolectric.buildActivity(CreateSchoolActivity.class).setup().get();
        // Launching without granted permissions asks for all three in this order.
        assertArrayEquals(PERMISSIONS, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        shadowOf(asking).getNextStartedActivity();
        CreateSchoolActivity create = openCreate();
        // Once the permissions are granted, the activity asks for nothing.
        assertNull(shadowOf(create).getLastRequestedPermission());
        fill(create, EMAIL);
        click(create, R.id.fb_edit);
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Cancel closes the chooser without starting any picker.
        chooser.findViewById(R.id.canceldialogbtn).performClick();
        assertFalse(chooser.isShowing());

        // Camera: the app names a file behind its FileProvider, the camera writes it.
        click(create, R.id.fb_edit);
        ShadowDialog.getLatestDialog().findViewById(R.id.cameradialogbtn).performClick();
        Intent capture = shadowOf(create).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Drops the generated file name and compares only the provider authority and path prefix.
        assertEquals("content://com.os.future.future.provider/external_files/", output.toString().replaceAll("[^/]*$", ""));
        // Stands in for the camera by writing a 40×30 JPEG where the named content Uri points.
        writeImage(new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()), 40, 30);
        // The camera result carries no data Intent; the image is read from the EXTRA_OUTPUT file.
        shadowOf(create).receiveResult(capture, Activity.RESULT_OK, null);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertTrue(((ImageView) preview.findViewById(R.id.imvImage)).getDrawable() instanceof BitmapDrawable);
        // Crop closes the preview and leaves the 40-pixel photo as the profile image.
        preview.findViewById(R.id.btnCrop).performClick();
        assertFalse(preview.isShowing());
        assertEquals(40, profileWidth(create));

        // Gallery: a picked file replaces it.
        click(create, R.id.fb_edit);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallerydialogbtn).performClick();
        Intent pick = shadowOf(create).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg"), 60, 45);
        // The picked image comes back as a file Uri in the data Intent.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUseOrignal).performClick();
        // Width 60 shows that the gallery image replaced the camera one.
        assertEquals(60, profileWidth(create));

        submitAndReturn(create);
        View school = row(list, 1);
        // The row's tag holds the school record; its logo URL is fetched with plain OkHttp to
        // check that the server stores a JPEG.
        String logo = ((AccountsData.DataBean) school.getTag()).getLogo();
        try (Response served = new OkHttpClient().newCall(new Request.Builder().url(logo).build()).execute()) {
            assertEquals("image/jpeg", served.header("Content-Type"));
            assertTrue(served.body().bytes().length > 0);
        }
        ImageView shown = school.findViewById(R.id.imvCvImage);
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        // The list thumbnail also decodes to width 60, so it is the gallery image that was
        // uploaded.
        assertEquals(60, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theServersRefusalIsShownAndAnExpiredSessionSignsOut() {
        CreateSchoolActivity create = openCreate();
        // The seeded admin's email is already registered, so the server refuses and the form stays
        // open.
        fill(create, "admin@greenfield.example");
        click(create, R.id.btnSubmit);
        waitFor(() -> "A school with email admin@greenfield.example is already registered".equals(snackbarText(create)));
        assertFalse(create.isFinishing());

        // A restarted server knows no session.
        server.stop();
        // Port 0 lets the new server take any free port, so the app's base URL property must be
        // pointed at it.
        server = SchoolServer.start(0);
        System.setProperty("future.base_url", server.baseUrl());
        type(create, R.id.tv_person_email_address, EMAIL);
        click(create, R.id.btnSubmit);
        // The new server rejects the old token: the activity finishes, starts SignInActivity and
        // clears the saved token to "".
        waitFor(create::isFinishing);
        assertEquals(SignInActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Config.getToken());
    }

    @Test
    public void aDenialIsNotAskedAgainOnceTheSystemNoLongerShowsTheDialog() {
        CreateSchoolActivity asking = Robolectric.buildActivity(CreateSchoolActivity.class).setup().get();
        denyPermissions(asking, CreateSchoolActivity.RequestPermissionCode);
    }

    @Test
    public void aCancelledCameraStillLetsTheSchoolBeCreated() {
        CreateSchoolActivity create = openCreate();
        fill(create, EMAIL);
        click(create, R.id.fb_edit);
        ShadowDialog.getLatestDialog().findViewById(R.id.cameradialogbtn).performClick();
        // A cancelled capture returns no data, and the form must still submit without a photo.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        submitAndReturn(create);
    }

    @Test
    public void aPickedImageWithNoFileBehindItUploadsNoEarlierPhoto() throws Exception {
        CreateSchoolActivity create = openCreate();
        fill(create, EMAIL);
        click(create, R.id.fb_edit);
        ShadowDialog.getLatestDialog().findViewById(R.id.cameradialogbtn).performClick();
        Intent capture = shadowOf(create).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()), 40, 30);
        shadowOf(create).receiveResult(capture, Activity.RESULT_OK, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUseOrignal).performClick();

        // A gallery whose content Uri maps to no file path.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 45, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://com.example.gallery/picked");
        // The content Uri is readable only as a stream, so the image decodes (width 60) but has no
        // file path.
        shadowOf(create.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        click(create, R.id.fb_edit);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallerydialogbtn).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUseOrignal).performClick();
        assertEquals(60, profileWidth(create));

        submitAndReturn(create);
        // An empty logo shows that neither the earlier camera photo nor the pathless gallery image
        // was uploaded.
        assertEquals("", ((AccountsData.DataBean) row(list, 1).getTag()).getLogo());
    }
}
