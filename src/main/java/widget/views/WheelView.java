/*
 * A vertical picker. The position is currentItem plus scrollingOffset, the pixel shift of that
 * item from the centre slot. Drags, flings and taps all feed doScroll, which turns whole item
 * heights of offset into index changes and notifies change listeners. Flings and snaps run on a
 * Scroller that computeScroll reads on each frame. When motion ends, justify starts a short scroll
 * to the nearest item, and finishScrolling clears the flags and tells the scroll listeners. Item
 * views come from the adapter, are cached per index, and are drawn straight onto the canvas
 * instead of being added as children.
 */
package widget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import widget.adapters.WheelViewAdapter;

/** A vertical wheel of adapter items that scrolls by drag and fling and snaps to the centre item. */
public class WheelView extends View {
    private static final int SNAP_DURATION = 300;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    /**
     * Cache of one view per index, passed back to the adapter as convertView so items are not
     * inflated again on every frame.
     */
    private final SparseArray<View> itemViews = new SparseArray<View>();
    private final Paint linePaint = new Paint();
    /**
     * Never attached or drawn; it only serves as the parent for inflation, so item layouts get
     * layout params.
     */
    private final LinearLayout itemParent;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private int itemHeight;
    /**
     * Pixel shift of the current item from the centre; doScroll keeps it within one item height
     * each way.
     */
    private int scrollingOffset;
    /**
     * The Scroller reports absolute positions starting at 0, so the last one is kept to turn each
     * new position into a delta.
     */
    private int lastScrollY;
    /**
     * While a finger is down, computeScroll does nothing and touch moves drive scrolling.
     */
    private boolean touching;
    private boolean scrolling;
    /**
     * Set while a snap runs, so that when it ends computeScroll finishes instead of snapping
     * again.
     */
    private boolean justifying;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemParent = new LinearLayout(context);
        scroller = new Scroller(context);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching the wheel stops any fling or snap that is running, so the finger takes
                // over at once.
                scroller.forceFinished(true);
                justifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous position minus the new one, so it is negated: moving
                // the finger down gives a positive offset.
                doScroll(Math.round(-distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                // The Scroller starts at 0 with very wide bounds; the ends of the list are
                // enforced by doScroll, which stops the Scroller there.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Counts how many rows the tap lies from the centre: with a 500 px view, 100 px
                // items and no offset, a tap at y=430 gives round(1.8) = 2.
                int items = Math.round((e.getY() - getHeight() / 2f - scrollingOffset) / getItemHeight());
                startScrolling();
                lastScrollY = 0;
                // Moves the tapped row to the centre and cancels the current offset in the same
                // motion; when it ends, computeScroll calls justify.
                scroller.startScroll(0, 0, 0, -items * getItemHeight() - scrollingOffset, SNAP_DURATION);
                invalidate();
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        itemViews.clear();
        // Item height is measured again from the new adapter's first item on its next use.
        itemHeight = 0;
        currentItem = 0;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset = 0;
        // The index is clamped into range: with 10 items, 12 becomes 9 and -1 becomes 0.
        setItem(Math.max(0, Math.min(count - 1, index)));
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void setItem(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Listeners are called on a copy, so a listener can register another listener during
            // the callback without breaking the loop.
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private View getItemView(int index) {
        // The adapter may return a different view than the cached one, so whatever it returns
        // replaces the cache entry.
        View view = viewAdapter.getItem(index, itemViews.get(index), itemParent);
        itemViews.put(index, view);
        return view;
    }

    private int getItemHeight() {
        float density = getResources().getDisplayMetrics().density;
        // Measured once from item 0 and cached. Until an adapter has items, 40dp is returned but
        // not stored, so measuring is tried again later.
        if (itemHeight == 0 && getItemsCount() > 0) {
            View view = getItemView(0);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : unspecified);
            // At least 32dp: at density 2, a measured 50 px becomes 64.
            itemHeight = Math.max(view.getMeasuredHeight(), (int) (32 * density));
        }
        return itemHeight > 0 ? itemHeight : (int) (40 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (80 * getResources().getDisplayMetrics().density) : MeasureSpec.getSize(widthMeasureSpec);
        // Height asks for visibleItems rows (5 rows of 64 px is 320), limited by the parent's
        // spec.
        setMeasuredDimension(width, resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getItemHeight();
        // top is the y of the centre slot's upper edge.
        int top = (getHeight() - height) / 2;
        // Rows drawn on each side of the centre. The extra 2 covers rows pushed partly into view
        // by the offset: 320 px with 64 px items gives 4, so p runs from -4 to 4.
        int half = getHeight() / height / 2 + 2;
        for (int p = -half; p <= half; p++) {
            int index = currentItem + p;
            if (index < 0 || index >= getItemsCount()) {
                continue;
            }
            View view = getItemView(index);
            // Each view is measured and laid out at full width and one item height on every frame,
            // because it is never laid out by a parent.
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            view.layout(0, 0, getWidth(), height);
            canvas.save();
            canvas.translate(0, top + p * height + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // These two lines frame the centre slot that marks the selection.
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + height, getWidth(), top + height, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            // A disabled or empty wheel declines the gesture so it can reach other views.
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            if (getParent() != null) {
                // Stops a scrolling parent from taking over vertical drags meant for the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // With no fling or snap running, snap now; otherwise computeScroll snaps once the
            // fling ends.
            if (scrolling && scroller.isFinished()) {
                justify();
            }
        }
        // Returning true keeps the following events of this gesture coming to the wheel.
        return true;
    }

    @Override
    public void computeScroll() {
        // Called while the view draws after invalidate, so each frame moves the scroll by one
        // step.
        if (!scrolling || touching) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Each frame applies only the distance moved since the last frame.
            doScroll(y - lastScrollY);
            lastScrollY = y;
            invalidate();
        } else if (justifying) {
            finishScrolling();
        } else {
            // A fling or tap scroll has ended, so the wheel now snaps; a snap that ends calls
            // finishScrolling on the next frame.
            justify();
        }
    }

    private void startScrolling() {
        // Listeners are told once per scroll session, not on every onScroll call.
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        scrolling = false;
        justifying = false;
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
        invalidate();
    }

    private void doScroll(int delta) {
        int count = getItemsCount();
        int height = getItemHeight();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        // Integer division truncates toward zero, so only whole items move the index. With 64 px
        // items, current item 3 and offset 40, a delta of 50 gives 90, one step, item 2, and an
        // offset of 26.
        int steps = scrollingOffset / height;
        int index = currentItem - steps;
        // At either end, steps is cut down to what is left, and the leftover offset stays as
        // overscroll.
        if (index < 0) {
            steps = currentItem;
            index = 0;
        } else if (index >= count) {
            steps = currentItem - count + 1;
            index = count - 1;
        }
        scrollingOffset -= steps * height;
        // Overscroll at the first or last item is capped at half an item, and the fling stops: at
        // item 0, an offset of 100 with 64 px items becomes 32.
        if (index == 0 && scrollingOffset > height / 2 || index == count - 1 && scrollingOffset < -height / 2) {
            scrollingOffset = Math.max(-height / 2, Math.min(height / 2, scrollingOffset));
            scroller.forceFinished(true);
        }
        setItem(index);
        invalidate();
    }

    private void justify() {
        int height = getItemHeight();
        int target = 0;
        // Past half an item toward a neighbour that exists, the snap goes to that neighbour. With
        // 64 px items, an offset of 40 targets 64, and doScroll then steps to the previous item
        // with offset 0. Otherwise the snap goes back to 0.
        if (scrollingOffset > height / 2 && currentItem > 0) {
            target = height;
        } else if (scrollingOffset < -height / 2 && currentItem < getItemsCount() - 1) {
            target = -height;
        }
        // Already aligned, so no snap is needed and the session ends at once.
        if (target == scrollingOffset) {
            finishScrolling();
            return;
        }
        justifying = true;
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, target - scrollingOffset, SNAP_DURATION);
        invalidate();
    }
}
