/*
 * Shows the "more" screen with its share, survey, job-hunting and settings entries. onCreate hides
 * the action bar and colours the status bar. It then sizes the title bar from LoginActivity's
 * static screen fields, sets text sizes and attaches the click listeners, none of which checks
 * login. The share row ends up showing only a toast, because its listener is registered twice.
 * initView must run before initData, since the listeners attach to fields it assigns.
 */
package ralbefen.ralbefen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tools.StatusBarUtils;

import utils.YcjUrl;

//更多
public class MyMoreActivity extends AppCompatActivity {
    /**
     * Its height is set to 0.07 of LoginActivity.screenHeight in initView.
     */
    private LinearLayout linear_top;//上部标题的LinearLayout
    private LinearLayout layout_back,layout_set;//返回按钮的布局、设置按钮的布局
    private LinearLayout ll_share,ll_diaocha,ll_yingping;//分享领券、参加调查、应聘求职

    private int screenWidth;//屏幕宽度
    private int screenHeight;//屏幕高度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_more_activity);
        // getSupportActionBar returns null when the theme has no action bar, so this guard keeps
        // hide from being called on null.
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        //实现沉浸式状态栏
        StatusBarUtils.setWindowStatusBarColor(this,R.color.mainColor);
        // Must precede initData, which attaches listeners to the fields assigned here.
        initView();//初始化各个控件
        initData();//初始化各个控件的监听事件
    }

    //初始化各个控件的监听事件
    private void initData() {
        //1、返回---不进行登录判断
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回上一级页面
                finish();
            }
        });

        //2、分享领券
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接进入下一级页面
                Intent intent = new Intent(MyMoreActivity.this,MyMoreShareActivity.class);
                // Never runs: the ll_share listener registered later in this method replaces this
                // one.
                startActivity(intent);
            }
        });

        //3、参加调查
        ll_diaocha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接进入下一级页面
                Intent intent = new Intent(MyMoreActivity.this,MyMoreQuestionnaireActivity.class);
                startActivity(intent);
            }
        });

        //4、应聘求职
        ll_yingping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接进入下一级页面
                Intent intent = new Intent(MyMoreActivity.this,MyMoreJobHuntingActivity.class);
                startActivity(intent);
            }
        });

        //5、设置
        layout_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入设置页面
                Intent intent = new Intent(MyMoreActivity.this,MySettingActivity.class);
                // Started with plain startActivity, so unlike the fragment's settings entry no
                // result comes back here.
                startActivity(intent);
            }
        });

        //6、分享领券----替换上面的监听，暂不可用
        ll_share.setOnClickListener(new View.OnClickListener() {
            // A view holds only one click listener, so this registration replaces the earlier one
            // and a tap shows the toast instead of opening MyMoreShareActivity.
            @Override
            public void onClick(View v) {
                //该功能暂未实现
                YcjUrl.showToast(MyMoreActivity.this,"该服务暂不可用！");
            }
        });
    }

    //初始化各个控件
    private void initView() {
        //获取屏幕的宽度和高度
        screenHeight = LoginActivity.screenHeight;//获取屏幕的高度
        screenWidth = LoginActivity.screenWidth;//获取屏幕的宽度

        //上部控件
        linear_top = findViewById(R.id.linear_top);
        //设置高度
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();//取控件当前的布局参数
        // For example, screenHeight 1280 gives 89.6, cast down to 89 pixels; it is 0 if
        // LoginActivity never set the static field.
        linearParams_title.height = (int)(0.07 * screenHeight);//控件的高度
        linearParams_title.width = screenWidth;//控件的宽度
        linear_top.setLayoutParams(linearParams_title);//使设置好的布局参数应用到控件

        //返回按钮
        layout_back = findViewById(R.id.layout_back);

        //功能按钮布局
        ll_share = findViewById(R.id.ll_share);//分享领券
        ll_diaocha = findViewById(R.id.ll_diaocha);//参加调查
        ll_yingping = findViewById(R.id.ll_yingping);//应聘求职

        //设置按钮--------相关属性id见布局xml文件
        layout_set = findViewById(R.id.layout_set);

        //控件设置字体大小
        TextView text_title = findViewById(R.id.text_title);//“更多”
        TextView tv_a = findViewById(R.id.tv_a);//分享领券
        TextView tv_b = findViewById(R.id.tv_b);//参加调查
        TextView tv_c = findViewById(R.id.tv_c);//应聘求职
        YcjUrl.setTextSize(tv_c,16);
        YcjUrl.setTextSize(tv_b,16);
        YcjUrl.setTextSize(tv_a,16);
        YcjUrl.setTextSize(text_title,20);
    }
}
