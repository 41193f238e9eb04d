/*
 * Loads the city's package list with one POST request and builds the page from the reply. The page
 * has three parts: an image pager of recommended packages, a list of the items in the
 * recommendation on show, and a grid of all combos. The network callback runs initView and then
 * initData, because the views and the pager's offscreen limit depend on the parsed recommends
 * list. The recommends, comboes and items fields hold the parsed data that the adapters and
 * listeners read later. Tapping a pager page or a grid cell opens HomeXiMeiVipComboDetailsActivity
 * with that entry's name and combo_id.
 */
package ralbefen.ralbefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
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

import model.HDTaoCanModel;

import tools.AsyncBitmapLoader;
import tools.ListViewForScrollView;
import tools.ScaleInTransformer;

import utils.YcjUrl;

/**
 * 活动套餐
 */
public class HomeXiMeiVipComboHDFragment extends Fragment {

    private View view;
    private ListViewForScrollView lv_hd_tuijian_taocan;
    private GridView gv_huiyuan_taocan;
    private TextView text_tuijian_name;
    /**
     * Built from comboes by getTaocanItems in the same order, so grid position i and
     * comboes.get(i) describe the same combo.
     */
    private List<Map<String, Object>> taocanItems;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    /**
     * Holds the position of the last page the pager adapter built, and -1 when none has been
     * built. instantiateItem skips loading the image and refreshing the list when it is asked for
     * that same position again.
     */
    private int now_position = -1;
    //数据实体
    private List<HDTaoCanModel.HDModel.Recommends> recommends;
    private HDTaoCanModel.HDModel ximei_data;
    /**
     * Holds the sub-items of the recommendation most recently written to the list. Both
     * instantiateItem and onPageSelected overwrite it.
     */
    private List<HDTaoCanModel.HDModel.Recommends.TuijianItems> items;
    private List<HDTaoCanModel.HDModel.Comboes> comboes;
    private MyGridAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_ximei_vip_combo_hd_fragment, container, false);
        //获取活动套餐数据
        getHDTaoCanData();
        return view;
    }
    /**
     * 获取活动套餐数据
     */
    private void getHDTaoCanData() {
        //获取到选择的city_id
        SharedPreferences preferences=getActivity().getSharedPreferences("city_id", Context.MODE_PRIVATE);
        // If no city has been saved, an empty city_id is sent.
        String city_id = preferences.getString("city_id","");
        String url_check_login=YcjUrl.URL+"/combo/comboList";
        //请求套餐列表
        HttpUtils http=new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("city_id",city_id);
        // Only the first page, with up to 20 entries, is requested; no later pages are fetched.
        params.addBodyParameter("page", String.valueOf(1));
        params.addBodyParameter("pagesize", String.valueOf(20));
        http.send(HttpRequest.HttpMethod.POST,url_check_login,params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // The callback can arrive after the fragment has left its activity. Returning here
                // avoids using a null context for views, toasts or intents.
                if (getActivity() == null) {
                    return;
                }
                System.out.println("返回的json字符串："+info.result);
                //解析数据，获取套餐信息
                HDTaoCanModel ximeiModel=new Gson().fromJson(info.result, HDTaoCanModel.class);
                // When the reply has no data object, nothing is initialised and the inflated
                // layout stays as it is.
                ximei_data = ximeiModel.getData();
                //有套餐信息
                if (ximei_data != null){
                    comboes = ximei_data.getComboes();
                    recommends = ximei_data.getRecommends();
                    // With both lists empty the views are still built, so the pager and grid show
                    // zero entries, and then the toast is shown.
                    if (comboes.size()<1 && recommends.size() <1){
                        initView();
                        initData();
                        //没有活动套餐
                        YcjUrl.showToast(getActivity(),"当前没有活动套餐信息");
                    }else {
                        initView();
                        initData();
                    }

                }

            }
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request closes the whole host activity, so neither tab stays open.
                if (getActivity() == null) {
                    return;
                }
                System.out.println("活动套餐信息获取失败！");
                //退出本界面
                getActivity().finish();
                YcjUrl.showToast(getActivity(),"网络请求失败！请检查您的网络是否连通！");
            }
        });
    }

    private void initData() {
        // A new pager has no page yet, also when the fragment's view is made again.
        now_position = -1;
        // Each page is a plain ImageView that is added to the container and returned as the page
        // key, which is why isViewFromObject compares by identity.
        mViewPager.setAdapter(mAdapter = new PagerAdapter()
        {
            private AsyncBitmapLoader asyncBitmapLoader;

            @Override
            public boolean isViewFromObject(View view, Object o)
            {
                return view == o;
            }

            @Override
            public int getCount()
            {
                // With an empty recommends list no page is built, and the name and list keep their
                // layout defaults.
                return recommends.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object)
            {
                // Removes the same ImageView that instantiateItem returned for the page.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position)
            {
                ImageView view = new ImageView(getActivity());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), HomeXiMeiVipComboDetailsActivity.class);
                        intent.putExtra("fuwu_name", String.valueOf(recommends.get(position).getItem_name()));
                        intent.putExtra("combo_id", String.valueOf(recommends.get(position).getCombo_id()));
                        startActivity(intent);
                    }
                });
                // Only a position different from the last one built gets an image load and a list
                // refresh. Building the same position twice in a row leaves the new ImageView
                // without an image.
                if (now_position != position){
                    // An empty photo string shows the bundled banner. A URL that fails to load
                    // shows ycj_logo, as configured on the BitmapUtils instance.
                    if (! recommends.get(position).getItem_photo().equals("")){
                        asyncBitmapLoader = new AsyncBitmapLoader();
                        BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
                        bitmapUtils.configDefaultLoadFailedImage(R.mipmap.ycj_logo);
                        bitmapUtils.display(view,recommends.get(position).getItem_photo());
                    }else {
                        view.setImageResource(R.mipmap.banner);
                    }
                    // The first recommendation's name and items show whether or not a page has a photo.
                    text_tuijian_name.setText(recommends.get(0).getItem_name());
                    items = recommends.get(0).getItems();
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int ii = 0; ii < items.size(); ii ++){
                        Map<String, Object> map = new HashMap<>();
                        map.put("item_name",items.get(ii).getItem_name());
                        map.put("time", items.get(ii).getTime());
                        list.add(map);
                    }
                    lv_hd_tuijian_taocan.setAdapter(new SimpleAdapter(getContext(),
                            list, R.layout.lv_hd_tuijian_taocan_item,
                            new String[] {"item_name","time"},
                            new int[] {R.id.text_tuijian_title,R.id.text_tuijian_num
                            }));
                }
                container.addView(view);
                // Recorded after adding the view so the next call can tell whether it is for the
                // same position.
                now_position = position;
                return view;
            }
        });
        mViewPager.setPageTransformer(true, new ScaleInTransformer());
        //切换推荐套餐时刷新名字和内容
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Rebuilds the item list for the newly selected recommendation. For example,
                // selecting page 2 shows the name of recommends.get(2) and one row per entry in
                // its items list, with item_name bound to text_tuijian_title and time bound to
                // text_tuijian_num.
                text_tuijian_name.setText(recommends.get(position).getItem_name());
                items = recommends.get(position).getItems();
                List<Map<String, Object>> list = new ArrayList<>();
                for (int ii = 0; ii < items.size(); ii ++){
                    Map<String, Object> map = new HashMap<>();
                    map.put("item_name",items.get(ii).getItem_name());
                    map.put("time", items.get(ii).getTime());
                    list.add(map);
                }
                lv_hd_tuijian_taocan.setAdapter(new SimpleAdapter(getContext(),
                        list, R.layout.lv_hd_tuijian_taocan_item,
                        new String[] {"item_name","time"},
                        new int[] {R.id.text_tuijian_title,R.id.text_tuijian_num
                        }));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //给GirdView设置数据
        taocanItems = getTaocanItems();
        // The list passed here is the same object that getView indexes through taocanItems, so the
        // count and the rows always agree.
        adapter = new MyGridAdapter(getActivity(), taocanItems);
        gv_huiyuan_taocan.setAdapter(adapter);
        gv_huiyuan_taocan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes comboes directly, which works because the grid rows
                // were built from comboes in order.
                Intent intent = new Intent(getActivity(), HomeXiMeiVipComboDetailsActivity.class);
                intent.putExtra("fuwu_name", String.valueOf(comboes.get(position).getItem_name()));
                intent.putExtra("combo_id", String.valueOf(comboes.get(position).getCombo_id()));
                startActivity(intent);
            }
        });
    }
    /**
     * Must run before initData, which uses the pager, list and grid found here. It reads
     * recommends, so it can only run after a successful parse.
     */
    private void initView() {
        //用车推荐套餐的名字
        text_tuijian_name = (TextView) view.findViewById(R.id.text_tuijian_name);
        //用车推荐套餐的内容
        lv_hd_tuijian_taocan = (ListViewForScrollView) view.findViewById(R.id.lv_hd_tuijian_taocan);
        mViewPager = (ViewPager) view.findViewById(R.id.id_viewpager);
        mViewPager.setPageMargin(0);//设置page间间距，自行根据需求设置
        // With the limit equal to the number of recommendations, the pager keeps every page alive
        // after it is first built, so pages are not destroyed and rebuilt while the user pages
        // through.
        mViewPager.setOffscreenPageLimit(recommends.size());//限制页面左右保存页面的数量
        //会员套餐列表
        gv_huiyuan_taocan = (GridView) view.findViewById(R.id.gv_huiyuan_taocan);
        gv_huiyuan_taocan.setFocusable(false);

    }
    /**
     * Inflates one cell per combo and reuses cells through a ViewHolder stored in the view's tag.
     * Each call to getView loads the image again into the reused ImageView.
     */
    private class MyGridAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        List<Map<String, Object>> listInfo = null;
        private AsyncBitmapLoader asyncBitmapLoader;

        public MyGridAdapter(Context context, List<Map<String, Object>> listInfo) {
            //LayoutInflater类是代码中使用加载布局的类，由于是抽象类，不能直接new对象来获取，需要通过此方法获得实例对象，或调用Activity.getLayoutInflater()
            inflater = LayoutInflater.from(context);
            this.listInfo = listInfo;
            asyncBitmapLoader = new AsyncBitmapLoader();

        }

        public int getCount() {
            return listInfo.size();
        }

        public Object getItem(int i) {
            return listInfo.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled view without a tag is treated as new and inflated again.
            if (convertView != null && convertView.getTag() != null) {// 复用已有的视图
                viewHolder = (ViewHolder) convertView.getTag();
            } else {// 新建视图
                convertView = inflater.inflate(R.layout.home_ximei_vip_combo_hd_gv_item, null);
                viewHolder = new ViewHolder();
                viewHolder.gv_img = (ImageView) convertView.findViewById(R.id.gv_img);
                viewHolder.text_taocan_title = (TextView)convertView.findViewById(R.id.text_taocan_title);
                int screenHeight = LoginActivity.screenHeight;
                int screenWidth = LoginActivity.screenWidth;
                //按屏幕尺寸设置图片的大小
                RelativeLayout.LayoutParams linearParams_title = (RelativeLayout.LayoutParams) viewHolder.gv_img.getLayoutParams(); //取控件gv_img当前的布局参数
                // Integer arithmetic truncates. For example, 1920 × 120 / 765 =
                // 301 px.
                linearParams_title.height = screenHeight * 120 /765; //当控件的高强制设成 屏幕高的120/765
                linearParams_title.width = screenWidth; //当控件的宽强制设成 屏幕宽
                viewHolder.gv_img.setLayoutParams(linearParams_title); //使设置好的布局参数应用到控件gv_img上

                convertView.setTag(viewHolder);
            }
            //设置图片
            final String url = String.valueOf(taocanItems.get(position).get("gv_img"));
            BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
            bitmapUtils.configDefaultLoadFailedImage(R.mipmap.ycj_logo);
            bitmapUtils.display(viewHolder.gv_img,url);
            viewHolder.text_taocan_title.setText((String) taocanItems.get(position).get("text_taocan_title"));

            return convertView;
        }

        public class ViewHolder {
            public ImageView gv_img;
            public TextView text_taocan_title;
            public TextView text_buy_taocan;
        }
    }
    /**
     * Creates one map per combo: "gv_img" holds the photo URL and "text_taocan_title" holds the
     * name. An empty comboes list gives an empty grid.
     */
    private List<Map<String, Object>> getTaocanItems() {
        List<Map<String, Object>> taocanItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < comboes.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("gv_img", comboes.get(i).getItem_photo());
            map.put("text_taocan_title", comboes.get(i).getItem_name());
            taocanItems.add(map);
        }
        return taocanItems;
    }

}
