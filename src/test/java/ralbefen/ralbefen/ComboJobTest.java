/*
 * Drives the combo screens end to end under Robolectric against the harness's backend. Each test
 * signs a customer in, opens real activities, clicks their views, and then checks both the screens
 * and the backend's JSON answers from post. Picker screens are not launched by the framework: pick
 * reads the pending for-result intent, starts the picker itself, taps its first row and delivers
 * the result back, so the click that asks for a picker must come just before pick. Balance
 * payments and the address and car pickers rely on the recharge, address and car that customer()
 * sets up.
 */
package ralbefen.ralbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapter.NestListviewParentHistoryAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.net.ServerSocket;
import java.util.List;

import model.MyComboModel;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import utils.YcjUrl;

/** Browse and buy an activity and a custom combo, see them in My combos, book a service with one. */
public class ComboJobTest extends AppHarness {

    /**
     * Signs in a fixed phone number and recharges through an Alipay order that payByAlipay
     * settles. It then adds one address and one car, so balance payment and both pickers have
     * something to use, and returns the user id that later posts need.
     */
    private String customer() throws Exception {
        String uid = signIn("13800000011");
        String sn = post("/order/recharge", "user_id", uid, "pay_type", "1", "money", "500").getString("order_sn");
        payByAlipay(sn);
        post("/user/addAddress", "user_id", uid, "contact_name", "张三", "phone", "13800000011", "address", "星海小区1栋", "city_id", "4");
        post("/car/carAdd", "user_id", uid, "province_code", "苏", "city_code", "E", "car_number", "12345");
        return uid;
    }

    /**
     * Unchecked cast: the caller's target type decides T, so a wrong id or view type fails with
     * ClassCastException at the caller's assignment.
     */
    private static <T extends View> T view(Activity a, int id) {
        return (T) a.findViewById(id);
    }

    private static void tap(AdapterView<?> list, int position) {
        // Lists fill from backend answers, so this waits until a row exists at position. The click
        // then passes a null view and the position as id, and idling the main looper runs whatever
        // the click posted before the caller goes on.
        waitFor("list rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the picker the screen asked for, taps its first row and hands the answer back. */
    private static void pick(Activity from, Class<? extends Activity> type, int listId) {
        // Takes the latest unconsumed for-result intent, so the screen must have just asked for
        // this picker; the assertEquals catches a click that opened something else.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        Activity picker = start(type, asked.intent);
        tap(view(picker, listId), 0);
        // Delivers the picker's own result code and intent against the original request intent, so
        // the asking screen's onActivityResult matches its request as it would after a real
        // finish.
        shadowOf(from).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void payByBalance(Activity buy) {
        click(buy, R.id.ll_choose_user_data);
        pick(buy, HomeXiMeiWriteDataChooseAddressActivity.class, R.id.lv_fuwu_address);
        click(buy, R.id.ll_yue_zhifu);
        // Clearing toasts here means the success toast awaited below can only come from this
        // payment, not from an earlier one in the same test.
        ShadowToast.reset();
        click(buy, R.id.text_zhifu);
        waitForToast("支付成功！");
    }

    /** Picks the first address, the first car and the offered slot on the booking form. */
    private static void fill(HomeXiMeiWriteDataActivity book) {
        click(book, R.id.ll_choose_user_address);
        pick(book, HomeXiMeiWriteDataChooseAddressActivity.class, R.id.lv_fuwu_address);
        click(book, R.id.ll_choose_user_car);
        pick(book, HomeXiMeiWriteDataChooseCarActivity.class, R.id.lv_choose_car);
        click(book, R.id.ll_choose_user_time);
        // The time picker is a dialog, not an activity, so clicking its confirm button accepts the
        // slot it offers.
        dialogView(R.id.btn_myinfo_sure).performClick();
    }

    private JSONArray myCombos(String uid) throws Exception {
        // Page 1 with 20 per page is more than any test here buys, so the length of the returned
        // data array is the combo count.
        return post("/user/userCombo", "user_id", uid, "page", "1", "pagesize", "20").getJSONArray("data");
    }

    @Test
    public void buyBothCombosSeeThemAndBookWithOne() throws Exception {
        String uid = customer();
        HomeXiMeiVipComboFragmentActivity combos = start(HomeXiMeiVipComboFragmentActivity.class,
                new Intent(context(), HomeXiMeiVipComboFragmentActivity.class).putExtra("show_tag", "1"));

        // activity combo: grid -> details (share) -> choose -> buy by balance
        tap(view(combos, R.id.gv_huiyuan_taocan), 0);
        HomeXiMeiVipComboDetailsActivity details = next(combos, HomeXiMeiVipComboDetailsActivity.class);
        // The choose button only gets a listener once details have loaded, so this waits for it
        // instead of clicking an inert button.
        waitFor("combo details", () -> details.findViewById(R.id.btn_choose).hasOnClickListeners());
        click(details, R.id.ll_fenxiang);
        click(details, R.id.btn_choose);
        HomeXiMeiVipComboBuyActivity buy = next(details, HomeXiMeiVipComboBuyActivity.class);
        payByBalance(buy);

        // custom combo: one 标准洗车; a 夜间洗车 deleted on the form is not bought
        click(combos, R.id.ll_dz_taocan);
        StickyListHeadersListView dz = view(combos, R.id.lv_dz);
        waitFor("custom items", () -> dz.getAdapter() != null && dz.getAdapter().getCount() > 1);
        // Rows are built directly with getView because the list may not be laid out; tapping tvAdd
        // on rows 0 and 1 puts two items into the custom combo.
        dz.getAdapter().getView(0, null, dz.getWrappedList()).findViewById(R.id.tvAdd).performClick();
        dz.getAdapter().getView(1, null, dz.getWrappedList()).findViewById(R.id.tvAdd).performClick();
        click(combos, R.id.btn_dz_buy);
        HomeXiMeiVipComboBuyActivity buyDz = next(combos, HomeXiMeiVipComboBuyActivity.class);
        ListView chosen = view(buyDz, R.id.lv_write_data_taocan);
        // Deleting row 1 of the chosen items asks for confirmation in a dialog, confirmed on the
        // next line, so only one item is bought.
        chosen.getAdapter().getView(1, null, chosen).findViewById(R.id.img_delete).performClick();
        dialogView(R.id.text_cuidan_sure).performClick();
        payByBalance(buyDz);
        // Two combos: the activity one and the custom one. Index 0 is the custom combo, as the My
        // combos row check below also shows, and its comboDetail keeps only the one item left
        // after the deletion.
        assertEquals(2, myCombos(uid).length());
        assertEquals(1, myCombos(uid).getJSONObject(0).getJSONArray("comboDetail").length());
        // Both buys were paid from balance, so the remaining balance pins their total charge.
        assertEquals("38100", post("/user/balance", "user_id", uid).getString("balance"));
        // both combo orders carry the customer data picked on the form
        JSONArray orders = post("/user/combolist", "user_id", uid).getJSONArray("data");
        // Both orders are checked, because each buy picked its customer data on its own form.
        for (int i = 0; i < 2; i++) {
            assertEquals("张三", post("/user/project_details", "order_id", orders.getJSONObject(i).getString("id")).getJSONObject("data").getString("user_name"));
        }

        // my combos: both listed; book the custom combo's one wash with it
        click(combos, R.id.ll_taocan_message);
        MyComboActivity mine = next(combos, MyComboActivity.class);
        AdapterView<?> lv = view(mine, R.id.lv_taocan);
        // The count of 2 matches the two combos bought above; the null checks keep the lambda from
        // throwing while the screen is still loading.
        waitFor("my combos", () -> lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        View custom = lv.getAdapter().getView(0, null, lv);
        assertNotNull(findText(custom, "定制套餐"));
        // Only the yyyy-MM-dd shape of the use date is checked, not its value.
        assertTrue(text(custom, R.id.text_use_time).matches("\\d{4}-\\d{2}-\\d{2}"));
        tap((AdapterView<?>) custom.findViewById(R.id.lv_taocan_details), 0);
        HomeXiMeiWriteDataActivity book = next(mine, HomeXiMeiWriteDataActivity.class);
        assertEquals("使用套餐定制套餐", ((TextView) view(book, R.id.text_no_taocan)).getText().toString());
        fill(book);
        ShadowToast.reset();
        click(book, R.id.text_zhifu);
        waitForToast("支付成功！");
        // have_use_num of the custom combo's only item becoming 1 shows the booking drew on the
        // combo instead of asking for a pay type.
        assertEquals("1", myCombos(uid).getJSONObject(0).getJSONArray("comboDetail").getJSONObject(0).getString("have_use_num"));

        // a later checkout of add-ons is not charged to that combo: it asks for a pay type
        HomeJiaZhuangActivityNew addOns = start(HomeJiaZhuangActivityNew.class);
        // getWrappedList exposes the plain ListView inside the sticky-header list, and the wait is
        // on laid-out child rows because getChildAt is used next.
        ListView goods = ((StickyListHeadersListView) view(addOns, R.id.lv_goods)).getWrappedList();
        waitFor("add-ons", () -> goods.getChildCount() > 0);
        goods.getChildAt(0).findViewById(R.id.tvAdd).performClick();
        click(addOns, R.id.text_checkout);
        HomeXiMeiWriteDataActivity later = next(addOns, HomeXiMeiWriteDataActivity.class);
        // An empty combo label means this booking is not tied to the combo, so paying must ask for
        // a pay type, which the dialog check below confirms.
        assertEquals("", ((TextView) view(later, R.id.text_no_taocan)).getText().toString());
        fill(later);
        click(later, R.id.text_zhifu);
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请选择支付方式！"));
        // An unchanged use count proves the refused checkout did not consume the combo.
        assertEquals("1", myCombos(uid).getJSONObject(0).getJSONArray("comboDetail").getJSONObject(0).getString("have_use_num"));

        // used up: My combos says so and opens nothing
        MyComboActivity again = start(MyComboActivity.class, new Intent(context(), MyComboActivity.class).putExtra("tag", "HomeFragment"));
        AdapterView<?> lv2 = view(again, R.id.lv_taocan);
        waitFor("my combos again", () -> lv2 != null && lv2.getAdapter() != null && lv2.getAdapter().getCount() == 2);
        // Drains every intent started so far, so the assertNull below sees only what the tap on
        // the used-up service would open.
        while (shadowOf(again).getNextStartedActivity() != null) {
            // forget the screens opened so far
        }
        // Taps the first service of row 0, the custom combo whose single use was spent above; a
        // toast refuses it and no screen opens.
        tap((AdapterView<?>) lv2.getAdapter().getView(0, null, lv2).findViewById(R.id.lv_taocan_details), 0);
        waitForToast("该项目次数已用完！请重新选择！");
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void buyNeedsSignInAddressAndPayTypeAndUnpaidAlipayGivesNoCombo() throws Exception {
        // Starts the details screen while signed out, with the combo id and name given as extras.
        HomeXiMeiVipComboDetailsActivity details = start(HomeXiMeiVipComboDetailsActivity.class,
                new Intent(context(), HomeXiMeiVipComboDetailsActivity.class).putExtra("combo_id", "2").putExtra("fuwu_name", "美容季卡"));
        waitFor("combo details", () -> details.findViewById(R.id.btn_choose).hasOnClickListeners());
        click(details, R.id.btn_choose);
        // Signed out, choose shows a dialog instead of opening the buy screen; the next assert
        // proves nothing was started.
        assertNotNull(dialogView(R.id.text_cuidan_sure));
        assertNull(shadowOf(details).getNextStartedActivity());

        // Signing in after the screen is up is enough, because choose reads the sign-in state when
        // it is clicked.
        String uid = customer();
        click(details, R.id.btn_choose);
        HomeXiMeiVipComboBuyActivity buy = next(details, HomeXiMeiVipComboBuyActivity.class);
        // The buy screen checks its gaps in order, customer data first and then pay type; each
        // click below fills one gap and exposes the next.
        click(buy, R.id.text_zhifu);
        waitForToast("请选择客户资料！");
        click(buy, R.id.ll_choose_user_data);
        pick(buy, HomeXiMeiWriteDataChooseAddressActivity.class, R.id.lv_fuwu_address);
        click(buy, R.id.text_zhifu);
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请选择支付方式！"));
        // Alipay is chosen but, unlike in customer(), never paid, so the buy fails and no combo is
        // recorded.
        click(buy, R.id.ll_zhifubao);
        click(buy, R.id.text_zhifu);
        waitForToast("支付失败");
        assertEquals(0, myCombos(uid).length());
    }

    @Test
    public void expiredComboServiceOpensBookingWithThatService() throws Exception {
        String uid = customer();
        MyComboActivity mine = start(MyComboActivity.class, new Intent(context(), MyComboActivity.class).putExtra("tag", "HomeFragment"));
        waitFor("both answers (onCreate, onResume)", () -> ShadowToast.shownToastCount() == 2);
        // The empty-list message is the latest toast because the customer has bought nothing yet.
        assertEquals("当前没有套餐信息", ShadowToast.getTextOfLatestToast());
        // the stand-in keeps a card for a month or more: list bought ones where the screen lists expired ones
        post("/order/comboOrderConfirm", "user_id", uid, "combo_id", "2", "pay_type", "3");
        post("/order/comboOrderConfirm", "user_id", uid, "combo_id", "1", "price", "9900", "combo_name", "洗车月卡", "pay_type", "3");
        // Parses the backend's answer with Gson into the same model the screen uses, so the
        // expired list can be filled by hand with bought combos.
        MyComboModel answer = new Gson().fromJson(post("/user/userCombo", "user_id", uid, "page", "1", "pagesize", "20").toString(), MyComboModel.class);
        AdapterView<ListAdapter> expired = view(mine, R.id.lv_taocan_guoqi);
        expired.setVisibility(View.VISIBLE);
        // The list is made visible first so that layout gives it rows, then it gets the screen's
        // own adapter for expired combos.
        expired.setAdapter(new NestListviewParentHistoryAdapter(mine, answer.getData()));
        View root = mine.getWindow().getDecorView();
        // Measuring and laying out the whole decor view at 720 by 1280 creates the list's child
        // rows; without it getChildAt(0) returns null.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        ViewGroup row = (ViewGroup) expired.getChildAt(0);
        AdapterView<?> services = (AdapterView<?>) row.findViewById(R.id.lv_taocan_details);
        services.performItemClick(services.getChildAt(0), 0, 0);
        // The toast confirms that the first service of the 洗车月卡 row was chosen.
        assertTrue(ShadowToast.showedToast("选择套餐0+洗车月卡服务+夜间洗车"));
        // btn_use_taocan then opens the booking form with the chosen service in its service list.
        row.findViewById(R.id.btn_use_taocan).performClick();
        HomeXiMeiWriteDataActivity book = next(mine, HomeXiMeiWriteDataActivity.class);
        assertNotNull(findText(book.findViewById(R.id.lv_write_data_fuwu), "夜间洗车"));
    }

    @Test
    public void myCombosKeepATickAndBookOnlyTheTappedService() throws Exception {
        String uid = customer();
        // Buys one combo directly through the backend, so My combos has a row without going
        // through the purchase screens.
        post("/order/comboOrderConfirm", "user_id", uid, "combo_id", "1", "pay_type", "3");
        MyComboActivity mine = start(MyComboActivity.class);
        settle();
        AdapterView<?> lv = view(mine, R.id.lv_taocan);
        // Builds row 0 with getView and takes its nested service list, whose adapter the checks
        // below drive.
        ListView services = (ListView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.lv_taocan_details);
        // a ticked service is still ticked when its row view is bound again
        View row = services.getAdapter().getView(0, null, services);
        ((CheckBox) row.findViewById(R.id.cb_use_fuwu)).performClick();
        // Passing row back as convertView rebinds the same view, so the tick only survives if the
        // adapter restores it from its own data.
        assertTrue(((CheckBox) services.getAdapter().getView(0, row, services).findViewById(R.id.cb_use_fuwu)).isChecked());
        // book one service, come back and book the other before the list reloads: only the other is sent
        services.performItemClick(null, 0, 0);
        services.performItemClick(null, 1, 1);
        shadowOf(mine).getNextStartedActivity();
        assertEquals(1, ((List<?>) shadowOf(mine).getNextStartedActivity().getSerializableExtra("choose_list")).size());
    }

    @Test
    public void leavingActivityCombosBeforeTheirAnswerOrFailureIsNoCrash() throws Exception {
        Intent open = new Intent(context(), HomeXiMeiVipComboFragmentActivity.class).putExtra("show_tag", "1");
        synchronized (server) { // the backend answers once the screen is gone
            Robolectric.buildActivity(HomeXiMeiVipComboFragmentActivity.class, open).setup().pause().stop().destroy();
        }
        // settle lets the held answer arrive after destroy; the test passes if nothing throws.
        settle();
        // Port 0 binds any free port. Nothing ever answers on it, and the try block closes it
        // after the screen is destroyed.
        try (ServerSocket silent = new ServerSocket(0)) { // fails once the screen is gone
            // YcjUrl.URL is a static base address, so this sends the screen's requests to the
            // silent port.
            YcjUrl.URL = "http://127.0.0.1:" + silent.getLocalPort();
            Robolectric.buildActivity(HomeXiMeiVipComboFragmentActivity.class, open).setup().pause().stop().destroy();
        }
        // There is no assertion: reaching this point without an exception is the check.
        settle();
    }
}
