/*
 * Lets the logged-in user view and edit their profile: avatar, nickname, sex and city. onCreate
 * builds the views and then fills the fields from one of three sources: the wx_userInfo
 * preferences, a POST to /user/personalData, or prompt placeholders when the login state is not
 * "login". Row clicks open the sex wheel dialog, the city dialog, the phone screen or the photo
 * chooser. A picked or captured image goes through a 300x300 crop, and the cropped bitmap is saved
 * to a file whose path is kept in urlpath. Saving reads the visible texts back, maps the sex label
 * to a code and posts everything, plus that file if one exists, to /user/addInformation.
 */
package ralbefen.ralbefen;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import tools.BaseChooseCityActivity;
import tools.ChangeAddressDialog;
import tools.ChoosePhotoDialog;
import tools.StatusBarUtils;
import tools.WheelViewSex;
import tools.YCJRoundImageView;

import utils.FileUtil;
import utils.YcjUrl;


public class MySettingEditPersonalDataActivity extends BaseChooseCityActivity {

	private static final String TAG = MySettingEditPersonalDataActivity.class
			.getSimpleName();
	/**
	 * Copied from static fields on LoginActivity; they size the title bar and the sex dialog.
	 */
	private int screenHeight, screenWidth;
	private LinearLayout layout_back, linear_top, ll_touxiang, ll_user_name,
			ll_user_sex, ll_location, ll_user_phone;
	/**
	 * These three codes tell onActivityResult which launched activity is returning, so they must
	 * stay distinct.
	 */
	private static final int REQUESTCODE_PICK = 0;// 相册选图标记
	private static final int REQUESTCODE_TAKE = 1;// 相机拍照标记
	private static final int REQUESTCODE_CUTTING = 2;// 图片裁切标记
	private ChoosePhotoDialog dialogWindow;
	/**
	 * The camera intent and the REQUESTCODE_TAKE branch each build the same path from this name
	 * under the external storage root; renaming it in one place only would break the hand-off.
	 */
	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";// 头像文件名称
	private YCJRoundImageView img_touxiang;
	private TextView text_user_location, text_user_phone, mBtnConfirm,
			text_user_sex;
	private EditText text_user_name;

	private LinearLayout ll_save_personal_data;
	private PopupWindow popupWindow;
	/**
	 * code is written by the personalData callback and read right after. sex holds "1" or "2" set
	 * in uploadMessage and keeps its last value otherwise. urlpath stays null until a crop result
	 * is saved.
	 */
	private String code, sex, user_id, urlpath;
	private File tempFile;
	private View view;
	/**
	 * Held in a field so the wheel listener, created before the dialog, can dismiss it.
	 */
	private AlertDialog dialog_sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_setting_edit_personal_data_activity);
		StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
		YcjUrl.initHttp();
		// initView must run before initData, because the listeners attach to views found in
		// initView.
		initView();
		initData();
	}

	private void initView() {
		screenHeight = LoginActivity.screenHeight;
		screenWidth = LoginActivity.screenWidth;
		linear_top = (LinearLayout) findViewById(R.id.linear_top);
		LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top
				.getLayoutParams();
		// The title bar takes 7% of the screen height, truncated; for example, 1920 * 0.07 = 134.4
		// gives 134 px.
		linearParams_title.height = (int) (screenHeight * 0.07);
		linearParams_title.width = screenWidth;
		linear_top.setLayoutParams(linearParams_title);

		layout_back = (LinearLayout) findViewById(R.id.layout_back);

		ll_touxiang = (LinearLayout) findViewById(R.id.ll_touxiang);
		img_touxiang = (YCJRoundImageView) findViewById(R.id.img_touxiang);

		ll_user_name = (LinearLayout) findViewById(R.id.ll_user_name);
		text_user_name = (EditText) findViewById(R.id.text_user_name);

		ll_user_sex = (LinearLayout) findViewById(R.id.ll_user_sex);
		text_user_sex = (TextView) findViewById(R.id.text_user_sex);

		ll_location = (LinearLayout) findViewById(R.id.ll_location);
		text_user_location = (TextView) findViewById(R.id.text_user_location);

		ll_user_phone = (LinearLayout) findViewById(R.id.ll_user_phone);
		text_user_phone = (TextView) findViewById(R.id.text_user_phone);

		ll_save_personal_data = (LinearLayout) findViewById(R.id.ll_save_personal_data);
		TextView text_title = (TextView) findViewById(R.id.text_title);
		YcjUrl.setTextSize(text_title, 20);
		TextView tv_a = (TextView) findViewById(R.id.tv_a);
		YcjUrl.setTextSize(tv_a, 16);
		TextView tv_b = (TextView) findViewById(R.id.tv_b);
		YcjUrl.setTextSize(tv_b, 16);
		TextView tv_c = (TextView) findViewById(R.id.tv_c);
		YcjUrl.setTextSize(tv_c, 16);
		TextView tv_d = (TextView) findViewById(R.id.tv_d);
		YcjUrl.setTextSize(tv_d, 16);
		TextView tv_e = (TextView) findViewById(R.id.tv_e);
		YcjUrl.setTextSize(tv_e, 16);

		YcjUrl.setTextSize(text_user_name, 14);
		YcjUrl.setTextSize(text_user_sex, 14);
		YcjUrl.setTextSize(text_user_location, 14);
		YcjUrl.setTextSize(text_user_phone, 14);
		TextView tv_ss = (TextView) findViewById(R.id.tv_ss);
		YcjUrl.setTextSize(tv_ss, 18);

		SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
		String login_state = userInfo.getString("login_state", "");
		// Stored in the field because getUserMessage posts it.
		user_id = userInfo.getString("user_id", "");
		// 获取微信登录保存的用户基本信息
		SharedPreferences sharedPreferences = getSharedPreferences(
				"wx_userInfo", MODE_PRIVATE);
		String nickname = sharedPreferences.getString("nickname", "");
		String sex = sharedPreferences.getString("sex", "");
		String openid = sharedPreferences.getString("openid", "");
		String headimgurl = sharedPreferences.getString("headimgurl", "");
		// A non-empty nickname saved in wx_userInfo takes precedence, and the server is not
		// queried. A sex of "1" or "2" maps to a label; any other value leaves the layout's text
		// in place.
		if (!nickname.equals("")) {
			new BitmapUtils(this).display(img_touxiang, headimgurl);
			text_user_name.setText(nickname);
			if ("1".equals(sex)) {
				text_user_sex.setText("男");
			} else if ("2".equals(sex)) {
				text_user_sex.setText("女");
			}
		} else {
			if (login_state.equals("login")) {
				getUserMessage();
			} else if (!login_state.equals("login") && nickname.equals("")) {
				img_touxiang.setImageResource(R.mipmap.nantou);
				text_user_name.setText("");
				text_user_name.setHint("点击输入用户名");
				text_user_phone.setText("点击绑定手机号");
				text_user_location.setText("点击选择城市");
				text_user_sex.setText("点击选择性别");
			}
		}

	}

	/**
	 * Posts user_id. The reply is JSON with code, message and data, where data is itself read as a
	 * string and parsed again as an object.
	 */
	private void getUserMessage() {
		String url = YcjUrl.URL + "/user/personalData";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		// Sets a 10000 ms cache expiry for this request.
		http.configCurrentHttpCacheExpiry(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						System.out.println("返回的json字符串：" + info.result);
						try {
							JSONObject demoJson = new JSONObject(info.result);
							// If parsing fails, the code field keeps its earlier value (null on
							// the first call), so the else branch's toast runs.
							code = demoJson.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if ("200".equals(code)) {
							try {
								JSONObject demoJson = new JSONObject(
										info.result);
								String code = demoJson.getString("code");
								String message = demoJson.getString("message");
								String data = demoJson.getString("data");

								// Any missing key below throws JSONException, which is caught
								// further down. Views set before the throw stay updated and the
								// rest are left unchanged.
								JSONObject dataJson = new JSONObject(data);
								if (code.equals("200")) {
									String headimg = dataJson
											.getString("headimg");
									String nickname = dataJson
											.getString("nickname");
									String user_phone = dataJson
											.getString("user_phone");
									String city = dataJson.getString("city");
									String sex = dataJson.getString("sex");

									if (!headimg.equals("")) {
										new BitmapUtils(MySettingEditPersonalDataActivity.this)
												.display(img_touxiang, headimg);
									} else {
										img_touxiang
												.setImageResource(R.mipmap.nantou);
									}
									if (!nickname.equals("")) {
										text_user_name.setText(nickname);
										text_user_name.setHint("");
									} else {
										text_user_name.setText("");
										text_user_name.setHint("点击输入用户名");
									}
									if (!user_phone.equals("")) {
										text_user_phone.setText(user_phone);
									} else {
										text_user_phone.setText("点击绑定手机号");

									}
									// Compared with the literal "null" because org.json's
									// getString returns that text for a JSON null value.
									if (city != null && !city.equals("null")) {
										text_user_location.setText(city);
									} else {
										text_user_location.setText("点击选择城市");
									}
									if (sex.equals("1")) {
										text_user_sex.setText("男");
									} else if (sex.equals("2")) {
										text_user_sex.setText("女");
									} else {
										text_user_sex.setText("点击选择性别");

									}

								} else {
									System.out.println(message);

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							// Shown whenever code is not "200", including when the reply could not
							// be parsed.
							Toast.makeText(MySettingEditPersonalDataActivity.this,"验证码发送失败！",Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Failures are only logged, so the fields keep whatever the layout showed.
						System.out.println("请求数据失败！！");

					}
				});
	}

	private void initData() {
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_touxiang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopwindow();
			}
		});
		ll_user_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySettingEditPersonalDataActivity.this, MySettingChangePhoneActivity.class);
				startActivity(intent);
			}
		});
		ll_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChooseCityPopupWindow();
			}
		});
		ll_user_sex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChooseSexPopupWindow();
			}
		});
		ll_save_personal_data.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadMessage();

				YcjUrl.showToast(MySettingEditPersonalDataActivity.this,
						"修改成功!");

			}
		});
	}

	/**
	 * Reads user_id afresh from preferences rather than using the field.
	 */
	private void uploadMessage() {
		SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
		String user_id = userInfo.getString("user_id", "");
		String nickname = text_user_name.getText().toString();
		// The labels are read back from the screen. A label other than the two sex labels leaves
		// sex unchanged (null if it was never set). City is sent exactly as displayed, for example
		// "江苏,苏州" after the city dialog.
		String sex_c = text_user_sex.getText().toString();
		String city = text_user_location.getText().toString();

		String url_complete_data = YcjUrl.URL + "/user/addInformation";
		if (sex_c.equals("男")) {
			sex = "1";
		} else if (sex_c.equals("女")) {
			sex = "2";
		}

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// A headimg file part is added only after a crop has saved an avatar; otherwise only the
		// text fields are posted.
		if (urlpath!=null&&!urlpath.equals("")) {
			tempFile = new File(urlpath);
			params.addBodyParameter("headimg", tempFile);
		}
		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("city", city);
		http.configCurrentHttpCacheExpiry(10000);
		http.send(HttpRequest.HttpMethod.POST, url_complete_data, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						System.out.println("返回的json字符串：" + info.result);
						try {
							JSONObject demoJson = new JSONObject(info.result);
							String code = demoJson.getString("code");
							String message = demoJson.getString("message");

							// Only code "200" counts as success. Any other code logs the server
							// message and shows a failure toast, and a parse failure shows
							// nothing.
							if (code.equals("200")) {
								YcjUrl.showToast(
										MySettingEditPersonalDataActivity.this,
										"修改成功");
							} else {
								System.out.println(message);
								YcjUrl.showToast(
										MySettingEditPersonalDataActivity.this,
										"修改失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("登录失败！！");
						YcjUrl.showToast(MySettingEditPersonalDataActivity.this,
								"修改失败");
					}
				});
	}

	/**
	 * 选择性别弹窗
	 */

	private static final String[] SEX_ITEMS = new String[] { "男", "女", };

	private void showChooseSexPopupWindow() {
		View outerView = LayoutInflater.from(this).inflate(
				R.layout.my_setting_edit_personal_data_choose_sex_popup, null);
		WheelViewSex wv = (WheelViewSex) outerView.findViewById(R.id.wv_sex);
		wv.setOffset(1);
		wv.setItems(Arrays.asList(SEX_ITEMS));
		wv.setSeletion(0);
		wv.setOnWheelViewListener(new WheelViewSex.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex
						+ ", item: " + item);
				// The chosen label goes straight to the text view, and uploadMessage later turns
				// it back into "1" or "2".
				text_user_sex.setText(item);
				dialog_sex.dismiss();
			}
		});
		// Assigned before show(), so dialog_sex is set by the time the wheel can report a
		// selection.
		dialog_sex = new AlertDialog.Builder(this).create();
		Window dialogWindow = dialog_sex.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is 25% of the screen height and the full width; for example, 1920 * 0.25 =
		// 480 px.
		lp.height = (int) ((float) screenHeight * 0.25);
		lp.width = screenWidth;
		dialogWindow.setAttributes(lp);
		dialog_sex.show();

		// The content view is replaced after show(), because AlertDialog installs its own content
		// when it is first shown.
		dialog_sex.getWindow().setContentView(outerView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void showChooseCityPopupWindow() {
		final ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(
				this);
		// The dialog is preset to the same province and city each time, whatever the current text
		// is. The result is shown as "province,city".
		mChangeAddressDialog.setAddress("江苏", "苏州");
		mChangeAddressDialog.show();
		mChangeAddressDialog
				.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
					@Override
					public void onClick(String province, String city) {
						text_user_location.setText(province + "," + city);
					}
				});
	}

	public void showPopwindow() {
		// 实例化选择拍照或相册的对话框
		dialogWindow = new ChoosePhotoDialog(this, itemsOnClick);
		dialogWindow.show();
	}

	/**
	 * 为弹出窗口实现监听类
	 * */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// Dismissed before the switch, so every button, including unknown ids, closes the
			// dialog.
			dialogWindow.dismiss();
			switch (v.getId()) {
			case R.id.pickPhotoBtn:// 选择从图库中获取图片
				Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
				pickIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(pickIntent, REQUESTCODE_PICK);
				break;
			case R.id.takePhotoBtn:// 选择照相
				Intent takeIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to this file instead of returning it in the
				// result, which is why the REQUESTCODE_TAKE branch reopens the file by path.
				takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								IMAGE_FILE_NAME)));
				// 设置系统相机拍摄照片完成后图片文件的存放地址
				startActivityForResult(takeIntent, REQUESTCODE_TAKE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 处理选择头像后返回的activity
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on requestCode only. On a cancelled pick, data is null, and the resulting
		// NullPointerException is caught. The take branch starts a crop on the file in every case.
		switch (requestCode) {
		// 如果是使用本地相册
		case REQUESTCODE_PICK:
			try {
				startPhotoZoom(data.getData());
			} catch (NullPointerException e) {
				e.printStackTrace();// 用户点击取消操作
			}
			break;
		// 如果是照相
		case REQUESTCODE_TAKE:
			File temp = new File(Environment.getExternalStorageDirectory()
					+ File.separator + IMAGE_FILE_NAME);
			startPhotoZoom(Uri.fromFile(temp));
			break;
		// 裁切完成后保存图片并展示到头像上
		case REQUESTCODE_CUTTING:
			if (data != null) {
				setPicToView(data);
			}
			break;

		default:
			break;
		}
		// Passed on to the superclass after this handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 图片裁切
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a 1:1 crop scaled to 300x300. With return-data true, the bitmap
		// comes back in the result extras under "data", which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	/**
	 * 保存裁切后的头像并显示
	 */
	public void setPicToView(Intent picdata) {
		// With no extras, nothing changes and urlpath keeps its earlier value.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(null, photo);
			// The returned value is kept in urlpath, which uploadMessage later opens as a File to
			// upload as headimg.
			urlpath = FileUtil.saveFile(MySettingEditPersonalDataActivity.this,
					"temphead.jpg", photo);
			img_touxiang.setImageDrawable(drawable);
		}
	}
}
