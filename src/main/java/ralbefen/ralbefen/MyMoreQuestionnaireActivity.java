/*
 * Shows a questionnaire screen with an image banner. Submitting only hides the questionnaire panel
 * and shows the reward panel; there is no network call and no input check. onCreate runs initView
 * before initData and initBanner because both use the views it looks up.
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
import tools.StatusBarUtils;

import utils.YcjUrl;

public class MyMoreQuestionnaireActivity extends AppCompatActivity {
    private int screenHeight,screenWidth;
    private LinearLayout linear_top,ll_questionnaire_banner, layout_back,ll_questionnaire, ll_reward;
    private Button btn_question_submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_more_questionnaire_activity);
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
        // The back area only finishes the activity, and no answers are kept.
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Every tap does the same swap. Nothing in this class shows the questionnaire panel again,
        // so the swap lasts until the activity is recreated.
        btn_question_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 提交问卷后显示领取奖励的界面
                 * */
                ll_questionnaire.setVisibility(View.GONE);
                ll_reward.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initView() {
        // Screen size comes from static fields on LoginActivity; if they are still 0, the
        // navigation bar is sized 0 by 0.
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;

        // 导航栏
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams(); // 取导航栏当前的布局参数
        // For example, a 1280-pixel-high screen gives 89.6, which the int cast cuts to 89.
        linearParams_title.height = (int)(screenHeight * 0.07);// 导航栏的高设成屏幕高度的7%
        linearParams_title.width = screenWidth;// 导航栏的宽设成屏幕宽度
        linear_top.setLayoutParams(linearParams_title);

        layout_back = (LinearLayout) findViewById(R.id.layout_back); // 返回
        ll_questionnaire_banner = (LinearLayout) findViewById(R.id.ll_questionnaire_banner); // 轮播
        btn_question_submit = (Button) findViewById(R.id.btn_question_submit); // 提交问卷
        ll_questionnaire = (LinearLayout) findViewById(R.id.ll_questionnaire); // 问卷
        ll_reward = (LinearLayout) findViewById(R.id.ll_reward); // 领取奖励

        TextView textView = (TextView)findViewById(R.id.text_wallet_title);
        YcjUrl.setTextSize(textView,20);
    }

    private void initBanner() {
        // This is the same image source as the job-hunting and share screens; a tap on a slide
        // only toasts its index.
        List<String> imgUrlList = Arrays.asList(Constant.imgUrls_exchange);
        BannerRollHeaderView rollHeaderView = new BannerRollHeaderView(this);
        rollHeaderView.setImgUrlData(imgUrlList);
        rollHeaderView.setOnHeaderViewClickListener(new BannerRollHeaderView.HeaderViewClickListener() {
            @Override
            public void HeaderViewClick(int position) {
                Toast.makeText(MyMoreQuestionnaireActivity.this, "点击 : " + position, Toast.LENGTH_SHORT).show();
            }
        });
        // The banner is added as the last child of the placeholder layout.
        ll_questionnaire_banner.addView(rollHeaderView);
    }
}
