/*
 * Single-column picker built on a ScrollView: a vertical LinearLayout holds offset blank rows,
 * then one row per item, then offset blank rows. The view is sized to 2*offset+1 rows, so
 * scrolling to index*itemHeight centres item index. A selection comes from a tap on a row, or from
 * a 50 ms poll that starts when the finger lifts, waits for the fling to stop and snaps to the
 * nearest row. Text colours follow the row nearest the centre during scrolling, and two lines
 * around the centre row mark the choice.
 */
package tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A one-column wheel built on a ScrollView: the centre row is the selection. */
public class WheelViewSex extends ScrollView {
    private static final int COLOR_SELECTED = 0xFF333333;
    private static final int COLOR_NORMAL = 0xFFBBBBBB;
    private final LinearLayout views;
    private final Paint linePaint = new Paint();
    private List<String> items = new ArrayList<String>();
    /**
     * Blank rows above and below the items; must be set before setItems, which builds the rows
     * from it.
     */
    private int offset = 1;
    /**
     * Height of one row, measured in setItems; it stays 0 until then, which the scroll and poll
     * code checks for.
     */
    private int itemHeight;
    private int selectedIndex;
    /**
     * Set when a scroll is requested, so onLayout repeats it once the content has its size.
     */
    private boolean pendingScroll;
    private int lastScrollY;
    /**
     * Scroll position at the last touch down, used to tell a tap from a drag.
     */
    private int downScrollY;
    private OnWheelViewListener onWheelViewListener;

    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            // Still moving, so poll again in 50 ms.
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, 50);
            } else if (itemHeight > 0 && (y != downScrollY || y % itemHeight != 0)) {
                select(Math.round((float) y / itemHeight));
            }
        }
    };

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    public WheelViewSex(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        linePaint.setColor(0xFF2F8FDC);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        // Copied, so later changes to the caller's list do not affect the rows.
        items = new ArrayList<String>(list);
        views.removeAllViews();
        // Child i of views holds item i - offset; indexes outside the list become blank padding
        // rows that cannot be clicked.
        for (int i = -offset; i < items.size() + offset; i++) {
            views.addView(createItem(i));
        }
        View first = views.getChildAt(0);
        first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Used as the height of every row; all rows share the padding and text size from
        // createItem.
        itemHeight = first.getMeasuredHeight();
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            // Shows exactly 2*offset+1 rows, e.g. offset 1 gives three rows with the item in the
            // middle.
            lp.height = itemHeight * (offset * 2 + 1);
            setLayoutParams(lp);
        }
        // Keeps the previous selection while it is valid and otherwise moves to the last item; an
        // empty list selects 0.
        setSeletion(Math.min(selectedIndex, Math.max(0, items.size() - 1)));
    }

    private TextView createItem(final int index) {
        TextView text = new TextView(getContext());
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        text.setText(index >= 0 && index < items.size() ? items.get(index) : "");
        text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (index >= 0 && index < items.size()) {
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
        }
        return text;
    }

    /** Shows the item at this index in the centre without telling the listener. */
    public void setSeletion(int position) {
        selectedIndex = position;
        pendingScroll = true;
        // ScrollView limits scrollTo to its content size, which may still be 0 before layout,
        // hence pendingScroll.
        scrollTo(0, position * itemHeight);
        refreshColors(position);
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private void select(int index) {
        // Cancels a pending poll, so one gesture selects at most once.
        removeCallbacks(stopCheck);
        if (items.isEmpty()) {
            return;
        }
        // Clamped, so a fling past the end selects the last item.
        selectedIndex = Math.max(0, Math.min(items.size() - 1, index));
        smoothScrollTo(0, selectedIndex * itemHeight);
        refreshColors(selectedIndex);
        if (onWheelViewListener != null) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    private void refreshColors(int index) {
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i - offset == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingScroll) {
            pendingScroll = false;
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (itemHeight > 0) {
            // Colours update live during drags and flings, but the listener is told only in
            // select.
            refreshColors(Math.round((float) t / itemHeight));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch cancels the poll left from the previous gesture.
            removeCallbacks(stopCheck);
            downScrollY = getScrollY();
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastScrollY = getScrollY();
            // Polling starts after the touch ends because a fling may still be moving the view.
            postDelayed(stopCheck, 50);
        }
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The canvas uses scrolled content coordinates, so adding getScrollY keeps the lines fixed
        // around the centre row on screen.
        int top = getScrollY() + itemHeight * offset;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }
}
