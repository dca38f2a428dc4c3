/*
 * Binds one nearby module into a list item held by this HolderBase subclass and handles taps on
 * it: a title, an icon, an optional refresh control and up to three person slots. bindHolder
 * stores the activity, adapter, module and person list, and every click handler later reads them,
 * so clicks depend on an earlier bind. For each slot, asyncBind reads the person's stored
 * occurrence string on an io thread and hides the hi button when it matches today's formatted
 * date. Avatar, hi and praise taps first check NearbyManager.isNearbyComplete and open a
 * complete-profile dialog when it fails. The refresh control fetches new users over the network
 * and hands them to the adapter.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daltedex.andes.personalprofile.ProfileUtil;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.nearby.CompleteProfileHintDialogFragment;
import com.daltedex.smartdialer.nearby.GlideRoundTransform;
import com.daltedex.smartdialer.nearby.LeaveMessageDialogFragment;
import com.daltedex.smartdialer.nearby.NearbyManager;
import com.daltedex.smartdialer.nearby.NearbyPersonAdapter;
import com.daltedex.smartdialer.nearby.ReportNearbyDialogFragment;
import com.daltedex.smartdialer.nearby.SincereSelectDialogFragment;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModuleRefreshResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.daltedex.smartdialer.touchlife.util.AppUtils;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.voiceavtor.util.ChatUtil;
import com.daltedex.smartdialer.widget.ColorFilterImageView;
import com.daltedex.smartdialer.widget.PraiseView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holder for a nearby module showing up to three persons.
 */
public class HolderNearbyModule extends HolderBase<NearbyModule>
		implements View.OnClickListener, View.OnLongClickListener {

	private final Context mContext;
	private final Resources mResources;
	private final ImageView mIcon;
	private final TextView mModuleName;
	private final TextView mRefreshIcon;
	private final TextView mRefreshText;
	/**
	 * Slot root views. Index i in this array and in every array below is the same on-screen slot
	 * and matches mPersons.get(i), so all these arrays stay at length three together.
	 */
	private final View[] mItems = new View[3];
	/**
	 * Avatar images loaded by Glide. At bind time they get a click listener that opens the profile
	 * and a long-click listener that opens the report dialog.
	 */
	private final ColorFilterImageView[] mAvatars=new ColorFilterImageView[3];
	/**
	 * Hi buttons. Their text, colour and background follow the module name, and only asyncBind
	 * sets their visibility.
	 */
	private final TextView[] mHis=new TextView[3];
	private final TextView[] mGenders=new TextView[3];
	private final TextView[] mAges=new TextView[3];
	private final TextView[] mDistances=new TextView[3];
	private final TextView[] mPraises=new TextView[3];
	private final TextView[] mPraiseIcons=new TextView[3];
	/**
	 * Status line for each slot, filled from person.subText and hidden when that text is empty.
	 */
	private final TextView[] mStatuss=new TextView[3];
	/**
	 * Praise tap targets; a tap on the one in slot i calls doPraise(i).
	 */
	private final View[] mPraiseContainers=new View[3];

	/**
	 * Cast from the Object passed to bindHolder. It builds the avatar transform, resolves strings
	 * and hosts every dialog through its support fragment manager.
	 */
	private AppCompatActivity mActivity;
	private NearbyModule mModule;
	/**
	 * Gets update after a praise and refreshModule after a successful refresh.
	 */
	private NearbyPersonAdapter mAdapter;
	/**
	 * Holds the module's own userList reference, so changes praiseUI makes to a person show in
	 * that list. bindHolder replaces it only when the new list is non-empty and otherwise keeps
	 * the previous list.
	 */
	private List<NearbyPerson> mPersons;

	/**
	 * Formatted again at each asyncBind, in the default locale's date style. asyncBind hides a hi
	 * button only when the stored occurrence string equals this one exactly.
	 */
	private String today = DateFormat.getDateInstance().format(new Date());

	/**
	 * Looks up the fixed three-slot layout once. Only the refresh icon and refresh text get their
	 * click listener here; slot listeners are attached in bindHolder as slots are filled.
	 */
	public HolderNearbyModule(View itemView) {
		super(itemView);
		mContext = itemView.getContext();
		mResources = itemView.getResources();
		mIcon = ((ImageView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_icon));
		mModuleName = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_name));
		mRefreshIcon = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_refresh_icon));
		// The refresh icon is a TextView whose typeface is set once here, not on every bind.
		mRefreshIcon.setTypeface(TouchPalTypeface.ICON1_V6);
		mRefreshIcon.setOnClickListener(this);
		mRefreshText = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_refresh_text));
		mRefreshText.setOnClickListener(this);

		mItems[0] = itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item1);
		mItems[1] = itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item2);
		mItems[2] = itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item3);

		mGenders[0] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item1_sex_icon));
		mGenders[1] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item2_sex_icon));
		mGenders[2] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item3_sex_icon));

		mAges[0] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item1_age));
		mAges[1] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item2_age));
		mAges[2] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item3_age));

		mDistances[0] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item1_distance));
		mDistances[1] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item2_distance));
		mDistances[2] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item3_distance));

		mPraises[0] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item1_praise));
		mPraises[1] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item2_praise));
		mPraises[2] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item3_praise));

		mPraiseIcons[0] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item1_praise_icon));
		mPraiseIcons[1] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item2_praise_icon));
		mPraiseIcons[2] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item3_praise_icon));

		mPraiseContainers[0] = itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item1_praise_container);
		mPraiseContainers[1] = itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item2_praise_container);
		mPraiseContainers[2] = itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item3_praise_container);

		mAvatars[0] = (ColorFilterImageView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item1_avatar);
		mAvatars[1] = (ColorFilterImageView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item2_avatar);
		mAvatars[2] = (ColorFilterImageView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item3_avatar);

		mStatuss[0] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item1_status));
		mStatuss[1] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item2_status));
		mStatuss[2] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item3_status));

		mHis[0] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item1_hi));
		mHis[1] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item2_hi));
		mHis[2] = ((TextView) itemView.findViewById(com.zenvafen.matrix_battery.R.id.holder_nearby_module_item3_hi));
	}

	@Override
	public void bindHolder(NearbyModule module, Object activity, Object adapter){
		// The base binding runs first, before this holder reads the module.
		super.bindHolder(module, activity, adapter);
		TLog.i(TAG, "module = [%s]", module);
		mActivity = (AppCompatActivity) activity;
		mAdapter = (NearbyPersonAdapter) adapter;
		// All three slots are hidden first, so slots left over from a previous bind stay hidden
		// after a null module, an empty list or a shorter list. INVISIBLE keeps their space in the
		// layout. For example, a two-person module leaves slot three invisible.
		for (View view : mItems) {
			view.setVisibility(View.INVISIBLE);
		}

		TLog.d(TAG, "bindHolder : module=[%s]", module);
		// A null module returns with every slot hidden. The title, icon, refresh state, mModule
		// and mPersons from the previous bind stay as they were.
		if (module == null){
			return;
		}

		mModule = module;
		mModuleName.setText(module.title);
		Glide.with(itemView.getContext())
				.load(module.iconUrl)
				.into(mIcon);
		// Only a changeDisable of exactly 1 hides the refresh icon and text. Any other value shows
		// them again, which a recycled view needs.
		if (mModule.changeDisable == 1){
			mRefreshIcon.setVisibility(View.GONE);
			mRefreshText.setVisibility(View.GONE);
		} else {
			mRefreshIcon.setVisibility(View.VISIBLE);
			mRefreshText.setVisibility(View.VISIBLE);
			// A module named "sincere" tints the refresh control pink_400 and every other module
			// light_blue_500. The same name test picks the hi button style below.
			if (TextUtils.equals(mModule.name, "sincere")) {
				mRefreshIcon.setTextColor(mResources.getColor(com.daltedex.battery.R.color.pink_400));
				mRefreshText.setTextColor(mResources.getColor(com.daltedex.battery.R.color.pink_400));
			} else {
				mRefreshIcon.setTextColor(mResources.getColor(com.daltedex.battery.R.color.light_blue_500));
				mRefreshText.setTextColor(mResources.getColor(com.daltedex.battery.R.color.light_blue_500));
			}
		}
		final List<NearbyPerson> userList = module.userList;
		// With no persons the method stops here, so mPersons is not replaced and no asyncBind
		// starts.
		if (userList == null || userList.size() <= 0){
			return;
		}

		mPersons = userList;
		// At most three persons are shown. A list of five fills slots 0, 1 and 2, and the other
		// two are not bound.
		for (int i = 0; i < userList.size() && i < 3; i++){
			// Listeners are attached only as slots get filled, so a slot that no bind has filled
			// has no click handling.
			mAvatars[i].setOnClickListener(this);
			mAvatars[i].setOnLongClickListener(this);
			mHis[i].setOnClickListener(this);

			if (TextUtils.equals(mModule.name, "sincere")) {
				mHis[i].setText(com.zenvafen.matrix_battery.R.string.sincere_play);
				mHis[i].setTextColor(mResources.getColor(com.daltedex.battery.R.color.pink_400));
				mHis[i].setBackgroundResource(com.zenvafen.matrix_battery.R.drawable.button_bg_sincere);
			} else {
				mHis[i].setText(com.zenvafen.matrix_battery.R.string.nearby_item_hi_text);
				mHis[i].setTextColor(mResources.getColor(com.daltedex.battery.R.color.light_blue_500));
				mHis[i].setBackgroundResource(com.zenvafen.matrix_battery.R.drawable.button_bg_positive);
			}

			mItems[i].setVisibility(View.VISIBLE);

			final NearbyPerson person = userList.get(i);

			// Each avatar is loaded asynchronously through GlideRoundTransform, which is built
			// from the activity.
			Glide.with(itemView.getContext())
					.load(person.avatar)
					.bitmapTransform(new GlideRoundTransform(mActivity))
					.into(mAvatars[i]);
			// An empty or null subText hides the status line. Otherwise the line is shown again,
			// which undoes a hide left by an earlier person in this slot.
			if (TextUtils.isEmpty(person.subText)){
				mStatuss[i].setVisibility(View.GONE);
			} else {
				mStatuss[i].setText(person.subText);
				mStatuss[i].setVisibility(View.VISIBLE);
			}

			// Gender is compared with the localized male string. Any other non-empty value is
			// drawn with the female icon and colours. A slot recycled from a person without a
			// gender is shown again.
			if (TextUtils.isEmpty(person.gender)) {
				mGenders[i].setVisibility(View.GONE);
			} else if (TextUtils.equals(mActivity.getString(com.zenvafen.matrix_battery.R.string.nearby_male_text), person.gender)){
				mGenders[i].setVisibility(View.VISIBLE);
				mGenders[i].setTypeface(TouchPalTypeface.ICON3_V6);
				mGenders[i].setText(com.zenvafen.matrix_battery.R.string.male);
				mGenders[i].setTextColor(mResources.getColor(com.zenvafen.matrix_battery.R.color.nearby_azure));
				mAges[i].setTextColor(mResources.getColor(com.zenvafen.matrix_battery.R.color.nearby_azure));
			} else {
				mGenders[i].setVisibility(View.VISIBLE);
				mGenders[i].setTypeface(TouchPalTypeface.ICON3_V6);
				mGenders[i].setText(com.zenvafen.matrix_battery.R.string.female);
				mGenders[i].setTextColor(mResources.getColor(com.zenvafen.matrix_battery.R.color.nearby_warm_pink_two));
				mAges[i].setTextColor(mResources.getColor(com.zenvafen.matrix_battery.R.color.nearby_warm_pink));
			}

			// The age text is set for every person after the gender branch has chosen its colour.
			mAges[i].setText(person.ageGroup);

			mDistances[i].setText(person.distance);
			// A count of zero or less hides the number, but the praise icon stays; praiseUI shows
			// the number again after a praise.
			if (person.praiseCount <= 0){
				mPraises[i].setVisibility(View.GONE);
			} else {
				mPraises[i].setVisibility(View.VISIBLE);
				mPraises[i].setText(String.valueOf(person.praiseCount));
			}

			mPraiseIcons[i].setTypeface(TouchPalTypeface.ICON4_V6);

			// canBePraise == 1 draws white text and any other value draws pink_300. doPraise
			// treats 0 as already praised.
			if (person.canBePraise == 1){
				mPraises[i].setTextColor(mResources.getColor(com.daltedex.battery.R.color.white));
				mPraiseIcons[i].setTextColor(mResources.getColor(com.daltedex.battery.R.color.white));
			} else {
				mPraiseIcons[i].setTextColor(mResources.getColor(com.daltedex.battery.R.color.pink_300));
				mPraises[i].setTextColor(mResources.getColor(com.daltedex.battery.R.color.pink_300));
			}

			// asyncBind runs only after mPersons points at this list, because it captures that
			// reference to reject stale results.
			mPraiseContainers[i].setOnClickListener(this);
			asyncBind(i);
		}
	}

	/**
	 * Applies a praise locally. The shared person object gets praiseCount plus one and canBePraise
	 * 0, so a later bind shows that person as already praised. For example, a count of 0 that
	 * bindHolder hid becomes visible as "1". The adapter is then told through update.
	 */
	private void praiseUI(int i){
		TLog.d(TAG, "praiseUI i=[%d]", i);
		final NearbyPerson person = mPersons.get(i);
		person.praiseCount++;
		person.canBePraise = 0;
		mPraises[i].setVisibility(View.VISIBLE);
		mPraises[i].setText(String.valueOf(person.praiseCount));
		mPraises[i].setTextColor(mResources.getColor(com.daltedex.battery.R.color.pink_400));
		mPraiseIcons[i].setTextColor(mResources.getColor(com.daltedex.battery.R.color.pink_400));
		// Shows a PraiseView of kind Others on this slot's praise icon.
		new PraiseView(mActivity).show(mPraiseIcons[i], PraiseView.PraiseKind.Others);
		mAdapter.update(person);
	}

	/**
	 * Decides whether one slot's hi button is shown. The occurrence lookup runs on an io thread,
	 * and the result is applied on the main thread.
	 */
	private void asyncBind(int itemPosition){
		// Captured so that onNext can tell whether the holder was rebound to another list while
		// the lookup ran.
		final List<NearbyPerson> persons = mPersons;
		Observable.just(itemPosition)
				.subscribeOn(Schedulers.io())
				.map(new Func1<Integer, StatusStruct>() {
							 @Override
							 public StatusStruct call(Integer position) {
								 final StatusStruct statusStruct = new StatusStruct();
								 statusStruct.itemPosition = position;
								 final NearbyPerson person = persons.get(position);
								 final String lastTime = NearbyManager.getInst().getOccurrence(person.userId);
								 today = DateFormat.getDateInstance().format(new Date());
								 TLog.d(TAG, "asyncBind : lastTime=[%s], today=[%s]", lastTime, today);
								 // TextUtils.equals treats null against a string as unequal, so a
								 // null lastTime leaves the button visible. A lastTime equal to
								 // today's string gives isSendHi true and hides the button.
								 statusStruct.isSendHi = TextUtils.equals(lastTime, today);
								 return statusStruct;
							 }
						 }
				)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<StatusStruct>() {
							   @Override
							   public void onCompleted() {
							   }

							   @Override
							   public void onError(Throwable e) {
								   // On error, the hi button keeps the visibility it already had.
								   TLog.printStackTrace(e);
							   }

							   @Override
							   public void onNext(StatusStruct statusStruct) {
								   // A result for persons this holder no longer shows is dropped.
								   if (persons != mPersons) return;
								   // The slot index travels inside the StatusStruct, so each of up
								   // to three lookups running at once updates its own button.
								   if (statusStruct.isSendHi) {
									   mHis[statusStruct.itemPosition].setVisibility(View.GONE);
								   } else{
									   mHis[statusStruct.itemPosition].setVisibility(View.VISIBLE);
								   }
							   }
						   }
				);
	}

	/**
	 * Routes every registered tap by view id. The item1, item2 and item3 ids map to slot indexes
	 * 0, 1 and 2.
	 */
	@Override
	public void onClick(View v) {

		// A tap that AppUtils.isFastClick(300) flags is dropped before dispatch, for every id
		// including refresh.
		if(AppUtils.isFastClick(300)){
			return;
		}

		switch (v.getId()){
			case com.zenvafen.matrix_battery.R.id.holder_nearby_module_item1_avatar:
				onClickAvatar(v, 0);
				break;
			case com.zenvafen.matrix_battery.R.id.holder_nearby_module_item1_praise_container:
				doPraise(0);
				break;
			case com.zenvafen.matrix_battery.R.id.holder_nearby_module_item1_hi:
				onClickHi(0);
				break;
			case com.zenvafen.matrix_battery.R.id.holder_nearby_module_item2_avatar:
				onClickAvatar(v, 1);
				break;
			case com.zenvafen.matrix_battery.R.id.holder_nearby_module_item2_praise_container:
				doPraise(1);
				break;
			case com.zenvafen.matrix_battery.R.id.holder_nearby_module_item2_hi:
				onClickHi(1);
				break;
			case com.zenvafen.matrix_battery.R.id.holder_nearby_module_item3_avatar:
				onClickAvatar(v, 2);
				break;
			case com.zenvafen.matrix_battery.R.id.holder_nearby_module_item3_praise_container:
				doPraise(2);
				break;
			case com.zenvafen.matrix_battery.R.id.holder_nearby_module_item3_hi:
				onClickHi(2);
				break;
			// The icon and the text trigger the same refresh. It reads mModule.name, so it needs a
			// module stored by an earlier non-null bind.
			case com.zenvafen.matrix_battery.R.id.holder_nearby_module_refresh_icon:
			case com.zenvafen.matrix_battery.R.id.holder_nearby_module_refresh_text:
				refresh(mModule.name);
				StatRecorder.record("path_nearby_person", "nearby_person_behaviour",
						v.getContext().getString(com.zenvafen.matrix_battery.R.string.nearby_click_module_refresh, mModule.name));
				break;
			default:
				break;
		}
	}

	/**
	 * Praises the person in slot i after two gates. An incomplete nearby profile opens the praise
	 * hint dialog. A person with canBePraise 0 gets a toast and a failure statistic.
	 */
	private void doPraise(int i) {
		// Guards slot indexes past the end of the list; with two persons, i = 2 returns with no
		// effect.
		if (i > mPersons.size() - 1){
			return;
		}
		final NearbyPerson person = mPersons.get(i);

		if(!NearbyManager.getInst().isNearbyComplete()){
			showCompleteProfileDialog(CompleteProfileHintDialogFragment.KIND_PRAISE, person.avatar);
		} else {
			if (person.canBePraise == 0){
				ToastUtil.showMessage(mActivity, mActivity.getString(com.zenvafen.matrix_battery.R.string.nearby_support_toast_text), Toast.LENGTH_SHORT);
				StatRecorder.record("path_nearby_person", "nearby_person_behaviour",
						mContext.getString(com.zenvafen.matrix_battery.R.string.nearby_click_praise_fail, mModule.name));
				return;
			}

			// The count and colours change before the request is sent, and this method does not
			// read the request's outcome.
			praiseUI(i);

			NearbyManager.getInst().praise(person.userId);
			StatRecorder.record("path_nearby_person", "nearby_person_behaviour",
					mContext.getString(com.zenvafen.matrix_battery.R.string.nearby_click_praise_success, mModule.name));
		}
	}

	/**
	 * Long-pressing an avatar opens the report dialog for that slot's person. If the slot is
	 * beyond the list, it returns false and leaves the event unconsumed; otherwise the event is
	 * consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()){
			case com.zenvafen.matrix_battery.R.id.holder_nearby_module_item1_avatar:
				if (mPersons.size() < 1) {
					return false;
				} else {
					showReportDialog(mPersons.get(0));
					break;
				}
			case com.zenvafen.matrix_battery.R.id.holder_nearby_module_item2_avatar:
				if (mPersons.size() < 2) {
					return false;
				} else {
					showReportDialog(mPersons.get(1));
					break;
				}
			case com.zenvafen.matrix_battery.R.id.holder_nearby_module_item3_avatar:
				if (mPersons.size() < 3) {
					return false;
				} else {
					showReportDialog(mPersons.get(2));
					break;
				}
		}
		// Reached by every avatar case that opened a dialog and by any other id.
		return true;
	}

	/**
	 * Refreshes this module's users for the given module name. The chain spins the refresh icon on
	 * the main thread and sends the request on io. It drops unusable responses, passes the rest
	 * through excludeContacts, and returns to the main thread to hand the result to the adapter.
	 */
	private void  refresh(String name){
		// Subscribing on the main thread makes the following map, which starts an ObjectAnimator,
		// run on the UI thread.
		Observable.just(name)
				.subscribeOn(AndroidSchedulers.mainThread())
				.map(new Func1<String, String>() {
					@Override
					public String call(String s) {
						// Turns the icon once, from 0 to 360 degrees over 600 ms. RESTART only
						// matters for repeats, and no repeat count is set here.
						final ObjectAnimator animator = ObjectAnimator.ofFloat(mRefreshIcon, "rotation", 0f, 360f);
						animator.setDuration(600);
						animator.setRepeatMode(ObjectAnimator.RESTART);
						animator.start();
						return s;
					}
				})
				.observeOn(Schedulers.io())
				.flatMap(new Func1<String, Observable<NearbyModuleRefreshResponse>>() {
					@Override
					public Observable<NearbyModuleRefreshResponse> call(String s) {
						// Runs on an io thread because of the preceding observeOn. The look-sex
						// preference is read fresh for each refresh, with an empty string as its
						// default.
						String lookSex = PrefUtil.getKeyString("nearby_persons_look_sex", "");
						return NetHandler.getInst().refreshNearbyModuleUsers(s, lookSex);
					}
				})
				.filter(new Func1<NearbyModuleRefreshResponse, Boolean>() {
					@Override
					public Boolean call(NearbyModuleRefreshResponse response) {
						TLog.d(TAG, "refresh : filter response=[%s]", response);
						// Only a non-null response with RESULT_OK and a non-empty userList passes.
						// Anything else completes the chain without onNext, so the adapter is left
						// unchanged.
						return response != null && response.resultCode == NetHandler.RESULT_OK
								&& response.result != null && response.result.userList != null && response.result.userList.size() > 0;
					}
				})
				.map(new Func1<NearbyModuleRefreshResponse, NearbyModuleRefreshResponse>() {
					@Override
					public NearbyModuleRefreshResponse call(NearbyModuleRefreshResponse moduleResponse) {
						// Still on io. The response this call returns, not the original one, is
						// what reaches the adapter.
						return NearbyManager.getInst().excludeContacts(moduleResponse);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<NearbyModuleRefreshResponse>() {
					@Override
					public void onCompleted() {
					}

					// Errors from the request or from any step of the chain are logged here.
					@Override
					public void onError(Throwable e) {
						TLog.printStackTrace(e);
						mRefreshIcon.clearAnimation();
					}

					@Override
					public void onNext(NearbyModuleRefreshResponse response) {
						mRefreshIcon.clearAnimation();
						// Hands the new module data to the adapter; this holder does not rebind
						// itself here.
						mAdapter.refreshModule(response.result);
					}
				});
	}

	/**
	 * commitAllowingStateLoss lets the transaction run even after the activity has saved its
	 * state, instead of throwing. The dialog is tagged with its class simple name, the same
	 * pattern every dialog here uses.
	 */
	private void showCompleteProfileDialog(@CompleteProfileHintDialogFragment.CompleteProfileHintKindSpec int kind, String avatar) {
		final CompleteProfileHintDialogFragment dialog = CompleteProfileHintDialogFragment.newInstance(kind, avatar);
		mActivity.getSupportFragmentManager().beginTransaction().add(dialog, CompleteProfileHintDialogFragment.class.getSimpleName()).commitAllowingStateLoss();
	}

	/**
	 * Hi tap for slot i. With an incomplete nearby profile, the hint dialog's kind depends on
	 * whether the module is "sincere". Otherwise a sincere module opens
	 * SincereSelectDialogFragment and any other opens LeaveMessageDialogFragment, and both log the
	 * same send-hi statistic.
	 */
	private void onClickHi(int i) {
		final NearbyPerson person = mPersons.get(i);

		if(!NearbyManager.getInst().isNearbyComplete()) {
			if (TextUtils.equals(mModule.name, "sincere")) {
				showCompleteProfileDialog(CompleteProfileHintDialogFragment.KIND_SINCERE, person.avatar);
			} else {
				showCompleteProfileDialog(CompleteProfileHintDialogFragment.KIND_HI, person.avatar);
			}
		} else {
			if (TextUtils.equals(mModule.name, "sincere")){
				final SincereSelectDialogFragment dialog = SincereSelectDialogFragment.newInstance(person);
				mActivity.getSupportFragmentManager().beginTransaction().add(dialog, SincereSelectDialogFragment.class.getSimpleName()).commitAllowingStateLoss();
				StatRecorder.record("path_nearby_person", "nearby_person_behaviour",
						mContext.getString(com.zenvafen.matrix_battery.R.string.nearby_click_send_hi, mModule.name));
			} else {
				final LeaveMessageDialogFragment dialog = LeaveMessageDialogFragment.newInstance(person);
				mActivity.getSupportFragmentManager().beginTransaction().add(dialog, LeaveMessageDialogFragment.class.getSimpleName()).commitAllowingStateLoss();
				StatRecorder.record("path_nearby_person", "nearby_person_behaviour",
						mContext.getString(com.zenvafen.matrix_battery.R.string.nearby_click_send_hi, mModule.name));
			}
		}
	}

	/**
	 * Avatar tap. With an incomplete nearby profile, a KIND_PROFILE hint dialog is shown.
	 * Otherwise the profile is opened and the look-profile statistic is logged right away, not
	 * after the profile starts.
	 */
	private void onClickAvatar(View view, int i) {
		final NearbyPerson person = mPersons.get(i);
		if(!NearbyManager.getInst().isNearbyComplete()){
			showCompleteProfileDialog(CompleteProfileHintDialogFragment.KIND_PROFILE, person.avatar);
		} else {
			enterProfile(person);
			StatRecorder.record("path_nearby_person", "nearby_person_behaviour",
					mContext.getString(com.zenvafen.matrix_battery.R.string.nearby_click_look_profile, mModule.name));
		}
	}

	/**
	 * Saves the user source, then starts the profile screen. No observeOn follows subscribeOn, so
	 * both the save and startProfileWithFrom run on the io thread.
	 */
	private void enterProfile(NearbyPerson person) {
		Observable.just(person)
				.subscribeOn(Schedulers.io())
				.map(new Func1<NearbyPerson, NearbyPerson>() {
					@Override
					public NearbyPerson call(NearbyPerson person) {
						ChatUtil.saveUserSource(person.userId, 5);
						return person;
					}
				})
				.subscribe(new Subscriber<NearbyPerson>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						TLog.printStackTrace(e);
					}

					@Override
					public void onNext(NearbyPerson person) {
						ProfileUtil.startProfileWithFrom(mContext, person.userId, 8);
					}
				});
	}

	/**
	 * Long-press target. The dialog goes through the activity's support fragment manager with the
	 * same state-loss-tolerant commit as the other dialogs.
	 */
	private void showReportDialog(NearbyPerson person){
		final ReportNearbyDialogFragment dialog = ReportNearbyDialogFragment.newInstance(person);
		mActivity.getSupportFragmentManager().beginTransaction().add(dialog, ReportNearbyDialogFragment.class.getSimpleName()).commitAllowingStateLoss();
	}

	/**
	 * Carries one hi lookup result from the io thread to the main thread: the slot index, and
	 * whether the stored occurrence equals today.
	 */
	private static class StatusStruct{
		int itemPosition;
		boolean isSendHi;

		@Override
		public String toString() {
			return "StatusStruct{" +
					"itemPosition=" + itemPosition +
					", isSendHi=" + isSendHi +
					'}';
		}
	}
}
