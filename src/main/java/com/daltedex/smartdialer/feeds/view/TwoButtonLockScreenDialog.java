/*
 * A dialog fragment with two buttons whose texts can come from arguments under the two KEY_
 * constants. onCreateView builds the view and applies the stored cancel flags to the dialog, so
 * the setters take effect only if called before the view is created. Button clicks go to a
 * DialogEventListener along with this fragment, or dismiss it when none is set.
 */
package com.daltedex.smartdialer.feeds.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.zenvafen.matrix_battery.R;

public class TwoButtonLockScreenDialog extends DialogFragment implements View.OnClickListener{

    public static final String KEY_BUTTON_TEXT_LEFT = "button_text_left";

    public static final String KEY_BUTTON_TEXT_RIGHT = "button_text_right";

public static final String TAG = "TwoButtonDialog";

	/**
	 * When set, button clicks no longer dismiss the dialog; the listener is given the fragment and
	 * must close it itself.
	 */
	DialogEventListener mListener;

	private boolean isCancelableOnTouchOutside = true;

	private boolean isCancelable = true;

	public void setDialogEventListener(
			DialogEventListener listener) {
		this.mListener = listener;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fate_dlg_lockscreen_close, container, false);

		Button btnLeft = (Button) view.findViewById(com.daltedex.battery.R.id.btn_left);
		Button btnRight = (Button) view.findViewById(com.daltedex.battery.R.id.btn_right);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);

		// Without arguments, or without a given key, a button keeps the text from the layout.
		if(getArguments() != null){
			if(getArguments().containsKey(KEY_BUTTON_TEXT_LEFT)){
				btnLeft.setText(getArguments().getCharSequence(KEY_BUTTON_TEXT_LEFT));
			}

			if(getArguments().containsKey(KEY_BUTTON_TEXT_RIGHT)){
				btnRight.setText(getArguments().getCharSequence(KEY_BUTTON_TEXT_RIGHT));
			}
		}

		// The fragment must be shown as a dialog, since getDialog() is dereferenced here. The
		// title feature is requested in this method because the fragment sets this view as the
		// dialog's content only after onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(isCancelableOnTouchOutside);
		getDialog().setCancelable(isCancelable);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming the back key means it never cancels the dialog, whatever isCancelable
				// holds.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});

		return view;
	}

	public void setCanceledOnTouchOutside(boolean cancelable) {
		isCancelableOnTouchOutside = cancelable;
	}

	/**
	 * super keeps the flag too, as DialogFragment sets it on the Dialog again after onCreateView.
	 */
	@Override
	public void setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
		isCancelable = cancelable;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// Any view id other than the two buttons is ignored.
		if(id == com.daltedex.battery.R.id.btn_left){
			if(mListener != null){
				mListener.onLeftButtonClick(this);
			}else{
				dismiss();
			}

		}else if(id == com.daltedex.battery.R.id.btn_right){
			if(mListener != null){
				mListener.onRightButtonClick(this);
			}else{
				dismiss();
			}
		}
	}

	public interface DialogEventListener {

		void onLeftButtonClick(DialogFragment dialog);

		void onRightButtonClick(DialogFragment dialog);
	}
}
