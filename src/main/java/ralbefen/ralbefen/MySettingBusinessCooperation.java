/*
 * Business cooperation screen that shows a phone number and opens the dialer with it when its row
 * is tapped. initView sizes the header from LoginActivity's screen size and finds the views.
 * initData, which must run after initView, adds the back and call handlers.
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

public class MySettingBusinessCooperation extends AppCompatActivity {
    private LinearLayout layout_back;
    private LinearLayout linear_top;
    private LinearLayout ll_call_up;
    private int screenHeight;
    private int screenWidth;
    private TextView text_phone_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_setting_business_cooperation_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        initView();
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
            public void onClick(View view) {
                // Hyphens are stripped before building the "tel:" URI, so "12-34-56" becomes
                // "123456". ACTION_DIAL only opens the dialer with the number filled in; it does
                // not place the call.
                String phone =  text_phone_number.getText().toString().replaceAll("-","");
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:"+phone);
                intent.setData(data);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // Same header sizing as the settings screen: 7% of the screen height, truncated to an int,
        // at full screen width.
        linearParams_title.height = (int) (screenHeight * 0.07);
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);

        ll_call_up = (LinearLayout) findViewById(R.id.ll_call_up);
        text_phone_number = (TextView) findViewById(R.id.text_phone_number);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        TextView text_title = (TextView) findViewById(R.id.text_title);
        YcjUrl.setTextSize(text_title, 20);
    }
}
