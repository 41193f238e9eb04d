/*
 * Fragment for the insurance tab. It shows a list of insurers built from two parallel local
 * arrays, with a rolling image banner above it. onCreateView inflates the layout and runs initView
 * to find the list and banner container, then initData to fill the list and set the row click,
 * then initBanner to add the banner. Tapping any row opens the car chooser screen, whichever row
 * it is.
 */
package ralbefen.ralbefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tools.BannerRollHeaderView;
import tools.Constant;
import tools.ListViewForScrollView;

public class HomeChexianFragment extends Fragment {

    private View view;

    private ListViewForScrollView lv_chexian;
    private List<Map<String, Object>> listItems;
    private LinearLayout ll_banner;

    /**
     * Parallel to imgeIDs: getListItems loops over names.length and reads imgeIDs with the same
     * index, so imgeIDs needs at least as many entries. Both hold five.
     */
    private String[] names = { "中国平安保险", "中国人保财险",
            "太平洋保险","中国人保财险","太平洋保险"};
    private Integer[] imgeIDs = {
            R.mipmap.logo,
            R.mipmap.renbaologo,
            R.mipmap.taipingyang_logo,
            R.mipmap.logo,
            R.mipmap.taipingyang_logo
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_chexian_fragment,container,false);
        // initView must come first, because initData and initBanner both use the views it looks
        // up.
        initView();

        initData();

        initBanner();

        return view;
    }
    private void initBanner() {
        // Arrays.asList wraps the constant array as a fixed-size list, so the banner receives
        // every URL in Constant.imgUrls_chexian, in order.
        List<String> imgUrlList = Arrays.asList(Constant.imgUrls_chexian);//url集合

        BannerRollHeaderView rollHeaderView = new BannerRollHeaderView(getActivity());
        rollHeaderView.setImgUrlData(imgUrlList);
        rollHeaderView.setOnHeaderViewClickListener(new BannerRollHeaderView.HeaderViewClickListener() {
            @Override
            public void HeaderViewClick(int position) {
                Toast.makeText(getActivity(), "点击 : " + position, Toast.LENGTH_SHORT).show();
            }
        });
        // A new layout is inflated on each onCreateView, so each call adds exactly one banner to a
        // fresh container.
        ll_banner.addView(rollHeaderView);
    }


    private void initData() {
        listItems = getListItems();
        MyAdapter adapter  = new MyAdapter(getActivity(),listItems);
        lv_chexian.setAdapter(adapter);
        // The position and id are ignored; every row starts HomeCheXianCarChooseActivity with no
        // extras.
        lv_chexian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),HomeCheXianCarChooseActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        lv_chexian = (ListViewForScrollView)view. findViewById(R.id.lv_chexian);

        ll_banner = (LinearLayout) view.findViewById(R.id.ll_banner);
    }

    //设置listview数据
    private List<Map<String, Object>> getListItems() {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img_baoxian", imgeIDs[i]);
            map.put("text_baoxian_name", names[i]);
            // Row 0 gets the marker "img_hot", row 1 gets "img_new" and the rest get an empty
            // string. getView matches these markers to choose a badge drawable.
            if (i == 0){
                map.put("text_tag", "img_hot");
            } else if (i == 1){
                map.put("text_tag", "img_new");
            } else {
                map.put("text_tag", "");
            }
            map.put("text_baoxian_jianjie", "这是保险的简介");
            map.put("text_baoxian_neirong", "保险所包含的内容");
            listItems.add(map);
        }
        return listItems;
    }

    //自定义适配器
    private class MyAdapter extends BaseAdapter
    {
        private LayoutInflater listContainer;
        private Context context;
        private List<Map<String, Object>> listItems;
        private ViewHolder holder;
        public Map<Integer, Boolean> isChecked;
        private boolean[] hasChecked;

        public MyAdapter(Context context, List<Map<String, Object>> listItems) {
            this.context = context;
            listContainer = LayoutInflater.from(context);
            this.listItems = listItems;
            // getCount reads listItems, so that field is assigned on the line before; the array
            // has one flag per insurer row.
            hasChecked = new boolean[getCount()];
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and their child views cached in a ViewHolder tag; recycled
            // rows reuse the cached views.
            if(convertView ==null) {
                convertView = listContainer.inflate(R.layout.home_chexian_fragment_lv_chexian_item, null);
                holder = new ViewHolder();

                holder.img_baoxian = (ImageView) convertView.findViewById(R.id.img_baoxian);
                holder.text_baoxian_name = (TextView) convertView.findViewById(R.id.text_baoxian_name);
                holder.text_hot = (ImageView) convertView.findViewById(R.id.text_hot);
                holder.text_baoxian_jianjie = (TextView) convertView.findViewById(R.id.text_baoxian_jianjie);
                holder.text_baoxian_neirong = (TextView) convertView.findViewById(R.id.text_baoxian_neirong);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The casts match the value types stored in getListItems: an Integer drawable id, then
            // Strings.
            holder.img_baoxian.setImageResource((Integer) listItems.get(position).get("img_baoxian"));
            holder.text_baoxian_name.setText((String) listItems.get(position).get("text_baoxian_name"));
            holder.text_baoxian_jianjie.setText((String)listItems.get(position).get("text_baoxian_jianjie"));
            holder.text_baoxian_neirong.setText((String)listItems.get(position).get("text_baoxian_neirong"));
            // The hot marker selects the hot badge and the new marker the new badge. An empty tag
            // matches neither, so no image is set on the badge in this call.
            if (((String)listItems.get(position).get("text_tag")).equals("img_hot")){
                holder.text_hot.setImageResource(R.mipmap.tag_hot);
            } else if (((String)listItems.get(position).get("text_tag")).equals("img_new")){
                holder.text_hot.setImageResource(R.mipmap.tag_new);
            }
            return convertView;
        }
        class ViewHolder {
            ImageView img_baoxian;
            TextView text_baoxian_name;
            ImageView text_hot;
            TextView text_baoxian_jianjie;
            TextView text_baoxian_neirong;
        }
    }
}
