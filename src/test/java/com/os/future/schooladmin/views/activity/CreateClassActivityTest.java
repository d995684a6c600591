/*
 * Tests CreateClassActivity, opened by the FAB on the classes tab after the admin signs in.
 * serverClass reads the class list straight from the server with the signed-in token, so the
 * checks see what was stored rather than what the screen shows. The first test covers the teacher
 * picker, the empty-name refusal, trimming of spaces, the thank-you dialog that closes by itself,
 * and the list reload. The second removes every teacher first, then checks that the picker is
 * hidden, that a name differing only in case is refused, and that the stored teacher id is -1.
 */
package com.os.future.schooladmin.views.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.os.future.AppTestBase;
import com.os.future.R;
import com.os.future.application.App;
import com.os.future.config.Config;
import com.os.future.schooladmin.dao.ClassData;
import com.os.future.schooladmin.dao.TeacherListData;
import com.os.future.utility.RxService;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class CreateClassActivityTest extends AppTestBase {

    private SchoolAdminHomeActivity home;
    private RecyclerView list;

    @Before
    public void openClasses() {
        home = signIn("admin@greenfield.example", "admin123", SchoolAdminHomeActivity.class);
        list = openTab(home, R.id.mClass).getView().findViewById(R.id.rv_school_list);
        waitFor(() -> list.getAdapter() != null);
    }

    private CreateClassActivity openCreate() {
        click(home, R.id.fab);
        return next(home, CreateClassActivity.class);
    }

    /**
     * The name must match exactly. The method returns null when no class has that name, and
     * execute() runs the call on the test thread.
     */
    static ClassData.DataBean serverClass(String name) throws Exception {
        for (ClassData.DataBean c : App.getClient().create(RxService.class).get_class(Config.getToken()).execute().body().getData()) {
            if (c.getName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void createsAClassWithTheChosenTeacher() throws Exception {
        CreateClassActivity create = openCreate();
        Spinner teachers = create.findViewById(R.id.spnClassTeacher);
        waitFor(() -> teachers.getAdapter() != null);
        assertEquals(View.VISIBLE, teachers.getVisibility());
        // The seed data holds two teachers. Position 0 is the first of them, and position 1 is the
        // one stored as id 4 below.
        assertEquals(2, teachers.getAdapter().getCount());
        assertEquals("Anita Rao", teachers.getAdapter().getItem(0));

        click(create, R.id.btnSubmit);
        waitFor(() -> "Please enter class name".equals(snackbarText(create)));

        // The spaces around the name are trimmed, so the class is stored and announced as "7-C".
        type(create, R.id.tv_Name, " 7-C ");
        teachers.setSelection(1);
        idleFor(100);
        click(create, R.id.btnSubmit);
        waitFor(() -> "Class 7-C is created".equals(dialogText(R.id.txtThankYouMessage)));
        Dialog thanks = dialogWith(R.id.txtThankYouMessage);
        // This runs the clock past the delay that closes the thank-you dialog and finishes the
        // screen.
        idleFor(3000);
        assertFalse(thanks.isShowing());
        assertEquals(113, shadowOf(create).getResultCode());
        returnTo(home, create);
        // The two seed classes plus the new one make three rows.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(4, serverClass("7-C").getTeacher_id());
    }

    @Test
    public void withoutTeachersThePickerStaysHiddenAndATakenNameIsRefused() throws Exception {
        RxService api = App.getClient().create(RxService.class);
        for (TeacherListData.DataBean t : api.get_teacher(Config.getToken()).execute().body().getData()) {
            // Every teacher is deleted before the screen opens, so it finds none and hides the
            // picker and its label.
            api.delete(Config.getToken(), "users/" + t.getUuid() + "?force_execution=true").execute();
        }
        CreateClassActivity create = openCreate();
        // "5-a" differs from the seed class 5-A only in case, yet it is refused, and the refusal
        // quotes the name as typed.
        type(create, R.id.tv_Name, "5-a");
        click(create, R.id.btnSubmit);
        waitFor(() -> "Class 5-a already exists".equals(snackbarText(create)));
        assertEquals(View.GONE, create.findViewById(R.id.spnClassTeacher).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.txtClassTeacher).getVisibility());
        type(create, R.id.tv_Name, "7-C");
        click(create, R.id.btnSubmit);
        waitFor(() -> "Class 7-C is created".equals(dialogText(R.id.txtThankYouMessage)));
        // A class created with no teacher is stored with teacher id -1.
        assertEquals(-1, serverClass("7-C").getTeacher_id());
    }
}
