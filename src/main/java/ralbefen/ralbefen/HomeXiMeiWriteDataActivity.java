/*
 * Order-confirmation screen for the selected TaocanModel items passed in through the intent. It
 * shows each item with its price and sums a total in yuan from prices stored in cents, then
 * gathers the address, car, time slot, coupon and payment method through child activities and a
 * time dialog. On the pay button it checks those choices and posts the order to the server. The
 * reply then takes one of three paths: the returned order string goes to the Alipay SDK on a
 * worker thread, a WeChat PayReq is built from the returned JSON, or balance and combo payments
 * are treated as completed by the server. Alipay results return to the main thread through
 * mHandler and are sent back to the server for signature checking. State is shared through fields:
 * choose_taocan and fuwuItems are parallel lists, payStyle carries the chosen method, and static
 * combo fields on NestListviewParentAdapter decide whether a combo can be used.
 */
package ralbefen.ralbefen;

import adapter.NestListviewParentAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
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

import model.MyCarModel;
import model.ServiceAddressModel;
import model.TaocanModel;
import model.XiMeiModel;

import org.json.JSONException;
import org.json.JSONObject;

import pay.PayResult;

import tools.AsyncBitmapLoader;
import tools.ChangeBirthDialog;
import tools.ListViewForScrollView;
import tools.StatusBarUtils;

import utils.DateUtils;
import utils.YcjUrl;

/**
 * Views are looked up in initView and must be bound before initData, the network callbacks or
 * onActivityResult touch them. At pay time most order choices are read back from the text of these
 * views rather than from separate fields.
 */
@SuppressWarnings("deprecation")
public class HomeXiMeiWriteDataActivity extends AppCompatActivity{
	private ListViewForScrollView lv_write_data_fuwu;
	/**
	 * Row maps for the item list, one per entry of choose_taocan and in the same order. showInfo
	 * removes from both lists at the same index, so they must stay parallel.
	 */
	private List<Map<String, Object>> fuwuItems;
	/**
	 * Fixed rows built by getYouhuiItems and shown by YouhuiAdapter. Their price strings must
	 * parse as doubles for the sum in initData.
	 */
	private List<Map<String, Object>> youhuiItems;
	private MyAdapter fuwu_adapter;
	private LinearLayout layout_back;
	private LinearLayout linear_top;
	private int screenHeight;
	private int screenWidth;
	private AlertDialog dialog_delete;
	private TextView text_jiage_jisuan;
	private TextView text_total_price;
	private TextView text_user_address;
	private LinearLayout ll_choose_user_address;
	private Button btn_order_address_tag;
	private String tag;
	private TextView text_order_user_name;
	private TextView text_order_user_phone;
	private TextView text_order_user_address;
	private ListViewForScrollView lv_buy_youhui_content;
	private TextView text_delete_manelijian;
	private TextView text_delete_xinke;
	private TextView text_delete_xiarihuodong;
	private TextView text_delete_jifen;
	private LinearLayout ll_choose_user_car;
	private TextView text_user_car;
	private TextView text_car_type;
	private LinearLayout ll_choose_user_time;
	private TextView text_order_fuwu_time;
	private TextView text_xinkeyouhui_price;
	private TextView text_xiarihuodong_price;
	private TextView text_youhui_price;
	private TextView text_yiyouhui;
	private YouhuiAdapter youhui_adapter;
	private TextView text_zongji_price;
	private TextView text_zongjia;
	/**
	 * Set only when a car comes back in onActivityResult and is null before that. The pay button
	 * refuses to go on while the car text is still empty.
	 */
	private String car_id;
	/**
	 * Set only from the address returned in onActivityResult. Like car_id, it is sent as is in the
	 * order request.
	 */
	private String address_id;
	private String code_login;
	private TextView text_xianjia;
	private TextView text_jiesuan_dindan_price;
	private TextView text_lijian_price;
	private TextView text_jifen
			;
	private TextView text_manelijian;
	private TextView text_xinkeyouhui;
	private TextView text_xiarihuodong;
	private TextView text_jifen_price;
	private TextView text_jiesuan_xiaoqu_name;
	/**
	 * Request code for the address chooser. The car, coupon and combo choosers use 1002, 1003 and
	 * 1004 directly.
	 */
	private int requestCode = 1001;
	private ImageView img_xuanzhong;
	private LinearLayout ll_zhifubao;
	private LinearLayout ll_weixin;
	private ImageView img_wexin;
	private ImageView img_wx_xuanzhong;
	/**
	 * Selected payment method: "0" none, "1" Alipay, "2" WeChat, "3" balance, "4" combo. The pay
	 * button refuses "0", and getOrderNumber branches on this field.
	 */
	private String payStyle="0";
	private TextView text_zhifu;
	private LinearLayout ll_weixin_yu_e;
	private ImageView img_yue_zhifu;
	private TextView text_yu_e_number;
	private LinearLayout ll_user_data_details;
	private LinearLayout ll_write_data_confirm;
	/**
	 * Empty means no coupon. payMethods fills it from the coupon text, and once set it is not
	 * cleared again.
	 */
	private String coupon_name="";
	/**
	 * Empty by default. getOrderNumber adds the coupon_id parameter only when this is non-empty.
	 */
	private String coupon_id="";
	private LinearLayout ll_taocan_cishu;
	private List<ServiceAddressModel.SModel> address_data;
	private List<MyCarModel.CarMessageModel> car_data;
	private ServiceAddressModel.SModel choose_address;
	private MyCarModel.CarMessageModel choose_car;
	private LinearLayout ll_youhuiquan;
	private TextView text_no_coupon;
	private ListViewForScrollView lv_fuwu_name;
	private NumberFormat nf;
	/**
	 * Combo order id, copied from NestListviewParentAdapter.combo_id in onCreate. It is sent as
	 * order_id only when paying with type "4".
	 */
	private String combo_id="-1";
	private TextView text_no_taocan;
	private ArrayList<TaocanModel> dataList;
	private String url_combo="";
    /**
     * Order string from the server's order_sn, stored only for payment types other than 3 and 4.
     * Those two types leave any earlier value in place.
     */
    private String orderInfo;
	/**
	 * Message code the Alipay worker thread uses to hand its result map to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
	private ArrayList<TaocanModel> typeList;
	IWXAPI api;
/**
 * Created during activity construction on the main thread, so it runs handleMessage on the main
 * looper. That is why the Alipay result can touch views and show toasts here.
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
				 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。**/
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					checkSignatures(resultInfo);
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					Toast.makeText(HomeXiMeiWriteDataActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
};
	/**
	 * Order matters here: the extras and combo state must be read before initView and initData use
	 * them. initView must also run before getUserYuE, whose callback writes into text_yu_e_number.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_ximei_write_data_activity);
		// 隐藏标题栏
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		//通知栏适配沉浸式
		StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
		//金额最多保留两位小数
		nf=NumberFormat.getCurrencyInstance();
		nf.setMaximumFractionDigits(2);
		// 接收套餐的集合信息
		Bundle extras = getIntent().getExtras();
		// Extras must be present and hold a serializable "choose_list", or this line fails before
		// any view is set up.
		selectedList= (List<TaocanModel>) extras.getSerializable("choose_list");
		// choose_taocan is the same list object as selectedList, so deletions in showInfo change
		// both.
		choose_taocan=selectedList;
		/**取出套餐的id值，只有套餐列表打开的下单使用套餐**/
		if (!extras.containsKey("combo_id")) {
			// The static combo fields keep their values across screens, so they are reset whenever
			// this launch did not come with a combo_id.
			NestListviewParentAdapter.combo_id = "-1";
			NestListviewParentAdapter.combo_name = "";
		}
		// Either the combo id set before launch or "-1" after the reset above.
		combo_id= NestListviewParentAdapter.combo_id;
		// initData reads views bound in initView, so initView must run first.
		initView();
		initData();
		getUserYuE();
	}

	/**
	 * 后台验签
	 * 
	 * @param resultInfo
	 */
	private void checkSignatures(String resultInfo) {
		// Sends the raw Alipay result string for server-side verification. A "code" of "200" shows
		// the success toast, and any other code shows the failure toast. The code is also kept in
		// code_login.
		String url_check_login = YcjUrl.URL+"/alipay/checkSignatures";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("alipay", resultInfo);
		// Sets the response cache expiry for this HttpUtils instance to 10000 ms.
		http.configCurrentHttpCacheExpiry(10000);
		http.send(HttpRequest.HttpMethod.POST, url_check_login,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						System.out.println("返回的json字符串："+info.result);
						try {
							JSONObject demoJson = new JSONObject(info.result);
							code_login = demoJson.getString("code");
							String message_chec = demoJson.getString("message");
							if (code_login.equals("200")) {
								YcjUrl.showToast(HomeXiMeiWriteDataActivity.this, "支付成功！");
							}else {
								YcjUrl.showToast(HomeXiMeiWriteDataActivity.this, "支付失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("网络请求失败！！");
						Toast.makeText(HomeXiMeiWriteDataActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * Asks the server for the balance of the stored user_id, which is an empty string when no user
	 * is saved. The balance is shown next to the balance-payment option.
	 */
	private void getUserYuE() {
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String user_id = sp.getString("user_id", "");
		String url_check_login = YcjUrl.URL+"/user/balance";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		http.send(HttpRequest.HttpMethod.POST, url_check_login,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						System.out.println("返回的json字符串："+info.result);
						try {
							JSONObject pay_json = new JSONObject(info.result);
							String result_code = pay_json.getString("code");
							String result_message = pay_json.getString("message");
							String balance = pay_json.getString("balance");
							if (result_code.equals("200")) {
								// The balance arrives as an integer string in cents. For example
								// "12345" becomes 123.45, is rounded to two decimals and shows as
								// "￥ 123.45".
								float yuan=Integer.parseInt(balance)/100f;
								//取2位小数
								float ff_money = Math.round(yuan*100f) / 100f;
								String money = "￥ "+ff_money;
								text_yu_e_number.setText(money);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("支付请求失败，订单号获取失败！");
						// On a network failure, initView runs again: it rebinds the views,
						// re-applies the title height and text sizes, and restores the combo text.
						initView();
					}
				});
	}
	/**
	 * Builds both lists, computes the shown total and wires every click handler. It runs once from
	 * onCreate after initView.
	 */
	private void initData() {
		fuwuItems = getFuwuItems();
		fuwu_adapter = new MyAdapter(this,fuwuItems);
		lv_write_data_fuwu.setAdapter(fuwu_adapter);
		
		youhuiItems = getYouhuiItems();
		youhui_adapter = new YouhuiAdapter(this,youhuiItems);
		lv_buy_youhui_content.setAdapter(youhui_adapter);
		/**计算总价**/
		for (int i = 0; i < choose_taocan.size(); i++) {
			// price is in cents. For example, items of 2500 × 2 and 1999 × 1 give 50.0 + 19.99 =
			// 69.99 yuan.
			zongjia += choose_taocan.get(i).price / 100.0
					* choose_taocan.get(i).count;
		}
		// With the two fixed rows this adds 3.00 + 6.00 = 9.0 to youhui_price. The shown totals
		// below use only zongjia.
		if(youhuiItems!=null){
		for(int i=0;i<youhuiItems.size();i++){
			youhui_price+=Double.parseDouble((String.valueOf(youhuiItems.get(i).get("text_youhui_price"))));
		    }
		}
		// Rounds to two decimals through float, so 69.99 stays "69.99" and 50.0 prints as "50.0".
		// The same string fills all three total views.
		float f_money = Math.round((float)zongjia*100f) / 100f;
		text_zongjia.setText(String.valueOf(f_money));
		text_jiage_jisuan.setText(String.valueOf(f_money));
		text_total_price.setText(String.valueOf(f_money));
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The address chooser is expected to finish with result code 1001 and a "choose_address"
		// extra, which onActivityResult reads.
		ll_choose_user_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeXiMeiWriteDataActivity.this,HomeXiMeiWriteDataChooseAddressActivity.class);
				startActivityForResult(intent, requestCode);
			}
		});
		// The car chooser is expected to finish with result code 1002 and a "choose_car" extra.
		ll_choose_user_car.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeXiMeiWriteDataActivity.this,HomeXiMeiWriteDataChooseCarActivity.class);
				startActivityForResult(intent, 1002);
			}
		});
		// The dialog opens on the date from DateUtils.StringData with slot "15:00-16:00". The
		// listener writes "date/slot", the layout that payMethods later splits at fixed positions.
		ll_choose_user_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(
						HomeXiMeiWriteDataActivity.this);
				mChangeBirthDialog.setDate(DateUtils.StringData(), "15:00-16:00");
				mChangeBirthDialog.show();
				mChangeBirthDialog
						.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
							@SuppressLint("SimpleDateFormat")
							@Override
							public void onClick(String date, String slot) {
								text_order_fuwu_time.setText(date +"/"+ slot);
							}
						});
			}
		});
		// The coupon chooser is expected to return result code 1003 and a "youhuiquan" string
		// extra.
		ll_youhuiquan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeXiMeiWriteDataActivity.this,HomeXiMeiWriteDataCouponActivity.class);
				startActivityForResult(intent, 1003);
			}
		});
		// resetPay hides all three check marks before this one is shown. Clearing text_no_taocan
		// drops any combo, so the pay button will not switch payStyle to "4".
		ll_zhifubao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPay();
				img_xuanzhong.setVisibility(View.VISIBLE);
				payStyle = "1";
				text_no_taocan.setText("");
			}
		});
		// Same as the Alipay option, but marks WeChat and sets payStyle "2".
		ll_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPay();
				img_wexin.setVisibility(View.VISIBLE);
				payStyle = "2";
				text_no_taocan.setText("");
			}
		});
		// Same pattern for balance payment, which sets payStyle "3".
		ll_weixin_yu_e.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPay();
				img_yue_zhifu.setVisibility(View.VISIBLE);
				payStyle = "3";
				text_no_taocan.setText("");
			}
		});
		// Hides the check marks but leaves payStyle as it was. The combo name returned with result
		// code 1004 is what turns payment into type "4" when pay is pressed.
		ll_taocan_cishu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPay();
				Intent intent = new Intent(HomeXiMeiWriteDataActivity.this,MyComboActivity.class);
				intent.putExtra("tag", "HomeXiMeiWriteDataActivity");
				startActivityForResult(intent, 1004);
			}
		});
		
		// Before checking the fields, a combo text starting with "使用套餐" forces payStyle to "4",
		// whichever option was marked last.
		text_zhifu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text=text_no_taocan.getText().toString();
				if(!text.equals("")){
					if(text.substring(0, 4).equals("使用套餐")){
						payStyle = "4";
					}	
				}
				// Checks run in a fixed order: address, car, time, payment method. Only the first
				// missing one is reported, and payMethods runs only when all four are set.
				if(text_user_address.getText().toString().equals("")){
					YcjUrl.showToast(HomeXiMeiWriteDataActivity.this,"请选择服务地址！");
				}else if(text_user_car.getText().toString().equals("")){
					YcjUrl.showToast(HomeXiMeiWriteDataActivity.this,"请选择服务车辆！");
				}else if (text_order_fuwu_time.getText().toString().equals("")){
					YcjUrl.showToast(HomeXiMeiWriteDataActivity.this,"请选择预约时间！");
				}else if (payStyle.equals("0")){
					YcjUrl.showPromptDialog(HomeXiMeiWriteDataActivity.this,"请选择支付方式！");
				}else {
					payMethods(payStyle);
				}
			}
		});
	}
	
	/**
	 * Collects the order fields from the stored user_id, choose_taocan and the view texts, then
	 * hands them to getOrderNumber.
	 */
	private void payMethods(String pay_type) {
		//读取用户保存的userId
		SharedPreferences sharedPreferences = getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		String user_id=sharedPreferences.getString("user_id", "");
		/** 套餐和定制商品ID **/
		List<String> list = new ArrayList<String>();
		// Item ids become a JSON array of strings; for example, ids 12 and 15 give ["12","15"].
		for (int j = 0; j < choose_taocan.size(); j++) {
			String fuwu_id = String.valueOf(choose_taocan.get(j).getId());
			list.add(fuwu_id);
		}
		Gson gson = new Gson();
		String project_id = gson.toJson(list);
		/** 日期 **/
		String choose_time=text_order_fuwu_time.getText().toString();
		// Relies on the "date/slot" text from the time dialog. The first ten characters are the
		// date, character ten is the '/', and everything after it is the slot, such as
		// "15:00-16:00".
		String f_time = choose_time.substring(0, 10);
		/** 时间段 **/
		String s_time = choose_time.substring(11); 
		//如果选用了优惠券则传递优惠券名字
		if(!text_no_coupon.getText().toString().equals("")){
			// Once a coupon name is set it stays in coupon_name, even if a later pay attempt shows
			// no coupon text.
			coupon_name=text_no_coupon.getText().toString();
		}
		//总金额（固总金额等于实际支付金额）
		/** 总金额 **/
		String total_price= text_zongjia.getText().toString();
		// Total and actual price are both the shown total, so the server gets the same value
		// twice.
		String act_price= text_zongjia.getText().toString();
		getOrderNumber(user_id, project_id, car_id, address_id, f_time, s_time,coupon_name, coupon_id, pay_type, total_price, act_price);
	}

	/** 从后台获取订单号 **/
	private void getOrderNumber(final String user_id, final String project_id,
			final String car_id, final String address_id, final String f_time,
			final String s_time, final String coupon_name, final String coupon_id,
			final String pay_type, String total_price, final String act_price) {
		// Combo payment (type "4") goes to the combo_payment endpoint, and every other type goes
		// to orderConfirm. The URL is kept in url_combo.
		if(pay_type.equals("4")){
			url_combo=YcjUrl.URL+"/order/combo_payment";
		}else {
			url_combo=YcjUrl.URL+"/order/orderConfirm";
		}
		String url_check_login = url_combo;
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("project_id", project_id);
		params.addBodyParameter("car_id", car_id);
		params.addBodyParameter("address_id", address_id);
		params.addBodyParameter("f_time", f_time);
		params.addBodyParameter("s_time", s_time);
		// Coupon parameters are left out entirely when empty, not sent as empty strings.
		if(!coupon_name.equals("")){
			params.addBodyParameter("coupon_name", coupon_name);
		}
		if(!coupon_id.equals("")){
			params.addBodyParameter("coupon_id", coupon_id);
		}
		params.addBodyParameter("pay_type", pay_type);
		// Only combo payment sends order_id, filled from combo_id.
		if(pay_type.equals("4")){
			params.addBodyParameter("order_id", String.valueOf(combo_id));
		}
		params.addBodyParameter("total_price", total_price);
		params.addBodyParameter("act_price", act_price);
		http.send(HttpRequest.HttpMethod.POST, url_check_login,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						System.out.println("返回的json字符串："+info.result);
						try {
							JSONObject pay_json = new JSONObject(info.result);
							String result_code = pay_json.getString("code");
							String result_message = pay_json.getString("message");
							// For Alipay the order_sn is the order string passed to the SDK. For
							// WeChat it is a JSON text that is parsed again below.
							if(!pay_type.equals("3") && !pay_type.equals("4")){
								orderInfo= pay_json.optString("order_sn");
							}
							if (result_code.equals("200")) {
								System.out.print("后台支付请求成功");
								System.out.print(result_message);
								System.out.print(orderInfo);
								// Branches on the payStyle field, not on the pay_type argument.
								// The two hold the same value when the request is started from the
								// pay button.
								switch(payStyle){
									case "1":
										getAliPay(orderInfo);
										break;
									case "2":
										// For WeChat, order_sn holds a JSON object with the appid,
										// partnerid, prepayid, package, noncestr, timestamp and
										// sign fields that getWeChatPay reads.
										JSONObject wx_json = new JSONObject(pay_json.getString("order_sn"));
										//取返回的用于微信支付的码
										String appid = wx_json.getString("appid");
										getWeChatPay(wx_json);
										break;
									case "3":
										// For balance and combo payment the server completes the
										// payment itself, so a "200" reply is reported directly as
										// success.
										YcjUrl.showToast(HomeXiMeiWriteDataActivity.this, "支付成功！");
										break;
									case "4":
										YcjUrl.showToast(HomeXiMeiWriteDataActivity.this, "支付成功！");
										break;
								}
							}else {
								System.out.print("后台支付请求失败");
								System.out.print(result_message);
								YcjUrl.showToast(HomeXiMeiWriteDataActivity.this, "支付失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("支付请求失败，订单号获取失败！");
						// On a network failure, initView runs again and no payment is started.
						initView();
					}
				});
	}
	//微信支付
	private void getWeChatPay(JSONObject orderInfo) throws JSONException {
		 // Registers the appid from the server reply with the WeChat API, copies the signed fields
		 // one to one into a PayReq, and sends it to the WeChat app. Any missing field throws
		 // JSONException, which the caller's catch handles.
		 IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	     // 将该app注册到微信
	     msgApi.registerApp(orderInfo.getString("appid"));
		 PayReq request = new PayReq();
		 //appid  是微信开放平台 里的 AppID

		 request.appId = orderInfo.getString("appid");
		
		//商户号 是申请微信支付成功的商户号
		
		 request.partnerId = orderInfo.getString("partnerid");
		
		//预支付回话ID  是微信服务器返回的 prepay_id
		
		 request.prepayId= orderInfo.getString("prepayid");
		
		//拓展字段  是微信服务器返回的 package
		
		 request.packageValue = orderInfo.getString("package");
		 
		//随机字符串  是微信服务器返回的 noncestr
		
		 request.nonceStr= orderInfo.getString("noncestr");
		
		//时间戳  是微信服务器返回的 timestamp
		
		 request.timeStamp= orderInfo.getString("timestamp");
		
		//签名  是微信服务器返回的 sign
		 request.sign= orderInfo.getString("sign");
		 // sendReq only hands the request over; no payment result comes back to this method.
		 msgApi.sendReq(request);
	}
	//支付宝支付
	private void getAliPay(final String orderInfo) {
		// PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and the
		// result map is posted to mHandler instead of being handled here.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(HomeXiMeiWriteDataActivity.this);
				// The second argument asks the SDK to show its loading indicator while it works.
				Map<String, String> result = alipay.payV2(orderInfo,true);
				Log.i("msp", result.toString());
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// Hands the result map to mHandler, which checks resultStatus on the main thread
				// and, on success, calls checkSignatures.
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	/**
	 * Builds exactly two fixed discount rows with names and prices as strings. The same two rows
	 * are returned on every call.
	 */
	private List<Map<String, Object>> getYouhuiItems() {
		List<Map<String, Object>> youhuiItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 2; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			if(i==0){
				map.put("text_youhui_name", "夏日活动");
				map.put("text_youhui_price", "3.00");
			}else if(i==1){
				map.put("text_youhui_name", "新客优惠");				
				map.put("text_youhui_price", "6.00");				
			}
			youhuiItems.add(map);
		}
		return youhuiItems;
	}
	/**
	 * Read-only adapter for the discount rows, using the view-holder pattern to reuse inflated
	 * rows.
	 */
	private class YouhuiAdapter extends BaseAdapter {
		public Map<Integer, Boolean> isChecked;
		private boolean[] hasChecked;
		private Context context;
		private LayoutInflater inflater;
		private List<Map<String, Object>> youhuiItems;
		public YouhuiAdapter(Context context,
				List<Map<String, Object>> youhuiItems) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.youhuiItems = youhuiItems;
		}
		@Override
		public int getCount() {
			return youhuiItems.size();
		}
		@Override
		public Object getItem(int position) {
			return youhuiItems.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		class ViewHolderComment {
			TextView text_youhui_name;
			TextView text_youhui_price;
		}
		/**
		 * A single holder field shared by every getView call; it is only valid within the call
		 * that just set it.
		 */
		private ViewHolderComment holderComment;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row already carries its holder in the tag, so inflating and text
				// sizing happen only for new rows.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.home_ximei_write_data_lv_youhui_content_item,null);
					holderComment = new ViewHolderComment();
					holderComment.text_youhui_name = (TextView) convertView.findViewById(R.id.text_youhui_name);
					holderComment.text_youhui_price = (TextView) convertView.findViewById(R.id.text_youhui_price);
					YcjUrl.setTextSize(holderComment.text_youhui_name, 12);
					YcjUrl.setTextSize(holderComment.text_youhui_price, 12);
					convertView.setTag(holderComment);
				} else {
					holderComment = (ViewHolderComment) convertView.getTag();
				}
				
				holderComment.text_youhui_name.setText((String) youhuiItems.get(position).get("text_youhui_name"));
				holderComment.text_youhui_price.setText((String) youhuiItems.get(position).get("text_youhui_price"));
			return convertView;
		}
	}
	/**
	 * Hides all three payment check marks so that at most one is visible after each option click.
	 */
	private void resetPay() {
		img_yue_zhifu.setVisibility(View.INVISIBLE);
		img_wexin.setVisibility(View.INVISIBLE);
		img_xuanzhong.setVisibility(View.INVISIBLE);
	}
	/**
	 * Adapter for the selected items. Each row shows an image, name, price, star rating and
	 * struck-through old price, plus a delete icon that opens showInfo.
	 */
	private class MyAdapter extends BaseAdapter {
		public Map<Integer, Boolean> isChecked;
		private boolean[] hasChecked;
		private Context context;
		private LayoutInflater inflater;
		private List<Map<String, Object>> fuwuItems;
		/**
		 * One loader per adapter, so all rows share whatever caching AsyncBitmapLoader does.
		 */
		private AsyncBitmapLoader asyncBitmapLoader;
		public MyAdapter(Context context, List<Map<String, Object>> fuwuItems) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.fuwuItems = fuwuItems;
			this.asyncBitmapLoader=new AsyncBitmapLoader();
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
			return position;
		}		
		class ViewHolderComment {
			ImageView img_fuwu;
			TextView text_fuwu_name;
			TextView text_fuwu_price;
			TextView text_fuwu_numbers;
			TextView text_fuwu_old_price;
			RatingBar rb_fuwu;
			ImageView img_delete;
			LinearLayout ll_number;
		}
		private ViewHolderComment holderComment;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
				// New rows are inflated and sized once. Recycled rows reuse the holder stored in
				// their tag.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.home_ximei_write_data_fuwu_item,null);
					holderComment = new ViewHolderComment();
					holderComment.img_fuwu = (ImageView) convertView.findViewById(R.id.img_fuwu);
					holderComment.img_delete= (ImageView)  convertView.findViewById(R.id.img_delete);
					holderComment.text_fuwu_name = (TextView) convertView.findViewById(R.id.text_fuwu_name);
					holderComment.text_fuwu_price = (TextView) convertView.findViewById(R.id.text_fuwu_price);
					holderComment.rb_fuwu = (RatingBar) convertView.findViewById(R.id.rb_fuwu);
					holderComment.text_fuwu_numbers = (TextView) convertView.findViewById(R.id.text_fuwu_numbers);
					holderComment.text_fuwu_old_price = (TextView) convertView.findViewById(R.id.text_fuwu_old_price);
					holderComment.ll_number= (LinearLayout) convertView.findViewById(R.id.ll_number);
					YcjUrl.setTextSize(holderComment.text_fuwu_name, 15);
					YcjUrl.setTextSize(holderComment.text_fuwu_price, 15);
					YcjUrl.setTextSize(holderComment.text_fuwu_old_price, 13);
					YcjUrl.setTextSize(holderComment.text_fuwu_numbers, 13);
					convertView.setTag(holderComment);
				} else {
					holderComment = (ViewHolderComment) convertView.getTag();
				}
				
				// 隐藏商店的数量和编辑框,套餐管理中不显示
				holderComment.ll_number.setVisibility(View.GONE);
				// The count controls are hidden on every bind, because a recycled row may come
				// from a layout state where they were shown.
				holderComment.text_fuwu_numbers.setVisibility(View.INVISIBLE);
                //加载网络图片
				Bitmap bitmap=asyncBitmapLoader.loadBitmap(holderComment.img_fuwu, String.valueOf(fuwuItems.get(position).get("img_fuwu")),new AsyncBitmapLoader.ImageCallBack() {
					// Called when the image arrives later, with the ImageView that was passed in
					// for this row.
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});
				// A null return means the image is not ready yet, so the banner placeholder is
				// shown until the callback sets the real bitmap.
				if(bitmap==null){
					holderComment.img_fuwu.setImageResource(R.mipmap.banner);
				}else {
					holderComment.img_fuwu.setImageBitmap(bitmap);
				}
			   /**显示标题**/
				holderComment.text_fuwu_name
						.setText((String) fuwuItems.get(position).get("text_fuwu_name"));
				/**显示价格**/
				holderComment.text_fuwu_price
						.setText((String) fuwuItems.get(position).get("text_fuwu_price"));
				/**星级显示**/
				if(!fuwuItems.get(position).get("rb_fuwu").equals("")){
				// The rating string must be a whole number for Integer.parseInt; for example "4"
				// gives four stars.
				int star=Integer.parseInt(String.valueOf(fuwuItems.get(position).get("rb_fuwu")));
		  		holderComment.rb_fuwu.setRating(star);
				}else {
			  		holderComment.rb_fuwu.setRating(0f);
				}
				/**显示原价**/
				holderComment.text_fuwu_old_price
						.setText((String) fuwuItems.get(position).get("text_fuwu_old_price"));
				// The old price is drawn struck through; here it holds the same formatted price as
				// the current one.
				holderComment.text_fuwu_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
				// Captures this row's position, which showInfo uses as the index into both
				// parallel lists.
				holderComment.img_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showInfo(position);
					}
				});
			return convertView;
		}
	}
	/**
	 * Asks for confirmation before deleting the item at the given position. On confirm it removes
	 * the item, lowers the total, and either refreshes the list or leaves the screen when no items
	 * remain.
	 */
	public void showInfo(final int position) {
		View layout = View
				.inflate(this, R.layout.home_ximei_shopcrt_delete, null);
		dialog_delete = new AlertDialog.Builder(this).create();
		dialog_delete.show();
		// The custom layout is set after show(), because show() is when AlertDialog installs its
		// own content, which would otherwise replace this layout.
		dialog_delete.getWindow().setContentView(layout);
		TextView text_not_delete = (TextView) layout
				.findViewById(R.id.text_not_delete);
		text_not_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_delete.dismiss();
			}
		});

		TextView text_cuidan_sure = (TextView) layout
				.findViewById(R.id.text_cuidan_sure);
		text_cuidan_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the row and the matching TaocanModel at the same index so the two lists
				// stay in step.
				fuwuItems.remove(position);
				//删除的服务不再下单，合计随之减少
				TaocanModel removed = choose_taocan.remove(position);
				// Subtracts the removed line's amount. For example, a total of 69.99 minus one
				// item of 1999 cents gives 50.0, which is then rounded and shown in all three
				// total views.
				zongjia -= removed.price / 100.0 * removed.count;
				String f_money = String.valueOf(Math.round((float) zongjia * 100f) / 100f);
				text_zongjia.setText(f_money);
				text_jiage_jisuan.setText(f_money);
				text_total_price.setText(f_money);
				// When no items are left, this screen closes and HomeXiMeiActivity is started
				// again.
				if (fuwuItems.size() == 0) {
					/** 用于是否登陆成功的标志 **/
					SharedPreferences shares_flag = getSharedPreferences(
							"sharesFlag", Context.MODE_PRIVATE);
					String login_flag = shares_flag.getString("login_flag", "");
					// If the stored login flag is "login", the existing HomeXiMeiActivity instance
					// is finished first, through its static reference, before a fresh one is
					// started.
					if (login_flag.equals("login")) {
						HomeXiMeiActivity.ximei_instance.finish();
					}
					
					dialog_delete.dismiss();
					finish();
					Intent intent = new Intent(HomeXiMeiWriteDataActivity.this,
							HomeXiMeiActivity.class);
					startActivity(intent);
				} else {
					// Setting the same adapter again makes the list rebuild from the shortened
					// fuwuItems.
					lv_write_data_fuwu.setAdapter(fuwu_adapter);
					dialog_delete.dismiss();
				}
			}
		});
	}
	/**
	 * Builds one row map per choose_taocan entry, in the same order. The price and old price both
	 * use the currency formatter nf, so 2500 cents shows as 25 in the device locale's currency
	 * format.
	 */
	private List<Map<String, Object>> getFuwuItems() {
		List<Map<String, Object>> fuwuItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < choose_taocan.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("img_fuwu", choose_taocan.get(i).body_photo);
			map.put("text_fuwu_name", choose_taocan.get(i).name);
			map.put("text_fuwu_price", String.valueOf(nf.format(choose_taocan.get(i).price / 100.0)));
			map.put("rb_fuwu", String.valueOf(choose_taocan.get(i).rating));
			map.put("text_fuwu_old_price", String.valueOf(nf.format(choose_taocan.get(i).price / 100.0)));
			fuwuItems.add(map);
		}
		return fuwuItems;
	}
	/**
	 * Running total in yuan, built in initData and lowered in showInfo. Every total view shows it
	 * rounded to two decimals.
	 */
	private double zongjia=0d;
	private double youhui_price=0; 
	/**
	 * The selected items from the intent, shared with selectedList. Their order matches the rows
	 * in fuwuItems.
	 */
	private List<TaocanModel> choose_taocan;
	private List<TaocanModel> selectedList;
	/**
	 * Binds the views and sizes the title bar from the screen size stored on LoginActivity. It
	 * runs from onCreate and again after request failures.
	 */
	private void initView() {
		screenHeight = LoginActivity.screenHeight;
		screenWidth = LoginActivity.screenWidth;
		linear_top = (LinearLayout) findViewById(R.id.linear_top);// 标题背景
		LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top
				.getLayoutParams();// 取标题栏当前的布局参数
		// For example, a screen height of 1920 px gives a title bar of (int)(134.4) = 134 px.
		linearParams_title.height = (int) (screenHeight * 0.07);// 标题栏高度为屏幕高度的7%
		linearParams_title.width = screenWidth;
		linear_top.setLayoutParams(linearParams_title);
		TextView text_title = (TextView) findViewById(R.id.text_title);// 标题名字
		YcjUrl.setTextSize(text_title, 20);
		layout_back = (LinearLayout) findViewById(R.id.layout_back);// 后退键
		lv_write_data_fuwu = (ListViewForScrollView) findViewById(R.id.lv_write_data_fuwu);// 某个时间段服务内容
		text_user_address = (TextView) findViewById(R.id.text_user_address);// 服务地址
		ll_youhuiquan = (LinearLayout) findViewById(R.id.ll_youhuiquan);// 优惠券布局
		text_no_coupon = (TextView) findViewById(R.id.text_no_coupon);// 是否使用优惠券或代金券
		text_jiage_jisuan = (TextView) findViewById(R.id.text_jiage_jisuan);// 商品金额
		text_total_price = (TextView) findViewById(R.id.text_total_price);// 合计
		ll_choose_user_address = (LinearLayout) findViewById(R.id.ll_choose_user_address);// 选择地址布局
		text_order_user_name = (TextView) findViewById(R.id.text_order_user_name);// 选择地址名字
		text_order_user_phone = (TextView) findViewById(R.id.text_order_user_phone);// 选择地址电话号码
		lv_buy_youhui_content = (ListViewForScrollView) findViewById(R.id.lv_buy_youhui_content);// 优惠列表
		ll_choose_user_car = (LinearLayout) findViewById(R.id.ll_choose_user_car);// 选择车辆布局
		text_user_car = (TextView) findViewById(R.id.text_user_car);// 选择车辆内容
		ll_choose_user_time = (LinearLayout) findViewById(R.id.ll_choose_user_time);// 选择时间布局
		ll_zhifubao = (LinearLayout) findViewById(R.id.ll_zhifubao);// 支付宝支付布局
		img_xuanzhong = (ImageView) findViewById(R.id.img_xuanzhong);// 选中支付宝
		ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);// 微信
		img_wexin = (ImageView) findViewById(R.id.img_wexin);// 选中微信
		ll_taocan_cishu = (LinearLayout) findViewById(R.id.ll_taocan_cishu);// 使用套餐布局
		text_no_taocan = (TextView) findViewById(R.id.text_no_taocan);// 套餐
		ll_weixin_yu_e = (LinearLayout) findViewById(R.id.ll_weixin_yu_e);// 余额支付布局
		img_yue_zhifu = (ImageView) findViewById(R.id.img_yue_zhifu);// 选中余额支付
		text_yu_e_number = (TextView) findViewById(R.id.text_yu_e_number);// 余额
		text_order_fuwu_time = (TextView) findViewById(R.id.text_order_fuwu_time);// 时间
		text_zongjia = (TextView) findViewById(R.id.text_zongjia);// 优惠后的金额
		text_zhifu = (TextView) findViewById(R.id.text_zhifu);// 支付
		//判断后台传过来的套餐使用名字
		String combo_name=NestListviewParentAdapter.combo_name;
		// A non-empty combo name shows "使用套餐" plus the name. The pay button looks for that prefix
		// to switch to combo payment.
		if(!combo_name.equals("")){
			text_no_taocan.setText("使用套餐"+combo_name);
		}
		setSize();
	}

	/**
	 * Applies fixed text sizes through YcjUrl.setTextSize to the labels and value fields of the
	 * form.
	 */
	private void setSize() {
		TextView tv_a= (TextView) findViewById(R.id.tv_a);
		TextView tv_b= (TextView) findViewById(R.id.tv_b);
		TextView tv_c= (TextView) findViewById(R.id.tv_c);
		TextView tv_d= (TextView) findViewById(R.id.tv_d);
		TextView tv_e= (TextView) findViewById(R.id.tv_e);
		TextView tv_f= (TextView) findViewById(R.id.tv_f);
		TextView tv_g= (TextView) findViewById(R.id.tv_g);
		TextView tv_h= (TextView) findViewById(R.id.tv_h);
		TextView tv_i= (TextView) findViewById(R.id.tv_i);
		TextView tv_j= (TextView) findViewById(R.id.tv_j);
		TextView tv_k= (TextView) findViewById(R.id.tv_k);
		TextView tv_x= (TextView) findViewById(R.id.tv_x);
		TextView tv_y= (TextView) findViewById(R.id.tv_y);
		TextView tv_s= (TextView) findViewById(R.id.tv_s);
		TextView tv_t= (TextView) findViewById(R.id.tv_t);
		YcjUrl.setTextSize(tv_y,20);
		YcjUrl.setTextSize(tv_t,12);
		YcjUrl.setTextSize(tv_s,16);
		YcjUrl.setTextSize(tv_x,18);
		YcjUrl.setTextSize(tv_k,16);
		YcjUrl.setTextSize(tv_j,16);
		YcjUrl.setTextSize(tv_i,16);
		YcjUrl.setTextSize(tv_h,16);
		YcjUrl.setTextSize(tv_g,14);
		YcjUrl.setTextSize(tv_f,12);
		YcjUrl.setTextSize(tv_e,16);
		YcjUrl.setTextSize(tv_d,16);
		YcjUrl.setTextSize(tv_c,16);
		YcjUrl.setTextSize(tv_a,16);
		YcjUrl.setTextSize(tv_b,16);
		YcjUrl.setTextSize(text_no_coupon,13);
		YcjUrl.setTextSize(text_jiage_jisuan,16);
		YcjUrl.setTextSize(text_total_price,12);
		YcjUrl.setTextSize(text_yu_e_number,14);
		YcjUrl.setTextSize(text_no_taocan,13);
		YcjUrl.setTextSize(text_zongjia,20);
		YcjUrl.setTextSize(text_zhifu,18);
	}

	/**
	 * Branches on the result code the child activity returns, not on the request code. Each
	 * chooser must therefore finish with its own code, 1001 to 1004, for its data to be applied.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case 1001:
				//选择的服务地址
				choose_address = (ServiceAddressModel.SModel) data.getSerializableExtra("choose_address");
				// Name, phone and address are joined with no separators into the single line shown
				// on screen.
				final String address = choose_address.getContact_name()+
						choose_address.getPhone()+
						choose_address.getAddress();
	       	 	text_user_address.setVisibility(View.VISIBLE);
				text_user_address.setText(address);
				//服务地址ID传给后台
				address_id = choose_address.getId();
				String xiaoqu_id_all = choose_address.getXiaoqu_id();
				/** 套餐ID **/
				List<String> list = new ArrayList<String>();
				for (int j = 0; j < choose_taocan.size(); j++) {
					String fuwu_id = String.valueOf(choose_taocan.get(j).getId());
					list.add(fuwu_id);
				}
				Gson gson = new Gson();
				gson.toJson(list);
				break;
			case 1002:
				//到给传过来的车辆信息
				choose_car = (MyCarModel.CarMessageModel) data.getSerializableExtra("choose_car");
				// Province code, city code and plate number are joined directly, followed by a
				// space and the brand.
				String car = choose_car.getProvince_code() + choose_car.getCity_code() + choose_car.getCar_number() + " " + choose_car.getCar_brand();
				text_user_car.setVisibility(View.VISIBLE);//设置用户车辆信息
				car_id = choose_car.getId();//车辆ID
				text_user_car.setText(car);
				break;
			case 1003:
				//优惠券名字
				String youhuiquan = data.getStringExtra("youhuiquan");
				// A non-empty coupon text is sent later as coupon_name by payMethods.
				text_no_coupon.setText(youhuiquan);
				break;
			case 1004:
				//得到套餐名字
				String taocan = data.getStringExtra("taocan");
			    // A name starting with "使用套餐" makes the next pay press use combo payment (type
			    // "4").
			    text_no_taocan.setText(taocan);
				break;
		}
	}

	private void checkFuwuIsAvailable(final String xiaoqu_id,String json_fuwu, final String address) {
		String url_check_login = YcjUrl.URL+"/region/serviceIsAvailable";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		//向服务器添加参数
		params.addBodyParameter("region_id", xiaoqu_id);//本小区ID
		params.addBodyParameter("item_id", json_fuwu);//套餐或定制商品ID
		
		http.configCurrentHttpCacheExpiry(10000);
		http.send(HttpRequest.HttpMethod.POST, url_check_login,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						System.out.println("返回的json字符串："+info.result);
						try {
							JSONObject demoJson = new JSONObject(info.result);
							code_login = demoJson.getString("code");
							if (code_login.equals("200")) {
								YcjUrl.showToast(HomeXiMeiWriteDataActivity.this, "地址选择成功！");
								text_user_address.setVisibility(View.VISIBLE);
								text_user_address.setText(address);
							}else {
								showDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("网络请求失败！！");
						Toast.makeText(HomeXiMeiWriteDataActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("当前服务在本小区不可用，请重新选择地址!")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}


	private List<XiMeiModel.ListXiMeiModel.XiMeiDetailModel> sqlistModel;
	private List<XiMeiModel.ListXiMeiModel> ximei_data;
	/**
	 * 服务列表
	 * 
	 */
	private void getXiMeiData() {
		SharedPreferences sp = getSharedPreferences("city_id", Context.MODE_PRIVATE);
		String city_id = sp.getString("city_id", "");
		/**初始化**/
		dataList = new ArrayList<TaocanModel>();
		typeList= new ArrayList<TaocanModel>();
		String url_check_login = YcjUrl.URL+"/service/itemList";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		if(!city_id.equals("")){
			params.addBodyParameter("city_id", city_id);
		}
		params.addBodyParameter("type", String.valueOf(1));
		http.send(HttpRequest.HttpMethod.POST, url_check_login,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						System.out.println("返回的json字符串："+info.result);
				  		Gson gson = new Gson();
				  		XiMeiModel ximeilist = gson.fromJson(info.result, XiMeiModel.class);
				  		ximei_data = ximeilist.getData();
						if(ximei_data!=null && ximei_data.size()!=0){
							TaocanModel item = null;
							for (int i = 0; i < ximei_data.size(); i++) {
								/**根据服务类型创建一系列的服务**/
								String type_name = ximei_data.get(i).getType_name();
								sqlistModel = ximei_data.get(i).getItems();
								/**添加同类型的服务**/
								if(sqlistModel!=null && sqlistModel.size()!=0){
									for (int j = 1; j < sqlistModel.size(); j++) {
										item = new TaocanModel(Integer.parseInt(sqlistModel.get(j).getItem_id()),
												Double.valueOf(sqlistModel.get(j).getItem_price()),
												sqlistModel.get(j).getItem_name(),
												i,
												type_name,
												sqlistModel.get(j).getBody_photo(),
												sqlistModel.get(j).getStar());
										dataList.add(item);
									}
									typeList.add(item);
									for (int ss = 0; ss < dataList.size(); ss++) {
										if(dataList.get(ss).getName().contains("夜间")){
											List<Map<String, Object>> fuwuItems = new ArrayList<Map<String, Object>>();
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("img_fuwu", R.mipmap.banner);
											map.put("text_fuwu_name", dataList.get(ss).name);
											map.put("text_fuwu_price",String.valueOf(nf.format(dataList.get(ss).price/100.0)));
											map.put("rb_fuwu", String.valueOf(dataList.get(ss).rating));
											map.put("text_fuwu_old_price",String.valueOf(nf.format(dataList.get(ss).price/100.0)));
											fuwuItems.add(map);
											fuwu_adapter = new MyAdapter(HomeXiMeiWriteDataActivity.this,fuwuItems);
											lv_write_data_fuwu.setAdapter(fuwu_adapter);
										}
									}
									initView();
									initData();
								}
							}
						}
					 }
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						initView();
						initData();
						System.out.println("洗美信息获取失败！");
					}
				});
	}
}
