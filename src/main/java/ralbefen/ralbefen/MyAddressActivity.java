/*
 * Shows the signed-in user's service addresses in a list and lets them add one, edit or delete
 * one, or mark one as the default. getFuwuAddressItems posts the stored user_id to the server.
 * Every reply (filled, empty or failed) runs initView and then initData before the list is bound,
 * so the view fields and click listeners exist only after a reply arrives. The list is fetched
 * again on every onResume and after each default-address request, while a deletion only removes
 * the row locally. MyAdapter keeps the same list object as ximei_data, so removing a row changes
 * both.
 */
package ralbefen.ralbefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import model.ServiceAddressModel;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ListViewForScrollView;
import tools.ShowLoginDialog;
import tools.StatusBarUtils;

import utils.YcjUrl;

/**
 * 服务地址：
 * 如果服务地址为空的情况下，提示当前没有服务地址信息，可进行服务地址添加
 * 列表中可设置默认地址、编辑地址、删除地址
 */
public class MyAddressActivity extends AppCompatActivity{

	private LinearLayout linear_top,layout_back, ll_add_new_address;
	private MyAdapter adapter, fuwu_adapter, shouhuo_adapter;
	private ListViewForScrollView lv_fuwu_address,
			lv_shouhuo_address;
	private int screenWidth, screenHeight;
	private List<Map<String, Object>> fuwuAddressItems;
	/**
	 * Last list parsed from the server. MyAdapter stores a reference to this same list object
	 * rather than a copy.
	 */
	private List<ServiceAddressModel.SModel> ximei_data;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_address_activity);
		if (getSupportActionBar() != null){
			getSupportActionBar().hide();
		}
		StatusBarUtils.setWindowStatusBarColor(MyAddressActivity.this,R.color.mainColor);
		// No views are looked up here: initView runs only inside the request callbacks, so
		// layout_back, ll_add_new_address and lv_fuwu_address stay null until a reply comes back.
		getFuwuAddressItems();//获取服务地址列表
	}
	/**
	 * Must run after initView, because both listeners go on views that initView looks up. It runs
	 * again on every reply and replaces the previous listeners.
	 */
	private void initData() {
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyAddressActivity.this.finish();
			}
		});
		ll_add_new_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add screen gets only a title extra. The edit path in MyAdapter also passes
				// the chosen record as choose_address.
				Intent intent = new Intent(MyAddressActivity.this, HomeXiMeiWriteDataAddNewAddressActivity.class);
				intent.putExtra("title", "添加地址");
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取服务地址
	 */
	private void getFuwuAddressItems() {
		// When YcjUrl.isLoggedOut returns true, only the login dialog is shown: no request is sent and
		// initView and initData do not run.
		if(YcjUrl.isLoggedOut(MyAddressActivity.this)){
			ShowLoginDialog.loginDialog( MyAddressActivity.this);
		}else{
			// When no user_id was ever stored, the empty default "" is still sent as the body
			// parameter.
			SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

			String user_id = sharedPreferences.getString("user_id", "");

			String url_check_login = YcjUrl.URL + "/user/serviceAddress";
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", user_id);
			http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					System.out.println("返回的json字符串："+ info.result);
					// 将json数据交给gson去解析,注意json中数据与对象之间的名称是否有误；

					// 获取后台参数
					ServiceAddressModel addressModel = YcjUrl.fromJson(info.result, ServiceAddressModel.class);
					// An empty or non-JSON reply is handled as a failed request.
					if (addressModel == null) {
						onFailure(null, info.result);
						return;
					}
					// Each call replaces ximei_data. A non-empty list gets a new adapter. An empty
					// or null list empties the list view.
					ximei_data = addressModel.getData();
					if(ximei_data!=null && ximei_data.size()>=1){
						initView();
						initData();
						adapter = new MyAdapter(MyAddressActivity.this, ximei_data);
						lv_fuwu_address.setAdapter(adapter);
					}else{
						initView();
						initData();
						lv_fuwu_address.setAdapter(null);
						YcjUrl.showToast(MyAddressActivity.this, "当前没有服务地址信息");
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// setAdapter is not called on this path, so the list view keeps its previous
					// adapter and rows from an earlier load stay visible.
					initView();
					initData();
					YcjUrl.showToast(MyAddressActivity.this,"网络请求失败！请检查您的网络是否连通！");
					System.out.println("地址信息获取失败！");
				}
			});
		}
	}

	private void initView() {
		screenHeight = LoginActivity.screenHeight;
		screenWidth = LoginActivity.screenWidth;

		linear_top = (LinearLayout) findViewById(R.id.linear_top);
		LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams(); //取标题栏当前的布局参数
		// For a screen 1920 pixels high: 1920 * 0.070 = 134.4, which the int cast turns into 134
		// pixels.
		linearParams_title.height = (int) (screenHeight * 0.070);// 高度设为屏幕高度的7%
		linearParams_title.width = screenWidth;// 宽度设为屏幕宽度
		linear_top.setLayoutParams(linearParams_title);
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		lv_fuwu_address = (ListViewForScrollView) findViewById(R.id.lv_fuwu_address);
		lv_shouhuo_address = (ListViewForScrollView) findViewById(R.id.lv_shouhuo_address);
		ll_add_new_address = (LinearLayout) findViewById(R.id.ll_add_new_address);
		TextView text_title = (TextView) findViewById(R.id.text_title);
		TextView tv_a = (TextView) findViewById(R.id.tv_a);
		TextView tv_add = (TextView) findViewById(R.id.tv_add);
		YcjUrl.setTextSize(tv_a,15);
		YcjUrl.setTextSize(text_title,20);
		YcjUrl.setTextSize(tv_add,18);
	}
	/**
	 * Binds each SModel to one row with a default checkbox, a type icon, and edit and delete
	 * controls. It keeps the list by reference, so a row deleted here is also gone from the
	 * activity's ximei_data.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<ServiceAddressModel.SModel> fuwuAddressItems;
		private String code, code_login;
		private AlertDialog dialog_delete;

		public MyAdapter(Context context, List<ServiceAddressModel.SModel> fuwuAddressItems) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.fuwuAddressItems = fuwuAddressItems;
		}

		@Override
		public int getCount() {
			return this.fuwuAddressItems.size();
		}

		@Override
		public Object getItem(int position) {
			return fuwuAddressItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through the ViewHolderComment stored as the view tag, so inflation and
		 * text sizing happen only for newly inflated rows. Text, checkbox state, icon and all
		 * three click listeners are set again on every bind, which keeps the captured position
		 * matched to the item the row now shows.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderComment holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.home_ximei_write_data_choose_address_lv_fuwu_item, null);
				holder = new ViewHolderComment();
				holder.ll_cb_xuanzhong = (LinearLayout) convertView.findViewById(R.id.ll_cb_xuanzhong);
				holder.cb_xuanzhong = (CheckBox) convertView.findViewById(R.id.cb_xuanzhong);
				holder.text_address_user_name = (TextView) convertView.findViewById(R.id.text_address_user_name);
				holder.text_address_user_phone = (TextView) convertView.findViewById(R.id.text_address_user_phone);
				holder.text_address_user_address = (TextView) convertView.findViewById(R.id.text_address_user_address);
				holder.img_address_tag = (ImageView) convertView.findViewById(R.id.img_address_tag);
				holder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
				holder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
				holder.tv_a = (TextView)convertView.findViewById(R.id.tv_a);
				holder.tv_b = (TextView)convertView.findViewById(R.id.tv_b);
				holder.tv_c = (TextView)convertView.findViewById(R.id.tv_c);
				YcjUrl.setTextSize(holder.tv_a,16);
				YcjUrl.setTextSize(holder.tv_b,16);
				YcjUrl.setTextSize(holder.tv_c,16);
				YcjUrl.setTextSize(holder.text_address_user_name,16);
				YcjUrl.setTextSize(holder.text_address_user_phone,16);
				YcjUrl.setTextSize(holder.text_address_user_address,14);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderComment) convertView.getTag();
			}
			holder.text_address_user_name.setText(fuwuAddressItems.get(position).getContact_name());
			holder.text_address_user_phone.setText(fuwuAddressItems.get(position).getPhone());
			holder.text_address_user_address.setText(fuwuAddressItems.get(position).getAddress());
			// Only the exact string "1" checks the box. setChecked runs in both branches so that a
			// reused row never keeps the previous item's state.
			if (fuwuAddressItems.get(position).getIs_default().equals("1")) {
				holder.cb_xuanzhong.setChecked(true);
			} else {
				holder.cb_xuanzhong.setChecked(false);
			}
			// The same exact match on "1" picks between the two tag images, and either branch
			// overwrites the recycled row's image.
			if (fuwuAddressItems.get(position).getType().equals("1")) {
				holder.img_address_tag.setImageResource(R.mipmap.jia);
			} else {
				holder.img_address_tag.setImageResource(R.mipmap.gongshi);
			}
			holder.ll_cb_xuanzhong.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tap sends a server request instead of toggling the checkbox itself. The
					// checkbox changes only when the reloaded list arrives with new is_default
					// values.
					String address_id = fuwuAddressItems.get(position).getId();
					setDefaultAddress(address_id);
				}
			});
			holder.ll_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, HomeXiMeiWriteDataAddNewAddressActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", "编辑地址");
					// The cast needs SModel to implement Serializable. The edit screen receives
					// the whole record together with the edit title.
					bundle.putSerializable("choose_address", (Serializable) fuwuAddressItems.get(position));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			holder.ll_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showInfo(position);
				}
			});
			return convertView;
		}

		/**
		 * 设置默认地址
		 *
		 * @param address_id
		 */
		private void setDefaultAddress(String address_id) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

			String user_id = sharedPreferences.getString("user_id", "");

			String url_check_login = YcjUrl.URL + "/user/setDefaultAddress";
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("id", address_id);
			http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					System.out.println("返回的json字符串："+ info.result);
					try {
						JSONObject demoJson = new JSONObject(info.result);
						// A missing "code" reads as "" and counts as a refusal.
						code = demoJson.optString("code");
						// Both outcomes reload the whole list through the activity, which builds a
						// new adapter. A network failure reloads nothing and shows a toast.
						if (code.equals("200")) {
							System.out.print("设置成功");
							// getFuwuAddressItems belongs to the enclosing activity. The fresh
							// list it fetches replaces this adapter with a new one.
							getFuwuAddressItems();
						} else {
							System.out.print("设置失败");
							getFuwuAddressItems();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					YcjUrl.showToast(context, "网络请求失败！请检查您的网络是否连通！");
					System.out.println("洗美信息获取失败！");
				}
			});

		}

		/**
		 * 弹框提示
		 *
		 * @param position_delete
		 */
		private void showInfo(final int position_delete) {
			View layout = View.inflate(context, R.layout.home_ximei_address_delete, null);
			dialog_delete = new AlertDialog.Builder(context).create();
			dialog_delete.show();
			dialog_delete.getWindow().setContentView(layout);

			TextView text_not_delete = (TextView) layout.findViewById(R.id.text_not_delete);
			text_not_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_delete.dismiss();
				}
			});
			TextView text_cuidan_sure = (TextView) layout.findViewById(R.id.text_cuidan_sure);
			text_cuidan_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id is read when the user confirms, from the shared list at the position
					// captured when the dialog opened.
					final String address_id = fuwuAddressItems.get(position_delete).getId();
					deleteAddress(address_id, position_delete);
				}
			});
		}

		/**
		 * 删除地址
		 */
		private void deleteAddress(String address_id, final int position_delete) {
			String url_check_login = YcjUrl.URL + "/user/deleteAddress";
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("address_id", address_id);
			http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					System.out.println("返回的json字符串："+ info.result);
					try {
						JSONObject demoJson = new JSONObject(info.result);
						code_login = demoJson.getString("code");
						// On any code other than "200", a toast tells so and the dialog stays
						// open.
						if (code_login.equals("200")) {
							YcjUrl.showToast(context, "删除成功！");
							// Removes by index from the list shared with ximei_data, and
							// notifyDataSetChanged then rebinds the rows. Later rows shift down
							// one position, and their listeners pick up the new positions when
							// rebound.
							fuwuAddressItems.remove(position_delete);
							notifyDataSetChanged();
							dialog_delete.dismiss();
						} else {
							YcjUrl.showToast(context, "删除失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					YcjUrl.showToast(context, "网络请求失败！请检查您的网络是否连通！");
					System.out.println("删除失败！");
				}
			});

		}

		/**
		 * Caches one row's child views, found once per inflated row, so that getView skips
		 * findViewById when a row is reused.
		 */
		class ViewHolderComment {
			LinearLayout ll_cb_xuanzhong;
			CheckBox cb_xuanzhong;
			TextView text_address_user_name;
			TextView text_address_user_phone;
			TextView text_address_user_address;
			ImageView img_address_tag;
			LinearLayout ll_edit;// 编辑地址
			LinearLayout ll_delete;// 删除地址
			TextView  tv_a,tv_b,tv_c;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// This runs after onCreate as well, so the first display sends the list request twice,
		// once from each method.
		super.onResume();
		getFuwuAddressItems(); // 返回界面时重新获取服务地址列表
	}
}
