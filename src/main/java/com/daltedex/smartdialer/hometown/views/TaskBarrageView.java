/*
 * A small banner that stays hidden until popBarrage gives it text, then shows itself and plays a
 * translate animation loaded from resources. The constructor sets up the background, inner layout
 * and orientation, and the same animation object is reused for every pop.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.base.tplog.TLog;

/**
 * 滚动小横幅控件
 */
public class TaskBarrageView extends LinearLayout {

    private TextView mText;

    /**
     * Loaded once; each call to startAnimation with it plays it again from the start.
     */
    private TranslateAnimation mAnimation;

    public TaskBarrageView(Context context) {
        this(context, null);
    }

    public TaskBarrageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskBarrageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setVisibility(GONE);
        setBackground(getResources().getDrawable(R.drawable.shape_bg_task_barrage));

        LayoutInflater.from(context).inflate(R.layout.layout_task_barrage, this);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        mText = findViewById(R.id.layout_task_barrage_text);
        mAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(context, R.anim.barrage_fancy_player);
    }

    public void popBarrage(String text) {
        TLog.i("TaskBarrageView", "popBarrage : text=[%s]", text);
        // Null or empty text is ignored, leaving the current text and visibility unchanged.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mText.setText(text);
        // Nothing in this class sets the view back to GONE once it has been shown.
        this.setVisibility(VISIBLE);
        this.startAnimation(mAnimation);
    }
}
