package com.os.future.schooladmin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.future.R;
import com.os.future.custom.CircleImageView;
import com.os.future.schooladmin.dao.StudentData;
import com.os.future.schooladmin.views.activity.StudentDetailsActivity;

import java.util.List;

/**
 * Rows Adapter For The School Students
 */
public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.MyViewHolder> {

    /**
     * Request code for the student details screen. The host routes the answer by its result code
     * (112), so this value is only informative.
     */
    private static final int REQUEST_STUDENT_DETAILS = 303;

    /**
     * Held by reference, not copied; the fragment builds a new adapter on every load.
     */
    private List<StudentData.DataBean> studentDataList;
    private View.OnClickListener onClickListener;
    private Context context;
    private DisplayImageOptions options;


    /**
     * The listener (the fragment) receives the delete taps; the context must be the host Activity,
     * which starts the details screen for a row tap.
     */
    public StudentAdapter(View.OnClickListener clickListener, List<StudentData.DataBean> studentDataList,
                          Context context) {
        this.studentDataList = studentDataList;
        this.onClickListener = clickListener;
        this.context = context;
        // Logos are cached in memory and on disk and respect EXIF orientation.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_student_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        try {
            final StudentData.DataBean value = studentDataList.get(position);

            // The fragment reads the holder and the row's student back from these two tag keys.
            holder.imvDelete.setOnClickListener(onClickListener);
            holder.imvDelete.setTag(R.id.btnSignIn, holder);
            holder.imvDelete.setTag(R.id.btnSubmit, value);

            holder.txtName.setText(value.getFirst_name() + " " + value.getLast_name());
            holder.txtRollNumber.setText("Roll No: " + value.getRoll_number());

            // An empty logo is skipped, so the row keeps the default image of the layout.
            if (!TextUtils.isEmpty(value.getLogo())) {
                ImageLoader.getInstance().displayImage(value.getLogo(), holder.imvCvImage, options);
            }

            // A row tap opens the student details; they answer 112 after an update, which makes
            // the list reload.
            holder.rel_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, StudentDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("student_details", value);
                        intent.putExtras(bundle);
                        ((Activity) context).startActivityForResult(intent, REQUEST_STUDENT_DETAILS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        return studentDataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName, txtRollNumber;
        private RelativeLayout rel_new;
        private CircleImageView imvCvImage;
        public ImageView imvDelete;

        private MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtRollNumber = view.findViewById(R.id.txtRollNumber);
            rel_new = view.findViewById(R.id.rel_new);
            imvCvImage = view.findViewById(R.id.imvCvImage);
            imvDelete = view.findViewById(R.id.imvDelete);

        }
    }
}
