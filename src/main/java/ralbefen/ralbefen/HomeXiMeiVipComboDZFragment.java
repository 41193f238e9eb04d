/*
 * Lets the user build a custom combo from the wash items (type "1"). It reuses HomeXiMeiActivity's
 * list adapter and cart with its own count and price views rather than Cart.bind. Plus and minus
 * in a row, or a "choose" answer from the detail page (result code 101), change the cart and then
 * call update. The buy button passes the chosen items, except those in the "活动套餐" group, to
 * HomeXiMeiVipComboBuyActivity through the shared checkout.
 */
package ralbefen.ralbefen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import model.TaocanModel;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import utils.YcjUrl;

/**
 * 定制套餐：为每个服务项目选择使用次数，然后购买。
 */
public class HomeXiMeiVipComboDZFragment extends Fragment {
    private View view;
    private final ArrayList<TaocanModel> dataList = new ArrayList<>();
    /**
     * This cart is separate from the wash page's, so picks made here do not appear there.
     */
    private final HomeXiMeiActivity.Cart cart = new HomeXiMeiActivity.Cart();
    private HomeXiMeiActivity.GoodsAdapter adapter;
    private TextView text_dz_count, text_dz_price;
    private TaocanModel clicked;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_ximei_vip_combo_dz_fragment, container, false);
        // initView must run first because the request callback uses the adapter and the text views
        // it sets up.
        initView();
        getDZData();
        return view;
    }

    private void initView() {
        StickyListHeadersListView lv_dz = (StickyListHeadersListView) view.findViewById(R.id.lv_dz);
        adapter = new HomeXiMeiActivity.GoodsAdapter(getActivity(), dataList, cart, new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
        lv_dz.setAdapter(adapter);
        lv_dz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                clicked = dataList.get(position);
                startActivityForResult(HomeXiMeiActivity.itemIntent(getActivity(), clicked, "taocan"), 101);
            }
        });
        text_dz_count = (TextView) view.findViewById(R.id.text_dz_count);
        text_dz_price = (TextView) view.findViewById(R.id.text_dz_price);
        TextView btn_dz_buy = (TextView) view.findViewById(R.id.btn_dz_buy);
        YcjUrl.setTextSize((TextView) view.findViewById(R.id.text_dz_hint), 14);
        YcjUrl.setTextSize(text_dz_count, 12);
        YcjUrl.setTextSize(text_dz_price, 18);
        YcjUrl.setTextSize(btn_dz_buy, 18);
        btn_dz_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items in the "活动套餐" group are left out of what is sent to checkout, even when
                // they are in the cart. An empty result gets the "select an item first" toast.
                ArrayList<TaocanModel> list = new ArrayList<>();
                for (TaocanModel item : cart.values()) {
                    if (!"活动套餐".equals(item.typeName)) {
                        list.add(item);
                    }
                }
                HomeXiMeiActivity.checkout(getActivity(), list, HomeXiMeiVipComboBuyActivity.class);
            }
        });
        // bind is not used because it looks up the activity's cart-bar ids; this fragment has its
        // own count and price views.
        cart.show(text_dz_count, text_dz_price);
    }

    private void getDZData() {
        HomeXiMeiActivity.requestItems(getActivity(), "1", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // If the fragment has been detached by the time the reply arrives, the reply is
                // dropped rather than used with a null activity.
                if (getActivity() == null) {
                    return;
                }
                dataList.addAll(HomeXiMeiActivity.parseItems(info.result));
                if (dataList.isEmpty()) {
                    YcjUrl.showToast(getActivity(), "当前城市暂无服务项目");
                }
                update();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                YcjUrl.showToast(getActivity(), "网络请求失败！请检查您的网络是否连通！");
            }
        });
    }

    private void update() {
        adapter.notifyDataSetChanged();
        cart.show(text_dz_count, text_dz_price);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 101 from the detail page counts, and an item already in the cart is not
        // added again.
        if (resultCode == 101 && HomeXiMeiActivity.chosen(data, clicked, cart)) {
            update();
        }
    }
}
