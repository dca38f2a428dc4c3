/*
 * The same kind of sheet-dialog row as the plain name row, with a second text line from
 * subSheetName under the name. Each constructor inflates the sub-item layout into this view. bind
 * fills both texts, hides the divider on the last row and picks a background by position, so the
 * rows form one block.
 */
package com.daltedex.smartdialer.hometown.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.hometown.module.SheetItem;

public class HolderSheetSubItem extends LinearLayout {

    private TextView mName;
    private TextView mSubName;
    private View mViewLine;

    public HolderSheetSubItem(Context context) {
        super(context);
        initView();
    }

    public HolderSheetSubItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HolderSheetSubItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.item_sheeet_sub_dialog, this);
        mName = (TextView) findViewById(com.daltedex.battery.R.id.txt_name);
        mSubName = (TextView) findViewById(R.id.txt_sub_name);
        mViewLine = findViewById(R.id.view_line);
    }

    public void bind(SheetItem sheetItem, int position, int count) {
        mName.setText(sheetItem.sheetName);
        mSubName.setText(sheetItem.subSheetName);
        // With count 1, position 0 is also the last row, so a single row has no divider.
        if (position == count - 1) {
            mViewLine.setVisibility(GONE);
        } else {
            mViewLine.setVisibility(VISIBLE);
        }
        setViewBackground(position, count);
    }

    private void setViewBackground(int position, int count) {
        // Example with count 2: position 0 takes the top background and 1 the bottom one, and no
        // center background is used.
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
