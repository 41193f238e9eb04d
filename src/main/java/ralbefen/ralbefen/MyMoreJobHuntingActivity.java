/*
 * Runs a job-application screen where the user enters a name and a wanted position, picks a sex,
 * and submits them to the server's recruit endpoint. onCreate must call initView first, because
 * initData and initBanner use the views it looks up. The submit handler checks login state and
 * validates the inputs. submit_job_hunting_message then posts them with the stored user_id and
 * reports the server's code in a toast. The sex field is state shared by the two checkbox
 * handlers, which write it, and the submit handler, which reads it.
 */
package ralbefen.ralbefen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tools.BannerRollHeaderView;
import tools.Constant;
import tools.ShowLoginDialog;
import tools.StatusBarUtils;

import utils.YcjUrl;

public class MyMoreJobHuntingActivity extends AppCompatActivity {
    private LinearLayout linear_top, layout_back, ll_jib_hunting_banner,ll_hr_message, ll_user_message;
    private int screenHeight, screenWidth;
    private EditText edtext_name, edtext_job_name;
    private Button btn_submit_job_hunting;
    private String user_name,job_name,user_id,code_login;
    /**
     * Sex code sent to the server: "0" means nothing chosen yet and blocks submission; "1" and "2"
     * are set by the two checkboxes.
     */
    private String sex="0";
    private CheckBox cb_man,cb_woman;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); // 软键盘弹出时平移窗口
        setContentView(R.layout.my_more_job_hunting_activity);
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

        // 提交应聘信息
        btn_submit_job_hunting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form is read and validated only when isLoggedOut returns false; a logged-out
                // user gets the login dialog and nothing is sent.
                if(YcjUrl.isLoggedOut(MyMoreJobHuntingActivity.this)){ // true 代表未登录
                    // 弹出登录对话框，提示先去登录
                    ShowLoginDialog.loginDialog(MyMoreJobHuntingActivity.this);
                }else {
                    user_name = edtext_name.getText().toString();
                    job_name = edtext_job_name.getText().toString();
                    // Checks run in a fixed order and only the first failure is reported: an empty
                    // name wins over an empty job name, which wins over a missing sex. Input made
                    // only of spaces is not equal to "" and passes.
                    if (user_name.equals("")) {
                        YcjUrl.showToast(MyMoreJobHuntingActivity.this, "请输入用户名！");
                    }else if(job_name.equals("")){
                        YcjUrl.showToast(MyMoreJobHuntingActivity.this, "请输入要应聘的职位！");
                    }else if(sex.equals("0")){
                        YcjUrl.showToast(MyMoreJobHuntingActivity.this,"请选择性别！");
                    }else {
                        // 提交应聘信息，由客服电话和客户联系
                        submit_job_hunting_message(user_name,sex,job_name);
                        // The panels are swapped as soon as the request is handed off; the
                        // server's outcome reaches the user only as a toast from the callback.
                        ll_user_message.setVisibility(View.GONE);
                        ll_hr_message.setVisibility(View.VISIBLE); // 提交数据后，显示人力资源图片
                    }
                }

            }
        });

        // 性别选择
        cb_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetSex followed by setChecked(true) makes the two boxes act as a radio pair.
                // CheckBox toggles itself before calling this listener, so tapping the
                // already-checked box unchecks it briefly, this line checks it again, and sex
                // stays "1".
                resetSex();
                cb_man.setChecked(true);
                sex="1"; // 男 : 1
            }
        });
        cb_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSex();
                cb_woman.setChecked(true);
                sex="2"; // 女 : 2
            }
        });
    }

    /**
     * Posts the application as form fields and handles the reply asynchronously, so it returns
     * before the server answers and gives the caller no result.
     */
    private void submit_job_hunting_message(String user_name, String sex, String job_name) {
        // 从本地加载数据 user_id
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo",MODE_PRIVATE);
        // If no user_id was ever stored, an empty string is sent in its place.
        user_id = sharedPreferences.getString("user_id","");

        String url_check_login = YcjUrl.URL+"/index/recruit";
        HttpUtils http = new HttpUtils(); // 联网需要初始化
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id",user_id);
        params.addBodyParameter("user_name",user_name);
        params.addBodyParameter("sex",sex);
        params.addBodyParameter("job_name", job_name);
        http.configCurrentHttpCacheExpiry(1000 * 10); // 缓存有效期 10 秒
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) { // 主线程
                // 网络返回日志信息
                System.out.println("返回的json字符串："+ responseInfo.result);
                // 解析服务器返回的 json 字符串
                try {
                    // getString also converts a numeric code, so both "200" and 200 in the reply
                    // become "200". If parsing throws, the exception is only printed and
                    // code_login is not assigned.
                    JSONObject demoJson = new JSONObject(responseInfo.result);
                    code_login = demoJson.getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Putting the constant first keeps this check from throwing while code_login is
                // still null; any code other than "200" counts as failure.
                if("200".equals(code_login)){
                    YcjUrl.showToast(MyMoreJobHuntingActivity.this,"应聘信息提交成功！我们的客服会尽快与您联系！");
                }else {
                    Toast.makeText(MyMoreJobHuntingActivity.this, "上传应聘信息失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) { // 主线程
                System.out.println("上传应聘信息失败！！");
                Toast.makeText(MyMoreJobHuntingActivity.this, "上传应聘信息失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void resetSex() {
        cb_man.setChecked(false);
        cb_woman.setChecked(false);
    }

    private void initView() {
        // Screen size is read from static fields on LoginActivity, so those fields must already be
        // set; while they are 0 the bar is sized 0 by 0.
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;

        // 导航栏
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams(); // 取导航栏当前的布局参数
        // The int cast truncates, so a 1920-pixel-high screen gives 134.4, which is stored as 134.
        linearParams_title.height = (int)(screenHeight * 0.07);// 导航栏的高设成屏幕高度的7%
        linearParams_title.width = screenWidth;// 导航栏的宽设成屏幕宽度
        linear_top.setLayoutParams(linearParams_title);

        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        ll_jib_hunting_banner = (LinearLayout) findViewById(R.id.ll_jib_hunting_banner);

        edtext_name = (EditText) findViewById(R.id.edtext_name);
        edtext_job_name = (EditText) findViewById(R.id.edtext_job_name);

        cb_man = (CheckBox) findViewById(R.id.cb_man);
        cb_woman = (CheckBox) findViewById(R.id.cb_woman);

        ll_hr_message = (LinearLayout) findViewById(R.id.ll_hr_message);
        ll_user_message = (LinearLayout) findViewById(R.id.ll_user_message);

        btn_submit_job_hunting = (Button) findViewById(R.id.btn_submit_job_hunting);

        TextView textView = (TextView)findViewById(R.id.text_wallet_title);
        YcjUrl.setTextSize(textView,20);
    }

    private void initBanner() {
        // The same image list feeds the questionnaire and share screens; tapping a slide only
        // toasts its position.
        List<String> imgUrlList = Arrays.asList(Constant.imgUrls_exchange);
        BannerRollHeaderView rollHeaderView = new BannerRollHeaderView(this);
        rollHeaderView.setImgUrlData(imgUrlList);
        rollHeaderView.setOnHeaderViewClickListener(new BannerRollHeaderView.HeaderViewClickListener() {
            @Override
            public void HeaderViewClick(int position) {
                Toast.makeText(MyMoreJobHuntingActivity.this, "点击 : " + position, Toast.LENGTH_SHORT).show();
            }
        });
        ll_jib_hunting_banner.addView(rollHeaderView);
    }
}
