/*
 * Supplies the count, item and id parts of an Android list adapter over a list it is handed, so
 * subclasses only need to add getView; the inflater is built once from the context for those
 * subclasses to use.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有上下文、布局加载器和数据列表
 */
public abstract class DataListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mDatas;

    public DataListAdapter(Context context, List<T> datas) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, not copied, so changes the caller makes to it
        // are what the adapter reads next.
        mDatas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so with a null list there is no valid position to pass to
        // getItem, which does not check for null itself.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when items are inserted or removed
        // above it.
        return position;
    }
}
