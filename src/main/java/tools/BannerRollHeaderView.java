/*
 * Shows a looping image banner: the ViewPager's adapter reports Integer.MAX_VALUE pages and maps
 * each page to a URL by position modulo list size, while a row of dots marks the current image.
 * setImgUrlData rebuilds the dots and the adapter and starts in the middle of the range, so the
 * user can swipe both ways. A self-reposting Runnable advances one page every DELAY ms while the
 * view is attached and has more than one image. Dragging stops it and the idle state restarts it,
 * and a click reports the index in the URL list.
 */
package tools;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ralbefen.ralbefen.R;
import utils.DisplayUtil;

/**
 * 广告条：自动轮播，左右滑动，点击回调真实位置
 */
public class BannerRollHeaderView extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Milliseconds between automatic turns, and also the wait after each restart.
     */
    private static final int DELAY = 3000;
    private List<String> mUrlList = new ArrayList<>();
    private ViewPager mViewPager;
    private LinearLayout mDotLl;
    private List<ImageView> dotList = new ArrayList<>();
    private Handler mHandler = new Handler();
    /**
     * Index of the dot that is highlighted now, kept within dotList.
     */
    private int prePosition = 0;
    private HeaderViewClickListener headerViewClickListener;
    private Context mContext;

    /**
     * Reposts itself, so one pending copy keeps the banner turning; startRoll and
     * onDetachedFromWindow remove it.
     */
    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            mHandler.postDelayed(this, DELAY);
        }
    };

    public BannerRollHeaderView(Context context) {
        this(context, null);
    }

    public BannerRollHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        View.inflate(context, R.layout.banner_view_header, this);
        mViewPager = findViewById(R.id.vp);
        mDotLl = findViewById(R.id.ll_dot);
        mViewPager.addOnPageChangeListener(this);
    }

    public void setImgUrlData(List<String> urlList) {
        // A null list is treated as empty, which gives no dots and an adapter with zero pages.
        mUrlList = urlList == null ? new ArrayList<String>() : urlList;
        dotList.clear();
        mDotLl.removeAllViews();
        // Matches the dot marked selected in the loop below, so onPageSelected unmarks the right
        // dot.
        prePosition = 0;
        for (int i = 0; i < mUrlList.size(); i++) {
            ImageView dotIv = new ImageView(mContext);
            dotIv.setBackgroundResource(i == 0 ? R.drawable.dot_splash_select : R.drawable.dot_splash_normal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, DisplayUtil.dip2px(mContext, 5), 0);
            mDotLl.addView(dotIv, params);
            dotList.add(dotIv);
        }
        mViewPager.setAdapter(new MyAdapter());
        // Starting at size*100 shows the first image with a hundred laps of room to the left; e.g.
        // 3 URLs start at page 300, and 300 % 3 = 0. An empty list gives page 0.
        mViewPager.setCurrentItem(mUrlList.size() * 100);
        startRoll();
    }

    public void setOnHeaderViewClickListener(HeaderViewClickListener headerViewClickListener) {
        this.headerViewClickListener = headerViewClickListener;
    }

    private void startRoll() {
        // Removing first means repeated calls never leave two timers running.
        mHandler.removeCallbacks(rollTask);
        // A view without a window token is detached; onAttachedToWindow calls this again once it
        // is attached.
        if (mUrlList.size() > 1 && getWindowToken() != null) {
            mHandler.postDelayed(rollTask, DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRoll();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(rollTask);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int position) {
        if (dotList.isEmpty()) {
            return;
        }
        dotList.get(prePosition).setBackgroundResource(R.drawable.dot_splash_normal);
        // Maps the virtual page to its dot, e.g. page 301 with 3 dots highlights dot 1.
        prePosition = position % dotList.size();
        dotList.get(prePosition).setBackgroundResource(R.drawable.dot_splash_select);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mHandler.removeCallbacks(rollTask);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            startRoll();
        }
    }

    private class MyAdapter extends PagerAdapter {
        /**
         * ImageViews handed back by destroyItem, which instantiateItem reuses before it creates
         * new ones.
         */
        private List<ImageView> imgCache = new ArrayList<>();

        @Override
        public int getCount() {
            // Zero pages when empty keep instantiateItem from taking a modulo by zero.
            return mUrlList.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = imgCache.isEmpty() ? new ImageView(mContext) : imgCache.remove(0);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            final int realPosition = position % mUrlList.size();
            // Set anew on each call because a reused view may still hold an earlier page's
            // listener.
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headerViewClickListener != null) {
                        headerViewClickListener.HeaderViewClick(realPosition);
                    }
                }
            });
            // Glide shows R.mipmap.banner when the URL fails to load.
            Glide.with(mContext).load(mUrlList.get(realPosition)).error(R.mipmap.banner).into(iv);
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            imgCache.add((ImageView) object);
        }
    }

    public interface HeaderViewClickListener {
        void HeaderViewClick(int position);
    }
}
