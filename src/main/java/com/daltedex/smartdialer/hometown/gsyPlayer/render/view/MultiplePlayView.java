/*
 * Draws a video play control that switches among four looks: a progress pill, a play button, a
 * pause button and a replay label. It inflates one layout holding an icon TextView and a text
 * TextView, and bind restyles both, along with this view's own size, padding and background, for
 * the state it is given. bind records the state it was given, so setVideoSize can redraw the play
 * button with a new size only while the view is showing Play.
 */
package com.daltedex.smartdialer.hometown.gsyPlayer.render.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.NetworkUtil;

public class MultiplePlayView extends LinearLayout {

    private static final String TAG = "MultiplePlayView";

    /**
     * Each value selects one branch of bind, and each branch sets its own visibility, typeface,
     * size and background.
     */
    public enum MultiplePlayState {
        Play,
        Pause,
        Progress,
        Replay
    }

    /**
     * Holds the state from the most recent bind call and stays null until the first one;
     * setVideoSize reads it to decide whether to redraw.
     */
    private MultiplePlayState mState ;
    private TextView mIcon ;
    private TextView mText ;
    private String mVideoSize;

    /**
     * The size is always stored, but the view is redrawn only when the current state is Play; in
     * any other state the new size shows up only on a later bind call.
     */
    public void setVideoSize(String videoSize) {
        this.mVideoSize = videoSize;
        if (mState == MultiplePlayState.Play) {
            bind(MultiplePlayState.Play, videoSize);
        }
    }

    public MultiplePlayView(Context context) {
        this(context, null);
    }

    public MultiplePlayView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Both child TextViews are looked up once here and reused by every bind call, so the inflated
     * layout must contain both ids.
     */
    public MultiplePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.layout_mutiple_play, this);
        mIcon = (TextView) findViewById(R.id.layout_mutiple_play_icon);
        mText = (TextView) findViewById(R.id.layout_mutiple_play_text);
    }

    /**
     * The progress argument means something different in each state: Progress shows it as text,
     * Play reads it as a size in megabytes, and Pause and Replay ignore it.
     */
    public void bind(MultiplePlayState state, String progress){
        mState = state ;
        TLog.i(TAG, "bind : state=[%s], text=[%s]", state, progress);

        switch (state){
            case Progress: {
                mText.setTypeface(null, Typeface.BOLD);
                mIcon.setVisibility(GONE);

                mText.setVisibility(VISIBLE);
                SpannableString ss = new SpannableString(progress);
                // Colors the first five characters of the progress text; the inclusive flags let
                // the color spread to text inserted at either edge of the span.
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#03a9f4")), 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mText.setText(ss);

                // The view becomes a 35dp-high pill whose width follows its text, unlike the fixed
                // 40dp square used by Pause and the plain Play look.
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = DimentionUtil.dp2px(35);
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT ;
                setLayoutParams(params);

                setPadding(DimentionUtil.dp2px(15), 0, DimentionUtil.dp2px(15), 0);
                setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_video_progress));
            }
            break;
            case Play:{

                mText.setTypeface(null, Typeface.NORMAL);
                // The pill with the size is shown only when the size is non-empty, is not the
                // literal "null", parses to a non-zero number, and the device is not on Wi-Fi. For
                // example, "12.5" on mobile data gives the pill, while "0", or any size on Wi-Fi,
                // gives the plain circle below.
                if (!TextUtils.isEmpty(progress) && !"null".equals(progress) && Float.parseFloat(progress) != 0
                        && !NetworkUtil.isWifi()) {
                    mIcon.setVisibility(VISIBLE);
                    mIcon.setTypeface(TouchPalTypeface.ICON4_V6);
                    mIcon.setText("u");
                    mIcon.setTextColor(ContextCompat.getColor(getContext(), com.daltedex.battery.R.color.white));
                    mIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    mIcon.setWidth(DimentionUtil.dp2px(20));
                    mIcon.setHeight(DimentionUtil.dp2px(20));

                    mText.setVisibility(VISIBLE);
                    SpannableString ss = new SpannableString(progress + "M流量");
                    // Worked example: "3.5" becomes "3.5M流量", and the span ends at index 4, so
                    // only "3.5M" is colored and the suffix keeps the default color.
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#03a9f4")), 0, progress.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    mText.setText(ss);

                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.height = DimentionUtil.dp2px(35);
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    setLayoutParams(params);


                    setPadding(DimentionUtil.dp2px(14), DimentionUtil.dp2px(7), DimentionUtil.dp2px(14), DimentionUtil.dp2px(7));
                    setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_video_progress));
                }else{

                    // Hiding the text and clearing the padding leaves the icon alone in a fixed
                    // 40dp square on a round background.
                    mText.setVisibility(GONE);
                    setPadding(0, 0, 0, 0);


                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.height = DimentionUtil.dp2px(40);
                    params.width = DimentionUtil.dp2px(40);
                    setLayoutParams(params);

                    mIcon.setVisibility(VISIBLE);
                    mIcon.setTypeface(TouchPalTypeface.ICON4_V6);
                    mIcon.setText("u");
                    mIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);

                    setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_circle_black));
                }

            }
            break;
            case Pause: {


                // This matches the plain Play look, with the same 40dp circle, but uses a
                // different icon font and glyph.
                mText.setTypeface(null, Typeface.NORMAL);
                mText.setVisibility(GONE);
                setPadding(0, 0, 0, 0);


                mIcon.setVisibility(VISIBLE);
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = DimentionUtil.dp2px(40);
                params.width = DimentionUtil.dp2px(40);
                setLayoutParams(params);
                mIcon.setTypeface(TouchPalTypeface.DIALER_01);
                mIcon.setText("9");
                mIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);

                setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_circle_black));
            }
            break;
            // Replay shows the icon next to the "重播" label and removes the background. It does not
            // touch layout params or padding, so the size stays as the previous state left it.
            case Replay: {
                mText.setTypeface(null, Typeface.NORMAL);

                mIcon.setVisibility(VISIBLE);
                mIcon.setTypeface(TouchPalTypeface.ICON1_V6);
                mIcon.setText("b");
                mIcon.setTextColor(ContextCompat.getColor(getContext(), com.daltedex.battery.R.color.white));

                mText.setVisibility(VISIBLE);
                mText.setText("重播");
                mIcon.setTextColor(ContextCompat.getColor(getContext(), com.daltedex.battery.R.color.white));

                setBackground(null);
            }
            break;
            default:
                break;
        }
    }

}
