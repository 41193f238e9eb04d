/*
 * Shows either the user's balance history or points history, chosen by the "mark" intent extra
 * ("yue" or "jifen"). onCreate only fires one POST request. Views are bound and filled only inside
 * that request's success callback, which stores the records and total, then calls initView and
 * initData in that order. initData turns the records into row maps with getYuEItems or
 * getJifenItems and hands them to MyAdapter, which draws the rows. With any other mark no request
 * is sent and nothing is bound; on failure the activity finishes and shows a toast.
 */
package ralbefen.ralbefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import model.MyWalletJiFenModel;
import model.MyWalletYuEModel;

import tools.ListViewForScrollView;
import tools.StatusBarUtils;

import utils.DateUtils;
import utils.YcjUrl;

public class MyWalletActivity extends AppCompatActivity {

    private LinearLayout layout_back;
    private LinearLayout ll_yu_e_shuoming;
    private ListViewForScrollView lv_yu_e_mingxi;
    private LinearLayout ll_chongzhi;
    private TextView text_chongzhi;
    private TextView text_shuoming;
    private TextView text_yu_e;
    private TextView text_wallet_title;
    /**
     * Every comparison is written "yue".equals(mark), so a null mark from a missing extra simply
     * matches neither branch.
     */
    private String mark = "";
    private List<MyWalletYuEModel.YuEModel> yuedatalist;
    private List<Map<String, Object>> listItems;
    /**
     * Amount as an integer string in hundredths (divided by 100 for display); stays "0" until a
     * balance response replaces it.
     */
    private String yue_money = "0";
    /**
     * Points total as an integer string; stays "0" until a points response replaces it.
     */
    private String jifen = "0";
    private List<MyWalletJiFenModel.JiFenModel> jifendatalist;
    private LinearLayout linear_top;
    private int screenHeight;
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        mark = getIntent().getStringExtra("mark");
        // Only these two marks start a request, and since initView and initData run only from the
        // success callbacks, any other mark leaves every view field null.
        if ("yue".equals(mark)) {
            getTopupMessage();
        } else if ("jifen".equals(mark)) {
            getJiFenMessage();
        }
    }

    private void initData() {
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWalletActivity.this.finish();
            }
        });
        ll_yu_e_shuoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("yue".equals(mark)) {
                    Intent intent = new Intent(MyWalletActivity.this, UserAgreementActivity.class);
                    startActivity(intent);
                } else if ("jifen".equals(mark)) {
                    Intent intent = new Intent(MyWalletActivity.this, UserAgreementActivity.class);
                    startActivity(intent);
                }
            }
        });
        ll_chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("yue".equals(mark)) {
                    Intent intent = new Intent(MyWalletActivity.this, MyWalletTopUpActivity.class);
                    startActivity(intent);
                } else if ("jifen".equals(mark)) {
                }
            }
        });
        // The same views are relabelled per mode; the "yue" and "jifen" branches differ only in
        // their texts and in which item builder fills listItems.
        if ("yue".equals(mark)) {
            //我的余额的items
            listItems = getYuEItems();
            text_yu_e.setText("我的余额");
            text_shuoming.setText("余额说明");
            text_wallet_title.setText("我的余额");
            text_chongzhi.setText("充值");
        } else if ("jifen".equals(mark)) {
            listItems = getJifenItems();
            text_yu_e.setText("我的积分");
            text_wallet_title.setText("我的积分");
            text_shuoming.setText("积分说明");
            text_chongzhi.setText("兑换商品");
        }
        // A new adapter is made on each initData call, holding the list built just above.
        MyAdapter adapter = new MyAdapter(this, listItems);
        lv_yu_e_mingxi.setAdapter(adapter);
    }

    private void initView() {
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // Same header sizing as other screens: 7% of LoginActivity's screen height, truncated to
        // an int.
        linearParams_title.height = (int) ((float) screenHeight * 0.07 );
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        text_wallet_title = (TextView) findViewById(R.id.text_title);//标题
        ll_yu_e_shuoming = (LinearLayout) findViewById(R.id.ll_yu_e_shuoming);
        text_yu_e = (TextView) findViewById(R.id.text_yu_e);//余额
        text_shuoming = (TextView) findViewById(R.id.text_shuoming);//余额说明
        // setFlags replaces the whole flag set, dropping anti-aliasing, which is why the next line
        // turns it back on.
        text_shuoming.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        text_shuoming.getPaint().setAntiAlias(true);//抗锯齿
        lv_yu_e_mingxi = (ListViewForScrollView) findViewById(R.id.lv_yu_e_mingxi);
        lv_yu_e_mingxi.setFocusable(false);
        ll_chongzhi = (LinearLayout) findViewById(R.id.ll_chongzhi);
        text_chongzhi = (TextView) findViewById(R.id.text_chongzhi);//充值
        YcjUrl.setTextSize(text_wallet_title, 20);
        TextView tv_yue = (TextView) findViewById(R.id.tv_yue);
        //保留两位小数
        int m = Integer.parseInt(yue_money);
        float s = (float) m / 100;
        float f_money = (float) Math.round(s * 100) / 100;
        int jifen_num = Integer.parseInt(jifen);
        if ("yue".equals(mark)) {
            tv_yue.setText("￥" + f_money);
        } else if ("jifen".equals(mark)) {
            // Points are shown as a whole number after a "C" prefix, e.g. "C80".
            tv_yue.setText("C" + jifen_num);
        }
        YcjUrl.setTextSize(tv_yue, 40);
        YcjUrl.setTextSize(text_yu_e, 16);
        YcjUrl.setTextSize(text_shuoming, 15);
        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_xx), 14);
        YcjUrl.setTextSize(text_chongzhi, 18);
    }

    private void getTopupMessage() {
        String url = YcjUrl.URL + "/user/recharge_record";
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String user_id = preferences.getString("user_id", "");
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        // Asks only for the first page of 15 records; no further pages are requested.
        params.addBodyParameter("page", "1");
        params.addBodyParameter("pagesize", "15");
        http.configCurrentHttpCacheExpiry(10 * 1000);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                System.out.println("返回的json字符串：" + info.result);
                Gson gson = new Gson();
                // Gson maps the JSON body onto MyWalletYuEModel; its record list feeds getYuEItems
                // and its user_money feeds the header total in initView.
                MyWalletYuEModel yueData = gson.fromJson(info.result, MyWalletYuEModel.class);
                yuedatalist = yueData.getData();
                yue_money = yueData.getUser_money();
                getYuEItems();
                // initView reads yue_money, which has just been set, and binds the views that
                // initData then fills, so this order is required.
                initView();
                initData();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                System.out.println("请求消费记录失败！！");
                // The activity is finished first; the toast still uses it as its context.
                finish();
                YcjUrl.showToast(MyWalletActivity.this, "网络请求失败！请检查您的网络是否连通！");
            }
        });
    }

    private List<Map<String, Object>> getYuEItems() {
        List<Map<String, Object>> listItems = new ArrayList<>();
        // Runs over yuedatalist, which must already be set by the balance response; one row map is
        // built per record.
        for (int i = 0; i < yuedatalist.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text_yu_e_title", yuedatalist.get(i).getItem());
            String type = yuedatalist.get(i).getType();
            String money = yuedatalist.get(i).getMoney();
            //保留两位小数
            int m = Integer.parseInt(money);
            float s = (float) m / 100;
            float f_money = (float) Math.round(s * 100) / 100;
            // Type "1" is shown as a credit with "+", any other type as a debit with "-": type "1"
            // with money "250" gives "+ ￥2.5".
            if (type.equals("1")) {
                map.put("text_yu_e_change", "+ ￥" + String.valueOf(f_money));
            } else {
                map.put("text_yu_e_change", "- ￥" + String.valueOf(f_money));
            }
            // pay_time is converted through DateUtils with a full date-and-time pattern.
            String time = DateUtils.TimeStamp2Date(yuedatalist.get(i).getPay_time(),"yyyy-MM-dd HH:mm:ss");
            map.put("text_yu_e_date", time);
            String num_money = yuedatalist.get(i).getNum_money();
            // num_money, the balance after this record, goes through the same hundredths-to-float
            // conversion, e.g. "10000" gives "￥100.0".
            int mm = Integer.parseInt(num_money);
            float ss = (float)mm/100;
            float ff_money = (float)Math.round(ss*100)/100;
            map.put("text_yu_e_total", "￥" + String.valueOf(ff_money));
            listItems.add(map);
        }
        return listItems;
    }

    private void getJiFenMessage() {
        String url = YcjUrl.URL + "/user/integral_record";
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String user_id = preferences.getString("user_id", "");
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("page", "1");
        params.addBodyParameter("pagesize", "15");
        http.configCurrentHttpCacheExpiry(10 * 1000);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                System.out.println("返回的json字符串：" + info.result);
                Gson gson = new Gson();
                MyWalletJiFenModel jifenData = gson.fromJson(info.result, MyWalletJiFenModel.class);
                jifendatalist = jifenData.getData();
                jifen = jifenData.getUser_integral();
                getJifenItems();
                initView();
                initData();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                System.out.println("请求消费记录失败！！");
                finish();
                YcjUrl.showToast(MyWalletActivity.this, "网络请求失败！请检查您的网络是否连通！");
            }
        });
    }

    private List<Map<String, Object>> getJifenItems() {
        List<Map<String, Object>> listItems = new ArrayList<>();
        for (int i = 0; i < jifendatalist.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text_yu_e_title", jifendatalist.get(i).getItem());
            // Every points row gets a "+C" prefix; unlike balance rows, there is no type check
            // here.
            map.put("text_yu_e_change", "+C" + jifendatalist.get(i).getIntegral());//返回多少个积分
            String time = DateUtils.TimeStamp2Date(jifendatalist.get(i).getTime(),"yyyy-MM-dd HH:mm:ss");
            map.put("text_yu_e_date", time);
            // num_integral is the points total after this record, shown with a "C" prefix.
            map.put("text_yu_e_total", "C" + jifendatalist.get(i).getNum_integral());//返回总积分
            listItems.add(map);
        }
        return listItems;
    }

    /**
     * Each row map must hold the four "text_yu_e_*" keys built by getYuEItems or getJifenItems;
     * getView reads them by those names.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private boolean[] hasChecked;
        public  Map<Integer, Boolean> isChecked;
        private List<Map<String, Object>> listItems;
        private LayoutInflater listContainer;
        private ViewHolder holder;

        public MyAdapter(Context context, List<Map<String, Object>> listItems) {
            this.context = context;
            listContainer = LayoutInflater.from(context);
            this.listItems = listItems;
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
            // A row is inflated only when no recycled view is offered; its holder rides in the
            // tag, so lookups and text sizing happen once per inflated row.
            if (convertView == null) {
                convertView = listContainer.inflate(R.layout.my_wallet_lv_yu_e_item, null);
                holder = new ViewHolder();
                holder.text_yu_e_title = (TextView) convertView.findViewById(R.id.text_yu_e_title);
                holder.text_yu_e_change = (TextView) convertView.findViewById(R.id.text_yu_e_change);
                holder.text_yu_e_date = (TextView) convertView.findViewById(R.id.text_yu_e_date);
                holder.text_yu_e_total = (TextView) convertView.findViewById(R.id.text_yu_e_total);
                YcjUrl.setTextSize(holder.text_yu_e_title, 16);
                YcjUrl.setTextSize(holder.text_yu_e_change, 16);
                YcjUrl.setTextSize(holder.text_yu_e_date, 14);
                YcjUrl.setTextSize(holder.text_yu_e_total, 14);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text_yu_e_title.setText((String) listItems.get(position).get("text_yu_e_title"));
            // String.valueOf turns a missing value into the text "null" instead of failing.
            String change_yue = String.valueOf(listItems.get(position).get("text_yu_e_change"));
            holder.text_yu_e_change.setText(change_yue);
            holder.text_yu_e_date.setText((String) listItems.get(position).get("text_yu_e_date"));
            String total_yue = String.valueOf(listItems.get(position).get("text_yu_e_total"));
            holder.text_yu_e_total.setText(total_yue);
            return convertView;
        }
        class ViewHolder {
            TextView text_yu_e_change;
            TextView text_yu_e_date;
            TextView text_yu_e_title;
            TextView text_yu_e_total;
        }

    }
}
