/*
 * Tests ClassDetailsActivity as opened from the class list. Before each test the school admin
 * signs in on a fresh server, the classes drawer item is picked, and the test waits for the list's
 * adapter. open6B taps a row and waits for the teacher spinner's adapter, because the edit steps
 * read and change the spinner. What was stored is read back through serverClass.
 */
package com.os.future.schooladmin.views.activity;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.os.future.AppTestBase;
import com.os.future.R;
import com.os.future.utility.Util;

import org.junit.Before;
import org.junit.Test;

import static com.os.future.schooladmin.views.activity.CreateClassActivityTest.serverClass;
import static com.os.future.schooladmin.views.activity.CreateStudentActivityTest.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ClassDetailsActivityTest extends AppTestBase {

    private SchoolAdminHomeActivity home;
    private RecyclerView list;

    @Before
    public void openClasses() {
        home = signIn("admin@greenfield.example", "admin123", SchoolAdminHomeActivity.class);
        list = openTab(home, R.id.mClass).getView().findViewById(R.id.rv_school_list);
        waitFor(() -> list.getAdapter() != null);
    }

    /** Opens the details of 6-B (class teacher Priya Shah) from the class list. */
    private ClassDetailsActivity open6B() {
        // Row 1 is the second class in the seed list, 6-B; tapping rel_new opens its details.
        row(list, 1).findViewById(R.id.rel_new).performClick();
        ClassDetailsActivity details = next(home, ClassDetailsActivity.class);
        waitFor(() -> ((Spinner) details.findViewById(R.id.spnClassTeacher)).getAdapter() != null);
        return details;
    }

    private static String text(ClassDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheClassAndRenamesItKeepingItsTeacher() throws Exception {
        ClassDetailsActivity details = open6B();
        assertEquals("6-B", text(details, R.id.edtName));
        assertEquals(Util.getDateFromTimeStamp(serverClass("6-B").getCreated_date()), text(details, R.id.edtDate));
        assertEquals("Priya Shah", text(details, R.id.txtClassTeacherName));

        // txtEdit toggles: the first click enters edit mode, which shows the teacher spinner, and
        // the second click saves.
        click(details, R.id.txtEdit);
        idleFor(100);
        Spinner teachers = details.findViewById(R.id.spnClassTeacher);
        assertEquals(View.VISIBLE, teachers.getVisibility());
        assertEquals("Priya Shah", teachers.getSelectedItem());
        type(details, R.id.edtName, "6-C");
        click(details, R.id.txtEdit);
        waitFor(details::isFinishing);
        // Result code 113 is the one the class list acts on; returnTo passes it back so the list
        // reloads and shows the new name.
        assertEquals(113, shadowOf(details).getResultCode());
        returnTo(home, details);
        waitFor(() -> "6-C".equals(((TextView) row(list, 1).findViewById(R.id.txtName)).getText().toString()));
        // The rename keeps the teacher: teacher id 4 is still stored.
        assertEquals(4, serverClass("6-C").getTeacher_id());
    }

    @Test
    public void emptyOrTakenNameIsRefusedAndTheTeacherCanBeChanged() throws Exception {
        ClassDetailsActivity details = open6B();
        click(details, R.id.txtEdit);
        type(details, R.id.edtName, "");
        click(details, R.id.txtEdit);
        waitFor(() -> "Please enter class name".equals(snackbarText(details)));
        // After the empty name is refused, the button reads EDIT again, so the screen has left
        // edit mode and the next click must enter it once more.
        assertEquals("EDIT", text(details, R.id.txtEdit));

        click(details, R.id.txtEdit);
        type(details, R.id.edtName, "5-A");
        click(details, R.id.txtEdit);
        waitForMessage(details, "Class 5-A already exists");

        click(details, R.id.txtEdit);
        idleFor(100);
        type(details, R.id.edtName, "6-B");
        ((Spinner) details.findViewById(R.id.spnClassTeacher)).setSelection(0);
        // The spinner reports a selection through posted work, so the looper runs before the save
        // reads it.
        idleFor(100);
        click(details, R.id.txtEdit);
        waitFor(details::isFinishing);
        assertEquals(3, serverClass("6-B").getTeacher_id());
    }
}
