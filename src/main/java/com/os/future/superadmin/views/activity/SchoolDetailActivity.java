/*
 * Displays one school account's name, creation date, email, phone and logo, taken from a
 * serialized record passed in the launching intent under "school_details". onCreate first reads
 * the record, then builds the image options, then calls initView, which fills the labelled text
 * views, so both must be ready before initView runs. Tapping the back image closes the screen.
 */
package com.os.future.superadmin.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.future.R;
import com.os.future.custom.CircleImageView;
import com.os.future.superadmin.dao.AccountsData;
import com.os.future.utility.Util;
import com.os.future.views.BaseView.BaseActivity;

public class SchoolDetailActivity extends BaseActivity {
    private ImageView imvBack;
    private AccountsData.DataBean dataBean;
    private TextView txtName, txtDate, txtPhone, txtEmail;
    private DisplayImageOptions options;
    private CircleImageView imvLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_detail);
        try {
            // b stays null when the extra is absent, leaving dataBean null; the first getter in
            // initView then throws, that exception is logged, and the views keep their layout
            // defaults.
            Bundle b = null;
            Intent in = getIntent();
            if (in.hasExtra("school_details")) {
                b = getIntent().getExtras();
            }
            if (b != null) {
                // The cast assumes the caller stored an AccountsData.DataBean under this key, as
                // SuperAdminHomeActivity does; any other type throws, and the catch below logs it.
                dataBean = (AccountsData.DataBean) b.getSerializable("school_details");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built before initView, which uses these options to load the logo.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();

        initView();
    }

    private void initView() {
        try {
            imvBack = findViewById(R.id.imvBack);
            txtName = findViewById(R.id.txtName);
            txtEmail = findViewById(R.id.txtEmail);
            txtPhone = findViewById(R.id.txtPhone);
            txtDate = findViewById(R.id.txtDate);
            imvLogo = findViewById(R.id.imvLogo);

            // Each field is prefixed with its label, so a null value shows as the text "null"
            // after the label.
            txtName.setText("Name: " + dataBean.getName());
            txtDate.setText("Account since: " + Util.getDateFromTimeStamp(dataBean.getCreated_date()));
            txtEmail.setText("Email Id: " + dataBean.getEmail());
            txtPhone.setText("Phone: " + dataBean.getPhone_number());

            // There is no else branch, so an empty or null logo leaves the image the layout gives.
            if (!TextUtils.isEmpty(dataBean.getLogo())) {
                ImageLoader.getInstance().displayImage(dataBean.getLogo(), imvLogo, options);
            }

            // The activity itself receives the click, and it is handled in onClick below.
            imvBack.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back image is handled; clicks from any other id do nothing.
        int id = v.getId();
        if (id == R.id.imvBack) {
            finish();
        }
    }
}
