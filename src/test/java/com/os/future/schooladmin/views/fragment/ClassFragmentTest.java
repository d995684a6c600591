/*
 * Tests the class list fragment. Each test signs in, opens the Class tab and waits for the list
 * adapter; rows are read through txtName and deleted by tapping imvDelete and answering the
 * dialog. The first test changes data behind the fragment through the API service and calls
 * onRefresh directly, checking the new row, the cleared refresh spinner and the empty state. The
 * second checks the delete steps: a plain confirmation, then for a class with students a warning
 * giving the count, with the forced delete sent only once that warning is accepted.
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
import com.os.future.schooladmin.dao.ClassData;
import com.os.future.schooladmin.views.activity.SchoolAdminHomeActivity;
import com.os.future.utility.RxService;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ClassFragmentTest extends AppTestBase {

    private SchoolAdminHomeActivity home;
    private ClassFragment fragment;
    private RecyclerView list;

    @Before
    public void openClasses() {
        home = signIn("admin@greenfield.example", "admin123", SchoolAdminHomeActivity.class);
        fragment = (ClassFragment) openTab(home, R.id.mClass);
        list = fragment.getView().findViewById(R.id.rv_school_list);
        waitFor(() -> list.getAdapter() != null);
    }

    private List<String> names() {
        List<String> out = new ArrayList<>();
        // Reads every row the adapter reports, so the list must have laid out all of them.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(R.id.txtName)).getText().toString());
        }
        return out;
    }

    private void delete(int i, boolean yes) {
        row(list, i).findViewById(R.id.imvDelete).performClick();
        // 500 ms lets the confirmation dialog show before it is answered.
        idleFor(500);
        answer(yes);
    }

    @Test
    public void listRefreshesAndShowsTheEmptyState() throws Exception {
        assertEquals(List.of("5-A", "6-B"), names());
        RxService api = App.getClient().create(RxService.class);
        // execute is synchronous, so the new class exists before the refresh asks for the list.
        api.createClass(Collections.singletonMap("name", "7-C"), Config.getToken()).execute();
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swipeToRefresh);
        // Set by hand as a swipe would, so the test can check that the fragment turns the spinner
        // off when loading ends.
        swipe.setRefreshing(true);
        fragment.onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(List.of("5-A", "6-B", "7-C"), names());
        assertFalse(swipe.isRefreshing());

        for (ClassData.DataBean c : api.get_class(Config.getToken()).execute().body().getData()) {
            // force_execution removes classes even when they hold students, leaving the server
            // with none.
            api.deleteClass(Config.getToken(), "class/" + c.getUuid() + "?force_execution=true").execute();
        }
        fragment.onRefresh();
        View empty = fragment.getView().findViewById(R.id.llNoTeacher);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // In the empty state the list is hidden and the message panel shown.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("No Class yet Please create", ((TextView) fragment.getView().findViewById(R.id.txtNotext)).getText().toString());
    }

    @Test
    public void deleteAsksAndForcesOnlyAfterTheWarningIsConfirmed() {
        row(list, 0).findViewById(R.id.imvDelete).performClick();
        idleFor(500);
        // The first dialog is the plain confirmation, and declining it sends nothing. Accepting it
        // for 5-A, which has 2 students, brings up a second warning with the count.
        assertEquals("Are you sure you want to delete this class?", dialogText(R.id.txtMessage_auth));
        answer(false);
        delete(0, true);
        waitFor(() -> "Class 5-A has 2 students. Delete anyway? They will be left without a class.".equals(dialogText(R.id.txtMessage_auth)));
        answer(false);

        // declining the warning must not make the next delete forced
        delete(1, true);
        // With a count of 1 the warning uses the singular "student".
        waitFor(() -> "Class 6-B has 1 student. Delete anyway? They will be left without a class.".equals(dialogText(R.id.txtMessage_auth)));
        answer(true);
        waitFor(() -> "Class 6-B is deleted".equals(snackbarText(home)));
        // After the snackbar the fragment reloads; the idle and wait then leave one row.
        idleFor(1000);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("5-A"), names());
    }
}
