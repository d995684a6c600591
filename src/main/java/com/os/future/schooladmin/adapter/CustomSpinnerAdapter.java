package com.os.future.schooladmin.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.os.future.R;

import java.util.List;

/**
 * Spinner adapter for plain labels (class and teacher names). Both the selected view and the
 * drop-down rows are the single TextView of spinner_item, so callers can cast the shown child to
 * TextView, and getItem returns the label itself.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    public CustomSpinnerAdapter(Context context, List<String> items) {
        super(context, R.layout.spinner_item, items);
        setDropDownViewResource(R.layout.spinner_item);
    }
}
