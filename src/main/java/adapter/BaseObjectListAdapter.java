/*
 * Fixes the item type of the shared list adapter base to order entries, leaving row rendering to
 * subclasses.
 */
package adapter;

import android.content.Context;

import java.util.List;

import model.OrderModel;

/**
 * 订单列表适配器基类
 */
public abstract class BaseObjectListAdapter extends DataListAdapter<OrderModel.Order> {
    public BaseObjectListAdapter(Context context, List<OrderModel.Order> datas) {
        super(context, datas);
    }
}
