/*
 * Collects a nickname, a sex choice and an optional cropped avatar after phone registration, then
 * posts them as a multipart request to the addInformation endpoint. onCreate reads defaults from
 * the "wx_userInfo" preferences, initView sizes the widgets and pre-fills them from those
 * defaults, and initData wires the click handlers. Tapping the avatar opens ChoosePhotoDialog, and
 * the camera or gallery result goes through the crop activity. setPicToView then saves the cropped
 * image and keeps its path in urlpath, which the submit handler attaches as "headimg". On a "200"
 * code the user id and login state go into "userInfo" and the activity finishes with result 5001.
 */
package ralbefen.ralbefen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ChoosePhotoDialog;

import utils.FileUtil;
import utils.YcjUrl;

public class PhoneRegisterCompleteDataActivity extends Activity{

	private LinearLayout linear_top;
	private Button btn_login;
	private ImageView img_touxiang;
	private EditText ed_nickname;
	private CheckBox cb_man,cb_woman;

	//屏幕高度、屏幕宽度
	private int screenHeight,screenWidth;
	private BitmapDrawable drawable;
	/**
	 * Stays empty until setPicToView saves a crop; the submit handler attaches an avatar file only
	 * when this is non-empty, so the remote avatar pre-filled in initView is shown but never
	 * uploaded.
	 */
	private String urlpath = "";

	//拍照所用的后缀和路径
	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";
	//相册选择代码
	private static final int REQUESTCODE_PICK = 0;
	//照相代码
	private static final int REQUESTCODE_TAKE = 1;
	//裁剪代码
	private static final int REQUESTCODE_CUTTING = 2;

	/**
	 * Only the submit handler assigns it, and only 1 or 2, read from the checkbox states at click
	 * time.
	 */
	private int sex = 0;	//3个状态，未选，2女人，1男人
	private String user_name = "";
	private String user_id;
	/**
	 * Filled from "wx_userInfo" with "" as the default, so the equals checks in initView work even
	 * when a key is missing.
	 */
	private String nickname,wx_sex,openid,headimgurl;

	private File tempFile;
	/**
	 * A new dialog is built on each avatar tap; itemsOnClick dismisses whichever one is current.
	 */
	private ChoosePhotoDialog dialogWindow;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_register_complete_data_activity);
		// The thread policy only logs disk and network access on this thread, while the VM policy
		// logs and then kills the process when a SQLite object or closable resource is leaked.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
		SharedPreferences sharedPreferences = getSharedPreferences("wx_userInfo", Activity.MODE_PRIVATE);
		nickname = sharedPreferences.getString("nickname","");
		wx_sex = sharedPreferences.getString("sex","");
		openid = sharedPreferences.getString("openid","");
		headimgurl = sharedPreferences.getString("headimgurl","");
		// initView must run first because it finds the views that initData attaches listeners to,
		// and it reads the preference fields set just above.
		initView();
		initData();
	}

	private void initData() {
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//完善信息
				user_name = ed_nickname.getText().toString();
				// The man box is checked first; since the listeners below keep the boxes
				// exclusive, at most one is set. If neither is set, sex keeps its earlier value.
				if(cb_man.isChecked()){
					sex = 1;
				}else if(cb_woman.isChecked()){
					sex = 2;
				}
				// When both are missing, only the empty-name toast shows, because the name check
				// comes first in the else-if chain.
				if(!user_name.equals("") && sex != 0){
					SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
					user_id = sharedPreferences.getString("user_id","");

					String url_complete_data = YcjUrl.URL + "/user/addInformation";
					HttpUtils http = new HttpUtils();
					RequestParams params = new RequestParams();
					if(!urlpath.equals("")){
						tempFile = new File(urlpath);
						params.addBodyParameter("headimg",tempFile);
					}
					params.addBodyParameter("nickname",ed_nickname.getText().toString());
					params.addBodyParameter("sex",String.valueOf(sex));
					params.addBodyParameter("user_id",user_id);
					// 1000 * 10 gives a cache expiry of 10,000 ms.
					http.configCurrentHttpCacheExpiry(1000 * 10);
					http.send(HttpRequest.HttpMethod.POST,url_complete_data,params,new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> info) {
							System.out.println("返回的json字符串："+info.result);
							try {
								JSONObject demoJson = new JSONObject(info.result);
								// If "code" or "message" is absent, getString throws; the catch
								// below only prints it, so no toast appears.
								String code = demoJson.getString("code");
								String message = demoJson.getString("message");
								// getString also turns a numeric 200 into "200", so either JSON
								// form matches.
								if(code.equals("200")){
									Toast.makeText(PhoneRegisterCompleteDataActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
									//将登录信息保存到本文件中
									SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putString("user_id", user_id);
									editor.putString("login_state","login");
									editor.apply();
									Intent intent = new Intent();
									intent.putExtra("login_state","login");
									// The caller gets result code 5001 with login_state "login" in
									// the extras; other outcomes leave the activity open.
									setResult(5001,intent);
									finish();
								}else{
									System.out.println(message);
									Toast.makeText(PhoneRegisterCompleteDataActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println("登录失败！！");
							Toast.makeText(PhoneRegisterCompleteDataActivity.this,"登录失败！",Toast.LENGTH_SHORT).show();
						}
					});
				}else if(user_name.equals("")) {
					Toast toast = Toast.makeText(PhoneRegisterCompleteDataActivity.this,"请输入用户名！",Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER,0,0);
					toast.show();
				}else if(sex == 0){
					Toast toast = Toast.makeText(PhoneRegisterCompleteDataActivity.this,"请选择性别！",Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER,0,0);
					toast.show();
				}
			}
		});
		// The CheckBox has already toggled itself before this runs, so clearing both boxes and
		// re-checking this one keeps exactly one checked, even when the tap would have unchecked
		// it.
		cb_man.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reSetCheck();
				cb_man.setChecked(true);
			}
		});
		cb_woman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reSetCheck();
				cb_woman.setChecked(true);
			}
		});
		img_touxiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopwindow();
			}
		});
	}

	private void reSetCheck(){
		cb_woman.setChecked(false);
		cb_man.setChecked(false);
	}

	private void initView() {
		// These are static values read from LoginActivity; if they are still 0, the top bar gets
		// zero height.
		screenHeight = LoginActivity.screenHeight;
		screenWidth = LoginActivity.screenWidth;

		linear_top = (LinearLayout)findViewById(R.id.linear_top);
		LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
		// The bar takes 7% of the screen height, so 1920 px gives (int)134.4 = 134 px.
		linearParams_title.height = (int)(0.07 * screenHeight);
		linearParams_title.width = screenWidth;
		linear_top.setLayoutParams(linearParams_title);

		img_touxiang = (ImageView)findViewById(R.id.img_touxiang);
		ed_nickname = (EditText)findViewById(R.id.ed_nickname);
		btn_login = (Button)findViewById(R.id.btn_login);
		cb_man = (CheckBox)findViewById(R.id.cb_man);
		cb_woman = (CheckBox)findViewById(R.id.cb_woman);

		//设置控件大小
		TextView tv_a = (TextView)findViewById(R.id.tv_a);
		YcjUrl.setTextSize(tv_a,18);
		TextView tv_b = (TextView)findViewById(R.id.tv_b);
		YcjUrl.setTextSize(tv_b,18);
		TextView tv_c = (TextView)findViewById(R.id.tv_c);
		YcjUrl.setTextSize(tv_c,16);
		TextView tv_d = (TextView)findViewById(R.id.tv_d);
		YcjUrl.setTextSize(tv_d,16);
		YcjUrl.setTextSize(ed_nickname,14);
		// The int cast truncates, so with a rate of 1.5 the size becomes 27.
		btn_login.setTextSize((int)(18 * YcjUrl.rate));
		if(!nickname.equals("")){
			ed_nickname.setText(nickname);
		}
		// "1" and "2" match the sex codes sent on submit; any other value leaves both boxes
		// unchecked.
		if(wx_sex.equals("1")){
			reSetCheck();
			cb_man.setChecked(true);
		}
		if(wx_sex.equals("2")){
			reSetCheck();
			cb_woman.setChecked(true);
		}
		if(!headimgurl.equals("")){
			new BitmapUtils(this).display(img_touxiang, headimgurl);
		}

	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			dialogWindow.dismiss();
			switch (v.getId()) {
				case R.id.takePhotoBtn:// 拍照
					Intent intent_pZ = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes to a fixed file in external storage, which each capture
					// overwrites; the REQUESTCODE_TAKE branch rebuilds the same path to find it.
					intent_pZ.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
					startActivityForResult(intent_pZ, REQUESTCODE_TAKE);
					break;
				case R.id.pickPhotoBtn:// 相册选取
					Intent intent_XC = new Intent(Intent.ACTION_PICK, null);
					intent_XC.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent_XC, REQUESTCODE_PICK);
					break;
				default:
					break;
			}
		}
	};

	public void showPopwindow(){
		dialogWindow = new ChoosePhotoDialog(this, itemsOnClick);
		dialogWindow.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the camera case checks resultCode; the others decide from data alone.
		switch (requestCode) {
			case REQUESTCODE_PICK:// 直接从相册获取
				try {
					// A cancelled pick delivers a null intent, so getData throws; the catch turns
					// the cancel into a no-op.
					startPhotoZoom(data.getData());
				} catch (NullPointerException e) {
					e.printStackTrace();// 用户点击取消操作
				}
				break;

			case REQUESTCODE_TAKE:// 调用相机拍照
				File temp = new File(Environment.getExternalStorageDirectory() + File.separator + IMAGE_FILE_NAME);
				if (resultCode == RESULT_OK) {
					startPhotoZoom(Uri.fromFile(temp));
				}
				break;

			case REQUESTCODE_CUTTING:// 取得裁剪后的图片
				// A cancelled crop gives a null intent, and urlpath and the avatar then stay as
				// they were.
				if (data != null) {
					setPicToView(data);
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 */
	public void startPhotoZoom(Uri uri) {

		// The crop is requested at a 1:1 ratio and 300x300 px. With return-data set, the bitmap
		// comes back in the "data" extra that setPicToView reads, not as a file.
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
	 * 提取保存裁剪之后的图片数据，并设置头像部分的View
	 */
	public void setPicToView(Intent picdata) {

		// The name is stamped to the second, so two crops within the same second get the same file
		// name.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		System.out.println(df.format(new Date()));
		String date = df.format(new Date());

		Bundle extras = picdata.getExtras();
		// Without extras nothing changes, and an earlier saved path stays in urlpath.
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			drawable = new BitmapDrawable(null, photo);
			// Whatever saveFile returns becomes the upload path; an empty string would make the
			// submit handler skip the avatar.
			urlpath = FileUtil.saveFile(PhoneRegisterCompleteDataActivity.this, date+"head.jpg", photo);

			img_touxiang.setImageDrawable(drawable);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This passes every key straight to the default handling, Back included.
		return super.onKeyDown(keyCode, event);
	}

}
