/*
 * Shows the details of one wash-and-care service item, fetched from the server, and returns the
 * user's choice to whichever screen opened it. onCreate reads the item id and a type tag from the
 * launching intent and posts the id to the details endpoint. When a JSON reply arrives, initView
 * binds and sizes the views, then initData fills them through showMessage and wires the back,
 * choose and share actions. The string fields filled by the response are read later by showMessage
 * and back. back uses the type tag to pick a result code, or to open the order screen.
 */
package ralbefen.ralbefen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.TaocanModel;

import org.json.JSONException;
import org.json.JSONObject;

import tools.AsyncBitmapLoader;
import tools.ListViewForScrollView;
import tools.MapApplication;
import tools.StatusBarUtils;
import tools.YCJRoundImageView;

import utils.YcjUrl;

public class HomeXiMeiItemActivity extends AppCompatActivity {
    private LinearLayout layout_back, linear_top, ll_fenxiang;
    private TextView text_title, text_jianjie1, text_zonghe_evaluate;
    private TextView text_fuwu_item_name, text_fuwu_item_price, text_ratingBar, text_comment_number;
    private ImageView img_fuwu_details, img_details;
    private TextView text_ratingBar_fuwu, text_ratingBar_zhiliang;
    private RatingBar ratingBar, ratingBar_fuwu, ratingBar_zhiliang;
    /**
     * One map per comment row. It is built by getCommentItems and handed to MyAdapter, whose
     * getView reads each map by fixed key names.
     */
    private List<Map<String, Object>> commentItems;
    /**
     * Only the length of this array is used: it sets how many comment rows getCommentItems builds,
     * two here.
     */
    private Integer[] touxiangIds = {R.mipmap.test, R.mipmap.test2};
    private Button btn_loading_more, btn_choose;
    private ListViewForScrollView lv_detail_comment;
    /**
     * The empty-string defaults act as "no data" markers. showMessage tests for them before
     * parsing, and back tests item_price before building an order. type holds the intent's type_id
     * and must be present, because back calls equals on it.
     */
    private String fuwu_name = null, code, message, star = "", comments_num = "", imagedetails = "", item_name = "", item_price = "", type;
    /**
     * resultCode is the result code sent when type is "ximei". The screen sizes are copied from
     * LoginActivity's static fields in initView and used to size views in pixels.
     */
    private int resultCode = 2002,screenWidth,screenHeight;
    private LinearLayout ll_ximei_item_banner;
    private String  item_photo = "";
    private AsyncBitmapLoader asyncBitmapLoader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_ximei_item_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        Intent intent = getIntent();
        // fuwu_name is the name the caller passed in. It is shown until the response arrives and
        // is the item_name sent back on "choose".
        fuwu_name = intent.getStringExtra("fuwu_name");
        type = intent.getStringExtra("type_id");
        String itemId=intent.getStringExtra("item_id");
        // No view is bound at this point. Every view lookup happens inside the response callback,
        // so nothing may touch the view fields before the request completes.
        getDetailsMessage(itemId);//获取洗美项目详情

    }

    /**
     * Posts the id as a form body parameter named item_id, then builds the page from the reply. If
     * the request itself fails, the screen is closed.
     */
    private void getDetailsMessage(String item_id) {

        String url_check_login= YcjUrl.URL+"/service/details";
        HttpUtils http=new HttpUtils();

        RequestParams params = new RequestParams();
        params.addBodyParameter("item_id", item_id);
        http.send(HttpRequest.HttpMethod.POST,
                url_check_login,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        System.out.println("返回的json字符串："+info.result);
                        try {
                            JSONObject demoJson = new JSONObject(info.result);
                            code = demoJson.getString("code");
                            message = demoJson.getString("message");
                            // getString throws JSONException when code, message or data is absent.
                            // The catch below only logs it, so neither initView nor initData runs
                            // and the screen keeps its unbound layout.
                            String data = demoJson.getString("data");

                            // Both outcomes build the page. On a non-200 code the item fields keep
                            // whatever values they held before this response, empty at first, so
                            // the page shows its placeholders.
                            if (code.equals("200")){
                                // data is itself JSON text. All six keys below are required; if
                                // any one is missing, the exception skips building the page
                                // entirely.
                                JSONObject dataJson = new JSONObject(data);

                                item_photo = dataJson.getString("item_photo");
                                item_name = dataJson.getString("item_name");
                                item_price = dataJson.getString("item_price");
                                imagedetails = dataJson.getString("imagedetails");
                                comments_num = dataJson.getString("comments_num");
                                star = dataJson.getString("star");

                                // initView must run before initData, because initData and
                                // showMessage use the view fields that initView looks up.
                                initView();
                                initData();
                            }else {
                                initView();
                                initData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onFailure(HttpException exception, String errorMessage) {
                        // Closes without calling setResult, so the caller sees a canceled result,
                        // and shows a network-error toast.
                        finish();
                        YcjUrl.showToast(HomeXiMeiItemActivity.this, "网络请求失败！请检查您的网络是否连通！");
                        System.out.println("洗美信息获取失败！");
                    }
                });
    }

    /**
     * Binds every view field and sizes the header and main image from the screen size. It then
     * applies the font sizes through setSize.
     */
    private void initView() {
        screenHeight= LoginActivity.screenHeight;
        screenWidth=LoginActivity.screenWidth;

        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // Header height is 7% of screen height, truncated to an int. For example, on a 1920 px
        // screen: 1920 * 0.07 = 134.4, which becomes 134.
        linearParams_title.height= (int) (screenHeight*0.07);
        linearParams_title.width=screenWidth;
        linear_top.setLayoutParams(linearParams_title);

        text_title = (TextView) findViewById(R.id.text_title);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        text_fuwu_item_name = (TextView) findViewById(R.id.text_fuwu_item_name);
        text_fuwu_item_name.setText(fuwu_name);

        img_fuwu_details = (ImageView) findViewById(R.id.img_fuwu_details);
        LinearLayout.LayoutParams linearParams_img_fuwu_details = (LinearLayout.LayoutParams) img_fuwu_details.getLayoutParams();
        // The main image takes a quarter of the screen height (1920 becomes 480) and the full
        // screen width.
        linearParams_img_fuwu_details.height= (int) (screenHeight*0.25);
        linearParams_img_fuwu_details.width=screenWidth;
        img_fuwu_details.setLayoutParams(linearParams_img_fuwu_details);

        //分享信息
        ll_fenxiang = (LinearLayout) findViewById(R.id.ll_fenxiang);
        text_fuwu_item_price = (TextView) findViewById(R.id.text_fuwu_item_price);
        text_ratingBar = (TextView) findViewById(R.id.text_ratingBar);
        text_comment_number = (TextView) findViewById(R.id.text_comment_number);
        text_zonghe_evaluate = (TextView) findViewById(R.id.text_zonghe_evaluate);
        img_details = (ImageView) findViewById(R.id.img_details);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar_fuwu = (RatingBar) findViewById(R.id.ratingBar_fuwu);
        text_ratingBar_fuwu = (TextView) findViewById(R.id.text_ratingBar_fuwu);
        ratingBar_zhiliang = (RatingBar) findViewById(R.id.ratingBar_zhiliang);
        text_ratingBar_zhiliang = (TextView) findViewById(R.id.text_ratingBar_zhiliang);
        btn_loading_more = (Button) findViewById(R.id.btn_loading_more);//加载更多按钮
        btn_choose = (Button) findViewById(R.id.btn_choose);
        lv_detail_comment = (ListViewForScrollView) findViewById(R.id.lv_detail_comment);

        setSize();//设置文字大小
    }

    /**
     * Copies the response fields into the views, falling back to a bundled image, a "no data"
     * text, "0" or zero stars wherever a field is empty.
     */
    private void showMessage() {
        //展示fuwu项目图片
        asyncBitmapLoader=new AsyncBitmapLoader();
        if (item_photo.equals("")||item_photo==null){
            img_fuwu_details.setImageResource(R.mipmap.banner);
        }else {
            // When loadBitmap returns a bitmap it is shown at once. Otherwise the banner is shown
            // now, and the callback puts the loaded bitmap on the same view whenever it is called.
            Bitmap bitmap = asyncBitmapLoader.loadBitmap(img_fuwu_details, item_photo, new AsyncBitmapLoader.ImageCallBack() {
                @Override
                public void imageLoad(ImageView imageView, Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            });
            if (bitmap == null) {
                img_fuwu_details.setImageResource(R.mipmap.banner);
            } else {
                img_fuwu_details.setImageBitmap(bitmap);
            }
        }
        //展示fuwu项目项目名
        if (item_name.equals("")||item_name==null){
            text_fuwu_item_name.setText("暂无数据");
        }else {
            text_fuwu_item_name.setText(item_name);
        }
        //展示fuwu项目项目价格
        if (!item_price.equals("")){
            // item_price must be a whole number in hundredths, or parseInt throws. For example,
            // "1250" gives 12.5; Math.round(1250.0) / 100 gives 12.5, displayed as "12.5".
            int m = Integer.parseInt(item_price);
            float s = m/100.0F;
            float f_money=(float) (Math.round(s*100))/100;//保留两位小数
            text_fuwu_item_price.setText(String.valueOf(f_money));
        }else {
            text_fuwu_item_price.setText("暂无数据");
        }
        //展示fuwu项目详情图片
        if (!imagedetails.equals("")){
            // A non-empty imagedetails is treated as an image location and handed to xUtils
            // BitmapUtils, which loads it into img_details.
            new BitmapUtils(this).display(img_details, imagedetails);
        }else {
            img_details.setImageResource(R.mipmap.ximei_detail);
        }
        //展示fuwu项目逻辑评论数目
        if (!comments_num.equals("")){
            text_comment_number.setText(comments_num);
        }else {
            text_comment_number.setText("0");
        }
        //展示fuwu项目总体评分
        if (!star.equals("")){
            // star must be a whole number because it goes through parseInt. For example, "4" fills
            // four stars, while "4.5" would throw NumberFormatException.
            ratingBar.setRating(Integer.parseInt(star));
            text_ratingBar.setText(star);
        }else {
            ratingBar.setRating(0);
            text_ratingBar.setText("无评分");
        }

    }

    /**
     * 设置控件显示大小
     */
    private void setSize() {
        TextView tv_a=(TextView) findViewById(R.id.tv_a);
        TextView tv_b=(TextView) findViewById(R.id.tv_b);
        TextView tv_c=(TextView) findViewById(R.id.tv_c);
        TextView tv_d=(TextView) findViewById(R.id.tv_d);
        TextView text_haopinglv=(TextView) findViewById(R.id.text_haopinglv);
        TextView tv_e=(TextView) findViewById(R.id.tv_e);
        TextView tv_f=(TextView) findViewById(R.id.tv_f);

        YcjUrl.setTextSize(text_title,20);

        YcjUrl.setTextSize(text_fuwu_item_name,18);
        YcjUrl.setTextSize(text_fuwu_item_price,18);
        YcjUrl.setTextSize(tv_a,16);
        YcjUrl.setTextSize(text_ratingBar,15);
        YcjUrl.setTextSize(text_comment_number,14);
        YcjUrl.setTextSize(tv_b,14);

        YcjUrl.setTextSize(tv_c,18);
        YcjUrl.setTextSize(text_zonghe_evaluate,20);

        YcjUrl.setTextSize(tv_d,15);
        YcjUrl.setTextSize(text_haopinglv,10);
        YcjUrl.setTextSize(tv_e,15);
        YcjUrl.setTextSize(text_ratingBar_fuwu,15);
        YcjUrl.setTextSize(tv_f,15);
        YcjUrl.setTextSize(text_ratingBar_zhiliang,15);

        YcjUrl.setButtonTextSize(btn_choose,20);

    }

    /**
     * Fills the views, attaches the adapter and registers the three click handlers. Both success
     * branches of the response call it once per request.
     */
    private void initData() {
        //fuwu项目名、图片等赋值
        showMessage();

        //返回按钮
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back("not_choose");
            }
        });

        //适配评论区
        commentItems = getCommentItems();
        MyAdapter adapter = new MyAdapter(HomeXiMeiItemActivity.this, commentItems);
        lv_detail_comment.setAdapter(adapter);
        // Keeps the comment list from taking focus when the adapter is attached.
        lv_detail_comment.setFocusable(false);


        //选择该洗美项目
        btn_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back("choose");
            }
        });
        // Sharing builds a webpage message with a fixed link, title and description. It uses the
        // banner resource as the thumbnail and sends it to the WeChat timeline through the
        // app-wide api object from MapApplication.
        ll_fenxiang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "https://www.baidu.com/";

                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = "百度";
                msg.description = "百度一下你就知道！";
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.banner);
                msg.thumbData = YcjUrl.bmpToByteArray(thumb, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // A time-based transaction string keeps each share request distinct.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                MapApplication.api.sendReq(req);
            }
        });
    }

    /**
     * Appends the current time in milliseconds to the prefix. For example, "webpage" plus 12345
     * gives "webpage12345"; a null prefix gives the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * Routes the result by type. "ximei", "jiazhuang" and "taocan" set result codes 2002, 2003 and
     * 101 and finish the screen. On "choose" the extras carry result and item_name, and on
     * "not_choose" only result. Any other type value does nothing here.
     */
    private void back(String result){
        Intent intent=new Intent();
        if (type.equals("ximei")){
            if (result.equals("choose")){
                intent.putExtra("result", result);
                intent.putExtra("item_name", fuwu_name);
            }else if (result.equals("not_choose")){
                intent.putExtra("result", result);
            }
            setResult(resultCode,intent);
            finish();
        }else if (type.equals("jiazhuang")){
            if (result.equals("choose")){
                intent.putExtra("result", result);
                intent.putExtra("item_name", fuwu_name);
            }else if (result.equals("not_choose")){
                intent.putExtra("result", result);
            }
            setResult(2003,intent);
            finish();
        }else if (type.equals("taocan")){
            if (result.equals("choose")){
                intent.putExtra("result", result);
                intent.putExtra("item_name", fuwu_name);
            }else if (result.equals("not_choose")){
                intent.putExtra("result", result);
            }
            setResult(101,intent);
            finish();
        }else if (type.equals("ximeifragment")){
            //选择该洗美项目，并点击马上下单
            if (result.equals("choose") && !item_price.equals("")){
                // The price passes through as the raw string parsed to a double (for example
                // 1250.0 for "1250"), not divided by 100 as it is for display.
                TaocanModel item = new TaocanModel(404, Double.valueOf(item_price), item_name,
                        0, "夜间洗车", item_photo, star);
                List<TaocanModel> list = new ArrayList<>();
                list.add(item);

                Intent intent_buy = new Intent(this, HomeXiMeiWriteDataActivity.class);
                Bundle bundle = new Bundle();
                // The cast holds because ArrayList is Serializable. The list carries the single
                // chosen item under the key choose_list.
                bundle.putSerializable("choose_list", (Serializable) list);
                intent_buy.putExtras(bundle);
                startActivity(intent_buy);
            }else if (result.equals("not_choose")){
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first runs back("not_choose"), so the result is set before the default key
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back("not_choose");//会返回上一个activity
        }
        return super.onKeyDown(keyCode, event);
    }

    //设置评论区信息,假数据
    private List<Map<String, Object>> getCommentItems() {
        List<Map<String, Object>> commentItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < touxiangIds.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            if (i == 0) {
                map.put("img_comment_touxiang", R.mipmap.nantou);
            } else if (i == 1) {
                map.put("img_comment_touxiang", R.mipmap.nvtou);
            }
            map.put("text_comment_uname", "评论人"+i);
            map.put("text_comment_time", "2016.08.23");
            map.put("text_ratingBar_score", "5");
            map.put("text_comment", "效率很快，车洗的很干净，小哥很给力，体验很好");
            map.put("img_comment_1", R.mipmap.test2);
            map.put("img_comment_2", R.mipmap.test);

            commentItems.add(map);
        }
        return commentItems;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }


    /**
     * List adapter over the comment maps. It reuses row views through a holder stored in each
     * row's tag.
     */
    private class MyAdapter extends BaseAdapter {
        private boolean[] hasChecked;
        private ViewHolderComment holderComment;
        private Context context;
        public Map<Integer, Boolean> isChecked;
        private LayoutInflater inflater;
        private List<Map<String, Object>> commentItems;

        public MyAdapter(Context context, List<Map<String, Object>> commentItems) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.commentItems = commentItems;
        }

        @Override
        public int getCount() {
            return commentItems.size();
        }

        @Override
        public Object getItem(int position) {
            return commentItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row view is inflated, bound and sized only when no recycled view is offered. After
         * that, every call rebinds all fields from the map at this position.
         */
        @Override
        public View getView(int position, View convertView_comment, ViewGroup parent) {
            ViewHolderComment holder_comment ;
            if (convertView_comment == null) {
                convertView_comment = inflater.inflate(R.layout.home_ximei_comment_item, null);
                holder_comment = new ViewHolderComment();
                holder_comment.img_comment_touxiang = (YCJRoundImageView) convertView_comment.findViewById(R.id.img_comment_touxiang);
                holder_comment.text_comment_uname = (TextView) convertView_comment.findViewById(R.id.text_comment_uname);
                holder_comment.text_comment_time = (TextView) convertView_comment.findViewById(R.id.text_comment_time);
                holder_comment.ratingBar_comment = (RatingBar) convertView_comment.findViewById(R.id.ratingBar_comment);
                holder_comment.text_comment = (TextView) convertView_comment.findViewById(R.id.text_comment);
                holder_comment.ll_comment_img = (LinearLayout) convertView_comment.findViewById(R.id.ll_comment_img);
                holder_comment.img_comment_1 = (ImageView) convertView_comment.findViewById(R.id.img_comment_1);
                holder_comment.img_comment_2 = (ImageView) convertView_comment.findViewById(R.id.img_comment_2);

                //设置文字大小
                YcjUrl.setTextSize(holder_comment.text_comment_uname,14);
                YcjUrl.setTextSize(holder_comment.text_comment_time,14);
                YcjUrl.setTextSize(holder_comment.text_comment,14);

                // Storing the holder in the tag lets recycled rows skip the lookups and font
                // sizing above.
                convertView_comment.setTag(holder_comment);
            } else {
                holder_comment = (ViewHolderComment) convertView_comment.getTag();
            }


            holder_comment.img_comment_touxiang.setImageResource((Integer) commentItems.get(position).get("img_comment_touxiang"));
            holder_comment.text_comment_uname.setText((String) commentItems.get(position).get("text_comment_uname"));
            holder_comment.text_comment_time.setText((String) commentItems.get(position).get("text_comment_time"));
            // Half-star steps let a score such as 4.5 be displayed.
            holder_comment.ratingBar_comment.setStepSize(0.5F);//每次滑动步长
            // The score is stored as a string and parsed to a float, so "5" gives 5.0 stars; a
            // non-numeric score would throw.
            holder_comment.ratingBar_comment.setRating(Float.parseFloat(commentItems.get(position).get("text_ratingBar_score").toString()));//设置星星
            holder_comment.text_comment.setText((String) commentItems.get(position).get("text_comment"));
            holder_comment.img_comment_1.setImageResource((Integer) commentItems.get(position).get("img_comment_1"));
            holder_comment.img_comment_2.setImageResource((Integer) commentItems.get(position).get("img_comment_2"));

            return convertView_comment;
        }

        /**
         * Caches one row's child views so getView looks them up once per inflated row.
         */
        class ViewHolderComment {
            private YCJRoundImageView img_comment_touxiang;
            private TextView text_comment_uname, text_comment_time, text_comment;
            private RatingBar ratingBar_comment;
            private LinearLayout ll_comment_img;
            private ImageView img_comment_1, img_comment_2;
        }
    }
}
