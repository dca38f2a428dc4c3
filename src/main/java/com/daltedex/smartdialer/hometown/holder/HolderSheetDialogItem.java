/*
 * A custom LinearLayout row for a sheet dialog that inflates its own layout in each constructor
 * and shows one SheetItem's name. bind styles the row by its place among count rows, so rows
 * stacked together read as one block with dividers between them.
 */
package com.daltedex.smartdialer.hometown.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.hometown.module.SheetItem;

public class HolderSheetDialogItem extends LinearLayout {

    private TextView mName;
    private View mViewLine;

    public HolderSheetDialogItem(Context context) {
        super(context);
        initView();
    }

    public HolderSheetDialogItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HolderSheetDialogItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.item_sheeet_dialog, this);
        mName = (TextView) findViewById(com.daltedex.battery.R.id.txt_name);
        mViewLine = findViewById(R.id.view_line);
    }

    public void bind(SheetItem sheetItem, int position, int count) {
        mName.setText(sheetItem.sheetName);
        // The divider under the row is hidden only for the last row, so no line sits at the bottom
        // edge of the block.
        if (position == count - 1) {
            mViewLine.setVisibility(GONE);
        } else {
            mViewLine.setVisibility(VISIBLE);
        }
        setViewBackground(position, count);
    }

    private void setViewBackground(int position, int count) {
        // Example with count 3: position 0 gets the top background, 1 the center one and 2 the
        // bottom one, while a lone row gets the plain background.
        if (count == 1) {
            setBackgroundResource(R.drawable.selector_item_bg);
        } else {
            if (position == 0) {
                setBackgroundResource(R.drawable.selector_item_bg_top);
            } else if (position == count - 1) {
                setBackgroundResource(R.drawable.selector_item_bg_bottom);
            } else {
                setBackgroundResource(R.drawable.selector_item_bg_center);
            }
        }
    }
}
