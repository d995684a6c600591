package com.os.future.schooladmin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.os.future.R;
import com.os.future.schooladmin.dao.ClassData;
import com.os.future.schooladmin.views.activity.ClassDetailsActivity;

import java.util.List;

/**
 * Rows Adapter For The School Classes
 */
public class ClassAdapter extends RecyclerView.Adapter<ClassAdapter.MyViewHolder> {

    /**
     * Request code for the class details screen. The host routes the answer by its result code
     * (113), so this value is only informative.
     */
    private static final int REQUEST_CLASS_DETAILS = 302;

    /**
     * Held by reference, not copied; the fragment builds a new adapter on every load.
     */
    private List<ClassData.DataBean> classDataList;
    private View.OnClickListener onClickListener;
    private Context context;
    private CoordinatorLayout coordinatorLayout;


    /**
     * The listener (the fragment) receives the delete taps; the context must be the host Activity,
     * which starts the details screen for a row tap.
     */
    public ClassAdapter(View.OnClickListener clickListener, List<ClassData.DataBean> classDataList,
                        Context context, CoordinatorLayout coordinatorLayout) {
        this.classDataList = classDataList;
        this.onClickListener = clickListener;
        this.context = context;
        this.coordinatorLayout = coordinatorLayout;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_class_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        try {
            final ClassData.DataBean value = classDataList.get(position);

            // The fragment reads the holder and the row's class back from these two tag keys.
            holder.imvDelete.setOnClickListener(onClickListener);
            holder.imvDelete.setTag(R.id.btnSignIn, holder);
            holder.imvDelete.setTag(R.id.btnSubmit, value);

            holder.txtName.setText(value.getName());

            // A row tap opens the class details; they answer 113 after an update, which makes the
            // list reload.
            holder.rel_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, ClassDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("class_details", value);
                        intent.putExtras(bundle);
                        ((Activity) context).startActivityForResult(intent, REQUEST_CLASS_DETAILS);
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
        return classDataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private RelativeLayout rel_new;
        public ImageView imvDelete;

        private MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            rel_new = view.findViewById(R.id.rel_new);
            imvDelete = view.findViewById(R.id.imvDelete);

        }
    }
}
