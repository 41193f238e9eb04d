/*
 * Confirmation screen shown after a verified top-up. It sizes the title bar from LoginActivity's
 * screen dimensions, then wires three exits. The back row and the back-to-wallet button just
 * finish this screen, while the top-up-again button opens a fresh MyWalletTopUpActivity and then
 * finishes this one.
 */
package ralbefen.ralbefen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tools.StatusBarUtils;

import utils.YcjUrl;

public class MyWalletTopUpSuccessActivity extends AppCompatActivity {
    //屏幕参数
    private int screenHeight;
    private  int screenWidth;
    private LinearLayout linear_top,layout_back;
    private Button btn_top_up,btn_back_wallet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_wallet_top_up_success_activity);
        if (getSupportActionBar() != null) {
            // 将ActionBar隐藏
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);



        // initView must run before initData, because the listeners are attached to the views that
        // initView looks up.
        initView();
        initData();
    }

    /*
    * 初始化数据
    * */
    private void initData() {
        //返回按钮实现返回上一页
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //再次充值按钮
        btn_top_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing right after starting the new form keeps this confirmation off the back
                // stack, so Back from the form skips it.
                Intent intent = new Intent(MyWalletTopUpSuccessActivity.this,MyWalletTopUpActivity.class);
                startActivity(intent);
                finish();
            }
        });

        //返回我的钱包
        btn_back_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same effect as the back row: both simply close this screen.
                finish();
            }
        });
    }

    /*
    * 初始化控件
    * */
    private void initView() {
        //获取屏幕参数
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        // 布局顶部
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // 进行linear_top控件的高宽设置
        linearParams_title.height = (int) (screenHeight * 0.07);//不同设备的高
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);//使设置好的布局参数应用到控件linear_top

        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        btn_top_up = (Button) findViewById(R.id.btn_top_up);
        btn_back_wallet = (Button) findViewById(R.id.btn_back_wallet);

        TextView text_title = (TextView)findViewById(R.id.text_title);
        YcjUrl.setTextSize(text_title,20);//适配屏幕
    }
}
