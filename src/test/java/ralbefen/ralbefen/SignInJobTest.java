/*
 * Drives phone sign-in through PhoneRegisterActivity, using SMS codes read from the test server,
 * then the profile screen a new user must fill, sign-out from settings, and WeChat sign-in through
 * WXEntryActivity. Sign-in state is checked through YcjUrl.isLoggedOut and the userInfo
 * preferences, and the saved profile through the backend's personalData call. Screens started for
 * result are started by hand from the recorded intent. Their result code and intent are then
 * passed back with receiveResult, so the caller takes the same result path it would on a device.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.ServerSocket;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ralbefen.ralbefen.wxapi.WXEntryActivity;
import utils.YcjUrl;

/** Sign in by phone and SMS code (new user completes the profile, known user), sign out, WeChat sign-in. */
public class SignInJobTest extends AppHarness {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The sign-out dialog is confirmed through button1, its positive button; idling the main
     * looper lets posted work finish before any check.
     */
    private static void signOut(MySettingActivity set) {
        click(set, R.id.btn_exit);
        dialogView(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks for a code for the phone and types the one the SMS gateway sent. */
    private String askCode(PhoneRegisterActivity reg, String phone) {
        type(reg, R.id.ed_phone_number, phone);
        click(reg, R.id.text_get_code);
        waitForToast("验证码发送成功！");
        type(reg, R.id.ed_security_code, server.lastSmsCode(phone));
        return server.lastSmsCode(phone);
    }

    @Test
    public void newUserKnownUserWrongInputAndSignOut() throws Exception {
        // setup runs create, start and resume; ctl is kept so the activity can be paused and
        // resumed later.
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = ctl.get();
        // While signed out, the orders tab shows the sign-in dialog; confirming it opens the
        // registration screen.
        click(main, R.id.rd_dindan);
        dialogView(R.id.text_cuidan_sure).performClick();
        PhoneRegisterActivity reg = next(main, PhoneRegisterActivity.class);

        // a malformed number sends nothing
        type(reg, R.id.ed_phone_number, "1380000001");
        click(reg, R.id.text_get_code);
        assertEquals("您输入的电话号码有误，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastSmsCode("1380000001"));

        // the code is sent and the resend countdown runs for 30 s
        String code = askCode(reg, "13800000031");
        assertEquals(View.VISIBLE, reg.findViewById(R.id.ll_get_code_again).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.ll_get_code).getVisibility());
        // 31 s of main-looper time passes the 30 s countdown, after which the get-code panel shows
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, reg.findViewById(R.id.ll_get_code).getVisibility());

        // a wrong code is refused; the right one signs a new user in and asks for the profile
        type(reg, R.id.ed_security_code, code.equals("000000") ? "111111" : "000000");
        click(reg, R.id.btn_phone_login);
        waitForToast("登录失败！");
        assertTrue(YcjUrl.isLoggedOut(main));
        type(reg, R.id.ed_security_code, code);
        click(reg, R.id.btn_phone_login);
        waitForToast("登录成功");
        // The new user's sign-in closes this screen and opens the profile screen.
        assertTrue(reg.isFinishing());
        PhoneRegisterCompleteDataActivity data = next(reg, PhoneRegisterCompleteDataActivity.class);
        // The id stored at sign-in is used for the backend check below.
        String userId = context().getSharedPreferences("userInfo", 0).getString("user_id", "");

        // the profile with an avatar picked from the gallery and cropped
        type(data, R.id.ed_nickname, "小明");
        // Choosing man must save sex as "1".
        click(data, R.id.cb_man);
        click(data, R.id.img_touxiang);
        dialogView(R.id.pickPhotoBtn).performClick();
        Intent pick = shadowOf(data).getNextStartedActivityForResult().intent;
        shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(data).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(data).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        click(data, R.id.btn_login);
        waitFor("profile saved", data::isFinishing);
        JSONObject profile = post("/user/personalData", "user_id", userId).getJSONObject("data");
        assertEquals("小明", profile.getString("nickname"));
        assertEquals("1", profile.getString("sex"));
        assertTrue(profile.getString("headimg").contains("/upload/"));

        // signed in: the gated tab opens, the mine tab shows the profile
        assertTrue(!YcjUrl.isLoggedOut(main));
        click(main, R.id.rd_dindan);
        assertTrue(shown(main) instanceof OrderFragment);
        click(main, R.id.rd_wd);
        View mine = shown(main).getView();
        waitFor("nickname", () -> "小明".equals(text(mine, R.id.text_user_name)));

        // settings: exit signs out
        mine.findViewById(R.id.layout_set).performClick();
        // Settings is started for result from the mine tab; the intent is kept so the result can
        // be delivered to main later.
        Intent settingsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // main is paused, as it would be while settings covers it.
        ctl.pause();
        MySettingActivity set = start(MySettingActivity.class, settingsIntent);
        // While signed in, the exit button reads 退出.
        assertEquals("退出", text(set.getWindow().getDecorView(), R.id.btn_exit));
        signOut(set);
        assertTrue(YcjUrl.isLoggedOut(main));
        assertEquals("登录", text(set.getWindow().getDecorView(), R.id.btn_exit));

        // the known user signs in again from settings, which hears 5001
        click(set, R.id.btn_exit);
        Intent again = shadowOf(set).getNextStartedActivityForResult().intent;
        PhoneRegisterActivity reg2 = start(PhoneRegisterActivity.class, again);
        askCode(reg2, "13800000031");
        click(reg2, R.id.btn_phone_login);
        waitFor("signed in", reg2::isFinishing);
        // A known user skips the profile screen; sign-in finishes with result code 5001, and that
        // result is handed back to settings.
        assertEquals(5001, shadowOf(reg2).getResultCode());
        shadowOf(set).receiveResult(again, 5001, shadowOf(reg2).getResultIntent());
        assertEquals("退出", text(set.getWindow().getDecorView(), R.id.btn_exit));
        // Signing in again gives back the same user id.
        assertEquals(userId, context().getSharedPreferences("userInfo", 0).getString("user_id", ""));

        // sign out again; back in the mine tab the signed-out state shows
        signOut(set);
        set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The settings result reaches main before it resumes, so the tab is drawn in the
        // signed-out state with an empty name and a balance of 0.
        shadowOf(main).receiveResult(settingsIntent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        ctl.resume();
        assertEquals("", text(mine, R.id.text_user_name));
        assertEquals("点击输入用户名", ((TextView) mine.findViewById(R.id.text_user_name)).getHint().toString());
        assertEquals("0", text(mine, R.id.text_yu_e));
    }

    @Test
    public void refusedFormsAndWeChatAnswers() throws Exception {
        // Started on its own, with no user signed in.
        ActivityController<PhoneRegisterActivity> regScreen = Robolectric.buildActivity(PhoneRegisterActivity.class).setup();
        PhoneRegisterActivity reg = regScreen.get();
        // With no code typed, the code check refuses first.
        click(reg, R.id.btn_phone_login);
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.ed_security_code, "123456");
        // The tap leaves the agreement box unticked, so the submit is refused for the agreement.
        click(reg, R.id.cb_agree_xieyi);
        click(reg, R.id.btn_phone_login);
        assertEquals("请阅读并同意样例通用户协议！", ShadowToast.getTextOfLatestToast());

        // a WeChat avatar on a server that does not answer: the profile screen opens at once
        ServerSocket silent = new ServerSocket(0);
        context().getSharedPreferences("wx_userInfo", 0).edit().putString("headimgurl", "http://127.0.0.1:" + silent.getLocalPort() + "/a.png").commit();
        long opening = System.currentTimeMillis();
        PhoneRegisterCompleteDataActivity data = start(PhoneRegisterCompleteDataActivity.class);
        // Opening must take under 8 s, so the avatar fetch must not hold up the screen's start.
        assertTrue(System.currentTimeMillis() - opening < 8000);
        silent.close();
        type(data, R.id.ed_nickname, "小红");
        click(data, R.id.btn_login);
        // A nickname but no sex: refused for sex.
        assertEquals("请选择性别！", ShadowToast.getTextOfLatestToast());
        type(data, R.id.ed_nickname, "");
        click(data, R.id.cb_woman);
        click(data, R.id.btn_login);
        // A sex but an empty nickname: refused for the name.
        assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());

        // WeChat: a cancelled answer only closes its screen
        WXEntryActivity cancelled = start(WXEntryActivity.class,
                new Intent(context(), WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2));
        assertTrue(cancelled.isFinishing() && !reg.isFinishing());

        // closed, the sign-in screen stops watching the SMS inbox
        regScreen.pause().stop().destroy();
        assertTrue(shadowOf(reg.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());
    }

    /** 微信登录 on the sign-in screen, answered by WeChat; returns the user id it signs in. */
    private String weChatSignIn() {
        PhoneRegisterActivity reg = start(PhoneRegisterActivity.class);
        click(reg, R.id.text_wx_login);
        WXEntryActivity entry = next(reg, WXEntryActivity.class);
        // Both screens finish at once; the success toast is awaited separately afterwards.
        assertTrue(entry.isFinishing() && reg.isFinishing());
        waitForToast("微信登录成功");
        // Reset so a second call waits for a toast of its own.
        ShadowToast.reset();
        return context().getSharedPreferences("userInfo", 0).getString("user_id", "");
    }

    @Test
    public void weChatSignInGivesTheSameUserEachTime() throws Exception {
        String userId = weChatSignIn();
        // Sending the saved openid to the backend again must return the same user id.
        assertEquals(userId, post("/user/wechatLogin", "openid",
                context().getSharedPreferences("wx_userInfo", 0).getString("openid", "")).getString("user_id"));
        assertTrue(!YcjUrl.isLoggedOut(context()));
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rd_wd);
        assertEquals("微信用户", text(shown(main).getView(), R.id.text_user_name));
        // A second WeChat sign-in must return the same user rather than create a new one.
        assertEquals(userId, weChatSignIn());
    }
}
