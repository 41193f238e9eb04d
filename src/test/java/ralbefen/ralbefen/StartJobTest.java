/*
 * One run through the app's entry path. LoginActivity hands off to SplashActivity, whose pager
 * leads to MainActivity. The test then checks the delayed ad dialog and the web page its picture
 * opens, the sign-in gate on the orders tab, tab switching, the back key, YuyinActivity's result
 * codes and the two-press exit. The Robolectric main looper is drained or advanced by hand, and
 * the latest dialog and toast are read from its shadows.
 */
package ralbefen.ralbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launcher, guide pages, the main tabs with the sign-in gate, back key, ad popup and voice codes. */
public class StartJobTest extends AppHarness {

    /**
     * Calls onKeyDown directly with a key-down event, then drains the main looper so that any tab
     * switch or toast the handler posts has run before the caller's next assertion.
     */
    private static void back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherGuideTabsBackAdAndVoice() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        assertTrue(LoginActivity.screenWidth > 0 && LoginActivity.screenHeight > 0);
        SplashActivity splash = next(login, SplashActivity.class);
        ViewPager vp = (ViewPager) splash.findViewById(R.id.vp);
        vp.setCurrentItem(vp.getCurrentItem() + 2);
        click(splash, R.id.text_enter_now);
        MainActivity main = next(splash, MainActivity.class);
        assertTrue(shown(main) instanceof HomeFragment);

        // the carousel ad pops up a second after start, and its picture opens the link
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The 1100 ms advance is just past the one-second delay; waitFor then polls until the
        // latest dialog exists and is showing.
        waitFor("ad popup", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog ad = ShadowDialog.getLatestDialog();
        ad.findViewById(R.id.img_guanggao).performClick();
        // Robolectric only records started activities, so the intent is popped here and
        // WebActivity is started from it by hand; its url extra must equal the URL the WebView
        // last loaded.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = start(WebActivity.class, web);
        assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        ad.findViewById(R.id.img_guanbi).performClick();
        assertTrue(!ad.isShowing());

        // signed out: orders asks for sign-in and stays home; the mine tab switches
        click(main, R.id.rd_dindan);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(dialogView(R.id.text_cuidan_sure));
        assertTrue(shown(main) instanceof HomeFragment);
        click(main, R.id.rd_wd);
        assertTrue(shown(main) instanceof MyFragment);
        assertEquals(Color.parseColor("#2F8FDC"), ((RadioButton) main.findViewById(R.id.rd_wd)).getCurrentTextColor());

        // back on another tab goes home
        back(main);
        assertTrue(shown(main) instanceof HomeFragment);

        // signed in: the orders tab opens, and the voice screen's codes open what they name
        signIn("13800000001");
        click(main, R.id.rd_dindan);
        assertTrue(shown(main) instanceof OrderFragment);
        click(main, R.id.img_talk);
        // The talk button starts the voice screen for a result, so its intent comes from the
        // for-result queue; the same intent is later passed to receiveResult to hand each code
        // back to MainActivity.
        Intent voice = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(YuyinActivity.class.getName(), voice.getComponent().getClassName());
        YuyinActivity yuyin = start(YuyinActivity.class, voice);
        ((EditText) yuyin.findViewById(R.id.edit_yuyin)).setText("我要买套餐");
        click(yuyin, R.id.btn_yuyin_send);
        // Sending the typed text makes YuyinActivity set 1111; the codes 1114 and 1112 below are
        // fed straight to MainActivity without typing anything.
        assertEquals(1111, shadowOf(yuyin).getResultCode());
        shadowOf(main).receiveResult(voice, 1111, null);
        assertEquals(HomeXiMeiVipComboFragmentActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).receiveResult(voice, 1114, null);
        // The 1114 result is checked through the fragment shown, so the looper is drained first to
        // run anything it posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof ShequanFragment);
        shadowOf(main).receiveResult(voice, 1112, null);
        assertEquals(MyExchangeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // on home, back only warns; a second back within 2 s leaves
        back(main);
        assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }
}
