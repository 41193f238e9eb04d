/*
 * Lists wash-and-care items (type "1") grouped by type, with a type column that jumps to a group
 * and a cart bar along the bottom. It also holds static helpers used by the add-on page and the
 * custom-combo fragment. requestItems posts the city and type, and parseItems flattens the reply
 * into items whose typeId is the group's index. Cart keeps the chosen items, GoodsAdapter draws
 * rows with plus and minus buttons, and chosen and checkout handle the detail page's answer and
 * the order page. Each plus or minus goes through Cart and then updateCart, which redraws both
 * lists and the bar. While this page is open, ximei_instance points to it and the "login_flag"
 * preference reads "login"; onDestroy clears both.
 */
package ralbefen.ralbefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import adapter.XiMeiTypeAdapter;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import model.TaocanModel;
import model.XiMeiModel;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import tools.ShowLoginDialog;
import tools.StatusBarUtils;

import utils.YcjUrl;

/**
 * 洗车美容：按类型分组的服务项目、类型选择、购物车和去结算。
 */
public class HomeXiMeiActivity extends AppCompatActivity {
    /**
     * This static reference lets other pages reach the open page. onDestroy clears it only if it
     * still points at that same instance.
     */
    public static HomeXiMeiActivity ximei_instance;
    private final ArrayList<TaocanModel> dataList = new ArrayList<>();
    /**
     * Holds the first item of each type group; XiMeiTypeAdapter shows these as the entries of the
     * type column.
     */
    private final ArrayList<TaocanModel> typeList = new ArrayList<>();
    private final Cart cart = new Cart();
    private XiMeiTypeAdapter typeAdapter;
    private GoodsAdapter goodsAdapter;
    private StickyListHeadersListView lv_goods;
    private TaocanModel clicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_ximei_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        // The preference write below and this static must agree; onDestroy resets both together.
        ximei_instance = this;
        // 标记洗美页面已打开，填写订单页删空服务时据此关闭本页
        getSharedPreferences("sharesFlag", MODE_PRIVATE).edit().putString("login_flag", "login").commit();
        initView();
        getXiMeiData();
    }

    private void initView() {
        LoginActivity.initTop(findViewById(R.id.linear_top));
        YcjUrl.setTextSize((TextView) findViewById(R.id.text_title), 20);
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView rv_type = (RecyclerView) findViewById(R.id.rv_type);
        rv_type.setLayoutManager(new LinearLayoutManager(this));
        typeAdapter = new XiMeiTypeAdapter(this, typeList);
        rv_type.setAdapter(typeAdapter);
        lv_goods = (StickyListHeadersListView) findViewById(R.id.lv_goods);
        // Row buttons call updateCart rather than only redrawing the list, so the type column's
        // per-type counts and the bottom bar change as well.
        goodsAdapter = new GoodsAdapter(this, dataList, cart, new Runnable() {
            @Override
            public void run() {
                updateCart();
            }
        });
        lv_goods.setAdapter(goodsAdapter);
        lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked = dataList.get(position);
                startActivityForResult(itemIntent(HomeXiMeiActivity.this, clicked, "ximei"), 2002);
            }
        });
        cart.bind(this);
    }

    private void getXiMeiData() {
        requestItems(this, "1", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                dataList.addAll(parseItems(info.result));
                // parseItems keeps same-type items next to each other, so comparing with the last
                // type added is enough. For example, typeIds 0,0,1,1,1,2 add the items at
                // positions 0, 2 and 5.
                for (TaocanModel item : dataList) {
                    if (typeList.isEmpty() || typeList.get(typeList.size() - 1).typeId != item.typeId) {
                        typeList.add(item);
                    }
                }
                if (dataList.isEmpty()) {
                    YcjUrl.showToast(HomeXiMeiActivity.this, "当前城市暂无服务项目");
                } else {
                    // The first type starts selected so the column highlights it. On an empty
                    // reply nothing is selected.
                    typeAdapter.selectTypeId = typeList.get(0).typeId;
                }
                // This also runs on an empty reply, which redraws the empty lists and the zero
                // bar.
                updateCart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                YcjUrl.showToast(HomeXiMeiActivity.this, "网络请求失败！请检查您的网络是否连通！");
            }
        });
    }

    /**
     * Adds up the counts of the cart items in the given type. For example, two of item A and one
     * of item B in type 0 give 3.
     */
    public int getSelectedGroupCountByTypeId(int typeId) {
        int count = 0;
        for (TaocanModel item : cart.values()) {
            if (item.typeId == typeId) {
                count += item.count;
            }
        }
        return count;
    }

    public void onTypeClicked(int typeId) {
        typeAdapter.selectTypeId = typeId;
        typeAdapter.notifyDataSetChanged();
        // Scrolls to the first row of the chosen type. If no row has that typeId, only the
        // highlight changes.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).typeId == typeId) {
                lv_goods.setSelection(i);
                break;
            }
        }
    }

    private void updateCart() {
        goodsAdapter.notifyDataSetChanged();
        typeAdapter.notifyDataSetChanged();
        cart.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As on the add-on page, the match is on the result code (2002) that the detail page
        // returns.
        if (resultCode == 2002 && chosen(data, clicked, cart)) {
            updateCart();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer page may already have replaced the static reference. Only the page it still
        // points to clears it and resets the flag.
        if (ximei_instance == this) {
            ximei_instance = null;
            getSharedPreferences("sharesFlag", MODE_PRIVATE).edit().putString("login_flag", "").commit();
        }
    }

    /**
     * 按当前城市（默认"4"）请求某一类服务项目：type "1" 洗美，"2" 加装。
     */
    static void requestItems(Context ctx, String type, RequestCallBack<String> callBack) {
        // An empty or missing stored city falls back to city "4".
        String city_id = ctx.getSharedPreferences("city_id", MODE_PRIVATE).getString("city_id", "");
        RequestParams params = new RequestParams();
        params.addBodyParameter("city_id", city_id.equals("") ? "4" : city_id);
        params.addBodyParameter("type", type);
        HttpUtils http = new HttpUtils();
        // Sets the xUtils cache expiry to 10000 ms for this HttpUtils, so a repeat request within
        // 10 seconds may get the cached reply.
        http.configCurrentHttpCacheExpiry(10000);
        http.send(HttpRequest.HttpMethod.POST, YcjUrl.URL + "/service/itemList", params, callBack);
    }

    /**
     * 把/service/itemList的结果展开成项目列表，同类项目相邻，typeId为类型的序号。
     */
    static ArrayList<TaocanModel> parseItems(String json) {
        ArrayList<TaocanModel> list = new ArrayList<>();
        try {
            // Any runtime failure below, such as bad JSON, a non-numeric id or price, or a null
            // field, is caught. The items parsed before the failure are still returned.
            List<XiMeiModel.ListXiMeiModel> data = new Gson().fromJson(json, XiMeiModel.class).getData();
            for (int i = 0; data != null && i < data.size(); i++) {
                List<XiMeiModel.ListXiMeiModel.XiMeiDetailModel> items = data.get(i).getItems();
                for (int j = 0; items != null && j < items.size(); j++) {
                    XiMeiModel.ListXiMeiModel.XiMeiDetailModel d = items.get(j);
                    // typeId is the group's position i in the reply, not a server id, so types run
                    // 0,1,2 in reply order. The price is kept in fen, as money expects.
                    list.add(new TaocanModel(Integer.parseInt(d.getItem_id()), Double.valueOf(d.getItem_price()), d.getItem_name(),
                            i, data.get(i).getType_name(), d.getBody_photo() == null ? "" : d.getBody_photo(), star(d.getStar())));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Rounds the rating to a whole number, so "4.6" becomes "5" and "4.4" becomes "4". A null or
     * unparseable value becomes "", which GoodsAdapter shows as 5 stars.
     */
    private static String star(String star) {
        try {
            return String.valueOf(Math.round(Double.parseDouble(star)));
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Converts fen to yuan with two decimals, so 2550 becomes "￥25.50". Locale.CHINA keeps '.' as
     * the decimal point.
     */
    static String money(double fen) {
        return String.format(Locale.CHINA, "￥%.2f", fen / 100);
    }

    /**
     * type_id tells the detail page which listing opened it: "ximei", "jiazhuang" or "taocan".
     */
    static Intent itemIntent(Context ctx, TaocanModel item, String type_id) {
        Intent intent = new Intent(ctx, HomeXiMeiItemActivity.class);
        intent.putExtra("fuwu_name", item.name);
        intent.putExtra("type_id", type_id);
        intent.putExtra("item_id", String.valueOf(item.id));
        return intent;
    }

    /**
     * 详情页选择了该项目且购物车里还没有时加入一份，返回是否加入。
     */
    static boolean chosen(Intent data, TaocanModel item, Cart cart) {
        // A "choose" answer for an item already in the cart returns false and does not raise its
        // count. A null intent or a null item also returns false.
        if (data != null && item != null && "choose".equals(data.getStringExtra("result")) && cart.count(item.id) < 1) {
            cart.plus(item);
            return true;
        }
        return false;
    }

    /**
     * 已登录且选了项目时，带着"choose_list"打开结算页。
     */
    static void checkout(Activity activity, ArrayList<TaocanModel> list, Class<?> target) {
        // An empty selection is rejected before the login check, so a logged-out user with nothing
        // chosen sees the toast rather than the login dialog.
        if (list.isEmpty()) {
            YcjUrl.showToast(activity, "请先选择服务项目！");
        } else if (YcjUrl.isLoggedOut(activity)) {
            ShowLoginDialog.loginDialog(activity);
        } else {
            Intent intent = new Intent(activity, target);
            Bundle bundle = new Bundle();
            bundle.putSerializable("choose_list", list);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 购物车：按项目id保存已选项目，数量记在项目的count上。
     */
    static class Cart extends LinkedHashMap<Integer, TaocanModel> {
        /**
         * These are set only by bind. The no-argument show must not run before bind; the fragment
         * calls show with its own views instead.
         */
        private TextView text_count, text_price;

        /**
         * 绑定页面底部的购物车栏：数量、合计和去结算。
         */
        void bind(Activity activity) {
            text_count = (TextView) activity.findViewById(R.id.text_cart_count);
            text_price = (TextView) activity.findViewById(R.id.text_cart_price);
            TextView text_checkout = (TextView) activity.findViewById(R.id.text_checkout);
            YcjUrl.setTextSize(text_count, 12);
            YcjUrl.setTextSize(text_price, 18);
            YcjUrl.setTextSize(text_checkout, 18);
            text_checkout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both pages that call bind, this one and the add-on page, check out to
                    // HomeXiMeiWriteDataActivity.
                    checkout(activity, list(), HomeXiMeiWriteDataActivity.class);
                }
            });
            show();
        }

        void show() {
            show(text_count, text_price);
        }

        int count(int id) {
            TaocanModel item = get(id);
            return item == null ? 0 : item.count;
        }

        void plus(TaocanModel item) {
            // The count is read from the map, not from item.count, so an item that is not in the
            // cart always starts at 1 even if its field holds an old value.
            item.count = count(item.id) + 1;
            put(item.id, item);
        }

        void minus(TaocanModel item) {
            // Math.max stops at 0 when minus is called on an item that is not in the cart; in that
            // case remove does nothing.
            item.count = Math.max(count(item.id) - 1, 0);
            if (item.count > 0) {
                put(item.id, item);
            } else {
                remove(item.id);
            }
        }

        ArrayList<TaocanModel> list() {
            // Returns a copy, so the list passed to checkout does not change when the cart changes
            // later.
            return new ArrayList<>(values());
        }

        void show(TextView text_count, TextView text_price) {
            int count = 0;
            double total = 0;
            // For example, 2 × 2550 plus 1 × 1000 gives a count of 3 and a total of 6100, shown as
            // "￥61.00". A count of 0 hides the badge.
            for (TaocanModel item : values()) {
                count += item.count;
                total += item.price * item.count;
            }
            text_count.setText(String.valueOf(count));
            text_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            text_price.setText(money(total));
        }
    }

    /**
     * 按类型吸顶分组的项目行，加减按钮改变购物车里的数量。
     */
    static class GoodsAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private final Context context;
        private final List<TaocanModel> list;
        private final Cart cart;
        private final Runnable onChange;

        GoodsAdapter(Context context, List<TaocanModel> list, Cart cart, Runnable onChange) {
            this.context = context;
            this.list = list;
            this.cart = cart;
            this.onChange = onChange;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // Recycled views keep their text sizes, so sizes are set only when a view is first
            // inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_header_view, parent, false);
                YcjUrl.setTextSize((TextView) convertView, 14);
            }
            ((TextView) convertView).setText(list.get(position).typeName);
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            return list.get(position).typeId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.home_ximei_activity_item_goods_list, parent, false);
                YcjUrl.setTextSize((TextView) convertView.findViewById(R.id.tvName), 15);
                YcjUrl.setTextSize((TextView) convertView.findViewById(R.id.tvPrice), 15);
                YcjUrl.setTextSize((TextView) convertView.findViewById(R.id.count), 15);
            }
            final TaocanModel item = list.get(position);
            // The badge uses the cart's count, which is 0 when the item is not in the cart. An
            // empty rating below is shown as 5 stars.
            int count = cart.count(item.id);
            ((TextView) convertView.findViewById(R.id.tvName)).setText(item.name);
            ((TextView) convertView.findViewById(R.id.tvPrice)).setText(money(item.price));
            ((RatingBar) convertView.findViewById(R.id.ratingBar)).setRating(item.rating.equals("") ? 5 : Integer.parseInt(item.rating));
            ImageView ivGoodsImage = (ImageView) convertView.findViewById(R.id.ivGoodsImage);
            // Items with no photo show the app logo instead.
            if (item.body_photo.equals("")) {
                ivGoodsImage.setImageResource(R.mipmap.ycj_logo);
            } else {
                YcjUrl.setImg(context, ivGoodsImage, item.body_photo);
            }
            TextView tvCount = (TextView) convertView.findViewById(R.id.count);
            tvCount.setText(String.valueOf(count));
            tvCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            View tvMinus = convertView.findViewById(R.id.tvMinus);
            // Minus shows only when at least one is chosen, so the count never goes below 0 from
            // the list.
            tvMinus.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            // Listeners are set again on every bind because views are recycled; each click must
            // act on the item now in this row.
            tvMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cart.minus(item);
                    onChange.run();
                }
            });
            View tvAdd = convertView.findViewById(R.id.tvAdd);
            tvAdd.setVisibility(View.VISIBLE);
            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cart.plus(item);
                    onChange.run();
                }
            });
            return convertView;
        }
    }
}
