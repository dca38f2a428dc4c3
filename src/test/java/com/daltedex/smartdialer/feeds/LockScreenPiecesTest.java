/*
 * Tests lock-screen UI pieces on a TPDTabActivity built fresh before each test: the two-button
 * dialog fragment, the delete menu popup and the switch row. show puts the button texts into the
 * fragment's arguments, attaches the listener, shows it through the support fragment manager and
 * drains the main looper, so getDialog returns a showing dialog. The switch-row test traces how
 * FateLockScreenSwitchLayout reads and writes PrefUtil keys. It covers the user's stored type
 * under FATE_LOCK_SCREEN_TYPE_SP_KEY, the "is_use_net_lock_screen_switch_key" flag, and the
 * server's value under "net_lock_screen_switch_key".
 */
package com.daltedex.smartdialer.feeds;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.feeds.view.FateLockScreenSwitchLayout;
import com.daltedex.smartdialer.feeds.view.LockScreenDeleteMenuPopup;
import com.daltedex.smartdialer.feeds.view.TwoButtonLockScreenDialog;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.daltedex.smartdialer.widget.TSwitchNew;
import com.zenvafen.matrix_battery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class LockScreenPiecesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TPDTabActivity mActivity;

    @Before
    public void setUp() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent resumes the real tab screen, so the fragments have a manager and the
        // popup has an attached anchor view.
        mActivity = Robolectric.buildActivity(TPDTabActivity.class, launcher).setup().get();
    }

    private TwoButtonLockScreenDialog show(TwoButtonLockScreenDialog.DialogEventListener listener) {
        TwoButtonLockScreenDialog dialog = new TwoButtonLockScreenDialog();
        Bundle args = new Bundle();
        args.putCharSequence(TwoButtonLockScreenDialog.KEY_BUTTON_TEXT_LEFT, "再想想");
        args.putCharSequence(TwoButtonLockScreenDialog.KEY_BUTTON_TEXT_RIGHT, "关闭锁屏");
        dialog.setArguments(args);
        dialog.setDialogEventListener(listener);
        // A fragment's show is committed later; idling the main looper runs the commit before the
        // dialog is looked up.
        dialog.show(mActivity.getSupportFragmentManager(), TwoButtonLockScreenDialog.TAG);
        idleMainLooper();
        return dialog;
    }

    @Test
    public void twoButtonDialogHandsItsButtonsToTheListenerAndKeepsBack() {
        final List<String> clicks = new ArrayList<>();
        TwoButtonLockScreenDialog fragment = show(new TwoButtonLockScreenDialog.DialogEventListener() {
            @Override
            public void onLeftButtonClick(DialogFragment dialog) {
                clicks.add("left");
            }

            @Override
            public void onRightButtonClick(DialogFragment dialog) {
                clicks.add("right");
                dialog.dismiss();
            }
        });
        Dialog dialog = fragment.getDialog();
        Button left = (Button) dialog.findViewById(com.daltedex.battery.R.id.btn_left);
        assertEquals("再想想", left.getText().toString());
        assertEquals("关闭锁屏", ((Button) dialog.findViewById(com.daltedex.battery.R.id.btn_right)).getText().toString());

        // A full back press, down then up, is sent first, and the dialog still showing at the
        // check below proves back does not close it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The left listener does not dismiss, so the dialog stays; only the right listener calls
        // dismiss.
        left.performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(com.daltedex.battery.R.id.btn_right).performClick();
        // Dismissal goes through the fragment manager, so the looper is idled before the check.
        idleMainLooper();
        assertFalse(dialog.isShowing());
        // Records that each button reached its own listener method, once and in click order.
        assertEquals("[left, right]", clicks.toString());

        // without a listener a button closes the dialog
        Dialog plain = show(null).getDialog();
        plain.findViewById(com.daltedex.battery.R.id.btn_left).performClick();
        idleMainLooper();
        assertFalse(plain.isShowing());
    }

    @Test
    public void twoButtonDialogSetNotCancelableStaysOnATouchOutside() {
        TwoButtonLockScreenDialog fragment = new TwoButtonLockScreenDialog();
        // Made non-cancelable before show; an ACTION_OUTSIDE touch then leaves the dialog showing.
        fragment.setCancelable(false);
        fragment.show(mActivity.getSupportFragmentManager(), TwoButtonLockScreenDialog.TAG);
        idleMainLooper();
        Dialog dialog = fragment.getDialog();
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idleMainLooper();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void deletePopupClosesThenTellsOfTheRecordOption() {
        final List<View> clicked = new ArrayList<>();
        final LockScreenDeleteMenuPopup popup = new LockScreenDeleteMenuPopup(mActivity);
        popup.setOnOptionItemClickListener(new LockScreenDeleteMenuPopup.OnOptionItemClickListener() {
            @Override
            public void onRecordOptionItemClick(View view) {
                // Checked inside the callback: the popup is already closed when the listener is
                // told of the click.
                assertFalse(popup.isShowing());
                clicked.add(view);
            }
        });
        // Anchored below the personal tab of the resumed activity.
        popup.showAsDropDown(mActivity.findViewById(R.id.tab_personal));
        assertTrue(popup.isShowing());
        View option = popup.getContentView().findViewById(R.id.option_record_tv);
        option.performClick();
        assertEquals(1, clicked.size());
        // The listener receives the clicked option view itself.
        assertSame(option, clicked.get(0));
    }

    @Test
    public void fateSwitchRowStoresTheLockScreenAndItsType() {
        FateLockScreenSwitchLayout row = new FateLockScreenSwitchLayout(mActivity);
        TSwitchNew lockScreen = (TSwitchNew) row.findViewById(R.id.news_lockScreen_switch);
        TSwitchNew type = (TSwitchNew) row.findViewById(R.id.news_lockScreen_type_switch);
        View typeRow = row.findViewById(R.id.LinearLayout_screen_lock_type);
        // nothing chosen yet: the server's value (none: 0) says on, with its type
        assertTrue(lockScreen.isChecked());
        // A type value of 0 shows both switches on with the type row visible.
        assertTrue(type.isChecked());
        assertEquals(View.VISIBLE, typeRow.getVisibility());

        // Switching off stores type -2 and clears the is_use_net flag, so later rows take the
        // user's choice over the server's.
        lockScreen.performClick();
        assertFalse(lockScreen.isChecked());
        assertEquals(View.GONE, typeRow.getVisibility());
        // The default of 99 makes a missing key fail rather than match.
        assertEquals(-2, PrefUtil.getKeyInt(FateLockScreenSwitchLayout.FATE_LOCK_SCREEN_TYPE_SP_KEY, 99));
        assertFalse(PrefUtil.getKeyBoolean("is_use_net_lock_screen_switch_key", true));
        lockScreen.performClick();
        // Switching on again stores 0, and turning the type switch off stores 1; so 0 is on with
        // the type checked, 1 is on with it unchecked, and -2 is off.
        assertEquals(0, PrefUtil.getKeyInt(FateLockScreenSwitchLayout.FATE_LOCK_SCREEN_TYPE_SP_KEY, 99));
        type.performClick();
        assertEquals(1, PrefUtil.getKeyInt(FateLockScreenSwitchLayout.FATE_LOCK_SCREEN_TYPE_SP_KEY, 99));

        // a new row shows the user's choice, not the server's
        PrefUtil.setKey("net_lock_screen_switch_key", -1);
        FateLockScreenSwitchLayout again = new FateLockScreenSwitchLayout(mActivity);
        // Stored type 1 gives the lock screen switch on and the type switch off, even though the
        // server's value is now -1.
        assertTrue(((TSwitchNew) again.findViewById(R.id.news_lockScreen_switch)).isChecked());
        assertFalse(((TSwitchNew) again.findViewById(R.id.news_lockScreen_type_switch)).isChecked());

        // while the server's value is in use, refreshView shows it
        PrefUtil.setKey("is_use_net_lock_screen_switch_key", true);
        again.refreshView();
        // The server's -1 shows the lock screen off and hides the type row.
        assertFalse(((TSwitchNew) again.findViewById(R.id.news_lockScreen_switch)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.LinearLayout_screen_lock_type).getVisibility());
    }
}
