/*
 * Shows the details of one order. onCreate reads the order keys, status and service rows from the
 * launching intent's extras. getComboDetails then posts order_id and state to the server and, once
 * the reply parses, runs initView and then initData. A state of "1" fills detailMessage and
 * questionList from the reply, while "2" fills taocanDetailMessage, and which one is set decides
 * what the header, photo block and tips list show. initData turns the status code into labels, and
 * initProfress reads the state label back to colour a five-step progress bar. Taps on the two
 * action texts are routed by their current labels in onClick, and of the dialogs they open only
 * the delete dialog sends a request.
 */
package ralbefen.ralbefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import model.OrderDetailModel;
import model.OrderDetailTaocanModel;
import model.OrderModel;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ListViewForScrollView;
import tools.StatusBarUtils;

import utils.DateUtils;
import utils.YcjUrl;

/**
 * Implements View.OnClickListener so the back button and both action texts share one onClick.
 * Views are bound only after the detail request succeeds, so no view field may be used before
 * initView has run.
 */
public class OrderDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Top bar, resized in initView to 7% of the screen height.
     */
    private LinearLayout linear_top;

    private LinearLayout layout_back;

    private TextView text_order_user_name;
    private TextView text_order_user_phone;
    private TextView text_car_number;
    private TextView text_order_address;
    private TextView text_order_number;
    private TextView text_order_state;
    private TextView text_order_type;
    private TextView text_order_yuyue_time;
    private TextView text_order_total_price;
    private TextView text_youhui_price;
    private TextView text_heji_price;
    private TextView text_jishi_comment;
    private TextView text_do_for_number;
    private TextView text_evaluate_order;

    private ListViewForScrollView lv_order_details_fuwu;  //服务列表
    private ListViewForScrollView lv_jishi_tishi;  //技师提示列表

    private List<Map<String, Object>> fuwuItems; //数据源
    private List<Map<String, Object>> youhuiItems; //数据源
    private List<Map<String, Object>> tishiItems; //数据源

    private FuwuAdapter fuwuAdapter;
    private TishiAdapter tishiAdapter;


    private String text_first_name;
    private String text_second_name;

    private Integer[] imgeFuwuIDs = {
            R.mipmap.test, R.mipmap.test2
    };

    /**
     * Order kind sent with both requests: "1" parses the reply as a single-service detail, "2" as
     * a combo, and any other value makes the success callback do nothing.
     */
    private String state = "";
    /**
     * Status code from the extras, mapped onto labels by initData; it does not change while this
     * screen is open.
     */
    private String status = "";
    /**
     * Server id of the order, posted as order_id for the details, as id for deletion, and passed
     * on to the comment screen.
     */
    private String order_id = "";
    /**
     * Order number as shown to the user; it is only displayed.
     */
    private String order_bianhao = "";
    /**
     * Appointment text from the extras, shown as is with no formatting.
     */
    private String time = "";
    /**
     * Value of the code key in the last delete reply; only "200" counts as success.
     */
    private String code_delete;


    /**
     * Bound from the call dialog's layout each time showCallJishi runs; its text is the number
     * that gets dialled.
     */
    private TextView text_jishi_phone_number;

    /**
     * Shared by showInfoDelete and showCallJishi; each call replaces it, and deleteOrder dismisses
     * whatever dialog it holds when the reply arrives.
     */
    private AlertDialog dialog_delete;
    private AlertDialog dialog_cancel;
    private AlertDialog dialog_complete;
    private AlertDialog dialog_cuidan;

    private ImageView img_before_fuwu;
    private ImageView img_after_fuwu;
    private ImageView img_jishi_feedback;

    /**
     * Copied in pixels from LoginActivity's static fields when initView runs.
     */
    private int screenWidth, screenHeight;

    /**
     * Progress step one: label, connector and dot. The next four groups follow the same pattern
     * for steps two to five.
     */
    private TextView text_submit_order;
    private View v_1;
    private ImageView img_tijiao;

    private TextView text_yishouli;
    private View v_2;
    private ImageView img_shouli;

    private TextView text_yichuqin;
    private View v_3;
    private ImageView img_chuqin;

    private TextView text_yifuwu;
    private View v_4;
    private ImageView img_fuwu;

    private TextView text_yiwancheng;
    private View v_5;
    private ImageView img_wancheng;
    /**
     * Trailing connector, coloured only when the last step is reached.
     */
    private View v_6;

    /**
     * Photo block, hidden for combos and for single-service orders that have none of the three
     * images.
     */
    private LinearLayout lv_fuwu_result_img;

    private LinearLayout ll_jishi_tishi;


    /**
     * Service rows passed in by the launching screen; FuwuAdapter shows every element, and the
     * list is never refetched here.
     */
    private List<OrderModel.Order.OrderDetailModel> orderDetail;


    /**
     * Set only for state "1"; while it is null after a reply, initView and initData are not run.
     */
    private OrderDetailModel.DetailModel detailMessage;

    /**
     * Set only for state "2", and read by initView's combo branch.
     */
    private OrderDetailTaocanModel.TaocanDetailMess taocanDetailMessage;

    /**
     * Technician tips from a state "1" reply; it stays null for combos, which makes initTishi hide
     * the tips list.
     */
    private List<OrderDetailModel.DetailModel.Question> questionList;


    /**
     * The launching screen must supply all six extras: the strings feed both requests and the
     * labels, and the unchecked cast assumes orderList holds OrderModel.Order.OrderDetailModel
     * elements. With an empty state or order_id the screen closes at once with a network-error
     * toast, and no request is made.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.order_details_activity);
        // The action bar is hidden whenever the theme supplies one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // 改变状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Bundle.getString returns null for a missing key, and the equals calls below would then
        // throw, so state and order_id must be present.
        state = bundle.getString("state");
        status = bundle.getString("status");
        order_id = bundle.getString("order_id");
        order_bianhao = bundle.getString("order_bianhao");
        time = bundle.getString("time");

        // Deserialised list of the order's service rows; it must be non-null before initFuwu
        // builds the adapter, because getCount calls size on it.
        orderDetail = (List<OrderModel.Order.OrderDetailModel>) getIntent().getExtras().getSerializable("orderList");

        if (state.equals("") || order_id.equals("")) {
            YcjUrl.showToast(OrderDetailsActivity.this, "无法获取数据！请检查您的网络设置！");
            finish();
        } else {
            getComboDetails();
        }
    }

    //获取洗美信息
    private void getComboDetails() {
        // The POST runs asynchronously, and views are bound only inside onSuccess, so every later
        // method depends on this reply having arrived and parsed.
        String url_check_login = YcjUrl.URL + "/user/project_details";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_id", order_id);
        params.addBodyParameter("state", state);
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {

                // The raw reply is printed to standard output, which Android routes to logcat.
                System.out.println("返回的json字符串：" + info.result);

                // The state from the extras, not anything in the reply, chooses the Gson model
                // class.
                if (state.equals("1")) {

                    OrderDetailModel orderData = new Gson().fromJson(info.result, OrderDetailModel.class);
                    detailMessage = orderData.getData();
                    // Null when the reply has no data object; initTishi then hides the tips list.
                    questionList = detailMessage != null ? detailMessage.getQuestion() : null;

                    // initView must run before initData, because initData writes to views that
                    // initView binds and then reads their text back.
                    if (detailMessage != null) {
                        //绑定控件
                        initView();
                        //适配数据
                        initData();
                    } else {
                        YcjUrl.showToast(OrderDetailsActivity.this, "无法获取数据！请检查您的网络设置！");
                        finish();
                    }

                } else if (state.equals("2")) {

                    OrderDetailTaocanModel orderData = new Gson().fromJson(info.result, OrderDetailTaocanModel.class);
                    // No question list is read for combos, so questionList stays null and
                    // initTishi hides the tips.
                    taocanDetailMessage = orderData.getData();

                    if (taocanDetailMessage != null) {
                        //绑定控件
                        initView();
                        //适配数据
                        initData();
                    } else {
                        YcjUrl.showToast(OrderDetailsActivity.this, "无法获取数据！请检查您的网络设置！");
                        finish();
                    }

                }
            }

            // Any transport failure closes the screen with a toast; nothing is retried.
            @Override
            public void onFailure(HttpException error, String msg) {

                YcjUrl.showToast(OrderDetailsActivity.this, "无法获取数据！请检查您的网络设置！");
                finish();
                System.out.println("洗美信息获取失败！");
            }
        });
    }

    /**
     * Binds every view, applies text sizes and fills the header from whichever detail model the
     * state selects. deleteOrder's failure path runs it again, so each step here is repeated on
     * views already filled once.
     */
    private void initView() {


        screenHeight = LoginActivity.screenHeight;  //px
        screenWidth = LoginActivity.screenWidth;  //px

        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // Example: a screen height of 1920 px gives (int)(1920 * 0.07) = 134 px, since the cast
        // truncates 134.4.
        linearParams_title.height = (int) ((float) screenHeight * 0.07);
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);

        //最上方栏的控件
        layout_back = (LinearLayout) findViewById(R.id.layout_back);

        text_order_user_name = (TextView) findViewById(R.id.text_order_user_name);
        text_order_user_phone = (TextView) findViewById(R.id.text_order_user_phone);
        text_car_number = (TextView) findViewById(R.id.text_car_number);
        text_order_address = (TextView) findViewById(R.id.text_order_address);
        text_order_number = (TextView) findViewById(R.id.text_order_number);
        text_order_state = (TextView) findViewById(R.id.text_order_state);
        text_order_type = (TextView) findViewById(R.id.text_order_type);
        text_order_yuyue_time = (TextView) findViewById(R.id.text_order_yuyue_time);
        text_order_total_price = (TextView) findViewById(R.id.text_order_total_price);
        text_youhui_price = (TextView) findViewById(R.id.text_youhui_price);
        text_heji_price = (TextView) findViewById(R.id.text_heji_price);
        text_jishi_comment = (TextView) findViewById(R.id.text_jishi_comment);
        text_do_for_number = (TextView) findViewById(R.id.text_do_for_number);
        text_evaluate_order = (TextView) findViewById(R.id.text_evaluate_order);

        lv_order_details_fuwu = (ListViewForScrollView) findViewById(R.id.lv_order_details_fuwu);
        lv_jishi_tishi = (ListViewForScrollView) findViewById(R.id.lv_jishi_tishi);

        img_before_fuwu = (ImageView) findViewById(R.id.img_before_fuwu);
        img_after_fuwu = (ImageView) findViewById(R.id.img_after_fuwu);
        img_jishi_feedback = (ImageView) findViewById(R.id.img_jishi_feedback);

        text_submit_order = (TextView) findViewById(R.id.text_submit_order);
        v_1 = findViewById(R.id.v_1);
        img_tijiao = (ImageView) findViewById(R.id.img_tijiao);

        text_yishouli = (TextView) findViewById(R.id.text_yishouli);
        v_2 = findViewById(R.id.v_2);
        img_shouli = (ImageView) findViewById(R.id.img_shouli);

        text_yichuqin = (TextView) findViewById(R.id.text_yichuqin);
        v_3 = findViewById(R.id.v_3);
        img_chuqin = (ImageView) findViewById(R.id.img_chuqin);

        text_yifuwu = (TextView) findViewById(R.id.text_yifuwu);
        v_4 = findViewById(R.id.v_4);
        img_fuwu = (ImageView) findViewById(R.id.img_fuwu);

        text_yiwancheng = (TextView) findViewById(R.id.text_yiwancheng);
        v_5 = findViewById(R.id.v_5);
        img_wancheng = (ImageView) findViewById(R.id.img_wancheng);
        v_6 = findViewById(R.id.v_6);

        // setSize reads the fields bound above, so it must stay after them.
        setSize();

        lv_fuwu_result_img = (LinearLayout) findViewById(R.id.lv_fuwu_result_img);

        ll_jishi_tishi = (LinearLayout) findViewById(R.id.ll_jishi_tishi);

        text_order_number.setText(order_bianhao);

        if (state.equals("1")) {
            text_order_type.setText("服务项目");
        } else if (state.equals("2")) {
            text_order_type.setText("套餐");
        }

        // The booked slot of the first item, as the list passes it in the extras.
        text_order_yuyue_time.setText(time);

        // Any state other than "1" takes the combo branch and reads taocanDetailMessage.
        // getComboDetails reaches here only with "1" or "2", so that field is set.
        if (state.equals("1")) {

            text_order_user_name.setText(detailMessage.getUser_name());

            text_order_user_phone.setText(detailMessage.getUser_phone());

            // An empty car number or address shows the placeholder 暂无. The getter must return a
            // non-null string, since equals is called on the value.
            if (!detailMessage.getCar_number().equals("")) {
                text_car_number.setText(detailMessage.getCar_number());
            } else {
                text_car_number.setText("暂无");
            }

            if (!detailMessage.getAddress().equals("")) {
                text_order_address.setText(detailMessage.getAddress());
            } else {
                text_order_address.setText("暂无");
            }

            // Each non-empty image among before-service, after-service and technician photo is
            // loaded; an empty one keeps its layout content. The block is hidden only when all
            // three are empty.
            if (detailMessage.getService_before() != null && !detailMessage.getService_before().equals("")) {
                YcjUrl.setImg(OrderDetailsActivity.this, img_before_fuwu, detailMessage.getService_before());
            }
            if (detailMessage.getService_after() != null && !detailMessage.getService_after().equals("")) {
                YcjUrl.setImg(OrderDetailsActivity.this, img_after_fuwu, detailMessage.getService_after());
            }
            if (detailMessage.getPhoto() != null && !detailMessage.getPhoto().equals("")) {
                YcjUrl.setImg(OrderDetailsActivity.this, img_jishi_feedback, detailMessage.getPhoto());
            } else if (TextUtils.isEmpty(detailMessage.getService_before()) && TextUtils.isEmpty(detailMessage.getService_after())) {
                lv_fuwu_result_img.setVisibility(View.GONE);
            }

        } else {

            text_order_user_name.setText(taocanDetailMessage.getUser_name());

            text_order_user_phone.setText(taocanDetailMessage.getUser_phone());

            // The combo branch reads no car number, address or image from its model; it shows
            // fixed placeholders and hides the whole photo block.
            text_car_number.setText("暂无");
            text_order_address.setText("暂无");

            lv_fuwu_result_img.setVisibility(View.GONE);

        }


    }

    /**
     * Applies a fixed size to each text view through YcjUrl.setTextSize, in whatever unit that
     * helper uses. The tv_ ids have no fields, so they are looked up here; all other views must
     * already be bound by initView.
     */
    private void setSize() {
        YcjUrl.setTextSize((TextView) findViewById(R.id.text_title), 20);

        YcjUrl.setTextSize(text_order_user_name, 16);

        YcjUrl.setTextSize(text_order_user_phone, 16);

        YcjUrl.setTextSize(text_car_number, 14);

        YcjUrl.setTextSize(text_order_address, 14);

        YcjUrl.setTextSize(text_order_number, 14);

        YcjUrl.setTextSize(text_order_state, 14);

        YcjUrl.setTextSize(text_order_type, 14);

        YcjUrl.setTextSize(text_order_yuyue_time, 14);

        YcjUrl.setTextSize(text_submit_order, 14);

        YcjUrl.setTextSize(text_yishouli, 14);

        YcjUrl.setTextSize(text_yichuqin, 14);

        YcjUrl.setTextSize(text_yifuwu, 14);

        YcjUrl.setTextSize(text_yiwancheng, 14);

        YcjUrl.setTextSize(text_order_total_price, 16);

        YcjUrl.setTextSize(text_youhui_price, 16);

        YcjUrl.setTextSize(text_heji_price, 16);

        YcjUrl.setTextSize(text_jishi_comment, 14);

        YcjUrl.setTextSize(text_do_for_number, 15);

        YcjUrl.setTextSize(text_evaluate_order, 15);


        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_a), 14);

        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_c), 16);

        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_d), 14);

        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_e), 14);

        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_f), 14);

        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_g), 16);

        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_h), 16);

        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_i), 16);

        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_j), 16);

        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_k), 16);

        YcjUrl.setTextSize((TextView) findViewById(R.id.tv_l), 16);



    }

    /**
     * Sets the status labels, wires the click listeners and fills both lists; it relies on
     * initView having bound every view it touches.
     */
    private void initData() {

        // Statuses "1" to "3" offer "催单", "4" offers "评价" and "0" neither. Only "0" and "5" show
        // text_do_for_number.
        // INVISIBLE keeps its space in the layout. Any other status leaves the layout's texts, and
        // the progress bar is then reset to grey.
        switch (status) {
            case "0":   //未支付
                text_order_state.setText("未支付");
                text_evaluate_order.setVisibility(View.INVISIBLE);
                break;
            case "1":   //已支付
                text_evaluate_order.setText("催单");
                text_order_state.setText("已支付");
                text_do_for_number.setVisibility(View.INVISIBLE);
                break;
            case "2":   //已受理
                text_evaluate_order.setText("催单");
                text_order_state.setText("已受理");
                text_do_for_number.setVisibility(View.INVISIBLE);
                break;
            case "3": // 已出勤
                text_evaluate_order.setText("催单");
                text_order_state.setText("已出勤");
                text_do_for_number.setVisibility(View.INVISIBLE);
                break;
            case "4": // 已完成
                text_evaluate_order.setText("评价");
                text_order_state.setText("已完成");
                text_do_for_number.setVisibility(View.INVISIBLE);
                break;
            // Status "5" turns the right action into a reorder button, and its state label 评价
            // makes initProfress mark all five steps as reached.
            case "5": // 评价
                text_evaluate_order.setText("再来一单");
                text_order_state.setText("评价");
                text_do_for_number.setVisibility(View.VISIBLE);

                break;
        }

        text_do_for_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDelete();
            }
        });

        //设置监听器
        layout_back.setOnClickListener(this);

        text_do_for_number.setOnClickListener(this);
        // onClick routes by each view's current text, so a label written by the switch above
        // decides what a tap does.
        text_evaluate_order.setOnClickListener(this);

        //初始化订单进度
        initProfress();

        //初始化服务
        initFuwu();

        //初始化技师提示
        initTishi();
    }

    /**
     * Works from the label written by initData's switch, not from status, so it must run after
     * that switch. Each branch colours every earlier step blue with a completed dot, and marks the
     * reached step with the selected dot and a 5 dp bottom padding.
     */
    private void initProfress() {

        resetProgress();

        // 5 dp converted to pixels for the current screen density, e.g. 10 px at density 2.0.
        // applyDimension returns a float, which the casts below truncate.
        float bottomPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        String state_order = text_order_state.getText().toString();
        // Example: status "2" wrote 已受理, so steps one and two turn blue. Step one gets the
        // completed dot and step two gets the selected dot plus the padding.
        if ("已支付".equals(state_order)) {
            /**
             * 已支付
             */
            resetProgress();
            text_submit_order.setTextColor(Color.parseColor("#2F8FDC"));
            text_submit_order.setPadding(0, 0, 0, (int) bottomPadding);

            v_1.setBackgroundColor(Color.parseColor("#2F8FDC"));

            img_tijiao.setImageResource(R.drawable.order_state_progress_dot_select);

        } else if ("已受理".equals(state_order)) {
            /**
             * 已受理
             */
            resetProgress();
            text_submit_order.setTextColor(Color.parseColor("#2F8FDC"));
            v_1.setBackgroundColor(Color.parseColor("#2F8FDC"));
            img_tijiao.setImageResource(R.drawable.order_state_progress_dot_complete);

            text_yishouli.setTextColor(Color.parseColor("#2F8FDC"));
            text_yishouli.setPadding(0, 0, 0, (int) bottomPadding);
            v_2.setBackgroundColor(Color.parseColor("#2F8FDC"));
            img_shouli.setImageResource(R.drawable.order_state_progress_dot_select);
        } else if ("已出勤".equals(state_order)) {
            /**
             * 已出勤
             */
            resetProgress();
            text_submit_order.setTextColor(Color.parseColor("#2F8FDC"));
            v_1.setBackgroundColor(Color.parseColor("#2F8FDC"));
            img_tijiao.setImageResource(R.drawable.order_state_progress_dot_complete);

            text_yishouli.setTextColor(Color.parseColor("#2F8FDC"));
            v_2.setBackgroundColor(Color.parseColor("#2F8FDC"));
            img_shouli.setImageResource(R.drawable.order_state_progress_dot_complete);

            text_yichuqin.setTextColor(Color.parseColor("#2F8FDC"));
            text_yichuqin.setPadding(0, 0, 0, (int) bottomPadding);
            v_3.setBackgroundColor(Color.parseColor("#2F8FDC"));
            img_chuqin.setImageResource(R.drawable.order_state_progress_dot_select);
        } else if ("已完成".equals(state_order)) {
            /**
             * 已完成
             */
            resetProgress();
            text_submit_order.setTextColor(Color.parseColor("#2F8FDC"));
            v_1.setBackgroundColor(Color.parseColor("#2F8FDC"));
            img_tijiao.setImageResource(R.drawable.order_state_progress_dot_complete);

            text_yishouli.setTextColor(Color.parseColor("#2F8FDC"));
            v_2.setBackgroundColor(Color.parseColor("#2F8FDC"));
            img_shouli.setImageResource(R.drawable.order_state_progress_dot_complete);

            text_yichuqin.setTextColor(Color.parseColor("#2F8FDC"));
            v_3.setBackgroundColor(Color.parseColor("#2F8FDC"));
            img_chuqin.setImageResource(R.drawable.order_state_progress_dot_complete);

            text_yifuwu.setTextColor(Color.parseColor("#2F8FDC"));
            text_yifuwu.setPadding(0, 0, 0, (int) bottomPadding);
            v_4.setBackgroundColor(Color.parseColor("#2F8FDC"));
            img_fuwu.setImageResource(R.drawable.order_state_progress_dot_select);
        } else if ("评价".equals(state_order)) {
            /**
             * 评价
             */
            resetProgress();
            text_submit_order.setTextColor(Color.parseColor("#2F8FDC"));
            v_1.setBackgroundColor(Color.parseColor("#2F8FDC"));
            img_tijiao.setImageResource(R.drawable.order_state_progress_dot_complete);

            text_yishouli.setTextColor(Color.parseColor("#2F8FDC"));
            v_2.setBackgroundColor(Color.parseColor("#2F8FDC"));
            img_shouli.setImageResource(R.drawable.order_state_progress_dot_complete);

            text_yichuqin.setTextColor(Color.parseColor("#2F8FDC"));
            v_3.setBackgroundColor(Color.parseColor("#2F8FDC"));
            img_chuqin.setImageResource(R.drawable.order_state_progress_dot_complete);

            text_yifuwu.setTextColor(Color.parseColor("#2F8FDC"));
            v_4.setBackgroundColor(Color.parseColor("#2F8FDC"));
            img_fuwu.setImageResource(R.drawable.order_state_progress_dot_complete);

            text_yiwancheng.setTextColor(Color.parseColor("#2F8FDC"));
            text_yiwancheng.setPadding(0, 0, 0, (int) bottomPadding);
            v_5.setBackgroundColor(Color.parseColor("#2F8FDC"));
            v_6.setBackgroundColor(Color.parseColor("#2F8FDC"));
            img_wancheng.setImageResource(R.drawable.order_state_progress_dot_select);
        } else {
            // Covers 未支付 and any label the switch did not write, leaving the whole bar grey.
            resetProgress();
        }
    }

    /**
     * 重置订单进度
     */
    private void resetProgress() {

        // Returns all five steps to grey text, no padding, plain dots and grey connectors, so each
        // branch above only has to colour the steps it reaches.
        text_submit_order.setTextColor(Color.parseColor("#666666"));
        text_yishouli.setTextColor(Color.parseColor("#666666"));
        text_yichuqin.setTextColor(Color.parseColor("#666666"));
        text_yifuwu.setTextColor(Color.parseColor("#666666"));
        text_yiwancheng.setTextColor(Color.parseColor("#666666"));

        text_submit_order.setPadding(0, 0, 0, 0);
        text_yishouli.setPadding(0, 0, 0, 0);
        text_yichuqin.setPadding(0, 0, 0, 0);
        text_yifuwu.setPadding(0, 0, 0, 0);
        text_yiwancheng.setPadding(0, 0, 0, 0);

        img_tijiao.setImageResource(R.drawable.order_state_progress_dot);
        img_shouli.setImageResource(R.drawable.order_state_progress_dot);
        img_chuqin.setImageResource(R.drawable.order_state_progress_dot);
        img_fuwu.setImageResource(R.drawable.order_state_progress_dot);
        img_wancheng.setImageResource(R.drawable.order_state_progress_dot);

        v_1.setBackgroundColor(Color.parseColor("#999999"));
        v_2.setBackgroundColor(Color.parseColor("#999999"));
        v_3.setBackgroundColor(Color.parseColor("#999999"));
        v_4.setBackgroundColor(Color.parseColor("#999999"));
        v_5.setBackgroundColor(Color.parseColor("#999999"));
        v_6.setBackgroundColor(Color.parseColor("#999999"));


    }

    /**
     * Three outcomes: a null list hides the tips list, an empty list leaves it visible with no
     * adapter, and a non-empty list gets a TishiAdapter.
     */
    private void initTishi() {
        if (questionList != null) {
            if (questionList.size() != 0) {
                tishiItems = getTishiItems(); //创建数据源
                //创建MyAdapter实例
                tishiAdapter = new TishiAdapter(OrderDetailsActivity.this, tishiItems);
                //绑定适配器
                lv_jishi_tishi.setAdapter(tishiAdapter);
            }
        } else {
            lv_jishi_tishi.setVisibility(View.GONE);
        }
    }

    /**
     * 为ListView填充数据
     *
     * @return List<Map<String, Object>>
     */
    private List<Map<String, Object>> getTishiItems() {

        // Each question's content goes under the key text_jishi_tishi, the same key TishiAdapter
        // reads back. An empty question list yields an empty result.
        List<Map<String, Object>> tishiItems = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < questionList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();

            map.put("text_jishi_tishi", questionList.get(i).getContent());
            tishiItems.add(map);
        }

        return tishiItems;
    }

    /**
     * The adapter gets orderDetail from the intent, so the rows show what the launching screen
     * passed, not anything from the detail reply.
     */
    private void initFuwu() {

        fuwuAdapter = new FuwuAdapter(OrderDetailsActivity.this, orderDetail);

        //绑定适配器
        lv_order_details_fuwu.setAdapter(fuwuAdapter);
    }

    /**
     * Labels are read at tap time and compared with fixed strings, so changing a label here or in
     * initData changes what the button does. A label with no matching branch, such as 无, does
     * nothing.
     */
    @Override
    public void onClick(View v) {

        text_first_name = String.valueOf(text_do_for_number.getText());
        text_second_name = String.valueOf(text_evaluate_order.getText());

        switch (v.getId()) {

            case R.id.layout_back:   //返回按钮
                OrderDetailsActivity.this.finish();
                break;

            // initData never sets this view's text, only its visibility, so the label from the
            // layout picks the branch.
            case R.id.text_do_for_number:

                if ("删除订单".equals(text_first_name)) {

                    showInfoDelete();

                } else if ("催单".equals(text_first_name)) {

                    showCuidan();

                } else if ("取消".equals(text_first_name)) {

                    showCancelOrder();

                } else if ("无".equals(text_first_name)) {

                }

                break;

            case R.id.text_evaluate_order:

                // Opens the comment screen with only order_id; this screen stays on the back stack
                // beneath it.
                if ("评价".equals(text_second_name)) {

                    Intent intent_comment = new Intent(OrderDetailsActivity.this, OrderImgCommentActivity.class);
                    intent_comment.putExtra("order_id", order_id);
                    startActivity(intent_comment);

                } else if ("催单".equals(text_second_name)) {

                    showCuidan();

                } else if ("再来一单".equals(text_second_name)) {

                    // 再来一单 starts HomeXiMeiActivity with no extras and leaves this screen open
                    // beneath it.
                    Intent intent_comment = new Intent(OrderDetailsActivity.this, HomeXiMeiActivity.class);
                    startActivity(intent_comment);
                }

                break;
        }
    }

    /**
     * 删除订单
     */
    public void showInfoDelete() {
        // Builds a fresh dialog on each call and stores it in dialog_delete, so deleteOrder can
        // close it when the reply arrives.
        View layout = View.inflate(OrderDetailsActivity.this, R.layout.order_delete_order, null);
        dialog_delete = new AlertDialog.Builder(OrderDetailsActivity.this).create();
        dialog_delete.show();
        // The custom layout is set on the window only after show(), so it replaces the dialog's
        // default content.
        dialog_delete.getWindow().setContentView(layout);
        TextView text_not_delete = (TextView) layout.findViewById(R.id.text_not_delete);
        text_not_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_delete.dismiss();
            }
        });

        TextView text_cuidan_sure = (TextView) layout.findViewById(R.id.text_cuidan_sure);
        text_cuidan_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming sends the delete request but leaves the dialog open; deleteOrder's
                // reply handlers decide whether it closes.
                deleteOrder();
            }
        });

    }

    /**
     * 请求删除订单
     */
    private void deleteOrder() {
        // Posts the order id under the key id, together with the same state as the detail request.
        String url_check_login = YcjUrl.URL + "/user/deleorder";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", order_id);
        params.addBodyParameter("state", state);
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {

                System.out.println("返回的json字符串：" + info.result);

                try {
                    JSONObject demoJson = new JSONObject(info.result);
                    // getString throws JSONException when code is absent or the reply is not JSON.
                    // The catch below only logs it, so the dialog stays open.
                    code_delete = demoJson.getString("code");

                    // Success closes both the dialog and the screen; any other code closes the
                    // dialog only.
                    if (code_delete.equals("200")) {
                        YcjUrl.showToast(OrderDetailsActivity.this, "删除成功！");
                        dialog_delete.dismiss();
                        finish();
                    } else {
                        YcjUrl.showToast(OrderDetailsActivity.this, "删除失败！");
                        dialog_delete.dismiss();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On a network failure the views are bound again and the labels and lists are
                // rebuilt from the stored detail, while the confirmation dialog stays open.
                initView();
                initData();
                YcjUrl.showToast(OrderDetailsActivity.this, "删除失败！请检查您的网络是否连通！");
            }
        });
    }


    /**
     * 催单
     */
    public void showCuidan() {
        // Shows a confirmation whose only button closes it; no request is sent.
        View layout = View.inflate(OrderDetailsActivity.this, R.layout.order_cuidan, null);
        dialog_cuidan = new AlertDialog.Builder(OrderDetailsActivity.this).create();
        dialog_cuidan.show();
        dialog_cuidan.getWindow().setContentView(layout);
        TextView text_cuidan_sure = (TextView) layout.findViewById(R.id.text_cuidan_sure);
        text_cuidan_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_cuidan.dismiss();
            }
        });
    }

    /**
     * 取消订单
     */
    public void showCancelOrder() {

        // Both buttons only dismiss the dialog; nothing is sent to the server.
        View layout = View.inflate(OrderDetailsActivity.this, R.layout.order_cancel_order, null);
        dialog_cancel = new AlertDialog.Builder(OrderDetailsActivity.this).create();
        dialog_cancel.show();
        dialog_cancel.getWindow().setContentView(layout);
        TextView text_not_cancel = (TextView) layout.findViewById(R.id.text_not_cancel);
        text_not_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_cancel.dismiss();
            }
        });

        TextView text_cancel_sure = (TextView) layout.findViewById(R.id.text_cancel_sure);
        text_cancel_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_cancel.dismiss();
            }
        });

    }

    /**
     * 呼叫技师
     */
    public void showCallJishi() {

        // Stores the dialog in dialog_delete, the same field the delete dialog uses.
        View layout = View.inflate(OrderDetailsActivity.this, R.layout.order_call_jishi, null);
        dialog_delete = new AlertDialog.Builder(OrderDetailsActivity.this).create();
        dialog_delete.show();
        dialog_delete.getWindow().setContentView(layout);

        text_jishi_phone_number = (TextView) layout.findViewById(R.id.text_jishi_phone_number);

        TextView text_not_call = (TextView) layout.findViewById(R.id.text_not_call);
        text_not_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_delete.dismiss();
            }
        });

        TextView text_call_jishi = (TextView) layout.findViewById(R.id.text_call_jishi);
        text_call_jishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The number is read from the dialog's layout at tap time. ACTION_DIAL opens the
                // dialler with it filled in rather than placing the call.
                String phone = text_jishi_phone_number.getText().toString();

                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + phone);
                intent.setData(data);
                startActivity(intent);
                dialog_delete.dismiss();

            }
        });

    }

    /**
     * 确认完成
     */
    public void showOrderComplete() {
        // Both buttons only dismiss the dialog.
        View layout = View.inflate(OrderDetailsActivity.this, R.layout.order_complete_order, null);
        dialog_complete = new AlertDialog.Builder(OrderDetailsActivity.this).create();
        dialog_complete.show();
        dialog_complete.getWindow().setContentView(layout);
        TextView text_not_complete = (TextView) layout.findViewById(R.id.text_not_complete);
        text_not_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_complete.dismiss();
            }
        });

        TextView text_complete_sure = (TextView) layout.findViewById(R.id.text_complete_sure);
        text_complete_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_complete.dismiss();
            }
        });

    }

    /**
     * Builds one row for each element of the list it is given. getView reads the outer orderDetail
     * field, which is the same list initFuwu passes in, so the count and the row data agree.
     */
    private class FuwuAdapter extends BaseAdapter {

        class ViewHolder {

            ImageView img_fuwu;
            TextView text_fuwu_name;
            TextView text_fuwu_price;
            TextView text_fuwu_yuyue_time;
            TextView text_fuwu_number;
            TextView text_address;
            TextView text_taocan;

            TextView tv_a;
            TextView tv_b;
            TextView tv_c;
            TextView tv_d;
        }

        private LayoutInflater listContainer; //视图容器
        private ViewHolder holder;
        private Context context;
        private List<OrderModel.Order.OrderDetailModel> fuwuItems;

        public FuwuAdapter(Context context, List<OrderModel.Order.OrderDetailModel> fuwuItems) {
            this.context = context;
            listContainer = LayoutInflater.from(context); //创建视图容器并设置上下文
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
         * Recycles rows through a ViewHolder stored as the view's tag. Text sizes are set only
         * when a row is inflated, since a recycled row keeps them, while every value below is
         * rewritten for each position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FuwuAdapter.ViewHolder vHolder = null;
            //自定义视图
            if (convertView == null) {
                //获取列表项布局
                convertView = listContainer.inflate(R.layout.order_fragment_lv_order_child_item, null);
                //创建一个ViewHolder
                vHolder = new FuwuAdapter.ViewHolder();
                //获取服务图片
                vHolder.img_fuwu = (ImageView) convertView.findViewById(R.id.img_fuwu);
                //获取服务名称
                vHolder.text_fuwu_name = (TextView) convertView.findViewById(R.id.text_fuwu_name);
                //获取服务价格
                vHolder.text_fuwu_price = (TextView) convertView.findViewById(R.id.text_fuwu_price);
                //获取服务预约值
                vHolder.text_fuwu_yuyue_time = (TextView) convertView.findViewById(R.id.text_fuwu_yuyue_time);
                //获取服务数量
                vHolder.text_fuwu_number = (TextView) convertView.findViewById(R.id.text_fuwu_number);
                //获取地址
                vHolder.text_address = (TextView) convertView.findViewById(R.id.text_address);

                vHolder.text_taocan = (TextView) convertView.findViewById(R.id.text_taocan);

                vHolder.tv_a = (TextView) convertView.findViewById(R.id.tv_a);
                YcjUrl.setTextSize(vHolder.tv_a, 15);

                vHolder.tv_b = (TextView) convertView.findViewById(R.id.tv_b);
                YcjUrl.setTextSize(vHolder.tv_b, 13);

                vHolder.tv_c = (TextView) convertView.findViewById(R.id.tv_c);
                YcjUrl.setTextSize(vHolder.tv_c, 13);

                vHolder.tv_d = (TextView) convertView.findViewById(R.id.tv_d);
                YcjUrl.setTextSize(vHolder.tv_d, 13);

                YcjUrl.setTextSize(vHolder.text_fuwu_name, 15);

                YcjUrl.setTextSize(vHolder.text_fuwu_price, 15);

                YcjUrl.setTextSize(vHolder.text_fuwu_yuyue_time, 13);

                YcjUrl.setTextSize(vHolder.text_fuwu_number, 13);

                YcjUrl.setTextSize(vHolder.text_address, 13);

                YcjUrl.setTextSize(vHolder.text_taocan, 13);

                //设置ViewHolder到视图
                convertView.setTag(vHolder);
            } else {
                vHolder = (FuwuAdapter.ViewHolder) convertView.getTag(); //得到ViewHolder
            }
            //服务图片，为空时使用默认图片
            if (orderDetail.get(position).getItem_photo() != null) {
                // The logo is set explicitly for a null or empty photo, so a recycled row never
                // keeps the previous row's image.
                if (!orderDetail.get(position).getItem_photo().equals("")) {
                    if (vHolder != null) {
                        YcjUrl.setImg(context, vHolder.img_fuwu, orderDetail.get(position).getItem_photo());
                    }
                } else {
                    if (vHolder != null) {
                        vHolder.img_fuwu.setImageResource(R.mipmap.ycj_logo);
                    }
                }
            } else {
                if (vHolder != null) {
                    vHolder.img_fuwu.setImageResource(R.mipmap.ycj_logo);
                }
            }

            if (vHolder != null) {
                vHolder.text_fuwu_name.setText(orderDetail.get(position).getItem_name());
                vHolder.text_fuwu_price.setText(orderDetail.get(position).getItem_price());
                // f_time is converted by DateUtils.TimeStamp2Date to a yyyy-MM-dd date and joined
                // to s_time with one space.
                String time = DateUtils.TimeStamp2Date(orderDetail.get(position).getF_time(), "yyyy-MM-dd");
                String s_time = orderDetail.get(position).getS_time();
                vHolder.text_fuwu_yuyue_time.setText(time + " " + s_time);
                // Each row shows a quantity of 1, whatever the data holds.
                vHolder.text_fuwu_number.setText("1");
                // City, area and position are joined with no separator between them.
                String address = orderDetail.get(position).getCity() + orderDetail.get(position).getZonearea() + orderDetail.get(position).getPosition();
                vHolder.text_address.setText(address);

                // An item booked with a combo (state "2") shows the package tag, as in the orders
                // list. The GONE branch is needed for recycled rows.
                if (orderDetail.get(position).getState().equals("2")) {
                    vHolder.text_taocan.setVisibility(View.VISIBLE);
                } else {
                    vHolder.text_taocan.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * Shows one tip per map, reading the text that getTishiItems stored under text_jishi_tishi.
     */
    private class TishiAdapter extends BaseAdapter {

        class ViewHolder {

            TextView text_jishi_tishi;
        }

        private LayoutInflater listContainer; //视图容器
        private ViewHolder holder;
        private Context context;
        private List<Map<String, Object>> tishiItems;

        public TishiAdapter(Context context, List<Map<String, Object>> tishiItems) {
            this.context = context;
            listContainer = LayoutInflater.from(context); //创建视图容器并设置上下文
            this.tishiItems = tishiItems;
        }

        @Override
        public int getCount() {
            return tishiItems.size();
        }

        @Override
        public Object getItem(int position) {
            return tishiItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TishiAdapter.ViewHolder holder;
            //自定义视图
            if (convertView == null) {
                //获取列表项布局
                convertView = listContainer.inflate(R.layout.order_details_lv_jishi_tishi_item, null);
                //创建一个ViewHolder
                holder = new TishiAdapter.ViewHolder();

                //获取技师提示
                holder.text_jishi_tishi = (TextView) convertView.findViewById(R.id.text_jishi_tishi);
                //设置ViewHolder到视图
                convertView.setTag(holder);
            } else {
                holder = (TishiAdapter.ViewHolder) convertView.getTag(); //得到ViewHolder
            }

            // Cast to String as it is read from the map filled by getTishiItems.
            holder.text_jishi_tishi.setText((String) tishiItems.get(position).get("text_jishi_tishi"));

            return convertView;
        }
    }

}
