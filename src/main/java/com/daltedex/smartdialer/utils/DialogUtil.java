/*
 * Shows a confirmation dialog built by TDialog whose positive button closes the dialog before
 * running the caller's listener.
 */
package com.daltedex.smartdialer.utils;

import android.content.Context;
import android.view.View;

import com.daltedex.smartdialer.widget.TDialog;

/**
 * The app's ready-made dialogs.
 */
public class DialogUtil {

    /**
     * Asks to confirm a follow change: the positive button dismisses and calls the listener, the
     * negative one only dismisses.
     */
    public static void showDefaultDialogForFollow(Context context, String title, String message,
                                                  final View.OnClickListener positiveListener) {
        final TDialog dialog = TDialog.getDefaultDialog(context, 2, title, message);
        dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closing when the listener runs.
                // With a null listener the button simply closes the dialog.
                dialog.dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        });
        dialog.show();
    }
}
