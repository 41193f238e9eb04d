/*
 * Renders a list of orders, and each row shows order number, status label, creation time, item
 * count, total and coupon amount. Each row also holds a nested ListView of the order's service
 * lines, filled by OrderListViewChildAdapter. getView maps the status code to a label and an
 * action caption, sizes the nested list to fit every line, and tags the two action views with the
 * row position. ParentButtonLisener reads that tag and, by status, opens a confirmation dialog or
 * another screen. The delete and cancel dialogs remove the order from mDatas and refresh the list.
 * The vHolder field and the label fields are shared across calls and describe the row bound last.
 */
package adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ralbefen.ralbefen.HomeXiMeiActivity;
import ralbefen.ralbefen.OrderCompleteActivity;
import ralbefen.ralbefen.OrderDetailsActivity;
import ralbefen.ralbefen.OrderImgCommentActivity;
import ralbefen.ralbefen.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import model.OrderModel;

import utils.DateUtils;
import utils.YcjUrl;

public class OrderListViewParentAdapter extends BaseObjectListAdapter {

	private ArrayList<OrderModel.Order> listChildItems;
	/**
	 * Detail list of the order bound most recently by getView. It is reassigned on every call.
	 */
	private List<OrderModel.Order.OrderDetailModel> orderDetail;
	/**
	 * One AlertDialog reference for each confirmation kind. Each show method overwrites its field
	 * with a new dialog, and the button handlers dismiss through that field. showCallJishi also
	 * stores its dialog in dialog_delete.
	 */
	private AlertDialog dialog_delete,dialog_cancel,dialog_complete,dialog_cuidan;
	private TextView text_jishi_phone_number;
	private CheckBox box;
	private int cPosition;

	/**
	 * Details of the order whose service line was last tapped. They are sent to the detail screen.
	 */
	private List<OrderModel.Order.OrderDetailModel> list;

	/**
	 * Static, so this and mbShowChild are shared by every instance of this adapter.
	 */
	public static int mParentItem = -1;
	public static boolean mbShowChild = true;
	
	private String fuwu_name = "";
	
	int[] nums = {2,4,3,2};

	private String text_first_name = null;
	private String text_second_name = null;
	
	/**
	 * Holder of the row bound last. setAdapter and showOrderComplete read this field rather than a
	 * holder passed in, so they act on whichever row getView filled most recently.
	 */
	ViewHolder vHolder = null;
	
	/**
	 * These fields hold per-row values set by the status switch in getView. They keep the last
	 * row's values between calls, and ParentButtonLisener reads text_evaluate_order from here.
	 */
	private String orderStatus = "";
	private String text_evaluate_order = "";
	private String text_do_for_number  = "";
	/**
	 * The list goes to BaseObjectListAdapter, from which mDatas and mInflater are read. mContext
	 * is assigned here as well.
	 */
	public OrderListViewParentAdapter(Context context, List<OrderModel.Order> datas) {
		super(context,datas);
		mContext = context;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated, and its widgets are cached and sized once. Recycled rows reuse
		// the holder from the tag, so everything after this if/else is reset on each call.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_fragment_lv_order_item, null);
			
			vHolder.text_evaluate_order = (TextView) convertView.findViewById(R.id.text_evaluate_order);
			vHolder.text_order_number = (TextView) convertView.findViewById(R.id.text_order_number);
			vHolder.text_order_state = (TextView) convertView.findViewById(R.id.text_order_state);
			vHolder.text_order_time = (TextView) convertView.findViewById(R.id.text_order_time);
			vHolder.text_order_child_number = (TextView) convertView.findViewById(R.id.text_order_child_number);
			vHolder.text_order_total_price = (TextView) convertView.findViewById(R.id.text_order_total_price);
			vHolder.text_order_youhui_price = (TextView) convertView.findViewById(R.id.text_order_youhui_price);
			vHolder.text_do_for_number = (TextView) convertView.findViewById(R.id.text_do_for_number);
			vHolder.lv_order_child = (ListView) convertView.findViewById(R.id.lv_order_child);
			vHolder.tv_a = (TextView) convertView.findViewById(R.id.tv_a);
			YcjUrl.setTextSize(vHolder.tv_a, 15);
			vHolder.tv_b = (TextView) convertView.findViewById(R.id.tv_b);
			YcjUrl.setTextSize(vHolder.tv_b, 15);
			vHolder.tv_c = (TextView) convertView.findViewById(R.id.tv_c);
			YcjUrl.setTextSize(vHolder.tv_c, 15);
			vHolder.tv_d = (TextView) convertView.findViewById(R.id.tv_d);
			YcjUrl.setTextSize(vHolder.tv_d, 15);
			vHolder.tv_e = (TextView) convertView.findViewById(R.id.tv_e);
			YcjUrl.setTextSize(vHolder.tv_e, 15);
			vHolder.tv_f = (TextView) convertView.findViewById(R.id.tv_f);
			YcjUrl.setTextSize(vHolder.tv_f, 15);
			vHolder.tv_g = (TextView) convertView.findViewById(R.id.tv_g);
			YcjUrl.setTextSize(vHolder.tv_g, 11);
			vHolder.tv_h = (TextView) convertView.findViewById(R.id.tv_h);
			YcjUrl.setTextSize(vHolder.tv_h, 11);
			
			YcjUrl.setTextSize(vHolder.text_order_number, 15);
			YcjUrl.setTextSize(vHolder.text_order_state, 15);
			YcjUrl.setTextSize(vHolder.text_order_time, 15);
			YcjUrl.setTextSize(vHolder.text_order_child_number, 15);
			YcjUrl.setTextSize(vHolder.text_order_total_price, 15);
			YcjUrl.setTextSize(vHolder.text_order_youhui_price, 15);
			YcjUrl.setTextSize(vHolder.text_do_for_number, 15);
			YcjUrl.setTextSize(vHolder.text_evaluate_order, 15);
			
			convertView.setTag(vHolder);
		}else {  
			vHolder = (ViewHolder) convertView.getTag();   
		} 
		
		// getItem() must return a non-null list. Its size becomes the item count shown, and
		// setAdapter uses it for the nested list's height.
		orderDetail = mDatas.get(position).getItem();
		int detailNum = orderDetail.size();
		
		vHolder.text_order_number.setText(mDatas.get(position).getOrder_id());

		// Status codes "0" to "5" set the state text and the action caption. Codes 1 to 3 give the
		// urge caption, 4 the review caption and 5 the reorder caption. Code 0 and any other code
		// give "无", which hides the view below. text_do_for_number is "无" in every branch, so that
		// view is always hidden. A null status throws in the string switch.
		String status = mDatas.get(position).getStatus();
		// 1=>'已支付',2=>'已受理',3=>'已出勤',4=>'已完成',5=>'已评价'
		switch (status){
			case "0":orderStatus = "未支付";
				text_do_for_number = "无";
				text_evaluate_order = "无";
				break;
			case "1":orderStatus = "已支付";
				text_do_for_number = "无";
				text_evaluate_order = "催单";
				break;
			case "2":orderStatus = "已受理";
				text_do_for_number = "无";
				text_evaluate_order = "催单";
				break;
			case "3":orderStatus = "已出勤";
				text_do_for_number = "无";
				text_evaluate_order = "催单";
				break;
			case "4":orderStatus = "已完成";
				text_do_for_number = "无";
				text_evaluate_order = "评价";
				break;
			case "5":orderStatus = "已评价";
				text_do_for_number = "无";
				text_evaluate_order = "再来一单";
				break;
			default:orderStatus = "";
				text_do_for_number = "无";
				text_evaluate_order = "无";
				break;
		}
		vHolder.text_order_state.setText(orderStatus);
		String time = DateUtils.TimeStamp2Date(mDatas.get(position).getCreated(), "yyyy-MM-dd HH:mm:ss");
		vHolder.text_order_time.setText(time);
		vHolder.text_order_child_number.setText(String.valueOf(detailNum));
		
		// The total is stored as a whole number of cents in a string, and Integer.parseInt throws
		// NumberFormatException on anything else. For example, "12345" gives 123.45f, which is
		// rounded to two decimals and shown as "123.45". "1200" shows as "12.0", because
		// String.valueOf prints the float as it is.
		int cents = Integer.parseInt(mDatas.get(position).getTotal_price());
		float yuan =cents/100f;
		float f_money = Math.round(yuan*100.0f)/100f ; //转换为保留小数点后2位的float
		vHolder.text_order_total_price.setText(String.valueOf(f_money));
		vHolder.text_order_youhui_price.setText(mDatas.get(position).getCoupon_money());
		vHolder.text_evaluate_order.setText(text_evaluate_order);
		// The caption "无" means no action, so the view is GONE. Both visibility branches are
		// needed because rows are recycled.
		if("无".equals(text_evaluate_order)){
			vHolder.text_evaluate_order.setVisibility(View.GONE);
		}else{
			vHolder.text_evaluate_order.setVisibility(View.VISIBLE);
		}
		vHolder.text_do_for_number.setText(text_do_for_number);
		if("无".equals(text_do_for_number)){
			vHolder.text_do_for_number.setVisibility(View.GONE);
		}else{
			vHolder.text_do_for_number.setVisibility(View.VISIBLE);
		}

		//子项
		vHolder.lv_order_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int child_position, long id) {
				Intent intent = new Intent(mContext, OrderDetailsActivity.class);
				String order_id= mDatas.get(position).getId();
				String state = mDatas.get(position).getState();
				String status = mDatas.get(position).getStatus();
				String order_bianhao = mDatas.get(position).getOrder_id();
				Bundle bundle = new Bundle();
				list = mDatas.get(position).getItem();
				// The cast needs getItem() to return a List that is Serializable; otherwise it
				// throws ClassCastException.
				bundle.putSerializable("orderList", (Serializable)list);
				bundle.putString("order_id", order_id);
				bundle.putString("state", state);
				bundle.putString("status", status);
				bundle.putString("order_bianhao", order_bianhao);
				// The booked time comes from the first detail only. The list cannot be empty here,
				// because one of its rows was tapped.
				bundle.putString("time",DateUtils.TimeStamp2Date(list.get(0).getF_time(), "yyyy-MM-dd") + " " + list.get(0).getS_time());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		//子项列表
		setAdapter(position, orderDetail);
		
		// Each bind attaches a new listener and stores the current position in the tag. onClick
		// reads the tag at click time, so a recycled view acts on the row it now shows.
		vHolder.text_do_for_number.setOnClickListener(new ParentButtonLisener());
		vHolder.text_do_for_number.setTag(position);
		
		vHolder.text_evaluate_order.setOnClickListener(new ParentButtonLisener());
		vHolder.text_evaluate_order.setTag(position);
		
		return convertView;
	}
	
	/**
	 * Builds a new child adapter on each bind and gives the nested ListView a fixed height that
	 * fits every line, taking 82 dp per line and 5 dp between lines. For example, 3 lines give
	 * 3*82 + 2*5 = 256 dp, which applyDimension turns into 512 px at density 2. It must be called
	 * from getView after vHolder is set, since it writes to vHolder.lv_order_child. If the child
	 * row layout changes height, the 82 and 5 must change with it.
	 */
	private void  setAdapter(int position, List<OrderModel.Order.OrderDetailModel> orderDetail){
		OrderListViewChildAdapter ordechildAdapt = new OrderListViewChildAdapter(mContext, orderDetail);
		int itemsHeight = mDatas.get(position).getItem().size() * 82;
		float lvHeight = (mDatas.get(position).getItem().size()-1) * 5 + itemsHeight;
		lvHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lvHeight, mContext.getResources().getDisplayMetrics());
		vHolder.lv_order_child.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, (int)lvHeight));
		vHolder.lv_order_child.setAdapter(ordechildAdapt);
	}
	/**
	 * Dispatches on the clicked view's id. It uses the position from the view's tag to look up the
	 * order's status in mDatas.
	 */
	private class ParentButtonLisener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			Integer nPosition = (Integer) v.getTag();
			
			switch (v.getId()) {
			case R.id.text_do_for_number:
				// Status "11" opens the delete dialog, 1 to 3 open the urge dialog, 4 opens the
				// cancel dialog and 5 opens HomeXiMeiActivity. Other codes fall through to tests
				// on the text_evaluate_order field, which holds the caption of the row bound last
				// rather than this row's caption.
				if("11".equals(mDatas.get(nPosition).getStatus())){
					showInfoDelete(nPosition);
				}else if("1".equals(mDatas.get(nPosition).getStatus())){//1=>'已支付',
					//已支付-->催单
					showCuidan(nPosition);
				}else if("2".equals(mDatas.get(nPosition).getStatus())){//2=>'已受理'
					//已受理-->催单
					showCuidan(nPosition);
				}else if("3".equals(mDatas.get(nPosition).getStatus())){//3=>'已出勤'
					//已出勤-->催单
					showCuidan(nPosition);
				}else if("4".equals(mDatas.get(nPosition).getStatus())){//4=>'已完成'
					//已完成-->取消
					showCancelOrder(nPosition);
				}else if("5".equals(mDatas.get(nPosition).getStatus())){//5=>'已评价'
					//已评价-->再来一单
					Intent intent = new Intent(mContext, HomeXiMeiActivity.class);
					mContext.startActivity(intent);
				}else if("评价".equals(text_evaluate_order)){
					showCancelOrder(nPosition);
				}else if("无".equals(text_evaluate_order)){
				}
				break;
			case R.id.text_evaluate_order:
				// For the caption view, codes 1 to 3 open the urge dialog, and 4 opens
				// OrderImgCommentActivity with the order's id. Code 5 opens HomeXiMeiActivity, and
				// other codes do nothing, which matches the hidden caption for 0.
				if("1".equals(mDatas.get(nPosition).getStatus())){//1=>'已支付',
					showCuidan(nPosition);
				}else if("2".equals(mDatas.get(nPosition).getStatus())){//2=>'已受理'
					showCuidan(nPosition);
				}else if("3".equals(mDatas.get(nPosition).getStatus())){//3=>'已出勤'
					showCuidan(nPosition);
				}else if("4".equals(mDatas.get(nPosition).getStatus())){
					//已完成-->评价
					Intent intent_comment = new Intent(mContext, OrderImgCommentActivity.class);
					intent_comment.putExtra("order_id", mDatas.get(nPosition).getId());
					mContext.startActivity(intent_comment);
				}else if("5".equals(mDatas.get(nPosition).getStatus())){
					//再来一单-->再次购买
					Intent intent = new Intent(mContext, HomeXiMeiActivity.class);
					mContext.startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}
	
	//删除订单
	public void showInfoDelete(final int position){
		// The dialog is shown before setContentView, so the custom layout replaces the content the
		// AlertDialog sets up when shown. Both buttons are then looked up in that layout.
		View layout = View.inflate(mContext, R.layout.order_delete_order, null); 
		dialog_delete = new AlertDialog.Builder(mContext).create();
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
				// position was captured when the dialog opened. Removing it from mDatas and
				// calling notifyDataSetChanged makes the list rebind its rows with shifted
				// positions.
				mDatas.remove(position);
				notifyDataSetChanged();
				dialog_delete.dismiss();
			}
		});
		
	}

	//催单
	public void showCuidan(final int position){
		// The urge dialog has only a confirm button, which just dismisses it. position is not
		// used.
		View layout = View.inflate(mContext, R.layout.order_cuidan, null);
		dialog_cuidan = new AlertDialog.Builder(mContext).create();
		dialog_cuidan.show();
		dialog_cuidan.getWindow().setContentView(layout);
		TextView text_cuidan_sure = (TextView) layout.findViewById(R.id.text_cuidan_sure);
		text_cuidan_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_cuidan.dismiss();
			}
		});
	}
	//呼叫技师
	public void showCallJishi(final int position){
		View layout = View.inflate(mContext, R.layout.order_call_jishi, null);
		// This dialog is stored in dialog_delete, so it and the delete dialog share that field.
		dialog_delete = new AlertDialog.Builder(mContext).create();
		dialog_delete.show();
		dialog_delete.getWindow().setContentView(layout);
		
		text_jishi_phone_number = (TextView) layout.findViewById(R.id.text_jishi_phone_number);
		TextView text_not_call = (TextView) layout.findViewById(R.id.text_not_call);
		text_not_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_delete.dismiss();
			}
		});
		
		TextView text_call_jishi = (TextView) layout.findViewById(R.id.text_call_jishi);
		text_call_jishi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					//调用系统拨号
					String phone = text_jishi_phone_number.getText().toString();
					// The number is read from the text view when the call button is tapped.
					// ACTION_DIAL opens the dialer with it filled in rather than placing the call.
					Intent intent = new Intent(Intent.ACTION_DIAL);
					Uri data = Uri.parse("tel:" + phone);
					intent.setData(data);
					mContext.startActivity(intent);
					
				dialog_delete.dismiss();
			}
		});
		
	}
	//已完成  取消订单
	public void showCancelOrder(final int position){
		View layout = View.inflate(mContext, R.layout.order_cancel_order, null); 
		dialog_cancel = new AlertDialog.Builder(mContext).create();
		dialog_cancel.show();
		dialog_cancel.getWindow().setContentView(layout);
		TextView text_not_cancel = (TextView) layout.findViewById(R.id.text_not_cancel);
		text_not_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_cancel.dismiss();
			}
		});
		
		TextView text_cancel_sure = (TextView) layout.findViewById(R.id.text_cancel_sure);
		text_cancel_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming the cancel removes the order in the same way as delete: by the
				// captured position, followed by a refresh.
				mDatas.remove(position);
				notifyDataSetChanged();
				dialog_cancel.dismiss();
			}
		});
	}
	//订单完成
	public void showOrderComplete(final int position){
		View layout = View.inflate(mContext, R.layout.order_complete_order, null); 
		dialog_complete = new AlertDialog.Builder(mContext).create();
		dialog_complete.show();
		dialog_complete.getWindow().setContentView(layout);
		TextView text_not_complete = (TextView) layout.findViewById(R.id.text_not_complete);
		text_not_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_complete.dismiss();
			}
		});
		
		TextView text_complete_sure = (TextView) layout.findViewById(R.id.text_complete_sure);
		text_complete_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// vHolder is the holder of the row bound last, so this caption change lands on
				// that row. The order id is read from mDatas at the captured position and passed
				// to OrderCompleteActivity with a title extra.
				vHolder.text_evaluate_order.setText("已完成");
				Intent intent = new Intent(mContext, OrderCompleteActivity.class);
				intent.putExtra("title", "订单完成");
				intent.putExtra("order_id", mDatas.get(position).getId());
				mContext.startActivity(intent);
				dialog_complete.dismiss();
			}
		});
	}
	
	
	/**
	 * Holder cached in each row's tag. tv_a to tv_h are only sized in getView and are never filled
	 * with data.
	 */
	class ViewHolder{
		TextView text_evaluate_order;
		TextView text_order_number;
		TextView text_order_state;
		TextView text_order_time;
		TextView text_order_child_number;
		TextView text_order_total_price;
		TextView text_order_youhui_price;
		TextView text_do_for_number;
		ListView lv_order_child;
		TextView tv_a;
		TextView tv_b;
		TextView tv_c;
		TextView tv_d;
		TextView tv_e;
		TextView tv_f;
		TextView tv_g;
		TextView tv_h;
	}
}
