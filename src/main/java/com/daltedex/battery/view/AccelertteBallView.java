/*
 * Builds a battery "repair" widget from the item_accelerate_ball layout: a ring, a battery icon
 * and a spinning ball. StartAnimation spins the ball and the ring together and shows the repairing
 * battery image. When the ring's rotation ends, the ring is hidden and the battery switches to the
 * repaired image. AnimationEnd jumps straight to that finished state.
 */
package com.daltedex.battery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltedex.battery.R;

public class AccelertteBallView extends LinearLayout {
    private ImageView image_circle;
    private ImageView image_battery;
    private ImageView accelerate_ball;
    private Context context;

    public AccelertteBallView(Context context) {
        super(context);
    }

    public AccelertteBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public AccelertteBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * Inflates the layout into this view and opens the attribute set, which initWidget then
     * releases. The one-argument constructor skips this step, so nothing is inflated in that case.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_accelerate_ball, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotationProgressItemView);
        initWidget(typedArray);
    }

    /**
     * Recycles the TypedArray without reading any attribute; it still has to be released.
     */
    private void initWidget(TypedArray typedArray) {
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        // The three child image views are looked up here, so they stay null until the framework
        // calls this method.
        super.onFinishInflate();
        image_circle = (ImageView) findViewById(R.id.image_circle);
        image_battery = (ImageView) findViewById(R.id.image_battery);
        accelerate_ball = (ImageView) findViewById(R.id.accelerate_ball);
    }

    /**
     * INVISIBLE keeps the ring's space in the layout, so the battery icon does not move when the
     * ring is hidden.
     */
    public void setCircleVisibe(boolean visiable){
        if(visiable){
            image_circle.setVisibility(VISIBLE);
        }else{
            image_circle.setVisibility(INVISIBLE);
        }
    }
    public void setBatteryRes(int res){
        image_battery.setImageResource(res);
    }

    /**
     * Does nothing if the ring view was never found. The scale stretches both animations: with
     * scale 2 the ball turns three times backwards over 3000 ms, while the ring turns 720 degrees
     * over 2000 ms.
     */
    public void StartAnimation(int scale){
        if(image_circle != null){
            image_circle.setVisibility(VISIBLE);
            image_battery.setImageResource(R.drawable.battery_repairing);
            RotateAnimation anim_ball = new RotateAnimation(0, -1080, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,0.5f);
            // Keeps the ball at its final angle after the animation instead of snapping back.
            anim_ball.setFillAfter(true);
            anim_ball.setDuration(1500 * scale);
            accelerate_ball.startAnimation(anim_ball);

            RotateAnimation anim = new RotateAnimation(0, 360*scale, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,0.5f);
            anim.setFillAfter(true);
            anim.setDuration(1000*scale);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                // The ring finishes before the ball for any scale above zero, so the ball is still
                // spinning when the repaired image appears.
                @Override
                public void onAnimationEnd(Animation animation) {
                    image_circle.clearAnimation();
                    image_circle.setVisibility(GONE);
                    image_battery.setImageResource(R.drawable.battery_repaired);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            image_circle.startAnimation(anim);
        }
    }

    /**
     * Gives the same end state as the listener without waiting, for callers that stop early.
     */
    public void AnimationEnd(){
        image_circle.clearAnimation();
        image_circle.setVisibility(GONE);
        image_battery.setImageResource(R.drawable.battery_repaired);
    }

}
