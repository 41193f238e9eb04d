/*
 * Shows a redeem-code screen with an image banner, a code entry field and a list of the user's
 * past redemptions. onCreate finds and sizes the views in initView, attaches click handlers in
 * initData, then starts two asynchronous POST requests through xUtils HttpUtils. initImg fills a
 * banner from the getImage response, and getExchangeListData turns the rechange_list response into
 * maps shown by MyAdapter. A successful exchange call clears the field and runs
 * getExchangeListData again, so the list reloads after each redemption. screenWidth and
 * screenHeight are shared with the adapter, and linkUrlList is shared with the banner click
 * handler.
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
import android.widget.EditText;
import android.widget.ImageView;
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

import model.ExchangeModel;
import model.SplashModel;

import org.json.JSONException;
import org.json.JSONObject;

import tools.BannerRollHeaderView;
import tools.ListViewForScrollView;
import tools.ShowLoginDialog;
import tools.StatusBarUtils;

import utils.DateUtils;
import utils.YcjUrl;

public class MyExchangeActivity extends AppCompatActivity {
    /**
     * Copied from LoginActivity's static fields in initView; every size computed in this class,
     * including adapter rows, scales from these two values.
     */
    private int screenWidth;
    private int screenHeight;
    private LinearLayout linear_top;
    private LinearLayout layout_back;
    private LinearLayout linear_exchange;
    private LinearLayout ll_duihuan;
    private LinearLayout ll_exchange_share;
    private TextView text_exchange;
    private LinearLayout ll_exchange_banner;
    private ListViewForScrollView lv_exchange_record;
    /**
     * splashData, imgUrlList and linkUrlList are parallel: entry i of both URL lists comes from
     * the same ImgModel, so a banner position can index linkUrlList directly.
     */
    private List<SplashModel.ImgModel> splashData;
    private ArrayList<String> imgUrlList;
    private ArrayList<String> linkUrlList;
    /**
     * exListData holds the parsed records, and exchangeItems holds the per-row maps built from
     * them for MyAdapter.
     */
    private List<ExchangeModel.Exchange> exListData;
    private List<Map<String, Object>> exchangeItems;
    private EditText edtext_exchange_code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_exchange_activity);
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();  //去掉标题栏（应用名称和程序图标）
        }
        StatusBarUtils.setWindowStatusBarColor(MyExchangeActivity.this, R.color.mainColor);   //状态栏颜色设置为主题色
        initView();
        initData();
        initImg();
        getExchangeListData();
    }
    //获取图片
    private void initImg(){
        //获取城市的id
        SharedPreferences  cityID_preference=getSharedPreferences("city_id", MODE_PRIVATE);
        // Yields an empty string when no city was stored, which the check below replaces with "4".
        String city_id=cityID_preference.getString("city_id","" );  //上次存储的城市
        String url_check_login= YcjUrl.URL+"/index/getImage";
        //创建
        HttpUtils http=new HttpUtils();
        //添加要传递的参数
        RequestParams params =new RequestParams();
        params.addBodyParameter("type",String.valueOf(2));
        // Both branches send city_id; the only difference is that an empty stored value becomes
        // "4" first.
        if(city_id.equals("")) {
            city_id="4";// 默认城市
            params.addBodyParameter("city_id",city_id );
        }else{
            params.addBodyParameter("city_id",city_id );
        }
        //向网络请求数据（需要数据路径，数据，网络请求成功之后的回调接口）
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        System.out.println("返回的json字符串："+info.result);
                        // Gson maps the JSON body onto SplashModel, and getData returns its list
                        // of image entries.
                        SplashModel splashModel = new Gson().fromJson(info.result,SplashModel.class);
                        splashData = splashModel.getData();
                        // An empty image list is reported with the network error toast, and no
                        // banner is added.
                        if(splashData.size()<1){
                            YcjUrl.showToast(MyExchangeActivity.this,"网络异常！请检查您的网络连接");
                        }
                        else{
                            // The lists are rebuilt on every successful response, so banner
                            // indices always match the latest data.
                            imgUrlList=new ArrayList<>();
                            linkUrlList=new ArrayList<>();
                            for(int i=0; i<splashData.size(); i++){
                                SplashModel.ImgModel imgModel = splashData.get(i);
                                imgUrlList.add(imgModel.getImages());
                                linkUrlList.add(imgModel.getLink());
                            }
                            /**
                             * 添加banner
                             */
                            initBanner(imgUrlList);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        YcjUrl.showToast(MyExchangeActivity.this,"网络异常！请检查您的网络连接");
                        System.out.println("图片获取失败！");
                    }
                });
    }
    /**
     * 添加banner
     */
    private void initBanner(List<String> imgUrlList) {
        // Each call creates a new banner and appends it to ll_exchange_banner with addView.
        BannerRollHeaderView rollHeaderView = new BannerRollHeaderView(this);
        rollHeaderView.setImgUrlData(imgUrlList);
        rollHeaderView.setOnHeaderViewClickListener(new BannerRollHeaderView.HeaderViewClickListener() {
            @Override
            public void HeaderViewClick(int position) {
                // The WebActivity opens only when the link lists exist and the link at that
                // position is non-empty. The position toast below is shown on every click, whether
                // or not a page opened.
                if(linkUrlList !=null){
                    if(!linkUrlList.get(position).equals("")){
                        Intent intent=new Intent(MyExchangeActivity.this,WebActivity.class);
                        intent.putExtra("url",linkUrlList.get(position));
                        MyExchangeActivity.this.startActivity(intent);
                    }
                }
                YcjUrl.showToast(MyExchangeActivity.this,"点击 : " + position);
            }
        });
        ll_exchange_banner.addView(rollHeaderView);
    }

    /**
     * Attaches three handlers: back closes the activity, a list row opens the coupon detail
     * screen, and the exchange button submits the code.
     */
    private void initData() {
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyExchangeActivity.this.finish();
            }
        });
        // No extras are put on the intent, so every row opens the same detail screen regardless of
        // position.
        lv_exchange_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(MyExchangeActivity.this,HomeXiMeiWriteDataCouoponDetailsActivity.class);
                MyExchangeActivity.this.startActivity(intent);
            }
        });
        /**
         * 确认兑换
         */
        text_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from YcjUrl.isLoggedOut opens the login dialog. The exchange request
                // is only sent when it returns false.
                if(YcjUrl.isLoggedOut(MyExchangeActivity.this)){
                    //弹出登录框
                    ShowLoginDialog.loginDialog(MyExchangeActivity.this);
                }
                else{
                    // Falls back to an empty user id if none has been saved.
                    SharedPreferences userinfosp=getSharedPreferences("userInfo", MODE_PRIVATE);
                    String user_id = userinfosp.getString("user_id", "");
                    String exchange_code = edtext_exchange_code.getText().toString();
                    // An empty code sends no request and shows no message.
                    if(!exchange_code.equals("")) {
                        exchange(user_id,exchange_code);
                    }
                }
            }
        });
    }
    //兑换接口
    private void exchange(String user_id,String exchange_code){
        // Posts the user id and code. Response code "200" counts as success, and any other code
        // shows the server's message as a toast.
        String url_check_login= YcjUrl.URL+"/service/redeem_code";
        //创建
        HttpUtils http=new HttpUtils();
        //添加要传递的参数
        RequestParams params =new RequestParams();
        params.addBodyParameter("user_id",user_id );//用户id
        params.addBodyParameter("code",exchange_code );//兑换码
        //设置缓存
        http.configCurrentHttpCacheExpiry(1000*10);
        //向网络请求数据（需要数据路径，数据，网络请求成功之后的回调接口）
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        System.out.println("返回的json字符串："+info.result);
                        try {
                            JSONObject demoJson = new JSONObject(info.result);
                            // getString throws JSONException if "code" or "message" is missing.
                            // That exception is caught below, where only the stack trace is
                            // printed and no toast appears.
                            String code_login = demoJson.getString("code");
                            String message = demoJson.getString("message");
                            // The code is compared as the string "200", so the server's code field
                            // must parse to exactly that text.
                            if(code_login.equals("200")){
                                YcjUrl.showToast(MyExchangeActivity.this,"兑换成功！");
                                edtext_exchange_code.setText("");
                                // Reloads the record list so the newly redeemed entry appears.
                                getExchangeListData();
                            }else{
                                YcjUrl.showToast(MyExchangeActivity.this,message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        System.out.println("网络请求失败！！");
                        YcjUrl.showToast(MyExchangeActivity.this,"网络请求失败！");
                    }
                });
    }
    /**
     * 初始化控件
     */
    private void initView() {
        // Reads the dimensions stored on LoginActivity; the sizes below are fractions of them.
        screenHeight= LoginActivity.screenHeight;
        screenWidth=LoginActivity.screenWidth;
        linear_top= (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title= (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // The top bar is 7% of screen height, e.g. 2000 * 0.07 = 140 px, and spans the full width.
        linearParams_title.height= (int) (screenHeight*0.07);
        linearParams_title.width= screenWidth;
        linear_top.setLayoutParams(linearParams_title);

        linear_exchange= (LinearLayout) findViewById(R.id.linear_exchange);
        LinearLayout.LayoutParams linearParams_linear_exchange= (LinearLayout.LayoutParams) linear_exchange.getLayoutParams();
        // The float literal forces float division before the int cast, e.g. 2000*99/1334f ≈ 148.4
        // → 148.
        linearParams_linear_exchange.height= (int) (screenHeight*99/1334f);
        linearParams_linear_exchange.width= screenWidth;
        linear_exchange.setLayoutParams(linearParams_linear_exchange);
        ll_duihuan= (LinearLayout) findViewById(R.id.ll_duihuan);
        LinearLayout.LayoutParams linearParams_ll_duihuan= (LinearLayout.LayoutParams) ll_duihuan.getLayoutParams();
        linearParams_ll_duihuan.height= (int) (screenHeight*68/1334f);
        // For a 1080 px wide screen, 1080*425/750f = 612 px.
        linearParams_ll_duihuan.width= (int) (screenWidth*425/750f);
        ll_duihuan.setLayoutParams(linearParams_ll_duihuan);
        layout_back= (LinearLayout) findViewById(R.id.layout_back);
        ll_exchange_share = (LinearLayout) findViewById(R.id.ll_exchange_share);//分享
        ll_exchange_banner = (LinearLayout) findViewById(R.id.ll_exchange_banner);//banner
        edtext_exchange_code= (EditText) findViewById(R.id.edtext_exchange_code);
        text_exchange = (TextView) findViewById(R.id.text_exchange);
        LinearLayout.LayoutParams linearParams_text_exchange= (LinearLayout.LayoutParams) text_exchange.getLayoutParams();
        // For a 2000×1080 screen this gives 2000*48/1334f ≈ 71.96 → 71 high and 1080*161/750f ≈
        // 231.84 → 231 wide.
        linearParams_text_exchange.height= (int) (screenHeight*48/1334f);
        linearParams_text_exchange.width= (int) (screenWidth*161/750f);
        text_exchange.setLayoutParams(linearParams_text_exchange);

        lv_exchange_record= (ListViewForScrollView) findViewById(R.id.lv_exchange_record);
        TextView text_title = (TextView)findViewById(R.id.text_title);
        TextView text_exchange_ka= (TextView)findViewById(R.id.tv_a);
        YcjUrl.setTextSize(text_exchange_ka,15);
        YcjUrl.setTextSize(text_title,20);
        YcjUrl.setEditTextSize(edtext_exchange_code,16);
        YcjUrl.setTextSize(text_exchange,16);

    }
    //获取兑换记录数据
    private void getExchangeListData(){
        //获取用户id
        SharedPreferences userinfosp=this.getSharedPreferences("userInfo", MODE_PRIVATE);
        // An empty user id is still sent if no user is stored.
        String user_id = userinfosp.getString("user_id", "");
        // Posts the user id and parses the reply into ExchangeModel. A non-empty data list
        // replaces the adapter; a null or empty list leaves the current list unchanged.
        String url_check_login= YcjUrl.URL+"/service/rechange_list";
        //创建
        HttpUtils http=new HttpUtils();
        //添加要传递的参数
        RequestParams params =new RequestParams();
        params.addBodyParameter("user_id",user_id );
        //设置缓存
        http.configCurrentHttpCacheExpiry(1000*10);
        //向网络请求数据（需要数据路径，数据，网络请求成功之后的回调接口）
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        System.out.println("返回的json字符串："+info.result);
                        ExchangeModel exchangeMessage = new Gson().fromJson(info.result,ExchangeModel.class);
                        exListData = exchangeMessage.getData();
                        // A null or empty list leaves any adapter already set in place, so earlier
                        // rows stay visible.
                        if (exListData != null && exListData.size() != 0) {
                            exchangeItems = getExchangeItems(exListData);
                            // A new adapter is built on each successful load, replacing the
                            // previous one.
                            MyAdapter myAdapter = new MyAdapter(MyExchangeActivity.this,exchangeItems);
                            lv_exchange_record.setAdapter(myAdapter);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        System.out.println("网络请求失败！！");
                        YcjUrl.showToast(MyExchangeActivity.this,"网络请求失败！请检查您的网络是否连通！");
                    }
                });
    }
    /**
     * 封装数据
     */
    private List<Map<String, Object>> getExchangeItems(List<ExchangeModel.Exchange> exListData) {
        // Turns each record into a map keyed by the row view ids MyAdapter reads, keeping the
        // records' order.
        List<Map<String, Object>> exchangeItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < exListData.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            //获取本地图片
            map.put("img_exchange_item", R.mipmap.ycj_logo);
            //文本exchange名称
            map.put("text_exchange_fuwu_name", exListData.get(i).getText_type());
            // Every item built here gets the "已兑换" status, so rows always take the redeemed image.
            String exchange_status = "已兑换";
            map.put("img_yiduihuan",exchange_status);
            String exchange_fuwu=exListData.get(i).getCategory();
            // Category "1", "2", "3" and "6" map to a label. Any other value stores no label key,
            // so the adapter reads null for it.
            switch(exchange_fuwu){
                case"1":
                    map.put("text_exchange_fuwu_jianjie","通用券");
                    break;
                case"2":
                    map.put("text_exchange_fuwu_jianjie","随机券");
                    break;
                case"3":
                    map.put("text_exchange_fuwu_jianjie","满额立减劵");
                    break;
                case"6":
                    map.put("text_exchange_fuwu_jianjie","折扣券");
                    break;
                default:
                    break;
            }
            // Every item gets the same fixed price string "30".
            map.put("text_exchange_fuwu_price","30");
            String exchange_time=exListData.get(i).getTime();
            // A null time, the literal text "null" and an empty string all show the placeholder
            // instead of being formatted.
            if(exchange_time==null||exchange_time.equals("null")||exchange_time.equals("")){
                map.put("text_exchange_time","暂无时间信息");
            }
            else{
                //兑换时间
                map.put("text_exchange_time", DateUtils.TimeStamp2Date(exchange_time, "yyyy-MM-dd HH:mm:ss"));
            }
            exchangeItems.add(map);
        }
        return exchangeItems;
    }
    /**
     * Binds the row maps from getExchangeItems by key and sizes the status image from the outer
     * class's screen dimensions.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private List<Map<String, Object>> exchangeItems;
        private boolean hasChecked[];
        private ViewHolder holder;
        public Map<Integer, Boolean> isChecked;

        public MyAdapter(Context context, List<Map<String, Object>> exchangeItems) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.exchangeItems = exchangeItems;
        }

        @Override
        public int getCount() {
            return exchangeItems.size();
        }

        @Override
        public Object getItem(int position) {
            return exchangeItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled rows: a new row is inflated, its child views are looked up once and
            // stored as the tag. Text sizes are applied only when a row is created.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_exchange_lv_item, null);
                holder = new ViewHolder();
                //兑换校别的图片
                holder.img_exchange_item = (ImageView) convertView.findViewById(R.id.img_exchange_item);
                //“已兑换”，“已使用”图片
                holder.img_yiduihuan = (ImageView) convertView.findViewById(R.id.img_yiduihuan);
                //兑换券名称
                holder.text_exchange_fuwu_name = (TextView) convertView.findViewById(R.id.text_exchange_fuwu_name);
                //兑换券简介
                holder.text_exchange_fuwu_jianjie = (TextView) convertView.findViewById(R.id.text_exchange_fuwu_jianjie);
                //兑换时间
                holder.text_exchange_time = (TextView) convertView.findViewById(R.id.text_exchange_time);
                //兑换卡
                holder.text_a = (TextView) convertView.findViewById(R.id.text_a);
                YcjUrl.setTextSize(holder.text_a,16);
                YcjUrl.setTextSize( holder.text_exchange_fuwu_name,16);
                YcjUrl.setTextSize( holder.text_exchange_fuwu_jianjie,13);
                YcjUrl.setTextSize( holder.text_exchange_time,14);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //兑换校别的图片
            holder.img_exchange_item.setImageResource((Integer) exchangeItems.get(position).get("img_exchange_item"));
            //兑换券名称
            holder.text_exchange_fuwu_name.setText((String) exchangeItems.get(position).get("text_exchange_fuwu_name"));
            //“已兑换”，“已使用”图片
            if("已兑换".equals(exchangeItems.get(position).get("img_yiduihuan"))){
                holder.img_yiduihuan.setImageResource(R.mipmap.yiduihuan);
            }
            //已使用图片
            else if("已使用".equals(exchangeItems.get(position).get("img_yiduihuan"))){
                holder.img_yiduihuan.setImageResource(R.mipmap.yishiyong);
            }
            // Recomputed on every bind, e.g. a 1080 px width gives 1080*72/750f ≈ 103.68 → 103 px.
            LinearLayout.LayoutParams linearParams_img_yiduihuan= (LinearLayout.LayoutParams) holder.img_yiduihuan.getLayoutParams();
            linearParams_img_yiduihuan.height= (int) (screenHeight*26/1334f);
            linearParams_img_yiduihuan.width= (int) (screenWidth*72/750f);
            holder.img_yiduihuan.setLayoutParams(linearParams_img_yiduihuan);
            //兑换券简介
            holder.text_exchange_fuwu_jianjie.setText((String) exchangeItems.get(position).get("text_exchange_fuwu_jianjie"));
            //兑换时间
            holder.text_exchange_time.setText((String) exchangeItems.get(position).get("text_exchange_time"));
            return convertView;
        }
        /**
         * Holds a row's child views so getView skips findViewById on recycled rows.
         */
        class ViewHolder {
            //兑换校别的图片
            ImageView img_exchange_item;
            //兑换券名称
            TextView text_exchange_fuwu_name;
            //“已兑换”，“已使用”图片
            ImageView img_yiduihuan;
            //兑换优惠券的简介
            TextView text_exchange_fuwu_jianjie;
            //兑换时间
            TextView text_exchange_time;
            //“兑换卡”title
            TextView text_a;
        }
    }
}
