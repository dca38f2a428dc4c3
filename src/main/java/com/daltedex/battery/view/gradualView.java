package com.daltedex.battery.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.daltedex.battery.utils.Constant;

/**
 * Draws a vertical gradient background from a low to a deep color and
 * animates it between color pairs with a ValueAnimator.
 */

public class gradualView extends View {
    Paint paint = new Paint();
    ValueAnimator animator;
    private int animatedValue;

    int[] toColorLow;
    int[] toColorDeep;
    int[] fromColorLow;
    int[] fromColorDeep;
    private int colorStart;
    private int colorEnd;
    //Define some of the changing colors
    private final static int[] red_low = {255,142,118};
    private final static int[] red_deep = {223,73,97};
    private final static int[] blue_low = {49,198,243};
    private final static int[] blue_deep = {21,97,211};
    private final static int[] green_low = {0,205,131};
    private final static int[] green_deep = {0,106,87};
    private final static int[] violet_low = {217,118,254};
    private final static int[] violet_deep = {172,52,219};

    int width,height;

    public gradualView(Context context) {
        super(context);
        init();
    }

    public gradualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public gradualView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // Before any animation the view shows the red pair.
        colorStart = Color.rgb(red_low[0],red_low[1],red_low[2]);
        colorEnd = Color.rgb(red_deep[0],red_deep[1],red_deep[2]);
    }


    /***
     *Gradient start
     * @param colorBGStart Initial gradient Starting Colors
     * @param color End the color after the gradual
     * @param center_duration duration of the whole animation
     */

    int len = 0;//Number of colors the gradient passes through
    /**
     * Entries are opaque ARGB keys: 0xff006a57 is rgb(0,106,87), green_deep; 0xff1561d3 is
     * blue_deep; 0xffd976fe is violet_low; 0xffdf4961 is red_deep. Opaque white ends the sequence,
     * so it cannot be used as a palette color.
     */
    int []colorOrder = new int[4];//Colors the gradient passes through in order, unused slots hold 0xffffffff
    public void StartAnimator(int colorBGStart,int color,int center_duration,View view){
        // Equal colors start no animation and leave any current one running.
        if(colorBGStart == color)
            return;
        // A new fade replaces the one still running, so only one animator writes the colors.
        if (animator != null)
            animator.cancel();

        // Only the six listed start and target pairs fill colorOrder. Each path passes through the
        // palettes in the fixed order green, blue, violet, red, or the reverse.
        switch (colorBGStart){
            case Constant.GREEN ://Green start
                switch (color){
                    case Constant.BLUE:
                        colorOrder[0] = Constant.GREEN;
                        colorOrder[1] = Constant.BLUE;
                        colorOrder[2] = 0xffffffff;//Gradient at the end with no color
                        colorOrder[3] = 0xffffffff;
                        break;
                    case Constant.RED:
                        colorOrder[0] = Constant.GREEN;
                        colorOrder[1] = Constant.BLUE;
                        colorOrder[2] = Constant.VIOLET;
                        colorOrder[3] = Constant.RED;
                        break;
                }
                break;
            case Constant.BLUE ://Blue start
                switch (color){
                    case Constant.GREEN:
                        colorOrder[0] = Constant.BLUE;
                        colorOrder[1] = Constant.GREEN;
                        colorOrder[2] = 0xffffffff;
                        colorOrder[3] = 0xffffffff;
                        break;
                    case Constant.RED:
                        colorOrder[0] = Constant.BLUE;
                        colorOrder[1] = Constant.VIOLET;
                        colorOrder[2] = Constant.RED;
                        colorOrder[3] = 0xffffffff;
                        break;
                }
                break;
            case Constant.RED://Red start
                switch (color){
                    case Constant.GREEN:
                        colorOrder[0] = Constant.RED;
                        colorOrder[1] = Constant.VIOLET;
                        colorOrder[2] = Constant.BLUE;
                        colorOrder[3] = Constant.GREEN;
                        break;
                    case Constant.BLUE:
                        colorOrder[0] = Constant.RED;
                        colorOrder[1] = Constant.VIOLET;
                        colorOrder[2] = Constant.BLUE;
                        colorOrder[3] = 0xffffffff;
                        break;
                }
                break;

        }
        // len counts the entries before the white terminator. For example, green to red gives 4
        // colors and 3 steps, while blue to red gives 3 colors and 2 steps.
        len = 0;
        for(int i=0;i<colorOrder.length;i++){//calculate length
            if(colorOrder[i] != 0xffffffff)
                len++;
        }

        // The first step is set before starting, because the listener only switches steps for
        // values above 255.
        setFromAndTo(colorOrder[0],colorOrder[1]);
        //Each step between two colors takes 255 animation units
        animator = ValueAnimator.ofInt(1, 255 * (len - 1));
        animator.setDuration(center_duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                animatedValue = (int) animator.getAnimatedValue();
                // Values 256 to 510 use step 2 and values 511 to 765 use step 3. Steps stay set
                // after each switch, so updates must arrive in increasing order.
                if(animatedValue > 255 && animatedValue <= 255*2){
                    setFromAndTo(colorOrder[1],colorOrder[2]);
                }else if(animatedValue > 255*2 && animatedValue <= 255*3){
                    setFromAndTo(colorOrder[2],colorOrder[3]);
                }

                //Reduce the value to the position inside the current step, the final value maps to the end of the last step
                if(animatedValue == (len-1)*255){
                    // The final value maps to the end of the last step. Without this, 765 % 255
                    // would give 0.
                    animatedValue = 255;
                }else{
                    // Position inside the step, from 1 to 255. For example, 300 is in step 2 at
                    // position 45, and 510 becomes 255, the end of step 2.
                    animatedValue = animatedValue % 255;
                    if (animatedValue == 0) {  // a multiple of 255 is the end of a step
                        animatedValue = 255;
                    }
                }

                if(animatedValue <= 255){
                    colorStart = Color.rgb((int)getRealValue(fromColorLow[0],toColorLow[0],animatedValue),(int)getRealValue(fromColorLow[1],toColorLow[1],animatedValue),(int)getRealValue(fromColorLow[2],toColorLow[2],animatedValue));
                    colorEnd = Color.rgb((int)getRealValue(fromColorDeep[0],toColorDeep[0],animatedValue),(int)getRealValue(fromColorDeep[1],toColorDeep[1],animatedValue),(int)getRealValue(fromColorDeep[2],toColorDeep[2],animatedValue));
                }

                // onDraw rebuilds the gradient from colorStart and colorEnd on every frame.
                invalidate();
            }
        });
        animator.start();
    }

    /***
     *Setting the level of gradient change color value
     */
    private void setFromAndTo(int from,int to){
        /*assignment fromLower && fromDeep*/
        switch (from){
            case Constant.GREEN:
                fromColorLow = green_low;
                fromColorDeep = green_deep;
                break;
            case Constant.BLUE:
                fromColorLow = blue_low;
                fromColorDeep = blue_deep;
                break;
            case Constant.VIOLET:
                fromColorLow = violet_low;
                fromColorDeep = violet_deep;
                break;
            case Constant.RED://Red from
                fromColorLow = red_low;
                fromColorDeep = red_deep;
                break;
        }

        switch (to){
            case Constant.GREEN:
                toColorLow = green_low;
                toColorDeep = green_deep;
                break;
            case Constant.BLUE:
                toColorLow = blue_low;
                toColorDeep = blue_deep;
                break;
            case Constant.VIOLET:
                toColorLow = violet_low;
                toColorDeep = violet_deep;
                break;
            case Constant.RED:
                toColorLow = red_low;
                toColorDeep = red_deep;
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();

        // The gradient is vertical: colorStart at y = 0 and colorEnd at the bottom.
        Shader mShader = new LinearGradient(0, 0, 0, height,
                new int[]{colorStart, colorEnd},
                new float[]{0, 1},
                Shader.TileMode.CLAMP);

        paint.setShader(mShader);
        canvas.drawRect(0, 0, width, height, paint);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator is cancelled before the palette arrays are nulled, so no update runs
        // against null arrays. A later StartAnimator sets them again through setFromAndTo.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator = null;
        }

        fromColorLow = null;
        fromColorDeep = null;
        toColorLow = null;
        toColorDeep = null;
    }


    /***
     *The change in the value of the real color values
     * @param rBegin start channel value
     * @param rEnd end channel value
     * @param fraction progress from 0 to 255
     * @return the interpolated channel value
     */
    private float getRealValue(int rBegin, int rEnd,int fraction){
        // fraction 0 gives rBegin and fraction 255 gives rEnd. For example, 0 to 49 at fraction 45
        // gives 49 + 210 × (-49 / 255) ≈ 8.65, which the caller truncates to 8.
        return rEnd + (255 - fraction) * (float) ((rBegin - rEnd) / 255.0);
    }
}
