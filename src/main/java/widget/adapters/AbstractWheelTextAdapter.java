/*
 * Base for text-based wheel adapters. Subclasses provide the item count and text. getItem inflates
 * a layout only when no view is passed in for reuse, and sets the text on every call. Text size is
 * chosen once, at inflation: the large size for the index given as the current item at
 * construction, the small size for all others. Each text view created this way is kept in a list
 * that callers can read.
 */
package widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/** Wheel adapter that shows each item as text in an inflated item layout. */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResource;
    protected int itemTextResource;
    /**
     * Fixed at construction, so it marks which index was current when the adapter was built, not
     * the wheel's later position.
     */
    private final int currentItem;
    private final int maxsize;
    private final int minsize;
    /**
     * Grows by one for each newly inflated item and is never cleared.
     */
    private final ArrayList<View> testViews = new ArrayList<View>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
            int currentItem, int maxsize, int minsize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentItem = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /** The text views created so far. */
    public ArrayList<View> getTestViews() {
        return testViews;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Returns null for an index out of range, so callers must ask only for indices in range.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(itemResource, parent, false);
            TextView text = getTextView(view);
            if (text != null) {
                // Only a newly inflated view gets a size; a reused convertView keeps the size it
                // got for its first index.
                text.setTextSize(index == currentItem ? maxsize : minsize);
                testViews.add(text);
            }
        }
        TextView text = getTextView(view);
        if (text != null) {
            text.setText(getItemText(index));
        }
        return view;
    }

    private TextView getTextView(View view) {
        // A resource id of 0 means the item layout itself is the TextView; if the found view is
        // not a TextView, null is returned and the text is not set.
        View text = itemTextResource != 0 ? view.findViewById(itemTextResource) : view;
        return text instanceof TextView ? (TextView) text : null;
    }
}
