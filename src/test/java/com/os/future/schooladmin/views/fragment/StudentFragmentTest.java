/*
 * Checks the school admin's student list against the test server. Before each test it signs in as
 * an admin, opens the student tab and waits for the list adapter. The tests then change data
 * through the RxService API, either directly or through the row delete icon. They call onRefresh
 * or answer dialogs and compare the rows, the snackbar or the empty-state views with the expected
 * values.
 */
package com.os.future.schooladmin.views.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.os.future.AppTestBase;
import com.os.future.R;
import com.os.future.application.App;
import com.os.future.config.Config;
import com.os.future.schooladmin.dao.StudentData;
import com.os.future.schooladmin.views.activity.SchoolAdminHomeActivity;
import com.os.future.utility.RxService;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class StudentFragmentTest extends AppTestBase {

    /**
     * Suffix of the server's attendance warning; tests prefix the student's name and day count to
     * get the full dialog text.
     */
    private static final String WARNING = " Delete anyway? The student is removed from those records.";

    private SchoolAdminHomeActivity home;
    private StudentFragment fragment;
    private RecyclerView list;

    @Before
    public void openStudents() {
        home = signIn("admin@greenfield.example", "admin123", SchoolAdminHomeActivity.class);
        fragment = (StudentFragment) openTab(home, R.id.student);
        list = fragment.getView().findViewById(R.id.rv_school_list);
        // The adapter is attached only once the first load finishes, so rows are not read before
        // then.
        waitFor(() -> list.getAdapter() != null);
    }

    /**
     * Joins each row's name and roll text, such as "Meera Iyer / Roll No: 2", so the whole list's
     * order and content fit one assertEquals.
     */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            out.add(((TextView) row.findViewById(R.id.txtName)).getText() + " / " + ((TextView) row.findViewById(R.id.txtRollNumber)).getText());
        }
        return out;
    }

    /**
     * Taps the row's delete icon, idles 500 ms so the confirmation dialog can appear, then answers
     * it; yes confirms only this first prompt.
     */
    private void delete(int i, boolean yes) {
        row(list, i).findViewById(R.id.imvDelete).performClick();
        idleFor(500);
        answer(yes);
    }

    @Test
    public void listRefreshesAndShowsTheEmptyState() throws Exception {
        // Roll numbers repeat across the seeded students, so each row is identified by its name
        // and roll together.
        assertEquals(List.of("Rahul Verma / Roll No: 1", "Meera Iyer / Roll No: 2", "Arjun Shah / Roll No: 1"), rows());
        RxService api = App.getClient().create(RxService.class);
        List<StudentData.DataBean> students = api.get_student(Config.getToken()).execute().body().getData();
        // force_execution=true deletes through the API without a warning step, so only the refresh
        // can make the list shrink.
        api.delete(Config.getToken(), "users/" + students.get(2).getUuid() + "?force_execution=true").execute();
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swipeToRefresh);
        // Refreshing is switched on by hand first, so the check after the reload shows that
        // onRefresh turns it off again.
        swipe.setRefreshing(true);
        fragment.onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(swipe.isRefreshing());

        // Removes the remaining two students, which leaves the server with none.
        for (StudentData.DataBean s : students.subList(0, 2)) {
            api.delete(Config.getToken(), "users/" + s.getUuid() + "?force_execution=true").execute();
        }
        fragment.onRefresh();
        // The student screen uses the llNoTeacher id for its empty-state panel.
        View empty = fragment.getView().findViewById(R.id.llNoTeacher);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("No Student yet Please create", ((TextView) fragment.getView().findViewById(R.id.txtNotext)).getText().toString());
    }

    @Test
    public void deleteAsksAndForcesOnlyAfterTheWarningIsConfirmed() {
        row(list, 0).findViewById(R.id.imvDelete).performClick();
        idleFor(500);
        assertEquals("Are you sure you want to delete this Student?", dialogText(R.id.txtMessage_auth));
        answer(false);
        // Yes on the first prompt is not a final delete: for a student with attendance the server
        // answers with a warning.
        delete(0, true);
        waitFor(() -> ("Rahul Verma has attendance on 4 days." + WARNING).equals(dialogText(R.id.txtMessage_auth)));
        answer(false);

        // declining the warning must not make the next delete forced
        delete(2, true);
        // Row 2 still gets its own warning, which shows that this request went out without force.
        waitFor(() -> ("Arjun Shah has attendance on 3 days." + WARNING).equals(dialogText(R.id.txtMessage_auth)));
        answer(true);
        waitFor(() -> "Student Arjun Shah is deleted".equals(snackbarText(home)));
        idleFor(1000);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Rahul Verma is still listed because his warning was declined.
        assertEquals(List.of("Rahul Verma / Roll No: 1", "Meera Iyer / Roll No: 2"), rows());
    }
}
