/*
 * Builds a bottom sheet from a serialized list of SheetItem: onCreateView adds one row per item,
 * choosing the row holder by whether the item has a subSheetName, and wires each row to dismiss
 * the sheet and hand its item to the listener, while the cancel row only dismisses. onCreateDialog
 * drops the title bar, and onStart, once the dialog window exists, makes it transparent, full
 * width and pinned to the bottom. The listener is set through setSheetItemClickListener after
 * newInstance and lives only in a field, unlike the items, which travel in the arguments.
 */
package com.daltedex.smartdialer.hometown.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.daltedex.smartdialer.hometown.holder.HolderSheetDialogItem;
import com.daltedex.smartdialer.hometown.holder.HolderSheetSubItem;
import com.daltedex.smartdialer.hometown.interfaces.ISheetItemClickListener;
import com.daltedex.smartdialer.hometown.module.SheetItem;
import com.zenvafen.matrix_battery.R;

import java.util.ArrayList;

/**
 * A sheet of choices at the bottom of the screen, with a cancel row under them; a tapped choice
 * closes the sheet and is told to the listener.
 */
public class SheetDialogFragment extends DialogFragment {
    private static final String ARG_ITEMS = "sheet_items";
    /**
     * Held outside the arguments, so a fragment rebuilt by the system has no listener and its rows
     * then only dismiss.
     */
    private ISheetItemClickListener mSheetItemClickListener;

    /**
     * The list goes into the arguments with putSerializable so the fragment can be rebuilt from
     * it; the SheetItem objects in it must therefore be serializable.
     */
    public static SheetDialogFragment newInstance(ArrayList<SheetItem> items) {
        SheetDialogFragment fragment = new SheetDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEMS, items);
        fragment.setArguments(args);
        return fragment;
    }

    public void setSheetItemClickListener(ISheetItemClickListener listener) {
        mSheetItemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_sheet_dialog, container, false);
        LinearLayout list = (LinearLayout) root.findViewById(R.id.sheet_dialog_items);
        @SuppressWarnings("unchecked")
        final ArrayList<SheetItem> items = (ArrayList<SheetItem>) getArguments().getSerializable(ARG_ITEMS);
        // Each holder is bound with its row's index and the total item count, for example index 2
        // and count 3 for the last of three rows.
        for (int i = 0; i < items.size(); i++) {
            final SheetItem item = items.get(i);
            View row;
            // A null or empty subSheetName gives a HolderSheetDialogItem row; any other text gives
            // a HolderSheetSubItem row.
            if (TextUtils.isEmpty(item.subSheetName)) {
                HolderSheetDialogItem plain = new HolderSheetDialogItem(getContext());
                plain.bind(item, i, items.size());
                row = plain;
            } else {
                HolderSheetSubItem withSub = new HolderSheetSubItem(getContext());
                withSub.bind(item, i, items.size());
                row = withSub;
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first closes the sheet before the listener acts; allowing state
                    // loss keeps a tap that arrives after the host saved its state from throwing.
                    dismissAllowingStateLoss();
                    if (mSheetItemClickListener != null) {
                        mSheetItemClickListener.onSheetItemClick(item);
                    }
                }
            });
            list.addView(row);
        }
        root.findViewById(R.id.sheet_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before content is set, and DialogFragment sets the
        // dialog's content only after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
