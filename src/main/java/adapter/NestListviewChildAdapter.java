/*
 * Feeds rows of package services from a list of string-keyed maps, showing a name, a total count
 * and a remaining count, and keeps each row's check state in the same map. The row count is the
 * num passed in, not the list size, so the list must hold at least num maps or getView fails with
 * an index error. initData can instead fill the list with num generated entries.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NestListviewChildAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * getCount reports this value; it is fixed at construction and independent of listChildItems.
     */
    private int num;
    private Context context;
    ViewHolder vHolder = null;
    private ArrayList<Map<String, Object>> listChildItems;

    public NestListviewChildAdapter(Context context, int num, ArrayList<Map<String, Object>> listChildItems) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.num = num;
        this.listChildItems = listChildItems;
    }

    /**
     * Replaces listChildItems with num placeholder maps built by string concatenation: for i = 3
     * the name gets the suffix "3", the total is "23" and the remaining count "13". No isCheck key
     * is set, so these rows bind unchecked.
     */
    private void initData() {
        listChildItems = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        for (int i = 0; i < num; i++) {
            map = new HashMap<String, Object>();
            String text_taocan_fuwu_name = "标准洗车" + i;
            String text_total_number = "2" + i;
            String text_shengyu_cishu = "1" + i;
            map.put("text_taocan_fuwu_name", text_taocan_fuwu_name);
            map.put("text_total_number", text_total_number);
            map.put("text_shengyu_cishu", text_shengyu_cishu);
            listChildItems.add(map);
        }

    }

    @Override
    public int getCount() {
        return num;
    }

    @Override
    public Object getItem(int position) {
        // Rows expose no item or id through these methods; row data is reached only through
        // listChildItems.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            vHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_combo_lv_taocan_item_item, null);
            vHolder.text_taocan_fuwu_name = (TextView) convertView
                    .findViewById(R.id.text_taocan_fuwu_name);
            vHolder.text_total_number = (TextView) convertView
                    .findViewById(R.id.text_total_number);
            vHolder.text_shengyu_cishu = (TextView) convertView
                    .findViewById(R.id.text_shengyu_cishu);
            vHolder.cb_use_fuwu = (CheckBox) convertView
                    .findViewById(R.id.cb_use_fuwu);
            convertView.setTag(vHolder);
        }else{
            vHolder = (ViewHolder) convertView.getTag();
        }

        // The three values are cast to String, so a map holding another type under these keys
        // throws ClassCastException.
        vHolder.text_taocan_fuwu_name.setText((String) listChildItems.get(position)
                .get("text_taocan_fuwu_name"));
        vHolder.text_total_number.setText((String) listChildItems.get(position).get("text_total_number"));
        vHolder.text_shengyu_cishu.setText((String) listChildItems.get(position).get("text_shengyu_cishu"));

        // the listener must refer to this row's holder, not the last bound one
        final ViewHolder holder = vHolder;
        // The row's check state is kept in its map under "isCheck"; the recycled view's listener is
        // dropped before the box is set from it.
        vHolder.cb_use_fuwu.setOnCheckedChangeListener(null);
        vHolder.cb_use_fuwu.setChecked(Boolean.TRUE.equals(listChildItems.get(position).get("isCheck")));
        vHolder.cb_use_fuwu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is stored as a boxed Boolean, which the Boolean.TRUE.equals check
                // reads back; a missing key or any non-Boolean value binds as unchecked.
                listChildItems.get(position).put("isCheck", isChecked);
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
    }


}
