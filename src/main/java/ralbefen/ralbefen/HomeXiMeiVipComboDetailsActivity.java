/*
 * Shows the details of one combo package. onCreate reads a display name and a combo id from the
 * launching Intent, posts the id to the combo detail endpoint and parses the JSON reply with Gson
 * into the fields taocanDetail, comboMessage and itemsMessage. A successful reply with at least
 * one service item, or a network failure, leads to initView, which binds, sizes and fills the
 * views, and then initData, which wires the back, buy and share clicks and fills the comment list.
 * initView must run before initData because initData attaches listeners and adapters to views that
 * initView looks up. Comments come from fixed local entries, while service rows come from the
 * reply.
 */
package ralbefen.ralbefen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

import com.google.gson.Gson;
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

import model.TaocanDetailModel;
import model.TaocanModel;

import tools.ListViewForScrollView;
import tools.MapApplication;
import tools.ShowLoginDialog;
import tools.StatusBarUtils;
import tools.YCJRoundImageView;

import utils.YcjUrl;

/**
 * Fields are filled in two stages: the model fields by the request callback and the view fields by
 * initView, so any code that reads them must run after both.
 */
public class HomeXiMeiVipComboDetailsActivity extends AppCompatActivity {
    private LinearLayout linear_top;
    private LinearLayout layout_back, ll_fenxiang;
    private ImageView img_fenxiang;
    private TextView text_fuwu_item_name;
    private TextView text_fuwu_item_price;
    private TextView text_ratingBar_fuwu;
    private TextView text_ratingBar_zhiliang;
    private TextView text_ratingBar_score;
    private TextView text_comment_number;
    private TextView text_jianjie1;
    private TextView text_zonghe_evaluate;

    private LinearLayout ll_ximei_item_banner;

    private ImageView img_taocan_details;
    private ImageView img_taocan_xiangxi;
    private RatingBar ratingBar, ratingBar_fuwu, ratingBar_zhiliang;
    private Button btn_loading_more, btn_choose;

    private ListViewForScrollView lv_detail_comment;
    private List<Map<String, Object>> commentItems;

    /**
     * Copied from static LoginActivity fields in initView; the title and banner heights are
     * fractions of these, so if they are still 0 those views get zero height.
     */
    private int screenHeight;
    private int screenWidth;

    /**
     * Only its length is used: getCommentItems builds one comment per element, so two elements
     * give two comments.
     */
    private Integer[] touxiangIds = {R.mipmap.test, R.mipmap.test2};

    private ListViewForScrollView lv_taocan_details;

    /**
     * Service rows for MyFuwuAdapter; set only on a successful reply and null after a network
     * failure.
     */
    private List<TaocanDetailModel.TaocanDetail.DetailsModel.FuwuModel> itemsMessage;

    private TaocanDetailModel.TaocanDetail taocanDetail;
    /**
     * Stays null when the request fails, which is why showTaocanMessage and the choose button
     * check it first.
     */
    private TaocanDetailModel.TaocanDetail.DetailsModel comboMessage;
    private TaocanModel taocan_item;

    /**
     * Title passed by the caller; initView shows it first, and showTaocanMessage replaces it when
     * the reply has a non-empty combo name.
     */
    private String fuwu_name = null;

    private String tag;
    private String code;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_ximei_vip_combo_details_activity);
            if (getSupportActionBar() != null) {
                //隐藏标题栏
                getSupportActionBar().hide();
            }
        StatusBarUtils.setWindowStatusBarColor(HomeXiMeiVipComboDetailsActivity.this, R.color.mainColor);
        Intent intent = getIntent();
        // A missing extra leaves this null, and TextView.setText(null) then shows empty text.
        fuwu_name = intent.getStringExtra("fuwu_name");
        String id = intent.getStringExtra("combo_id");
        // No view is bound yet; the request callbacks call initView, so nothing touches the layout
        // before the reply or the failure arrives.
        getDetailsMessage(id);

    }

    //得到套餐的详细信息
    private void getDetailsMessage(String id) {
        String url_check_login = YcjUrl.URL + "/combo/comboDetail";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // The combo id is sent as the POST body parameter named id.
        params.addBodyParameter("id", id);
        http.configCurrentHttpCacheExpiry(10 * 1000);
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        System.out.println("返回的json字符串：" + info.result);
                        Gson gson = new Gson();
                        // The reply is walked as data, then combo, then items; the three results
                        // are kept in fields for showTaocanMessage, the choose button and the
                        // service adapter.
                        TaocanDetailModel taocanDetailModel = gson.fromJson(info.result, TaocanDetailModel.class);
                        taocanDetail = taocanDetailModel.getData();
                        comboMessage = taocanDetail.getCombo();
                        itemsMessage = comboMessage.getItems();
                        // An empty item list counts as no combo: the user sees a toast and the
                        // screen closes before any view is bound.
                        if (itemsMessage.size() < 1) {
                            YcjUrl.showToast(HomeXiMeiVipComboDetailsActivity.this, "当前暂无数据！");
                            finish();
                        } else {
                            initView();
                            initData();
                            // The service adapter is set only here, so after a failed request the
                            // service list shows no rows.
                            lv_taocan_details.setAdapter(new MyFuwuAdapter(HomeXiMeiVipComboDetailsActivity.this, itemsMessage));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String errorMessage) {
                        // Views are still bound and listeners wired on failure so the back button
                        // works; comboMessage is null, so the placeholders stay and the choose
                        // button does nothing for logged-in users.
                        initView();
                        initData();
                        YcjUrl.showToast(HomeXiMeiVipComboDetailsActivity.this, "网络请求失败！请检查您的网络是否连通！");
                        System.out.println("洗美信息获取失败！");
                    }
                });
    }

    private void initData() {
        // 点击返回按钮，返回上一级
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Comments come from fixed local data in getCommentItems, not from the reply.
        commentItems = getCommentItems();

        MyAdapter adapter = new MyAdapter(this, commentItems);
        lv_detail_comment.setAdapter(adapter);

        //选择套餐并结算
        btn_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user gets the login dialog instead of the buy screen; the choice is
                // not remembered, so they must tap again after logging in.
                if (YcjUrl.isLoggedOut(HomeXiMeiVipComboDetailsActivity.this)) {
                    ShowLoginDialog.loginDialog(HomeXiMeiVipComboDetailsActivity.this);
                } else {
                    // 套餐信息加载失败时无可选套餐
                    if (comboMessage == null) {
                        return;
                    }
                    // Builds a one-item purchase list from the combo. combo_id must be integer
                    // text, and the price is passed unscaled as a double, so item_price "12345"
                    // becomes 12345.0 here while the price label shows 123.45.
                    TaocanModel item = new TaocanModel(Integer.parseInt(comboMessage.getCombo_id()), Double.valueOf(comboMessage.getItem_price()).doubleValue(), comboMessage.getItem_name(), 0,
                            "活动套餐", comboMessage.getItem_photo(), comboMessage.getStar());
                    List<TaocanModel> list = new ArrayList<>();
                    list.add(item);
                    Intent intent = new Intent(HomeXiMeiVipComboDetailsActivity.this, HomeXiMeiVipComboBuyActivity.class);
                    Bundle bundle = new Bundle();
                    // The cast holds because ArrayList implements Serializable; the list travels
                    // to the buy screen under the key choose_list.
                    bundle.putSerializable("choose_list", (Serializable) list);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        // Shares fixed web page content, not this combo: a message with a set URL, title and
        // description and a thumbnail from the banner resource, sent through the SDK API held in
        // MapApplication.
        ll_fenxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 初始化一个WXWebpageObject对象
                WXWebpageObject webpage = new WXWebpageObject();
                // 填写网页的url
                webpage.webpageUrl = "https://www.baidu.com/";
                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg = new WXMediaMessage(webpage);
                //填写网页标题、描述、位图
                msg.title = "百度";//标题
                msg.description = "百度一下你就知道！";//备注

                // The banner bitmap is decoded on each tap and converted by YcjUrl.bmpToByteArray
                // into the thumbnail bytes the message carries.
                Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.banner);//分享的图片
                // 这里替换一张自己工程里的图片资源
                msg.thumbData = YcjUrl.bmpToByteArray(thumb, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The id is "webpage" followed by the current time in milliseconds, so taps in
                // different milliseconds get different ids.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // WXSceneTimeline posts to the timeline rather than to a single chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                MapApplication.api.sendReq(req);
            }
        });
    }

    //生成微信请求的唯一标识
    private String buildTransaction(final String type) {
        // A null type yields only the millisecond count as text; any other type is used as a
        // prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void initView() {
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;

        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        //主界面标题层的适配
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // The title bar height is 7% of screen height: with 1920 px, 1920 * 0.07 = 134.4, cast to
        // 134. The LinearLayout.LayoutParams cast needs the view's parent to be a LinearLayout.
        linearParams_title.height = (int) (screenHeight * 0.07);
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);

        //banner的适配
        img_taocan_details = (ImageView) findViewById(R.id.img_taocan_details);
        LinearLayout.LayoutParams linearParams_img_taocan_details = (LinearLayout.LayoutParams) img_taocan_details.getLayoutParams();
        // The banner takes 25% of screen height, so 1920 px gives 480 px, at full screen width.
        linearParams_img_taocan_details.height = (int) (screenHeight * 0.25);
        linearParams_img_taocan_details.width = screenWidth;
        img_taocan_details.setLayoutParams(linearParams_img_taocan_details);

        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        text_fuwu_item_name = (TextView) findViewById(R.id.text_fuwu_item_name);
        text_fuwu_item_name.setText(fuwu_name);

        img_fenxiang = (ImageView) findViewById(R.id.img_fenxiang);
        ll_fenxiang = (LinearLayout) findViewById(R.id.ll_fenxiang);
        text_fuwu_item_price = (TextView) findViewById(R.id.text_fuwu_item_price);
        text_ratingBar_score = (TextView) findViewById(R.id.text_ratingBar_score);
        text_comment_number = (TextView) findViewById(R.id.text_comment_number);
        text_zonghe_evaluate = (TextView) findViewById(R.id.text_zonghe_evaluate);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar_fuwu = (RatingBar) findViewById(R.id.ratingBar_fuwu);
        text_ratingBar_fuwu = (TextView) findViewById(R.id.text_ratingBar_fuwu);
        ratingBar_zhiliang = (RatingBar) findViewById(R.id.ratingBar_zhiliang);
        text_ratingBar_zhiliang = (TextView) findViewById(R.id.text_ratingBar_zhiliang);

        btn_loading_more = (Button) findViewById(R.id.btn_loading_more);
        btn_choose = (Button) findViewById(R.id.btn_choose);

        lv_detail_comment = (ListViewForScrollView) findViewById(R.id.lv_detail_comment);
        lv_taocan_details = (ListViewForScrollView) findViewById(R.id.lv_taocan_details);

        img_taocan_xiangxi = (ImageView) findViewById(R.id.img_taocan_xiangxi);

        // setSize must follow the lookups above because it sizes fields they assign, and
        // showTaocanMessage comes last because it writes into those views.
        setSize();
        showTaocanMessage();
    }

    /**
     * Fills the banner, name, price, detail image, comment count and star rating from
     * comboMessage. Each value falls back to a placeholder when it equals the empty string, and
     * equals is called directly on each getter's result, so each must be non-null.
     */
    private void showTaocanMessage() {
        // 网络请求失败时没有套餐信息
        if (comboMessage == null) {
            return;
        }
        if (!comboMessage.getItem_photo().equals("")) {
            // BitmapUtils loads the image from the URL into the view; an empty URL uses the local
            // banner instead.
            new BitmapUtils(this).display(img_taocan_details, comboMessage.getItem_photo());
        } else {
            img_taocan_details.setImageResource(R.mipmap.banner);
        }
        if (!comboMessage.getItem_name().equals("")) {
            text_fuwu_item_name.setText(comboMessage.getItem_name());
        } else {
            text_fuwu_item_name.setText("暂无数据");
        }
        if (!comboMessage.getItem_price().equals("")) {
            // item_price is integer text in hundredths: "12345" gives 123.45f, and multiplying by
            // 100, rounding and dividing by 100 keeps two decimals, so the label reads 123.45.
            // "1200" shows 12.0, because String.valueOf on a float keeps one decimal place.
            int m = Integer.parseInt(comboMessage.getItem_price());
            float s = m / 100.0f;
            float f_money = (float) Math.round(s * 100) / 100;
            text_fuwu_item_price.setText(String.valueOf(f_money));
        } else {
            text_fuwu_item_price.setText("暂无数据");
        }
        if (!comboMessage.getImagedetails().equals("")) {
            new BitmapUtils(this).display(img_taocan_xiangxi, comboMessage.getImagedetails());
        } else {
            img_taocan_xiangxi.setImageResource(R.mipmap.ximei_detail);
        }

        if (!comboMessage.getStar_people().equals("")) {
            // The count is shown as received; an empty value shows 0.
            text_comment_number.setText(comboMessage.getStar_people());
        } else {
            text_comment_number.setText("0");
        }
        if (!comboMessage.getStar().equals("")) {
            // star must be integer text: "4" sets four stars and the label 4, while "4.5" makes
            // parseInt throw NumberFormatException.
            ratingBar.setRating(Integer.parseInt(comboMessage.getStar()));
            text_ratingBar_score.setText(comboMessage.getStar());
        } else {
            ratingBar.setRating(0);
            // INVISIBLE hides the score label but keeps its layout space.
            text_ratingBar_score.setVisibility(View.INVISIBLE);
        }


    }


    /**
     * Sets font sizes through YcjUrl.setTextSize and setButtonTextSize. Some labels are looked up
     * here only for sizing; the others reuse fields that initView has already assigned.
     */
    private void setSize() {
        TextView text_title = (TextView) findViewById(R.id.text_title);
        TextView tv_a = (TextView) findViewById(R.id.tv_a);
        TextView tv_b = (TextView) findViewById(R.id.tv_b);
        TextView tv_c = (TextView) findViewById(R.id.tv_c);
        TextView tv_d = (TextView) findViewById(R.id.tv_d);

        TextView tv_e = (TextView) findViewById(R.id.tv_e);
        TextView text_can_use_time = (TextView) findViewById(R.id.text_can_use_time);

        TextView tv_f = (TextView) findViewById(R.id.tv_f);
        TextView tv_g = (TextView) findViewById(R.id.tv_g);
        TextView tv_h = (TextView) findViewById(R.id.tv_h);
        TextView tv_i = (TextView) findViewById(R.id.tv_i);

        YcjUrl.setTextSize(text_title, 20);
        YcjUrl.setTextSize(text_fuwu_item_name, 18);
        YcjUrl.setTextSize(text_fuwu_item_price, 18);
        YcjUrl.setTextSize(tv_a, 16);
        YcjUrl.setTextSize(text_ratingBar_score, 15);
        YcjUrl.setTextSize(tv_b, 14);
        YcjUrl.setTextSize(text_comment_number, 14);
        YcjUrl.setTextSize(tv_c, 16);
        YcjUrl.setTextSize(tv_d, 16);

        YcjUrl.setTextSize(tv_e, 18);
        YcjUrl.setTextSize(text_zonghe_evaluate, 20);
        YcjUrl.setTextSize(tv_f, 14);
        YcjUrl.setTextSize(tv_g, 10);
        YcjUrl.setTextSize(tv_h, 15);
        YcjUrl.setTextSize(text_ratingBar_fuwu, 15);
        YcjUrl.setTextSize(text_ratingBar_zhiliang, 15);
        YcjUrl.setTextSize(tv_i, 15);
        YcjUrl.setButtonTextSize(btn_choose, 20);

        YcjUrl.setTextSize(text_can_use_time, 16);
    }

    /**
     * Builds sample comments, one per touxiangIds element, as maps whose keys MyAdapter.getView
     * reads back. Only indices 0 and 1 get an avatar, and getView unboxes that value, so every
     * entry must carry one.
     */
    private List<Map<String, Object>> getCommentItems() {
        List<Map<String, Object>> commentItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < touxiangIds.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            if (i == 0) {
                map.put("img_comment_touxiang",
                        R.mipmap.nantou);
            } else if (i == 1) {
                map.put("img_comment_touxiang",
                        R.mipmap.nvtou);
            }
            // Names are numbered by index: 评论人0, 评论人1.
            map.put("text_comment_uname","评论人" + i);
            map.put("text_comment_time","2016.08.23");
            // The score is stored as text and parsed with Float.parseFloat in getView.
            map.put("text_ratingBar_score","5");
            map.put("text_comment","效率很快，车洗的很干净，小哥很给力，体验很好");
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
        // Returning true lets the menu from R.menu.main be shown, although onCreate hides the
        // action bar.
        return true;
    }

    //自定义的myAdapter类
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private List<Map<String, Object>> commentItems;
        private LayoutInflater inflater;
        private boolean[] hasChecked;
        public Map<Integer, Boolean> isChecked;
        /**
         * Reassigned on every getView call; the holder for each row lives in that row view's tag,
         * so this field only holds the latest one.
         */
        ViewHolderComment holderComment;


        public MyAdapter(Context context, List<Map<String, Object>> commentItems) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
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

        class ViewHolderComment {
            YCJRoundImageView img_comment_touxiang;
            TextView text_comment_uname;
            TextView text_comment_time;
            RatingBar ratingBar_comment;
            TextView text_comment;
            LinearLayout ll_comment_img;
            ImageView img_comment_1;
            ImageView img_comment_2;
        }

        @Override
        public View getView(int position, View convertView_comment, ViewGroup parent) {
            // A new row is inflated and its children looked up once, and the holder is stored in
            // the tag; a recycled row reuses its holder and skips the lookups.
            if (convertView_comment == null) {
                convertView_comment = inflater.inflate(
                        R.layout.home_ximei_comment_item, null);

                holderComment = new ViewHolderComment();
                holderComment.img_comment_touxiang = (YCJRoundImageView) convertView_comment.findViewById(R.id.img_comment_touxiang);
                holderComment.text_comment_uname = (TextView) convertView_comment.findViewById(R.id.text_comment_uname);
                holderComment.text_comment_time = (TextView) convertView_comment.findViewById(R.id.text_comment_time);
                holderComment.ratingBar_comment = (RatingBar) convertView_comment.findViewById(R.id.ratingBar_comment);
                holderComment.text_comment = (TextView) convertView_comment.findViewById(R.id.text_comment);
                holderComment.ll_comment_img = (LinearLayout) convertView_comment.findViewById(R.id.ll_comment_img);
                holderComment.img_comment_1 = (ImageView) convertView_comment.findViewById(R.id.img_comment_1);
                holderComment.img_comment_2 = (ImageView) convertView_comment.findViewById(R.id.img_comment_2);


                convertView_comment.setTag(holderComment);
            } else {
                holderComment = (ViewHolderComment) convertView_comment.getTag();
            }
            // Map values are typed Object, so image ids are unboxed with (int) casts and texts use
            // String casts; a missing key or a value of another type fails at these casts.
            holderComment.img_comment_touxiang.setImageResource((int) commentItems.get(position).get("img_comment_touxiang"));
            holderComment.text_comment_uname.setText((String) commentItems.get(position).get("text_comment_uname"));
            holderComment.text_comment_time.setText((String) commentItems.get(position).get("text_comment_time"));
            // Half-star steps, so "5" shows five stars and "4.5" would show four and a half.
            holderComment.ratingBar_comment.setStepSize((float) 0.5);
            // toString is used instead of a cast, so the score may be stored as any type whose
            // text parses as a float.
            holderComment.ratingBar_comment.setRating(Float.parseFloat(commentItems.get(position).get("text_ratingBar_score").toString()));
            holderComment.text_comment.setText((String) commentItems.get(position).get("text_comment"));
            holderComment.img_comment_1.setImageResource((int) commentItems.get(position).get("img_comment_1"));
            holderComment.img_comment_2.setImageResource((int) commentItems.get(position).get("img_comment_2"));
            return convertView_comment;
        }
    }

    //自定义的BaseAdapter类
    private class MyFuwuAdapter extends BaseAdapter {

        private Context context;
        private List<TaocanDetailModel.TaocanDetail.DetailsModel.FuwuModel> fuwuItems;
        private LayoutInflater inflater;
        /**
         * Same holder pattern as MyAdapter, with its own nested ViewHolderComment class holding
         * service row fields.
         */
        private ViewHolderComment holderComment;

        class ViewHolderComment {
            TextView text_fuwu_name;
            TextView text_fuwu_num;
            TextView tv_as;
        }

        public MyFuwuAdapter(Context context, List<TaocanDetailModel.TaocanDetail.DetailsModel.FuwuModel> fuwuItems) {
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

        @Override
        public View getView(int position, View convertView_comment, ViewGroup parent) {
            if (convertView_comment == null) {
                convertView_comment = inflater.inflate(
                        R.layout.lv_taocan_details_item, null);

                holderComment = new ViewHolderComment();
                holderComment.text_fuwu_num = (TextView) convertView_comment.findViewById(R.id.text_fuwu_num);
                holderComment.tv_as = (TextView) convertView_comment.findViewById(R.id.tv_as);
                holderComment.text_fuwu_name = (TextView) convertView_comment.findViewById(R.id.text_fuwu_name);

                // Font sizes are applied only when a row is first inflated; recycled rows keep
                // them.
                YcjUrl.setTextSize(holderComment.text_fuwu_name, 16);
                YcjUrl.setTextSize(holderComment.text_fuwu_num, 16);
                YcjUrl.setTextSize(holderComment.tv_as, 16);

                convertView_comment.setTag(holderComment);
            } else {
                holderComment = (ViewHolderComment) convertView_comment.getTag();
            }
            // Each row shows the service name and its time value; tv_as is sized but not filled
            // here.
            holderComment.text_fuwu_name.setText(fuwuItems.get(position).getItem_name());
            holderComment.text_fuwu_num.setText(fuwuItems.get(position).getTime());
            return convertView_comment;
        }
    }
}
