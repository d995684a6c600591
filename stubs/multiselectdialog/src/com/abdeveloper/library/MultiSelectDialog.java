/*
 * Stand-in for the com.abdeveloper.library multi-select dialog's API, written for this project
 * because the library is not served by any repository reachable here.
 */
package com.abdeveloper.library;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.ArrayList;

/**
 * A dialog listing names with check boxes. Set it up with the chained methods, then show it;
 * Done hands the checked ids and names to the SubmitCallbackListener if their count is within
 * the selection limits.
 */
public class MultiSelectDialog extends AppCompatDialogFragment {

    /**
     * Receives the result of the dialog.
     */
    public interface SubmitCallbackListener {
        void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString);

        void onCancel();
    }

    private String title;
    private float titleSize;
    private String positiveText = "Done";
    private String negativeText = "Cancel";
    private int minSelectionLimit = 1;
    private int maxSelectionLimit = Integer.MAX_VALUE;
    private ArrayList<Integer> preSelectIDsList = new ArrayList<>();
    private ArrayList<MultiSelectModel> multiSelectList = new ArrayList<>();
    private SubmitCallbackListener submitCallbackListener;

    public MultiSelectDialog title(String title) {
        this.title = title;
        return this;
    }

    /** The title's text size in pixels. */
    public MultiSelectDialog titleSize(float titleSize) {
        this.titleSize = titleSize;
        return this;
    }

    public MultiSelectDialog positiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public MultiSelectDialog negativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public MultiSelectDialog setMinSelectionLimit(int minSelectionLimit) {
        this.minSelectionLimit = minSelectionLimit;
        return this;
    }

    public MultiSelectDialog setMaxSelectionLimit(int maxSelectionLimit) {
        this.maxSelectionLimit = maxSelectionLimit;
        return this;
    }

    /** Ids of the choices that start checked. */
    public MultiSelectDialog preSelectIDsList(ArrayList<Integer> preSelectIDsList) {
        this.preSelectIDsList = preSelectIDsList;
        return this;
    }

    public MultiSelectDialog multiSelectList(ArrayList<MultiSelectModel> multiSelectList) {
        this.multiSelectList = multiSelectList;
        return this;
    }

    public MultiSelectDialog onSubmit(SubmitCallbackListener submitCallbackListener) {
        this.submitCallbackListener = submitCallbackListener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[multiSelectList.size()];
        final boolean[] checked = new boolean[multiSelectList.size()];
        for (int i = 0; i < multiSelectList.size(); i++) {
            names[i] = multiSelectList.get(i).getName();
            checked[i] = preSelectIDsList.contains(multiSelectList.get(i).getId());
        }

        TextView titleView = new TextView(requireContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        titleView.setPadding(padding, padding, padding, padding / 2);
        titleView.setText(title);
        if (titleSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }

        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setCustomTitle(titleView)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(positiveText, null)
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (submitCallbackListener != null) {
                            submitCallbackListener.onCancel();
                        }
                    }
                })
                .create();

        // The positive button's own listener would always close the dialog, so it is replaced
        // once the dialog is shown; the dialog stays open while the count is out of limits.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submit(checked);
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Hands the checked choices to the listener and closes the dialog, or shows a Toast if too
     * few or too many are checked.
     */
    private void submit(boolean[] checked) {
        ArrayList<Integer> selectedIds = new ArrayList<>();
        ArrayList<String> selectedNames = new ArrayList<>();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                selectedIds.add(multiSelectList.get(i).getId());
                selectedNames.add(multiSelectList.get(i).getName());
            }
        }
        if (selectedIds.size() < minSelectionLimit) {
            Toast.makeText(requireContext(), "Please select at least " + minSelectionLimit
                    + (minSelectionLimit == 1 ? " item" : " items"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedIds.size() > maxSelectionLimit) {
            Toast.makeText(requireContext(), "Please select at most " + maxSelectionLimit
                    + (maxSelectionLimit == 1 ? " item" : " items"), Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuilder dataString = new StringBuilder();
        for (String name : selectedNames) {
            if (dataString.length() > 0) {
                dataString.append(", ");
            }
            dataString.append(name);
        }
        if (submitCallbackListener != null) {
            submitCallbackListener.onSelected(selectedIds, selectedNames, dataString.toString());
        }
        dismiss();
    }

    /** Back or a tap outside counts as Cancel. */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (submitCallbackListener != null) {
            submitCallbackListener.onCancel();
        }
    }
}
