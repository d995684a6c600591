package com.os.future.superadmin.views.activity;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.os.future.AppTestBase;
import com.os.future.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SuperAdminHomeActivityTest extends AppTestBase {

    @Test
    public void superAdminSignsInAndSeesTheSchools() {
        SuperAdminHomeActivity home = signIn("super@example.com", "super123", SuperAdminHomeActivity.class);
        RecyclerView list = home.findViewById(R.id.rv_school_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView name = list.getChildAt(0).findViewById(R.id.txtName);
        assertEquals("Name: Greenfield Public School", name.getText().toString());
    }
}
