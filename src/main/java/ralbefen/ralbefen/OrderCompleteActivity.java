/*
 * Shows a result page after a payment or a finished order, with a grid of recommended items below.
 * The title extra, read once in onCreate, picks the wording of the title, status and second action
 * text. initData fills those texts, builds eight grid entries that share one image, name and price
 * pair, and registers this activity as the click listener. onClick later reads the displayed
 * action text to choose between the image-review screen, which gets the passed order_id, and the
 * order details screen. Tapping any grid cell opens the same combo details screen.
 */
package ralbefen.ralbefen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tools.GridViewForScrollView;
import tools.StatusBarUtils;
import tools.YCJRoundImageView;

import utils.YcjUrl;

public class OrderCompleteActivity extends AppCompatActivity implements View.OnClickListener{
    private LinearLayout linear_top,layout_back,layout_share;

    //屏幕参数
    private int screenHeight;
    private  int screenWidth;
    private TextView text_title,text_state,text_back_shouye,text_img_comment;
    private String title;
    private YCJRoundImageView img_order_complete_icon;//服务商图标
    private GridViewForScrollView gv_tuijian;

    private TuijianGridAdapter adapter;
    /**
     * The activity builds this list, and the adapter keeps the same reference.
     */
    private List<Map<String, Object>> tuijianItems;

    /*图片数组*/
    int[] imgRes = new int[]{R.mipmap.as, R.mipmap.as,
            R.mipmap.as, R.mipmap.as,R.mipmap.as, R.mipmap.as,R.mipmap.as, R.mipmap.as, };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_complete_activity);
        if (getSupportActionBar() != null) {
            // 将ActionBar隐藏
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);//状态栏颜色适配

        // title is null when the extra is absent. initData compares against the literals
        // ("支付".equals(title)), so a null title simply leaves the layout's default texts.
        title = getIntent().getStringExtra("title");

        initView();
        initData();

    }

    /*
    * 初始化控件
    * */
    private void initView() {
        //获取屏幕参数
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;
        // 布局顶部
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // 进行linear_top控件的高宽设置
        linearParams_title.height = (int) (screenHeight * 0.07);//不同设备的高
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);//使设置好的布局参数应用到控件linear_top

        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        text_title = (TextView) findViewById(R.id.text_title);
        layout_share = (LinearLayout) findViewById(R.id.layout_share);

        img_order_complete_icon = (YCJRoundImageView) findViewById(R.id.img_order_complete_icon);
        text_state = (TextView) findViewById(R.id.text_state);
        text_back_shouye = (TextView) findViewById(R.id.text_back_shouye);
        text_img_comment = (TextView) findViewById(R.id.text_img_comment);
        gv_tuijian = (GridViewForScrollView) findViewById(R.id.gv_tuijian);

        gv_tuijian.setFocusable(false);//使里面的Scrollview不能自己滚动



        // This local hides the text_title field but resolves the same view id, so the size lands
        // on the same title view.
        TextView text_title = (TextView)findViewById(R.id.text_title);
        YcjUrl.setTextSize(text_title,20);
        YcjUrl.setTextSize(text_state,15);
        YcjUrl.setTextSize(text_back_shouye,16);
        YcjUrl.setTextSize(text_img_comment,16);
        TextView tv_ad = (TextView)findViewById(R.id.tv_ad);
        YcjUrl.setTextSize(tv_ad,14);

    }

    /*
    * 初始化数据
    * */
    private void initData() {
        //根据当前状态 判断title的内容
        if ("支付".equals(title)){
            // There are two modes: "支付" labels the second action 查看订单, and "订单完成" labels it 晒图评价.
            // onClick keys off exactly these label strings, so a change here must be matched
            // there.
            text_title.setText("支付成功");
            text_back_shouye.setText("返回首页");
            text_img_comment.setText("查看订单");
            text_state.setText("支付成功");
        }else if ("订单完成".equals(title)){
            text_title.setText("订单完成");
            text_back_shouye.setText("返回首页");
            text_img_comment.setText("晒图评价");
            text_state.setText("订单已完成");
        }

        //推荐GridVIew 数据
        tuijianItems = getTuijianItems();
        adapter = new TuijianGridAdapter(this, tuijianItems);
        gv_tuijian.setAdapter(adapter);


        //监听器设置
        layout_back.setOnClickListener(this);
        layout_share.setOnClickListener(this);
        text_back_shouye.setOnClickListener(this);
        text_img_comment.setOnClickListener(this);

        //推荐监听器
        gv_tuijian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //跳转商品详情
                Intent intent = new Intent(OrderCompleteActivity.this,HomeXiMeiVipComboDetailsActivity.class);
                intent.putExtra("fuwu_name", "精品洗车超值套餐");
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The back row and the home text both simply finish this screen.
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;
            case R.id.text_back_shouye:
                finish();
                break;
            case R.id.text_img_comment:
                // Branches on the text currently shown, which initData set. If the title extra
                // matched neither mode, the text keeps its layout value and neither branch runs.
                if ("晒图评价".equals(text_img_comment.getText().toString())){
                    Intent intent_comment = new Intent(this,OrderImgCommentActivity.class);
                    // order_id is forwarded from this screen's own intent and is null if the
                    // caller did not supply it.
                    intent_comment.putExtra("order_id", getIntent().getStringExtra("order_id"));
                    startActivity(intent_comment);
                    finish();
                }else if ("查看订单".equals(text_img_comment.getText().toString())){
                    // The details screen receives fixed texts for its two buttons and its order
                    // state.
                    Intent intent_comment = new Intent(this,OrderDetailsActivity.class);
                    intent_comment.putExtra("text_do_for_number", "催单");
                    intent_comment.putExtra("text_evaluate_order", "联系技师");
                    intent_comment.putExtra("text_order_state", "技师已接单");

                    startActivity(intent_comment);

                    finish();
                }

                break;
            default:
                break;
        }
    }

    /*
    * 制造推荐数据
    * */
    private List<Map<String, Object>> getTuijianItems() {
        // Builds one map per imgRes entry. The keys must match those read in getView, and
        // img_tuijian holds an int resource id that is boxed as an Integer.
        List<Map<String, Object>> tuijianItems = new ArrayList<>();
        for (int i = 0; i < imgRes.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("img_tuijian",imgRes[i]);
            map.put("text_tuijian_name","精品洗车超值套餐");
            map.put("text_tuijian_now_price","￥666");
            map.put("text_old_price","￥999");

            tuijianItems.add(map);
        }
        return tuijianItems;
    }

    /*
   * 推荐gridview适配器
   * */
    private class TuijianGridAdapter extends BaseAdapter {
        LayoutInflater inflater = null;

        List<Map<String, Object>> tuijianItems;


        public TuijianGridAdapter(Context context, List<Map<String, Object>> tuijianItems) {
            inflater = LayoutInflater.from(context);
            // Stores the caller's list reference, so the adapter and the activity share one list.
            this.tuijianItems = tuijianItems;
        }

        @Override
        public int getCount() {
            return tuijianItems.size();
        }

        @Override
        public Object getItem(int index) {
            return tuijianItems.get(index);
        }

        @Override
        public long getItemId(int index) {
            // The position doubles as the item id.
            return index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TuijianGridAdapter.ViewHolder holder;
            // A recycled view is reused only if it carries a ViewHolder tag. Otherwise the item
            // layout is inflated, its four views are looked up once and sized, and the holder is
            // stored as the tag.
            if (null != convertView && null != convertView.getTag()) {
                holder = (TuijianGridAdapter.ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.order_complete_activity_gv_item,
                        null);
                holder = new TuijianGridAdapter.ViewHolder();
                holder.img_tuijian = (ImageView) convertView.findViewById(R.id.img_tuijian);
                holder.text_tuijian_name = (TextView) convertView.findViewById(R.id.text_tuijian_name);
                holder.text_tuijian_now_price = (TextView) convertView.findViewById(R.id.text_tuijian_now_price);
                holder.text_old_price = (TextView) convertView.findViewById(R.id.text_old_price);


                YcjUrl.setTextSize(holder.text_tuijian_name,15);
                YcjUrl.setTextSize(holder.text_tuijian_now_price,15);
                YcjUrl.setTextSize(holder.text_old_price,13);

                convertView.setTag(holder);
            }
            // The casts must match the types stored in getTuijianItems, Integer for the image and
            // String for the texts; any other type would throw ClassCastException.
            holder.img_tuijian.setImageResource((Integer)tuijianItems.get(position).get("img_tuijian"));//（Integer）加强转一下，提醒类型
            holder.text_tuijian_name.setText((String)tuijianItems.get(position).get("text_tuijian_name"));
            holder.text_tuijian_now_price.setText((String)tuijianItems.get(position).get("text_tuijian_now_price"));
            holder.text_old_price.setText((String)tuijianItems.get(position).get("text_old_price"));

            // This runs on every bind, so recycled cells keep the strike-through on the old price
            // as well.
            holder.text_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            return convertView;
        }

        /**
         * Caches one cell's four child views, so binding a recycled cell needs no findViewById
         * calls.
         */
        public class ViewHolder {
            ImageView img_tuijian;
            TextView text_tuijian_name,text_tuijian_now_price,text_old_price;
        }

    }
}
