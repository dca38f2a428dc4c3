/*
 * Tests the withdraw flow end to end against a local ApiServer. setUp starts a fresh server for
 * each test and points the app's API domain and SIM number at it, and tearDown stops it. Tests
 * open WithdrawActivity, the WithdrawBindDialog it shows by tag, VerifyUserInfoActivity and
 * WithdrawHistoryActivity, and click their views. They wait on async answers with waitFor, then
 * check the screens and the server's stored user through userByPhone and cash(). Sign-in is per
 * test, so a test that skips it meets the server's refusal.
 */
package com.daltedex.smartdialer.pay.withdraw;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.pages.fragments.ErrorFragment;
import com.daltedex.smartdialer.pay.withdraw.view.AlipayResultFragment;
import com.daltedex.smartdialer.pay.withdraw.view.WithdrawBindDialog;
import com.daltedex.smartdialer.pay.withdraw.view.WithdrawFragment;
import com.daltedex.smartdialer.pay.withdraw.view.WithdrawHistoryActivity;
import com.daltedex.smartdialer.retrofit.model.withdraw.AccountModel;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.zenvafen.matrix_battery.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import stub.device.Device;
import stub.device.Screens;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.device.Screens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    private static final String NUMBER = "+8613800000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        Device.pointHost(app, ServicePrefManager.getInst().getApiDomain(), server.address());
        Device.simNumber(app, NUMBER);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Signs in as NUMBER, the SIM number setUp set.
     */
    private void signIn() throws InterruptedException {
        AccountUtil.login(app, "test");
        Screens.signIn(null);
    }

    /**
     * Whichever fragment fills fragment_container, null until the activity has placed one after
     * the server's answer.
     */
    private static Fragment page(WithdrawActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private WithdrawActivity openWithdraw() throws InterruptedException {
        // setup() runs create, start and resume, but the page arrives only once the balance
        // request is answered, hence the wait.
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        waitFor(() -> page(activity) != null);
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Looks the dialog up by the same tag that is used when it is shown, so this turns null once
     * it is dismissed.
     */
    private static WithdrawBindDialog dialog(WithdrawActivity activity) {
        return (WithdrawBindDialog) activity.getSupportFragmentManager().findFragmentByTag("WithdrawBindDialog");
    }

    /**
     * The server's balance in hundredths. The 12.34 shown at start is 1234, so withdrawing 10.00
     * leaves 234.
     */
    private int cash() throws Exception {
        return server.userByPhone(NUMBER).getInt("cash");
    }

    @Test
    public void withdrawScreenShowsTheServersBalanceAndAmounts() throws Exception {
        signIn();
        WithdrawActivity activity = openWithdraw();
        assertEquals("零钱提现", text(activity, R.id.title));
        assertTrue(page(activity) instanceof WithdrawFragment);
        assertEquals("12.34", text(activity, R.id.withdraw_balance));
        RadioGroup amounts = activity.findViewById(R.id.withdraw_amounts);
        assertEquals(3, amounts.getChildCount());
        assertEquals("1.00元", ((TextView) amounts.getChildAt(0)).getText().toString());
        // The first amount is checked by default, so pressing withdraw_btn without choosing
        // withdraws 1.00, as the second withdraw below relies on.
        assertEquals(amounts.getChildAt(0).getId(), amounts.getCheckedRadioButtonId());
        assertTrue(amounts.getChildAt(1).isEnabled());
        assertFalse(amounts.getChildAt(2).isEnabled()); // 50.00 is more than the balance

        activity.findViewById(R.id.right).performClick();
        // Screens.started yields the intent that launched the given activity; the verify step
        // below builds its activity from it.
        Screens.started(WithdrawHistoryActivity.class);
    }

    @Test
    public void serverErrorShowsTheErrorPageAndRetryLoads() throws Exception {
        WithdrawActivity activity = openWithdraw(); // signed out: the server refuses
        assertTrue(page(activity) instanceof ErrorFragment);

        // Signing in after the error page and then retrying must load with the new session.
        signIn();
        activity.findViewById(R.id.error_page_retry).performClick();
        waitFor(() -> page(activity) instanceof WithdrawFragment);
        assertTrue(page(activity) instanceof WithdrawFragment);
    }

    @Test
    public void bindVerifyAndWithdrawLowerTheServersBalance() throws Exception {
        signIn();
        WithdrawActivity activity = openWithdraw();
        RadioGroup amounts = activity.findViewById(R.id.withdraw_amounts);
        amounts.check(amounts.getChildAt(1).getId()); // 10.00
        activity.findViewById(R.id.withdraw_btn).performClick();
        // The fragment exists before its view is created, so both are waited for before reading
        // the view.
        waitFor(() -> dialog(activity) != null && dialog(activity).getView() != null);

        View bind = dialog(activity).getView();
        assertTrue(text(bind, R.id.title).startsWith("极速充电需要将您的手机号提供给支付宝"));
        assertEquals("同意", text(bind, R.id.positive_btn));
        // Agreeing binds the account on the server, with bindStatus 1 checked below, and turns the
        // same dialog into its confirm state.
        bind.findViewById(R.id.positive_btn).performClick();
        waitFor(() -> text(bind, R.id.positive_btn).equals("确认提现"));

        assertEquals("提现到绑定的支付宝账号", text(bind, R.id.title));
        assertEquals("小电", text(bind, R.id.name));
        assertEquals(1, server.userByPhone(NUMBER).getJSONObject("alipay_account").getInt("bindStatus"));
        // 10.00 arrives whole and charge_layout is hidden. For 1.00 the 0.10 charge shows and 1.00
        // - 0.10 = 0.90 arrives.
        assertEquals("10.00元", text(bind, R.id.arrive));
        assertEquals(View.GONE, bind.findViewById(R.id.charge_layout).getVisibility());

        // the server wants the user's identity first
        bind.findViewById(R.id.positive_btn).performClick();
        // Built from the intent WithdrawActivity started, so it carries that withdraw. The phone
        // shows NUMBER without its "+86".
        VerifyUserInfoActivity verify = Robolectric.buildActivity(VerifyUserInfoActivity.class,
                Screens.started(VerifyUserInfoActivity.class)).setup().get();
        assertEquals("13800000001", text(verify, R.id.act_verify_user_info_phone));
        ((TextView) verify.findViewById(R.id.act_verify_user_info_name)).setText("张三");
        ((TextView) verify.findViewById(R.id.act_verify_user_info_id)).setText("440304199001011233");
        verify.findViewById(R.id.act_verify_user_info_confirm).performClick();
        // One condition covers all three async outcomes; the asserts below repeat them to tell
        // which one failed.
        waitFor(() -> verify.isFinishing() && page(activity) instanceof AlipayResultFragment && dialog(activity) == null);

        assertTrue(verify.isFinishing());
        assertTrue(page(activity) instanceof AlipayResultFragment);
        assertNull(dialog(activity));
        assertEquals(234, cash());

        // the identity is kept now: the next withdraw goes straight through
        WithdrawActivity again = openWithdraw();
        again.findViewById(R.id.withdraw_btn).performClick(); // 1.00, charge 0.10
        waitFor(() -> dialog(again) != null && dialog(again).getView() != null);
        View confirm = dialog(again).getView();
        assertEquals("0.90元", text(confirm, R.id.arrive));
        assertEquals("0.10元", text(confirm, R.id.charge));
        confirm.findViewById(R.id.positive_btn).performClick();
        waitFor(() -> page(again) instanceof AlipayResultFragment);
        assertTrue(page(again) instanceof AlipayResultFragment);
        // 234 - 100 = 134: the full 1.00 leaves the balance, the 0.10 charge included.
        assertEquals(134, cash());

        WithdrawHistoryActivity history = Robolectric.buildActivity(WithdrawHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.withdraw_history_list);
        waitFor(() -> list.getAdapter() != null);
        // Item 0 is the latest withdraw, the 1.00 one, still processing; item 2 reads as arrived.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("1.00元"));
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("处理中"));
        assertTrue(list.getAdapter().getItem(2).toString().endsWith("已到账"));
    }

    @Test
    public void boundAccountWithoutInfoOffersToAuthoriseAgain() throws Exception {
        WithdrawActivity activity = openWithdraw(); // its error page, which clears every fragment, is up first
        AccountModel account = new AccountModel();
        // bindStatus 1 with no other account fields: a bound account lacking its details.
        account.mBindStatus = 1;
        WithdrawBindDialog.newInstance(WithdrawBindDialog.TYPE_ALIPAY, account, 100, 90, 10, null)
                .show(activity.getSupportFragmentManager(), "WithdrawBindDialog");
        waitFor(() -> dialog(activity) != null && dialog(activity).getView() != null);
        View view = dialog(activity).getView();
        assertEquals(View.GONE, view.findViewById(R.id.photo).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.change_account_empty_btn).getVisibility());
        assertEquals("确认提现", text(view, R.id.positive_btn));
    }

    /**
     * Sends real touch events rather than performClick, so the view's own touch handling applies.
     * A disabled view swallows them without clicking, and idle() runs the click that ACTION_UP
     * posts.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmSendsOneWithdrawUntilItIsAnswered() throws Exception {
        signIn();
        WithdrawParam param = new WithdrawParam();
        param.type = "alipay";
        param.version = 2;
        // 100 hundredths, that is 1.00.
        param.amount = 100;
        VerifyUserInfoActivity verify = Robolectric.buildActivity(VerifyUserInfoActivity.class,
                VerifyUserInfoActivity.getStartIntent(null, param, null, null)).setup().get();
        ((TextView) verify.findViewById(R.id.act_verify_user_info_name)).setText("张三");
        ((TextView) verify.findViewById(R.id.act_verify_user_info_id)).setText("440304199001011233");
        View confirm = verify.findViewById(R.id.act_verify_user_info_confirm);
        confirm.performClick(); // no Alipay account bound: refused
        // Confirm stays disabled while the request is out and is enabled again once the refusal's
        // toast shows.
        assertFalse(confirm.isEnabled());
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertTrue(confirm.isEnabled());

        // Binds the account directly in the server's stored user, so the next confirm is accepted.
        server.userByPhone(NUMBER).put("alipay_account", new JSONObject().put("bindStatus", 1));
        confirm.performClick();
        tap(confirm); // a touch while the request runs
        waitFor(verify::isFinishing);
        // 1234 - 100 = 1134 shows exactly one withdraw went through. Had the tap sent a second
        // one, cash would be 1034.
        assertEquals(1134, cash());
    }

    /**
     * True when the screen's own error view shows; input it accepts is also sent to the server by
     * the same click.
     */
    private static boolean idRefused(VerifyUserInfoActivity verify, String name, String id) {
        ((TextView) verify.findViewById(R.id.act_verify_user_info_name)).setText(name);
        ((TextView) verify.findViewById(R.id.act_verify_user_info_id)).setText(id);
        verify.findViewById(R.id.act_verify_user_info_confirm).performClick();
        return verify.findViewById(R.id.act_verify_user_info_error).getVisibility() == View.VISIBLE;
    }

    @Test
    public void verificationChecksTheNameAndTheIdNumber() throws Exception {
        WithdrawParam param = new WithdrawParam();
        Intent intent = VerifyUserInfoActivity.getStartIntent(null, param, null, null);
        VerifyUserInfoActivity verify = Robolectric.buildActivity(VerifyUserInfoActivity.class, intent).setup().get();
        // With both fields empty, confirm starts disabled.
        assertFalse(verify.findViewById(R.id.act_verify_user_info_confirm).isEnabled());

        assertFalse(idRefused(verify, "张三", "440304199001011233"));
        // A lowercase x as the last character passes, as do the 15-character number and a name
        // with a middle dot below.
        assertFalse(idRefused(verify, "张三", "11010519491231002x"));
        assertFalse(idRefused(verify, "阿依古丽·买买提", "110105491231002"));
        assertTrue(idRefused(verify, "张三", "440304199001011234")); // wrong check digit
        // 16 characters is refused, as are a name ending in its middle dot and a Latin-letter
        // name.
        assertTrue(idRefused(verify, "张三", "1101051949123100"));
        assertTrue(idRefused(verify, "张·", "440304199001011233"));
        assertTrue(idRefused(verify, "Tom", "440304199001011233"));
        // the three accepted ones were sent: each answer, a refusal, shows its toast
        waitFor(() -> ShadowToast.shownToastCount() == 3);
    }
}
