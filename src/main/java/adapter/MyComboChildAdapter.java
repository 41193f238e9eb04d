/*
 * Binds each TaoCanFuWuModel to a row with its project name, its total uses and the uses left, and
 * mirrors the row's check box into the model's isCheck string. The uses left are derived from two
 * numeric strings and never shown below zero. Checking a box writes "1" and shows a toast naming
 * the service; unchecking writes "0".
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import ralbefen.ralbefen.R;

import java.util.List;

import model.TaoCanFuWuModel;

import utils.YcjUrl;

/**
 * Rows of package services, each with its total uses, remaining uses and a check state kept in
 * TaoCanFuWuModel.
 */
public class MyComboChildAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Holds the most recently bound row's holder; getView reassigns it on every call, so outside
     * getView it does not identify any particular row.
     */
    ViewHolder vHolder = null;
    private List<TaoCanFuWuModel> listChildItems;

    public MyComboChildAdapter(Context context, List<TaoCanFuWuModel> listChildItems) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.listChildItems = listChildItems;
    }


    @Override
    public int getCount() {
        return listChildItems==null?0:listChildItems.size();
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
        if(convertView == null){
            vHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_combo_lv_taocan_item_item, null);
            vHolder.text_taocan_fuwu_name = (TextView) convertView.findViewById(R.id.text_taocan_fuwu_name);
            vHolder.text_total_number = (TextView) convertView.findViewById(R.id.text_total_number);
            vHolder.text_shengyu_cishu = (TextView) convertView.findViewById(R.id.text_shengyu_cishu);
            vHolder.cb_use_fuwu = (CheckBox) convertView.findViewById(R.id.cb_use_fuwu);
            vHolder.tv_a = (TextView) convertView.findViewById(R.id.tv_a);
            vHolder.tv_b = (TextView) convertView.findViewById(R.id.tv_b);
            vHolder.tv_c = (TextView) convertView.findViewById(R.id.tv_c);
            // tv_a, tv_b and tv_c are only resized here; getView never sets their text.
            YcjUrl.setTextSize(vHolder.tv_c,14);
            YcjUrl.setTextSize(vHolder.tv_b,14);
            YcjUrl.setTextSize(vHolder.tv_a,14);
            YcjUrl.setTextSize(vHolder.text_taocan_fuwu_name,14);
            YcjUrl.setTextSize(vHolder.text_total_number,14);
            YcjUrl.setTextSize(vHolder.text_shengyu_cishu,14);
            convertView.setTag(vHolder);
        }else{
            vHolder = (ViewHolder) convertView.getTag();
        }

        vHolder.text_taocan_fuwu_name.setText(listChildItems.get(position)
                .getProject_name());
        // getUse_num returns a String, so it is shown as is and parsed as an int below.
        vHolder.text_total_number.setText(listChildItems.get(position).getUse_num());
        // Both counts must be integer strings or parseInt throws. Example: use_num "5" and
        // have_use_num "2" give "3"; "2" and "3", or two equal counts, take the else branch and
        // show "0".
        if(Integer.parseInt(listChildItems.get(position).getUse_num()) > Integer.parseInt(listChildItems.get(position).getHave_use_num())){
            String remain_num = String.valueOf(Integer.parseInt(listChildItems.get(position).getUse_num())-Integer.parseInt(listChildItems.get(position).getHave_use_num()));
            vHolder.text_shengyu_cishu.setText(remain_num);
        }else{
            vHolder.text_shengyu_cishu.setText("0");
        }

        // An isCheck value of "0" means unchecked. Any other value shows as checked. The recycled
        // view's listener is dropped first, so setting the box does not report the previous row.
        vHolder.cb_use_fuwu.setOnCheckedChangeListener(null);
        if(listChildItems.get(position).getIsCheck().equals("0")){
            vHolder.cb_use_fuwu.setChecked(false);
        }else{
            vHolder.cb_use_fuwu.setChecked(true);
        }

        // the listener must refer to this row's holder, not the last bound one
        final ViewHolder holder = vHolder;
        vHolder.cb_use_fuwu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is captured at bind time, so the write reaches this row's model; the
                // stored "1" binds back as checked because only "0" means unchecked.
                listChildItems.get(position).setIsCheck(isChecked ? "1" : "0");
                if(holder.cb_use_fuwu.isChecked()){
                    Toast.makeText(context, "选择套餐服务"+holder.text_taocan_fuwu_name.getText().toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });


        return convertView;
    }

    class ViewHolder {
        TextView text_taocan_fuwu_name;
        TextView text_total_number;
        TextView text_shengyu_cishu;
        CheckBox cb_use_fuwu;
        TextView tv_a;
        TextView tv_b;
        TextView tv_c;
    }
}
