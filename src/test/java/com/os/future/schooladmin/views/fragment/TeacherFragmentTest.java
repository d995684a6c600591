/*
 * Checks the school admin's teacher list. Each test first calls openTeachers, then drives the
 * two-step delete: first a fixed confirmation, then the server's class-teacher warning. Only a yes
 * on the warning removes the teacher, and a no leaves the next delete unforced. The first test
 * also deletes every teacher through the raw API and refreshes to reach the empty state.
 */
package com.os.future.schooladmin.views.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.os.future.AppTestBase;
import com.os.future.R;
import com.os.future.schooladmin.views.activity.SchoolAdminHomeActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class TeacherFragmentTest extends AppTestBase {

    /**
     * The first-stage prompt; tapDelete checks it before every answer.
     */
    private static final String SURE = "Are you sure you want to delete this Teacher?";

    private SchoolAdminHomeActivity home;
    private TeacherFragment fragment;
    private RecyclerView list;

    private void openTeachers() {
        home = signIn("admin@greenfield.example", "admin123", SchoolAdminHomeActivity.class);
        fragment = (TeacherFragment) openTab(home, R.id.teacher);
        list = home.findViewById(R.id.rv_school_list);
        waitFor(() -> list.getAdapter() != null);
    }

    /**
     * Reads only the name column, in adapter order.
     */
    private List<String> names() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(R.id.txtName)).getText().toString());
        }
        return out;
    }

    /** Taps the delete icon of row i and waits for the confirmation that follows the shake. */
    private void tapDelete(int i) {
        row(list, i).findViewById(R.id.imvDelete).performClick();
        // The 500 ms idle gives the dialog time to appear before its text is read.
        idleFor(500);
        assertEquals(SURE, dialogText(R.id.txtMessage_auth));
    }

    /** Answers YES and waits for the server's warning. */
    private void yesUntilWarning(String warning) {
        answer(true);
        // The warning replaces the dialog text, so the test polls until the server's reply shows
        // up.
        waitFor(() -> warning.equals(dialogText(R.id.txtMessage_auth)));
    }

    @Test
    public void teachersAreListedAndAClassTeacherIsDeletedAfterTheWarning() throws Exception {
        openTeachers();
        assertEquals("[Anita Rao, Priya Shah]", names().toString());

        tapDelete(1);
        answer(false);
        // Declining closes the dialog, so no message view is left and dialogText gives null.
        assertNull(dialogText(R.id.txtMessage_auth));
        tapDelete(1);
        yesUntilWarning("Priya Shah is the class teacher of 6-B. Delete anyway? The class will have no class teacher.");
        // This second yes answers the warning, and only now is the teacher removed.
        answer(true);
        waitFor(() -> "Teacher Priya Shah is deleted".equals(snackbarText(home)));
        idleFor(1000);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("[Anita Rao]", names().toString());

        // Pull to refresh after the last teacher went elsewhere: the empty state shows.
        for (JsonElement t : JsonParser.parseString(api("GET", "users?role_name=teacher", null)).getAsJsonObject().getAsJsonArray("data")) {
            // force_execution=true skips the class-teacher warning for every remaining teacher.
            api("DELETE", "users/" + t.getAsJsonObject().get("uuid").getAsString() + "?force_execution=true", null);
        }
        fragment.onRefresh();
        waitFor(() -> home.findViewById(R.id.llNoTeacher).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("No Teacher yet Please create", ((TextView) home.findViewById(R.id.txtNotext)).getText().toString());
        // The no-data image must have a background drawable set.
        assertNotNull(home.findViewById(R.id.imvNoData).getBackground());
    }

    @Test
    public void noOnTheWarningDoesNotForceTheNextDelete() {
        openTeachers();
        tapDelete(0);
        yesUntilWarning("Anita Rao is the class teacher of 5-A. Delete anyway? The class will have no class teacher.");
        answer(false);
        tapDelete(1);
        yesUntilWarning("Priya Shah is the class teacher of 6-B. Delete anyway? The class will have no class teacher.");
        // Both rows remain: Anita's warning was declined, and Priya still got her warning instead
        // of being deleted outright.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
