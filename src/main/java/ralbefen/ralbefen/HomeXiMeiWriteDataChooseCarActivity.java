/*
 * Lets the user pick one of their saved cars and hand it back to the screen that opened this one.
 * getCarItems posts the stored user id to the car list endpoint and runs from both onCreate and
 * onResume, so the list is fetched when the screen first shows and again each time it returns to
 * the front, for example after the add or edit screen closes. Views are looked up and listeners
 * attached only inside the request callbacks, always by initView before initData. A row tap
 * returns the chosen car with result code 1002 and closes the screen, while the add row and each
 * row's edit area open HomeXiMeiWriteDataAddCarActivity.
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

/**
 * 洗美-->选择车型
 */
public class HomeXiMeiWriteDataChooseCarActivity extends AppCompatActivity {

    private LinearLayout linear_top,layout_back;
    private ListView lv_choose_car;
    private MyAdapter adapter;
    private List<Map<String,Object>> carItems;
    private TextView text_title;
    private LinearLayout ll_add_new_car;
    //上个页面和上上个页面传值的requestcode,用来判断数据来自哪个页面
    private int resultCode = 1002;
    /**
     * Copied from LoginActivity's static fields in initView and used only to size the top bar.
     */
    private int screenHeight, screenWidth;
    //车辆列表数据
    private List<MyCarModel.CarMessageModel> ximei_data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_ximei_write_data_choose_car_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);//第二个参数，就是着色的颜色id值
        // Nothing is bound here; the views and click listeners are set up later, when the request
        // started by getCarItems answers.
        getCarItems();
    }
    //点击事件
    private void initData() {
        //返回键
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the car form with the title 添加车辆 and no car attached; the edit area in each row
        // opens the same form with 编辑 and the car under choose_car.
        ll_add_new_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeXiMeiWriteDataChooseCarActivity.this, HomeXiMeiWriteDataAddCarActivity.class);
                intent.putExtra("title", "添加车辆");
                startActivity(intent);
            }
        });
    }

    //初始化
    private void initView() {
        //获取LoginActivity中传过来的手机屏幕的宽和高
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        linear_top = (LinearLayout)findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams(); //取控件linear_top当前的布局参数
        // The top bar height is 7% of the screen height, truncated to an int: a 1920 px screen
        // gives 1920 * 0.07 = 134.4, so 134 px.
        linearParams_title.height =(int)(screenHeight*0.07);// 控件的高强制设成
        linearParams_title.width = screenWidth;// 控件的宽强制设成
        linear_top.setLayoutParams(linearParams_title);

        layout_back = (LinearLayout)findViewById(R.id.layout_back);
        lv_choose_car = (ListView)findViewById(R.id.lv_choose_car);
        text_title = (TextView)findViewById(R.id.text_title);
        ll_add_new_car = (LinearLayout)findViewById(R.id.ll_add_new_car);
        // position is used directly as an index into ximei_data, which works because the adapter
        // is built from that same list in onSuccess.
        lv_choose_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //携带车辆信息
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The cast throws ClassCastException at run time if CarMessageModel does not
                // implement Serializable; the car travels under the key choose_car.
                bundle.putSerializable("choose_car",(Serializable) ximei_data.get(position));
                intent.putExtras(bundle);
                // resultCode holds 1002, so the calling screen receives that value as the result
                // code together with this Intent.
                setResult(resultCode, intent);
                finish();
            }
            });

        TextView tv_add = (TextView) findViewById(R.id.tv_add);
        YcjUrl.setTextSize(tv_add, 18);
        YcjUrl.setTextSize(text_title,20);
    }
    //获取车辆信息
    private void getCarItems() {
        // When isLoggedOut reports true, only the login dialog is shown. No request is sent, and
        // initView and initData never run.
        if (YcjUrl.isLoggedOut(this)) {
            ShowLoginDialog.loginDialog(this);
        }
        else{
            // user_id falls back to an empty string when none is stored, and that value is posted
            // as is.
            SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            final String user_id = sharedPreferences.getString("user_id", "");
            final String url_check_login = YcjUrl.URL + "/car/carList";
            final HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("user_id", user_id);
            // The request is asynchronous: getCarItems returns at once, and the screen has no
            // bound views until one of the callbacks below runs.
            http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    System.out.println("返回的json字符串：" + info.result);
                    //使用gson解析json数据
                    MyCarModel carModel = YcjUrl.fromJson(info.result, MyCarModel.class);
                    // An empty or non-JSON reply is handled as a failed request.
                    if (carModel == null) {
                        // Calling onFailure directly passes a null HttpException; onFailure never
                        // reads error, so it only binds the views and shows the network toast.
                        onFailure(null, info.result);
                        return;
                    }
                    ximei_data = carModel.getData();
                    // Null and empty data are handled alike. Views and listeners are still bound,
                    // the list is emptied and a toast is shown.
                    if (ximei_data == null || ximei_data.size()<1) {
                        initView();
                        initData();
                        // Clearing the adapter drops rows left over from an earlier successful
                        // fetch made by onCreate or a previous onResume.
                        lv_choose_car.setAdapter(null);
                        YcjUrl.showToast(HomeXiMeiWriteDataChooseCarActivity.this,"当前没有车辆信息");
                    }
                    else {
                        initView();
                        initData();
                        // A new adapter is built for each response, and it keeps a reference to
                        // ximei_data itself rather than a copy.
                        adapter = new MyAdapter(HomeXiMeiWriteDataChooseCarActivity.this,ximei_data);
                        lv_choose_car.setAdapter(adapter);
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                    // A failure still binds the views so the back and add buttons work, but it
                    // leaves any adapter from an earlier success in place.
                    initView();
                    initData();
                    YcjUrl.showToast(HomeXiMeiWriteDataChooseCarActivity.this, "网络请求失败！请检查您的网络是否连通！");
                    System.out.println("车辆信息获取失败！");
                }
            });
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refetches whenever the screen comes back to the front. On first start this runs right
        // after onCreate, so when logged in two requests go out, and each answer calls initView
        // and initData again.
        getCarItems();
    }
    //车辆列表的适配器
    private class MyAdapter extends BaseAdapter {
        //使用Context必须的引用
        private Context context;
        private LayoutInflater inflater;
        /**
         * The same list object that was passed in; getCount, getItem and getView all index into
         * it.
         */
        private List<MyCarModel.CarMessageModel> fuwuItems;
        //记录ChekBox的选择
        public Map<Integer, Boolean> isChecked;
        private boolean[] hasChecked;
        /**
         * The holder of the row currently being bound; it is reassigned on every getView, so it is
         * only meaningful inside that call.
         */
        private ViewHolderCar holderComment;

        //构造函数的重载
        public  MyAdapter(Context context,List<MyCarModel.CarMessageModel> fuwuItems) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.fuwuItems = fuwuItems;
        }

        public int getCount() {

            return fuwuItems.size();
        }

        public Object getItem(int position) {
            return fuwuItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when the ListView has none to recycle; the holder stored
            // as the tag lets recycled rows skip the findViewById lookups.
            if (convertView == null) {

                // Inflating with a null parent means the layout_ attributes on the item's root
                // view in XML are not applied.
                convertView = inflater.inflate(R.layout.home_ximei_write_data_choose_car_lv_item,
                        null);
                holderComment = new ViewHolderCar();


                holderComment.img_car = (ImageView) convertView.findViewById(R.id.img_car);
                holderComment.text_car_number = (TextView) convertView.findViewById(R.id.text_car_number);
                holderComment.text_chepai_color = (TextView) convertView.findViewById(R.id.text_chepai_color);
                holderComment.text_shibie = (TextView) convertView.findViewById(R.id.text_shibie);
                holderComment.text_fadongji = (TextView) convertView.findViewById(R.id.text_fadongji);
                holderComment.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
                holderComment.tv_b = (TextView) convertView.findViewById(R.id.tv_b);
                holderComment.tv_a = (TextView) convertView.findViewById(R.id.tv_a);
                YcjUrl.setTextSize(holderComment.text_car_number, 16);
                YcjUrl.setTextSize(holderComment.text_chepai_color, 16);
                YcjUrl.setTextSize(holderComment.text_fadongji, 14);
                YcjUrl.setTextSize(holderComment.text_shibie, 14);
                YcjUrl.setTextSize(holderComment.tv_b, 14);
                YcjUrl.setTextSize(holderComment.tv_a, 14);
                convertView.setTag(holderComment);
            } else {
                holderComment = (ViewHolderCar)convertView.getTag();
            }
            // An empty xc_img falls back to the bundled default picture, and any other value is
            // handed to BitmapUtils as an image address. Setting the image in both branches keeps
            // a recycled row from showing the previous car's picture.
            if (!fuwuItems.get(position).getXc_img().equals("")) {
                new BitmapUtils(context).display(holderComment.img_car, fuwuItems.get(position).getXc_img());
            }
            else {
                holderComment.img_car.setImageResource(R.mipmap.qichemoren);
            }
            holderComment.text_car_number.setText(fuwuItems.get(position).getCar_number());
            holderComment.text_chepai_color.setText(fuwuItems.get(position).getCar_brand());
            holderComment.text_shibie.setText(fuwuItems.get(position).getCar_identity());
            holderComment.text_fadongji.setText(fuwuItems.get(position).getEngine_number());
            // A fresh listener is attached on every bind so it captures this row's position, and a
            // recycled view always edits the car it currently shows.
            holderComment.ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeXiMeiWriteDataChooseCarActivity.this, HomeXiMeiWriteDataAddCarActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "编辑");
                    bundle.putSerializable("choose_car",(Serializable) fuwuItems.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views; tv_a and tv_b are only resized in getView and are never
         * given text.
         */
        class ViewHolderCar {
            ImageView img_car;
            TextView text_car_number;
            TextView text_chepai_color;
            TextView tv_a;
            TextView tv_b;
            TextView text_shibie;
            TextView text_fadongji;
            LinearLayout ll_edit;

        }
    }
}
