/*
 * Exercises the teacher details screen. The open helper signs in, optionally renames an option in
 * the teacher form schema, opens the Teacher tab and taps a row, then waits until llTeacherList
 * holds four children. Fields start read-only: the first tap on txtEdit enables them and relabels
 * it UPDATE, and a later tap sends the update. updateAndReturn waits for the thank-you dialog and
 * the 111 result and hands it back to the home screen. stored reads the saved teacher from the
 * users endpoint so extra_fields can be compared as parsed JSON.
 */
package com.os.future.schooladmin.views.activity;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.os.future.AppTestBase;
import com.os.future.R;
import com.os.future.config.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeacherDetailsActivityTest extends AppTestBase {

    /**
     * Prefix of the custom field ids: appending a digit from 1 to 5 gives the keys that
     * extra_fields is saved under in the checks below.
     */
    private static final String U = "7c1e0a2b-1111-4a01-8a01-00000000000";

    private SchoolAdminHomeActivity home;
    private RecyclerView list;

    private TeacherDetailsActivity open(int row) {
        return open(row, null, null);
    }

    /** Opens row's details, with option text from renamed to to in the teacher form schema. */
    private TeacherDetailsActivity open(int row, String from, String to) {
        home = signIn("admin@greenfield.example", "admin123", SchoolAdminHomeActivity.class);
        // The schema is rewritten after sign-in and before the tab opens; String.replace changes
        // every occurrence of from.
        if (from != null) {
            Config.setExtra_fields(Config.getExtra_fields().replace(from, to));
        }
        openTab(home, R.id.teacher);
        list = home.findViewById(R.id.rv_school_list);
        waitFor(() -> list.getAdapter() != null);
        row(list, row).findViewById(R.id.rel_new).performClick();
        TeacherDetailsActivity details = next(home, TeacherDetailsActivity.class);
        // Four children is the count the checks rely on, with the list fields' views read at
        // indexes 1 and 3.
        waitFor(() -> ((LinearLayout) details.findViewById(R.id.llTeacherList)).getChildCount() == 4);
        return details;
    }

    /** Taps UPDATE and waits for the thank-you message, after which the screen closes with 111. */
    private void updateAndReturn(TeacherDetailsActivity details) {
        click(details, R.id.txtEdit);
        waitFor(() -> dialogText(R.id.txtThankYouMessage) != null);
        // After the thank-you message the screen closes on a delay; 3000 ms of idling covers it
        // before the result code is read.
        idleFor(3000);
        assertEquals(111, shadowOf(details).getResultCode());
        returnTo(home, details);
    }

    @Test
    public void detailsLoadAndAnEditWithPhotoShowsInTheList() throws Exception {
        TeacherDetailsActivity details = open(0);
        EditText last = details.findViewById(R.id.tv_last_name);
        LinearLayout fields = details.findViewById(R.id.llTeacher);
        LinearLayout lists = details.findViewById(R.id.llTeacherList);
        assertEquals("Anita", text(details.findViewById(R.id.tv_first_Name)));
        assertEquals("9800000003", text(details.findViewById(R.id.tv_person_phoneNumber)));
        assertEquals("Mathematics", text(fields.getChildAt(1)));
        assertEquals("8", text(fields.getChildAt(3)));
        assertEquals("2016-06-01", text(fields.getChildAt(5)));
        assertEquals("Science", ((Spinner) lists.getChildAt(1)).getSelectedItem());
        assertEquals("English,Hindi", text(lists.getChildAt(3)));
        // Fields stay locked until the first tap on txtEdit.
        assertFalse(last.isEnabled());

        click(details, R.id.txtEdit);
        assertTrue(last.isEnabled());
        assertEquals("UPDATE", text(details.findViewById(R.id.txtEdit)));
        last.setText("Menon");
        ((EditText) fields.getChildAt(1)).setText("Physics");
        CreateTeacherActivityTest.pickPhoto(details);
        updateAndReturn(details);
        // The row changes only after the home screen has taken the result and reloaded its list.
        waitFor(() -> "Anita Menon".equals(text(row(list, 0).findViewById(R.id.txtName))));

        JsonObject anita = stored("anita.rao@greenfield.example");
        // Any non-empty logo shows the photo went up with the update.
        assertFalse(anita.get("logo").getAsString().isEmpty());
        // Comparing parsed JSON ignores key order and spacing: the edited subject sits beside the
        // untouched fields, and the checkbox field is a JSON array.
        assertEquals(JsonParser.parseString("{'" + U + "1':'Physics','" + U + "2':'8','" + U + "3':'2016-06-01','" + U
                + "4':'Science','" + U + "5':['English','Hindi']}"), JsonParser.parseString(anita.get("extra_fields").getAsString()));
    }

    @Test
    public void requiredFieldIsCheckedAndAnUnpickedCheckboxIsNotSent() throws Exception {
        signIn("admin@greenfield.example", "admin123", SchoolAdminHomeActivity.class);
        // Creates a teacher directly through the users endpoint with only the first custom field
        // set, using the signed-in session's token, so the details screen must cope with the
        // fields it lacks.
        Request create = new Request.Builder().url(server.baseUrl() + "users").header("token", Config.getToken())
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("first_name", "Ravi")
                        .addFormDataPart("last_name", "Kumar").addFormDataPart("email", "ravi.kumar@greenfield.example")
                        .addFormDataPart("type", "teacher").addFormDataPart("phone_number", "+919876543210")
                        .addFormDataPart("extra_fields", "{\"" + U + "1\":\"Physics\"}").build()).build();
        // OkHttp's execute is synchronous, so the teacher exists before the list is opened; close
        // releases the response.
        new OkHttpClient().newCall(create).execute().close();
        // The test expects the new teacher at row 2 of the list.
        TeacherDetailsActivity details = open(2);
        LinearLayout fields = details.findViewById(R.id.llTeacher);
        assertEquals("Click here for select items", text(((LinearLayout) details.findViewById(R.id.llTeacherList)).getChildAt(3)));

        // The first tap enables editing; clearing the required subject and tapping again must be
        // refused with a snackbar instead of sending.
        click(details, R.id.txtEdit);
        ((EditText) fields.getChildAt(1)).setText("");
        click(details, R.id.txtEdit);
        idleFor(1000);
        assertEquals("Please enter Subject ", snackbarText(details));
        ((EditText) fields.getChildAt(1)).setText("Chemistry");
        click(details, R.id.txtEdit);
        updateAndReturn(details);
        // The unpicked checkbox field (key 5) is left out, while the spinner field (key 4) is sent
        // with its selected value even though the teacher was created without it.
        assertEquals(JsonParser.parseString("{'" + U + "1':'Chemistry','" + U + "4':'Science'}"),
                JsonParser.parseString(stored("ravi.kumar@greenfield.example").get("extra_fields").getAsString()));
    }

    @Test
    public void checkboxOptionsKeepInnerSpacesAndADeselectedOneStaysDeselected() throws Exception {
        // Renaming Marathi to Social Studies gives an option with an inner space.
        TeacherDetailsActivity details = open(0, "Marathi", "Social Studies");
        LinearLayout lists = details.findViewById(R.id.llTeacherList);
        click(details, R.id.txtEdit);
        AlertDialog pick = pickOptions(lists.getChildAt(3));
        // Item 1 starts checked from the saved value; clicking it deselects it and clicking item 2
        // selects the renamed option, so the button then reads the two remaining picks.
        assertTrue(pick.getListView().isItemChecked(1));
        pick.getListView().performItemClick(null, 1, 1);
        pick.getListView().performItemClick(null, 2, 2);
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("English, Social Studies", text(lists.getChildAt(3)));
        pick = pickOptions(lists.getChildAt(3));
        // Reopening must show item 1 still unchecked; Cancel keeps the choice made before.
        assertFalse(pick.getListView().isItemChecked(1));
        pick.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        updateAndReturn(details);
        // Saved as a JSON array of the two picks, with the space inside the renamed option kept.
        assertEquals(JsonParser.parseString("['English','Social Studies']"),
                JsonParser.parseString(stored("anita.rao@greenfield.example").get("extra_fields").getAsString()).getAsJsonObject().get(U + "5"));
    }

    @Test
    public void aGalleryPickWithNoFilePathUploadsNoEarlierPhoto() throws Exception {
        TeacherDetailsActivity details = open(0);
        click(details, R.id.txtEdit);
        CreateTeacherActivityTest.pickPhoto(details);
        CreateTeacherActivityTest.pickWithoutPath(details);
        // Only the pick without a file path is left, so the update must store an empty logo.
        updateAndReturn(details);
        assertEquals("", stored("anita.rao@greenfield.example").get("logo").getAsString());
    }

    @Test
    public void aPermissionTheSystemWillNotAskForAgainIsNotRequestedAgain() {
        TeacherDetailsActivity details = open(0);
        denyPermissions(details, TeacherDetailsActivity.RequestPermissionCode);
    }

    /** Taps a checkbox field's button and returns the option dialog it opens. */
    static AlertDialog pickOptions(android.view.View button) {
        button.performClick();
        idleFor(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    private JsonObject stored(String email) throws Exception {
        // Fetches every teacher and hands the JSON to CreateTeacherActivityTest.teacher to pick
        // the one with this email.
        return CreateTeacherActivityTest.teacher(api("GET", "users?role_name=teacher", null), email);
    }
}
