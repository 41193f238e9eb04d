/*
 * Feeds a ListView of service addresses, one row per ServiceAddressModel.SModel in the list passed
 * in. Each row shows the contact name, phone and address, ticks its checkbox when is_default is
 * "1" and picks an icon from type. The row controls start three flows: the tick area posts
 * setDefaultAddress and updates the flags locally on code "200"; edit opens
 * HomeXiMeiWriteDataAddNewAddressActivity with the item; delete opens a confirmation dialog whose
 * confirm button posts deleteAddress and removes the item. The adapter keeps the caller's list by
 * reference, so those flag changes and removals also change the caller's list.
 */
package tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralbefen.ralbefen.HomeXiMeiWriteDataAddNewAddressActivity;
import ralbefen.ralbefen.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;

import model.ServiceAddressModel;

import org.json.JSONException;
import org.json.JSONObject;

import utils.YcjUrl;

public class MyAdapter extends BaseAdapter {
	/**
	 * Caches a row's child views in the row's tag, so findViewById runs once per inflated row.
	 */
	class ViewHolderComment {
		LinearLayout ll_cb_xuanzhong, ll_edit, ll_delete;
		CheckBox cb_xuanzhong;
		TextView text_address_user_name, text_address_user_phone,
				text_address_user_address;
		ImageView img_address_tag;
	}

	int selectedIndex = -1;
	private boolean isChoose = false;
	private Context context;
	private LayoutInflater inflater;
	private List<ServiceAddressModel.SModel> fuwuAddressItems;
	/**
	 * Static, so one map keyed by row position is shared by every adapter instance; it is supplied
	 * through setIsSelected.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	/**
	 * Holds the latest delete confirmation; a successful delete dismisses it.
	 */
	private AlertDialog dialog_delete;
	private String code, code_login;

	public MyAdapter(Context context,
			List<ServiceAddressModel.SModel> fuwuAddressItems) {

		this.context = context;
		inflater = LayoutInflater.from(context);
		this.fuwuAddressItems = fuwuAddressItems;

	}

	/**
	 * Puts false for each position 0 to size - 1 into the shared map, which must already have been
	 * set through setIsSelected.
	 */
	private void initData() {
		for (int i = 0; i < fuwuAddressItems.size(); i++) {
			getIsSelected().put(i, false);
		}

	}

	@Override
	public int getCount() {

		return fuwuAddressItems.size();
	}

	@Override
	public Object getItem(int position) {

		return fuwuAddressItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row position serves as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolderComment viewHolderComment;
		if (convertView == null) {
			convertView = inflater
					.inflate(
							R.layout.home_ximei_write_data_choose_address_lv_fuwu_item,
							null);
			viewHolderComment = new ViewHolderComment();
			viewHolderComment.ll_cb_xuanzhong = (LinearLayout) convertView
					.findViewById(R.id.ll_cb_xuanzhong);
			viewHolderComment.cb_xuanzhong = (CheckBox) convertView
					.findViewById(R.id.cb_xuanzhong);
			viewHolderComment.text_address_user_name = (TextView) convertView
					.findViewById(R.id.text_address_user_name);
			viewHolderComment.text_address_user_phone = (TextView) convertView
					.findViewById(R.id.text_address_user_phone);
			viewHolderComment.text_address_user_address = (TextView) convertView
					.findViewById(R.id.text_address_user_address);
			viewHolderComment.img_address_tag = (ImageView) convertView
					.findViewById(R.id.img_address_tag);
			viewHolderComment.ll_edit = (LinearLayout) convertView
					.findViewById(R.id.ll_edit);
			viewHolderComment.ll_delete = (LinearLayout) convertView
					.findViewById(R.id.ll_delete);
			convertView.setTag(viewHolderComment);
		} else {
			viewHolderComment = (ViewHolderComment) convertView.getTag();
		}
		// Every field is bound again on each call because a recycled row still shows the previous
		// item's values.
		viewHolderComment.text_address_user_name.setText(fuwuAddressItems.get(
				position).getContact_name());
		viewHolderComment.text_address_user_phone.setText(fuwuAddressItems.get(
				position).getPhone());
		viewHolderComment.text_address_user_address.setText(fuwuAddressItems
				.get(position).getAddress());
		// Only the exact string "1" ticks the box; any other value leaves it unchecked.
		if (fuwuAddressItems.get(position).getIs_default().equals("1")) {
			viewHolderComment.cb_xuanzhong.setChecked(true);
		} else {
			viewHolderComment.cb_xuanzhong.setChecked(false);
		}
		// Type "1" shows the jia icon, and any other value shows gongshi.
		if (fuwuAddressItems.get(position).getType().equals("1")) {
			viewHolderComment.img_address_tag.setImageResource(R.mipmap.jia);
		} else {
			viewHolderComment.img_address_tag.setImageResource(R.mipmap.gongshi);
		}
		/**
		 * 点击对勾，设置为默认地址
		 */
		viewHolderComment.ll_cb_xuanzhong
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Listeners are reattached on every bind, so each one captures the
						// position currently shown in the row.
						String address_id = fuwuAddressItems.get(position)
								.getId();
						setDefaultAddress(address_id);

					}
				});
		/**
		 * 编辑地址信息
		 */
		viewHolderComment.ll_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,
						HomeXiMeiWriteDataAddNewAddressActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "编辑地址");
				// The whole SModel is passed as a Serializable so the edit screen can prefill it.
				bundle.putSerializable("choose_address", fuwuAddressItems.get(position));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		/**
		 * 删除地址信息
		 */
		viewHolderComment.ll_delete.setOnClickListener(new View.OnClickListener() {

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
	private void setDefaultAddress(final String address_id) {
		// Reads user_id from the "userInfo" preferences and falls back to "4" when it is missing.
		SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// 未保存用户id时使用默认的用户id
		final String user_id = sp.getString("user_id", "4");

		String url_check_login = YcjUrl.URL + "/user/setDefaultAddress";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("id", address_id);
		http.send(HttpRequest.HttpMethod.POST, url_check_login, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("返回的json字符串："
								+ responseInfo.result);
						try {
							JSONObject demoJson = new JSONObject(
									responseInfo.result);
							code = demoJson.getString("code");
							// On "200", the item whose id equals address_id gets "1" and every
							// other item gets "0". With ids 7, 9 and 12 and address_id "9", the
							// flags become "0", "1", "0", so the ticks move without reloading.
							if (code.equals("200")) {
								System.out.print("设置成功");
								for (ServiceAddressModel.SModel item : fuwuAddressItems) {
									item.setIs_default(item.getId().equals(address_id) ? "1" : "0");
								}
								notifyDataSetChanged();
							} else {
								System.out.print("设置失败");
								// Any other code redraws the list from its unchanged data.
								notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						System.out.println("洗美信息获取失败！");
					}
				});
	}

	/**
	 * 弹出对话框
	 */

	private void showInfo(final int position) {
		// The dialog is shown first and its window content is then replaced by this layout.
		View layout = View.inflate(context, R.layout.home_ximei_address_delete,
				null);

		dialog_delete = new AlertDialog.Builder(context).create();
		dialog_delete.show();
		dialog_delete.getWindow().setContentView(layout);
		/**
		 * 取消按钮
		 */
		TextView text_not_delete = (TextView) layout
				.findViewById(R.id.text_not_delete);
		text_not_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog_delete.dismiss();

			}
		});
		/**
		 * 确定按钮
		 */
		TextView text_cuidan_sure = (TextView) layout
				.findViewById(R.id.text_cuidan_sure);
		text_cuidan_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Uses the position captured when the row was bound.
				String address_id = fuwuAddressItems.get(position).getId();
				deleteAddress(address_id, position);

			}
		});

	}

	/**
	 * 删除地址信息
	 */
	private void deleteAddress(String address_id, final int position_delete) {
		String url_check_login = YcjUrl.URL + "/user/deleteAddress";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("address_id", address_id);
		http.send(HttpRequest.HttpMethod.POST, url_check_login, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("返回的json字符串："
								+ responseInfo.result);
						JSONObject demoJson;
						try {
							demoJson = new JSONObject(responseInfo.result);
							code_login = demoJson.getString("code");
							if (code_login.equals("200")) {
								YcjUrl.showToast(context,"删除成功！");
								// Removes by index only when the code is "200"; any other code
								// leaves the list as it was and the dialog open.
								fuwuAddressItems.remove(position_delete);
								notifyDataSetChanged();
								dialog_delete.dismiss();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("删除失败！");

					}
				});

	}

	/**
	 * Static accessors for the shared selection map.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		MyAdapter.isSelected = isSelected;
	}

}
