/*
 * Shows each service line of one order as a row of a nested list. getView inflates the child item
 * layout only for a fresh view, caches its widgets in a ViewHolder stored as the view's tag, then
 * fills photo, name, price, booked date and time, quantity and address from the detail at that
 * position. The constructor keeps the given list reference as is, and getCount treats a null list
 * as empty.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ralbefen.ralbefen.R;

import java.util.List;

import model.OrderModel;

import tools.AsyncBitmapLoader;

import utils.DateUtils;
import utils.YcjUrl;

//订单子项列表Adapter
public class OrderListViewChildAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private int num;
	
	/**
	 * getCount reports 0 when this is null, but getItem and getView index it directly, so they can
	 * only be reached for positions below that count.
	 */
	private List<OrderModel.Order.OrderDetailModel> listChildItems;
	private AsyncBitmapLoader asyncBitmapLoader;

	public OrderListViewChildAdapter(Context context, List<OrderModel.Order.OrderDetailModel> listChildItems) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.listChildItems = listChildItems;
		asyncBitmapLoader = new AsyncBitmapLoader();
	}

	@Override
	public int getCount() {
		return listChildItems == null ? 0 : listChildItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listChildItems.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// Inflation, lookups and text sizing run only for a fresh view. A recycled convertView
		// already carries its holder and sized widgets in its tag, so every per-item value below
		// must be set again on each call.
		if (convertView == null) {
			vHolder = new ViewHolder();
			
			convertView = View.inflate(context, R.layout.order_fragment_lv_order_child_item, null);
			vHolder.img_fuwu = (ImageView) convertView.findViewById(R.id.img_fuwu);
			vHolder.text_fuwu_name = (TextView) convertView.findViewById(R.id.text_fuwu_name);
			vHolder.text_fuwu_price = (TextView) convertView.findViewById(R.id.text_fuwu_price);
			vHolder.text_fuwu_yuyue_time = (TextView) convertView.findViewById(R.id.text_fuwu_yuyue_time);
			vHolder.text_fuwu_number = (TextView) convertView.findViewById(R.id.text_fuwu_number);
			vHolder.text_address = (TextView) convertView.findViewById(R.id.text_address);
			vHolder.text_taocan = (TextView) convertView.findViewById(R.id.text_taocan);
			
			vHolder.tv_a = (TextView) convertView.findViewById(R.id.tv_a);
			// YcjUrl.setTextSize is applied once per inflated view. The first label, the name and
			// the price get 15, and the other labels and fields get 13.
			YcjUrl.setTextSize(vHolder.tv_a, 15);
			vHolder.tv_b = (TextView) convertView.findViewById(R.id.tv_b);
			YcjUrl.setTextSize(vHolder.tv_b, 13);
			vHolder.tv_c = (TextView) convertView.findViewById(R.id.tv_c);
			YcjUrl.setTextSize(vHolder.tv_c, 13);
			vHolder.tv_d = (TextView) convertView.findViewById(R.id.tv_d);
			YcjUrl.setTextSize(vHolder.tv_d, 13);
			
			YcjUrl.setTextSize(vHolder.text_fuwu_name, 15);
			YcjUrl.setTextSize(vHolder.text_fuwu_price, 15);
			YcjUrl.setTextSize(vHolder.text_fuwu_yuyue_time, 13);
			YcjUrl.setTextSize(vHolder.text_fuwu_number, 13);
			YcjUrl.setTextSize(vHolder.text_address, 13);
			YcjUrl.setTextSize(vHolder.text_taocan, 13);
			convertView.setTag(vHolder);
		}else{
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		//加载图片
		if(listChildItems.get(position).getItem_photo()!=null&&!listChildItems.get(position).getItem_photo().equals("")){
			YcjUrl.setImg(context,vHolder.img_fuwu, listChildItems.get(position).getItem_photo());
		}else{
			vHolder.img_fuwu.setImageResource(R.mipmap.ycj_logo);
		}

		// Only state "2" shows the package label. Other states make it INVISIBLE rather than GONE,
		// which keeps its space in the row. getState() must not return null here.
		if(listChildItems.get(position).getState().equals("2")){
			vHolder.text_taocan.setVisibility(View.VISIBLE);
		}else{
			vHolder.text_taocan.setVisibility(View.INVISIBLE);
		}
		
		vHolder.text_fuwu_name.setText(listChildItems.get(position).getItem_name());
		vHolder.text_fuwu_price.setText(listChildItems.get(position).getItem_price());
		// f_time is formatted to a day by DateUtils.TimeStamp2Date, and s_time is appended after
		// one space, giving "<day> <s_time>".
		String time = DateUtils.TimeStamp2Date(listChildItems.get(position).getF_time(),"yyyy-MM-dd");
		String s_time = listChildItems.get(position).getS_time();
		vHolder.text_fuwu_yuyue_time.setText(time +" "+ s_time );
		// The quantity is always shown as 1 for each detail row.
		vHolder.text_fuwu_number.setText("1");
		
		// City, zone area and position are joined in that order with no separator. A null part
		// appears as the text "null" through string concatenation.
		String address = listChildItems.get(position).getCity() + listChildItems.get(position).getZonearea() + listChildItems.get(position).getPosition();
		vHolder.text_address.setText(address);
		return convertView;
	}

	/**
	 * Widget cache kept in each row view's tag, so findViewById runs once per inflated view. tv_a
	 * to tv_d are only sized and are never filled with data here.
	 */
	class ViewHolder {
		ImageView img_fuwu;
		TextView text_fuwu_name;
		TextView text_fuwu_price;
		TextView text_fuwu_yuyue_time;
		TextView text_fuwu_number;
		TextView text_address;
		TextView text_taocan;
		TextView tv_a;
		TextView tv_b;
		TextView tv_c;
		TextView tv_d;
		
	}
}
