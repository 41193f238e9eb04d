/*
 * Runs the app's main screen: a bottom bar of four radio-button tabs that swap fragments inside
 * fl_main, plus a voice button that opens YuyinActivity. onCreate finds the views, builds the four
 * fragments, adds the home fragment, wires the click listeners and schedules an advertisement
 * request one second later; if that request succeeds, the ad is shown in a dialog. Every tab
 * change goes through switchContent, and mContent and current_tab track the visible tab. The order
 * and publish tabs, and some results returned to onActivityResult, check YcjUrl.isLoggedOut first
 * and show a login dialog instead.
 */
package ralbefen.ralbefen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ShowLoginDialog;

import utils.NetUtil;
import utils.YcjUrl;

/**
 * 车家界面 主页1 订单2 发布3 我的 4
 */
public class MainActivity extends FragmentActivity implements OnClickListener {
	private RadioGroup rg_tab;
	private RadioButton rd_shouye, rd_dindan, rd_shequan, rd_wd;
	private FrameLayout fl_main;
	private Fragment mContent;
	private OrderFragment order; // 订单界面
	private ShequanFragment shequan; // 发布界面
	private MyFragment my; // 我的界面
	private HomeFragment home;// 主页
	private ImageView img_talk;// 语音
	private ImageView img_guanbi;

	private Fragment oContent;
	private FragmentManager fm;
	public static GestureDetector detector;
	/**
	 * Static handler whose only job is to clear isExit when the delayed message from exit()
	 * arrives, which closes the two-press exit window.
	 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		};
	};
	/**
	 * Static, so every instance of this activity shares this flag.
	 */
	private static boolean isExit = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// initView must run first, because it finds the views and creates the fragments that
		// setDefaultFragment and setBottonEvent use.
		initView();
		setDefaultFragment();
		setBottonEvent();
		// The ad request starts one second after creation; onDestroy removes this runnable if it
		// has not run yet.
		adHandler.postDelayed(adRunnable, 1000);

		if (!NetUtil.isNetworkAvailable(this)) {

			YcjUrl.showNetUtilDialog(this);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Holds the image URL and target link from the last successful ad reply.
	 */
	private String ad_images, link;// 车家界面广告层

	private void getAdImg() {

		SharedPreferences sp = getSharedPreferences("city_id", MODE_PRIVATE);
		String city_id = sp.getString("city_id", "");
		String url = YcjUrl.URL + "/index/carousel";

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The only value sent is type=1, as a form body parameter.
		params.addBodyParameter("type", String.valueOf(1));
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			public void onSuccess(ResponseInfo<String> info) {
				System.out.println("返回的json字符串：" + info.result);
				try {
					// "data" is read as a string and then parsed again as an object. If code,
					// message, data, images or link is missing, or data is not an object, the
					// JSONException is caught below and no popup appears, even when code is not
					// "200".
					JSONObject json = new JSONObject(info.result);
					String code = json.getString("code");
					String message = json.getString("message");
					String data = json.getString("data");
					JSONObject json_data = new JSONObject(data);

					// Only code "200" shows the popup; every other code is ignored without a
					// message.
					if (code.equals("200")) {
						ad_images = json_data.getString("images");
						link = json_data.getString("link");

						showADPopup(ad_images, link);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// On failure a log line is printed; there is no popup and no retry.
			public void onFailure(HttpException arg0, String arg1) {
				System.out.println("图片获取失败！");
			}
		});
	}

	private Handler adHandler = new Handler();
	// 延迟加载广告
	private Runnable adRunnable = new Runnable() {
		public void run() {
			getAdImg();
		}
	};
	/**
	 * current_tab is updated only when a switch actually happens. When the login dialog is shown instead,
	 * current_tab keeps the previous tab.
	 */
	private int current_tab = 1;// 底部标签的标签号 1-4
	private int j = 0;
	private int screenHeight, screenWidth;
	private AlertDialog dialog_ad;

	/**
	 * Sizes the dialog from the screen size that initView stored. With screenHeight 1334 and
	 * screenWidth 750, the window is 867 by 600 pixels (1334×0.65 = 867.1, 750×0.8 = 600). Tapping
	 * the image opens WebActivity with links as the "url" extra, and tapping img_guanbi dismisses
	 * the dialog.
	 */
	private void showADPopup(String images, final String links) {

		View layout = View.inflate(this, R.layout.adpopup, null);
		dialog_ad = new AlertDialog.Builder(this).create();
		WindowManager m = getWindowManager();
		Window dialogWindow = dialog_ad.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = (int) (screenHeight * 0.65);
		lp.width = (int) (screenWidth * 0.8);
		dialogWindow.setAttributes(lp);
		dialog_ad.show();
		// The inflated layout is set on the window only after show(), so it replaces the content
		// the AlertDialog builds for itself.
		dialog_ad.getWindow().setContentView(layout);
		final ImageView img_guanggao = (ImageView) layout
				.findViewById(R.id.img_guanggao);
		new BitmapUtils(this).display(img_guanggao, images);
		img_guanggao.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, WebActivity.class);
				intent.putExtra("url", links);
				startActivity(intent);

			}
		});

		img_guanbi = (ImageView) layout.findViewById(R.id.img_guanbi);
		img_guanbi.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog_ad.dismiss();
			}
		});
	}

	// 设置默认的Fragment
	private void setDefaultFragment() {
		fm = getSupportFragmentManager();
		// home is created by initView just before this runs. The check guards against adding it
		// twice, and setting mContent here gives switchContent a fragment to hide.
		if (!home.isAdded()) { // 先判断是否被add过
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.fl_main, home).commit();
			mContent = home;
			oContent = order;
		}
	}

	// 切换fragment
	public void switchContent(Fragment to) {
		// Selecting the visible fragment does nothing. Fragments are hidden, never removed, so
		// each keeps its view once it has been added.
		if (mContent != to) {
			FragmentTransaction transaction = fm.beginTransaction();
			// 先判断是否被add过
			if (!to.isAdded()) {
				// The first visit adds the fragment to fl_main; later visits only show it again.
				transaction.hide(mContent).add(R.id.fl_main, to).commit();
			} else {
				transaction.hide(mContent).show(to).commit();
			}
			// mContent changes right after commit, so it must never be null here;
			// setDefaultFragment guarantees that.
			mContent = to;
		}

	}

	@Override
	public void onClick(View v) {
		// Each tab case greys all four labels, colours the tapped one blue and then switches. The
		// home and mine tabs switch without a login check.
		switch (v.getId()) {
		case R.id.rd_shouye:
			reset();
			rd_shouye.setTextColor(Color.parseColor("#2F8FDC"));
			switchContent(home);
			current_tab = 1;
			break;
		case R.id.rd_dindan:
			reset();
			rd_dindan.setTextColor(Color.parseColor("#2F8FDC"));
			// When YcjUrl.isLoggedOut returns true, the login dialog is shown and the tab does not
			// change.
			if (YcjUrl.isLoggedOut(this)) {
				ShowLoginDialog.loginDialog(MainActivity.this);
			} else {
				switchContent(order);
				current_tab = 2;
			}
			break;
		case R.id.rd_shequan:
			reset();
			rd_shequan.setTextColor(Color.parseColor("#2F8FDC"));
			if (YcjUrl.isLoggedOut(this)) {
				ShowLoginDialog.loginDialog(MainActivity.this);
			} else {
				switchContent(shequan);
				current_tab = 3;
			}
			break;
		case R.id.rd_wd:
			reset();
			rd_wd.setTextColor(Color.parseColor("#2F8FDC"));
			switchContent(my);
			current_tab = 4;
			break;
		case R.id.img_talk:
			Intent intent = new Intent(MainActivity.this, YuyinActivity.class);
			// The voice screen's answer comes back through onActivityResult, which acts on the
			// result code, not on this request code.
			int requestCode = 11110;
			startActivityForResult(intent, requestCode);
			// Uses R.anim.activity_open for the incoming screen and no animation for this one.
			overridePendingTransition(R.anim.activity_open, 0);
			break;
		default:
			break;
		}
	}

	private void setBottonEvent() {
		rd_shouye.setOnClickListener(this);
		rd_dindan.setOnClickListener(this);
		img_talk.setOnClickListener(this);
		rd_shequan.setOnClickListener(this);
		rd_wd.setOnClickListener(this);
	}

	/**
	 * Greys all four tab labels; callers then colour the selected one #2F8FDC.
	 */
	private void reset() {
		rd_shouye.setTextColor(Color.parseColor("#333333"));
		rd_dindan.setTextColor(Color.parseColor("#333333"));
		rd_shequan.setTextColor(Color.parseColor("#333333"));
		rd_wd.setTextColor(Color.parseColor("#333333"));

	}

	final int DISTANT = 50;
	private PopupWindow popupWindow;

	private void initView() {
		// The sizes come from LoginActivity's static fields. If those were never set, both are
		// zero, and the tab bar, voice button and ad dialog all get zero size.
		screenHeight = LoginActivity.screenHeight;
		screenWidth = LoginActivity.screenWidth;
		rd_shouye = (RadioButton) findViewById(R.id.rd_shouye);
		rd_dindan = (RadioButton) findViewById(R.id.rd_dindan);
		rd_shequan = (RadioButton) findViewById(R.id.rd_shequan);
		rd_wd = (RadioButton) findViewById(R.id.rd_wd);
		YcjUrl.setTextSize(rd_shouye, 10);
		YcjUrl.setTextSize(rd_dindan, 10);
		YcjUrl.setTextSize(rd_shequan, 10);
		YcjUrl.setTextSize(rd_wd, 10);
		img_talk = (ImageView) findViewById(R.id.img_talk);

		RelativeLayout.LayoutParams linearParams_talk = (RelativeLayout.LayoutParams) img_talk
				.getLayoutParams(); // 取控件当前的布局参数
		// The voice button is a square whose side scales with screen height: 1334 gives 146 pixels
		// and 667 gives 73.
		linearParams_talk.height = (int) (screenHeight * 146 / 1334f);
		linearParams_talk.width = (int) (screenHeight * 146 / 1334f);
		img_talk.setLayoutParams(linearParams_talk);

		rg_tab = (RadioGroup) findViewById(R.id.rg_tab);

		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) rg_tab.getLayoutParams(); // 取控件当前的布局参数
		// With height 1334: 1334×0.078 = 104.05, minus 1 gives 103.05, which is cut to 103 pixels.
		// The width fills the screen.
		linearParams.height = (int) (screenHeight * 0.078 - 1);
		linearParams.width = screenWidth;
		rg_tab.setLayoutParams(linearParams);
		fl_main = (FrameLayout) findViewById(R.id.fl_main);

		// Each fragment is created once per activity and reused by every later switch.
		order = new OrderFragment();
		shequan = new ShequanFragment();
		my = new MyFragment();
		home = new HomeFragment();
	}

	
	/**
	 * The back key is always consumed. On any tab other than home (current_tab != 1) it returns to the home
	 * tab instead of leaving.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 表示按返回键
			// On home, exit() either starts or completes the two-press exit.
			if(current_tab==1){
				exit();
			}
			else {
					// Checks the first child of rg_tab and restores the home label and content, so
					// a second back press then goes to exit().
					reset();
					((RadioButton) rg_tab.getChildAt(0)).setChecked(true);
					rd_shouye.setTextColor(Color.parseColor("#2F8FDC"));
					current_tab = 1;
					switchContent(home);
					
				}

			isConsume = true;
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;

	}
	private void exit() {
		// Example: a first press at 0 ms sets isExit and posts the reset for 2000 ms. A second
		// press at 1500 ms finds isExit true and finishes. A press at 2500 ms comes after mHandler
		// has cleared the flag, so the toast shows again.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次后退键退出程序",
					Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// requestCode is not checked, so these result codes act the same whichever started
		// activity returns them.
		switch (resultCode) {
		// Opens the home tab unless YcjUrl.isLoggedOut returns true, in which case it shows the login
		// dialog.
		case 1110:
			if (YcjUrl.isLoggedOut(this)) {
				ShowLoginDialog.loginDialog(MainActivity.this);
			}else {
				reset();
				rd_shouye.setTextColor(Color.parseColor("#2F8FDC"));
				switchContent(home);
				current_tab = 1;
			}
			
			break;
		// Codes 1111 to 1113 return to the home tab and then open another screen on top: the combo
		// screen with show_tag "1", MyExchangeActivity, or HomeXiMeiActivity.
		case 1111:
			reset();
			rd_shouye.setTextColor(Color.parseColor("#2F8FDC"));
			switchContent(home);
			current_tab = 1;
			Intent intent_taocan = new Intent(MainActivity.this,
					HomeXiMeiVipComboFragmentActivity.class);
			intent_taocan.putExtra("show_tag", "1");
			startActivity(intent_taocan);
			break;
		case 1112:
			reset();
			rd_shouye.setTextColor(Color.parseColor("#2F8FDC"));
			switchContent(home);
			current_tab = 1;
			Intent intent_duihuan = new Intent(MainActivity.this,
					MyExchangeActivity.class);
			startActivity(intent_duihuan);
			break;
		case 1113:
			reset();
			rd_shouye.setTextColor(Color.parseColor("#2F8FDC"));
			switchContent(home);
			current_tab = 1;
			Intent intent_ximei = new Intent(MainActivity.this,
					HomeXiMeiActivity.class);
			startActivity(intent_ximei);
			break;
		// Opens the publish tab without the login check that onClick applies to it.
		case 1114:
			reset();
			rd_shequan.setTextColor(Color.parseColor("#2F8FDC"));
			switchContent(shequan);
			current_tab = 3;
			break;
		// Does the same as tapping the order tab.
		case 1115:
			if (YcjUrl.isLoggedOut(this)) {
				ShowLoginDialog.loginDialog(MainActivity.this);
			}else {
				reset();
				rd_dindan.setTextColor(Color.parseColor("#2F8FDC"));
				switchContent(order);
				current_tab = 2;
			}

			break;
		default:
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending adRunnable stops a destroyed activity from starting the ad request;
		// a request already sent is not cancelled.
		adHandler.removeCallbacks(adRunnable);
	}

}
