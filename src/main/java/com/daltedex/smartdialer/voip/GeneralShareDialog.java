/*
 * Builds and shows a share-chooser dialog whose buttons are chosen by channel name. The
 * constructor turns the requested names into ShareItem descriptors and creates one ShareUtil
 * holding the title, content, link and image to share. showDialog inflates the layout and adds one
 * cell per descriptor to a grid. Every cell shares mShareItemClickListener, which finds the
 * channel from the cell's view id, calls the matching ShareUtil method, then reports onClick to
 * the IClickOutListener. Closing through the close button, the back key or a touch outside reports
 * onCancel instead.
 */
package com.daltedex.smartdialer.voip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.share.IShareCallback;
import com.daltedex.smartdialer.share.ShareUtil;
import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.smartdialer.voip.c2c.FixGridLayout;
import com.daltedex.walkietalkie.R;

import java.util.ArrayList;

public class GeneralShareDialog {
	/**
	 * Key names offered to other code for share options; nothing in this class reads them.
	 */
	public static final String URL = "url";
	public static final String IMG_URL = "img_url";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String FROM = "from";
	public static final String KEEP_ORG_URL = "keep_org_url";
	public static final String DLG_TITLE = "dlg_title";
	public static final String SHARE_DEST = "share_dest";
	public static final String TYPE = "type";
	public static final String APPROACHES = "approaches";
	
	private Activity mContext;
	private ArrayList<ShareItem> mItemList;
	private String mDlgTitle;
	private String mTitle;
	private String mContent;
	private String mUrl;
	private String mFrom;
	private String mImgUrl;
	private String mShareDest;
	private IShareCallback mCallback;
	private IClickOutListener mListener;
	private ShareUtil mShareUtil;
	
	/**
	 * A field initializer runs before the constructor body, so this listener already exists when
	 * the constructor calls getItemList, which hands it to every ShareItem.
	 */
	private View.OnClickListener mShareItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mContext == null) {
				return;
			}
			// Dispatch relies on getShareItem giving each cell container the id stored in its
			// ShareItem, so the ids set in getItemList and the cases here must match.
			switch (v.getId()) {
			case com.zenvafen.matrix_battery.R.id.share_wechat:
				mShareUtil.timelineShare(true, "friends", false, mCallback);
				break;
			case com.zenvafen.matrix_battery.R.id.share_timeline:
				mShareUtil.timelineShare(false, "timeline", false, mCallback);
				break;
			case com.zenvafen.matrix_battery.R.id.share_qq:
				mShareUtil.qqShare(true, mImgUrl, "qq", false, mCallback);
				break;
			case com.zenvafen.matrix_battery.R.id.share_qzone:
				mShareUtil.qqShare(false, mImgUrl, "qzone", false, mCallback);
				break;
			case com.zenvafen.matrix_battery.R.id.share_weibo:
				mShareUtil.weiboShare(mImgUrl, "weibo", false, mCallback);
				break;
			case R.id.share_sms:
				mShareUtil.smsShare(false);
				break;
			case R.id.share_clipboard:
				mShareUtil.clipboardShare(false);
				break;
			default:
				break;
			}
			// Runs after any cell, including an id that no case matches. This listener never
			// dismisses the dialog itself.
			if (mListener != null) {
				mListener.onClick();
			}
		}
	};

	public GeneralShareDialog(Activity context, String[] shareItems, String dlgTitle, String title, String content,
	                          String url, String from, String imgUrl, String shareDest, IClickOutListener listener) {
		// Delegates with a null IShareCallback, so the share calls that accept a callback receive
		// null.
		this(context, shareItems, dlgTitle, title, content, url, from, imgUrl, shareDest, listener, null);
	}

	public GeneralShareDialog(Activity context, String[] shareItems, String dlgTitle, String title, String content,
	                          String url, String from, String imgUrl, String shareDest, IClickOutListener listener, IShareCallback callback) {
		mContext = context;
		mItemList = getItemList(shareItems);
		mDlgTitle = dlgTitle;
		mTitle = title;
		mContent = content;
		mUrl = url;
		mFrom = from;
		mImgUrl = imgUrl;
		mShareDest = shareDest;
		mListener = listener;
		mCallback = callback;
		
		// Built once from the constructor values, so every channel in one dialog shares the same
		// title, content, link, image and destination.
		mShareUtil = new ShareUtil(mContext, 
				mTitle, 
				mContent, 
				mUrl, 
				mImgUrl, 
				mFrom, 
				mShareDest);
	}
	
	public ArrayList<ShareItem> getItemList(String[] shareItems) {
		// Keeps the order of the requested names and skips any it does not know. For example,
		// {"qq","foo","sms"} yields two cells, QQ then SMS. A repeated name yields a repeated cell
		// with the same view id.
		ArrayList<ShareItem> itemList = new ArrayList<ShareItem>();
		for (int i = 0; i < shareItems.length; ++i) {
			ShareItem shareItem = null;
			String item = shareItems[i];
			if ("wechat".equals(item)) {
				// Each descriptor pairs a glyph character drawn in an icon typeface with a normal
				// colour resource, a pressed colour resource and a label string.
				shareItem = new ShareItem(com.zenvafen.matrix_battery.R.id.share_wechat, 
						"r",
						TouchPalTypeface.ICON2,
						com.daltedex.battery.R.color.green_500,
						com.daltedex.battery.R.color.green_700,
						com.zenvafen.matrix_battery.R.string.share_general_dlg_wechat,
						mShareItemClickListener);
			} else if("timeline".equals(item)) {
				shareItem = new ShareItem(com.zenvafen.matrix_battery.R.id.share_timeline, 
						"p",
						TouchPalTypeface.ICON2,
						com.daltedex.battery.R.color.teal_500,
						com.daltedex.battery.R.color.teal_700,
						com.zenvafen.matrix_battery.R.string.share_general_dlg_timeline,
						mShareItemClickListener);
			} else if ("qq".equals(item)) {
				shareItem = new ShareItem(com.zenvafen.matrix_battery.R.id.share_qq, 
						"G",
						TouchPalTypeface.ICON1,
						com.daltedex.battery.R.color.highlight_color,
						com.daltedex.battery.R.color.highlight_color,
						com.zenvafen.matrix_battery.R.string.share_general_dlg_qq,
						mShareItemClickListener);
			} else if ("qzone".equals(item)) {
				shareItem = new ShareItem(com.zenvafen.matrix_battery.R.id.share_qzone, 
						"c",
						TouchPalTypeface.ICON1,
						com.daltedex.battery.R.color.yellow_700,
						com.daltedex.battery.R.color.yellow_900,
						com.zenvafen.matrix_battery.R.string.share_general_dlg_qzone,
						mShareItemClickListener);
			} else if ("weibo".equals(item)) {
				shareItem = new ShareItem(com.zenvafen.matrix_battery.R.id.share_weibo, 
						"H",
						TouchPalTypeface.ICON1,
						com.daltedex.battery.R.color.deep_orange_500,
						com.daltedex.battery.R.color.deep_orange_700,
						com.zenvafen.matrix_battery.R.string.share_general_dlg_weibo,
						mShareItemClickListener);
			} else if ("sms".equals(item)) {
				shareItem = new ShareItem(R.id.share_sms, 
						"P",
						TouchPalTypeface.ICON2,
						com.daltedex.battery.R.color.light_green_700,
						com.daltedex.battery.R.color.light_green_900,
						com.zenvafen.matrix_battery.R.string.share_general_dlg_sms,
						mShareItemClickListener);
			} else if ("clipboard".equals(item)) {
				shareItem = new ShareItem(R.id.share_clipboard, 
						"S",
						TouchPalTypeface.ICON3,
						com.daltedex.battery.R.color.blue_700,
						com.daltedex.battery.R.color.blue_900,
						com.zenvafen.matrix_battery.R.string.share_general_dlg_clipboard,
						mShareItemClickListener);
			}
			if (shareItem != null) {
				itemList.add(shareItem);
			}
		}
		return itemList;
	}
	
	public void showDialog() {
		if (mContext == null) {
			return;
		}
		final Dialog dialog = new Dialog(mContext, com.zenvafen.matrix_battery.R.style.dlg_standard_theme);
		View view = LayoutInflater.from(mContext).inflate(com.zenvafen.matrix_battery.R.layout.general_share_dlg, null, false);
		dialog.setContentView(view);
		TextView title = (TextView) dialog.findViewById(com.zenvafen.matrix_battery.R.id.title);
		// The layout's own title text stays unless a non-empty dialog title was given.
		if (title != null && !TextUtils.isEmpty(mDlgTitle)) {
			title.setText(mDlgTitle);
		}
		FixGridLayout gridLayout = (FixGridLayout) dialog.findViewById(com.zenvafen.matrix_battery.R.id.fix_grid_layout);
		// The grid gets a fixed cell height from a dimension resource before any cells are added.
		gridLayout.setCellHeight(DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.general_share_cell_height));
		if (mItemList != null && mItemList.size() > 0) {
			for (ShareItem item : mItemList) {
				gridLayout.addView(item.getShareItem(mContext));
			}
		}
		TextView close = (TextView) dialog.findViewById(com.daltedex.battery.R.id.close);
		if (close != null) {
			close.setTypeface(TouchPalTypeface.ICON2);
			close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// dismiss() does not fire the cancel listener set below, so onCancel is called
					// here explicitly and reaches the listener once per close.
					dialog.dismiss();
					if (mListener != null) {
						mListener.onCancel();
					}
				}
			});
		}
		// Fires on the back key or on a touch outside the dialog, because touch-outside cancelling
		// is turned on below.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				if (mListener != null) {
					mListener.onCancel();
				}
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Describes one share channel and builds its grid cell on demand. The colour and title fields
	 * are resource ids, resolved only when getShareItem runs.
	 */
	private class ShareItem {
		private int mId;
		private String mIconText;
		private Typeface mIconTypeface;
		private int mIconColorId;
		private int mIconPressedColorId;
		private int mTitleId;
		private View.OnClickListener mListener;
		
		public ShareItem(int id, 
							String iconText, 
							Typeface iconTypeface, 
							int iconColorId,
							int iconPressedColorId,
							int titleId,
							View.OnClickListener listener) {
			mId = id;
			mIconText = iconText;
			mIconTypeface = iconTypeface;
			mIconColorId = iconColorId;
			mIconPressedColorId = iconPressedColorId;
			mTitleId = titleId;
			mListener = listener;
		}
		
		public View getShareItem(Context context) {
			RelativeLayout container = new RelativeLayout(context);
			// This view id is what mShareItemClickListener switches on, so it must be the
			// channel's id from getItemList.
			container.setId(mId);
			container.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			final View content = LayoutInflater.from(context).inflate(com.zenvafen.matrix_battery.R.layout.general_share_item, null);
			final TextView icon = (TextView) content.findViewById(com.zenvafen.matrix_battery.R.id.icon);
			icon.setText(mIconText);
			icon.setTypeface(mIconTypeface);
			icon.setTextColor(context.getResources().getColor(mIconColorId));
			
			TextView title = (TextView) content.findViewById(com.zenvafen.matrix_battery.R.id.title);
			title.setText(mTitleId);
			title.setTextColor(context.getResources().getColor(com.daltedex.battery.R.color.black_transparency_600));
			
			// Swaps the icon to the pressed colour on touch down and back to the normal colour on
			// touch up. Returning false leaves the event unconsumed, so the click listener still
			// fires.
			container.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN:
							icon.setTextColor(content.getResources().getColor(mIconPressedColorId));
							break;
						case MotionEvent.ACTION_UP:
							icon.setTextColor(content.getResources().getColor(mIconColorId));
							break;
						default:
							break;
					}
					return false;
				}
			});
			
			// The inflated content does not take clicks itself, so taps are handled by the
			// container that carries the listener.
			content.setClickable(false);
			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			container.addView(content, rlParams);
			
			container.setOnClickListener(mListener);
			return container;
		}
		
		public int getId() {
			return mId;
		}
	}
	
	/**
	 * onClick follows any tap on a share cell, and onCancel follows the close button or a cancel
	 * of the dialog.
	 */
	public interface IClickOutListener {
		void onClick();
		void onCancel();
	}
}
