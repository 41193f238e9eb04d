/*
 * Drives the mine tab, the personal-data editor, the phone-change screen, the more screens and
 * settings through Robolectric, and checks each result against the backend and shared preferences.
 * Before each test a process-wide ResponseCache is installed as a hook that records /upload/ paths
 * requested on the main looper thread. The first test ends by asserting that this list is empty
 * after the mine tab and the personal-data screen have loaded an avatar. Each test runs its steps
 * strictly in order and reuses state left by earlier steps, for example the nickname changed to 小红
 * before the phone change and the final read-back.
 */
package ralbefen.ralbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tools.WheelViewSex;

/** Mine tab (profile, sign-in, entries), personal data, phone change, more and settings. */
public class MineJobTest extends AppHarness {
    /** Uploaded images fetched on the main thread, which freezes the screen until they arrive. */
    private final List<String> mainThreadLoads = new CopyOnWriteArrayList<>();

    /**
     * Runs before every test, so the recording hook is in place before any screen starts loading
     * images.
     */
    @Before
    public void watchMainThreadLoads() {
        // ResponseCache.setDefault is process-wide, so every URLConnection that uses caches calls
        // get before going to the network; here it only observes requests and never caches
        // anything.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                // Only upload paths requested while the main looper's thread is current are
                // counted; the same path fetched from a background thread is not recorded.
                if (uri.getPath().startsWith("/upload/") && Looper.getMainLooper().isCurrentThread()) {
                    mainThreadLoads.add(uri.getPath());
                }
                // Returning null is a cache miss, so the real request still reaches the server and
                // the app behaves as it would without the hook.
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection conn) {
                // Returning null tells the connection that nothing is stored.
                return null;
            }
        });
    }

    @After
    public void unwatch() {
        // Clears the process-wide hook so it cannot affect later tests running in the same JVM.
        ResponseCache.setDefault(null);
    }

    /**
     * Sets the text in one step rather than through key events, so any text watchers see the whole
     * string at once.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Reads only the latest toast right after the click, so it suits checks whose toast is shown
     * synchronously; a toast that comes later from a network reply would not be seen yet.
     */
    private static void toastOnClick(Activity a, int id, String toast) {
        click(a, id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileSignInEntriesPersonalDataAndPhone() throws Exception {
        // The returned user id is used below for direct backend calls.
        String uid = signIn("13800000016");
        // The nickname is set on the backend before the activity starts, which gives the mine tab
        // a known name to wait for.
        post("/user/addInformation", "user_id", uid, "nickname", "阿明");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rd_wd);
        waitFor("profile", () -> "阿明".equals(text(main, R.id.text_user_name)));

        // daily sign-in: once a day, remembered in prefs "date"
        click(main, R.id.text_sign_in);
        waitForToast("签到成功！");
        assertEquals("已签到", text(main, R.id.text_sign_in));
        // A length of 10 fits a day stored as four-digit year, two-digit month and two-digit day
        // with two separators.
        assertEquals(10, context().getSharedPreferences("date", 0).getString("date", "").length());
        // A second tap on the same day is refused at once, so the refusal is already the latest
        // toast.
        toastOnClick(main, R.id.text_sign_in, "您已经签到了！");

        // ids and screens are parallel arrays: the entry at index i must open the screen at the
        // same index, so both need the same length and order.
        int[] ids = {R.id.ll_aiche, R.id.ll_dizhi, R.id.ll_taocan, R.id.ll_yu_e, R.id.ll_duihuan, R.id.ll_more, R.id.ll_kefu, R.id.layout_set};
        Class<?>[] screens = {MyCarActivity.class, MyAddressActivity.class, MyComboActivity.class, MyWalletActivity.class,
                MyExchangeActivity.class, MyMoreActivity.class, MyOnLineServiceActivity.class, MySettingActivity.class};
        // The fragment in fl_main is the mine tab selected above; its entries are searched in the
        // fragment's own view.
        View mine = main.getSupportFragmentManager().findFragmentById(R.id.fl_main).getView();
        for (int i = 0; i < ids.length; i++) {
            mine.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // personal data: name, sex, city and avatar saved, then read back
        mine.findViewById(R.id.ll_touxiang).performClick();
        MySettingEditPersonalDataActivity edit = next(main, MySettingEditPersonalDataActivity.class);
        waitFor("personal data", () -> "阿明".equals(text(edit, R.id.text_user_name)));
        assertEquals("13800000016", text(edit, R.id.text_user_phone));
        type(edit, R.id.text_user_name, "小红");
        click(edit, R.id.ll_user_sex);
        // The sex wheel is looked up among the dialog views; tapping 女 updates the field
        // immediately.
        WheelViewSex wheel = (WheelViewSex) dialogView(R.id.wv_sex);
        findText(wheel, "女").performClick();
        assertEquals("女", text(edit, R.id.text_user_sex));
        click(edit, R.id.ll_location);
        // The location dialog is confirmed without moving its wheels, so its initial selection is
        // kept, which the next line expects to be 江苏,苏州.
        dialogView(R.id.btn_myinfo_sure).performClick();
        assertEquals("江苏,苏州", text(edit, R.id.text_user_location));
        click(edit, R.id.ll_touxiang);
        dialogView(R.id.pickPhotoBtn).performClick();
        // The gallery pick is answered with a content Uri. The screen then starts a second
        // activity for result, which is answered on the next line with a 300 by 300 bitmap in the
        // data extra, the way a crop step returns it.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        click(edit, R.id.ll_save_personal_data);
        waitForToast("修改成功");
        // A fresh instance has to show the saved values on its own, so the read-back does not
        // depend on the views edited above.
        MySettingEditPersonalDataActivity again = start(MySettingEditPersonalDataActivity.class);
        waitFor("read back", () -> "小红".equals(text(again, R.id.text_user_name)));
        assertEquals("女", text(again, R.id.text_user_sex));
        assertEquals("江苏,苏州", text(again, R.id.text_user_location));
        // The uploaded avatar's URL is kept here and later stored as the WeChat avatar.
        String avatar = post("/user/personalData", "user_id", uid).getJSONObject("data").getString("headimg");
        assertTrue(avatar.contains("/upload/"));

        // phone change: a malformed number and a wrong code are refused, the right code changes it
        click(again, R.id.ll_user_phone);
        MySettingChangePhoneActivity phone = next(again, MySettingChangePhoneActivity.class);
        // Seven digits are refused before any request is made, so the toast is checked
        // synchronously.
        type(phone, R.id.edtext_phone_number, "1380000");
        toastOnClick(phone, R.id.text_get_code, "您输入的电话号码有误，请重新输入！");
        type(phone, R.id.edtext_code, "123456");
        click(phone, R.id.text_submit);
        // the mine tab's ad may pop up meanwhile; no dialog tells of a wrong number here
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(findText(shown.getWindow().getDecorView(), "您输入的电话号码或验证码有误，请重新输入！"));
        }
        type(phone, R.id.edtext_phone_number, "13900000016");
        click(phone, R.id.text_get_code);
        waitForToast("验证码已发送!");
        String code = server.lastSmsCode("13900000016");
        // Picks a six-digit code that always differs from the sent one: 000000, or 111111 when the
        // sent code happens to be 000000.
        type(phone, R.id.edtext_code, code.equals("000000") ? "111111" : "000000");
        click(phone, R.id.text_submit);
        waitForToast("登录失败！");
        // a number edited after the code was sent is submitted as typed, so the code doesn't fit it
        type(phone, R.id.edtext_phone_number, "13900000026");
        type(phone, R.id.edtext_code, code);
        click(phone, R.id.text_submit);
        // Lets any pending request finish before the backend is queried directly.
        settle();
        assertEquals("13800000016", post("/user/personalData", "user_id", uid).getJSONObject("data").getString("user_phone"));
        type(phone, R.id.edtext_phone_number, "13900000016");
        type(phone, R.id.edtext_code, code);
        click(phone, R.id.text_submit);
        waitForToast("手机号更改成功!");
        // A successful change clears the number field.
        assertEquals("", text(phone, R.id.edtext_phone_number));
        MySettingEditPersonalDataActivity third = start(MySettingEditPersonalDataActivity.class);
        waitFor("new phone", () -> "13900000016".equals(text(third, R.id.text_user_phone)));

        // the mine tab and personal data load the avatar, uploaded or WeChat's, off the main thread
        MainActivity tab = start(MainActivity.class);
        click(tab, R.id.rd_wd);
        waitFor("mine tab", () -> "小红".equals(text(tab, R.id.text_user_name)));
        // Stores a WeChat avatar URL that points at the uploaded image, so screens using the
        // WeChat preference also fetch from an /upload/ path.
        context().getSharedPreferences("wx_userInfo", 0).edit().putString("headimgurl", avatar).putString("nickname", "小明").commit();
        // A new MainActivity is started so its mine tab reads the WeChat preferences it was just
        // given.
        click(start(MainActivity.class), R.id.rd_wd);
        start(MySettingEditPersonalDataActivity.class);
        // The list's text becomes the failure message and names each path that was loaded on the
        // main thread.
        assertTrue(mainThreadLoads.toString(), mainThreadLoads.isEmpty());
    }

    @Test
    public void moreShareQuestionnaireAndJobApplication() throws Exception {
        // Started directly, before any user is signed in.
        MyMoreActivity more = start(MyMoreActivity.class);
        toastOnClick(more, R.id.ll_share, "该服务暂不可用！");
        click(more, R.id.ll_diaocha);
        MyMoreQuestionnaireActivity quest = next(more, MyMoreQuestionnaireActivity.class);
        // Submitting the questionnaire swaps the question panel for the reward panel.
        click(quest, R.id.btn_question_submit);
        assertEquals(View.GONE, quest.findViewById(R.id.ll_questionnaire).getVisibility());
        assertEquals(View.VISIBLE, quest.findViewById(R.id.ll_reward).getVisibility());

        // signed out: the application asks for sign-in; incomplete forms are refused, item by item
        click(more, R.id.ll_yingping);
        MyMoreJobHuntingActivity job = next(more, MyMoreJobHuntingActivity.class);
        // While signed out, submitting shows the sign-in dialog, whose confirm button is
        // text_cuidan_sure.
        click(job, R.id.btn_submit_job_hunting);
        assertNotNull(dialogView(R.id.text_cuidan_sure));
        // The sign-in happens on the backend while the screen stays open. The next submits are no
        // longer gated and are checked in the order name, position, sex, each stopping at the
        // first missing item.
        signIn("13800000018");
        toastOnClick(job, R.id.btn_submit_job_hunting, "请输入用户名！");
        type(job, R.id.edtext_name, "王五");
        toastOnClick(job, R.id.btn_submit_job_hunting, "请输入要应聘的职位！");
        type(job, R.id.edtext_job_name, "洗车技师");
        toastOnClick(job, R.id.btn_submit_job_hunting, "请选择性别！");
        click(job, R.id.cb_woman);
        click(job, R.id.btn_submit_job_hunting);
        waitForToast("应聘信息提交成功！我们的客服会尽快与您联系！");
        assertEquals(View.VISIBLE, job.findViewById(R.id.ll_hr_message).getVisibility());
    }

    @Test
    public void settingsCacheAboutDialerFeedbackAndSignOut() throws Exception {
        signIn("13800000017");
        // Writing a 3 MiB file into the cache directory gives the settings screen a known size to
        // show.
        File junk = new File(context().getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // 3 * 1024 * 1024 is 3145728 zero bytes. The label pattern accepts 3.0MB to 3.9MB, so
            // other cache files of less than about 0.9 MB still match.
            out.write(new byte[3 * 1024 * 1024]);
        }
        MyMoreActivity more = start(MyMoreActivity.class);
        click(more, R.id.layout_set);
        MySettingActivity set = next(more, MySettingActivity.class);
        TextView size = (TextView) set.findViewById(R.id.text_huancun_number);
        assertTrue(size.getText().toString().matches("3\\.\\dMB"));
        click(set, R.id.ll_huancun);
        // Confirming the clear dialog must delete the file and reset the label to 0.0KB.
        dialogView(R.id.text_call_jishi).performClick();
        assertFalse(junk.exists());
        assertEquals("0.0KB", size.getText().toString());

        click(set, R.id.ll_guanyuwomen);
        next(set, MySettingAboutUsActivity.class);
        // both dial the number they show
        click(set, R.id.ll_shangyehezuo);
        // The business-cooperation screen opened from settings and a freshly started
        // online-service screen share the ll_call_up and text_phone_number ids, so one loop checks
        // both.
        for (Activity a : new Activity[]{next(set, MySettingBusinessCooperation.class), start(MyOnLineServiceActivity.class)}) {
            click(a, R.id.ll_call_up);
            Intent dial = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            // The dial Uri must be tel: followed by the shown number with its dashes removed.
            assertEquals("tel:" + ((TextView) a.findViewById(R.id.text_phone_number)).getText().toString().replace("-", ""), dial.getDataString());
        }

        // feedback: empty text refused, then sent
        click(set, R.id.ll_yijianfankui);
        MySettingSuggestionFeedbackActivity feedback = next(set, MySettingSuggestionFeedbackActivity.class);
        toastOnClick(feedback, R.id.text_submit, "请输入您要反馈的信息！");
        type(feedback, R.id.edtext_suggestion_feedback, "技师很准时");
        click(feedback, R.id.text_submit);
        waitForToast("反馈信息提交成功！");

        // sign out: confirmed, the button turns to sign-in, the mine tab is told, feedback asks for sign-in
        click(set, R.id.btn_exit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the confirm before the label and the
        // preferences are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录", ((TextView) set.findViewById(R.id.btn_exit)).getText().toString());
        assertEquals("", context().getSharedPreferences("userInfo", 0).getString("login_state", ""));
        // Back is sent through the activity's own onKeyDown, which must set the result code 11011
        // that goes to the screen that opened settings.
        set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(11011, shadowOf(set).getResultCode());
        // The feedback screen opened earlier is still alive; now that the user is signed out, its
        // submit shows the sign-in dialog.
        click(feedback, R.id.text_submit);
        assertNotNull(dialogView(R.id.text_cuidan_sure));
    }
}
