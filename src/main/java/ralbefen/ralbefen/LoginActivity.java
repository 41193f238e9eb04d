/*
 * Launch page: it measures the screen, sets the font scale in YcjUrl.rate, resets the wash-page
 * flag, then opens SplashActivity and finishes. initTop reads the screen size stored here, so a
 * title bar sized before this page has run in the process gets 0 height and width.
 */
package ralbefen.ralbefen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import tools.StatusBarUtils;

import utils.YcjUrl;

/**
 * 启动页：测量屏幕尺寸与字体缩放比例，然后进入引导页。
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * These are set once in onCreate and stay 0 until then.
     */
    public static int screenHeight, screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        // 以360dp宽的屏幕为基准缩放字体
        if (screenWidth > 0 && dm.density > 0) {
            // The scale is the screen width in dp over 360. For example, 1080 px at density 3 is
            // 360 dp, giving 1.0, and 1440 px at density 3.5 is about 411 dp, giving about 1.14.
            YcjUrl.rate = screenWidth / dm.density / 360f;
        }
        // 新进程里洗美页面尚未打开
        getSharedPreferences("sharesFlag", MODE_PRIVATE).edit().putString("login_flag", "").apply();
        startActivity(new Intent(this, SplashActivity.class));
        // Finishing means Back from the guide does not return to this page.
        finish();
    }

    /**
     * 标题栏高度设为屏幕高度的7%，宽度为屏幕宽。
     */
    static void initTop(View linear_top) {
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // For example, a 1920 px tall screen gives a 134 px bar. The cast requires the bar's
        // parent to be a LinearLayout.
        linearParams_title.height = (int) (screenHeight * 0.07);
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);
    }
}
