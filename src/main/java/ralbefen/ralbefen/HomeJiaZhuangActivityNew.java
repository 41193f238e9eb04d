/*
 * Shows add-on items, fetched with type "2", in a list with sticky headers, and keeps a cart whose
 * count and total appear in the bottom bar. Fetching, parsing, the cart, the detail-page intent
 * and the result check are all static helpers borrowed from HomeXiMeiActivity. The adapter is
 * given this activity, and add, remove, getSelectedItemCountById and playAnimation are the public
 * ways to change or read the cart. Tapping a row opens the item's detail page for a result, and a
 * "choose" answer adds the item once.
 */
package ralbefen.ralbefen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import adapter.JiaZhuangAdapter;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import model.TaocanModel;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import tools.StatusBarUtils;

import utils.YcjUrl;

/**
 * 汽车加装：按类型分组的加装项目、购物车和去结算。
 */
public class HomeJiaZhuangActivityNew extends AppCompatActivity {
    /**
     * The adapter holds this same list by reference. Rows fill in only when the request callback
     * appends to it and calls notifyDataSetChanged.
     */
    private final ArrayList<TaocanModel> dataList = new ArrayList<>();
    private final HomeXiMeiActivity.Cart cart = new HomeXiMeiActivity.Cart();
    private JiaZhuangAdapter adapter;
    /**
     * This is the row whose detail page is open. It stays null until a row is tapped, and in that
     * case chosen returns false and nothing is added.
     */
    private TaocanModel clicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_jiazhuang_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        initView();
        // This runs after initView because the callback uses the adapter that initView creates.
        getJiaZhuangData();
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
        StickyListHeadersListView lv_goods = (StickyListHeadersListView) findViewById(R.id.lv_goods);
        adapter = new JiaZhuangAdapter(dataList, this);
        lv_goods.setAdapter(adapter);
        lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked = dataList.get(position);
                // onActivityResult checks the result code 2003 rather than the request code, so
                // the detail page must reply with 2003 for a choice to count.
                startActivityForResult(HomeXiMeiActivity.itemIntent(HomeJiaZhuangActivityNew.this, clicked, "jiazhuang"), 2003);
            }
        });
        // bind runs show on the empty cart, so the badge starts hidden and the total reads ￥0.00.
        cart.bind(this);
    }

    private void getJiaZhuangData() {
        HomeXiMeiActivity.requestItems(this, "2", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // parseItems returns an empty list on a bad reply, so a broken response also ends
                // in the "no add-on items" toast.
                dataList.addAll(HomeXiMeiActivity.parseItems(info.result));
                if (dataList.isEmpty()) {
                    YcjUrl.showToast(HomeJiaZhuangActivityNew.this, "当前城市暂无加装项目");
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                YcjUrl.showToast(HomeJiaZhuangActivityNew.this, "网络请求失败！请检查您的网络是否连通！");
            }
        });
    }

    /**
     * Items that are not in the cart count as 0.
     */
    public int getSelectedItemCountById(int id) {
        return cart.count(id);
    }

    /**
     * Passing refresh as false skips redrawing the list, but the bottom bar is still updated.
     */
    public void add(TaocanModel item, boolean refresh) {
        cart.plus(item);
        update(refresh);
    }

    public void remove(TaocanModel item, boolean refresh) {
        cart.minus(item);
        update(refresh);
    }

    private void update(boolean refresh) {
        if (refresh) {
            adapter.notifyDataSetChanged();
        }
        cart.show();
    }

    /**
     * 从加号的位置飞一个小圆点到购物车。
     */
    public void playAnimation(int[] startLocation) {
        final ViewGroup root = (ViewGroup) getWindow().getDecorView();
        final View ball = new View(this);
        ball.setBackgroundColor(getResources().getColor(R.color.mainColor));
        // The 12dp dot is converted to pixels, so at density 3 the ball is 36 px square.
        int size = (int) (12 * getResources().getDisplayMetrics().density);
        // The dot is added to the window's decor view so it floats above all page content; the
        // decor view is a FrameLayout, hence these layout params.
        root.addView(ball, new FrameLayout.LayoutParams(size, size));
        ball.setX(startLocation[0]);
        // The end point below is taken from getLocationInWindow, so startLocation must also be in
        // window coordinates for the flight to line up.
        ball.setY(startLocation[1]);
        int[] end = new int[2];
        findViewById(R.id.text_cart_price).getLocationInWindow(end);
        // The flight takes 500 ms, and the end action removes the dot so finished dots do not pile
        // up in the decor view.
        ball.animate().x(end[0]).y(end[1]).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                root.removeView(ball);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // chosen adds the item only when it is not in the cart yet, so the list and bar are
        // redrawn only when something actually changed.
        if (resultCode == 2003 && HomeXiMeiActivity.chosen(data, clicked, cart)) {
            update(true);
        }
    }
}
