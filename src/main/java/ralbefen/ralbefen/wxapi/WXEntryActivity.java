/*
 * Completes a WeChat login from the SDK's callbacks and then chains three network requests. When
 * onResp receives an OK result, it stores the authorization code, returns result 4001 to the
 * caller, closes the registration screen and calls getAccessToken. That method swaps the code for
 * an access token and openid and passes them to getUserInfo. getUserInfo saves the profile and
 * sends the openid to the app server through applyOpenid, which records the user id and login
 * state. Each step starts only from the previous request's success callback, so any failure ends
 * the chain.
 */
package ralbefen.ralbefen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import ralbefen.ralbefen.PhoneRegisterActivity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

import tools.MapApplication;

import utils.YcjUrl;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Set from the last OK auth response; getAccessToken reads it to build its URL, so it must be
	 * assigned first.
	 */
	private String code;
	/**
	 * Filled from the app server's wechatLogin reply and then written to the userInfo preferences.
	 */
	private String user_id;


	/**
	 * Passes an intent to the shared API, which calls back onReq or onResp on this activity.
	 */
	private void handleIntent(Intent intent) {
		MapApplication.api.handleIntent(intent, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent carries the SDK result, which is handled here and reaches onResp.
		MapApplication.api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see the new intent, not the
		// launching one.
		setIntent(intent);
		MapApplication.api.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq arg0) {
		// Incoming requests are not handled; the activity just closes.
		finish();

	}

	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK starts the login chain; any other code, such as a cancel, goes straight to
		// the finish below without a request.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:

			// Casts to SendAuth.Resp, so this handler expects only auth responses.
			code = ((SendAuth.Resp) resp).code;
			System.out.println("微信确认登录返回的code：");
			Intent intent=new Intent();
			intent.putExtra("login_state","login");
			// Result code 4001 with login_state "login" tells the calling screen that WeChat
			// authorization succeeded.
			setResult(4001, intent);
			PhoneRegisterActivity.instance.finish();
			// Must follow the assignment of code, which it reads.
			getAccessToken();

			finish();
			break;

		default:
			break;
		}
		finish();
	}

	/**
	 * Sends a GET with grant_type authorization_code. If access_token or openid is missing from
	 * the reply, getString throws and the chain stops after printing a stack trace.
	 */
	public void getAccessToken() {
		String url = YcjUrl.WX_URL + "/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
				+ code + "&grant_type=authorization_code";
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, null,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String accessToken = null;
						String openid = null;
						System.out.println("返回的json字符串：");
						try {
							JSONObject demoJson = new JSONObject(arg0.result);
							accessToken = demoJson.getString("access_token");
							openid = demoJson.getString("openid");
							getUserInfo(accessToken, openid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("登录失败！！");
					}
				});

	}

	// 获取用户信息
	private void getUserInfo(String token, String openID) {
		// Uses the token and openid from getAccessToken to fetch the WeChat profile.
		String path = YcjUrl.WX_URL + "/sns/userinfo?access_token="
				+ token + "&openid=" + openID;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, path, null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("用户信息获取失败");
					}

					private String nickname;
					private String sex;
					private String openid;
					private String headimgurl;

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("返回的json字符串：" + arg0.result);
						try {
							JSONObject demoJson = new JSONObject(arg0.result);
							nickname = demoJson.getString("nickname");
							sex = demoJson.getString("sex");
							openid = demoJson.getString("openid");
							headimgurl = demoJson.getString("headimgurl");
							// The profile goes to the wx_userInfo file, which is separate from the
							// userInfo file used for the app login.
							SharedPreferences sPrefer = getSharedPreferences(
									"wx_userInfo", Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = sPrefer.edit();
							editor.putString("nickname", nickname);
							editor.putString("sex", sex);
							editor.putString("openid", openid);
							editor.putString("headimgurl", headimgurl);
							editor.apply();

							// 向服务器提交获取到的openid
							applyOpenid(openid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void applyOpenid(String openid) {
		String uri=YcjUrl.URL+"/user/wechatLogin";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The openid is sent as a form body field of the POST.
		params.addBodyParameter("openid",openid);
		http.send(HttpRequest.HttpMethod.POST, uri, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(WXEntryActivity.this, "微信登录失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("返回的json字符串：" + arg0.result);
						try {
							JSONObject demoJson = new JSONObject(arg0.result);
							// user_id is read before the status check, so a reply without it
							// throws and shows no toast.
							user_id=demoJson.getString("user_id");
							// getString converts a numeric code to text, so both 200 and "200"
							// pass this check.
							if(demoJson.getString("code").equals("200")){
								Toast.makeText(WXEntryActivity.this, "微信登录成功", Toast.LENGTH_SHORT).show();
								SharedPreferences sPrefer = getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
								SharedPreferences.Editor editor = sPrefer.edit();
								//存储用户id和登陆状态
								editor.putString("user_id", user_id);
								editor.putString("login_state", "login");
								editor.apply();
								finish();
							}else{
								Toast.makeText(WXEntryActivity.this, "微信登录失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

}
