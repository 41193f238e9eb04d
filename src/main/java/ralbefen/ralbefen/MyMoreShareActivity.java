/*
 * Shows a share screen with an image banner and a share button. The button's handler checks login
 * state through YcjUrl. When the user is logged in it shows a success toast, and nothing is
 * actually sent anywhere. initView must run before initData and initBanner, which use the views it
 * finds.
 */
package ralbefen.ralbefen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import tools.BannerRollHeaderView;
import tools.Constant;
import tools.ShowLoginDialog;
import tools.StatusBarUtils;

import utils.YcjUrl;

public class MyMoreShareActivity extends AppCompatActivity {
    private int screenHeight, screenWidth;
    private LinearLayout linear_top, layout_back, ll_share_banner;
    private Button btn_share_now;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_more_share_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // 状态栏颜色设置
        StatusBarUtils.setWindowStatusBarColor(this,R.color.mainColor);
        // 初始化控件
        initView();
        // 初始化数据
        initData();
        // 图片轮播
        initBanner();
    }

    private void initData() {
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Login state is read on each tap rather than once at creation, so a change made while
        // this screen is open takes effect on the next tap.
        btn_share_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isLoggedOut returns true, the login dialog is shown and the share step is
                // skipped entirely.
                if(YcjUrl.isLoggedOut(MyMoreShareActivity.this)){ // true 代表未登录
                    // 弹出登录对话框，提示先去登录
                    ShowLoginDialog.loginDialog(MyMoreShareActivity.this);
                }else{
                    // 分享功能暂时用吐司
                    YcjUrl.showToast(MyMoreShareActivity.this,"分享成功！");
                }
            }
        });
    }

    private void initView() {
        screenHeight = LoginActivity.screenHeight;
        // This depends on LoginActivity's static screen size being set earlier; with 0 values the
        // bar collapses to 0 by 0.
        screenWidth = LoginActivity.screenWidth;

        // 导航栏
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams(); // 取导航栏当前的布局参数
        // A 2400-pixel-high screen gives exactly 168, while a fractional result such as 1920 ×
        // 0.07 = 134.4 is truncated to 134.
        linearParams_title.height = (int)(screenHeight * 0.07);// 导航栏的高设成屏幕高度的7%
        linearParams_title.width = screenWidth;// 导航栏的宽设成屏幕宽度
        linear_top.setLayoutParams(linearParams_title);

        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        ll_share_banner = (LinearLayout) findViewById(R.id.ll_share_banner);
        btn_share_now = (Button) findViewById(R.id.btn_share_now);

        TextView textView = (TextView)findViewById(R.id.text_wallet_title);
        YcjUrl.setTextSize(textView,20);
    }

    private void initBanner() {
        // The banner reuses the exchange image list also shown on the job-hunting and
        // questionnaire screens.
        List<String> imgUrlList = Arrays.asList(Constant.imgUrls_exchange);
        BannerRollHeaderView rollHeaderView = new BannerRollHeaderView(this);
        rollHeaderView.setImgUrlData(imgUrlList);
        rollHeaderView.setOnHeaderViewClickListener(new BannerRollHeaderView.HeaderViewClickListener() {
            @Override
            public void HeaderViewClick(int position) {
                Toast.makeText(MyMoreShareActivity.this, "点击 : " + position, Toast.LENGTH_SHORT).show();
            }
        });
        // The banner is appended as the last child of the placeholder layout.
        ll_share_banner.addView(rollHeaderView);
    }
}
