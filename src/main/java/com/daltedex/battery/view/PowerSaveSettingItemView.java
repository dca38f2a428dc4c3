/*
 * Shows one power-save option with an icon, a heading, an advice line and a toggle. Heading,
 * advice text and icon come from XML attributes read at construction and are applied once the
 * child views exist. Clicks on the item row flip the toggle and report the new state, but only
 * after a listener has been set. The selected state lives on the toggle view and can also be
 * written to preferences.
 */
package com.daltedex.battery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.battery.R;
import com.daltedex.battery.utils.PrefUtils;

/**
 *  Power save setting item with a selectable radio button
 */
public class PowerSaveSettingItemView extends LinearLayout implements View.OnClickListener {
    String adviceString;
    String headString;
    /**
     * -1 means no headImage attribute was given, so the icon from the layout is kept.
     */
    int headImagId = -1;

    private TextView headText;
    private TextView adviceText;
    private TextView radioBtn;
    private ImageView headImag;
    private FrameLayout fl_radio_btn;
    private RelativeLayout item_layout;

    OnCheckedChangeListener listener;

    public PowerSaveSettingItemView(Context context) {
        super(context);
    }
    public PowerSaveSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }
    public PowerSaveSettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.item_power_save_pattern, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PowerSaveSettingItemView);
        initWidget(typedArray);
    }
    /**
     * Keeps only the raw attribute values, because the child views are not looked up until
     * onFinishInflate.
     */
    private void initWidget(TypedArray typedArray) {
        adviceString = typedArray.getString(R.styleable.PowerSaveSettingItemView_adviceText);
        headString = typedArray.getString(R.styleable.PowerSaveSettingItemView_headText);
        headImagId = typedArray.getResourceId(R.styleable.PowerSaveSettingItemView_headImage,-1);
        typedArray.recycle();
    }





    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headImag = (ImageView) findViewById(R.id.image_first);
        fl_radio_btn = (FrameLayout)findViewById(R.id.fl_radio_btn);
        radioBtn = (TextView)findViewById(R.id.radio_btn);
        headText = (TextView)findViewById(R.id.head_text);
        adviceText = (TextView)findViewById(R.id.advice_text);
        item_layout = (RelativeLayout) findViewById(R.id.item_layout);


        // Empty or missing attributes leave the layout's default texts in place.
        if(!TextUtils.isEmpty(headString)){
            headText.setText(headString);
        }
        if(!TextUtils.isEmpty(adviceString)){
            adviceText.setText(adviceString);
        }
        if(headImagId != -1){
            headImag.setImageResource(headImagId);
        }

    }

    /**
     * The row only becomes clickable here, so before a listener is set, taps do nothing.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener){
        item_layout.setOnClickListener(this);
        this.listener = listener;
    }
    /**
     * Flips the toggle's selected state, then passes the toggle and its new state to the listener.
     */
    @Override
    public void onClick(View view) {
        if(listener != null){
            radioBtn.setSelected(!radioBtn.isSelected());
            listener.onCheckedChanged(radioBtn,radioBtn.isSelected());
        }

    }

    /**
     * Reports the toggle's state, not this layout's own selected flag.
     */
    @Override
    public boolean isSelected(){
        return radioBtn.isSelected();
    }

    /**
     * Changes the toggle without calling the listener.
     */
    public void mSetSelected(boolean selected){
        radioBtn.setSelected(selected);
    }

    /**
     * Writes the state to preferences under the given key before updating the toggle, and does not
     * call the listener.
     */
    public void mSetSelected(boolean selected,String key){
        PrefUtils.put(key,selected);
        radioBtn.setSelected(selected);
    }
    public View getButtonView(){
        return radioBtn;
    }

    public interface  OnCheckedChangeListener{
        void onCheckedChanged(View view, boolean isChecked);
    }
}
