/*
 * Shows a static about-us page whose only behavior is a back area that finishes the activity.
 * initView sizes the navigation bar from LoginActivity's static screen size and finds the back
 * area. It must run before initData attaches the back listener, so the order of these two calls in
 * onCreate matters.
 */
package ralbefen.ralbefen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tools.StatusBarUtils;

import utils.YcjUrl;

public class MySettingAboutUsActivity extends AppCompatActivity {
    private int screenHeight, screenWidth;
    private LinearLayout linear_top, layout_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_setting_about_us_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // 状态栏颜色设置
        StatusBarUtils.setWindowStatusBarColor(this,R.color.mainColor);
        // 初始化控件
        initView();
        // 初始化数据
        initData();
    }

    private void initData() {
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        // If LoginActivity's static size fields are still 0 here, the navigation bar is given a
        // height and width of 0.
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;

        // 导航栏
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams(); // 取导航栏当前的布局参数
        // For example, 1280 × 0.07 = 89.6, which the cast cuts to 89.
        linearParams_title.height = (int)(screenHeight * 0.07);// 导航栏的高设成屏幕高度的7%
        linearParams_title.width = screenWidth;// 导航栏的宽设成屏幕宽度
        linear_top.setLayoutParams(linearParams_title);

        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        TextView textView = (TextView)findViewById(R.id.text_title);
        YcjUrl.setTextSize(textView,20);
    }

}
