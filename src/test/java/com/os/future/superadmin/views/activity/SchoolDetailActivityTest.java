/*
 * Checks that tapping the first school row on the super-admin home opens the detail screen showing
 * that school's name, join time, email and phone, and that the back icon finishes it. The join
 * time is built by the shared seededSince helper, so list and detail tests format it the same way.
 */
package com.os.future.superadmin.views.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.os.future.AppTestBase;
import com.os.future.R;

import org.junit.Test;

import static com.os.future.superadmin.views.activity.SuperAdminHomeActivityTest.seededSince;
import static com.os.future.superadmin.views.activity.SuperAdminHomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SchoolDetailActivityTest extends AppTestBase {

    @Test
    public void tappingASchoolShowsItsDetailsAndBackClosesThem() {
        SuperAdminHomeActivity home = signIn("super@example.com", "super123", SuperAdminHomeActivity.class);
        RecyclerView list = home.findViewById(R.id.rv_school_list);
        waitFor(() -> list.getAdapter() != null);
        row(list, 0).performClick();
        SchoolDetailActivity detail = next(home, SchoolDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        assertEquals("Name: Greenfield Public School", text(screen, R.id.txtName));
        // Detail labels differ from the list row's: "Account since" and "Email Id" here, against
        // "Account Since" and "Email" in the row test.
        assertEquals("Account since: " + seededSince(), text(screen, R.id.txtDate));
        assertEquals("Email Id: admin@greenfield.example", text(screen, R.id.txtEmail));
        assertEquals("Phone: +919800000001", text(screen, R.id.txtPhone));
        click(detail, R.id.imvBack);
        assertTrue(detail.isFinishing());
    }
}
