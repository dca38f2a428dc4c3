/*
 * Shows a floating hint window over other apps with the text for a step of the dual-SIM adapter
 * flow, and lets the user drag it up and down. The constructor builds a single set of window
 * parameters that every shown view reuses. showGuideView removes any earlier view, inflates a
 * fresh one, and adds it only when overlay drawing is allowed; closeGuideView removes it and drops
 * the reference. nextGuideView calls showGuideView with a step that matches no text, then sets the
 * third text itself.
 */
package com.daltedex.smartdialer.telephony.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.model.ModelManager;

public class DualSimCardAdapterGuide {
    
    private WindowManager.LayoutParams mParams;
    private WindowManager mWM = null;
    
    private View mRootView = null;

    @SuppressLint("RtlHardcoded")
    public DualSimCardAdapterGuide() {
        mParams = new WindowManager.LayoutParams();
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.x = 0;
        DisplayMetrics dm = ModelManager.getContext().getResources().getDisplayMetrics();
        // The starting vertical offset comes from a stored preference, defaulting to a third of
        // the screen height; a 1920 px tall screen starts 640 px down. Dragging changes mParams.y
        // in memory only.
        mParams.y = PrefUtil.getKeyInt("oncalllocdisplay_toast_offset_y_v2", dm.heightPixels / 3);
        mParams.gravity = Gravity.TOP |Gravity.CENTER_HORIZONTAL;

        // An overlay over other apps; it needs the user's leave to draw over other apps.
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so key input keeps going to the window underneath.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.format = PixelFormat.RGBA_8888;
        mWM = (WindowManager) ModelManager.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public void showGuideView(int step) {
        // Removal failures are ignored, which covers a previous view that was never added because
        // overlay drawing was not allowed.
        if(mRootView != null){
            try {
                mWM.removeView(mRootView);
            } catch (RuntimeException e) {
            }
        }

        mRootView = View.inflate(ModelManager.getContext(), R.layout.scr_dualsimcardadapter_guide, null);

        TextView tv = (TextView)mRootView.findViewById(com.daltedex.battery.R.id.main);
        if(step == 1){
            tv.setText(R.string.dualsim_adapter_step1_summary);
        } else if(step == 2){
        	tv.setText(R.string.dualsim_adapter_step2_summary);
        }
        
        int padding = (int)(10.0f * ModelManager.getContext().getResources().getDisplayMetrics().density);
        mRootView.findViewById(com.daltedex.battery.R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeGuideView();
            }
        });
        mRootView.setPadding(padding, padding, padding, padding);
        mRootView.setOnTouchListener(mTouchListener);
        // Without that leave addView would throw: the guide is then not shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(ModelManager.getContext())) {
            mWM.addView(mRootView, mParams);
        }
    }
    
    /**
     * The -1 step matches neither text branch, so only the text set here shows. If the view was
     * not added, the text is still set on the detached view.
     */
    public void nextGuideView(){
    	showGuideView(-1);
        TextView tv = (TextView)mRootView.findViewById(com.daltedex.battery.R.id.main);
        tv.setText(R.string.dualsim_adapter_step3_hangup);
    }
    
    public void closeGuideView() {
        if (mRootView != null) {
            try {
                mWM.removeView(mRootView);
            } catch (RuntimeException e){
            }
            mRootView = null;
        }
    }
    
    // Lets the user drag the guide window vertically
    private OnTouchListener mTouchListener = new OnTouchListener() {
        private float mPreY = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPreY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    try {
                        float rawY = event.getRawY();
                        // The new top offset is the finger's screen Y, minus 37, minus where
                        // inside the view the press began, so the window follows the finger.
                        // Example: rawY 600 with the press 20 px into the view gives y = 543.
                        float moveY = rawY - 37;
                        mParams.y = (int) (moveY - mPreY);
                        mWM.updateViewLayout(view, mParams);
                    } catch (NullPointerException e) {
                    } catch (IllegalArgumentException e) {
                    }
                    break;
                default:
                    break;
            }
            // Returning true also for ACTION_DOWN keeps the later move events coming to this
            // listener.
            return true;
        }
    };
    
}
