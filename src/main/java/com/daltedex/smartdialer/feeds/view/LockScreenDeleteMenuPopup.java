/*
 * A transparent popup menu with a single option; clicking it dismisses the popup and then, if a
 * listener is set, forwards the clicked view to it.
 */
package com.daltedex.smartdialer.feeds.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zenvafen.matrix_battery.R;

public class LockScreenDeleteMenuPopup extends PopupWindow {


    /**
     * May stay null, in which case a click only dismisses.
     */
    private OnOptionItemClickListener mOnOptionItemClickListener;

    public interface OnOptionItemClickListener {
        void onRecordOptionItemClick(View view);
    }

    public void setOnOptionItemClickListener(OnOptionItemClickListener onOptionItemClickListener) {
        mOnOptionItemClickListener = onOptionItemClickListener;
    }

    public LockScreenDeleteMenuPopup(Context context) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.lock_screen_delete_menu_layout, null);
        setContentView(rootView);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Together with the background set below, these let a touch outside dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A transparent drawable keeps the content's own look while still giving the window a
        // background.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rootView.findViewById(R.id.option_record_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the listener runs with the popup already
                // closed.
                dismiss();
                if (mOnOptionItemClickListener != null) {
                    mOnOptionItemClickListener.onRecordOptionItemClick(v);
                }
            }
        });
    }

}
