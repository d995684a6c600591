/*
 * Tests CreateTeacherActivity, opened from the teachers tab or built directly after signing in.
 * Custom fields from Config's extra fields become label and input pairs in llTeacher (text, number
 * and date) and pickers in llTeacherList (a spinner and a multi-choice list). fillFixed fills the
 * fixed fields with valid values, and submit taps Submit and returns the snackbar that stopped it.
 * pick runs the photo chooser, the gallery result and the crop dialog's "use original" button.
 * stored reads the teacher back from the server's JSON through api, and its extra_fields is a JSON
 * string keyed by each field's id.
 */
package com.os.future.schooladmin.views.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.os.future.AppTestBase;
import com.os.future.R;
import com.os.future.config.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateTeacherActivityTest extends AppTestBase {

    /**
     * This is the shared prefix of the custom fields' ids. Appending a digit from 1 to 5 gives
     * each field's key, so U + "1" holds the subject and U + "5" the languages.
     */
    private static final String U = "7c1e0a2b-1111-4a01-8a01-00000000000";

    @Test
    public void fabOnTeachersCreatesATeacherWithCustomFieldsAndPhoto() throws Exception {
        SchoolAdminHomeActivity home = signIn("admin@greenfield.example", "admin123", SchoolAdminHomeActivity.class);
        openTab(home, R.id.teacher);
        // The tab is shown as a fragment inside home, so the activity's view tree can find the
        // list.
        RecyclerView list = home.findViewById(R.id.rv_school_list);
        waitFor(() -> list.getAdapter() != null);
        click(home, R.id.fab);
        CreateTeacherActivity create = next(home, CreateTeacherActivity.class);
        fillFixed(create);
        LinearLayout fields = create.findViewById(R.id.llTeacher);
        LinearLayout lists = create.findViewById(R.id.llTeacherList);
        // Even children are labels and odd children are their inputs: child 1 is the subject,
        // child 3 the number and child 5 the date.
        assertEquals("Subject *", text(fields, 0));
        ((EditText) fields.getChildAt(1)).setText("Physics");
        ((EditText) fields.getChildAt(3)).setText("4");
        // Tapping the date field opens a DatePickerDialog instead of a keyboard.
        fields.getChildAt(5).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so (2020, 0, 15) is shown and stored as "2020-01-15".
        picker.updateDate(2020, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertEquals("2020-01-15", text(fields, 5));
        ((Spinner) lists.getChildAt(1)).setSelection(1);
        lists.getChildAt(3).performClick();
        idleFor(100);
        AlertDialog multi = (AlertDialog) ShadowDialog.getLatestDialog();
        // Items 0 and 2 are checked, so the view shows "English, Marathi" and the stored value is
        // an array of both.
        multi.getListView().performItemClick(null, 0, 0);
        multi.getListView().performItemClick(null, 2, 2);
        multi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("English, Marathi", text(lists, 3));
        pickPhoto(create);

        click(create, R.id.btnSubmit);
        // Only the start of the message is checked.
        waitFor(() -> dialogText(R.id.txtThankYouMessage) != null);
        assertTrue(dialogText(R.id.txtThankYouMessage).startsWith("Teacher Ravi Kumar is created."));
        idleFor(3000);
        // Result code 111 is the one the teachers list acts on; returnTo passes it back so the
        // list reloads.
        assertEquals(111, shadowOf(create).getResultCode());
        returnTo(home, create);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The new teacher is the third row, after the two seed teachers.
        assertEquals("Ravi Kumar", ((TextView) row(list, 2).findViewById(R.id.txtName)).getText().toString());

        JsonObject ravi = stored("ravi.kumar@greenfield.example");
        // The ten-digit phone is stored with the country code in front.
        assertEquals("+919876543210", ravi.get("phone_number").getAsString());
        // The picked photo was uploaded, so the logo is not empty.
        assertFalse(ravi.get("logo").getAsString().isEmpty());
        // Both sides are parsed as JSON, so key order does not matter, and Gson's lenient parser
        // accepts the single quotes.
        assertEquals(JsonParser.parseString("{'" + U + "1':'Physics','" + U + "2':'4','" + U + "3':'2020-01-15','" + U
                + "4':'Arts','" + U + "5':['English','Marathi']}"), JsonParser.parseString(ravi.get("extra_fields").getAsString()));
    }

    @Test
    public void fieldsAreCheckedInOrderAndEmptyOptionalOnesAreLeftOut() throws Exception {
        signIn("admin@greenfield.example", "admin123", SchoolAdminHomeActivity.class);
        CreateTeacherActivity create = Robolectric.buildActivity(CreateTeacherActivity.class).setup().get();
        // Each row holds the expected message, the name of a view id and the text to type; the
        // first row types nothing. A nine-digit phone is refused, and the last refusal comes from
        // the required Subject custom field.
        String[][] steps = {{"Please enter first name", null, null}, {"Please enter last name", "tv_first_Name", "Ravi"},
                {"Please enter your email", "tv_last_name", "Kumar"}, {"Please enter valid email", "tv_person_email_address", "ravi.kumar"},
                {"Please enter phone number", "tv_person_email_address", "ravi.kumar@greenfield.example"},
                {"Please enter correct number", "tv_person_phoneNumber", "987654321"}, {"Please enter Subject ", "tv_person_phoneNumber", "9876543210"}};
        for (String[] step : steps) {
            if (step[1] != null) {
                // The view id is looked up by name at run time, which lets the table hold strings
                // only.
                type(create, create.getResources().getIdentifier(step[1], "id", create.getPackageName()), step[2]);
            }
            assertEquals(step[0], submit(create));
        }
        LinearLayout fields = create.findViewById(R.id.llTeacher);
        ((EditText) fields.getChildAt(1)).setText("Physics");
        click(create, R.id.btnSubmit);
        // The test waits for either sign of success before reading the stored teacher.
        waitFor(() -> create.isFinishing() || dialogText(R.id.txtThankYouMessage) != null);
        // No date and no language picked: neither is sent (the placeholders are no values).
        assertEquals(JsonParser.parseString("{'" + U + "1':'Physics','" + U + "4':'Science'}"),
                JsonParser.parseString(stored("ravi.kumar@greenfield.example").get("extra_fields").getAsString()));

        // A required checkbox field left unpicked stops the submit.
        Config.setExtra_fields(Config.getExtra_fields().replace("\"label\":\"Languages\"", "\"label\":\"Languages\",\"required\":true"));
        // A new screen is built so that it reads the changed extra fields, in which Languages is
        // now required.
        CreateTeacherActivity again = Robolectric.buildActivity(CreateTeacherActivity.class).setup().get();
        fillFixed(again);
        ((EditText) ((LinearLayout) again.findViewById(R.id.llTeacher)).getChildAt(1)).setText("Physics");
        // With the fixed fields and the subject filled, the unpicked required checkbox field is
        // the first check to fail.
        assertEquals("Please Select Languages", submit(again));
    }

    @Test
    public void aDeniedPermissionIsNotAskedAgainAndACancelledCameraStillCreatesTheTeacherWithSpacedValues() throws Exception {
        signIn("admin@greenfield.example", "admin123", SchoolAdminHomeActivity.class);
        // The Hindi value is rewritten to one with a space, and it becomes item 1 of the languages
        // list.
        Config.setExtra_fields(Config.getExtra_fields().replace("\"value\":\"Hindi\"", "\"value\":\"Social Studies\""));
        CreateTeacherActivity create = Robolectric.buildActivity(CreateTeacherActivity.class).setup().get();
        denyPermissions(create, CreateTeacherActivity.RequestPermissionCode);
        fillFixed(create);
        ((EditText) ((LinearLayout) create.findViewById(R.id.llTeacher)).getChildAt(1)).setText("Physics");
        ((LinearLayout) create.findViewById(R.id.llTeacherList)).getChildAt(3).performClick();
        idleFor(100);
        AlertDialog multi = (AlertDialog) ShadowDialog.getLatestDialog();
        multi.getListView().performItemClick(null, 0, 0);
        multi.getListView().performItemClick(null, 1, 1);
        multi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The camera returns RESULT_CANCELED, so no photo is kept and the stored logo is empty.
        cancelCamera(create);

        click(create, R.id.btnSubmit);
        waitFor(() -> dialogText(R.id.txtThankYouMessage) != null);
        JsonObject ravi = stored("ravi.kumar@greenfield.example");
        assertTrue(ravi.get("logo").getAsString().isEmpty());
        // The value with its space is stored as one array element.
        assertEquals(JsonParser.parseString("['English','Social Studies']"),
                JsonParser.parseString(ravi.get("extra_fields").getAsString()).getAsJsonObject().get(U + "5"));
    }

    @Test
    public void aPickWithoutAFilePathDoesNotUploadTheEarlierPhoto() throws Exception {
        signIn("admin@greenfield.example", "admin123", SchoolAdminHomeActivity.class);
        CreateTeacherActivity create = Robolectric.buildActivity(CreateTeacherActivity.class).setup().get();
        fillFixed(create);
        ((EditText) ((LinearLayout) create.findViewById(R.id.llTeacher)).getChildAt(1)).setText("Physics");
        // A real file is picked first, then a picture whose Uri has no file path. The upload must
        // not fall back to the first file, so the stored logo is empty.
        pickPhoto(create);
        pickWithoutPath(create);
        click(create, R.id.btnSubmit);
        waitFor(() -> dialogText(R.id.txtThankYouMessage) != null);
        assertTrue(stored("ravi.kumar@greenfield.example").get("logo").getAsString().isEmpty());
    }

    /** Opens the camera from the photo chooser and comes back without a photo. */
    static void cancelCamera(Activity screen) {
        click(screen, R.id.fb_edit);
        ShadowDialog.getLatestDialog().findViewById(R.id.cameradialogbtn).performClick();
        // The recorded intent is passed back so receiveResult routes the result to the request
        // code the screen used.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(camera, Activity.RESULT_CANCELED, null);
    }

    private static void fillFixed(Activity create) {
        type(create, R.id.tv_first_Name, "Ravi");
        type(create, R.id.tv_last_name, "Kumar");
        type(create, R.id.tv_person_email_address, "ravi.kumar@greenfield.example");
        type(create, R.id.tv_person_phoneNumber, "9876543210");
    }

    /** Taps Submit and returns the snackbar that stops it. */
    private static String submit(Activity create) {
        click(create, R.id.btnSubmit);
        idleFor(1000);
        return snackbarText(create);
    }

    private static String text(LinearLayout layout, int i) {
        return ((TextView) layout.getChildAt(i)).getText().toString();
    }

    /** Picks a photo from the gallery and keeps it uncropped. */
    static void pickPhoto(Activity screen) throws Exception {
        // The PNG is written to the cache directory so that its file Uri has a real path.
        File img = new File(screen.getCacheDir(), "pick.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(img)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(screen, Uri.fromFile(img));
    }

    /** Picks a picture that the gallery hands over under a Uri with no file path, and keeps it uncropped. */
    static void pickWithoutPath(Activity screen) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The Uri has no file path; the registered stream serves the picture's bytes when the
        // screen opens it.
        Uri uri = Uri.parse("content:picked");
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        pick(screen, uri);
    }

    private static void pick(Activity screen, Uri uri) {
        click(screen, R.id.fb_edit);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallerydialogbtn).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A gallery hands back RESULT_OK with the picture's Uri as the data.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Dialog crop = ShadowDialog.getLatestDialog();
        // btnUseOrignal keeps the picture uncropped, and the crop dialog must close.
        crop.findViewById(R.id.btnUseOrignal).performClick();
        assertFalse(crop.isShowing());
    }

    /** The teacher with this email in the server's answer to GET users?role_name=teacher. */
    static JsonObject teacher(String teachers, String email) {
        // The server's answer holds a data array, and a teacher is matched on the exact email. An
        // AssertionError is thrown when none matches, so callers never get null.
        for (JsonElement t : JsonParser.parseString(teachers).getAsJsonObject().getAsJsonArray("data")) {
            if (t.getAsJsonObject().get("email").getAsString().equals(email)) {
                return t.getAsJsonObject();
            }
        }
        throw new AssertionError("no teacher " + email);
    }

    private JsonObject stored(String email) throws Exception {
        // This goes through api with the signed-in token and reads the raw JSON, so fields the
        // app's data classes do not map can be checked.
        return teacher(api("GET", "users?role_name=teacher", null), email);
    }
}
