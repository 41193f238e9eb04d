/*
 * Walks the home tab of MainActivity: picking a city and checking it is stored and known to the
 * backend, the wash tab's tiles and banner, the insurance, car-buying and violation sub-tabs, and
 * the messages screen. Sub-tab views come from tab(), which returns the first child fragment that
 * is not hidden, so it is read again after each tab switch. The other tests check that answers
 * arriving after destroy are dropped, and that the violation car form refuses gaps, signed-out
 * users and backend refusals.
 */
package ralbefen.ralbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Home tab - city pick, the four sub-tabs, a violation car added and queried, the messages. */
public class HomeJobTest extends AppHarness {

    /** The shown sub-tab of the home tab. */
    private static View tab(MainActivity main) {
        // Assumes fl_main holds the home fragment. The first child fragment that is not hidden is
        // the shown one, and null comes back when every child is hidden.
        for (Fragment page : main.getSupportFragmentManager().findFragmentById(R.id.fl_main).getChildFragmentManager().getFragments()) {
            if (!page.isHidden()) {
                return page.getView();
            }
        }
        return null;
    }

    private static void clickRow(ListView lv, int position) {
        // Passes the laid-out child as the clicked view, so the row must already be on screen;
        // getChildAt gives null for a row that is not laid out.
        lv.performItemClick(lv.getChildAt(position), position, position);
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Opens a dialog picker and accepts its preselected value by clicking confirm.
     */
    private static void pick(Activity a, int id) {
        click(a, id);
        dialogView(R.id.btn_myinfo_sure).performClick();
    }

    @Test
    public void cityTabsViolationCarAndMessages() throws Exception {
        String user = signIn("13800000005");
        // Keeps the controller so the test can pause and resume the screen later, which makes the
        // tabs reload.
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        ViewGroup banner = (ViewGroup) tab(main).findViewById(R.id.ll_ximei_banner);
        waitFor("wash banner", () -> banner.getChildCount() > 0);

        // city: pick 杭州 (id 5): stored, and the backend knows it under that id
        click(main, R.id.ll_city);
        // The city picker is asked for a result; the test starts it with that intent and delivers
        // its result back by hand.
        Intent pickCity = shadowOf(main).getNextStartedActivityForResult().intent;
        HomeChooseCityActivity chooser = start(HomeChooseCityActivity.class, pickCity);
        StickyListHeadersListView cities = (StickyListHeadersListView) chooser.findViewById(R.id.lv_city);
        int at = 0;
        // Each adapter item is a String array whose element 1 is the city name; the scan stops at
        // 杭州.
        while (!((String[]) cities.getAdapter().getItem(at))[1].equals("杭州")) {
            at++;
        }
        // getHeaderView gives the sticky header of that row, which must be the letter H.
        assertEquals("H", ((TextView) cities.getAdapter().getHeaderView(at, null, cities)).getText().toString());
        cities.getWrappedList().performItemClick(null, at, at);
        shadowOf(main).receiveResult(pickCity, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Idling the looper lets the result handling update text_city before it is read.
        shadowOf(main.getMainLooper()).idle();
        assertEquals("杭州", text(main, R.id.text_city));
        // The id 5 must match the backend's id for the same city, which the address round trip
        // below proves by reading back the city name.
        String cityId = context().getSharedPreferences("city_id", 0).getString("city_id", "");
        assertEquals("5", cityId);
        post("/user/addAddress", "user_id", user, "contact_name", "李", "phone", "138", "address", "1号", "city_id", cityId);
        assertEquals("杭州", post("/user/serviceAddress", "user_id", user).getJSONArray("data").getJSONObject(0).getString("city_name"));

        // wash tab: each tile opens what it names, the banner's link opens the web page
        View v = tab(main);
        // Each tile row holds the view id, the expected activity class, then pairs of extra key
        // and value. For example, ll_taocan must open HomeXiMeiVipComboFragmentActivity with
        // show_tag 1, and the inner loop steps by two over those pairs.
        Object[][] tiles = {{R.id.ll_xiche_first, HomeXiMeiItemActivity.class, "item_id", "404", "fuwu_name", "夜间洗车"}, {R.id.ll_ximei, HomeXiMeiActivity.class},
                {R.id.ll_jiazhuang, HomeJiaZhuangActivityNew.class}, {R.id.ll_xiche_four, MyExchangeActivity.class},
                {R.id.ll_taocan, HomeXiMeiVipComboFragmentActivity.class, "show_tag", "1"},
                {R.id.ll_xiche_third, HomeXiMeiVipComboFragmentActivity.class, "show_tag", "2"}};
        for (Object[] tile : tiles) {
            v.findViewById((Integer) tile[0]).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), opened.getComponent().getClassName());
            for (int k = 2; k < tile.length; k += 2) {
                assertEquals(tile[k + 1], opened.getStringExtra((String) tile[k]));
            }
        }
        // Banner pages come from the server, so the wait requires more than one page before each
        // is clicked.
        waitFor("banner pages", () -> v.findViewById(R.id.vp) != null && ((ViewGroup) v.findViewById(R.id.vp)).getChildCount() > 1);
        ViewGroup pages = (ViewGroup) v.findViewById(R.id.vp);
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).performClick();
        }
        // The next started intent must open WebActivity with a url ending in the carousel image
        // path.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/img/carousel.png"));

        // insurance tab: insurer -> car choice -> add form, and edit opens a filled form
        click(main, R.id.text_tab_chexian);
        clickRow((ListView) tab(main).findViewById(R.id.lv_chexian), 0);
        HomeCheXianCarChooseActivity choose = next(main, HomeCheXianCarChooseActivity.class);
        click(choose, R.id.ll_add_new_car);
        assertEquals("添加车辆", text(next(choose, HomeXiMeiWriteDataAddCarActivity.class), R.id.text_submit));
        ((ListView) choose.findViewById(R.id.lv_chexian_car_choose)).getChildAt(1).findViewById(R.id.ll_edit).performClick();
        HomeXiMeiWriteDataAddCarActivity edit = next(choose, HomeXiMeiWriteDataAddCarActivity.class);
        // The edit form of row 1 is prefilled; the plate province, plate number and contact are
        // joined with spaces so one comparison covers all three.
        assertEquals("苏 E 99999 张三1", text(edit, R.id.text_car_number_chinese) + " " + text(edit, R.id.edtext_car_number) + " "
                + text(edit, R.id.edtext_link_man));

        // car-buying tab
        click(main, R.id.text_tab_gouche);
        // The car-buying tab is checked only for having a single banner child.
        assertEquals(1, ((ViewGroup) tab(main).findViewById(R.id.ll_banner)).getChildCount());

        // violations tab: no car yet, add one, then query it
        click(main, R.id.text_tab_weizhang);
        // The user has no violation car yet, so the tab says so by toast.
        waitForToast("当前没有车辆信息");
        tab(main).findViewById(R.id.btn_add_new_weizhang_car).performClick();
        HomeWeiZhangAddCarActivity add = next(main, HomeWeiZhangAddCarActivity.class);
        assertEquals("添加车辆", text(add, R.id.text_title));
        pick(add, R.id.ll_choose_car_palte_location);
        set(add, R.id.edtext_car_number, "A1234");
        set(add, R.id.edtext_link_man, "李四");
        set(add, R.id.edtext_link_phone_number, "13800000005");
        set(add, R.id.edtext_car_shibiehao, "LVS123");
        set(add, R.id.edtext_fadongjihao, "E998");
        // Submits the filled form; on success the form finishes itself, which the next assert
        // checks.
        click(add, R.id.ll_add_new_car);
        waitForToast("添加成功！");
        assertTrue(add.isFinishing());
        // Pausing and resuming makes the violations tab reload, which picks up the new car.
        mainScreen.pause().resume();
        ListView cars = (ListView) tab(main).findViewById(R.id.lv_weizhang);
        waitFor("car list", () -> cars.getAdapter() != null && cars.getChildCount() == 1);
        clickRow(cars, 0);
        HomeWeiZhangQueryActivity query = next(main, HomeWeiZhangQueryActivity.class);
        // The query form is prefilled from the car. The province from the picker, the city code E
        // and the number A1234 join as 苏EA1234, followed by the frame and engine numbers.
        assertEquals("苏EA1234/LVS123/E998", text(query, R.id.ed_chepaihao) + "/" + text(query, R.id.ed_chejiahao) + "/"
                + text(query, R.id.ed_fadongjihao));
        pick(query, R.id.text_guishudi);
        assertEquals("江苏-苏州", text(query, R.id.text_guishudi));
        click(query, R.id.ll_chaxun);
        // A query with no violations answers with a toast that is read at once.
        assertEquals("暂未查到违章信息！", ShadowToast.getTextOfLatestToast());

        // the car deleted elsewhere: back on the tab, its row is gone
        post("/car/carDelete", "car_id", post("/car/carList", "user_id", user).getJSONArray("data").getJSONObject(0).getString("id"));
        // The car was deleted through the backend; resuming reloads the tab, which must show the
        // empty toast and drop the row.
        mainScreen.pause().resume();
        waitForToast("当前没有车辆信息");
        assertEquals(0, cars.getCount());

        // messages: check two rows and delete them, mark all read, open one
        click(main, R.id.ll_message);
        HomeMessageActivity msgs = next(main, HomeMessageActivity.class);
        ListView lv = (ListView) msgs.findViewById(R.id.lv_message);
        // Edit mode shows the check boxes. Rows 0 and 1 are ticked and deleted, leaving ten, with
        // 系统消息2 now first and still unread.
        click(msgs, R.id.text_message_edit);
        lv.getChildAt(0).findViewById(R.id.cb_choose_message).performClick();
        lv.getChildAt(1).findViewById(R.id.cb_choose_message).performClick();
        click(msgs, R.id.text_delete);
        assertEquals(10, lv.getAdapter().getCount());
        assertEquals("系统消息2", ((TextView) lv.getChildAt(0).findViewById(R.id.text_message_type)).getText().toString());
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.img_weidu_message).getVisibility());
        click(msgs, R.id.text_message_edit);
        click(msgs, R.id.text_read_all);
        // The unread dot becomes invisible, not gone, after read all.
        assertEquals(View.INVISIBLE, lv.getChildAt(0).findViewById(R.id.img_weidu_message).getVisibility());
        clickRow(lv, 0);
        next(msgs, HomeMessageDetailsActivity.class);
    }

    @Test
    public void answersAfterLeavingTheHomeTabAreDropped() throws Exception {
        String user = signIn("13800000006");
        post("/car/carAdd", "user_id", user, "province_code", "苏", "city_code", "E", "car_number", "A1234");
        // Switching to the violations tab starts a car list request that the held server cannot
        // answer until the activity is destroyed; settle then delivers it, and the test passes if
        // nothing crashes.
        synchronized (server) { // the backend answers once the screen is gone
            ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
            click(mainScreen.get(), R.id.text_tab_weizhang);
            mainScreen.pause().stop().destroy();
        }
        settle();
    }

    @Test
    public void violationCarFormRefusesGapsSignedOutAndRefusedAnswers() throws Exception {
        // signed out: the violations tab still offers adding a car, the form asks to sign in
        MainActivity main = start(MainActivity.class);
        click(main, R.id.text_tab_weizhang);
        tab(main).findViewById(R.id.btn_add_new_weizhang_car).performClick();
        HomeWeiZhangAddCarActivity add = next(main, HomeWeiZhangAddCarActivity.class);
        click(add, R.id.ll_add_new_car);
        // Signed out, submitting shows the sign-in dialog before any field is validated.
        assertTrue(dialogView(R.id.text_cuidan_sure).isShown());

        // required fields in order; then a session the backend does not know: refused, the form stays
        context().getSharedPreferences("userInfo", 0).edit().putString("user_id", "nobody").putString("login_state", "login").commit();
        pick(add, R.id.ll_choose_car_palte_location);
        Object[][] steps = {{"请输入车牌号码！", R.id.edtext_car_number}, {"请填写联系人姓名！", R.id.edtext_link_man},
                {"请填写联系电话！", R.id.edtext_link_phone_number}, {"请填写车辆发动机号！", R.id.edtext_fadongjihao},
                {"请填写车辆识别号！", R.id.edtext_car_shibiehao}};
        // Each pass submits, expects the toast for the first empty field, then fills that field
        // with A1, so the next pass meets the next gap. The order of steps must match the order in
        // which the form checks its fields.
        for (Object[] step : steps) {
            click(add, R.id.ll_add_new_car);
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            set(add, (Integer) step[1], "A1");
        }
        // With every field filled, the request reaches the backend, which refuses the unknown
        // user, and the form stays open.
        click(add, R.id.ll_add_new_car);
        waitForToast("添加失败，请重新添加！");
        assertFalse(add.isFinishing());

        // insurance car edit form: the local row is unknown to the backend, so saving is refused
        HomeCheXianCarChooseActivity choose = start(HomeCheXianCarChooseActivity.class);
        ((ListView) choose.findViewById(R.id.lv_chexian_car_choose)).getChildAt(0).findViewById(R.id.ll_edit).performClick();
        HomeXiMeiWriteDataAddCarActivity edit = next(choose, HomeXiMeiWriteDataAddCarActivity.class);
        // Saving the prefilled edit form sends it to the backend, which answers with the edit
        // refusal toast.
        click(edit, R.id.ll_add_new_car);
        waitForToast("编辑失败，请重新修改！");
    }
}
