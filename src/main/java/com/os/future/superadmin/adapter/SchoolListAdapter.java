/*
 * Binds a list of school account records into rows of the row_school_list layout, showing labelled
 * name, email, phone and creation date, and loading each logo through the shared ImageLoader. Each
 * row's clickable container gets the caller's click listener and carries its record as the view
 * tag, so one listener can read getTag to learn which school was tapped. The list is held by
 * reference, so the item count follows the caller's list, and one set of cached display options
 * built in the constructor serves every row.
 */
package com.os.future.superadmin.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.future.R;
import com.os.future.custom.CircleImageView;
import com.os.future.superadmin.dao.AccountsData;
import com.os.future.utility.Util;

import java.util.List;

/**
 * Rows Adapter For The School Accounts
 */
public class SchoolListAdapter extends RecyclerView.Adapter<SchoolListAdapter.MyViewHolder> {

    /**
     * Must be non-null, since getItemCount calls size() on it directly.
     */
    private List<AccountsData.DataBean> schoolDataList;
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;


    public SchoolListAdapter(View.OnClickListener clickListener, List<AccountsData.DataBean> schoolDataList) {
        this.schoolDataList = schoolDataList;
        this.onClickListener = clickListener;
        // Logos are cached in memory and on disk, and EXIF orientation is honoured; building the
        // options once lets every bind reuse the same object.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_school_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            // Listener and tag are set again on each bind because holders are recycled, so a
            // reused row never keeps the previous record.
            holder.rel_new.setOnClickListener(onClickListener);
            AccountsData.DataBean value = schoolDataList.get(position);
            // The click listener reads this tag to know which school record the tapped row stands
            // for.
            holder.rel_new.setTag(value);
            holder.txtName.setText("Name: " + value.getName());
            holder.txtEmail.setText("Email: " + value.getEmail());
            holder.txtMobileNumber.setText("Phone: " + value.getPhone_number());
            // The raw creation timestamp is turned into a readable date by
            // Util.getDateFromTimeStamp.
            holder.txtTime.setText("Account Since: " + Util.getDateFromTimeStamp(value.getCreated_date()));

            // A null or empty logo shows the layout's placeholder, so a recycled row does not
            // keep (or later receive) the image of the school it showed before.
            if (!TextUtils.isEmpty(value.getLogo())) {
                // The load is asynchronous, and with the cache options a row bound again for the
                // same URL is served from memory or disk.
                ImageLoader.getInstance().displayImage(value.getLogo(), holder.imvCvImage, options);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.imvCvImage);
                holder.imvCvImage.setImageResource(R.drawable.default_profile);
            }

        } catch (Exception e) {
            // An exception while binding is logged and not rethrown, so that row may stay only
            // partly filled.
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        return schoolDataList.size();
    }

    /**
     * Looks up each row's views once when the row is inflated, so later binds need no findViewById
     * calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName, txtTime, txtMobileNumber, txtEmail;
        private RelativeLayout rel_new;
        private CircleImageView imvCvImage;

        private MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtTime = view.findViewById(R.id.txtTime);
            txtMobileNumber = view.findViewById(R.id.txtMobileNumber);
            txtEmail = view.findViewById(R.id.txtEmail);
            imvCvImage = view.findViewById(R.id.imvCvImage);
            rel_new = view.findViewById(R.id.rel_new);

        }
    }
}
