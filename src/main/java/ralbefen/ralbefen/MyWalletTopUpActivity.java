/*
 * Lets the user enter a whole-number top-up amount, pick one of two payment channels, and pay. A
 * valid confirm posts the user id, amount and channel code to the server's recharge endpoint. The
 * reply's order_sn goes one of two ways: as an order string to the Alipay PayTask on a worker
 * thread, or parsed as JSON into a WeChat PayReq. The Alipay result comes back to the main thread
 * through mHandler, and a 9000 status sends the raw result to the server for signature checking.
 * If that check returns code 200, the success screen opens and this one finishes. payStyle is the
 * state shared by the channel rows and the confirm button.
 */
package ralbefen.ralbefen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pay.PayResult;

import tools.StatusBarUtils;

import utils.YcjUrl;

public class MyWalletTopUpActivity extends AppCompatActivity {

    /**
     * Points at the most recently created top-up screen; it is assigned in onCreate and not reset
     * anywhere in this class.
     */
    public static MyWalletTopUpActivity instance = null;

    IWXAPI api;

    /**
     * Also sent to the server as pay_type; "0" means no channel is chosen yet and blocks payment,
     * while the two option rows set "1" or "2".
     */
    private String payStyle = "0";//1支付宝、2微信

    //屏幕参数
    private int screenHeight;
    private  int screenWidth;
    private LinearLayout linear_top,layout_back,ll_zhifubao,ll_weixin;
    private ImageView img_zhifubao_xuanzhong,img_weixin_zhifu;
    private EditText edtext_top_up_number;
    private Button btn_top_up;

    /**
     * Holds the code field of the last signature-check reply; it is only read inside that same
     * callback.
     */
    private String code_login;//提交的网络请求返回码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_wallet_top_up_activity);
        if (getSupportActionBar() != null) {
            // 将ActionBar隐藏
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);

        instance = this;

        // initView must run first, because initData attaches listeners to the fields initView
        // fills and would hit null without them.
        initView();
        initData();
    }

    private void initData() {

        //返回上一页
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //支付方式选择
        ll_zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two option rows act as a radio pair: each shows its own check mark, hides
                // the other one and overwrites payStyle, so the last row tapped wins.
                img_zhifubao_xuanzhong.setVisibility(View.VISIBLE);
                img_weixin_zhifu.setVisibility(View.INVISIBLE);
                payStyle = "1";
            }
        });

        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_zhifubao_xuanzhong.setVisibility(View.INVISIBLE);
                img_weixin_zhifu.setVisibility(View.VISIBLE);
                payStyle = "2";
            }
        });

        //确认充值
        btn_top_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The regex accepts one or more ASCII digits and nothing else, so "50" passes
                // while "", "-5", " 50" and "50.5" all go to the outer else branch.
                String money = edtext_top_up_number.getText().toString();
                boolean result = money.matches("[0-9]+");
                if (result){
                    if (money.contains(".")){
                        YcjUrl.showToast(MyWalletTopUpActivity.this,"请输入整数金额！");
                    }else {
                        // A valid amount still needs a channel; while payStyle is still "0", a
                        // dialog asks for one and no request is sent.
                        if (payStyle.equals("0")){
                            YcjUrl.showPromptDialog(MyWalletTopUpActivity.this,"请选择支付方式！");
                        }else {
                            payMethods(payStyle,money);//调用支付方法
                        }
                    }
                }else {
                    YcjUrl.showToast(MyWalletTopUpActivity.this,"请输入正确的整数金额！");
                }




            }
        });
    }

    /*
    * 支付方法
    * */
    private void payMethods(final String payStyle,String money) {
        // user_id falls back to an empty string if it was never saved. payStyle is final because
        // the response callback switches on it after this method has returned.
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String user_id = sp.getString("user_id", "");
        String url_check_login = YcjUrl.URL + "/order/recharge";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("money", money);
        params.addBodyParameter("pay_type", payStyle);
        // send returns at once; the callbacks below run when the reply or error arrives.
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {

                        System.out.println("返回的json字符串：" + info.result);
                        try {
                            // If code, message or order_sn is missing, JSONException is thrown
                            // before the code check, and the catch below only prints it, so the
                            // user sees no message in that case.
                            JSONObject pay_json = new JSONObject(info.result);
                            // 获取后台返回码
                            String result_code = pay_json.getString("code");
                            String result_message =  pay_json.getString("message");
                            String orderInfo =  pay_json.getString("order_sn");
                            if (result_code.equals("200")){//成功
                                System.out.print("后台支付请求成功");
                                System.out.print(result_message);
                                System.out.print(orderInfo);

                                // order_sn is used differently per channel. For "1" it is passed
                                // unchanged as the Alipay order string. For "2" it must itself be
                                // JSON text holding appid, partnerid, prepayid, package, noncestr,
                                // timestamp and sign.
                                switch (payStyle){
                                    case "1"://支付宝
                                        getAliPay(orderInfo);
                                        break;
                                    case "2"://微信
                                        JSONObject wx_json = new JSONObject(pay_json.getString("order_sn"));
                                        String key_wx =  wx_json.getString("appid");
                                        getWeChatPay(wx_json);
                                        break;
                                    default:
                                        break;

                                }


                            }else {//失败
                                // Any code other than the string "200" counts as failure, and the
                                // server's own message is shown as a toast.
                                System.out.print("后台支付请求失败");
                                System.out.print(result_message);
                                YcjUrl.showToast(MyWalletTopUpActivity.this, result_message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        System.out.println("支付请求失败，订单号获取失败！");
                        YcjUrl.showToast(MyWalletTopUpActivity.this,"网络请求失败！");
                        // initView looks the views up again and reapplies the sizes; the listeners
                        // from initData stay attached because findViewById returns the same view
                        // objects.
                        initView();
                    }
                });



    }
    /*
    * 初始化控件
    * */
    private void initView() {
        //获取屏幕参数
        screenHeight = LoginActivity.screenHeight;
        // The screen size comes from static fields on LoginActivity. For example, a screen height
        // of 1920 gives a title bar height of (int)(1920 * 0.07) = 134 pixels.
        screenWidth = LoginActivity.screenWidth;
        // 布局顶部
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // 进行linear_top控件的高宽设置
        linearParams_title.height = (int) (screenHeight * 0.07);//不同设备的高
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);//使设置好的布局参数应用到控件linear_top

        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        ll_zhifubao = (LinearLayout) findViewById(R.id.ll_zhifubao);
        img_zhifubao_xuanzhong = (ImageView) findViewById(R.id.img_zhifubao_xuanzhong);
        ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
        img_weixin_zhifu = (ImageView) findViewById(R.id.img_weixin_zhifu);
        edtext_top_up_number = (EditText) findViewById(R.id.edtext_top_up_number);
        btn_top_up = (Button) findViewById(R.id.btn_top_up);

        TextView text_title = (TextView)findViewById(R.id.text_title);
        YcjUrl.setTextSize(text_title,20);
        TextView tv_a = (TextView) findViewById(R.id.tv_a);
        YcjUrl.setTextSize(tv_a,18);
        TextView tv_b = (TextView) findViewById(R.id.tv_b);
        YcjUrl.setTextSize(tv_b,18);
        TextView tv_c = (TextView) findViewById(R.id.tv_c);
        YcjUrl.setTextSize(tv_c,18);

        YcjUrl.setEditTextSize(edtext_top_up_number,14);
        // The button size is 20 times YcjUrl.rate, truncated to int; for example, a rate of 1.37
        // gives (int)27.4 = 27.
        btn_top_up.setTextSize((int) (20 * YcjUrl.rate));

    }

    /*
    * 微信支付
    * */
    private void getWeChatPay(JSONObject orderInfo) throws JSONException {
        // Registers the appid from the reply before sending, then copies the seven signed fields
        // one to one into the PayReq. A missing key throws JSONException, which propagates to the
        // catch in payMethods' success callback.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this,null);
        msgApi.registerApp(orderInfo.getString("appid"));
        PayReq request = new PayReq();
        request.appId = orderInfo.getString("appid");
        request.partnerId = orderInfo.getString("partnerid");
        request.prepayId= orderInfo.getString("prepayid");
        request.packageValue = orderInfo.getString("package");
        request.nonceStr= orderInfo.getString("noncestr");
        request.timeStamp= orderInfo.getString("timestamp");
        request.sign= orderInfo.getString("sign");
        msgApi.sendReq(request);

    }

    //获取阿里支付
    private void getAliPay(final String orderInfo) {
        // 必须异步调用
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on a new thread
                // instead of the main thread.
                PayTask alipay = new PayTask(MyWalletTopUpActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // The result map is wrapped in a message tagged SDK_PAY_FLAG and posted to
                // mHandler, so that the toast and the follow-up request happen on the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Created in a field initializer while the activity is being constructed on the main thread,
     * so it is bound to the main looper. Messages with any other what value are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only status "9000" moves on to server verification with the raw result
                    // string; every other status shows the failure toast.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        checkSignatures(resultInfo);

                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(MyWalletTopUpActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };


    /**验证支付信息*/
    private void checkSignatures(String resultInfo) {

        String url_check_login = YcjUrl.URL + "/alipay/checkSignatures";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("alipay", resultInfo);
        // Sets a 10 000 ms HTTP cache expiry on this HttpUtils instance only, then posts the raw
        // Alipay result under the key alipay.
        http.configCurrentHttpCacheExpiry(1000 * 10);
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {

                        System.out.println("返回的json字符串：" + info.result);
                        try {
                            JSONObject demoJson = new JSONObject(info.result);

                            // 获取后台返回码
                            code_login = demoJson.getString("code");
                            String message =  demoJson.getString("message");

                            // Only code "200" counts as verified. The success screen opens and
                            // this activity finishes, so pressing Back there does not return to
                            // the filled-in form.
                            if (code_login.equals("200")){
                                Intent intent = new Intent(MyWalletTopUpActivity.this,MyWalletTopUpSuccessActivity.class);
                                startActivity(intent);
                                finish();
                            }else {
                                YcjUrl.showToast(MyWalletTopUpActivity.this,"支付失败！");
                            }



                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        System.out.println("网络请求失败！！");
                        // On a network error nothing is retried; the user stays on the form and
                        // can confirm again.
                        Toast.makeText(MyWalletTopUpActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
                    }
                });

    }
}
