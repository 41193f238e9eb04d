/*
 * Fixes the item type of the shared list adapter base to the user's combo entries, leaving row
 * rendering to subclasses.
 */
package adapter;

import android.content.Context;

import java.util.List;

import model.MyComboModel;

/**
 * 套餐列表适配器基类
 */
public abstract class BaseListAdapter extends DataListAdapter<MyComboModel.ComboModel> {
    public BaseListAdapter(Context context, List<MyComboModel.ComboModel> datas) {
        super(context, datas);
    }
}
