/*
 * Shows the signed-in user's orders in a list and lets the user filter them by order type or order
 * state, each from its own pop-down row of tabs. Tab listeners set the selection codes select_type
 * and select_state and then call getOrderMessages. That method turns the codes into an endpoint
 * and an optional status, posts them with the user id and paging values through xUtils, and parses
 * the JSON reply into OrderModel with Gson. The reply callback binds the views again with initView
 * and initData, then installs a new adapter or clears the list. The request is sent when the view
 * is created and again in onResume, so the list reloads each time the fragment comes back on
 * screen.
 */
package ralbefen.ralbefen;

import adapter.OrderListViewParentAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.OrderModel;

import tools.ListViewForScrollView;

import utils.YcjUrl;

/**
 * 订单界面
 */
public class OrderFragment extends Fragment {
	
	private View view;
	/**
	 * Header rows and the two pop-down rows they show and hide. initView looks all of them up
	 * again each time it runs.
	 */
	private LinearLayout linear_top, ll_order_all, ll_order_type, ll_choose_order_type, ll_order_state, ll_choose_order_state, 
		layout_back;
	private ListViewForScrollView lv_order;
	private OrderListViewParentAdapter adapter;
	private int screenHeight, screenWidth;
	private TextView text_all, text_type, text_ximei, text_jiazhuang, text_taocan, text_duihuan, text_order_state, 
		text_not_pay, text_acceptance, text_service, text_complete;
	/**
	 * isShow tracks whether the state row is open and isType whether the type row is open. Opening
	 * either header hides the other row and clears its flag.
	 */
	private boolean isShow = false;
	private boolean isType = false;
	private String url_check_login;
	/**
	 * Sent with every request. Nothing in this class changes them, so each request asks for page 1
	 * with 20 orders.
	 */
	private int page = 1, pagesize = 20;
	/**
	 * Read by getOrderMessages: select_type "1" or "2" and select_state "1" to "4" choose
	 * endpoints, and "0" means no filter. status is worked out from select_state on each request.
	 */
	private String select_type = "0", select_state = "0", status = "0";
	private OrderListViewParentAdapter orderAdapter;

	/**
	 * Replaced by each successful reply. It may be null when the reply has no data, and the
	 * callback checks for that.
	 */
	private List<OrderModel.Order> order_data;//服务器返回的订单
	private List<Map<String, Object>> orderItems;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated first, because initView, which the reply callback also calls, finds its
		// children in this view.
		view = inflater.inflate(R.layout.order_fragment, container, false);
		// The reply is handled in a callback that calls initView itself before it touches
		// lv_order.
		getOrderMessages();
		initView();
		initData();
		return view;
	}
	// 在界面显示时访问服务器 重新加载新订单
	@Override
	public void onResume() {
		super.onResume();
		getOrderMessages();
	}

	/**
	 * The type switch runs first and the state switch second, so a non-zero state overrides the
	 * type endpoint. For example, type "1" with state "3" posts to /user/item_state with status
	 * "4". When both are "0", /user/orderList is used.
	 */
	private void getOrderMessages() {
		// 获取SharedPreferences中的用户ID
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Empty when no user id is stored; the request is still sent with that empty value.
		String user_id = sp.getString("user_id", "");

		// 根据选择的订单类型和订单状态设置请求地址
		switch (select_type) {
			case "0":
				break;
			case "1":
				url_check_login = YcjUrl.URL + "/user/service_item";
				break;
			case "2":
				url_check_login = YcjUrl.URL + "/user/combolist";
				break;
		}

		// Reset before the state switch, so a status left by an earlier call is not sent again for
		// state "0" or "1".
		status = "0";
		switch (select_state) {
			case "0":
				break;
			case "1":
				url_check_login = YcjUrl.URL + "/user/statelist";
				break;
			case "2":
				url_check_login = YcjUrl.URL + "/user/item_state";
				// status is only set in cases 2 to 4; state "1", a type list and the full list
				// send none.
				status = "3"; //已接单
				break;
			case "3":
				url_check_login = YcjUrl.URL + "/user/item_state";
				status = "4"; //已服务
				break;
			case "4":
				url_check_login = YcjUrl.URL + "/user/item_state";
				status = "5"; //已完成
				break;
		}

		// Checked after both switches because neither switch sets a URL for "0"; without this line
		// url_check_login would keep the previous request's address.
		if (select_state.equals("0") && select_type.equals("0")) {
			url_check_login = YcjUrl.URL + "/user/orderList";
		}
		// 用xUtils访问服务器
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		if (!status.equals("0")) { //status 不等于 0 时才传状态参数
			params.addBodyParameter("status", status);
		}
		params.addBodyParameter("page", String.valueOf(page));
		params.addBodyParameter("pagesize", String.valueOf(pagesize));
		
		// 设置缓存时间
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new
				RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The reply can arrive after the fragment has left its activity;
						// getActivity is then null and nothing is updated.
						if (getActivity() == null) return;
						System.out.println("返回的json字符串：" + responseInfo.result);
						// Gson maps the JSON body onto OrderModel, and getData gives the list the
						// adapter shows.
						OrderModel orderList = new Gson().fromJson(responseInfo.result, OrderModel.class);
						order_data = orderList.getData();

						// A null or empty list empties the list beside the toast.
						if (order_data != null && order_data.size() >= 1) {
							// Views and listeners are looked up and set again before the adapter
							// changes, so lv_order is the list in the current view.
							initView();
							initData();
							// Each non-empty reply gets a new adapter built from the new list; the
							// old one is not updated.
							adapter = new OrderListViewParentAdapter(getActivity(), order_data);
							lv_order.setAdapter(adapter);
						} else {
							initView();
							initData();
							lv_order.setAdapter(null);
							YcjUrl.showToast(getActivity(), "当前没有订单信息");
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// Binds the views again as on success, but no adapter is set, so the
						// orders already shown stay in the list.
						initView();
						initData();
						YcjUrl.showToast(getActivity(), "网络请求失败！请检查您的网络是否连通！");
						System.out.println("洗美信息获取失败！");
					}
				});


	}

	// 对控件的一些数据进行准备
	private void initData() {
		layout_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// 设置订单状态监听事件
		ll_order_state.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // 设置所有主分类字体颜色为默认，当前点击的分类字体为选中颜色
				resetMainType();
				// #2F8FDC marks the selected tab; the reset methods set the others back to
				// #333333.
				text_order_state.setTextColor(Color.parseColor("#2F8FDC"));
				// isShow为true时，隐藏布局
				if (isShow) {
					ll_choose_order_state.setVisibility(View.GONE);
					isShow = false;
				// isShow为false时，显示布局
				} else {
					ll_choose_order_state.setVisibility(View.VISIBLE);
					isShow = true;

					// Opening the row selects the first state and clears the type, then reloads.
					// Closing it sends no request and keeps the current filter.
					select_state = "1";
					select_type = "0";

					getOrderMessages();
				}
                // 另一个主分类布局需要隐藏，因为是点击其中一个布局另一个不显示
				ll_choose_order_type.setVisibility(View.GONE);
				isType = false;
			}
		});
		
		text_not_pay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // 设置所有子分类颜色为默认颜色，点击的子分类变成选中颜色
				resetState();
				text_not_pay.setTextColor(Color.parseColor("#2F8FDC"));
				// Only the state changes here. select_type keeps its value, but the state endpoint
				// overrides it in getOrderMessages.
				select_state = "1";
				getOrderMessages();
			}
		});
		
		text_acceptance.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetState();
				text_acceptance.setTextColor(Color.parseColor("#2F8FDC"));
				select_state = "2";
				getOrderMessages();
			}
		});
		
		text_service.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetState();
				text_service.setTextColor(Color.parseColor("#2F8FDC"));
				select_state = "3";
				getOrderMessages();
			}
		});
		
		text_complete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetState();
				text_complete.setTextColor(Color.parseColor("#2F8FDC"));
				select_state = "4";
				getOrderMessages();
			}

		});
		// 相对于订单状态 订单类型业务是一样的
		ll_order_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetMainType();
				text_type.setTextColor(Color.parseColor("#2F8FDC"));
				if (isType) {
					ll_choose_order_type.setVisibility(View.GONE);
					isType = false;
				} else {
					ll_choose_order_type.setVisibility(View.VISIBLE);
					isType = true;

					// Opening the type row starts at type "1" and clears the state, so the type
					// endpoint is used.
					select_type = "1";
					select_state = "0";

					getOrderMessages();
				}
				ll_choose_order_state.setVisibility(View.GONE);
				isShow = false;
			}
		});
		
		text_ximei.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetType();
				// Type "1" loads /user/service_item.
				select_type = "1";
				getOrderMessages();
				text_ximei.setTextColor(Color.parseColor("#2F8FDC"));
			}
		});

		text_jiazhuang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetType();
				// Same code as text_ximei, so this tab loads the same /user/service_item list.
				select_type = "1";
				getOrderMessages();
				text_jiazhuang.setTextColor(Color.parseColor("#2F8FDC"));
			}
		});

		text_taocan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetType();
				// Type "2" loads /user/combolist.
				select_type = "2";
				getOrderMessages();
				text_taocan.setTextColor(Color.parseColor("#2F8FDC"));
			}
		});

		text_duihuan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the tab colour changes; select_type and the list are left as they were.
				resetType();
				text_duihuan.setTextColor(Color.parseColor("#2F8FDC"));
			}
		});
		
		ll_order_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetMainType();
				text_all.setTextColor(Color.parseColor("#2F8FDC"));
				ll_choose_order_state.setVisibility(View.GONE);
				ll_choose_order_type.setVisibility(View.GONE);

				// Clearing both selections picks the full order list.
				select_type = "0";
				select_state = "0";

				getOrderMessages();

				// Both rows were hidden above, so both flags are cleared; the next tap on either
				// header then opens its row.
				isShow = false;
				isType = false;
			}
		});

		lv_order.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}
	// 设置主分类布局字体颜色为默认
	private void resetMainType() {
		text_all.setTextColor(Color.parseColor("#333333"));
		text_type.setTextColor(Color.parseColor("#333333"));
		text_order_state.setTextColor(Color.parseColor("#333333"));
	}
	// 设置子状态布局字体颜色为默认
	private void resetState() {
		text_not_pay.setTextColor(Color.parseColor("#333333"));
		text_acceptance.setTextColor(Color.parseColor("#333333"));
		text_service.setTextColor(Color.parseColor("#333333"));
		text_complete.setTextColor(Color.parseColor("#333333"));
	}
	// 重置订单类型的子分类字体颜色（默认颜色）
	private void resetType() {
		text_ximei.setTextColor(Color.parseColor("#333333"));
		text_jiazhuang.setTextColor(Color.parseColor("#333333"));
		text_taocan.setTextColor(Color.parseColor("#333333"));
		text_duihuan.setTextColor(Color.parseColor("#333333"));
	}
	// 设置控件的宽度，高度，字体等信息
	private void initView() {
		// Screen size is read from static fields on LoginActivity. The top bar gets 7% of the
		// height, e.g. 1920 px gives (int) 134.4 = 134. If those fields are still 0, the bar gets
		// zero height.
		screenHeight = LoginActivity.screenHeight;
		screenWidth = LoginActivity.screenWidth;

		linear_top = (LinearLayout) view.findViewById(R.id.linear_top);
		LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
		linearParams_title.height = (int) (screenHeight * 0.07);
		linearParams_title.width = screenWidth;
		linear_top.setLayoutParams(linearParams_title);

		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);

		ll_order_all = (LinearLayout) view.findViewById(R.id.ll_order_all);
		text_all = (TextView) view.findViewById(R.id.text_all);

		ll_order_type = (LinearLayout) view.findViewById(R.id.ll_order_type);
		text_type = (TextView) view.findViewById(R.id.text_type);

		ll_choose_order_type = (LinearLayout) view.findViewById(R.id.ll_choose_order_type);
		text_ximei = (TextView) view.findViewById(R.id.text_ximei);
		text_jiazhuang = (TextView) view.findViewById(R.id.text_jiazhuang);
		text_taocan = (TextView) view.findViewById(R.id.text_taocan);
		text_duihuan = (TextView) view.findViewById(R.id.text_duihuan);

		ll_order_state = (LinearLayout) view.findViewById(R.id.ll_order_state);
		text_order_state = (TextView) view.findViewById(R.id.text_order_state);

		ll_choose_order_state = (LinearLayout) view.findViewById(R.id.ll_choose_order_state);
		text_not_pay = (TextView) view.findViewById(R.id.text_not_pay);
		text_acceptance = (TextView) view.findViewById(R.id.text_acceptance);
		text_service = (TextView) view.findViewById(R.id.text_service);
		text_complete = (TextView) view.findViewById(R.id.text_complete);

		lv_order = (ListViewForScrollView) view.findViewById(R.id.lv_order);

		// Sizes passed to YcjUrl.setTextSize: 20 for the title, 16 for the three headers, 15 for
		// the sub-tabs.
		YcjUrl.setTextSize((TextView) view.findViewById(R.id.text_title), 20);
		
		YcjUrl.setTextSize(text_all, 16);
		YcjUrl.setTextSize(text_type, 16);
		YcjUrl.setTextSize(text_order_state, 16);
		YcjUrl.setTextSize(text_ximei, 15);
		YcjUrl.setTextSize(text_jiazhuang, 15);
		YcjUrl.setTextSize(text_taocan, 15);
		YcjUrl.setTextSize(text_duihuan, 15);
		YcjUrl.setTextSize(text_not_pay, 15);
		YcjUrl.setTextSize(text_acceptance, 15);
		YcjUrl.setTextSize(text_service, 15);
		YcjUrl.setTextSize(text_complete, 15);
	}

	// 设置界面订单ListView显示数据数据（仅做测试，服务器提供了数据）
	private List<Map<String, Object>> getOrderItems() {
		// Builds rows keyed by view id names, each a map from name to display text.
		List<Map<String, Object>> orderItems = new ArrayList<Map<String, Object>>();

		// Index i picks the state text and the two action labels. The order number is built by
		// left-to-right string concatenation, so i = 2 gives "12554658432" + "5" + "2" =
		// "1255465843252".
		for (int i = 0; i < 4; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// 子项订单号
			map.put("text_order_number", "12554658432" + 5 + i);
			// 订单状态
			if (i == 0) {
				map.put("text_order_state", "交易完成");
			}
			if (i == 1) {
				map.put("text_order_state", "技师已接单");
			}
			if (i == 2) {
				map.put("text_order_state", "未支付");
			}
			if (i == 3) {
				map.put("text_order_state", "已服务");
			}
			// 下单时间
			map.put("text_order_time", "2016/06/21 12:20:35");
			// 子项的数量
			map.put("text_order_child_number", "1");
			// 总金额
			map.put("text_order_total_price", "30.00");
			// 总优惠
			map.put("text_order_youhui_price", "0.00");
			// 订单操作
			if (i == 0) {
				map.put("text_do_for_number", "删除订单");
				map.put("text_evaluate_order", "晒图评价");
			}
			if (i == 1) {
				map.put("text_do_for_number", "催单");
				map.put("text_evaluate_order", "联系技师");
			}
			if (i == 2) {
				map.put("text_do_for_number", "取消");
				map.put("text_evaluate_order", "立即支付");
			}
			if (i == 3) {
				map.put("text_do_for_number", "无");
				map.put("text_evaluate_order", "确认完成");
			}

			orderItems.add(map);
		}

		return orderItems;
	}
}
