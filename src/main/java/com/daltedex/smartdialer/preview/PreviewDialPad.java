/*
 * Draws a phone dial pad of twelve T9 keys (digits, star and pound, each with a letter label) on
 * one custom View, coloured from the skin manager. init builds the text paints and a fixed array
 * of thirteen KeyButton objects. onLayout splits the view into a three-column, four-row grid via
 * getKeyBounds and stores each key's rectangle, and onDraw asks each key to paint its background
 * and its text. The TextPaint objects belong to the outer view and every T9Button reuses them, so
 * a size change from setKeyTextSize reaches all keys at the next draw. A mode field and a gesture
 * path add a full overlay colour in mode 4 and an optional stroked path on top.
 */
package com.daltedex.smartdialer.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.daltedex.battery.R;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.smartdialer.widget.KeyBoard;

public class PreviewDialPad extends View
{
    /**
     * Digit labels indexed by button position: index 9 is "0", 10 is "*" and 11 is "#", matching
     * the index constants below.
     */
    private final String[] MAIN_TEXT_T9 =
    { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "*", "#" };
    /**
     * Secondary labels drawn under each digit, in the same order as MAIN_TEXT_T9, so position 1
     * gets "ABC" and position 9 ("0") gets "+".
     */
    private final String[] ALT_TEXT =
    { ".", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "+", ",", ";"};

    /**
     * getKeyBounds and getKeyBackground both derive a key's column as position modulo this value.
     */
    private final int NUMBER_COLUMN_COUNT = 3;
    /**
     * These paints are shared by all keys and resized together by setKeyTextSize; mMainPaint draws
     * the digit, mSinglePaint the letter label and mDoublePaint the extra text.
     */
    private TextPaint mMainPaint, mSwitchKeyPaint, mFuncKeyPaint;
    private TextPaint mSinglePaint, mSinglePaintfor0;
    private TextPaint mDoublePaint;
    private Path mPath;
    private Rect mRect = new Rect();
    /**
     * When true, onDraw strokes mPath with mGesturePaint above the keys.
     */
    private boolean mIsGestureVisible;
    private Paint mGesturePaint;
    /**
     * Indexed by position: 0 to 8 are digits 1 to 9, then zero, star, pound and the single-hand
     * key.
     */
    private KeyButton mButtons[];
    /**
     * Captured in onLayout and split into the grid by getKeyBounds, so both stay zero until the
     * first layout.
     */
    private int mWidth, mHeight;
    /**
     * Records which set of text sizes is applied, so setKeyTextSize resizes the paints only when
     * the preference flips.
     */
    private boolean mSingleHand = false;

    private static final int TOTAL_BUTTON = 13;
    private static final int ROW_COUNT = 4;
    private static final int FUNC_ROW_INDEX = 3;
    public static final int STAR_BUTTON_INDEX = 10;
    public static final int POUND_BUTTON_INDEX = 11;
    private static final int ZERO_BUTTON_INDEX = 9;
    private static final int MOVE_SINGLEHAND_INDEX = 12;

    private int mMainDefaultColor;
    private int mMainPressedColor;

    /**
     * resetMode sets 2; in mode 4, onDraw fills the whole clip with the gesture background colour.
     */
    private int mMode;
    /**
     * A value from 0 to 11 lets onDraw repaint just that key; -1 means every key is repainted.
     */
    private int mCurrentKeyIndex = -1;
    private int mGesturePadBG;
    
    /**
     * While false, setMode and resetMode leave mMode unchanged.
     */
    private boolean mIsGestureEnabled = true;
    
    /**
     * A key that is not a View: it holds its own rectangle in the parent's coordinates and draws a
     * background, then an optional centred foreground, onto the parent's canvas.
     */
    public static class KeyButton
    {
        private Drawable mBackground;
        protected Drawable mForgeGround;
        /**
         * Pressed selects the pressed drawable state and the pressed text colour; long-clickable
         * is only stored here, for callers to query.
         */
        private boolean mPressed = false, mLongClickable = true;
        private Rect mRegion;
        private boolean mEnabled;

        public KeyButton()
        {
            mPressed = false;
            mRegion = new Rect();
            mEnabled = true;
        }

        public void setKeyEnabled(boolean enabled)
        {
            mEnabled = enabled;
        }

        public boolean isKeyEnabled()
        {
            return mEnabled;
        }

        /**
         * Copies the values into the existing mRegion instead of replacing it, so a Rect returned
         * earlier by getRegion sees the new bounds.
         */
        public void setBounds(int left, int top, int right, int bottom)
        {
            mRegion.left = left;
            mRegion.top = top;
            mRegion.right = right;
            mRegion.bottom = bottom;
        }

        /**
         * Returns null for an empty or inverted region, for example before the first layout when
         * every bound is zero; otherwise it returns a new copy of the region.
         */
        protected Rect getForgeDrawableBound()
        {
            int width = (getRight() - getLeft());
            int height = (getBottom() - getTop());
            if (width <= 0 || height <= 0)
                return null;
            return new Rect(getLeft(), getTop(), getRight(), getBottom());
        }

        public int getLeft()
        {
            return mRegion.left;
        }

        public int getTop()
        {
            return mRegion.top;
        }

        public int getRight()
        {
            return mRegion.right;
        }

        public int getBottom()
        {
            return mRegion.bottom;
        }

        /**
         * Returns the live rectangle, not a copy; onDraw compares it with the canvas clip.
         */
        public Rect getRegion()
        {
            return mRegion;
        }

        public void setBackground(Drawable drawable)
        {
            mBackground = drawable;
        }

        /**
         * A null state array goes to the drawable when the key is not pressed; when pressed, only
         * state_pressed is set, so a selector drawable can pick its pressed image.
         */
        private int[] getDrawableState()
        {
            if (mPressed)
            {
                int[] states =
                { android.R.attr.state_pressed };
                return states;
            }
            return null;
        }

        public void drawSelf(Canvas canvas)
        {
            int[] drawableState = getDrawableState();

            if (mBackground != null)
            {
                mBackground.setState(drawableState);
                mBackground.setBounds(mRegion);
                mBackground.draw(canvas);
            }

            // The foreground is centred using the intrinsic size halved twice: a 40-pixel-wide
            // image gets 20 / 2 = 10 pixels on each side of centerX, giving a box 20 pixels wide.
            if (mForgeGround != null)
            {
                final Rect bounds = new Rect();
                int intrinsicHalfWidth = mForgeGround.getIntrinsicWidth() / 2;
                int intrinsicHalfHeight = mForgeGround.getIntrinsicHeight() / 2;
                bounds.left = mRegion.centerX() - intrinsicHalfWidth / 2;
                bounds.right = mRegion.centerX() + intrinsicHalfWidth / 2;
                bounds.top = mRegion.centerY() - intrinsicHalfHeight / 2;
                bounds.bottom = mRegion.centerY() + intrinsicHalfHeight / 2;
                mForgeGround.setBounds(bounds);
                mForgeGround.draw(canvas);
            }
        }

        public void setPressed(boolean pressed)
        {
            mPressed = pressed;
        }

        public boolean isKeyPressed()
        {
            return mPressed;
        }

        public void setLongClickable(boolean longClick)
        {
            mLongClickable = longClick;
        }

        public boolean isKeyLongClickable()
        {
            return mLongClickable;
        }

        protected Drawable onGetForgePic(int position)
        {
            return null;
        }
    }

    /**
     * A key with a digit, a letter label and optional extra text; as an inner class it reads the
     * parent's shared paints and colours directly.
     */
    private class T9Button extends KeyButton
    {

        private Point mMainPos = new Point();
        private Point mAltPos = new Point();
        private Point mExtPos = new Point();

        private String mMainText;
        private String mAltText;
        private String mExtText;

        public void setExtText(String extText)
        {
            mExtText = extText;
        }
        public void setMainText(String mainText)
        {
            mMainText = mainText;
        }

        public void setAltText(String altText)
        {
            mAltText = altText;
        }

        /**
         * Recomputes the text anchors from the current region and font metrics on every draw, so
         * size changes from setKeyTextSize take effect without a new layout. An empty region
         * returns early and keeps the previous positions.
         */
        private void setTextPos()
        {
            int width = (getRight() - getLeft());
            int height = (getBottom() - getTop());
            final int verticalMargin = DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.phonepad_alt_margin_top);
            if (width <= 0 || height <= 0)
                return;
            // FontMetrics.top is negative, so negating it gives the digit's height above the
            // baseline.
            float mainTextAbovePos = -mMainPaint.getFontMetrics().top;
            float mainTextWidth = mMainPaint.measureText(mMainText);
            float altTextHeight = -mSinglePaint.getFontMetrics().top;
            // The digit is drawn left-aligned, so centring subtracts its measured width: with
            // width 120 and text width 20, x is left + 50.
            mMainPos.x = (int) ((float) getLeft() + (width - mainTextWidth) / 2);
            // Centres the stack of digit height, margin and label height, then adds the digit
            // height because drawText takes a baseline. With height 160, digit 40, margin 10 and
            // label 20: top + (160 - 70) / 2 + 40 = top + 85.
            mMainPos.y = (int) ((float) getTop() + (height - mainTextAbovePos - verticalMargin - altTextHeight) / 2
                    + mainTextAbovePos);
            float altTextWidth = 0;
            // A null or empty label counts as zero width, which puts its x at the middle of the
            // key.
            if (!TextUtils.isEmpty(mAltText))
            {
                altTextWidth = mSinglePaint.measureText(mAltText);
            }
            mAltPos.x = (int) ((float) getLeft() + (width - altTextWidth) / 2);
            // The extra text reuses the label's left edge rather than centring on its own width.
            mExtPos.x = mAltPos.x;
            // With extra text, the label sits a quarter of the height above the bottom, and the
            // extra text sits a third of the height above that. Height 120 and bottom 240 give
            // label baseline 210 and extra baseline 170.
            if(mExtText != null)
            {
                mAltPos.y = getBottom() - height / 4;
                mExtPos.y = mAltPos.y - height / 3;
            }
            else
            {
                // Without extra text, the label's baseline sits one label height plus the margin
                // below the digit's baseline.
                mAltPos.y = (int) (mMainPos.y + altTextHeight + verticalMargin);
            }
        }

        /**
         * mEnabled is already true from the KeyButton constructor, so the background chosen here
         * is the enabled one.
         */
        public T9Button(int position)
        {
            setBackground(getKeyBackground(position, isKeyEnabled()));
            mForgeGround = onGetForgePic(position);
        }

        @Override
        public void drawSelf(Canvas canvas)
        {
            super.drawSelf(canvas);
            // Positions are computed after the background and before any text, because they depend
            // on the current region and paint sizes.
            setTextPos();
            if (mMainText != null)
            {
                // The colour is set on the shared paint for each key, so a pressed key's colour
                // does not carry over to the next key drawn.
                if (isKeyPressed())
                {
                    mMainPaint.setColor(mMainPressedColor);
                }
                else
                {
                    mMainPaint.setColor(mMainDefaultColor);
                }
                canvas.drawText(mMainText, mMainPos.x, mMainPos.y, mMainPaint);
            }
            if(mExtText != null) {
                canvas.drawText(mExtText, mExtPos.x, mExtPos.y, mDoublePaint);
            }
            if (mAltText != null)
            {
                canvas.drawText(mAltText, mAltPos.x, mAltPos.y, mSinglePaint);
            }
        }

        @Override
        protected Drawable onGetForgePic(int position)
        {
            return null;
        }
    }

    /**
     * The key for the single-hand toggle: it draws only its background, chosen from the alignment
     * preference.
     */
    private class SingleHandButton extends KeyButton
    {

        public SingleHandButton(int position)
        {
            setBackground(getKeyBackground(position, isKeyEnabled()));
        }

        @Override
        public void drawSelf(Canvas canvas)
        {
            super.drawSelf(canvas);
        }
    }

    public PreviewDialPad(Context context)
    {
        super(context);    
        init();
    }

    public PreviewDialPad(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public PreviewDialPad(Context context, AttributeSet attrs, int style)
    {
        super(context, attrs, style);
        init();
    }

    /**
     * Runs from every constructor, so resources and SkinManager must be available when the view is
     * created. It builds the density-scaled paints, loads skin colours, fills all thirteen key
     * slots and puts the view into mode 2.
     */
    private void init()
    {

        mMainPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mMainPaint.density = getResources().getDisplayMetrics().density;
        // This is 20 dp in pixels, so at density 2.0 the digit text is 40 px until setKeyTextSize
        // changes it.
        mMainPaint.setTextSize(20* getResources().getDisplayMetrics().density);
        mMainPaint.setTextAlign(Paint.Align.LEFT);
        mMainPaint.setTypeface(TouchPalTypeface.KEYBOARD);
    	// The digit colours are assigned only here, so the pressed and normal colours stay as read
    	// at construction.
    	mMainDefaultColor = SkinManager.getInst().getColor(R.color.phonepad_main_textcolor_normal);
        mMainPressedColor = SkinManager.getInst().getColor(R.color.phonepad_main_textcolor_pressed);
        mMainPaint.setColor(mMainDefaultColor);

        mFuncKeyPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mFuncKeyPaint.density = getResources().getDisplayMetrics().density;
        mFuncKeyPaint.setTextSize(20* getResources().getDisplayMetrics().density);
        mFuncKeyPaint.setTextAlign(Paint.Align.CENTER);
        mFuncKeyPaint.setTypeface(TouchPalTypeface.KEYBOARD);
        mFuncKeyPaint.setColor(mMainDefaultColor);

        mSwitchKeyPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mSwitchKeyPaint.density = getResources().getDisplayMetrics().density;
        mSwitchKeyPaint.setTextSize(10* getResources().getDisplayMetrics().density);
        mSwitchKeyPaint.setTextAlign(Paint.Align.CENTER);
        mSwitchKeyPaint.setTypeface(TouchPalTypeface.KEYBOARD);
        mSwitchKeyPaint.setColor(mMainDefaultColor);

        mSinglePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mSinglePaint.density = getResources().getDisplayMetrics().density;
        mSinglePaint.setColor(SkinManager.getInst().getColor(R.color.phonepad_alt_textcolor));
        mSinglePaint.setTextSize(7 * getResources().getDisplayMetrics().density);
        mSinglePaint.setTypeface(TouchPalTypeface.KEYBOARD);

        mSinglePaintfor0 = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mSinglePaintfor0.density = getResources().getDisplayMetrics().density;
        mSinglePaintfor0.setTextAlign(Paint.Align.LEFT);
        mSinglePaintfor0.setColor(SkinManager.getInst().getColor(R.color.phonepad_alt_textcolor));
        mSinglePaintfor0.setTextSize(20 * getResources().getDisplayMetrics().density);
        mSinglePaintfor0.setTypeface(TouchPalTypeface.KEYBOARD);

        mDoublePaint = new TextPaint();
        mDoublePaint.density = getResources().getDisplayMetrics().density;
        mDoublePaint.setTextAlign(Paint.Align.LEFT);
        mDoublePaint.setColor(SkinManager.getInst().getColor(R.color.phonepad_alt_textcolor));
        // Unlike the other paints, this size comes from a dimension resource rather than a
        // multiple of the density.
        mDoublePaint.setTextSize(DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.phonepad_alt_textsize));
        
        mPath = new Path();
        mGesturePaint = new Paint();
        mGesturePaint.setStrokeWidth(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.gesture_stroke_width));
        mGesturePaint.setAntiAlias(true);
        mGesturePaint.setColor(SkinManager.getInst().getColor(R.color.gesture_color));
        mGesturePaint.setStyle(Paint.Style.STROKE);
        mGesturePaint.setStrokeJoin(Paint.Join.ROUND);
        mGesturePaint.setStrokeCap(Paint.Cap.ROUND);
        mGesturePaint.setDither(true);

        // Every slot must be filled before onLayout runs, because it calls setBounds on each of
        // the thirteen keys.
        mButtons = new KeyButton[TOTAL_BUTTON];

        for (int i = 0; i < 10; i++)
        {
            T9Button keyButton = new T9Button(i);
            keyButton.setMainText(MAIN_TEXT_T9[i]);
            keyButton.setAltText(ALT_TEXT[i]);
            mButtons[i] = keyButton;
        }

        // Fills indices 0 to 11 with T9 keys, each taking the digit and label at its own index, so
        // star gets "," and pound gets ";".
        for (int i = 0; i < TOTAL_BUTTON - 1; i++)
        {
            T9Button keyButton = new T9Button(i);
            keyButton.setMainText(MAIN_TEXT_T9[i]);
            keyButton.setAltText(ALT_TEXT[i]);
            mButtons[i] = keyButton;
        }
        // The single-hand key takes the last slot, index 12.
        SingleHandButton singleHandButton = new SingleHandButton(MOVE_SINGLEHAND_INDEX);
        mButtons[MOVE_SINGLEHAND_INDEX] = singleHandButton;

        mGesturePadBG = SkinManager.getInst().getColor(R.color.gesture_pad_bg);
        // mIsGestureEnabled still holds its initial true here, so resetMode sets mode 2 and
        // invalidates.
        resetMode();
        mIsGestureEnabled = true;
     }
    
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }  

    /**
     * Picks a background that depends on the key's edge position. Positions 0 to 8 use position
     * modulo 3: 3 (digit 4) is column 0 and gets the left background, and 5 (digit 6) gets the
     * right one. In the bottom row, star is left, pound is right and zero gets the middle
     * background. The touchable argument does not affect the choice.
     */
    private Drawable getKeyBackground(int position, boolean touchable)
    {
        Drawable d = null;
        if (position == MOVE_SINGLEHAND_INDEX)
        {
            // The stored alignment preference is read each time, choosing the left or right
            // single-hand drawable.
            if (PrefUtil.getKeyBoolean("singlehand_alignleft", false))
            {
                d = SkinManager.getInst().getDrawable(com.zenvafen.matrix_battery.R.drawable.keyboard_singlehand_left);
            }
            else
            {
                d = SkinManager.getInst().getDrawable(com.zenvafen.matrix_battery.R.drawable.keyboard_singlehand_right);
            }
        }

        else if (position < ZERO_BUTTON_INDEX)
        {
            int index = position % NUMBER_COLUMN_COUNT;
            if (index == 0)
                d = SkinManager.getInst().getDrawable(com.zenvafen.matrix_battery.R.drawable.keyboard_left_key_bg);
            else if (index == NUMBER_COLUMN_COUNT - 1)
                d = SkinManager.getInst().getDrawable(com.zenvafen.matrix_battery.R.drawable.keyboard_right_key_bg);
            else
                d = SkinManager.getInst().getDrawable(com.zenvafen.matrix_battery.R.drawable.keyboard_key_bg);
        }
        else
        {
            if (position == STAR_BUTTON_INDEX)
                d = SkinManager.getInst().getDrawable(com.zenvafen.matrix_battery.R.drawable.keyboard_left_key_bg);
            else if (position == POUND_BUTTON_INDEX)
                d = SkinManager.getInst().getDrawable(com.zenvafen.matrix_battery.R.drawable.keyboard_right_key_bg);
            else
                d = SkinManager.getInst().getDrawable(com.zenvafen.matrix_battery.R.drawable.keyboard_key_bg);
        }            
        return d;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

    	// The clip rectangle tells whether this pass redraws exactly one key's region.
    	canvas.getClipBounds(mRect);

    	// The single-key path applies only to the twelve dial keys, and only when the clip equals
    	// that key's region exactly; otherwise every key is redrawn.
    	if (mCurrentKeyIndex  >= 0 && mCurrentKeyIndex  < TOTAL_BUTTON - 1 && mRect.equals(mButtons[mCurrentKeyIndex].getRegion()) )
        {
            mButtons[mCurrentKeyIndex ].drawSelf(canvas);
        }
        else 
        {  
            for (int i = 0; i < TOTAL_BUTTON ; i++)
            {
                // The single-hand key has zero width from getKeyBounds and is not painted.
                if (i == MOVE_SINGLEHAND_INDEX) {
                    continue;
                }

                mButtons[i].drawSelf(canvas);
            }
        }  
       
        
        /**** for gesture visible ****/
        if (mMode == 4)
        {
            // Drawn after the keys, so in mode 4 this colour covers them across the clip.
            canvas.drawColor(mGesturePadBG);
        }
        if (mIsGestureVisible)
        {
            // Stroked last, so the gesture path sits above the keys and any overlay.
            canvas.drawPath(mPath, mGesturePaint);
        }
    }

    /**
     * Splits the view into three columns and four rows with integer division; the last column
     * stretches to the full width to absorb the remainder. With width 301 and height 400, position
     * 5 (digit 6) is row 1, column 2: left 200, right 301, top 100, bottom 200.
     */
    public Rect getKeyBounds(int position)
    {
        Rect region = new Rect();
        if (position < ZERO_BUTTON_INDEX)
        {
            int row = position / NUMBER_COLUMN_COUNT;
            int column = position % NUMBER_COLUMN_COUNT;
            // The column becomes 1-based so it can be compared with the column count and used as
            // the right-edge multiplier.
            column++;
            if (column == NUMBER_COLUMN_COUNT)
            {
                region.right = mWidth;
            }
            else
            {
                region.right = (mWidth / NUMBER_COLUMN_COUNT) * column;
            }

            region.left = (mWidth / NUMBER_COLUMN_COUNT) * (column - 1);
            region.top = (mHeight / ROW_COUNT) * row;
            // The row becomes 1-based the same way, giving the multiplier for the bottom edge.
            row++;
            if (row == ROW_COUNT)
            {
                region.bottom = mHeight;
            }
            else
            {
                region.bottom = mHeight / ROW_COUNT * row;
            }
        }
        else
        {
            // Bottom-row keys set only their horizontal extent here; the single-hand key gets zero
            // width at the left edge.
            switch (position)
            {
            case ZERO_BUTTON_INDEX:
                region.left = (mWidth / NUMBER_COLUMN_COUNT);
                region.right = (mWidth / NUMBER_COLUMN_COUNT) * 2;
                break;

            case STAR_BUTTON_INDEX:
                region.left = 0;
                region.right = (mWidth / NUMBER_COLUMN_COUNT);
                break;

            case POUND_BUTTON_INDEX:
                region.left = (mWidth / NUMBER_COLUMN_COUNT) * 2;
                region.right = mWidth;
                break;
            case MOVE_SINGLEHAND_INDEX:
                region.left = 0;
                region.right = 0;
                break;
            }
            // Every bottom-row key, including the single-hand key, spans from the top of row 3 to
            // the full height.
            region.top = (mHeight / ROW_COUNT) * FUNC_ROW_INDEX;
            region.bottom = mHeight;
        }
        return region;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);        
        // The size is stored before the loop because getKeyBounds reads mWidth and mHeight.
        mWidth = right - left;
        mHeight = bottom - top;
        for (int i = 0; i < TOTAL_BUTTON; i++)
        {
            Rect region = getKeyBounds(i);
            mButtons[i].setBounds(region.left, region.top, region.right, region.bottom);
        }       
    }

    /**
     * Returns to mode 2 and requests a redraw, but does nothing while gestures are disabled.
     */
    public void resetMode()
    {
    	if(mIsGestureEnabled)
    	{
    		mMode = 2;
            invalidate();
    	}
    }

    /**
     * Unlike resetMode, this does not invalidate, so the new mode appears at the next redraw.
     */
    public void setMode(int mode)
    {
    	if(mIsGestureEnabled)
    	{
    		mMode = mode;
    	}
    }

    public int getMode()
    {
        return mMode;
    }
    
    /**
     * Only gates later calls to setMode and resetMode; mMode itself is left as it is.
     */
    public void setGestureEnabled(boolean enabled)
    {
    	mIsGestureEnabled = enabled;
    }
    
    /**
     * Expects exactly eight strings for positions 1 to 8 (digits 2 to 9), so ext[0] goes to digit
     * 2. Null or any other length clears the extra text on those keys instead. The casts rely on
     * init having placed T9Buttons at those positions.
     */
    public void setExtText(String[] ext){
    	if(ext==null || ext.length != 8){
    		for(int i=1; i<=8; i++)
    			((T9Button)mButtons[i]).setExtText(null);
	    	invalidate();
	    	return;
    	}
    	for(int i=1; i<=8; i++)
			((T9Button)mButtons[i]).setExtText(ext[i-1]);
    	invalidate();
    }

    /**
     * Syncs the paint sizes with the "singlehand_on" preference and acts only when it differs from
     * mSingleHand; in single-hand mode each dimension is multiplied by
     * KeyBoard.getSingleHandProportion(). Because mSingleHand starts false, a call with the
     * preference off keeps the density-based sizes from init.
     */
    public void setKeyTextSize()
    {
    	Boolean singlehand_on = PrefUtil.getKeyBoolean("singlehand_on", false);
        if(mSingleHand && !singlehand_on){        	  
        	mSingleHand = false;

        	mMainPaint.setTextSize(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.phonepad_main_textsize_middle));
            mSwitchKeyPaint.setTextSize(DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.phonepad_switch_btn_textsize_middle));
            mFuncKeyPaint.setTextSize(DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.phonepad_main_textsize_middle));
            mSinglePaint.setTextSize(DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.phonepad_alt_textsize));
            mSinglePaintfor0.setTextSize(DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.phonepad_plus_textsize));
            mDoublePaint.setTextSize(DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.phonepad_alt_textsize));
        }
        else if(!mSingleHand && singlehand_on){
        	mSingleHand = true;

        	mMainPaint.setTextSize((float) (DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.phonepad_main_textsize_middle) * KeyBoard.getSingleHandProportion()));
            mSwitchKeyPaint.setTextSize((float) (DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.phonepad_switch_btn_textsize_middle) * KeyBoard.getSingleHandProportion()));
            mFuncKeyPaint.setTextSize((float) (DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.phonepad_main_textsize_middle) * KeyBoard.getSingleHandProportion()));
            mSinglePaint.setTextSize((float) (DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.phonepad_alt_textsize) * KeyBoard.getSingleHandProportion()));
            mSinglePaintfor0.setTextSize((float) (DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.phonepad_plus_textsize) * KeyBoard.getSingleHandProportion()));
            mDoublePaint.setTextSize((float) (DimentionUtil.getTextSize(com.zenvafen.matrix_battery.R.dimen.phonepad_alt_textsize) * KeyBoard.getSingleHandProportion()));
        }
    }

    /**
     * For the twelve dial keys the flag is stored as given; position 12, the single-hand key,
     * reaches the else branch and is set to false.
     */
    public void setKeyLongClickabe(int position, boolean longClick)
    {
    	if(position >= 0 && position < TOTAL_BUTTON - 1){
    		mButtons[position].setLongClickable(longClick);
    	}
    	else{
    		mButtons[position].setLongClickable(false);
    	}
    }
    /**
     * Stores the flag, asks getKeyBackground again for this position and redraws; position must be
     * from 0 to 12.
     */
    public void setEnabled(int position, boolean enabled)
    {
        mButtons[position].setKeyEnabled(enabled);
        mButtons[position].setBackground(getKeyBackground(position, enabled));
        invalidate();
    }
    
}
