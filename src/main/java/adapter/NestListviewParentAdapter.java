/*
 * Shows each purchased combo as a row with photo, name and expiry text, and fills a nested list
 * with the combo's service items through MyComboChildAdapter. getView sets the shared vHolder and
 * then calls setAdapter, which reads that holder, so the holder must be set before setAdapter
 * runs. Tapping a child item that still has uses left books just that item: it writes the combo's
 * order id and name into the public statics combo_id and combo_name and opens
 * HomeXiMeiWriteDataActivity with the id and a one-item list in a Bundle. The row button's
 * listener branches on the tag captured from MyComboActivity when the adapter is built.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ralbefen.ralbefen.HomeXiMeiWriteDataActivity;
import ralbefen.ralbefen.MyComboActivity;
import ralbefen.ralbefen.R;

import java.util.ArrayList;
import java.util.List;

import model.MyComboModel;
import model.TaoCanFuWuModel;
import model.TaocanModel;

import tools.AsyncBitmapLoader;
import tools.ListViewForScrollView;

import utils.YcjUrl;

public class NestListviewParentAdapter extends BaseListAdapter {
	private ArrayList<MyComboModel.ComboModel> listChildItems;
	private AsyncBitmapLoader asyncBitmapLoader;

	private ArrayList<TaoCanFuWuModel> fuwulist;
	private List<MyComboModel.ComboModel.ComboDetailModel> childCombo;
	private List<MyComboModel.ComboModel.ComboDetailModel> ch_childCombo;

	private TaoCanFuWuModel fuwulist_item,choose_item,ccfuwulist_item;
	private TaocanModel item;
	private ArrayList<TaocanModel> list;
	private ArrayList<TaoCanFuWuModel> cc_list;

	private String fuwu_name = "";
	/**
	 * Result code passed to MyComboActivity.setResult when the button returns a combo name to the
	 * caller.
	 */
	private int resultCode = 1004;
	private CheckBox box;
	private int cPosition;
	public static int mParentItem = -1;
	public static boolean mbShowChild = true;
	public static String combo_id = "-1";//点击套餐详情项目，对应的传入下单的套餐id
	public static String combo_name = "";//点击套餐详情项目，对应的传入下单的套餐名称

	public NestListviewParentAdapter(Context context,
			List<MyComboModel.ComboModel> datas) {
		super(context, datas);
		mContext = context;
		asyncBitmapLoader = new AsyncBitmapLoader();
	}

	/**
	 * Reassigned on every getView call and read by setAdapter, so it only refers to the row
	 * currently being bound.
	 */
	ViewHolder vHolder = null;
	int[] nums = {2, 1, 3, 4};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are inflated and looked up once per new row; the holder is stored as the view's
		// tag so recycled rows skip findViewById.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.my_combo_lv_taocan_item, null);
			vHolder.img_taocan = (ImageView) convertView
					.findViewById(R.id.img_taocan);
			vHolder.text_taocan_name = (TextView) convertView
					.findViewById(R.id.text_taocan_name);
			vHolder.lv_taocan_details = (ListViewForScrollView) convertView
					.findViewById(R.id.lv_taocan_details);
			vHolder.btn_use_taocan = (Button) convertView
					.findViewById(R.id.btn_use_taocan);
			vHolder.text_use_time = (TextView) convertView
					.findViewById(R.id.text_use_time);
			vHolder.tv_a = (TextView)convertView.findViewById(R.id.tv_a);
			// Sizes go through YcjUrl so they scale with YcjUrl.rate; the button applies the
			// factor itself, e.g. 16 * rate truncated to int.
			YcjUrl.setTextSize(vHolder.tv_a, 12);
			YcjUrl.setTextSize(vHolder.text_use_time, 12);
			YcjUrl.setTextSize(vHolder.text_taocan_name, 16);
			vHolder.btn_use_taocan.setTextSize((int)(16* YcjUrl.rate));

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// A null or empty photo string falls back to the ycj_logo mipmap; any other value is
		// loaded by YcjUrl.setImg.
		if(mDatas.get(position).getItem_photo()!=null){
			if(!mDatas.get(position).getItem_photo().equals("")){
				YcjUrl.setImg(mContext,vHolder.img_taocan,mDatas.get(position).getItem_photo());
			}else{
				vHolder.img_taocan.setImageResource(R.mipmap.ycj_logo);
			}
		}else{
			vHolder.img_taocan.setImageResource(R.mipmap.ycj_logo);
		}
		vHolder.text_taocan_name.setText(mDatas.get(position).getItem_name());
		vHolder.text_use_time.setText(mDatas.get(position).getExpired() + "");

		// Must run after vHolder points at this row's holder, because setAdapter attaches the
		// child list to vHolder.lv_taocan_details.
		setAdapter(position);

		// The position tag lets the listener find which combo in mDatas the pressed button belongs
		// to.
		vHolder.btn_use_taocan.setOnClickListener(new ParentButtonLisener());
		vHolder.btn_use_taocan.setTag(position);

		return convertView;
	}

	class ViewHolder {
		ImageView img_taocan;
		TextView text_taocan_name,text_use_time,tv_a;
		ListViewForScrollView lv_taocan_details;
		Button btn_use_taocan;
	}

	/**
	 * Copied from MyComboActivity.tag when the adapter is created, so later changes to that static
	 * are not seen here.
	 */
	private String tag = MyComboActivity.tag;

	/**
	 * Builds the child rows from this combo's detail list, always passing "0" as the last
	 * argument. A null detail list builds nothing and clears the row's child adapter.
	 */
	private void setAdapter(final int parent_position) {
		childCombo = 
				mDatas.get(parent_position).getComboDetail();
		fuwulist = new ArrayList<TaoCanFuWuModel>();
		for(int i = 0;childCombo != null && i<childCombo.size();i++){
			fuwulist_item = new TaoCanFuWuModel(childCombo.get(i).getProject_name(),
					childCombo.get(i).getUse_num(), childCombo.get(i).getHave_use_num()
					, childCombo.get(i).getProject_id(),childCombo.get(i).getItem_photo(),
					childCombo.get(i).getItem_price(), childCombo.get(i).getStar(),"0");
			fuwulist.add(fuwulist_item);
		}
		MyComboChildAdapter childAdapter = new MyComboChildAdapter(mContext, fuwulist);
		if(childCombo != null) {
			vHolder.lv_taocan_details.setAdapter(childAdapter);
		} else {
			vHolder.lv_taocan_details.setAdapter(null);
		}
		mDatas.get(parent_position).getId();

		// list is reassigned here on every bind and again on each item tap, so the button's
		// HomeFragment branch sends whichever list was set last.
		list = new ArrayList<TaocanModel>();
		vHolder.lv_taocan_details
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id)
			{
				// Use counts are compared as strings, so "3" against "3" means no uses are left;
				// only a toast is shown and nothing is booked.
				if (mDatas.get(parent_position).getComboDetail().get(pos).getUse_num().equals(
						mDatas.get(parent_position).getComboDetail().get(pos).getHave_use_num()))
				{
					YcjUrl.showToast(mContext,"该项目次数已用完！请重新选择！");
				}
				else {
					// The project name is added to fuwu_name, comma-separated if a name is already
					// there; the reset at the end of this branch empties it once the activity is
					// started.
					if (fuwu_name.equals("")) {
						fuwu_name = mDatas.get(parent_position).getComboDetail().get(pos).getProject_name();
					} else {
						fuwu_name += "," + mDatas.get(parent_position).getComboDetail().get(pos).getProject_name();

					}
					// parseInt and Double.valueOf throw NumberFormatException if the project id or
					// price is not numeric, before combo_id is written or the activity starts.
					item = new TaocanModel(Integer.parseInt(mDatas.get(parent_position).getComboDetail().get(pos).getProject_id())
							,Double.valueOf(mDatas.get(parent_position).getComboDetail().get(pos).getItem_price()),
							mDatas.get(parent_position).getComboDetail().get(pos).getProject_name()
							,pos,"使用套餐",mDatas.get(parent_position).getComboDetail().get(pos).getItem_photo(),
							mDatas.get(parent_position).getComboDetail().get(pos).getStar());
					// Each tap books only its own item with its own combo.
					list = new ArrayList<TaocanModel>();
					list.add(item);
					// combo_id takes the order id rather than getId, and both statics keep their
					// values after this adapter is gone.
					combo_id = mDatas.get(parent_position).getOrder_id();
					combo_name = mDatas.get(parent_position).getItem_name();

					Intent intent = new Intent(mContext, HomeXiMeiWriteDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("combo_id", mDatas.get(parent_position).getOrder_id());

					bundle.putSerializable("choose_list",list);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					fuwu_name = "";

				}
			}
		});
	}

	private class ParentButtonLisener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is the row position set in getView.
			Integer nPosition = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.btn_use_taocan:
				// Needs a collected name and a checked box, then returns the combo name as the
				// "taocan" extra and closes the screen; the casts require mContext to be a
				// MyComboActivity.
				if ("HomeXiMeiWriteDataActivity".equals(tag)) {
					if (("").equals(fuwu_name) || !box.isChecked()) {
						Toast.makeText(mContext, "请选择套餐", Toast.LENGTH_SHORT)
						.show();
					} else {
						Toast.makeText(
								mContext,
								"选择套餐"
										+ nPosition
										+ mDatas.get(nPosition).getItem_name()
										+ "服务+" + fuwu_name,
										Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("taocan",
								mDatas.get(nPosition).getItem_name());
						((MyComboActivity) mContext).setResult(resultCode,
								intent);
						((MyComboActivity) mContext).finish();
						fuwu_name = "";
					}
				} else if ("HomeFragment".equals(tag)) {
					// With a name collected, forwards the current list to
					// HomeXiMeiWriteDataActivity and closes MyComboActivity; with none, a toast
					// asks for a selection.
					if (!("").equals(fuwu_name)) {
						Intent intent = new Intent(mContext, HomeXiMeiWriteDataActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("choose_list",list);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
						((MyComboActivity) mContext).finish();
						fuwu_name = "";
					} else {
						Toast.makeText(mContext, "请选择套餐", Toast.LENGTH_SHORT)
						.show();
					}
				}
			}
		}
	}

}
