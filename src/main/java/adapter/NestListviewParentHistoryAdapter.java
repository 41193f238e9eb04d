/*
 * Lists combos in the history layout, each with a nested list of service items built from the
 * combo's details. Tapping an item opens nothing: it adds the item to a list shared by all rows,
 * appends its name to fuwu_name and flips that item's checkbox, keeping the last touched box in
 * the field box. The row button checks fuwu_name and box and, depending on the tag read from
 * MyComboActivity at construction, either returns the combo name as an activity result or starts
 * HomeXiMeiWriteDataActivity with the collected list, also setting NestListviewParentAdapter's
 * combo_id and combo_name.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import utils.DateUtils;
import utils.YcjUrl;

public class NestListviewParentHistoryAdapter extends BaseListAdapter {
	private ArrayList<MyComboModel.ComboModel> listChildItems;
	private AsyncBitmapLoader asyncBitmapLoader;

	private ArrayList<TaoCanFuWuModel> fuwulist;
	private List<MyComboModel.ComboModel.ComboDetailModel> childCombo;

	private TaoCanFuWuModel fuwulist_item;
	/**
	 * Created once and only added to here, so items tapped in different rows and across button
	 * presses all stay in it.
	 */
	private ArrayList<TaocanModel> list = new ArrayList<TaocanModel>();

	private String fuwu_name = "";
	private int resultCode = 1004;
	private CheckBox box;
	private int cPosition;
	public static int mParentItem = -1;
	public static boolean mbShowChild = true;


	public NestListviewParentHistoryAdapter(Context context,
			List<MyComboModel.ComboModel> datas) {
		super(context, datas);
		mContext = context;
		asyncBitmapLoader = new AsyncBitmapLoader();
	}

	/**
	 * Set by getView right before setAdapter reads it, so it only refers to the row currently
	 * being bound.
	 */
	ViewHolder vHolder = null;
	int[] nums = {2, 1, 3, 4};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.my_combo_lv_taocan_history_item, null);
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

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		if(mDatas.get(position).getItem_photo()!=null){
			if(!mDatas.get(position).getItem_photo().equals("")){
				YcjUrl.setImg(mContext,vHolder.img_taocan,mDatas.get(position).getItem_photo());
			}else{
				vHolder.img_taocan.setImageResource(R.mipmap.ycj_logo);
			}
		}else{
			vHolder.img_taocan.setImageResource(R.mipmap.ycj_logo);
		}
		DateUtils.TimeStamp2Date(mDatas.get(position).getExpired(), "yyyy-MM-dd HH:mm:ss");
		//不用转化直接使用时间
		vHolder.text_taocan_name.setText(mDatas.get(position).getItem_name());
		vHolder.text_use_time.setText(mDatas.get(position).getExpired() + "");

		// setAdapter relies on vHolder already pointing at this row's holder.
		setAdapter(position);

		vHolder.btn_use_taocan.setOnClickListener(new ParentButtonLisener());
		vHolder.btn_use_taocan.setTag(position);

		return convertView;
	}

	class ViewHolder {
		ImageView img_taocan;
		TextView text_taocan_name, text_use_time;
		ListViewForScrollView lv_taocan_details;
		Button btn_use_taocan;
	}

	/**
	 * Snapshot of MyComboActivity.tag at construction; later changes to that static do not change
	 * which button branch runs.
	 */
	private String tag = MyComboActivity.tag;

	private void setAdapter(final int parent_position) {
		childCombo = 
				mDatas.get(parent_position).getComboDetail();
		fuwulist = new ArrayList<TaoCanFuWuModel>();
		for(int i = 0;i<childCombo.size();i++){
			fuwulist_item = new TaoCanFuWuModel(childCombo.get(i).getProject_name(),
					childCombo.get(i).getUse_num(), childCombo.get(i).getHave_use_num()
					, childCombo.get(i).getProject_id(),childCombo.get(i).getItem_photo()
					, childCombo.get(i).getItem_price(), childCombo.get(i).getStar(),"0");
			fuwulist.add(fuwulist_item);
		}
		// Each bind builds a fresh MyComboChildAdapter from the TaoCanFuWuModel copies made above.
		vHolder.lv_taocan_details.setAdapter(new MyComboChildAdapter(mContext, fuwulist));
		vHolder.lv_taocan_details
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// The detail is looked up in mDatas by pos, so the tapped row's position must
				// match its index in getComboDetail.
				MyComboModel.ComboModel.ComboDetailModel detail = mDatas.get(parent_position).getComboDetail().get(pos);
				Toast.makeText(
						mContext,
						"选择套餐" + parent_position + "+"
								+ mDatas.get(parent_position).getItem_name() + "服务+"
								+ detail.getProject_name(),
								Toast.LENGTH_SHORT).show();
				// Names join with commas, e.g. tapping "A" then "B" gives "A,B"; tapping one item
				// twice adds its name and its TaocanModel twice.
				if (fuwu_name.equals("")) {
					fuwu_name = detail.getProject_name();

				} else {
					fuwu_name += "," + detail.getProject_name();
				}
				list.add(new TaocanModel(Integer.parseInt(detail.getProject_id()), Double.valueOf(detail.getItem_price()),
						detail.getProject_name(), pos, "使用套餐", detail.getItem_photo(), detail.getStar()));
				cPosition = parent_position;
				// toggle the checkbox inside the clicked row
				LinearLayout clickedRow=(LinearLayout) parent.getChildAt(pos);
				LinearLayout rowContent = (LinearLayout) clickedRow.getChildAt(0); 
				box=(CheckBox) rowContent.findViewById(R.id.cb_use_fuwu);
				// A second tap on the same item unchecks it while its name and model stay in
				// fuwu_name and list, and box then points at that unchecked box.
				box.setChecked(!box.isChecked());

			}
		});
	}

	private class ParentButtonLisener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Integer nPosition = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.btn_use_taocan:
				if ("HomeXiMeiWriteDataActivity".equals(tag)) {
					// box is whichever checkbox was toggled last, so the button is refused
					// whenever the last tap unchecked an item, even if others are still checked.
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
					if (("").equals(fuwu_name) || !box.isChecked()) {
						Toast.makeText(mContext, "请选择套餐", Toast.LENGTH_SHORT)
						.show();
					} else {
						Toast.makeText(
								mContext,
								"选择使用套餐"
										+ nPosition
										+ mDatas.get(nPosition).getItem_name()
										+ "服务+" + fuwu_name,
										Toast.LENGTH_SHORT).show();
						// Starts the write-data screen with the combo name under "taocan", the tapped
						// items under "choose_list" and the combo in the statics it reads, then closes
						// MyComboActivity.
						Intent intent = new Intent(mContext, HomeXiMeiWriteDataActivity.class);
						intent.putExtra("taocan",
								mDatas.get(nPosition).getItem_name());
						intent.putExtra("choose_list", list);
						intent.putExtra("combo_id", mDatas.get(nPosition).getOrder_id());
						NestListviewParentAdapter.combo_id = mDatas.get(nPosition).getOrder_id();
						NestListviewParentAdapter.combo_name = mDatas.get(nPosition).getItem_name();
						mContext.startActivity(intent);
						((MyComboActivity) mContext).finish();
						// Only fuwu_name is cleared; list keeps every item added so far.
						fuwu_name = "";
					}
				}
			}
		}
	}

}
