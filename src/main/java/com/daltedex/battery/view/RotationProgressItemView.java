/*
 * Shows a title, a progress text and a ring that rotates at a steady speed. Title, text and
 * rotation time come from XML attributes. The texts are applied and the rotation is started as
 * soon as the child views are found. Later, setData replaces the progress text.
 */
package com.daltedex.battery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.battery.R;

/**
 * Item showing a title, a progress text and a rotating circle
 */
public class RotationProgressItemView extends LinearLayout{

    private ImageView imageCircle;
    private TextView textProgress;
    /**
     * Rotation time in milliseconds, used when no Duration attribute is given.
     */
    int Duration = 5000;
    String title;
    String data;
    private TextView textTitle;
    Context context;

    public RotationProgressItemView(Context context) {
        super(context);
    }

    public RotationProgressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public RotationProgressItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_rotation_progress, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotationProgressItemView);
        initWidget(typedArray);
    }
    private void initWidget(TypedArray typedArray) {
        title = typedArray.getString(R.styleable.RotationProgressItemView_titleText);
        data = typedArray.getString(R.styleable.RotationProgressItemView_dataText);
        // Passing the current value as the default keeps 5000 when the attribute is missing.
        Duration = typedArray.getInt(R.styleable.RotationProgressItemView_Duration, Duration);
        typedArray.recycle();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageCircle = (ImageView) findViewById(R.id.image_circle);
        textProgress = (TextView) findViewById(R.id.text_progress);
        textTitle = (TextView)findViewById(R.id.text_title);
        if(!TextUtils.isEmpty(title)) {
            textTitle.setText(title);
        }
        // Goes through setData, so an empty dataText leaves the layout's text unchanged.
        setData(data);

        initAnimation(context);
    }

    /**
     * Null or empty input is ignored and the previous text stays.
     */
    public void setData(String data){
        if(!TextUtils.isEmpty(data)) {
            textProgress.setText(data);
        }
    }

    /**
     * Starts the rotation from rotate_anim with a linear interpolator for constant speed; the
     * duration set here replaces the one in the animation resource.
     */
    private void initAnimation(Context context){
        if(imageCircle != null){
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            animation.setInterpolator(linearInterpolator);
            animation.setDuration(Duration);
            imageCircle.startAnimation(animation);
        }

    }

}
