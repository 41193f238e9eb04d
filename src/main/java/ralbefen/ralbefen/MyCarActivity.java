/*
 * Shows the signed-in user's cars in a list fetched from YcjUrl.URL plus /car/carList, with a
 * detail screen on row tap, an edit screen from each row's edit button and an add-car button.
 * getCarItems runs in onCreate and again in every onResume, so the list is fetched again whenever
 * the screen comes back, for example after adding or editing a car. Views are looked up and
 * listeners attached only inside the request callback, by initView and then initData, so none of
 * the widget fields are set until the first reply arrives. The parsed cars are kept in ximei_data
 * and handed to the private MyAdapter, which binds one row per car.
 */
package ralbefen.ralbefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import model.MyCarModel;

import tools.ShowLoginDialog;
import tools.StatusBarUtils;

import utils.YcjUrl;

public class MyCarActivity extends AppCompatActivity {

    private List<Map<String, Object>> carItems;
    private TextView text_title;
    /**
     * Copied from LoginActivity's static fields in initView; this class uses them only to size the
     * top bar.
     */
    private int screenWidth, screenHeight;
    private LinearLayout linear_top;
    private LinearLayout layout_back;
    private List<MyCarModel.CarMessageModel> ximei_data;
    private ListView lv_choose_car;
    private MyAdapter adapter;
    private LinearLayout ll_add_new_car;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_car_activity);
        // getSupportActionBar returns null when the theme has no action bar, hence the check
        // before hiding it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        getCarItems();

    }

    /**
     * Must run after initView, which assigns layout_back and ll_add_new_car; without it both calls
     * throw on null. Each reply calls it again and replaces the previous listeners.
     */
    private void initData() {
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCarActivity.this.finish();
            }
        });
        //添加新车
        ll_add_new_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same screen as a row's edit button, but with only a title extra and no
                // choose_car extra.
                Intent intent = new Intent(MyCarActivity.this,HomeXiMeiWriteDataAddCarActivity.class);
                intent.putExtra("title", "添加车辆");
                startActivity(intent);
            }
        });
    }

    /**
     * Runs from the request callback, so the lookups, the top bar sizing and the list click
     * listener are all redone on every reply.
     */
    private void initView() {
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // The top bar is 7% of the screen height, truncated to an int: 1920 px gives 1920 * 0.07 =
        // 134.4, stored as 134.
        linearParams_title.height = (int) ((float) screenHeight * 0.07);
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        lv_choose_car = (ListView) findViewById(R.id.lv_choose_car);
        text_title = (TextView) findViewById(R.id.text_title);
        ll_add_new_car = (LinearLayout) findViewById(R.id.ll_add_new_car);

        //车辆选择列表监听
        lv_choose_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCarActivity.this, MyCarDetailsActivity.class);
                Bundle bundle = new Bundle();
                // Sends the tapped car under the key choose_car, which MyCarDetailsActivity reads
                // back with getSerializableExtra. position indexes ximei_data, the same list the
                // adapter wraps, so row and car match.
                bundle.putSerializable("choose_car", (Serializable) ximei_data.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_add),18);
        YcjUrl.setTextSize(text_title,20);

    }


    /**
     * If YcjUrl.isLoggedOut returns true, only the login dialog is shown. No request is sent and no
     * views are bound. user_id falls back to "" when it is missing from the private "userInfo"
     * preferences.
     */
    private void getCarItems() {
        if (YcjUrl.isLoggedOut(this)) {
            ShowLoginDialog.loginDialog(this);
        } else {
            SharedPreferences userInfo = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            String user_id = userInfo.getString("user_id", "");
            // user_id goes as a form body field of a POST to this path.
            String url_check_login = YcjUrl.URL + "/car/carList";
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("user_id", user_id);

            // Both outcomes call initView and initData, so the screen is wired up even when the
            // request fails or returns no cars.
            http.send(HttpRequest.HttpMethod.POST, url_check_login,params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    System.out.println("返回的json字符串：" + info.result);
                    MyCarModel carModel = YcjUrl.fromJson(info.result, MyCarModel.class);
                    // An empty or non-JSON reply is handled as a failed request.
                    if (carModel == null) {
                        // Reuses onFailure with a null exception, so a bad reply binds the views
                        // and logs the same way a network failure does.
                        onFailure(null, info.result);
                        return;
                    }
                    ximei_data = carModel.getData();
                    // With at least one car a new adapter is bound. Otherwise the adapter is
                    // cleared, so rows left by an earlier reply disappear, and a toast reports
                    // that there are no cars.
                    if (ximei_data != null && ximei_data.size() >= 1) {
                        initView();
                        initData();
                        // A new adapter per reply, wrapping ximei_data itself, so the rows and the
                        // list click listener read the same objects.
                        adapter= new MyAdapter(MyCarActivity.this,ximei_data);
                        lv_choose_car.setAdapter(adapter);
                    } else {
                        initView();
                        initData();
                        lv_choose_car.setAdapter(null);
                        YcjUrl.showToast(MyCarActivity.this,"当前没有车辆信息");
                    }
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    // The list keeps whatever adapter an earlier reply set, because nothing in
                    // this path clears it.
                    initView();
                    initData();
                    System.out.println("车辆信息获取失败！");
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every return to the screen; the callback then rebinds the views and the
        // adapter.
        getCarItems();
    }


    /**
     * Binds one row per car from fuwuItems with the view-holder pattern; getItemId returns the row
     * position.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private ViewHolderCar holderComment;
        private LayoutInflater inflater;
        private List<MyCarModel.CarMessageModel> fuwuItems;
        private boolean hasChecked[];
        public Map<Integer, Boolean> isChecked;

        /**
         * Keeps the given list by reference, so the adapter shows the same objects that ximei_data
         * holds.
         */
        public MyAdapter(Context context, List<MyCarModel.CarMessageModel> fuwuItems) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.fuwuItems = fuwuItems;
        }

        @Override
        public int getCount() {
            return fuwuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return fuwuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Inflates a row and caches its child views only when no recycled row is offered. Every
         * bind then rewrites the image, texts and edit listener, so nothing from a recycled row's
         * previous car remains.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolderCar holder;
            if (convertView == null) {
                //获得ViewHolder对象
                holder = new ViewHolderCar();
                //导入布局并赋值给convertview
                convertView = inflater.inflate(R.layout.home_ximei_write_data_choose_car_lv_item, null);
                //初始化组件
                holder.img_car = (ImageView) convertView.findViewById(R.id.img_car);
                holder.text_car_number = (TextView) convertView.findViewById(R.id.text_car_number);
                holder.text_chepai_color = (TextView) convertView.findViewById(R.id.text_chepai_color);
                holder.text_shibie = (TextView) convertView.findViewById(R.id.text_shibie);
                holder.text_fadongji = (TextView) convertView.findViewById(R.id.text_fadongji);
                holder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
                holder.tv_b = (TextView) convertView.findViewById(R.id.tv_b);
                holder.tv_a = (TextView) convertView.findViewById(R.id.tv_a);

                // Sizes are set only when a row is inflated; a recycled row keeps the sizes it
                // already has.
                YcjUrl.setTextSize(holder.text_car_number, 16);
                YcjUrl.setTextSize(holder.text_chepai_color, 16);
                YcjUrl.setTextSize(holder.text_fadongji, 14);
                YcjUrl.setTextSize(holder.text_shibie, 14);
                YcjUrl.setTextSize(holder.tv_b, 14);
                YcjUrl.setTextSize(holder.tv_a, 14);



                //保存holderComment
                convertView.setTag(holder);
            } else {
                //获取holderComment
                holder = (ViewHolderCar) convertView.getTag();
            }
            //再加载数据

            if (!fuwuItems.get(position).getXc_img().equals("")) {
                // getXc_img must be non-null, since equals on null throws. The bitmap is loaded
                // off the main thread on every bind, recycled rows included.
                new BitmapUtils(context).display(holder.img_car, fuwuItems.get(position).getXc_img());
            } else {
                // Resets a recycled row's image, which may still show another car's picture.
                holder.img_car.setImageResource(R.mipmap.qichemoren);
            }

            holder.text_car_number.setText(fuwuItems.get(position).getCar_number());
            holder.text_chepai_color.setText(fuwuItems.get(position).getCar_brand());
            holder.text_shibie.setText(fuwuItems.get(position).getCar_identity());
            holder.text_fadongji.setText(fuwuItems.get(position).getEngine_number());

            //编辑车辆信息
            holder.ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set again on every getView, so it captures this bind's
                    // position rather than the one the recycled row had before. It sends the car
                    // under choose_car together with a title.
                    Intent intent = new Intent(MyCarActivity.this, HomeXiMeiWriteDataAddCarActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "编辑");
                    bundle.putSerializable("choose_car", (Serializable) fuwuItems.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Holds a row's child views in the row's tag, so findViewById runs once per inflated row
         * and not on every bind.
         */
        class ViewHolderCar {
            ImageView img_car;
            TextView text_car_number;
            TextView text_chepai_color;
            TextView text_shibie;
            TextView text_fadongji;
            LinearLayout ll_edit;
            TextView tv_b;
            TextView tv_a;
        }

    }
}
