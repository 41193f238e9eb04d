/*
 * Lists the user's coupons and sends a coupon choice back to the screen that opened this one.
 * onCreate only starts getCouponItems, which posts the stored user id to the coupon endpoint;
 * initView and then initData run inside the request callbacks, once a reply or a failure arrives.
 * The confirm button returns result code 1003 with a text under youhuiquan that depends only on
 * the cb_use_coupon checkbox, never on a row, and tapping a row opens the coupon detail screen.
 * The list is fetched once, from onCreate, and no login check runs before the request.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.MyCouponModel;

import tools.StatusBarUtils;

import utils.YcjUrl;

/**
 * 洗美-->选择优惠券
 */
public class HomeXiMeiWriteDataCouponActivity extends AppCompatActivity {

    private LinearLayout linear_top, layout_back;
    private ListView lv_coupon;
    private MyAdapter adapter;
    private List<Map<String, Object>> couponItems;
    private TextView text_ensure;
    private CheckBox cb_use_coupon;
    private ArrayList<Object> dataList ;
    private ArrayList<Object> typeList ;
    //优惠券列表数据
    private List<MyCouponModel.CouponModel> ximei_data;

    private  int screenHeight, screenWidth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_ximei_write_data_coupon_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);//第二个参数，就是着色的颜色id值
        // No views are bound until the request finishes, so until then none of this screen's
        // buttons has a listener.
        getCouponItems();
    }

    //点击事件
    private void initData() {
        // The Intent carries no extras, so the detail screen receives nothing about which row was
        // tapped.
        lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HomeXiMeiWriteDataCouponActivity.this, HomeXiMeiWriteDataCouoponDetailsActivity.class);
                startActivity(intent);
            }
        });
        text_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked cb_use_coupon means no coupon, and the text sent back is 不使用优惠券;
                // unchecked sends the fixed text 使用优惠券123. Both paths use result code 1003 and
                // then finish.
                if (cb_use_coupon.isChecked()) {
                    Intent intent = new Intent();
                    intent.putExtra("youhuiquan", "不使用优惠券");
                    setResult(1003, intent);
                    finish();
                }
                else {
                    Intent intent = new Intent();
                    intent.putExtra("youhuiquan", "使用优惠券123");
                    setResult(1003, intent);
                    finish();
                }
            }
        });

        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
        // The top bar height is 7% of the screen height, truncated: a 2340 px screen gives 163.8,
        // so 163 px.
        linearParams_title.height =(int)(screenHeight*0.07);// 控件的高强制设成
        linearParams_title.width = screenWidth;// 控件的宽强制设成
        linear_top.setLayoutParams(linearParams_title);

        layout_back = (LinearLayout)findViewById(R.id.layout_back);
        lv_coupon = (ListView)findViewById(R.id.lv_coupon);
        cb_use_coupon = (CheckBox)findViewById(R.id.cb_use_coupon);
        text_ensure = (TextView)findViewById(R.id.text_ensure);
        TextView text_title = (TextView)findViewById(R.id.text_title);
        TextView tv_a = (TextView)findViewById(R.id.tv_a);
        YcjUrl.setTextSize(text_title,20);
        YcjUrl.setTextSize(tv_a, 13);
        YcjUrl.setTextSize(text_ensure, 18);
    }
    //获取优惠券数据
    private void getCouponItems() {
        // user_id defaults to an empty string when none is stored, and with no login check first,
        // that empty value is posted as is.
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        final String user_id = sharedPreferences.getString("user_id", "");
        final String url_check_login = YcjUrl.URL + "/user/coupon";
        final HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        http.configCurrentHttpCacheExpiry(1000 * 10);//10秒内，不会重复发送请求，会取缓存,10秒之后去更新数据
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                System.out.println("返回的json字符串：" + info.result);
                //使用gson解析json数据
                Gson gson = new Gson();
                MyCouponModel couponModel = gson.fromJson(info.result,  MyCouponModel.class);
                ximei_data = couponModel.getData();
                // With an empty list the views and listeners are still bound and a toast is shown,
                // but no adapter is set, so the ListView stays empty.
                if (ximei_data.size()<1) {
                    initView();
                    initData();
                    YcjUrl.showToast(HomeXiMeiWriteDataCouponActivity.this,"当前没有优惠券");
                }
                else {
                    initView();
                    initData();
                    // The adapter wraps ximei_data itself, not a copy.
                    lv_coupon.setAdapter(new MyAdapter(HomeXiMeiWriteDataCouponActivity.this,ximei_data));
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {

                // A failed request still binds the back and confirm buttons, but it shows no
                // toast, so the user sees an empty list with no message.
                initView();
                initData();
                System.out.println("洗美信息获取失败！");
            }
        });
    }

    //优惠券列表的适配器
    private class MyAdapter extends BaseAdapter {
        //使用Context必须的引用
        private Context context;
        private LayoutInflater inflater;
        /**
         * The same list reference as ximei_data at the time this adapter was built.
         */
        private List<MyCouponModel.CouponModel> couponItems;
        //记录ChekBox的选择
        public Map<Integer, Boolean> isChecked;
        private boolean[] hasChecked;
        /**
         * The holder of the row currently being bound; getView reassigns it on every call.
         */
        private ViewHolderComment holderComment;

        //构造函数的重载
        public  MyAdapter(Context context,List<MyCouponModel.CouponModel> couponItems) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.couponItems = couponItems;
        }

        public int getCount() {

            return couponItems.size();
        }

        public Object getItem(int position) {
            return couponItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when there is no recycled view, and the holder saved as the
            // tag spares the lookups when a view is reused.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.home_ximei_write_data_coupon_lv_item,
                        null);
                holderComment = new ViewHolderComment();


                holderComment.text_coupon_name = (TextView) convertView.findViewById(R.id.text_coupon_name);
                holderComment.text_coupon_neirong = (TextView) convertView.findViewById(R.id.text_coupon_neirong);
                holderComment.text_coupon_valid_date = (TextView) convertView.findViewById(R.id.text_coupon_valid_date);
                holderComment.cb_item_use_coupon = (CheckBox) convertView.findViewById(R.id.cb_item_use_coupon);
                holderComment.tv_a = (TextView) convertView.findViewById(R.id.tv_a);
                YcjUrl.setTextSize(holderComment.tv_a, 12);
                YcjUrl.setTextSize(holderComment.text_coupon_name, 14);
                YcjUrl.setTextSize(holderComment.text_coupon_neirong, 16);
                YcjUrl.setTextSize(holderComment.text_coupon_valid_date, 12);
                convertView.setTag(holderComment);
            } else {
                holderComment = (ViewHolderComment)convertView.getTag();
            }

            // Each bind sets only the name and the ctype value; text_coupon_valid_date and
            // cb_item_use_coupon are looked up and sized but not written here.
            holderComment.text_coupon_name.setText(couponItems.get(position).getCoupon_name());
            holderComment.text_coupon_neirong.setText(couponItems.get(position).getCtype());

            return convertView;
        }


        class ViewHolderComment {
            TextView text_coupon_name;
            TextView text_coupon_valid_date;
            TextView text_coupon_neirong;
            TextView tv_a;
            CheckBox cb_item_use_coupon;

        }
    }
}
