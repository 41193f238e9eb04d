/*
 * Shows a rotating image banner loaded from the server and, when YcjUrl.isLoggedOut reports false,
 * the user's cars fetched by a POST to /car/carList. onCreateView inflates the layout, binds views
 * with initView and wires click listeners with initData before any request is sent; the car
 * callbacks then bind, wire and set an adapter again. Tapping a car row opens
 * HomeWeiZhangQueryActivity with its plate, frame and engine numbers, the add button opens
 * HomeWeiZhangAddCarActivity, and tapping a banner image opens WebActivity with that image's link.
 * ximei_data is shared by the response callback, the row click listener and the adapter, and
 * linkUrlList is shared by the image callback and the banner click listener.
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
import android.widget.Button;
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

import model.MyCarModel;
import model.SplashModel;

import tools.BannerRollHeaderView;
import tools.ListViewForScrollView;

import utils.YcjUrl;

public class HomeWeizhangFragment extends Fragment {
    private View view;
    private LinearLayout ll_banner;
    private List<Map<String, Object>> listItems;
    private ListViewForScrollView lv_weizhang;
    private MyAdapter adapter;
    /**
     * Car list from the latest successful response; the row click listener indexes it by list
     * position, so it must be the same list the adapter shows.
     */
    private List<MyCarModel.CarMessageModel> ximei_data;
    private List<SplashModel.ImgModel> splashData;
    private ArrayList<String> imgUrlList;
    /**
     * Parallel to imgUrlList: index i holds the link for banner image i.
     */
    private ArrayList<String> linkUrlList;
    private Button btn_add_new_weizhang_car;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initView and the network callbacks look up child views from it
        // later.
        view = inflater.inflate(R.layout.home_weizhang_fragment, container, false);
        // Both branches bind views and wire listeners; the only difference is that the car list is
        // requested when isLoggedOut is false.
        if (YcjUrl.isLoggedOut(this.getActivity())) {
            initView();
            initData();
        } else {
            initView();
            initData();
            getCarMessage();
        }
        // The banner request is sent whatever the login state.
        initImg();
        return view;
    }

    private void getCarMessage() {

        //从本地获取用户id
        String user_id = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("user_id", "");
        String url_check_login = YcjUrl.URL + "/car/carList";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id); // 传输参数
        // Sets a 10 * 1000 ms (10 second) cache expiry on this HttpUtils instance only.
        http.configCurrentHttpCacheExpiry(10 * 1000);
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // The response can arrive after the fragment has left its activity; getActivity()
                // is then null, and returning avoids using a null context for toasts and the
                // adapter.
                if (getActivity() == null) return;
                System.out.println("返回的json字符串：" + info.result);
                Gson gson = new Gson();
                MyCarModel carModel = gson.fromJson(info.result, MyCarModel.class);
                ximei_data = carModel.getData();
                // On a null or empty list, the old rows are cleared and a toast is shown.
                if (ximei_data != null && ximei_data.size() >= 1) {

                    // Re-binding and re-wiring is repeatable; the row listener reads ximei_data
                    // only when a row is clicked, so it sees the list just assigned.
                    initView();
                    initData();
                    // The adapter gets the same list reference as ximei_data, so row N in the list
                    // view matches ximei_data.get(N) in the click listener.
                    adapter = new MyAdapter(getActivity(), ximei_data);
                    lv_weizhang.setAdapter(adapter);
                } else {

                    // A null adapter empties the list view.
                    lv_weizhang.setAdapter(null);
                    YcjUrl.showToast(getActivity(), "当前没有车辆信息");


                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {

                // ximei_data and the current adapter are left as they were, so rows from an
                // earlier response stay on screen.
                initView();
                initData();
                YcjUrl.showToast(getActivity(), "网络请求失败！请检查您的网络是否连通！");
                System.out.println("洗美信息获取失败！");
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Returning from another activity, such as the add-car screen, resumes this fragment and
        // fetches the car list again whenever isLoggedOut is false.
        if (!YcjUrl.isLoggedOut(this.getActivity())) {
            // onResume follows onCreateView in the fragment lifecycle, so on first display the car
            // list is requested both from onCreateView and here.
            getCarMessage();
        }
    }

    private void initImg() {

        // City id comes from the "city_id" preferences file and defaults to an empty string.
        String city_id = getActivity().getSharedPreferences("city_id", Context.MODE_PRIVATE).getString("city_id", "");  //从本地获取城市id
        String url_check_login = YcjUrl.URL + "/index/getImage";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();

        // The type parameter is sent as the string "3".
        params.addBodyParameter("type", String.valueOf(3));

        // An empty stored city id is replaced by the value "4".
        if (city_id.equals("")) {

            params.addBodyParameter("city_id", "4");

        } else {

            params.addBodyParameter("city_id", city_id);
        }

        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // Same detached-fragment guard as the car list callback.
                if (getActivity() == null) return;
                System.out.println("返回的json字符串：" + info.result);
                Gson gson = new Gson();
                SplashModel splashModel = gson.fromJson(info.result, SplashModel.class);
                splashData = splashModel.getData();
                // An empty image list shows the network toast and no banner is built.
                if (splashData.size() < 1) {

                    YcjUrl.showToast(getActivity(), "网络异常！请检查您的网络连接");

                } else {

                    // New lists are built on every response so that index i of both lists comes
                    // from the same ImgModel; for example three images give two lists of size
                    // three.
                    imgUrlList = new ArrayList<>();
                    linkUrlList = new ArrayList<>();
                    for (int i = 0; i < splashData.size(); i++) {

                        SplashModel.ImgModel imgModel = splashData.get(i);
                        imgUrlList.add(imgModel.getImages());
                        linkUrlList.add(imgModel.getLink());
                    }
                    initBanner(imgUrlList);
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                YcjUrl.showToast(getActivity(), "网络异常！请检查您的网络连接");
                System.out.println("图片获取失败！");
            }
        });
    }

    private void initBanner(List<String> imgUrlList) {


        // A new banner view is created and appended on each call; initImg is called only from
        // onCreateView, so one banner is added per view creation.
        final BannerRollHeaderView rollHeaderView = new BannerRollHeaderView(getActivity());


        rollHeaderView.setImgUrlData(imgUrlList);
        rollHeaderView.setOnHeaderViewClickListener(new BannerRollHeaderView.HeaderViewClickListener() {
            @Override
            public void HeaderViewClick(int position) {

                // position indexes linkUrlList, the parallel list, and an empty link opens
                // nothing.
                if (linkUrlList != null && !linkUrlList.get(position).equals("")) {

                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", linkUrlList.get(position));
                    startActivity(intent);
                }
            }
        });

        ll_banner.addView(rollHeaderView);
    }

    private void initData() {

        // The clicked position is used directly as an index into ximei_data.
        lv_weizhang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String province_code = ximei_data.get(position).getProvince_code();  //省份名称缩写
                String city_code = ximei_data.get(position).getCity_code();  //城市名称缩写
                String car_number = ximei_data.get(position).getCar_number();  //车牌号
                //车牌号=省+市+车牌值
                String chepaihao = province_code + city_code + car_number;
                String chejiahao = ximei_data.get(position).getCar_identity();  //车架号
                String fadongjihao = ximei_data.get(position).getEngine_number();  //发动机号
                Intent intent = new Intent(getActivity(), HomeWeiZhangQueryActivity.class);


                intent.putExtra("chepaihao", chepaihao);
                // An empty frame or engine number is sent as "-1", so the query screen always
                // receives both extras.
                if (!chejiahao.equals("")) {
                    intent.putExtra("chejiahao", chejiahao);
                } else {
                    intent.putExtra("chejiahao", "-1");
                }
                if (!fadongjihao.equals("")) {
                    intent.putExtra("fadongjihao", fadongjihao);
                } else {
                    intent.putExtra("fadongjihao", "-1");
                }
                startActivity(intent);
            }
        });

        btn_add_new_weizhang_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), HomeWeiZhangAddCarActivity.class);
                // The title extra is fixed to the add-car text.
                intent.putExtra("title", "添加车辆");
                startActivity(intent);
            }
        });
    }

    private void initView() {
        // Can be called again after every response; each call finds the same ids in the same
        // inflated view.
        ll_banner = (LinearLayout) view.findViewById(R.id.ll_banner);

        lv_weizhang = (ListViewForScrollView) view.findViewById(R.id.lv_weizhang);

        btn_add_new_weizhang_car = (Button) view.findViewById(R.id.btn_add_new_weizhang_car);


    }

    //模拟数据
    private List<Map<String, Object>> getListItems() {
        // Builds two identical rows of fixed sample values, keyed by the item layout's TextView id
        // names.
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 2; i++) {

            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("text_car_number", "苏E 88888");
            listItem.put("text_chepai_color", "奔驰·黑色");
            listItem.put("text_car_type", "轿车");
            listItem.put("text_shibie", "6666666");
            listItem.put("text_fadongji", "123456");
            listItems.add(listItem);
        }

        return listItems;
    }

    /**
     * Renders each CarMessageModel of the given list into one row using the
     * home_weizhang_fragment_lv_weizhang_item layout.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater listContainer;
        private List<MyCarModel.CarMessageModel> listItems;
        private boolean[] hasChecked;
        private ViewHolder holder;
        public Map<Integer, Boolean> isChecked;


        public MyAdapter(Context context, List<MyCarModel.CarMessageModel> listAppend) {
            this.context = context;
            listContainer = LayoutInflater.from(context);
            this.listItems = listAppend;
            // Sized from getCount at construction, so the list passed in must not be null.
            this.hasChecked = new boolean[getCount()];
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
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //自定义视图
            ViewHolder holder;
            // Views are looked up and text sizes set only when a row is inflated; a recycled row
            // gets its holder back from the tag, so these steps run once per row view.
            if (convertView == null) {
                convertView = listContainer.inflate(R.layout.home_weizhang_fragment_lv_weizhang_item, null);
                holder = new ViewHolder();

                holder.text_car_number = (TextView) convertView.findViewById(R.id.text_car_number);
                holder.text_chepai_color = (TextView) convertView.findViewById(R.id.text_chepai_color);
                holder.text_car_type = (TextView) convertView.findViewById(R.id.text_car_type);
                holder.text_shibie = (TextView) convertView.findViewById(R.id.text_shibie);
                holder.text_fadongji = (TextView) convertView.findViewById(R.id.text_fadongji);

                holder.text_leix = (TextView) convertView.findViewById(R.id.text_leix);
                holder.tv_shibie = (TextView) convertView.findViewById(R.id.tv_shibie);
                holder.tv_fdj = (TextView) convertView.findViewById(R.id.tv_fdj);

                YcjUrl.setTextSize(holder.text_car_number, 16);
                YcjUrl.setTextSize(holder.text_chepai_color, 16);


                YcjUrl.setTextSize(holder.text_leix, 13);
                YcjUrl.setTextSize(holder.text_car_type, 13);
                YcjUrl.setTextSize(holder.tv_shibie, 13);
                YcjUrl.setTextSize(holder.text_shibie, 13);
                YcjUrl.setTextSize(holder.text_fadongji, 13);
                YcjUrl.setTextSize(holder.tv_fdj, 13);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // Plate text is province code, city code and car number joined, matching the string
            // sent by the click listener.
            String carNum = listItems.get(position).getProvince_code() + listItems.get(position).getCity_code() + listItems.get(position).getCar_number();

            holder.text_car_number.setText(carNum);  //车牌号

            String car_brand = listItems.get(position).getCar_brand();
            // An empty brand shows the "暂无数据" placeholder; frame and engine numbers below follow
            // the same rule.
            if (!car_brand.equals("")) {
                holder.text_chepai_color.setText(car_brand); //车辆品牌
            } else {
                holder.text_chepai_color.setText("暂无数据"); //车辆品牌
            }
            // The type text is the same fixed value for every row, whatever the car data holds.
            holder.text_car_type.setText("轿车");  //固定轿车

            String car_shibiehao = listItems.get(position).getCar_identity();
            if (!car_shibiehao.equals("")) {
                holder.text_shibie.setText(car_shibiehao); //车架号
            } else {
                holder.text_shibie.setText("暂无数据"); //车架号
            }

            String car_fadongjihao = listItems.get(position).getEngine_number();  //发动机号
            if (!car_fadongjihao.equals("")) {
                holder.text_fadongji.setText(car_fadongjihao); //发动机号
            } else {
                holder.text_fadongji.setText("暂无数据"); //发动机号
            }

            return convertView;
        }

        /**
         * Holds the row's TextViews found once at inflation; text_leix, tv_shibie and tv_fdj only
         * get a text size set and keep the text from the layout.
         */
        class ViewHolder {
            public TextView text_car_number;  //车牌号
            public TextView text_chepai_color;
            public TextView text_car_type;
            public TextView text_shibie;
            public TextView text_fadongji;

            public TextView text_leix;
            public TextView tv_shibie;
            public TextView tv_fdj;

        }

    }


}
