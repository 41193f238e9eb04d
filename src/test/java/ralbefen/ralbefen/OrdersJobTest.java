/*
 * Exercises the orders tab of MainActivity against the test backend. Orders are created by direct
 * backend calls; the list, its filters, order details, reviews, book-again, urging and deletion
 * are then driven through the UI. openOrdersTab fills the shared fields user, main, lv and tab and
 * must run first in each test, because the booking and list helpers read them. expectRows is the
 * common wait: it runs an action, then waits until the list gets a new adapter with the expected
 * row count, or until the empty-list toast appears. Order ids returned by book feed later backend
 * calls that review or delete orders while a screen is open.
 */
package ralbefen.ralbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The orders tab - lists and filters, details, review with photo, book again, urge, delete. */
public class OrdersJobTest extends AppHarness {
    /**
     * Id of the signed-in user, set by openOrdersTab and sent with every backend call.
     */
    private String user;
    /**
     * Kept so tests can pause, resume or destroy the main activity.
     */
    private ActivityController<MainActivity> main;
    /**
     * The orders list in the tab; rows are always built from its current adapter.
     */
    private ListView lv;
    /**
     * Root view of the order fragment, which holds the filter buttons.
     */
    private View tab;

    /** Signs in, tops up 500 yuan through Alipay, closes the ad and opens the orders tab. */
    private void openOrdersTab() throws Exception {
        user = signIn("13800000012");
        // A recharge of 500 with pay_type 1, paid through the Alipay helper, funds the account
        // before any order is booked.
        String sn = post("/order/recharge", "user_id", user, "money", "500", "pay_type", "1").getString("order_sn");
        payByAlipay(sn);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Advances main-looper time by 1100 ms so delayed work runs; after that the ad dialog is
        // expected to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor("ad popup", () -> ShadowDialog.getLatestDialog() != null);
        // Closing the ad keeps it from being the dialog found by later dialog lookups.
        dialogView(R.id.img_guanbi).performClick();
        click(main.get(), R.id.rd_dindan);
        // If no OrderFragment is found, tab and lv stay null and every later helper fails.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment) {
                tab = f.getView();
                lv = (ListView) tab.findViewById(R.id.lv_order);
            }
        }
    }

    /** Books a service order through the backend for the given day offset and slot, paid by pay type or by a combo order; returns its id. */
    private String book(String item, int days, String slot, String payType) throws Exception {
        return book("/order/orderConfirm", item, days, slot, "pay_type", payType);
    }

    private String book(String path, String item, int days, String slot, String payKey, String payValue) throws Exception {
        // A new car and address are created for every booking. The details wait expects car number
        // 苏EA1234, built from province 苏, city E and number A1234.
        String car = post("/car/carAdd", "user_id", user, "car_number", "A1234", "province_code", "苏", "city_code", "E",
                "username", "王", "phone", "13800000012").getString("id");
        String addr = post("/user/addAddress", "user_id", user, "contact_name", "王先生", "sex", "1", "phone", "13800000012",
                "city_id", "4", "address", "1栋", "xiaoqu_id", "401").getString("id");
        // project_id is a JSON array string with one item id, for example ["401"]; f_time is today
        // shifted by days, so -1 gives yesterday's date.
        return post(path, "user_id", user, "project_id", "[\"" + item + "\"]", "car_id", car, "address_id", addr,
                "f_time", LocalDate.now().plusDays(days).toString(), "s_time", slot, payKey, payValue).getString("id");
    }

    private View row(int i) {
        // Builds a fresh row view from the current adapter on every call, so the values read
        // always match the current data.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static View child(View row) {
        ListView c = (ListView) row.findViewById(R.id.lv_order_child);
        // Reads only the first order in a row's nested list.
        return c.getAdapter().getView(0, null, c);
    }

    /** Runs a list request and waits for its n rows (checking their state/button texts), or for its toast when n is 0. */
    private void expectRows(Runnable action, int n, String... states) {
        // The wait below requires a different adapter object, so rows left from the previous load
        // cannot satisfy it.
        Object before = lv.getAdapter();
        // Reset so the empty-list toast must come from this action.
        ShadowToast.reset();
        action.run();
        if (n == 0) {
            waitForToast("当前没有订单信息");
            assertEquals(0, lv.getCount());
            return;
        }
        waitFor(n + " rows", () -> lv.getAdapter() != before && lv.getAdapter().getCount() == n);
        // states may be shorter than n; each entry given is compared as state/button text, for
        // example 已完成/评价.
        for (int i = 0; i < states.length; i++) {
            assertEquals(states[i], text(row(i), R.id.text_order_state) + "/" + text(row(i), R.id.text_evaluate_order));
        }
    }

    private void back(int n, String... states) {
        // Pausing and resuming the main activity is expected to make the tab reload its list, as
        // when returning from another screen.
        expectRows(() -> main.pause().resume(), n, states);
    }

    private OrderDetailsActivity details(int i) {
        ((ListView) row(i).findViewById(R.id.lv_order_child)).performItemClick(null, 0, 0);
        OrderDetailsActivity d = next(main.get(), OrderDetailsActivity.class);
        waitFor("details", () -> d.findViewById(R.id.text_order_state) != null && text(d, R.id.text_car_number).equals("苏EA1234"));
        return d;
    }

    private static void review(OrderImgCommentActivity c, String words, String answer) {
        ((EditText) c.findViewById(R.id.edtext_comment)).setText(words);
        click(c, R.id.ll_fabu_comment);
        waitForToast(answer);
    }

    private Runnable tap(int id) {
        // Returns the click deferred, so expectRows can run it after recording the old adapter and
        // resetting toasts.
        return () -> tab.findViewById(id).performClick();
    }

    private static String tip(Activity d) {
        ListView tips = (ListView) d.findViewById(R.id.lv_jishi_tishi);
        return text(tips.getAdapter().getView(0, null, tips), R.id.text_jishi_tishi);
    }

    private static void sure() {
        dialogView(R.id.text_cuidan_sure).performClick();
    }

    @Test
    public void bookListFilterReviewBookAgainAndDelete() throws Exception {
        openOrdersTab();
        // Two orders for yesterday; the 411 order is the one expected in row 0, whose child shows
        // 全车打蜡 and whose tip ends with 14:00-15:00.
        book("401", -1, "09:00-10:00", "3");
        book("411", -1, "14:00-15:00", "3");
        expectRows(() -> click(main.get(), R.id.ll_order_all), 2, "已完成/评价", "已完成/评价");
        assertEquals("全车打蜡", text(child(row(0)), R.id.text_fuwu_name));
        // Opening a filter header lists both orders. The combo filter finds none, and the complete
        // filter finds none while both are unreviewed but both once they are reviewed further
        // down.
        expectRows(tap(R.id.ll_order_type), 2);
        expectRows(tap(R.id.text_taocan), 0);
        expectRows(tap(R.id.ll_order_state), 0);
        expectRows(tap(R.id.text_service), 2);
        expectRows(tap(R.id.text_complete), 0);
        expectRows(tap(R.id.ll_order_all), 2);

        // the newest order: details with the technician's tip, then a review with stars, text and a photo
        OrderDetailsActivity d = details(0);
        assertEquals("已完成", text(d, R.id.text_order_state));
        assertTrue(tip(d).endsWith("14:00-15:00完成"));
        click(d, R.id.text_evaluate_order);
        OrderImgCommentActivity c = next(d, OrderImgCommentActivity.class);
        click(c, R.id.ll_fabu_comment);
        assertEquals("请输入评价内容！", ShadowToast.getTextOfLatestToast());
        ((RatingBar) c.findViewById(R.id.rb_comment)).setRating(4);
        assertEquals("四星", text(c, R.id.text_rt_number));
        // Delivers a cancelled result for request code 1 straight to the activity.
        c.onActivityResult(1, Activity.RESULT_CANCELED, null); // the camera cancelled (its file Uri can't start here)
        // Peeking leaves the queue intact; the pending start must carry no action, which a crop
        // intent would have.
        assertNull("a cancelled photo opens no crop", shadowOf(c).peekNextStartedActivityForResult().intent.getAction());
        click(c, R.id.img_add_car);
        dialogView(R.id.pickPhotoBtn).performClick();
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        // The returned bitmap makes the photo view visible.
        assertEquals(View.VISIBLE, c.findViewById(R.id.img_car).getVisibility());
        review(c, "洗得很干净", "评价成功！");
        // After the review, row 0 offers 再来一单 (book again) while row 1 still offers 评价.
        back(2, "已评价/再来一单", "已完成/评价");

        // book again from the list; the other order is reviewed from its list button
        row(0).findViewById(R.id.text_evaluate_order).performClick();
        // Book again from the list opens HomeXiMeiActivity.
        assertEquals(HomeXiMeiActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        row(1).findViewById(R.id.text_evaluate_order).performClick();
        review(next(main.get(), OrderImgCommentActivity.class), "准时", "评价成功！");
        back(2);
        expectRows(tap(R.id.ll_order_state), 0);
        expectRows(tap(R.id.text_complete), 2, "已评价/再来一单", "已评价/再来一单");

        // a reviewed order offers book again and delete; deleting it leaves one order in the list
        d = details(1);
        // A reviewed order's details offer 删除订单 (delete order) in text_do_for_number.
        assertEquals("删除订单", text(d, R.id.text_do_for_number));
        click(d, R.id.text_evaluate_order);
        assertEquals(HomeXiMeiActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        click(d, R.id.text_do_for_number);
        sure();
        waitForToast("删除成功！");
        assertTrue(d.isFinishing());
        back(1);
        // What remains after deleting row 1's order is the 全车打蜡 order.
        assertEquals("全车打蜡", text(child(row(0)), R.id.text_fuwu_name));

        // the app is left before the list arrives
        synchronized (server) {
            tap(R.id.ll_order_all).run();
            main.pause().stop().destroy();
        }
        settle();
    }

    private static void urged() {
        android.app.Dialog urge = ShadowDialog.getLatestDialog();
        // The latest dialog must be showing the urge message, and the confirm button must close
        // it.
        assertTrue(urge.isShowing() && findText(urge.getWindow().getDecorView(), "已为您催单，技师会尽快为您服务") != null);
        sure();
        assertTrue(!urge.isShowing());
    }

    @Test
    public void urgeAPaidOrderAndRefusedReviewAndDelete() throws Exception {
        openOrdersTab();
        // Three orders: 412 tomorrow with pay_type 1, 401 yesterday and 404 tomorrow both with
        // pay_type 3.
        book("412", 1, "10:00-11:00", "1");
        String done = book("401", -1, "09:00-10:00", "3");
        book("404", 1, "10:00-11:00", "3");
        // The past order is reviewed on the backend with level 5, so it already shows as reviewed
        // when the list loads.
        post("/car/UserComment", "user_id", user, "order_id", done, "feedback", "好", "feedlvl", "5");
        expectRows(() -> click(main.get(), R.id.ll_order_all), 3, "已支付/催单", "已评价/再来一单", "未支付/无");
        // The unpaid order's button is hidden, not just empty.
        assertEquals(View.GONE, row(2).findViewById(R.id.text_evaluate_order).getVisibility());

        // a paid order before its slot: urge from the list and from its details, which tell when the technician comes
        row(0).findViewById(R.id.text_evaluate_order).performClick();
        urged();
        OrderDetailsActivity d = details(0);
        // The tip gives tomorrow's date followed by the booked slot.
        assertEquals("技师将于" + LocalDate.now().plusDays(1) + " 10:00-11:00上门服务", tip(d));
        assertEquals(LocalDate.now().plusDays(1) + " 10:00-11:00", text(d, R.id.text_order_yuyue_time));
        // A plain item order has no 套餐 tag.
        assertEquals(View.GONE, item(d).findViewById(R.id.text_taocan).getVisibility());
        // Delete is hidden but keeps its space for a paid order.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.text_do_for_number).getVisibility());
        click(d, R.id.text_evaluate_order);
        urged();

        // an order is reviewed once only
        review(start(OrderImgCommentActivity.class, new Intent(context(), OrderImgCommentActivity.class).putExtra("order_id", done)),
                "再评一次", "评价失败，请重新评价！");

        // deleting an order that is already gone fails and keeps the screen
        d = details(1);
        // The order is deleted on the backend first, so the screen's own delete request fails.
        post("/user/deleorder", "id", done, "state", "1");
        click(d, R.id.text_do_for_number);
        sure();
        waitForToast("删除失败！");
        assertTrue(!d.isFinishing());
        // Two orders remain in the list.
        back(2);

        // the unpaid order's details: 未支付, neither urge nor review
        d = details(1);
        assertEquals("未支付", text(d, R.id.text_order_state));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.text_evaluate_order).getVisibility());

        // an item booked with a bought combo is tagged 套餐 in the details
        String combo = post("/order/comboOrderConfirm", "user_id", user, "combo_id", "1", "pay_type", "3").getString("id");
        String used = book("/order/combo_payment", "404", 2, "15:00-16:00", "order_id", combo);
        // Four rows: the two left before plus the combo and the item booked with it.
        back(4);
        d = details(0);
        assertEquals(LocalDate.now().plusDays(2) + " 15:00-16:00", text(d, R.id.text_order_yuyue_time));
        // The item booked with the combo shows the 套餐 tag.
        assertEquals(View.VISIBLE, item(d).findViewById(R.id.text_taocan).getVisibility());

        // both orders deleted elsewhere: the item's (state 1) and the combo's (state 2) details close with a toast
        post("/user/deleorder", "id", used, "state", "1");
        post("/user/deleorder", "id", combo, "state", "2");
        for (int i = 0; i < 2; i++) {
            // Reset on every pass, so each details screen has to show its own toast.
            ShadowToast.reset();
            ((ListView) row(i).findViewById(R.id.lv_order_child)).performItemClick(null, 0, 0);
            OrderDetailsActivity gone = next(main.get(), OrderDetailsActivity.class);
            waitForToast("无法获取数据！请检查您的网络设置！");
            assertTrue(gone.isFinishing());
        }
    }

    private static View item(Activity d) {
        ListView items = (ListView) d.findViewById(R.id.lv_order_details_fuwu);
        // The first service item in the details list.
        return items.getAdapter().getView(0, null, items);
    }
}
