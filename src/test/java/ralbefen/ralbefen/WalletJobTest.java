/*
 * Two Robolectric tests of the wallet screens against the backend. The first signs in and tops up
 * twice, once with PayTask set to answer unpaid and once set to answer paid. It checks the balance
 * and records both on screen and through a direct post to /user/balance, then redeems codes. The
 * second checks input that is refused before any order, and how the wallet handles an unreachable
 * server. PayTask's paid switch is shared state and is reset after each test.
 */
package ralbefen.ralbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wallet balance and points, top-up unpaid then paid, redeem codes and their list. */
public class WalletJobTest extends AppHarness {

    /**
     * answerPaidForTest is set through a static call, so a test that turns paid answers on would
     * otherwise leave them on for the tests after it.
     */
    @After
    public void resetPay() {
        PayTask.answerPaidForTest(false);
    }

    /**
     * Starts a fresh MainActivity, selects the mine tab and returns the MyFragment found in the
     * fragment manager; it fails with an AssertionError when there is none.
     */
    private MyFragment mine() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rd_wd);
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return (MyFragment) f;
            }
        }
        throw new AssertionError("no MyFragment");
    }

    /**
     * Opens the wallet from one of MyFragment's entries and waits until tv_yue shows the expected
     * text. The balance and points screens use the same view, so both "￥0.0" and "C0" are read
     * from tv_yue.
     */
    private MyWalletActivity wallet(MyFragment mine, int entry, String shown) {
        mine.getView().findViewById(entry).performClick();
        MyWalletActivity w = next(mine.getActivity(), MyWalletActivity.class);
        waitFor("wallet " + shown, () -> w.findViewById(R.id.tv_yue) != null
                && shown.equals(((TextView) w.findViewById(R.id.tv_yue)).getText().toString()));
        return w;
    }

    private static void topUp(Activity top, String amount) {
        ((EditText) top.findViewById(R.id.edtext_top_up_number)).setText(amount);
        click(top, R.id.btn_top_up);
    }

    /**
     * Clears the recorded toasts first, so only toasts raised after this click are seen.
     */
    private static void redeem(MyExchangeActivity ex, String code, String answer) {
        ShadowToast.reset();
        ((EditText) ex.findViewById(R.id.edtext_exchange_code)).setText(code);
        click(ex, R.id.text_exchange);
        waitForToast(answer);
    }

    /**
     * Reads the balance from the server instead of the screen. The server keeps it in fen, so a 50
     * yuan top-up reads back as "5000" while the screen shows "￥50.0".
     */
    private String balance(String userId) throws Exception {
        return post("/user/balance", "user_id", userId).getString("balance");
    }

    @Test
    public void topUpUnpaidThenPaidAndRedeemTwice() throws Exception {
        String userId = signIn("13800000015");
        MyFragment mine = mine();

        // balance screen: its explanation opens the agreement, its top-up opens the top-up screen
        MyWalletActivity w = wallet(mine, R.id.ll_yu_e, "￥0.0");
        assertEquals("我的余额", ((TextView) w.findViewById(R.id.text_title)).getText().toString());
        click(w, R.id.ll_yu_e_shuoming);
        next(w, UserAgreementActivity.class);
        click(w, R.id.ll_chongzhi);
        MyWalletTopUpActivity top = next(w, MyWalletTopUpActivity.class);

        // Alipay answers unpaid: no success screen, no credit
        click(top, R.id.ll_zhifubao);
        topUp(top, "50");
        waitForToast("支付失败");
        assertNull(shadowOf(top).getNextStartedActivity());
        assertEquals("0", balance(userId));

        // paid: confirmed by the server, credited, success screen
        PayTask.answerPaidForTest(true);
        topUp(top, "50");
        // Waiting for the top-up screen to finish comes before next(), so the success screen's
        // intent has been recorded by the time it is looked for.
        waitFor("success screen", () -> top.isFinishing());
        next(top, MyWalletTopUpSuccessActivity.class);
        assertEquals("5000", balance(userId));
        MyWalletActivity w2 = wallet(mine, R.id.ll_yu_e, "￥50.0");
        ListView records = (ListView) w2.findViewById(R.id.lv_yu_e_mingxi);
        // Only the paid top-up is listed; the unpaid attempt added no record, so the count is 1
        // and the row reads "+ ￥50.0".
        assertEquals(1, records.getAdapter().getCount());
        assertNotNull(findText(records.getAdapter().getView(0, null, records), "+ ￥50.0"));

        // points screen
        MyWalletActivity p = wallet(mine, R.id.ll_jifen, "C0");
        assertEquals("积分说明", ((TextView) p.findViewById(R.id.text_shuoming)).getText().toString());

        // redeem: accepted once, refused the second time, listed
        mine.getView().findViewById(R.id.ll_duihuan).performClick();
        MyExchangeActivity ex = next(mine.getActivity(), MyExchangeActivity.class);
        waitFor("banner", () -> ((android.view.ViewGroup) ex.findViewById(R.id.ll_exchange_banner)).getChildCount() == 1);
        redeem(ex, "YT2024", "兑换成功！");
        ListView list = (ListView) ex.findViewById(R.id.lv_exchange_record);
        waitFor("redeemed listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertNotNull(findText(list.getAdapter().getView(0, null, list), "洗车通用券"));
        assertEquals("", ((EditText) ex.findViewById(R.id.edtext_exchange_code)).getText().toString());
        redeem(ex, "YT2024", "该兑换码已使用");
        redeem(ex, "NOSUCH", "兑换码无效");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void refusedInputAndNetworkFailure() throws Exception {
        // signed out: redeeming asks for sign-in first
        MyExchangeActivity ex = start(MyExchangeActivity.class);
        ((EditText) ex.findViewById(R.id.edtext_exchange_code)).setText("YT2024");
        click(ex, R.id.text_exchange);
        assertNotNull(dialogView(R.id.text_not_delete));

        // top-up: no amount, a decimal, or no pay type are refused before any order
        signIn("13800000016");
        MyWalletTopUpActivity top = start(MyWalletTopUpActivity.class);
        // An empty amount and "10.5" give the same whole-number toast. "10" passes that check, but
        // with no pay type chosen a dialog shows and no activity is started.
        topUp(top, "");
        assertEquals("请输入正确的整数金额！", ShadowToast.getTextOfLatestToast());
        topUp(top, "10.5");
        assertEquals("请输入正确的整数金额！", ShadowToast.getTextOfLatestToast());
        topUp(top, "10");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(top).getNextStartedActivity());

        // the wallet closes with a message when the server can't be reached
        utils.YcjUrl.URL = "http://127.0.0.1:1";
        MyWalletActivity w = start(MyWalletActivity.class,
                new android.content.Intent(context(), MyWalletActivity.class).putExtra("mark", "yue"));
        waitForToast("网络请求失败！请检查您的网络是否连通！");
        assertTrue(w.isFinishing());
    }
}
