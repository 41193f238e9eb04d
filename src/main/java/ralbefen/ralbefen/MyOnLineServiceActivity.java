/*
 * Shows a customer-service screen whose call row opens the phone dialer with the number displayed
 * on screen. The number is read from the TextView at click time, and hyphens are stripped before
 * it becomes a tel: URI. initView must run before initData, which registers listeners on the views
 * it finds.
 */
package ralbefen.ralbefen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tools.StatusBarUtils;

import utils.YcjUrl;

public class MyOnLineServiceActivity extends AppCompatActivity {
    private LinearLayout linear_top,layout_back, ll_call_up;
    private int screenHeight, screenWidth;
    private TextView text_phone_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_on_line_service_activity);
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

        ll_call_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = text_phone_number.getText().toString();
                // Every hyphen is removed, so "12-34-56" becomes "123456"; spaces and other
                // characters are left in.
                String phone = number.replaceAll("-","");
                // ACTION_DIAL only opens the dialer with the number filled in. The user still
                // places the call, so no call permission is needed.
                Intent it = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + phone);
                it.setData(data);
                startActivity(it);
            }
        });
    }

    private void initView() {
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;

        // 导航栏
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams(); // 取导航栏当前的布局参数
        // The int cast truncates, so a 1920-pixel-high screen gives 134.
        linearParams_title.height = (int)(screenHeight * 0.07);// 导航栏的高设成屏幕高度的7%
        linearParams_title.width = screenWidth;// 导航栏的宽设成屏幕宽度
        linear_top.setLayoutParams(linearParams_title);

        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        ll_call_up = (LinearLayout) findViewById(R.id.ll_call_up);
        text_phone_number = (TextView) findViewById(R.id.text_phone_number);

        TextView textView = (TextView)findViewById(R.id.text_title);
        YcjUrl.setTextSize(textView,20);
    }


}
