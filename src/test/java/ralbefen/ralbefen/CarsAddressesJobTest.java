/*
 * Covers the user's cars and service addresses, from the "my" tab through the list screens and
 * their add and edit forms, checking the rows against the backend. The list screens are held as
 * controllers, so they can be paused and resumed to reload. `backTo` finishes a form and waits
 * until the reloaded list shows the expected names in order. Form helpers fill fields by view id,
 * turn the wheels in the pickers and confirm them. `submit` clears old toasts first, so each wait
 * sees only the toast from its own click.
 */
package ralbefen.ralbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralbefen.ralbefen.R.id.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import widget.views.WheelView;

/** My cars (add with plate picker and photo, edit, delete) and my service addresses. */
public class CarsAddressesJobTest extends AppHarness {
    /**
     * Set by each test on sign-in; used to query the backend directly.
     */
    private String uid;

    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // Checks that the last click started the expected screen, then builds that screen from the
        // same intent and runs it up to resumed.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup();
    }

    private static void type(Activity a, Object... idText) {
        // Arguments come in pairs of view id and text; an odd count fails at `idText[i + 1]`.
        for (int i = 0; i < idText.length; i += 2) ((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
    }

    /** Clicks a view (of the latest dialog if a is null) and waits for its toast. */
    private static void submit(Activity a, int id, String toast) {
        // Without the reset, a toast left from an earlier step could satisfy the wait.
        ShadowToast.reset();
        (a != null ? a.findViewById(id) : dialogView(id)).performClick();
        waitForToast(toast);
    }

    private static View row(Activity a, int pos, int id) {
        ListView lv = a.findViewById(a instanceof MyCarActivity ? lv_choose_car : lv_fuwu_address);
        // Returns null past the last row or before an adapter is set; `backTo` stops collecting at
        // that null.
        return lv.getAdapter() == null || pos >= lv.getAdapter().getCount() ? null : lv.getAdapter().getView(pos, null, lv).findViewById(id);
    }

    /** Leaves the form; the list reloads from the backend on resume. */
    private static void backTo(ActivityController<?> list, Activity form, String rows) {
        form.finish();
        // Pausing and resuming the list makes it reload from the backend.
        list.pause().resume();
        // In the car list this view holds the brand, so car rows are compared by brand and address
        // rows by contact name.
        int id = list.get() instanceof MyCarActivity ? text_chepai_color : text_address_user_name;
        waitFor("rows " + rows, () -> {
            List<String> r = new ArrayList<>();
            for (View v; (v = row(list.get(), r.size(), id)) != null; ) r.add(((TextView) v).getText().toString());
            // The expected text uses the `List.toString` format, so an empty list is "[]".
            return rows.equals(r.toString());
        });
    }

    /** Turns the dialog's wheel once filled, and confirms. */
    private static void sure(int wheel, int item) {
        // The wheel is set again on each retry until it holds the index; before its data arrives,
        // the index would not stay.
        waitFor("wheel", () -> {
            WheelView w = dialogView(wheel);
            w.setCurrentItem(item);
            return w.getCurrentItem() == item;
        });
        dialogView(btn_myinfo_sure).performClick();
    }

    private static Activity carForm(Activity list, String plate, String brand) {
        click(list, ll_add_new_car);
        Activity f = open(list, HomeXiMeiWriteDataAddCarActivity.class).get();
        type(f, edtext_car_number, plate);
        click(f, ll_choose_car_palte_location);
        // The assertion below fixes what index 13 of the province wheel shows, together with the
        // letter already on the form.
        sure(wv_car_province, 13);
        assertEquals("苏 E", text(f, text_car_number_chinese));
        type(f, edtext_link_man, "张三", edtext_link_phone_number, "13800000002", edtext_car_brand, brand);
        return f;
    }

    private static void pickCityAndPlot(Activity f, int plot, String name) {
        click(f, ll_choose_city);
        IntentForResult pick = shadowOf(f).getNextStartedActivityForResult();
        Activity city = Robolectric.buildActivity(HomeChooseCityActivity.class, pick.intent).setup().get();
        ((StickyListHeadersListView) city.findViewById(lv_city)).getWrappedList().performItemClick(null, 8, 8);
        shadowOf(f).receiveResult(pick.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("苏州", text(f, text_add_city));
        // A null name leaves the plot unpicked, which tests how saving reacts to a city without a
        // plot.
        if (name == null) return;
        // Resetting first makes the wait below match only the plot dialog opened by the next
        // click.
        ShadowDialog.reset();
        click(f, ll_choose_plot);
        waitFor("plot dialog", () -> ShadowDialog.getLatestDialog() != null);
        sure(wv_birth_year, plot);
        assertEquals(name, text(f, text_choose_plot));
    }

    private static Activity addressForm(Activity list, String name, int sex, int kind) {
        click(list, ll_add_new_address);
        Activity f = open(list, HomeXiMeiWriteDataAddNewAddressActivity.class).get();
        type(f, edText_username, name);
        pickCityAndPlot(f, 0, "星海小区");
        click(f, sex);
        type(f, edText_user_phone_number, "13800000003", edText_userAddress, "8栋101");
        // `sex` and `kind` are view ids clicked as they are, such as `ll_man` and
        // `ll_set_as_home`.
        click(f, kind);
        return f;
    }

    @Test
    public void carsAndAddresses() throws Exception {
        uid = signIn("13800000001");
        MainActivity main = start(MainActivity.class);
        click(main, rd_wd);

        // cars: none yet, a refused incomplete form, two adds (one with a cropped photo)
        ShadowToast.reset();
        click(main, ll_aiche);
        ActivityController<MyCarActivity> cars = open(main, MyCarActivity.class);
        MyCarActivity cl = cars.get();
        waitForToast("当前没有车辆信息");
        Activity f = carForm(cl, "", "大众");
        // The plate was left empty on purpose, so the first save is refused.
        submit(f, ll_add_new_car, "请输入车牌号码！");
        type(f, edtext_car_number, "12345");
        submit(f, ll_add_new_car, "添加成功！");
        backTo(cars, f, "[大众]");
        f = carForm(cl, "67890", "丰田");
        click(f, img_add_car);
        // Choosing a photo starts two screens in turn: the album returns an image URI, then a crop
        // screen returns the bitmap in its `data` extra.
        dialogView(pickPhotoBtn).performClick();
        Intent album = shadowOf(f).getNextStartedActivityForResult().intent;
        shadowOf(f).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        Intent crop = shadowOf(f).getNextStartedActivityForResult().intent;
        shadowOf(f).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        submit(f, ll_add_new_car, "添加成功！");
        backTo(cars, f, "[大众, 丰田]");
        // The second car's photo was stored on the server, so its `xc_img` holds an upload path.
        assertTrue(post("/car/carList", "user_id", uid).getJSONArray("data").getJSONObject(1).getString("xc_img").contains("/upload/"));

        // details, then edit and delete the first car
        ((ListView) cl.findViewById(lv_choose_car)).performItemClick(null, 0, 0);
        assertEquals("12345", text(open(cl, MyCarDetailsActivity.class).get(), edtext_car_number));
        // the photo loads beside the screen: the details open while the backend stand-in is held, the photo follows
        ((ListView) cl.findViewById(lv_choose_car)).performItemClick(null, 1, 1);
        ImageView photo;
        // The details screen is built while the lock on `server` is held, so its setup must not
        // wait for the photo.
        synchronized (server) {
            photo = open(cl, MyCarDetailsActivity.class).get().findViewById(img_car);
        }
        // Once the lock is released, the photo arrives and the wait ends when the view holds a
        // bitmap.
        waitFor("photo", () -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
        row(cl, 0, ll_edit).performClick();
        f = open(cl, HomeXiMeiWriteDataAddCarActivity.class).get();
        type(f, edtext_car_brand, "奥迪");
        submit(f, ll_add_new_car, "编辑成功！");
        backTo(cars, f, "[奥迪, 丰田]");
        row(cl, 0, ll_edit).performClick();
        f = open(cl, HomeXiMeiWriteDataAddCarActivity.class).get();
        click(f, text_delete);
        // A null activity clicks the confirm button of the delete dialog.
        submit(null, text_cuidan_sure, "删除成功！");
        // A delete that succeeds closes the edit form by itself.
        assertTrue(f.isFinishing());
        backTo(cars, f, "[丰田]");
        row(cl, 0, ll_edit).performClick();
        f = open(cl, HomeXiMeiWriteDataAddCarActivity.class).get();
        click(f, text_delete);
        submit(null, text_cuidan_sure, "删除成功！");
        backTo(cars, f, "[]");

        // addresses: two adds, the second made default, the first edited, the second deleted
        ShadowToast.reset();
        click(main, ll_dizhi);
        ActivityController<MyAddressActivity> addrs = open(main, MyAddressActivity.class);
        MyAddressActivity al = addrs.get();
        waitForToast("当前没有服务地址信息");
        f = addressForm(al, "李四", ll_man, ll_set_as_home);
        submit(f, btn_save, "添加成功！");
        backTo(addrs, f, "[李四]");
        f = addressForm(al, "王五", ll_woman, ll_set_as_company);
        submit(f, btn_save, "添加成功！");
        backTo(addrs, f, "[李四, 王五]");
        row(al, 1, ll_cb_xuanzhong).performClick();
        // Only one address can be the default: ticking the second one unticks the first.
        waitFor("second default", () -> ((CheckBox) row(al, 1, cb_xuanzhong)).isChecked() && !((CheckBox) row(al, 0, cb_xuanzhong)).isChecked());
        row(al, 0, ll_edit).performClick();
        f = open(al, HomeXiMeiWriteDataAddNewAddressActivity.class).get();
        // The edit form opens with the plot already saved for this address.
        assertEquals("星海小区", text(f, text_choose_plot));
        type(f, edText_username, "李四四");
        // 北京 picked last elsewhere in the app; backing out of this form's city chooser keeps the address's 苏州
        context().getSharedPreferences("city_id", 0).edit().putString("city_id", "1").commit();
        click(f, ll_choose_city);
        IntentForResult pick = shadowOf(f).getNextStartedActivityForResult();
        Activity city = Robolectric.buildActivity(HomeChooseCityActivity.class, pick.intent).setup().get();
        // Backing out returns without a city, so the form keeps its own 苏州 rather than the city
        // held in preferences.
        city.onBackPressed();
        shadowOf(f).receiveResult(pick.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("苏州", text(f, text_add_city));
        submit(f, btn_save, "用户地址修改成功！");
        backTo(addrs, f, "[李四四, 王五]");
        // The backend still stores city id 4 for this address, not the 1 written to preferences.
        assertEquals("4", post("/user/serviceAddress", "user_id", uid).getJSONArray("data").getJSONObject(0).getString("city_id"));
        // a city picked anew clears the plot: saving is refused until one is picked
        row(al, 1, ll_edit).performClick();
        f = open(al, HomeXiMeiWriteDataAddNewAddressActivity.class).get();
        pickCityAndPlot(f, 0, null);
        submit(f, btn_save, "请选择小区！");
        // After things settle, the refusal is still the latest toast, so no later success replaced
        // it.
        settle();
        assertEquals("请选择小区！", ShadowToast.getTextOfLatestToast());
        // Deleting straight from the list row opens the same confirm dialog as the edit form.
        row(al, 1, ll_delete).performClick();
        submit(null, text_cuidan_sure, "删除成功！");
        backTo(addrs, f, "[李四四]");
        row(al, 0, ll_delete).performClick();
        submit(null, text_cuidan_sure, "删除成功！");
        backTo(addrs, f, "[]");
    }

    @Test
    public void addressFormRefusesIncompleteInputAndAsksToOpenACity() throws Exception {
        uid = signIn("13800000001");
        Activity f = start(HomeXiMeiWriteDataAddNewAddressActivity.class,
                new Intent(context(), HomeXiMeiWriteDataAddNewAddressActivity.class).putExtra("title", "添加地址"));
        // Asking for a plot before any city is refused.
        submit(f, ll_choose_plot, "请先选择城市！");
        // Each save is refused for the first missing field, in the order name, sex, phone, city,
        // detailed address, plot.
        submit(f, btn_save, "请填写联系人姓名！");
        type(f, edText_username, "李四");
        submit(f, btn_save, "请选择性别！");
        click(f, ll_woman);
        submit(f, btn_save, "请填写联系人电话！");
        type(f, edText_user_phone_number, "13800000003");
        submit(f, btn_save, "请选择城市！");
        pickCityAndPlot(f, 1, "金鸡湖花园");
        submit(f, btn_save, "请输入车位详细地址！");
        type(f, edText_userAddress, "8栋101");
        // a city picked anew drops the plot picked for the old one
        pickCityAndPlot(f, 0, null);
        submit(f, btn_save, "请选择小区！");
        pickCityAndPlot(f, 1, "金鸡湖花园");
        submit(f, btn_save, "添加成功！");
        JSONObject a = post("/user/serviceAddress", "user_id", uid).getJSONArray("data").getJSONObject(0);
        // Plot index 1 is stored as 402, the woman button as sex 2, and with no kind clicked the
        // type is 0.
        assertEquals("402 4 2 0", a.get("xiaoqu_id") + " " + a.get("city_id") + " " + a.get("sex") + " " + a.get("type"));

        // The form stays open after the save, so its "not found" button can still open the form
        // for asking to open a city.
        click(f, btn_no_location_find);
        Activity ask = open(f, MyAddressNotFindActivity.class).get();
        type(ask, edtext_apply_city, "南通", edtext_apply_plot, "濠河小区");
        // The city and plot are filled in, but the service name is still required.
        submit(ask, btn_submit, "请填写希望开通的服务名称！");
        type(ask, edtext_apply_fuwu, "洗车");
        submit(ask, btn_submit, "申请开通成功！");
    }

    @Test
    public void carPlatePickerAndChangesTheBackendRefuses() throws Exception {
        uid = signIn("13800000001");
        // The car is made directly on the backend with only the fields needed, so the list has one
        // row to edit.
        String id = post("/car/carAdd", "user_id", uid, "car_number", "1", "province_code", "苏", "city_code", "E",
                "username", "张", "phone", "1").getString("id");
        MyCarActivity cars = start(MyCarActivity.class);
        waitFor("car row", () -> row(cars, 0, ll_edit) != null);
        row(cars, 0, ll_edit).performClick();
        Activity f = open(cars, HomeXiMeiWriteDataAddCarActivity.class).get();
        click(f, ll_choose_car_palte_location);
        ((WheelView) dialogView(wv_car_province)).setCurrentItem(0);
        sure(wv_car_letter, 1);
        assertEquals("京 B", text(f, text_car_number_chinese));
        // the car went away meanwhile (another client): saving and deleting are refused, the form stays
        post("/car/carDelete", "car_id", id);
        submit(f, ll_add_new_car, "编辑失败，请重新修改！");
        click(f, text_delete);
        submit(null, text_cuidan_sure, "删除失败！");
        // After both refusals, the form does not close itself.
        assertTrue(!f.isFinishing());
    }
}
