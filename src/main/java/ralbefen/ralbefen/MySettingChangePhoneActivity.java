/*
 * Screen for changing the user's phone number: the user types a new number, asks the server for an
 * SMS code, then submits the user id, number and code to the server. A content observer on the SMS
 * provider reads the newest inbox message and fills the code field when that message carries the
 * expected prefix. A 60-second TimeCount swaps the get-code button for a remaining-time row and
 * back. onCreate registers the observer and onDestroy unregisters it; initView runs before
 * initData because the listeners set in initData use the views it looks up.
 */
package ralbefen.ralbefen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tools.StatusBarUtils;

import utils.YcjUrl;

public class MySettingChangePhoneActivity extends AppCompatActivity {
    private TextView text_get_code,text_submit;
    private EditText edtext_code,edtext_phone_number;
    private LinearLayout layout_back,ll_get_code_again,linear_top;
    /**
     * Shared by the get-code and submit handlers: started after a code request and cancelled or
     * finished early after a successful change or a rejected submit.
     */
    private TimeCount time;
    private TextView text_new_or_old_phone_number,text_remain_time;
    private String phone;
    private String url_get_code;
    /**
     * Hold the "code" field of the latest send-code and change-number responses; they are compared
     * with "200" to pick the success branch.
     */
    private String code,code_change;
    private int screenHeight,screenWidth;
    /**
     * Kept as a field so onDestroy can unregister the same observer instance that onCreate
     * registered.
     */
    private SmsContent content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_change_phone_activity);
        //隐藏自带的标题栏
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        //设置状态栏背景色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        // 监听短信变化
        content = new SmsContent(new Handler());
        Uri uri = Uri.parse("content://sms/");
        getContentResolver().registerContentObserver(uri, true, content);
        initView();
        initData();
    }
    private void initData() {
        //返回按钮（销毁当前activity）
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //定时器
        time = new TimeCount(60000, 1000);
        //点击获取
        text_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取手机号
                phone = edtext_phone_number.getText().toString();
                url_get_code = YcjUrl.URL + "/index/sendCode";
                //若获取到的手机号为正确的手机号格式
                if (YcjUrl.isMobileNum(phone)) {
                    HttpUtils http = new HttpUtils();
                    //构造参数
                    RequestParams params = new RequestParams();
                    //存放手机号
                    params.addBodyParameter("tel", phone);
                    //缓存10秒
                    http.configCurrentHttpCacheExpiry(10000);
                    http.send(HttpRequest.HttpMethod.POST, url_get_code, params, new RequestCallBack<String>() {

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    System.out.println("返回的json字符串：" + responseInfo.result);
                                    try {
                                        JSONObject demoJson = new JSONObject(responseInfo.result);
                                        // A missing "code" key throws JSONException, which is only
                                        // printed, so the check below decides success from
                                        // whatever the field holds.
                                        code = demoJson.getString("code");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Comparing with the literal first means a null code, for
                                    // example when the very first response failed to parse, takes
                                    // the failure branch instead of throwing.
                                    if ("200".equals(code)) {
                                        Toast toast = Toast.makeText(MySettingChangePhoneActivity.this, "验证码已发送!", Toast.LENGTH_SHORT);
                                        //居中显示Toast
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        text_get_code.setVisibility(View.INVISIBLE);
                                        ll_get_code_again.setVisibility(View.VISIBLE);
                                        // The row only shows the countdown; onTick keeps it
                                        // unclickable on every tick, so the next request can only
                                        // come from text_get_code once onFinish shows it again.
                                        ll_get_code_again.setClickable(false);
                                        time.start();
                                    } else {
                                        Toast.makeText(MySettingChangePhoneActivity.this, "验证码发送失败！", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    System.out.println("请求数据失败！！");
                                }
                            }
                    );
                } else {
                    //否则
                    Toast toast = Toast.makeText(MySettingChangePhoneActivity.this, "您输入的电话号码有误，请重新输入！", Toast.LENGTH_SHORT);
                    //居中显示Toast
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                time.start();
            }
        });
        //点击提交
        text_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取得当前的验证码
                final String first_code = edtext_code.getText().toString();
                final String phone_number = edtext_phone_number.getText().toString();
                // Submission needs a non-empty code and a number that passes YcjUrl.isMobileNum;
                // the code's length and digits are not checked here.
                if (!first_code.equals("")  && YcjUrl.isMobileNum(phone_number)) {
                    //获取本地的user_id
                    SharedPreferences spf = getSharedPreferences("userInfo", MODE_PRIVATE);
                    // Falls back to an empty user_id when none has been stored, and the request is
                    // still sent with it.
                    String user_id = spf.getString("user_id", "");
                    String url_changeMobile = YcjUrl.URL + "/user/changeMobile";
                    HttpUtils http = new HttpUtils();
                    //构造参数
                    RequestParams params = new RequestParams();
                    //存放信息
                    params.addBodyParameter("user_id", user_id);
                    params.addBodyParameter("tel", phone_number);
                    params.addBodyParameter("code", first_code);
                    //缓存10秒
                    http.configCurrentHttpCacheExpiry(10000);
                    http.send(HttpRequest.HttpMethod.POST, url_changeMobile, params, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            System.out.println("返回的json字符串：" + responseInfo.result);
                            try {
                                JSONObject demoJson = new JSONObject(responseInfo.result);
                                code_change = demoJson.getString("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if ("200".equals(code_change)) {
                                Toast toast = Toast.makeText(MySettingChangePhoneActivity.this,"手机号更改成功!", Toast.LENGTH_SHORT);
                                //居中显示Toast
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                edtext_phone_number.setText("");
                                edtext_code.setText("");
                                time.cancel();
                                // cancel stops further ticks, and calling onFinish directly
                                // restores the get-code button at once instead of waiting for the
                                // countdown to end.
                                time.onFinish();
                                text_get_code.setVisibility(View.VISIBLE);
                                ll_get_code_again.setVisibility(View.INVISIBLE);
                            } else {
                                Toast.makeText(MySettingChangePhoneActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            System.out.println("登录失败！！");
                            Toast.makeText(MySettingChangePhoneActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else if (text_new_or_old_phone_number.getText().toString().equals("手机号码")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MySettingChangePhoneActivity.this);
                    builder.setTitle("");
                    builder.setMessage("您输入的电话号码或验证码有误，请重新输入！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    // Ends the countdown display so the user can request a new code right after
                    // the error.
                    time.onFinish();
                }
            }
        });
    }

    /**
     * Looks up the views, sizes the title bar from screen dimensions read from LoginActivity's
     * static fields, and applies fixed text sizes through YcjUrl helpers.
     */
    private void initView() {
        //获取屏幕宽高
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        //标题栏
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        //获取布局参数
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        //设置布局高度
        linearParams_title.height = (int) (screenHeight * 0.07);
        linearParams_title.width = screenWidth;
        //设置布局参数
        linear_top.setLayoutParams(linearParams_title);
        //返回按钮
        layout_back = (LinearLayout)findViewById(R.id.layout_back);
        text_new_or_old_phone_number = (TextView) findViewById(R.id.text_new_or_old_phone_number);
        edtext_phone_number = (EditText) findViewById(R.id.edtext_phone_number);
        text_get_code = (TextView) findViewById(R.id.text_get_code);
        edtext_code = (EditText) findViewById(R.id.edtext_code);
        ll_get_code_again = (LinearLayout) findViewById(R.id.ll_get_code_again);
        text_remain_time = (TextView) findViewById(R.id.text_remain_time);
        text_submit = (TextView) findViewById(R.id.text_submit);

        //标题
        TextView text_title = (TextView)findViewById(R.id.text_title);
        YcjUrl.setTextSize(text_title,20);
        TextView tv_a = (TextView) findViewById(R.id.tv_a);
        YcjUrl.setTextSize(tv_a, 14);
        YcjUrl.setTextSize(text_new_or_old_phone_number,14);
        YcjUrl.setEditTextSize(edtext_phone_number,14);
        YcjUrl.setEditTextSize(edtext_code,14);
        YcjUrl.setTextSize(text_get_code,13);
        TextView text_get_code_again = (TextView) findViewById(R.id.text_get_code_again);
        YcjUrl.setTextSize(text_get_code_again,12);
        YcjUrl.setTextSize(text_remain_time,12);
        TextView tv_s = (TextView) findViewById(R.id.tv_s);
        YcjUrl.setTextSize(tv_s,12);
        TextView tv_t = (TextView) findViewById(R.id.tv_t);
        YcjUrl.setTextSize(tv_t,12);
        YcjUrl.setTextSize(text_submit,20);

    }

    //实现短信自动获取并填写
    class SmsContent extends ContentObserver {
        /**
         * The handler passed in is created in onCreate on the main thread, so onChange and the
         * Handler it creates both run on that thread, and the delayed setText touches the view on
         * the UI thread.
         */
        public SmsContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Handler handler = new Handler();
            // The inbox is read one second after the change notification rather than immediately.
            handler.postDelayed(new Runnable() {
                public void run() {
                    Uri smsInboxUri =  Uri.parse("content://sms/inbox");
                    // Sorting by "date desc" makes the first row the most recent message, so only
                    // that message is examined.
                    Cursor c =  getContentResolver().query(smsInboxUri, null, null,null, "date desc");
                    if (c == null)
                    {return; }
                    try {
                        if (c.moveToFirst()) {
                            String address = c.getString(c.getColumnIndex("address"));
                            String body = c.getString(c.getColumnIndex("body"));

                            // Only a body starting with the fixed five-character bracketed prefix
                            // is used. A body shorter than five characters or a null body throws,
                            // which the catch below swallows, so the field is left unchanged.
                            if ( body.substring(0, 5).equals("【亿车加】")){
                                edtext_code.setText(getDynamicPwd(body));
                                Log.d("main", "发件人为:" + address);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally{
                        // The finally block closes the cursor on both the normal path and the
                        // exception path; c cannot be null here because of the early return.
                        if (c != null && !c.isClosed()) {
                            c.close();
                        }
                    }
                }
            }, 1000);
        }
    }

    //正则表达式，提取六位数字
    public String getDynamicPwd(String str) {
        // The lookbehind and lookahead reject digits on either side, so only a run of exactly six
        // digits matches. In "code 123456, ref 12345678", "123456" matches and the eight-digit run
        // does not.
        Pattern continuousNumberPattern = Pattern
                .compile("(?<![0-9])([0-9]{6})(?![0-9])");
        Matcher m = continuousNumberPattern.matcher(str);
        String dynamicPassword="";
        // Each match overwrites the previous one, so the last six-digit run wins. With "111111
        // then 222222" the result is "222222"; with no match the method returns an empty string,
        // which then clears the code field.
        while (m.find()) {
            dynamicPassword=m.group();
        }
        return dynamicPassword;
    }
    //定时器
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            //参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {
            //计时完毕时触发
            text_get_code.setVisibility(View.VISIBLE);
            ll_get_code_again.setVisibility(View.INVISIBLE);
        }
        @Override
        public void onTick(long millisUntilFinished){
            //计时过程显示
            ll_get_code_again.setClickable(false);
            // Integer division truncates the remaining milliseconds: 45300 ms shows "45", and the
            // last tick before finishing can show "0".
            text_remain_time.setText(String.valueOf(millisUntilFinished / 1000));
        }
    }
    //注销短信监听
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. The observer is an inner class holding this
        // activity, so leaving it registered would keep delivering SMS changes to views of a
        // destroyed screen.
        getContentResolver().unregisterContentObserver(content);
    }

}
