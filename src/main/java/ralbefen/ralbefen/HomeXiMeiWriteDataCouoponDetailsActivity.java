/*
 * Shows a coupon detail screen with a top bar, an image banner and several text fields. onCreate
 * runs initView, initData and initBanner in that order, because the other two use views that
 * initView finds. Banner taps and the share button only show toasts, the back button finishes the
 * activity, and nothing is read from the starting Intent.
 */
package ralbefen.ralbefen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import tools.BannerRollHeaderView;
import tools.Constant;
import tools.StatusBarUtils;

import utils.YcjUrl;

public class HomeXiMeiWriteDataCouoponDetailsActivity extends AppCompatActivity {

    private LinearLayout linear_top,layout_back, layout_share , ll_coupon_detail_banner;
    private int screenHeight, screenWidth;
    private TextView text_coupon_title, text_coupon_content, text_youxiaoqi ,text_coupon_details;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_ximei_write_data_couopon_details_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);//第二个参数，就是着色的颜色id值
        initView();
        initData();
        initBanner();
    }
    //轮播图
    private void initBanner() {
        //banner轮播点击事件
        List<String> imgUrlList = Arrays.asList(Constant.imgUrls_ximei);
        BannerRollHeaderView bannerRollHeaderView = new BannerRollHeaderView(this);
        bannerRollHeaderView.setImgUrlData(imgUrlList);
        bannerRollHeaderView.setOnHeaderViewClickListener(new BannerRollHeaderView.HeaderViewClickListener() {
            @Override
            public void HeaderViewClick(int position) {
                // The toast shows the position exactly as BannerRollHeaderView passes it to this
                // listener.
                Toast.makeText(HomeXiMeiWriteDataCouoponDetailsActivity.this, "点击 : "+position,Toast.LENGTH_SHORT).show();
            }
        });
        // The banner view is created in code and appended to ll_coupon_detail_banner, which
        // initView must already have found, or this line throws NullPointerException.
        ll_coupon_detail_banner.addView(bannerRollHeaderView);
    }
    //初始化控件
    private void initView() {
        //获取LoginActivity中传过来的手机屏幕的宽和高
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        linear_top = (LinearLayout)findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams(); //取控件linear_top当前的布局参数
        // The top bar height is 7% of the screen height, truncated: a 1280 px screen gives 1280 *
        // 0.07 = 89.6, so 89 px.
        linearParams_title.height =(int)(screenHeight*0.07);// 控件的高强制设成
        linearParams_title.width = screenWidth;// 控件的宽强制设成
        linear_top.setLayoutParams(linearParams_title);
        layout_back = (LinearLayout)findViewById(R.id.layout_back);
        layout_share = (LinearLayout)findViewById(R.id.layout_share);
        ll_coupon_detail_banner = (LinearLayout)findViewById(R.id.ll_coupon_detail_banner);
        text_coupon_title = (TextView)findViewById(R.id.text_coupon_title);
        text_coupon_content = (TextView)findViewById(R.id.text_coupon_content);
        text_youxiaoqi = (TextView)findViewById(R.id.text_youxiaoqi);
        text_coupon_details = (TextView)findViewById(R.id.text_coupon_details);
        TextView text_title = (TextView)findViewById(R.id.text_title);
        TextView tv_a = (TextView)findViewById(R.id.tv_a);
        // Font sizes go through YcjUrl.setTextSize, from 20 for the title down to 13 for the
        // details text.
        YcjUrl.setTextSize(text_title, 20);
        YcjUrl.setTextSize(text_coupon_title, 16);
        YcjUrl.setTextSize(text_coupon_content, 16);
        YcjUrl.setTextSize(tv_a, 14);
        YcjUrl.setTextSize(text_youxiaoqi, 14);
        YcjUrl.setTextSize(text_coupon_details, 13);
    }
    //点击事件
    private void initData() {
        //返回键
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //分享
        layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(HomeXiMeiWriteDataCouoponDetailsActivity.this,"点击了分享",Toast.LENGTH_SHORT);
                // CENTER gravity with zero x and y offsets places the toast in the middle of the
                // screen instead of at the default bottom position.
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });
    }
}
