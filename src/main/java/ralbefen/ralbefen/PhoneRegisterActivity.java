/*
 * Handles login by phone number and SMS verification code, with an alternative WeChat login and a
 * link to the user agreement. Tapping the get-code link checks the typed number, posts it to
 * /index/sendCode and, on code "200", swaps the get-code row for a 30-second countdown row. An
 * observer on the SMS provider reads the newest inbox message and, when it starts with the app's
 * bracketed prefix, fills in the six-digit code it contains. The login button posts the code and
 * the captured phone number to /user/checkLogin; answer "300" saves the user and opens the
 * complete-data screen, and "200" saves the user and returns result 5001 to the caller.
 */
package ralbefen.ralbefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tools.MapApplication;
import tools.StatusBarUtils;

import utils.YcjUrl;

public class PhoneRegisterActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate, so it holds whichever instance of this screen was created last and
     * lets other code reach it.
     */
    public static PhoneRegisterActivity instance = null;
    private EditText ed_phone_number, ed_security_code;
    private TextView text_get_code,text_wx_login,text_remain_time,text_xieyi;
    private Button btn_phone_login;
    private LinearLayout ll_get_code,ll_get_code_again;
    /**
     * phone is captured only when the get-code link is tapped and is reused as the tel parameter
     * at login. code holds the sendCode answer, code_login the checkLogin answer, and user_id the
     * id returned by checkLogin.
     */
    private String phone, ed_code = "", user_id, code, url_get_code, code_login;
    /**
     * Created in initData and started only after the server confirms that a code was sent.
     */
    private TimeCount time;
    //短信监听器
    private SmsContent content;
    /**
     * Login stops with a toast unless this box is checked.
     */
    private CheckBox cb_agree_xieyi;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_register_activity);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        // Logs disk and network access made on the main thread; the VM policy below kills the
        // process on leaked SQLite or closable objects, so every cursor opened here must be
        // closed.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()   // or .detectAll() for all detectable problems
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
        //短信监听器
        content = new SmsContent(new Handler());
        // Creates the shared WeChat API object only when none exists yet, so an instance made
        // elsewhere is reused; the WeChat login click depends on it being set.
        if(MapApplication.api==null)
            MapApplication.api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",false);
        // The true flag also watches descendant URIs, so inbox changes reach SmsContent.onChange;
        // onDestroy unregisters the same observer.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
        instance = this;
        // initView must run before initData, because the listeners and the timer set up there use
        // the views it looks up.
        initView();
        initData();
    }

    /**
     * 判断是否获取到了读取短信的权限
     */
    private boolean checkSMS() {
        boolean result = true;
        Uri uriSMS = Uri.parse("content://sms/inbox");
        // Queries unread inbox messages only to test access. A null cursor counts as refusal and
        // shows a toast; otherwise the observer is registered on the SMS tree again.
        Cursor c = PhoneRegisterActivity.this.getContentResolver().query(uriSMS, null,
                "read = 0",
                null, null);
        if (c == null || c.getCount() < 0) {
            result = false;
            Toast.makeText(PhoneRegisterActivity.this,"短信权限已拒绝",Toast.LENGTH_SHORT).show();
        }else{
            getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
        }
        return result;
    }

    private void initData() {
        // 30,000 ms in total with a tick every 1,000 ms, so the countdown text runs through about
        // 30 whole seconds.
        time = new TimeCount(30000, 1000);//构造CountDownTimer对象
        btn_phone_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_code = ed_security_code.getText().toString();
                // The agreement is checked before the code, so when both are missing only the
                // agreement toast appears.
                if(!cb_agree_xieyi.isChecked()){
                    Toast.makeText(PhoneRegisterActivity.this,"请阅读并同意样例通用户协议！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(ed_code.equals("")){
                    Toast.makeText(PhoneRegisterActivity.this,"请输入验证码！",Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    String url_check_login = YcjUrl.URL + "/user/checkLogin";
                    // This local shadows the field code, which holds the sendCode answer.
                    String code = ed_security_code.getText().toString();
                    HttpUtils http = new HttpUtils();
                    RequestParams params = new RequestParams();
                    //添加参数
                    params.addBodyParameter("code", code);
                    // Uses the number captured at the last get-code tap, not the current text of
                    // the phone field.
                    params.addBodyParameter("tel", phone);
                    http.configCurrentHttpCacheExpiry(10 * 1000);
                    http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            System.out.println("返回的json字符串：" + responseInfo.result);
                            try {
                                // A response such as {"id":"7","code":"200"} sets user_id to "7"
                                // and code_login to "200". If parsing fails or "id" is missing,
                                // the exception is printed and code_login keeps its earlier value,
                                // which is null on a first attempt.
                                JSONObject demoJson = new JSONObject(responseInfo.result);
                                user_id = demoJson.getString("id");
                                code_login = demoJson.getString("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Null is mapped to "" because a switch on a null String throws
                            // NullPointerException; "" falls to the default branch.
                            switch (code_login == null ? "" : code_login) {
                                // "300" saves the session and then opens the complete-data screen
                                // without returning a result to the caller.
                                case "300":
                                    //先把用户信息保存,然后跳到完善资料界面
                                    SharedPreferences sharedPreferences = getSharedPreferences("userInfo",
                                            Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("user_id", user_id);
                                    editor.putString("login_state", "login");
                                    // apply() writes the preferences asynchronously, so the
                                    // activity can finish before the write reaches disk.
                                    editor.apply();
                                    Toast.makeText(PhoneRegisterActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(PhoneRegisterActivity.this,PhoneRegisterCompleteDataActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                // "200" saves the same two preferences but returns to the caller
                                // with result code 5001 and a login_state extra.
                                case "200":
                                    //登录成功
                                    SharedPreferences sharedPreferences1 = getSharedPreferences("userInfo",
                                            Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                                    editor1.putString("user_id", user_id);
                                    editor1.putString("login_state", "login");
                                    editor1.apply();//把用户信息保存到本地
                                    Intent intent1 = new Intent();
                                    intent1.putExtra("login_state", "login");
                                    setResult(5001, intent1);
                                    finish();
                                    break;
                                default:
                                    Toast.makeText(PhoneRegisterActivity.this,"登录失败！",Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println("登录失败！！");
                            // Network failures and every answer other than "200" or "300" give the
                            // same toast.
                            Toast.makeText(PhoneRegisterActivity.this,"登录失败！",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        text_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //验证用户输入的手机号码是否正确
                phone = ed_phone_number.getText().toString();
                url_get_code = YcjUrl.URL + "/index/sendCode";
                // The request is sent only when YcjUrl.isMobileNum accepts the number; otherwise a
                // toast asks for it again.
                if (YcjUrl.isMobileNum(phone)) {
                    //输入正确，获取验证码
                    HttpUtils http = new HttpUtils();
                    RequestParams params = new RequestParams();
                    //添加参数
                    params.addBodyParameter("tel", phone);
                    http.configCurrentHttpCacheExpiry(10 * 1000);//请求的缓存时间
                    http.send(HttpRequest.HttpMethod.POST, url_get_code, params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println("请求数据失败！！");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            System.out.println("返回的json字符串：" + responseInfo.result);
                            try {
                                JSONObject demoJson = new JSONObject(responseInfo.result);
                                // If parsing fails, the field keeps whatever an earlier response
                                // stored in it.
                                code = demoJson.getString("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The constant goes first so a null code compares as false.
                            if ("200".equals(code)) {
                                //发送成功
                                YcjUrl.showToast(PhoneRegisterActivity.this, "验证码发送成功！");
                                //验证码发送成功后进行验证码重发时间的控制
                                ll_get_code.setVisibility(View.GONE);
                                // Shows the countdown row in place of the get-code row;
                                // TimeCount.onFinish swaps them back.
                                ll_get_code_again.setVisibility(View.VISIBLE);
                                time.start();//开始计时
                            } else {
                                //发送失败
                                YcjUrl.showToast(PhoneRegisterActivity.this, "验证码发送失败！");
                            }
                        }
                    });

                } else {
                    //输入错误
                    YcjUrl.showToast(PhoneRegisterActivity.this, "您输入的电话号码有误，请重新输入！");
                }
            }
        });
        text_wx_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks WeChat for user-info scope authorization. The state string is sent with the
                // request and returned in WeChat's response, so the response can be matched to it.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "ralbefen_wx_login";
                // Relies on MapApplication.api, which onCreate sets when it is null.
                MapApplication.api.sendReq(req);
            }
        });

        text_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement screen without waiting for a result, so the checkbox stays a
                // manual step.
                Intent intent = new Intent(PhoneRegisterActivity.this,UserAgreementActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        // Screen size comes from static fields on LoginActivity. For example, a height of 1920
        // gives a title bar of (int)(134.4) = 134 px.
        int screenHeight = LoginActivity.screenHeight;
        int screenWidth = LoginActivity.screenWidth;
        LinearLayout linear_title = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_title
                .getLayoutParams();
        linearParams_title.height = (int) (screenHeight * 0.07);
        linearParams_title.width = screenWidth;
        linear_title.setLayoutParams(linearParams_title);

        ed_phone_number = (EditText) findViewById(R.id.ed_phone_number);
        ed_security_code = (EditText) findViewById(R.id.ed_security_code);
        text_get_code = (TextView) findViewById(R.id.text_get_code);
        btn_phone_login = (Button) findViewById(R.id.btn_phone_login);
        text_wx_login = (TextView) findViewById(R.id.text_wx_login);
        ll_get_code = (LinearLayout) findViewById(R.id.ll_get_code);
        ll_get_code_again = (LinearLayout) findViewById(R.id.ll_get_code_again);
        text_remain_time = (TextView) findViewById(R.id.text_remain_time);
        cb_agree_xieyi = (CheckBox) findViewById(R.id.cb_agree_xieyi);
        text_xieyi = (TextView) findViewById(R.id.text_xieyi);
        // setFlags replaces every paint flag with the underline flag, which is why anti-aliasing
        // is enabled again on the next line.
        text_xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线效果
        text_xieyi.getPaint().setAntiAlias(true);//抗锯齿
        //动态设置文本的大小
        YcjUrl.setTextSize((TextView) findViewById(R.id.text_title), 20);
        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_a), 16);
        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_c), 12);
        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_d), 12);
        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_e), 12);
        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_j), 16);
        YcjUrl.setEditTextSize(ed_phone_number, 16);
        YcjUrl.setEditTextSize(ed_security_code, 16);
        YcjUrl.setTextSize(text_get_code, 16);
        // These two are scaled by YcjUrl.rate directly and truncated to int; a rate of 1.5 gives
        // 30.
        btn_phone_login.setTextSize((int) (20 * YcjUrl.rate));
        text_wx_login.setTextSize((int) (20 * YcjUrl.rate));
        YcjUrl.setTextSize(text_remain_time, 12);
        YcjUrl.setTextSize(text_xieyi,16);

    }

    /**
     * Countdown that shows the remaining seconds while the get-code row is hidden and restores
     * that row when it ends.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            ll_get_code.setVisibility(View.VISIBLE);
            ll_get_code_again.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Runs on every tick, so the remaining-time text stays non-clickable for the whole
            // countdown.
            text_remain_time.setClickable(false);
            // Integer division truncates, so 29,999 ms shows "29".
            text_remain_time.setText(String.valueOf((millisUntilFinished / 1000)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 4001 is handled, and requestCode is ignored. It forwards the
        // login_state extra as result 3001 and finishes; for that code, data is expected to be
        // non-null.
        switch (resultCode) {
            case 4001:
                String str = data.getStringExtra("login_state");
                Intent intent = new Intent();
                intent.putExtra("login_state", str);
                setResult(3001, intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates directly, so the back key and other keys keep their default behavior.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Observer that reacts to any change under the SMS provider by trying to fill in the
     * verification code from the newest inbox message.
     */
    class SmsContent extends ContentObserver {
        public SmsContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Runs the query one second after the change notification, on the thread that calls
            // onChange.
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = null;
                    Uri uri = Uri.parse("content://sms/inbox");
                    // 查询收件箱的内容
                    cursor = PhoneRegisterActivity.this.getContentResolver().query(uri, null, null, null,"date desc");
                    if (cursor != null) {
                        try {
                            //无论是轮询还是观察者得到最新的一条短信都是cursor.moveToFirst()
                            //否则cursor.moveToLast()不会变化，因为收件箱的短信列表时按照时间排序的
                            //排列方式是最新的放在最前面，旧的放在最后面
                            if (cursor.moveToFirst()) {
                                String smsAddress = cursor.getString(cursor.getColumnIndex("address"));
                                String smsBody = cursor.getString(cursor.getColumnIndex("body"));
                                // Compares the first five characters with the app's prefix. A body
                                // shorter than five characters or a null body throws, and the
                                // catch below absorbs it.
                                if(smsBody.substring(0, 5).equals("【样例通】")){
                                    //是我们的用于登录的短信的话
                                    ed_security_code.setText(getDynamicPwd(smsBody));
                                    Log.d("main", "发件人为:" + smsAddress);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }finally {
                            // Closing in finally covers both the normal path and the exception
                            // path, which the StrictMode VM policy set in onCreate requires.
                            if (cursor != null && !cursor.isClosed()){
                                cursor.close();
                            }
                        }
                    }
                }
            },1000);
        }
    }

    /**
     * The lookarounds accept only runs of exactly six digits with no digit on either side, and the
     * loop keeps the last match. "code 123456, valid 5 min" gives "123456", "1234567" gives "",
     * and "111111 or 222222" gives "222222".
     */
    public String getDynamicPwd(String str) {
        Pattern continuousNumberPattern = Pattern.compile("(?<![0-9])([0-9]{6})(?![0-9])");
        Matcher m = continuousNumberPattern.matcher(str);
        String dynamicPassword = "";
        while (m.find()) {
            dynamicPassword = m.group();
        }
        return dynamicPassword;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer registered in onCreate, so no further SMS changes reach this
        // finished screen.
        getContentResolver().unregisterContentObserver(content);
    }
}
