package widget.views;

/** Told when a WheelView starts scrolling and when it has snapped to an item. */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
