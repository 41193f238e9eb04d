/*
 * Shows the guide images from Constant.imgUrls_splash in a banner, and each tap on an image moves
 * to the next page.
 */
package ralbefen.ralbefen;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import java.util.Arrays;

import tools.BannerRollHeaderViewSplash;
import tools.Constant;
import tools.StatusBarUtils;

/**
 * 引导页：左右滑动的引导图，最后一页的“立即进入”打开主页。
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        BannerRollHeaderViewSplash banner = (BannerRollHeaderViewSplash) findViewById(R.id.banner_splash);
        // 点击引导图翻到下一页
        banner.setOnHeaderViewClickListener(new BannerRollHeaderViewSplash.HeaderViewClickListener() {
            @Override
            public void HeaderViewClick(int position) {
                ViewPager vp = (ViewPager) findViewById(R.id.vp);
                // ViewPager clamps the index, so a tap on the last page keeps it there.
                vp.setCurrentItem(vp.getCurrentItem() + 1);
            }
        });
        // The click listener is set before the images are loaded.
        banner.setImgUrlData(Arrays.asList(Constant.imgUrls_splash));
    }
}
