/*
 * Shows a list of community-circle posts. onCreateView inflates the layout and immediately POSTs
 * the stored user_id with page 1 and pagesize 20. Widget lookup (initView) and listener wiring
 * (initData) run only inside the response callbacks, in that order, because initData uses the
 * views that initView finds. A non-empty result is bound to MyAdapter, which keeps a per-position
 * like flag and adjusts like counts locally. It sends a like request only when a post goes from
 * unliked to liked.
 */
package ralbefen.ralbefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import model.SheQuanListModel;

import org.json.JSONException;
import org.json.JSONObject;

import tools.AsyncBitmapLoader;
import tools.ListViewForScrollView;

import utils.DateUtils;
import utils.YcjUrl;

/**
 * 社圈
 */
public class ShequanFragment extends Fragment {
    private LinearLayout linear_top;
    private LinearLayout ll_type;
    private ImageView img_life;
    private ImageView img_phone;
    private LinearLayout layout_back;
    private ListViewForScrollView lv_shequan;
    private LinearLayout ll_life_pay;
    private LinearLayout ll_phone_pay;
    /**
     * Copied from LoginActivity's static fields in initView. MyAdapter reads them when sizing
     * rows, and it is only created after initView has run.
     */
    private int screenHeight;
    private int screenWidth;
    private List<Map<String, Object>> listItems;
    private Integer[] imgeIDs = {
            R.mipmap.banner, R.mipmap.banner,
            R.mipmap.banner, R.mipmap.banner
    };
    /**
     * Holds the last fetched posts. The same list backs both the adapter and the item-click
     * handler, so a list position is also an index into this list.
     */
    private List<SheQuanListModel.ListModel> sqlistModel;
    private int page = 1;// 分页页码
    private int pagesize = 20;// 每页数据量
    /**
     * Overwritten by every like response with that response's "code" string.
     */
    private String code_login;
    /**
     * The inflated root, kept so initView can look up child views after the network callback
     * fires.
     */
    private View view;
    private ArrayList<Map<String, Object>> listSqItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.shequan_fragment, container, false);
        // Fires the request before any child views are bound. Until a callback runs, the list has
        // no adapter and the buttons have no listeners.
        getSheQuanListItems();
        return view;
    }

    /**
     * Must run after initView, since every listener here is attached to a field that initView
     * assigns.
     */
    private void initData() {
        lv_shequan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Passes the clicked post's id as the "sq_id" string extra, so the detail screen
                // can fetch its own data.
                Intent intent = new Intent(getActivity(), ShequanDetailActivity.class);
                //将社圈id传递过去，然后去后台请求数据
                String sq_id = String.valueOf(sqlistModel.get(position).getId());
                intent.putExtra("sq_id", sq_id);
                startActivity(intent);
            }
        });

        // The life-pay and phone-pay rows both just show the same not-yet-available toast.
        ll_life_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                YcjUrl.showToast(getActivity(), "该服务暂未开放！");
            }
        });
        ll_phone_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                YcjUrl.showToast(getActivity(), "该服务暂未开放！");
            }
        });
    }

    /**
     * Sizes the header widgets relative to the screen, using a 1334-pixel-tall reference design.
     */
    private void initView() {
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        linear_top = (LinearLayout) view.findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // The top bar gets 7% of the screen height. For example, 1334 × 0.07 = 93.38, truncated to
        // 93.
        linearParams_title.height = (int) (screenHeight * 0.07);
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);

        ll_type = (LinearLayout) view.findViewById(R.id.ll_type);
        LinearLayout.LayoutParams linearParams_ll_type = (LinearLayout.LayoutParams) ll_type.getLayoutParams();
        // screenHeight × 99 is integer math and the division is float. For a 1920 screen: 190080 /
        // 1334 = 142.49, so the height is 142.
        linearParams_ll_type.height = (int) (screenHeight * 99 / 1334f);
        linearParams_ll_type.width = screenWidth;
        ll_type.setLayoutParams(linearParams_ll_type);

        img_life = (ImageView) view.findViewById(R.id.img_life);
        LinearLayout.LayoutParams linearParams_img_life = (LinearLayout.LayoutParams) img_life.getLayoutParams();
        // Width and height both come from screenHeight, so the icon stays square. On a 1920
        // screen: 86400 / 1334 = 64.77, giving 64.
        linearParams_img_life.height = (int) (screenHeight * 45 / 1334f);
        linearParams_img_life.width = (int) (screenHeight * 45 / 1334f);
        img_life.setLayoutParams(linearParams_img_life);

        img_phone = (ImageView) view.findViewById(R.id.img_phone);
        // Reuses the same LayoutParams instance as img_life, so the two icons share one size
        // object.
        img_phone.setLayoutParams(linearParams_img_life);
        layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
        lv_shequan = (ListViewForScrollView) view.findViewById(R.id.lv_shequan);
        ll_life_pay = (LinearLayout) view.findViewById(R.id.ll_life_pay);
        ll_phone_pay = (LinearLayout) view.findViewById(R.id.ll_phone_pay);
        TextView text_title = (TextView) view.findViewById(R.id.text_title);
        YcjUrl.setTextSize(text_title, 20);
        TextView tv_a = (TextView) view.findViewById(R.id.tv_a);
        YcjUrl.setTextSize(tv_a, 16);
        TextView tv_b = (TextView) view.findViewById(R.id.tv_b);
        YcjUrl.setTextSize(tv_b, 16);
    }

    /**
     * Loads the first page of posts and builds the screen from the response.
     */
    private void getSheQuanListItems() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Falls back to an empty user_id when none is stored, and still sends it.
        String user_id = sharedPreferences.getString("user_id", "");
        String url_check_login = YcjUrl.URL + "/compan/companList";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("page", String.valueOf(page));
        params.addBodyParameter("pagesize", String.valueOf(pagesize));

        // Sets a 10000 ms response-cache expiry on this HttpUtils instance before the request.
        http.configCurrentHttpCacheExpiry(10000);
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Stops here if the fragment is no longer attached. Otherwise the toast and
                // adapter calls would have no Activity.
                if (getActivity() == null) return;
                System.out.println("返回的json字符串：" + responseInfo.result);
                Gson gson = new Gson();
                SheQuanListModel shequanlist = gson.fromJson(responseInfo.result, SheQuanListModel.class);
                // Gson fills the model from the JSON. getData() is null when the payload carries
                // no data list.
                sqlistModel = shequanlist.getData();
                // A null list and an empty list get the same result: views are bound and a
                // centered "no posts" toast is shown, but no adapter is set.
                if (sqlistModel != null) {
                    if (sqlistModel.size() < 1) {
                        initView();
                        initData();
                        Toast toast = Toast.makeText(getActivity(), "当前没有社圈信息", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        initView();
                        initData();
                        lv_shequan.setAdapter(new MyAdapter(getActivity(), sqlistModel));
                    }
                } else {
                    initView();
                    initData();
                    Toast toast = Toast.makeText(getActivity(), "当前没有社圈信息", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a network failure the views and listeners are still initialised, so the
                // screen stays usable without data.
                initView();
                initData();
                YcjUrl.showToast(getActivity(), "网络请求失败！请检查您的网络是否连通！");
                System.out.println("社圈信息获取失败！");
            }
        });
    }

    //自定义的BaseAdapter
    private class MyAdapter extends BaseAdapter {
        private Context context;
        /**
         * This is the same list instance as sqlistModel. Like counts edited here therefore change
         * the fragment's list too.
         */
        private List<SheQuanListModel.ListModel> listItems;//适配器中使用的列表内容
        private LayoutInflater listContainer;//视图容器
        private AsyncBitmapLoader asyncBitmapLoader;//自定义的类，单独提取出来
        private boolean[] hasChecked;//记录收藏点击状态
        //记录每项的选中状态
        private HashMap<Integer, Boolean> isSelected;
        private ViewHolder holder;


        //实例化视图容器，并获取数据集合
        public MyAdapter(Context context, List<SheQuanListModel.ListModel> listItems) {
            this.context = context;
            listContainer = LayoutInflater.from(context);
            this.listItems = listItems;
            // Maps each position to its like state. It is keyed by list index, not by post id.
            isSelected = new HashMap<Integer, Boolean>();
            asyncBitmapLoader = new AsyncBitmapLoader();
            initSelected();
        }

        // 初始化 设置所有checkBox都为未选状态
        private void initSelected() {
            // Puts false for every index from 0 to size−1. This means get(position) never returns
            // null for a shown row, and the Boolean unboxing in getView is valid.
            for (int i = 0; i < listItems.size(); i++) {
                getIsSelected().put(i, false);
            }
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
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
            // Uses the position itself as the id, because rows are identified only by index.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // This local shadows the adapter's holder field. Each row uses its own holder, taken
            // from the view's tag.
            ViewHolder holder;
            //自定义视图
            if (convertView == null) {
                // A new row is built only when there is no recycled view. The image height is
                // 380/1334 of the screen (546 on a 1920 screen), and the image spans the full
                // screen width.
                convertView = listContainer.inflate(R.layout.shequan_lv_item, null);

                holder = new ViewHolder();

                //获取控件对象
                holder.img_shequan_item_img = (ImageView) convertView.findViewById(R.id.img_shequan_item_img);
                LinearLayout.LayoutParams linearParams_img = (LinearLayout.LayoutParams) holder.img_shequan_item_img.getLayoutParams();
                linearParams_img.height = (int) (screenHeight * 380 / 1334f);
                linearParams_img.width = screenWidth;
                holder.img_shequan_item_img.setLayoutParams(linearParams_img);
                holder.text_user_name = (TextView) convertView.findViewById(R.id.text_user_name);
                holder.text_publish_time = (TextView) convertView.findViewById(R.id.text_publish_time);
                holder.cb_collect = (CheckBox) convertView.findViewById(R.id.cb_collect);
                holder.text_collect_number = (TextView) convertView.findViewById(R.id.text_collect_number);
                holder.text_shequan_title = (TextView) convertView.findViewById(R.id.text_shequan_title);
                YcjUrl.setTextSize(holder.text_user_name, 14);
                YcjUrl.setTextSize(holder.text_publish_time, 14);
                YcjUrl.setTextSize(holder.text_collect_number, 14);
                YcjUrl.setTextSize(holder.text_shequan_title, 16);

                //设置控件集到convertView
                convertView.setTag(holder);
            } else {
                // A recycled row reuses the widgets cached in its tag, so findViewById and
                // resizing are skipped.
                holder = (ViewHolder) convertView.getTag();
            }
            //设置图片
            if (listItems.get(position).getImage() == null || listItems.get(position).getImage().equals("")) {
                // A null or empty image string shows the bundled logo instead of loading from the
                // network.
                holder.img_shequan_item_img.setImageResource(R.mipmap.ycj_logo);
            } else {
                YcjUrl.setImg(getActivity(), holder.img_shequan_item_img, listItems.get(position).getImage());
            }
            holder.text_user_name.setText(listItems.get(position).getType_genus());
            // Turns the stored create_time timestamp into a "yyyy-MM-dd HH:mm:ss" text.
            String time = DateUtils.TimeStamp2Date(listItems.get(position).getCreate_time(), "yyyy-MM-dd HH:mm:ss");//将时间戳转成正常日期格式
            holder.text_publish_time.setText(time);
            holder.text_collect_number.setText(listItems.get(position).getLike_number());
            holder.text_shequan_title.setText(listItems.get(position).getName());

            // The listener is replaced on every bind, so a recycled row always acts on its current
            // position, which is captured as final.
            holder.cb_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //true:收藏  false:未收藏
                    if (getIsSelected().get(position)) {
                        // Unliking flips the flag and lowers the count by one, for example "13" →
                        // "12". It changes only local state and sends no request.
                        getIsSelected().put(position, false);
                        setIsSelected(isSelected);
                        //取消收藏
                        String compan_id = String.valueOf(listItems.get(position).getId());
                        String collect_number = listItems.get(position).getLike_number();
                        //取消点赞时数量减一
                        listItems.get(position).setLike_number(String.valueOf(Integer.parseInt(collect_number) - 1));
                        // Rebinding calls setChecked from the map, so the checkbox matches the
                        // stored flag rather than its own toggle.
                        notifyDataSetChanged();
                    } else {
                        getIsSelected().put(position, true);
                        setIsSelected(isSelected);
                        //收藏
                        String compan_id = String.valueOf(listItems.get(position).getId());
                        String collect_number = listItems.get(position).getLike_number();
                        //点赞时数量加一
                        listItems.get(position).setLike_number(String.valueOf(Integer.parseInt(collect_number) + 1));
                        notifyDataSetChanged();
                        // The request is sent after the count is already raised locally. A failed
                        // request does not roll the count back.
                        dianzan(compan_id);
                    }
                }
            });

            // Runs after the listener is set. setChecked does not fire an OnClickListener, so
            // binding a row never toggles a like.
            holder.cb_collect.setChecked(getIsSelected().get(position));
            return convertView;
        }

        //社圈点赞请求
        private void dianzan(String compan_id) {
            // POSTs the current user_id and the post id to the like endpoint, using the same 10000
            // ms cache expiry as the list request.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            String user_id = sharedPreferences.getString("user_id", "");
            String url_check_login = YcjUrl.URL + "/compan/dianzan";
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("user_id", user_id);
            params.addBodyParameter("compan_id", compan_id);

            http.configCurrentHttpCacheExpiry(10000);
            http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    System.out.println("返回的json字符串：" + responseInfo.result);
                    try {
                        JSONObject demoJson = new JSONObject(responseInfo.result);
                        // A response without a "code" key throws JSONException, which is caught
                        // and printed. Any code other than "200" shows no message.
                        code_login = demoJson.getString("code");
                        if (code_login.equals("200")) {
                            YcjUrl.showToast(getActivity(), "点赞成功");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A failed like request is only logged. The locally incremented count and the
                // checked state stay as they are.
                @Override
                public void onFailure(HttpException e, String s) {
                    System.out.println("点赞失败！");
                }
            });
        }

        /**
         * Caches one row's widgets in the view's tag, so that recycled rows skip repeated lookups.
         */
        class ViewHolder {
            ImageView img_shequan_item_img;
            TextView text_user_name;
            TextView text_publish_time;
            CheckBox cb_collect;
            TextView text_collect_number;
            TextView text_shequan_title;
        }
    }
}
