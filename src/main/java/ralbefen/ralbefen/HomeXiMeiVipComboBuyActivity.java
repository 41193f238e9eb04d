/*
 * Lets a user review the service packages passed in from the previous screen, choose a customer
 * address and a payment method, and place the order. onCreate reads the selected list into
 * choose_taocan; then initView binds the widgets and sums the total, initData builds the list rows
 * and click handlers, and getUserYuE fetches the account balance. Pressing pay goes through
 * payMethods and getOrderNumber to the server. The server's reply is routed by pay type to Alipay,
 * to WeChat, or to a toast for balance payment. Alipay results come back through mHandler and are
 * checked again by the server, while choose_taocan, fuwuItems and zongjia are shared state that
 * the delete dialog keeps in step by index.
 */
package ralbefen.ralbefen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.ServiceAddressModel;
import model.TaocanModel;

import org.json.JSONException;
import org.json.JSONObject;

import pay.PayResult;

import tools.AsyncBitmapLoader;
import tools.ListViewForScrollView;
import tools.StatusBarUtils;

import utils.YcjUrl;

public class HomeXiMeiVipComboBuyActivity extends AppCompatActivity {
    private LinearLayout linear_top, layout_back,ll_choose_user_data,ll_youhuiquan,ll_zhifubao,ll_weixin,ll_yue_zhifu;
    private int screenWidth, screenHeight;
    private ListViewForScrollView lv_write_data_taocan;
    private MyAdapter adapter;
    /**
     * One display map per entry of choose_taocan, in the same order; the adapter holds this same
     * list object, so removing from it here changes what the adapter shows.
     */
    private List<Map<String, Object>> fuwuItems;
    private ImageView img_weixin_zhifu,img_zhifubao_xuanzhong,img_wx_xuanzhong;
    private AlertDialog dialog_delete;
    private TextView text_user_data,text_no_coupon,text_heji_number,text_zongjia,text_old_total_price,text_youhui_price;
    private ServiceAddressModel.SModel choose_address;//选择好的地址
    private String coupon_name;//选择好的优惠券名称
    private TextView text_yu_e_number;//用户余额
    /**
     * Sum of price*count over choose_taocan, on the same hundredths scale as each price; it is
     * divided by 100 only for display and for the price sent to the server.
     */
    private double zongjia = 0.0;//服务的总价
    private TextView text_zhifu;//去支付
    /**
     * "0" means nothing chosen yet; the three payment row listeners set "1" for Alipay, "2" for
     * WeChat and "3" for balance, and the value is sent as pay_type.
     */
    private String payStyle="0";//初始化时支付方式为无
    /**
     * Filled from order_sn of the order response; left unchanged when paying by balance.
     */
    private String orderInfo;//订单号
    private static final int SDK_PAY_FLAG = 1;//支付宝回调
    /**
     * Same list object as selectedList, so removals made by the delete dialog affect both.
     */
    private List<TaocanModel> choose_taocan;
    private String address_id;//收货地址id
    IWXAPI api;
    /**
     * This and the next two fields are overwritten on each order request in getOrderNumber.
     */
    private String url_check_login;
    private NumberFormat nf;
    private HttpUtils http;
    private RequestParams params;
    private List<TaocanModel> selectedList;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_ximei_vip_combo_buy_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this,R.color.mainColor);
        // The currency symbol and separators follow the device's default locale; prices are capped
        // at two fraction digits.
        nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(2);

        // The caller must put a Serializable list under "choose_list"; if the intent has no
        // extras, getExtras returns null and this line throws.
        selectedList = (List<TaocanModel>) this.getIntent().getExtras().getSerializable("choose_list");//接受传输的被选中的套餐
        choose_taocan = selectedList;//赋予被选中的套餐对象

        // Order matters: initView must bind the list and the other views before initData sets the
        // adapter and listeners on them.
        initView();
        initData();
        getUserYuE();//获取用户的余额
    }
    private void getUserYuE() {
        //获取用户的信息
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Empty string when no user is stored; the request is still sent with it.
        String user_id = sharedPreferences.getString("user_id", "");
        //网络获取用户余额
        String url_check_login = YcjUrl.URL + "/user/balance";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id",user_id);
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("返回的json字符串：" + responseInfo.result);
                JSONObject pay_json;
                String result_code, result_message,balance;
                try {
                    pay_json = new JSONObject(responseInfo.result);
                    result_code = pay_json.getString("code");
                    result_message = pay_json.getString("message");
                    balance = pay_json.getString("balance");
                    // Only code "200" updates the balance label; other codes leave it as laid out.
                    if (result_code.equals("200")) {
                        // The balance is an integer string in hundredths; for example "12345"
                        // gives 12345, then 123.45f, then Math.round(12345.0)/100f = 123.45, shown
                        // as "￥ 123.45".
                        int mm= Integer.parseInt(balance);
                        float ss = mm/100f;
                        float ff_money = Math.round(ss*100)/100f;
                        String money = "￥ " + ff_money;
                        text_yu_e_number.setText(money);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(HttpException e, String s) {
                System.out.println("支付请求失败，订单号获取失败！");
                // Running initView again rebinds the views and recomputes zongjia from zero, so
                // the total is not added twice.
                initView();
            }
        });

    }
    private void initData() {
        //为ListView添加数据
        fuwuItems = getFuwuItems();
        //给ListView添加适配器
        adapter = new MyAdapter(HomeXiMeiVipComboBuyActivity.this, fuwuItems);
        lv_write_data_taocan.setAdapter(adapter);

        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_choose_user_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeXiMeiVipComboBuyActivity.this,HomeXiMeiWriteDataChooseAddressActivity.class);
                // The address and coupon screens are both started with request code 2001;
                // onActivityResult tells them apart by the result codes they return, 1001 or 1003.
                startActivityForResult(intent,2001);
            }
        });
        ll_youhuiquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeXiMeiVipComboBuyActivity.this,HomeXiMeiWriteDataCouponActivity.class);
                startActivityForResult(intent,2001);
            }
        });
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // resetState hides all three check marks, so only the tapped method shows one.
                resetState();
                img_weixin_zhifu.setVisibility(View.VISIBLE);
                payStyle ="2";
            }
        });

        ll_zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetState();
                img_zhifubao_xuanzhong.setVisibility(View.VISIBLE);
                payStyle = "1";
            }
        });

        ll_yue_zhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetState();
                // img_wx_xuanzhong is the check mark of the balance row, not of the WeChat row.
                img_wx_xuanzhong.setVisibility(View.VISIBLE);
                payStyle = "3";
            }
        });


        //提交订单
        text_zhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // text_user_data stays empty until an address result arrives in onActivityResult,
                // so this blocks ordering until an address is chosen.
                if (text_user_data.getText().toString().equals(""))
                    YcjUrl.showToast(HomeXiMeiVipComboBuyActivity.this,"请选择客户资料！");
                else {
                    if (payStyle.equals("0")) {
                        YcjUrl.showPromptDialog(HomeXiMeiVipComboBuyActivity.this, "请选择支付方式！");
                    } else {
                        payMethods(payStyle);
                    }
                }
            }
        });
    }
    private void payMethods(String payStyle) {
        //服务商品的支付,需要返回向后台传输的参数
        //获取传输到后台的参数,user_id城市id等
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String user_id = sharedPreferences.getString("user_id", "");
        SharedPreferences city_share = getSharedPreferences("city_id", Context.MODE_PRIVATE);
        String city_id = city_share.getString("city_id", "");

        List<String> list = new ArrayList<>();
        // This loop and the next one build parallel arrays, where index j of item_id and use_num
        // describe the same package; for example, ids 5 and 7 with counts 1 and 2 give ["5","7"]
        // and ["1","2"].
        for (int j = 0; j < choose_taocan.size(); j++) {
            String item_id = String.valueOf(choose_taocan.get(j).getId());
            list.add(item_id);
        }
        Gson gson = new Gson();
        String item_id = gson.toJson(list);

        List<String> list_num = new ArrayList<>();
        for (int j = 0; j < choose_taocan.size(); j++) {
            String count = String.valueOf(choose_taocan.get(j).getCount());
            list_num.add(count);
        }
        Gson gson_num = new Gson();
        String use_num = gson_num.toJson(list_num);

        // The int cast drops any fraction first; for example, zongjia 25600.0 gives m 25600, s
        // 256.0, and Math.round(25600)/100f = 256.0, so act_price is "256.0".
        int m= (int)zongjia;
        float s = m/100f;
        float f_money = (float) (Math.round(s*100)/100f);
        String act_price = String.valueOf(f_money);
        getOrderNumber(user_id,city_id,item_id,use_num,act_price,payStyle);

    }

    /**
     * Only the first package decides the route. If its type name is "活动套餐", the combo endpoint is
     * used and only that package's id, price and name are sent; otherwise the customized endpoint
     * gets the JSON arrays, the city and the summed price. choose_taocan must not be empty, which
     * showInfo ensures by closing the screen when the last package is removed.
     */
    private void getOrderNumber(String user_id, String city_id, String item_id, String use_num, String act_price,
                                final String pay_type) {
        //获取预订单号

        if(choose_taocan.get(0).getTypeName().equals("活动套餐")){
            url_check_login = YcjUrl.URL + "/order/comboOrderConfirm";
            http = new HttpUtils();
            params = new RequestParams();
            params.addBodyParameter("combo_id",String.valueOf(choose_taocan.get(0).getId()));

            params.addBodyParameter("price",String.valueOf(choose_taocan.get(0).getPrice()));
            params.addBodyParameter("user_id",user_id);
            params.addBodyParameter("combo_name",String.valueOf(choose_taocan.get(0).getName()));
            params.addBodyParameter("pay_type",pay_type);
            params.addBodyParameter("address_id",address_id);
        }else{
            url_check_login = YcjUrl.URL + "/order/customizedOrder";
            http = new HttpUtils();
            params = new RequestParams();

            params.addBodyParameter("user_id",user_id);
            params.addBodyParameter("city_id",city_id);
            params.addBodyParameter("item_id",item_id);
            params.addBodyParameter("use_num",use_num);
            params.addBodyParameter("price",act_price);
            params.addBodyParameter("pay_type",pay_type);
            params.addBodyParameter("address_id",address_id);
        }

        // Sets the cache expiry of this HttpUtils instance to 10000 ms before the request is sent.
        http.configCurrentHttpCacheExpiry(10000);
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("返回的json字符串：" + responseInfo.result);
                try {
                    JSONObject pay_json = new JSONObject(responseInfo.result);
                    String result_code = pay_json.getString("code");
                    String result_message = pay_json.getString("message");

                    // optString yields an empty string, not an exception, when order_sn is absent.
                    if (!pay_type.equals("3")) {//余额支付的情况不读取订单号
                        orderInfo = pay_json.optString("order_sn");
                    }

                    if (result_code.equals("200")) {
                        System.out.print("后台支付请求成功");
                        System.out.print(result_message);
                        System.out.print(orderInfo);

                        // The branch follows the pay type the user chose, not any field of the
                        // reply.
                        switch (pay_type) {
                            case "1":
                                getAliPay(orderInfo);
                                break;
                            case "2":
                                // 微信支付返回对象，字符串型
                                JSONObject wx_json = new JSONObject(pay_json.getString("order_sn"));
                                String app_id = wx_json.getString("appid");
                                getWeChatPay(wx_json);
                                break;
                            case "3":

                                // Balance payment needs no third-party step; the server's "200" is
                                // treated as the payment itself.
                                YcjUrl.showToast(HomeXiMeiVipComboBuyActivity.this, "支付成功！");

                                break;
                            // No listener in this class sets "4" or any other value, so these
                            // branches do nothing.
                            case "4":

                                break;
                            default:

                                break;
                        }
                    } else {
                        System.out.print("后台支付请求失败");
                        System.out.print(result_message);
                        // Any non-"200" code from the order endpoint ends here, before any payment
                        // SDK is called.
                        YcjUrl.showToast(HomeXiMeiVipComboBuyActivity.this, "支付失败！");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                System.out.println("支付请求失败，订单号获取失败！");
                initView();
            }
        });

    }
    /**
     * Every field is read with getString, so a missing key throws JSONException, which the catch
     * in the caller's onSuccess absorbs before sendReq runs. The app id is registered with the
     * WeChat API before the request is built.
     */
    private void getWeChatPay(JSONObject orderinfo) throws JSONException {//调取微信支付功能
        IWXAPI msgApi = WXAPIFactory.createWXAPI(HomeXiMeiVipComboBuyActivity.this, null);
        msgApi.registerApp(orderinfo.getString("appid"));
        PayReq request = new PayReq();
        request.appId = orderinfo.getString("appid");
        request.partnerId = orderinfo.getString("partnerid");
        request.prepayId = orderinfo.getString("prepayid");
        request.packageValue = orderinfo.getString("package");
        request.nonceStr = orderinfo.getString("noncestr");
        request.timeStamp = orderinfo.getString("timestamp");
        request.sign = orderinfo.getString("sign");
        msgApi.sendReq(request);


    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map is
     * passed back through mHandler, which was created on the main thread with the activity, so the
     * toasts and the follow-up request start from the UI thread.
     */
    private void getAliPay(final String orderInfo) {//调取支付宝支付功能
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(HomeXiMeiVipComboBuyActivity.this);
                // The true argument asks the SDK to show its own loading indicator while the
                // payment is processed.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                // SDK_PAY_FLAG lets handleMessage tell this result apart from any other message.
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {

                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);


                    // 同步返回需要验证的信息
                    String resultInfo = payResult.getResult();


                    // A client-side status of "9000" means success. The raw result is then sent to
                    // the server in checkSignatures for confirmation before success is shown; any
                    // other status, including a user cancel, shows the failure toast.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //验签并显示支付成功；
                        checkSignatures(resultInfo);
                    } else {
                        // 其他值判断为支付失败
                        Toast.makeText(HomeXiMeiVipComboBuyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * The server verifies the Alipay result string, and only its code "200" leads to the success
     * toast.
     */
    private void checkSignatures(String result) {//检验支付宝签名
        String url_check_login = YcjUrl.URL + "/alipay/checkSignatures";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("alipay",result);

        http.configCurrentHttpCacheExpiry(10000);
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("返回的json字符串：" + responseInfo.result);
                JSONObject demoJson;
                String code_login, message_login;
                try {
                    demoJson = new JSONObject(responseInfo.result);

                    code_login = demoJson.getString("code");
                    message_login = demoJson.getString("message");

                    if (code_login.equals("200")) {
                        YcjUrl.showToast(HomeXiMeiVipComboBuyActivity.this, "支付成功！");
                    } else {

                        YcjUrl.showToast(HomeXiMeiVipComboBuyActivity.this, "支付失败！");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                System.out.println("网络请求失败！！");
                // A network failure here says nothing about whether the payment itself went
                // through; it only reports that the check could not be made.
                Toast.makeText(HomeXiMeiVipComboBuyActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();

            }
        });

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new one; the package
        // list was already read in onCreate and is not reloaded here.
        setIntent(intent);
    }

    /**
     * Hides the three payment check marks before one of them is shown again.
     */
    private void resetState() {
        img_weixin_zhifu.setVisibility(View.INVISIBLE);
        img_zhifubao_xuanzhong.setVisibility(View.INVISIBLE);
        img_wx_xuanzhong.setVisibility(View.INVISIBLE);
    }

    /**
     * position is the row index from the adapter. It equals the index in both fuwuItems and
     * choose_taocan, because getFuwuItems builds the rows in choose_taocan order.
     */
    public void showInfo(final int position) {
        View layout = View.inflate(this, R.layout.home_ximei_shopcrt_delete, null);//给水洗商品界面加入删除效果内容module
        dialog_delete = new AlertDialog.Builder(this).create();
        dialog_delete.show();
        // The custom layout is put on the dialog's window after show(), so it replaces the default
        // dialog content.
        dialog_delete.getWindow().setContentView(layout);

        TextView text_not_delete = (TextView) layout.findViewById(R.id.text_not_delete);//放弃删除，隐藏提示框；
        text_not_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_delete.dismiss();
            }
        });
        TextView text_cuidan_sure = (TextView) layout.findViewById(R.id.text_cuidan_sure);//删除该商品item，并隐藏提示框；
        text_cuidan_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing at the same index from both lists keeps them aligned for later deletes
                // and for the order request.
                fuwuItems.remove(position);
                //删除的套餐不再下单，合计随之减少
                TaocanModel removed = choose_taocan.remove(position);
                // For example, zongjia 25600 minus a removed package with price 12800 and count 1
                // gives 12800, then Math.round(12800f)/100f, shown as "128.0".
                zongjia -= removed.price * removed.count;
                String f_money = String.valueOf(Math.round((float) zongjia) / 100f);
                text_zongjia.setText(f_money);
                text_heji_number.setText(f_money);
                text_old_total_price.setText(f_money);
                // Setting the adapter again makes the list redraw from the shortened fuwuItems,
                // which also renumbers the positions captured by the delete listeners.
                lv_write_data_taocan.setAdapter(adapter);
                dialog_delete.dismiss();
                // Closing when the list is empty keeps getOrderNumber from reading
                // choose_taocan.get(0) on an empty list.
                if (choose_taocan.isEmpty()) {//没有要买的套餐了，关闭本界面
                    finish();
                }
            }
        });

    }
    /**
     * Builds one map per package in list order, using the keys that getView reads back.
     */
    private List<Map<String, Object>> getFuwuItems() {//自定义数据集合
        List<Map<String, Object>> fuwuItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < choose_taocan.size(); i++) {//选择好的套餐，i代表index序号
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img_fuwu", choose_taocan.get(i).body_photo);
            map.put("text_fuwu_name", choose_taocan.get(i).name);
            // The price is divided by 100 and formatted as currency, and the same value fills the
            // struck-through old price below.
            map.put("text_fuwu_price", String.valueOf(nf.format(((double)choose_taocan.get(i).price/100))));
            // Stored as text; getView parses it as an integer and treats "" as no rating.
            map.put("rb_fuwu", String.valueOf(choose_taocan.get(i).rating));
            map.put("text_fuwu_old_price", String.valueOf(nf.format(((double)choose_taocan.get(i).price/100))));
            map.put("text_fuwu_numbers", "X" + String.valueOf(choose_taocan.get(i).count));

            fuwuItems.add(map);
        }
        return fuwuItems;
    }


    private void initView() {
        // Screen size comes from static fields of LoginActivity and must be set before this screen
        // opens.
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        //状态栏
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // For example, a screen 1920 pixels high gives a header 134 pixels high.
        linearParams_title.height = (int) (screenHeight * 0.070);
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);
        //返回键
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        //选择的商品列表
        lv_write_data_taocan = (ListViewForScrollView) findViewById(R.id.lv_write_data_taocan);

        //客户资料
        ll_choose_user_data = (LinearLayout) findViewById(R.id.ll_choose_user_data);
        text_user_data = (TextView) findViewById(R.id.text_user_data);
        // Hidden until an address is chosen; onActivityResult makes it visible again.
        text_user_data.setVisibility(View.INVISIBLE);
        //优惠券选择
        ll_youhuiquan = (LinearLayout) findViewById(R.id.ll_youhuiquan);
        text_no_coupon = (TextView) findViewById(R.id.text_no_coupon);
        //合计
        text_heji_number = (TextView) findViewById(R.id.text_heji_number);
        text_old_total_price = (TextView) findViewById(R.id.text_old_total_price);
        text_youhui_price = (TextView) findViewById(R.id.text_youhui_price);
        //支付方式
        //支付宝
        ll_zhifubao = (LinearLayout) findViewById(R.id.ll_zhifubao);
        img_zhifubao_xuanzhong = (ImageView) findViewById(R.id.img_zhifubao_xuanzhong);
        //微信
        ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
        img_weixin_zhifu = (ImageView) findViewById(R.id.img_weixin_zhifu);
        //余额支付
        ll_yue_zhifu = (LinearLayout) findViewById(R.id.ll_yue_zhifu);
        text_yu_e_number = (TextView) findViewById(R.id.text_yu_e_number);
        img_wx_xuanzhong = (ImageView) findViewById(R.id.img_wx_xuanzhong);

        // 重新计算总价，避免重复调用时累加
        zongjia = 0.0;
        // For example, packages priced 12800 with count 2 and 5000 with count 1 give zongjia
        // 30600.
        for (int i =0;i<choose_taocan.size();i++){
            zongjia +=choose_taocan.get(i).price*choose_taocan.get(i).count;//这个参数涵盖了服务的总价

        }
        //初始化字体
        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_as),16);
        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_bs),14);
        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_cs),14);
        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_ds),20);


        //合计
        text_zongjia = (TextView) findViewById(R.id.text_zongjia);
        // Same conversion as in payMethods: 30600 becomes 306.0, which is shown in all three total
        // labels.
        int m= (int)zongjia;
        float s = m/100f;
        float f_money = Math.round(s*100)/100f;
        text_zongjia.setText(String.valueOf(f_money));
        text_heji_number.setText(String.valueOf(f_money));
        text_old_total_price.setText(String.valueOf(f_money));
        //下一步
        text_zhifu = (TextView) findViewById(R.id.text_zhifu);



    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, which the address and coupon screens set to 1001 and 1003;
        // requestCode is 2001 for both.
        switch (resultCode) {
            case 1001:
                //获取用户选择好的收货地址

                choose_address = (ServiceAddressModel.SModel) data.getSerializableExtra("choose_address");
                // Name, phone and address are joined without separators for display.
                String address = choose_address.getContact_name()+choose_address.getPhone()+choose_address.getAddress();
                text_user_data.setVisibility(View.VISIBLE);//让可见性恢复
                text_user_data.setText(address);
                // Kept for the address_id parameter of either order endpoint.
                address_id = choose_address.getId();//收货地址地址id

                break;
            case 1003:
                //优惠券使用的提交
                 String youhuiquan = data.getStringExtra("youhuiquan");
                // The coupon text is only displayed; it changes neither zongjia nor the parameters
                // of the order request.
                text_no_coupon.setText(youhuiquan);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the package maps to rows; each row's delete icon calls back into showInfo of the
     * enclosing activity.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private List<Map<String, Object>> fuwuItems;
        public Map<Integer, Boolean> isChecked;
        private LayoutInflater inflater;
        /**
         * Reassigned on every getView call, so it only holds the holder of the row currently being
         * bound.
         */
        private ViewHolderComment holderComment;
        private boolean[] hasChecked;
        private AsyncBitmapLoader asyncBitmapLoader;


        public MyAdapter(Context context, List<Map<String, Object>> fuwuItems) {
            this.context = context;
            inflater = LayoutInflater.from(context);//用于指定layout文件夹下某一item
            this.fuwuItems = fuwuItems;
            this.asyncBitmapLoader = new AsyncBitmapLoader();

        }

        @Override
        public int getCount() {
            return fuwuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return fuwuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index doubles as the id, since the maps carry no id of their own.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled row reuses the holder stored in its tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.home_ximei_write_data_fuwu_item, null);
                holderComment = new ViewHolderComment();

                holderComment.img_fuwu = (ImageView) convertView.findViewById(R.id.img_fuwu);//图片
                holderComment.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);//删除按钮
                holderComment.text_fuwu_name = (TextView) convertView.findViewById(R.id.text_fuwu_name);
                holderComment.text_fuwu_price = (TextView) convertView.findViewById(R.id.text_fuwu_price);
                holderComment.text_fuwu_numbers = (TextView) convertView.findViewById(R.id.text_fuwu_numbers);
                holderComment.rb_fuwu = (RatingBar) convertView.findViewById(R.id.rb_fuwu);
                holderComment.text_fuwu_old_price = (TextView) convertView.findViewById(R.id.text_fuwu_old_price);

                convertView.setTag(holderComment);//给convertview加标签
            } else {

                holderComment = (ViewHolderComment) convertView.getTag();
            }

            // loadBitmap returns a bitmap when one is ready now and null otherwise; in that case
            // the callback sets the image when loading finishes.
            Bitmap bitmap = asyncBitmapLoader.loadBitmap(holderComment.img_fuwu, String.valueOf(
                    fuwuItems.get(position).get("img_fuwu")), new AsyncBitmapLoader.ImageCallBack() {
                @Override
                public void imageLoad(ImageView imageView, Bitmap bitmap) {
                    //回调
                    imageView.setImageBitmap(bitmap);
                }
            });

            // The banner placeholder is shown while the image is loading or if it cannot be
            // loaded.
            if (bitmap == null) {
                //图片加载不出来或是加载过程中显示默认图片
                holderComment.img_fuwu.setImageResource(R.mipmap.banner);
            } else {
                holderComment.img_fuwu.setImageBitmap(bitmap);
            }


            //设置字体内容
            holderComment.text_fuwu_name.setText((String)fuwuItems.get(position).get("text_fuwu_name"));
            holderComment.text_fuwu_price.setText((String)fuwuItems.get(position).get("text_fuwu_price"));

            // The empty-string check relies on getFuwuItems storing the rating as text.
            if(!fuwuItems.get(position).get("rb_fuwu").equals("")){
                holderComment.rb_fuwu.setRating(Integer.parseInt(String.valueOf(fuwuItems.get(position).get("rb_fuwu"))));
            }else {
                holderComment.rb_fuwu.setRating(0);
            }

            holderComment.text_fuwu_old_price.setText((String)fuwuItems.get(position).get("text_fuwu_old_price"));
            holderComment.text_fuwu_numbers.setText((String)fuwuItems.get(position).get("text_fuwu_numbers"));

            // The old price is drawn struck through so it reads as the price before any discount.
            holderComment.text_fuwu_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            //被点击出现提示删除框
            holderComment.img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured per bind; after a delete the list redraws, so listeners
                    // get the new indices.
                    showInfo(position);
                }
            });


            return convertView;
        }

        /**
         * Holds a row's views so they are looked up once per inflated row.
         */
        class ViewHolderComment {
            ImageView img_fuwu,img_delete;//image类
            RatingBar rb_fuwu;//RatingBar类
            TextView text_fuwu_name,text_fuwu_price,text_fuwu_numbers,text_fuwu_old_price;//text类

        }
    }

}
