/*
 * Exercises the student details screen opened from the admin student list. Each test signs in,
 * opens the Student tab and taps a row, then reads the fixed fields, the class spinner and the
 * custom-field views built from the student form schema held in Config. Edits go through the
 * submit helper shared from CreateStudentActivityTest, which checks the message shown. The saved
 * record is read back through stored so its extra_fields JSON can be compared. Some tests replace
 * the schema before tapping the row, so the screen opens with that schema.
 */
package com.os.future.schooladmin.views.activity;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.os.future.AppTestBase;
import com.os.future.R;
import com.os.future.config.Config;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static com.os.future.schooladmin.views.activity.CreateStudentActivityTest.GUARDIAN;
import static com.os.future.schooladmin.views.activity.CreateStudentActivityTest.stored;
import static com.os.future.schooladmin.views.activity.CreateStudentActivityTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudentDetailsActivityTest extends AppTestBase {

    private static final String RAHUL = "rahul.verma@greenfield.example";
    /**
     * Key under which the activities checkbox field is saved in extra_fields; the inner-space test
     * reads the saved list under it.
     */
    private static final String ACTIVITIES = "9d2f1b3c-2222-4b02-8b02-000000000005";

    private SchoolAdminHomeActivity home;
    private RecyclerView list;

    /**
     * Runs before each test, so every test starts on the Student tab with the list adapter
     * attached, which rows need before they can be read or tapped.
     */
    @Before
    public void openStudents() {
        home = signIn("admin@greenfield.example", "admin123", SchoolAdminHomeActivity.class);
        list = openTab(home, R.id.student).getView().findViewById(R.id.rv_school_list);
        waitFor(() -> list.getAdapter() != null);
    }

    /** Opens row i of the student list with this student form schema (null: the school's). */
    private StudentDetailsActivity open(String schema, int i) {
        // The schema must be swapped before the tap that opens the screen; null leaves the current
        // schema untouched.
        if (schema != null) {
            Config.setExtra_fields(schema);
        }
        row(list, i).findViewById(R.id.rel_new).performClick();
        StudentDetailsActivity details = next(home, StudentDetailsActivity.class);
        // The class spinner gets its adapter only once the class list has arrived, so waiting on
        // it means the form has its data; the extra 100 ms of idling lets queued work run before
        // fields are read.
        waitFor(() -> ((Spinner) details.findViewById(R.id.spnClassName)).getAdapter() != null);
        idleFor(100);
        return details;
    }

    private static String text(StudentDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Joins a row's name and roll-number text with " / " so one string check covers both.
     */
    private String rowText(int i) {
        return ((TextView) row(list, i).findViewById(R.id.txtName)).getText() + " / " + ((TextView) row(list, i).findViewById(R.id.txtRollNumber)).getText();
    }

    @Test
    public void loadsTheStudentAndSavesChanges() throws Exception {
        StudentDetailsActivity details = open(null, 0);
        // The three fixed fields are joined with spaces so one comparison covers first name, phone
        // and roll number.
        assertEquals("Rahul 9800000005 1", text(details, R.id.tv_first_Name) + " " + text(details, R.id.tv_person_phoneNumber)
                + " " + text(details, R.id.tv_roll_number));
        Spinner classes = details.findViewById(R.id.spnClassName);
        assertEquals("5-A", classes.getSelectedItem());
        // Text-type custom fields sit in llTeacher and spinner or checkbox fields in
        // llTeacherList; the checks read values at odd child indexes 1, 3 and 5.
        LinearLayout fields = details.findViewById(R.id.llTeacher);
        LinearLayout lists = details.findViewById(R.id.llTeacherList);
        assertEquals("Suresh Verma", ((TextView) fields.getChildAt(1)).getText().toString());
        assertEquals("2014-03-09", ((TextView) fields.getChildAt(5)).getText().toString());
        assertEquals("B+", ((Spinner) lists.getChildAt(1)).getSelectedItem());
        assertEquals("Sports", ((Button) lists.getChildAt(3)).getText().toString());

        type(details, R.id.tv_last_name, "Varma");
        // Moving to the second class, where roll number 1 is already taken, makes the first submit
        // fail with the duplicate message; changing the roll to 3 then lets the update through.
        classes.setSelection(1);
        idleFor(100);
        submit(details, "Roll number 1 is already used in class 6-B");
        type(details, R.id.tv_roll_number, "3");
        submit(details, "Student Rahul Varma is updated");
        // The screen closes by itself after the success message; 3000 ms of idling lets that
        // happen before the result code, 112, is read.
        idleFor(3000);
        assertEquals(112, shadowOf(details).getResultCode());
        // returnTo hands the result back to the home screen, which reloads the list; the wait then
        // sees the new last name and roll number in row 0.
        returnTo(home, details);
        waitFor(() -> rowText(0).equals("Rahul Varma / Roll No: 3"));
        // The class change is stored as class_id 2 in extra_fields, and the guardian field must
        // survive the edit unchanged.
        JSONObject extra = new JSONObject(stored(RAHUL).getExtra_fields());
        assertEquals(2, extra.getInt("class_id"));
        assertEquals("Suresh Verma", extra.getString(GUARDIAN));
    }

    @Test
    public void withoutCustomFieldsTheClassStillLoadsAndTheUpdateRefreshesTheList() throws Exception {
        // "{}" is a schema with no custom fields, yet the class spinner must still load and select
        // the current class, and the update must still store class_id.
        StudentDetailsActivity details = open("{}", 1);
        Spinner classes = details.findViewById(R.id.spnClassName);
        assertEquals("5-A", classes.getSelectedItem());
        type(details, R.id.tv_first_Name, "Meenu");
        classes.setSelection(1);
        idleFor(100);
        submit(details, "Student Meenu Iyer is updated");
        assertEquals(112, shadowOf(details).getResultCode());
        assertEquals(2, new JSONObject(stored("meera.iyer@greenfield.example").getExtra_fields()).getInt("class_id"));
        // Leaving through the back button after the update must still bring the edited name into
        // row 1.
        click(details, R.id.imvBack);
        returnTo(home, details);
        waitFor(() -> rowText(1).equals("Meenu Iyer / Roll No: 2"));
    }

    @Test
    public void aCheckboxFieldWithNoSavedValueDoesNotStopTheFieldsAfterIt() throws Exception {
        // The checkbox field comes before the text field and this student has no saved value for
        // it. Its button keeps the placeholder, the guardian field after it still gets its value,
        // and saving adds no key for the empty checkbox.
        StudentDetailsActivity details = open("{\"custom_fields_customization\":[{\"role_name\":\"student\",\"customization\":["
                + "{\"label\":\"Clubs\",\"type\":\"checkbox\",\"uuid\":\"clubs\",\"values\":[{\"value\":\"Chess\"}]},"
                + "{\"label\":\"Guardian name\",\"type\":\"text\",\"uuid\":\"" + GUARDIAN + "\"}]}]}", 0);
        LinearLayout lists = details.findViewById(R.id.llTeacherList);
        assertEquals("Click here for select items", ((Button) lists.getChildAt(1)).getText().toString());
        assertEquals("Suresh Verma", ((TextView) ((LinearLayout) details.findViewById(R.id.llTeacher)).getChildAt(1)).getText().toString());
        submit(details, "Student Rahul Verma is updated");
        JSONObject extra = new JSONObject(stored(RAHUL).getExtra_fields());
        assertFalse(extra.has("clubs"));
        assertEquals("Suresh Verma", extra.getString(GUARDIAN));
    }

    @Test
    public void checkboxOptionsKeepInnerSpacesAndADeselectedOneStaysDeselected() throws Exception {
        // Renaming Art to an option with an inner space checks that option text is neither split
        // nor trimmed on the space; item 0 starts checked from the student's saved value.
        StudentDetailsActivity details = open(Config.getExtra_fields().replace("\"Art\"", "\"Fine Art\""), 0);
        LinearLayout lists = details.findViewById(R.id.llTeacherList);
        AlertDialog pick = TeacherDetailsActivityTest.pickOptions(lists.getChildAt(3));
        assertTrue(pick.getListView().isItemChecked(0));
        // Item 0 is deselected and item 2 selected, so after OK the button shows only the renamed
        // option. Reopening must show item 0 still unchecked, and Cancel leaves the choice as it
        // was.
        pick.getListView().performItemClick(null, 0, 0);
        pick.getListView().performItemClick(null, 2, 2);
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Fine Art", ((Button) lists.getChildAt(3)).getText().toString());
        pick = TeacherDetailsActivityTest.pickOptions(lists.getChildAt(3));
        assertFalse(pick.getListView().isItemChecked(0));
        pick.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        submit(details, "Student Rahul Verma is updated");
        // The stored value is a JSON array holding only the renamed option, its space kept.
        assertEquals("[\"Fine Art\"]", new JSONObject(stored(RAHUL).getExtra_fields()).getJSONArray(ACTIVITIES).toString());
    }

    @Test
    public void aGalleryPickWithNoFilePathUploadsNoEarlierPhoto() throws Exception {
        StudentDetailsActivity details = open(null, 0);
        // A photo pick followed by a gallery pick with no file path must leave the stored logo
        // empty, so the first photo is not uploaded.
        CreateTeacherActivityTest.pickPhoto(details);
        CreateTeacherActivityTest.pickWithoutPath(details);
        submit(details, "Student Rahul Verma is updated");
        assertEquals("", stored(RAHUL).getLogo());
    }

    @Test
    public void aPermissionTheSystemWillNotAskForAgainIsNotRequestedAgain() {
        StudentDetailsActivity details = open(null, 0);
        // Checks the screen's handling of a permanently denied permission, using the screen's own
        // request code.
        denyPermissions(details, StudentDetailsActivity.RequestPermissionCode);
    }
}
