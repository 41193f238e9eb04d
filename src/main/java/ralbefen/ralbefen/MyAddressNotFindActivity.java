/*
 * Collects a city name, a residential-area name and a service name from three text fields and
 * posts them to the server as a request to open service there. onCreate runs initView, which looks
 * up and sizes the views, before initData, which attaches the back and submit listeners to them.
 * On submit, submitData checks the input before saveData sends it, and the outcome shows only as a
 * toast.
 */
package ralbefen.ralbefen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import tools.StatusBarUtils;

import utils.YcjUrl;

public class MyAddressNotFindActivity extends AppCompatActivity {

	private LinearLayout linear_top, layout_back;
	private EditText  edtext_apply_city, edtext_apply_plot,
			edtext_apply_fuwu;
	private int screenHeight, screenWidth;
	private ImageView img_apply;
	private Button btn_submit;
	private String code_login;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_address_not_find_activity);
		if (getSupportActionBar() != null){
			getSupportActionBar().hide();
		}
		StatusBarUtils.setWindowStatusBarColor(MyAddressNotFindActivity.this,R.color.mainColor);
		YcjUrl.initHttp();
		initView();
		initData();

	}


	/**
	 * Needs initView to have run first, because both listeners are set on views that it looks up.
	 */
	private void initData() {


		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyAddressNotFindActivity.this.finish();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitData();
			}
		});
	}

	/**
	 * 申请开通
	 */
	private void submitData() {
		String city_name = edtext_apply_city.getText().toString();
		String xiaoqu_name = edtext_apply_plot.getText().toString();
		String item_name = edtext_apply_fuwu.getText().toString();

		// 对输入的字符串进行判断
		if (city_name.equals("")) {
			YcjUrl.showToast(MyAddressNotFindActivity.this, "请填写希望开通的城市名称！");
		} else {
			if (xiaoqu_name.equals("")) {
				YcjUrl.showToast(MyAddressNotFindActivity.this, "请填写希望开通的小区名称！");
			} else {
				if (item_name.equals("")) {
					YcjUrl.showToast(MyAddressNotFindActivity.this, "请填写希望开通的服务名称！");
				} else {
					saveData(city_name, xiaoqu_name, item_name);// 将数据提交服务器
				}

			}

		}
	}
	/**
	 * Every valid tap sends a new request. The fields are not cleared and the screen stays open
	 * after a success.
	 */
	private void saveData(String city_name, String xiaoqu_name, String item_name) {
		//提交服务器申请开通
		String url_check_login = YcjUrl.URL + "/city/city_open";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// 以下参数均需要用户输入
		params.addBodyParameter("city_name", city_name);// 城市名字
		params.addBodyParameter("xiaoqu_name", xiaoqu_name);// 小区名字
		params.addBodyParameter("item_name", item_name);// 服务名字
		// Sets a 10,000 ms cache expiry on this HttpUtils instance before sending.
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				System.out.println("返回的json字符串："+ info.result);
				//获取返回的code码
				try {
					JSONObject demoJson = new JSONObject(info.result);
					// getString throws JSONException when "code" is missing. That case only prints
					// a stack trace and shows no toast.
					code_login = demoJson.getString("code");
					if (code_login.equals("200")) {
						YcjUrl.showToast(MyAddressNotFindActivity.this, "申请开通成功！");
					} else {
						YcjUrl.showToast(MyAddressNotFindActivity.this, "申请开通失败，请重新申请！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("申请开通失败！！");
				YcjUrl.showToast(MyAddressNotFindActivity.this, "申请开通失败，请重新申请！");
			}
		});

	}

	private void initView() {
		screenHeight = LoginActivity.screenHeight;
		screenWidth = LoginActivity.screenWidth;
		linear_top = (LinearLayout) findViewById(R.id.linear_top);
		LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams(); //取标题栏当前的布局参数
		linearParams_title.height = (int) (screenHeight * 0.070);// 高度设为屏幕高度的7%
		linearParams_title.width = screenWidth;// 宽度设为屏幕宽度
		linear_top.setLayoutParams(linearParams_title);
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		img_apply = (ImageView) findViewById(R.id.img_apply);
		edtext_apply_city = (EditText) findViewById(R.id.edtext_apply_city);
		edtext_apply_plot = (EditText) findViewById(R.id.edtext_apply_plot);
		edtext_apply_fuwu = (EditText) findViewById(R.id.edtext_apply_fuwu);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		TextView text_title = (TextView) findViewById(R.id.text_title);
		TextView tv_a = (TextView) findViewById(R.id.tv_a);
		TextView tv_b = (TextView) findViewById(R.id.tv_b);
		TextView tv_c = (TextView) findViewById(R.id.tv_c);
		YcjUrl.setTextSize(tv_c,16);
		YcjUrl.setTextSize(tv_b,16);
		YcjUrl.setTextSize(tv_a,16);
		YcjUrl.setTextSize(text_title,20);
		YcjUrl.setTextSize(edtext_apply_city,14);
		YcjUrl.setTextSize(edtext_apply_plot,14);
		YcjUrl.setTextSize(edtext_apply_fuwu,14);
		// Scales the base size of 18 by YcjUrl.rate and truncates: with a rate of 1.25, 18 * 1.25
		// = 22.5 becomes 22.
		btn_submit.setTextSize((int) (18 * YcjUrl.rate));
	}
}
