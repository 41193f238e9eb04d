/*
 * Drives the app's wash-service booking flow end to end under Robolectric, checking each screen
 * against what the backend records through `post`. Each test first sets up a customer on the
 * backend, then walks the screens: item lists, the checkout form, its pickers and the payment
 * buttons. Screens started for a result are opened with the intent the caller recorded, and their
 * answer is handed back by hand with `receiveResult`. The helpers `pick`, `slot`, `submit` and
 * `pay` act on one shared checkout form, so calling them in order builds up its state. Alipay
 * answers unpaid unless `PayTask.answerPaidForTest(true)` is set.
 */
package ralbefen.ralbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import model.TaocanModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import widget.views.WheelView;

/** Browse and book a wash service. */
public class BookingJobTest extends AppHarness {

    /** Opens a picker from the form, taps its first row, hands the answer back. */
    private static void pick(Activity form, int openId, Class<? extends Activity> type, int listId) {
        click(form, openId);
        Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity picker = start(type, asked);
        // Rows arrive after the picker loads its data, so clicking position 0 any earlier would
        // find no row to choose.
        waitFor("rows", () -> picker.findViewById(listId) != null && ((AdapterView<?>) picker.findViewById(listId)).getCount() > 0);
        ((AdapterView<?>) picker.findViewById(listId)).performItemClick(null, 0, 0);
        // The picker and the form are started separately, so the picker's result code and intent
        // are passed back here; only then does the form's result handling run and fill in the
        // choice.
        shadowOf(form).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static View row(ViewGroup list, String name) {
        // Climbs from the view showing `name` up to the list's direct child, so the row's own
        // buttons such as `tvAdd` can be found inside it.
        View v = findText(list, name);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Books a slot two days ahead, so it stays ahead in any time zone. */
    private static String slot(HomeXiMeiWriteDataActivity form) {
        // The time dialog opens from this row; its wheel and confirm button are read through
        // `dialogView` rather than the form.
        click(form, R.id.ll_choose_user_time);
        ((WheelView) dialogView(R.id.wv_birth_year)).setCurrentItem(2);
        dialogView(R.id.btn_myinfo_sure).performClick();
        return text(form, R.id.text_order_fuwu_time);
    }

    /**
     * Returns the latest toast, so a refusal shows up as its message; a check that answers with a
     * dialog instead leaves an older toast here.
     */
    private static String submit(Activity form) {
        click(form, R.id.text_zhifu);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void pay(Activity form, int payRow) {
        click(form, payRow);
        submit(form);
    }

    private JSONArray orders(String uid) throws Exception {
        // The test reads index 0 as the newest order: after a second submit, the same index holds
        // the new unpaid order.
        return post("/user/orderList", "user_id", uid).getJSONArray("data");
    }

    private String customer(String phone) throws Exception {
        String uid = signIn(phone);
        // Gives the customer one car and one address, so each picker in the checkout has a row at
        // position 0; the car reads back as "苏E12345 大众" on the form.
        post("/car/carAdd", "user_id", uid, "province_code", "苏", "city_code", "E", "car_number", "12345", "car_brand", "大众");
        post("/user/addAddress", "user_id", uid, "contact_name", "王先生", "phone", phone, "city_id", "4", "address", "8幢101", "xiaoqu_id", "401");
        return uid;
    }

    @Test
    public void browseCartCheckoutAndPayByBalanceAndAlipay() throws Exception {
        String uid = customer("13800000010");
        // A notice without a valid signature must be refused before the wallet changes; the first
        // call sends a bare order number, the second a JSON body whose signature is wrong.
        post("/service/redeem_code", "user_id", uid, "code", "YT2024");
        // 200 yuan topped up through Alipay's server notice
        String sn = post("/order/recharge", "user_id", uid, "pay_type", "1", "money", "200").getString("order_sn");
        // a claim that Alipay did not sign credits nothing
        assertEquals("支付结果格式错误", post("/alipay/checkSignatures", "alipay", sn).getString("message"));
        assertEquals("支付宝签名验证失败", post("/alipay/checkSignatures", "alipay",
                new JSONObject().put("order_info", sn).put("sign", "0").toString()).getString("message"));
        // The wallet is still empty after both refused notices; only `payByAlipay` credits the
        // 200.
        assertEquals("0", post("/user/balance", "user_id", uid).getString("balance"));
        payByAlipay(sn);

        // home tab -> wash tile -> items by type; one added by +, one from its details page
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_ximei);
        HomeXiMeiActivity list = next(main, HomeXiMeiActivity.class);
        ListView goods = ((StickyListHeadersListView) list.findViewById(R.id.lv_goods)).getWrappedList();
        RecyclerView types = (RecyclerView) list.findViewById(R.id.rv_type);
        // The item list and the type bar load separately, so the test waits for both before
        // tapping.
        waitFor("items", () -> goods.getChildCount() > 0 && findText(types, "美容") != null);
        // Adds the standard wash with the row's + button; the waxing item is added later from its
        // details page.
        row(goods, "标准洗车").findViewById(R.id.tvAdd).performClick();
        View beauty = (View) findText(types, "美容").getParent();
        beauty.performClick();
        // Running the main looper lets the scroll started by tapping a type finish, so the list no
        // longer starts at position 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(goods.getFirstVisiblePosition() > 0);
        View wax = row(goods, "全车打蜡");
        // Uses the real position of the waxing row so the list opens that item's details for a
        // result.
        goods.performItemClick(wax, goods.getPositionForView(wax), 0);
        Intent asked = shadowOf(list).getNextStartedActivityForResult().intent;
        HomeXiMeiItemActivity item = start(HomeXiMeiItemActivity.class, asked);
        // The price appears only once the details have loaded, so 120.0 doubles as the ready
        // signal.
        waitFor("details", () -> "120.0".equals(text(item, R.id.text_fuwu_item_price)));
        click(item, R.id.ll_fenxiang);
        click(item, R.id.btn_choose);
        shadowOf(list).receiveResult(asked, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Two items for 140.00 means the standard wash adds 20 to the 120 of the waxing.
        assertEquals("2 ￥140.00", text(list, R.id.text_cart_count) + " " + text(list, R.id.text_cart_price));
        // The badge on the beauty type counts only its own items, so the waxing gives 1 and the
        // standard wash is not counted.
        assertEquals("1", ((TextView) beauty.findViewById(R.id.tvCount)).getText().toString());

        // checkout: refused for each missing choice until address, car, coupon and slot are picked
        click(list, R.id.text_checkout);
        HomeXiMeiWriteDataActivity form = next(list, HomeXiMeiWriteDataActivity.class);
        // "￥ 200.0" is the 200 topped up through Alipay, which confirms the form read the live
        // balance.
        waitFor("balance", () -> text(form, R.id.text_yu_e_number).equals("￥ 200.0"));
        View waxRow = row((ViewGroup) form.findViewById(R.id.lv_write_data_fuwu), "全车打蜡");
        // The waxing row shows its current price equal to its old price.
        assertEquals(text(waxRow, R.id.text_fuwu_price), text(waxRow, R.id.text_fuwu_old_price));
        // The refusals come in a fixed order: address, then car, then time. The coupon is optional
        // and never refused.
        assertEquals("请选择服务地址！", submit(form));
        pick(form, R.id.ll_choose_user_address, HomeXiMeiWriteDataChooseAddressActivity.class, R.id.lv_fuwu_address);
        assertEquals("请选择服务车辆！", submit(form));
        pick(form, R.id.ll_choose_user_car, HomeXiMeiWriteDataChooseCarActivity.class, R.id.lv_choose_car);
        assertEquals("苏E12345 大众", text(form, R.id.text_user_car));
        assertEquals("请选择预约时间！", submit(form));
        click(form, R.id.ll_youhuiquan);
        Intent couponAsk = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity coupons = start(HomeXiMeiWriteDataCouponActivity.class, couponAsk);
        waitFor("coupons", () -> findText(coupons.getWindow().getDecorView(), "洗车通用券") != null);
        ((AdapterView<?>) coupons.findViewById(R.id.lv_coupon)).performItemClick(null, 0, 0);
        // Tapping a coupon opens its details page; the picker stays open and confirms with
        // `text_ensure`.
        next(coupons, HomeXiMeiWriteDataCouoponDetailsActivity.class);
        click(coupons, R.id.text_ensure);
        shadowOf(form).receiveResult(couponAsk, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("使用优惠券123", text(form, R.id.text_no_coupon));
        String when = slot(form);
        // Passing `when` as the message shows the actual slot text if the pattern fails.
        assertTrue(when, when.matches("\\d{4}-\\d{2}-\\d{2}/\\d{2}:00-\\d{2}:00"));
        click(form, R.id.text_zhifu);
        // With everything else chosen, a missing payment method is reported in a dialog rather
        // than a toast.
        assertEquals("请选择支付方式！", ((TextView) dialogView(android.R.id.message)).getText().toString());

        // balance: debited on the server, the order listed as paid on the orders tab
        pay(form, R.id.ll_weixin_yu_e);
        waitForToast("支付成功！");
        // The server keeps amounts in cents: the 20000 topped up less the 14000 order leaves 6000.
        assertEquals("6000", post("/user/balance", "user_id", uid).getString("balance"));
        JSONObject paid = orders(uid).getJSONObject(0);
        assertEquals("14000", paid.getString("total_price"));
        click(main, R.id.rd_dindan);
        waitFor("paid order listed", () -> findText(main.getWindow().getDecorView(), "已支付") != null);

        // Alipay answers unpaid: no success, the new order stays unpaid, the wallet untouched
        pay(form, R.id.ll_zhifubao);
        waitForToast("支付失败");
        assertEquals("0", orders(uid).getJSONObject(0).getString("status"));
        assertEquals("6000", post("/user/balance", "user_id", uid).getString("balance"));

        // the result page as the order list opens it
        OrderCompleteActivity done = start(OrderCompleteActivity.class, new Intent(context(), OrderCompleteActivity.class)
                .putExtra("title", "订单完成").putExtra("order_id", paid.getString("id")));
        assertEquals("订单已完成", text(done, R.id.text_state));
        assertEquals(8, ((AdapterView<?>) done.findViewById(R.id.gv_tuijian)).getCount());
        click(done, R.id.text_img_comment);
        // The comment button carries the paid order's id on to the screen it opens.
        assertEquals(paid.getString("id"), shadowOf(done).getNextStartedActivity().getStringExtra("order_id"));
    }

    @Test
    public void refusedCheckoutsAndPaymentAnswers() throws Exception {
        // signed out: an empty cart is refused, a full one asks for sign-in
        HomeXiMeiActivity list = start(HomeXiMeiActivity.class);
        ListView goods = ((StickyListHeadersListView) list.findViewById(R.id.lv_goods)).getWrappedList();
        waitFor("items", () -> findText(goods, "夜间洗车") != null);
        click(list, R.id.text_checkout);
        assertEquals("请先选择服务项目！", ShadowToast.getTextOfLatestToast());
        row(goods, "夜间洗车").findViewById(R.id.tvAdd).performClick();
        row(goods, "标准洗车").findViewById(R.id.tvAdd).performClick();
        click(list, R.id.text_checkout);
        // A dialog is showing and no screen was started, which marks the sign-in prompt.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(list).getNextStartedActivity());

        // signed in with an empty wallet: the server refuses the balance pay, no order is made
        String uid = customer("13800000020");
        click(list, R.id.text_checkout);
        HomeXiMeiWriteDataActivity form = next(list, HomeXiMeiWriteDataActivity.class);
        // an item deleted on the form leaves the order and its total
        row((ViewGroup) form.findViewById(R.id.lv_write_data_fuwu), "标准洗车").findViewById(R.id.img_delete).performClick();
        dialogView(R.id.text_cuidan_sure).performClick();
        // With the standard wash removed, only the night wash is left, so 25.0 is its price alone.
        assertEquals("25.0", text(form, R.id.text_zongjia));
        pick(form, R.id.ll_choose_user_address, HomeXiMeiWriteDataChooseAddressActivity.class, R.id.lv_fuwu_address);
        pick(form, R.id.ll_choose_user_car, HomeXiMeiWriteDataChooseCarActivity.class, R.id.lv_choose_car);
        slot(form);
        // This customer never topped up, so the balance payment is refused and no order is stored.
        pay(form, R.id.ll_weixin_yu_e);
        waitForToast("支付失败！");
        assertEquals(0, orders(uid).length());

        // Alipay answering paid: the server checks it, the order is paid
        PayTask.answerPaidForTest(true);
        try {
            pay(form, R.id.ll_zhifubao);
            waitForToast("支付成功！");
        } finally {
            PayTask.answerPaidForTest(false);
        }
        assertEquals("1", orders(uid).getJSONObject(0).getString("status"));
        // The order holds one item because the standard wash was deleted on the form.
        assertEquals(1, orders(uid).getJSONObject(0).getJSONArray("item").length());
    }

    @Test
    public void pickersReloadedWithoutRowsListNone() throws Exception {
        String uid = customer("13800000030");
        // the last car deleted through the car picker's own edit form
        ActivityController<HomeXiMeiWriteDataChooseCarActivity> cars = Robolectric.buildActivity(HomeXiMeiWriteDataChooseCarActivity.class).setup();
        AdapterView<?> carList = cars.get().findViewById(R.id.lv_choose_car);
        waitFor("car", () -> carList.getCount() == 1);
        // Building the row with the adapter's `getView` gives a row whose edit button has the same
        // click handling as a shown row.
        carList.getAdapter().getView(0, null, carList).findViewById(R.id.ll_edit).performClick();
        click(next(cars.get(), HomeXiMeiWriteDataAddCarActivity.class), R.id.text_delete);
        dialogView(R.id.text_cuidan_sure).performClick();
        waitForToast("删除成功！");
        // The pause and resume make the picker reload; an empty car list shows its toast and
        // leaves zero rows.
        cars.pause().resume();
        waitForToast("当前没有车辆信息");
        assertEquals(0, carList.getCount());
        // the last address deleted by another client while the address picker is open
        ActivityController<HomeXiMeiWriteDataChooseAddressActivity> addrs = Robolectric.buildActivity(HomeXiMeiWriteDataChooseAddressActivity.class).setup();
        AdapterView<?> addrList = addrs.get().findViewById(R.id.lv_fuwu_address);
        waitFor("address", () -> addrList.getCount() == 1);
        // The address is deleted straight through the backend, as another client would; the open
        // picker learns of it only on resume.
        post("/user/deleteAddress", "address_id", post("/user/serviceAddress", "user_id", uid).getJSONArray("data").getJSONObject(0).getString("id"));
        addrs.pause().resume();
        waitForToast("当前没有服务地址信息");
        assertEquals(0, addrList.getCount());
    }

    @Test
    public void addOnsGoToCheckout() throws Exception {
        customer("13800000013");
        HomeJiaZhuangActivityNew addOns = start(HomeJiaZhuangActivityNew.class);
        ListView goods = ((StickyListHeadersListView) addOns.findViewById(R.id.lv_goods)).getWrappedList();
        waitFor("add-ons", () -> goods.getChildCount() > 0);
        View first = goods.getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.tvName)).getText().toString();
        first.findViewById(R.id.tvAdd).performClick();
        // The first row is fetched again because the list may rebuild its rows after the first
        // add.
        goods.getChildAt(0).findViewById(R.id.tvAdd).performClick();
        assertEquals("2", text(addOns, R.id.text_cart_count));
        click(addOns, R.id.text_checkout);
        HomeXiMeiWriteDataActivity form = next(addOns, HomeXiMeiWriteDataActivity.class);
        // The checkout receives the chosen items as the serializable `choose_list` extra, with a
        // count for each item.
        TaocanModel chosen = ((java.util.List<TaocanModel>) form.getIntent().getSerializableExtra("choose_list")).get(0);
        assertEquals(name + " x" + 2, chosen.name + " x" + chosen.count);
    }
}
