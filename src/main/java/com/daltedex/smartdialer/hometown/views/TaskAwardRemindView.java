/*
 * A RelativeLayout that only inflates the view_task_award_hint layout into itself; it adds no
 * state or behavior of its own.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zenvafen.matrix_battery.R;

public class TaskAwardRemindView extends RelativeLayout {


    public TaskAwardRemindView(Context context) {
        super(context);
        initView();
    }

    public TaskAwardRemindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TaskAwardRemindView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this after super, so the content is present however the view is
     * created.
     */
    private void initView() {
        inflate(this.getContext(), R.layout.view_task_award_hint, this);
    }


}
