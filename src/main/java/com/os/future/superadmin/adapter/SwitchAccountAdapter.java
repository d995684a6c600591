/*
 * Shows switchable user accounts as rows of row_accounts_list, each with the user's first and last
 * name followed by the role name in parentheses when a role is set. Every row's container shares
 * the caller's click listener and carries its user record as the tag, so the listener can read
 * which user was chosen. The item count follows the size of the caller's list.
 */
package com.os.future.superadmin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.os.future.R;
import com.os.future.dao.LoginData;

import java.util.List;

/**
 * Rows Adapter For The Switchable User Accounts
 */
public class SwitchAccountAdapter extends RecyclerView.Adapter<SwitchAccountAdapter.MyViewHolder> {

    /**
     * Holds the caller's list by reference.
     */
    private List<LoginData.UsersBean> userList;
    /**
     * Shared by all rows; the listener tells rows apart only by their tag.
     */
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;


    /**
     * Both arguments are stored as given, with no copy, so later changes to the list need a notify
     * call to show.
     */
    public SwitchAccountAdapter(View.OnClickListener clickListener, List<LoginData.UsersBean> userList) {
        this.userList = userList;
        this.onClickListener = clickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_accounts_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            // Reassigned on every bind because recycled holders may have carried another user's
            // row.
            holder.rel_new.setOnClickListener(onClickListener);
            LoginData.UsersBean value = userList.get(position);
            // The tag set here is the record handed to the listener; for a first name A, last name
            // B and role R, the text becomes "A B(R)", with no space before the parenthesis.
            holder.rel_new.setTag(value);
            // A user without a role is shown by name alone.
            holder.txtName.setText(value.getFirst_name() + " " + value.getLast_name() + (value.getRole() != null ? "(" + value.getRole().getName() + ")" : ""));

        } catch (Exception e) {
            // A failure such as a null user or role name is logged, and the row keeps whatever
            // text it held before.
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * Caches the name view and the clickable container once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private RelativeLayout rel_new;

        private MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            rel_new = view.findViewById(R.id.rel_new);

        }
    }
}
