/*
 * Tests CreateStudentActivity, opened by the FAB on the students tab. Custom fields from Config's
 * extra fields are laid out as views: text fields in llTeacher and pickers in llTeacherList, each
 * input at the child index after its label. openCreate waits until the class spinner is either
 * filled or hidden. submit taps Submit and waitForMessage polls for the answer in a snackbar or a
 * thank-you dialog. stored fetches the full record that the server saved. The tests cover the
 * order of the checks, the extra_fields JSON that is stored, a refusal from the server, a denied
 * permission with a cancelled camera, and screens without custom fields or without classes.
 */
package com.os.future.schooladmin.views.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.os.future.AppTestBase;
import com.os.future.R;
import com.os.future.application.App;
import com.os.future.config.Config;
import com.os.future.schooladmin.dao.ClassData;
import com.os.future.schooladmin.dao.StudentData;
import com.os.future.schooladmin.dao.TeacherData;
import com.os.future.utility.RxService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateStudentActivityTest extends AppTestBase {

    /**
     * This is the key of the guardian-name field in a student's stored extra_fields, and
     * ACTIVITIES is the key of the activities list. GUARDIAN is package-visible so other tests can
     * use it.
     */
    static final String GUARDIAN = "9d2f1b3c-2222-4b02-8b02-000000000001";
    private static final String ACTIVITIES = "9d2f1b3c-2222-4b02-8b02-000000000005";
    private static final String KIRAN = "kiran.nair@greenfield.example";
    private static final String CREATED = "Student Kiran Nair is created. The sign-in details were mailed to " + KIRAN;

    private SchoolAdminHomeActivity home;
    private RecyclerView list;

    @Before
    public void openStudents() {
        home = signIn("admin@greenfield.example", "admin123", SchoolAdminHomeActivity.class);
        list = openTab(home, R.id.student).getView().findViewById(R.id.rv_school_list);
        waitFor(() -> list.getAdapter() != null);
    }

    private CreateStudentActivity openCreate() {
        click(home, R.id.fab);
        CreateStudentActivity create = next(home, CreateStudentActivity.class);
        Spinner classes = create.findViewById(R.id.spnClassName);
        // The spinner gets an adapter once the classes load, or it is hidden when the school has
        // none, as the last test shows.
        waitFor(() -> classes.getAdapter() != null || classes.getVisibility() == View.GONE);
        return create;
    }

    private static void fill(CreateStudentActivity create, String email) {
        type(create, R.id.tv_first_Name, "Kiran");
        type(create, R.id.tv_last_name, "Nair");
        type(create, R.id.tv_person_email_address, email);
        type(create, R.id.tv_person_phoneNumber, "9876543210");
    }

    /**
     * Package-visible so that other screens' tests can submit a form and wait for its message the
     * same way.
     */
    static void submit(android.app.Activity screen, String message) {
        click(screen, R.id.btnSubmit);
        waitForMessage(screen, message);
    }

    /** Waits for the message in a snackbar or thank-you dialog, letting an earlier snackbar animate away. */
    static void waitForMessage(android.app.Activity screen, String message) {
        // Each poll runs the clock 100 ms on, so a snackbar already showing can animate away and
        // the next message can appear.
        waitFor(() -> {
            idleFor(100);
            return message.equals(dialogText(R.id.txtThankYouMessage)) || message.equals(snackbarText(screen));
        });
    }

    /** The student's stored record on the server. */
    static TeacherData.DataBean stored(String email) throws Exception {
        RxService api = App.getClient().create(RxService.class);
        // The student list is matched on the exact email; null is returned when none matches.
        for (StudentData.DataBean s : api.get_student(Config.getToken()).execute().body().getData()) {
            if (s.getEmail().equals(email)) {
                // The full record, with roll number, phone and extra_fields, is fetched by the
                // student's uuid through getTeacherById.
                return api.getTeacherById(Config.getToken(), s.getUuid()).execute().body().getData();
            }
        }
        return null;
    }

    @Test
    public void checksInOrderThenCreatesTheStudentInTheChosenClass() throws Exception {
        CreateStudentActivity create = openCreate();
        Spinner classes = create.findViewById(R.id.spnClassName);
        assertEquals("6-B", classes.getAdapter().getItem(1));
        LinearLayout fields = create.findViewById(R.id.llTeacher);
        LinearLayout lists = create.findViewById(R.id.llTeacherList);

        // The checks run in this order. Each row types one value and expects the refusal from the
        // next check: roll number "7" leads to the first-name check, "kiran" fails the email
        // check, and five digits fail the phone check. The last row ends at the required guardian
        // field.
        Object[][] steps = {{R.id.tv_roll_number, "7", "Please enter first name"},
                {R.id.tv_first_Name, "Kiran", "Please enter last name"},
                {R.id.tv_last_name, "Nair", "Please enter your email"},
                {R.id.tv_person_email_address, "kiran", "Please enter valid email"},
                {R.id.tv_person_email_address, KIRAN, "Please enter phone number"},
                {R.id.tv_person_phoneNumber, "98765", "Please enter correct number"},
                {R.id.tv_person_phoneNumber, "9876543210", "Please enter Guardian name "}};
        for (Object[] step : steps) {
            type(create, (Integer) step[0], (String) step[1]);
            submit(create, (String) step[2]);
        }

        ((EditText) fields.getChildAt(1)).setText("Ravi Nair");
        // Position 1 is 6-B, which is stored as class_id 2.
        classes.setSelection(1);
        // Child 3 of llTeacherList is the activities multi-choice view, and tapping it opens a
        // checkbox dialog.
        lists.getChildAt(3).performClick();
        idleFor(100);
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        // Items 0 and 2 are checked, so they are shown joined by ", " and stored as the JSON array
        // ["Sports","Art"].
        pick.getListView().performItemClick(null, 0, 0);
        pick.getListView().performItemClick(null, 2, 2);
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Sports, Art", ((TextView) lists.getChildAt(3)).getText().toString());

        submit(create, CREATED);
        // This lets the thank-you dialog close and the screen finish with result code 112.
        idleFor(3000);
        assertEquals(112, shadowOf(create).getResultCode());
        returnTo(home, create);
        // The seed students plus the new one make four rows.
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        TeacherData.DataBean kiran = stored(KIRAN);
        // The phone is stored with the country code in front: "9876543210" becomes
        // "+919876543210".
        assertEquals("7 +919876543210", kiran.getRoll_number() + " " + kiran.getPhone_number());
        JSONObject extra = new JSONObject(kiran.getExtra_fields());
        assertEquals(2, extra.getInt("class_id"));
        assertEquals("Ravi Nair", extra.getString(GUARDIAN));
        assertEquals("[\"Sports\",\"Art\"]", extra.getJSONArray(ACTIVITIES).toString());
        assertEquals(4, extra.length()); // and the blood group; no bus number or birth date
    }

    @Test
    public void refusalShowsTheServersMessageAndAnUnpickedCheckboxIsNotSent() throws Exception {
        CreateStudentActivity create = openCreate();
        // This email already belongs to a seed student, so the server refuses it and its message
        // is shown as given.
        fill(create, "rahul.verma@greenfield.example");
        ((EditText) ((LinearLayout) create.findViewById(R.id.llTeacher)).getChildAt(1)).setText("Ravi Nair");
        submit(create, "A student with email rahul.verma@greenfield.example already exists");
        // Only the email changes; the other fields are kept, and the second submit succeeds.
        type(create, R.id.tv_person_email_address, KIRAN);
        submit(create, CREATED);
        // The activities picker was never opened, so its key is absent, not stored as an empty
        // array.
        assertFalse(new JSONObject(stored(KIRAN).getExtra_fields()).has(ACTIVITIES));
    }

    @Test
    public void aDeniedPermissionIsNotAskedAgainAndACancelledCameraStillCreatesTheStudentWithSpacedValues() throws Exception {
        // The Music option's value is rewritten in the stored extra fields before the screen
        // opens, so the screen builds its picker with a value that contains a space.
        Config.setExtra_fields(Config.getExtra_fields().replace("\"value\":\"Music\"", "\"value\":\"Music Club\""));
        CreateStudentActivity create = openCreate();
        // The screen asks for permissions as it opens; all three are denied and must not be asked
        // for again.
        denyPermissions(create, CreateStudentActivity.RequestPermissionCode);
        fill(create, KIRAN);
        ((EditText) ((LinearLayout) create.findViewById(R.id.llTeacher)).getChildAt(1)).setText("Ravi Nair");
        ((LinearLayout) create.findViewById(R.id.llTeacherList)).getChildAt(3).performClick();
        idleFor(100);
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        // Items 0 and 1 are checked, which are Sports and the renamed Music Club.
        pick.getListView().performItemClick(null, 0, 0);
        pick.getListView().performItemClick(null, 1, 1);
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The camera is opened and cancelled, so no photo is taken and the stored logo stays
        // empty.
        CreateTeacherActivityTest.cancelCamera(create);

        submit(create, CREATED);
        TeacherData.DataBean kiran = stored(KIRAN);
        assertTrue(kiran.getLogo().isEmpty());
        // The value with its space is stored as one array element, not split.
        assertEquals("[\"Sports\",\"Music Club\"]", new JSONObject(kiran.getExtra_fields()).getJSONArray(ACTIVITIES).toString());
    }

    @Test
    public void withoutCustomFieldsOnlyTheClassIsSentAndWithoutClassesNothingCanBeSent() throws Exception {
        // With no custom fields, llTeacher stays empty and only class_id is stored, which is 1 for
        // the class the spinner holds by default.
        Config.setExtra_fields("{}");
        CreateStudentActivity create = openCreate();
        assertEquals(0, ((LinearLayout) create.findViewById(R.id.llTeacher)).getChildCount());
        fill(create, KIRAN);
        submit(create, CREATED);
        assertEquals("{\"class_id\":1}", stored(KIRAN).getExtra_fields());

        RxService api = App.getClient().create(RxService.class);
        for (ClassData.DataBean c : api.get_class(Config.getToken()).execute().body().getData()) {
            // Every class is deleted, so the next screen has nothing to assign the student to.
            api.deleteClass(Config.getToken(), "class/" + c.getUuid() + "?force_execution=true").execute();
        }
        CreateStudentActivity second = openCreate();
        // Without classes the screen shows this snackbar and hides Submit.
        waitFor(() -> "Please create class first".equals(snackbarText(second)));
        assertEquals(View.GONE, second.findViewById(R.id.btnSubmit).getVisibility());
    }
}
