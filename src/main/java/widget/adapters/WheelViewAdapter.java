package widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/** The items a WheelView shows. */
public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
