/*
 * Shows a full-height splash carousel of remote images with a row of indicator dots, and leaves
 * for MainActivity from the last image. setImgUrlData builds one dot per URL and installs an
 * adapter whose page count is effectively endless, so every pager position is mapped to an image
 * by taking it modulo the URL count. onPageSelected moves the selected dot and records the image
 * index in prePosition, which the image touch handler and the delay logic both read. The enter
 * text becomes clickable on reaching the last image, and a click then opens MainActivity and
 * finishes the splash activity.
 */
package tools;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralbefen.ralbefen.MainActivity;
import ralbefen.ralbefen.R;
import ralbefen.ralbefen.SplashActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import utils.DisplayUtil;

/**
 * 广告条左右轮番滑动
 */
public class BannerRollHeaderViewSplash extends FrameLayout implements ViewPager.OnPageChangeListener {
    private List<String> mUrlList;
    private ViewPager mViewPager;
    private LinearLayout mDotLl;
    /**
     * One dot per URL, in list order; onPageSelected indexes it by image index, so it has to be
     * filled by setImgUrlData before any page is selected.
     */
    private List<ImageView> dotList = null;
    private MyAdapter mAdapter = null;
    private Handler mHandler = null;
    /**
     * Image index (not raw pager position) of the selected dot, kept in 0 to size-1; starts at 0
     * to match the first dot being drawn selected.
     */
    private int prePosition = 0;
    private HeaderViewClickListener headerViewClickListener;
    private Context mContext;
    private TextView text_enter_now;

    public BannerRollHeaderViewSplash(Context context) {
        this(context, null);
    }

    public BannerRollHeaderViewSplash(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public BannerRollHeaderViewSplash(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
        initData();
        initListener();
    }

    private void initView() {
        View.inflate(mContext, R.layout.banner_splash_view_header, this);
        mViewPager = findViewById(R.id.vp);
        mDotLl = findViewById(R.id.ll_dot);
        text_enter_now = findViewById(R.id.text_enter_now);
        ViewGroup.LayoutParams vParams = mViewPager.getLayoutParams();
        // Stretches the pager to the height returned by DisplayUtil.getMobileHeight so each image
        // fills that height.
        vParams.height = DisplayUtil.getMobileHeight(mContext);
        mViewPager.setLayoutParams(vParams);
    }

    private void initData() {
        dotList = new ArrayList<>();
        mHandler = new Handler();
        mAdapter = new MyAdapter();
    }

    private void initListener() {
        mViewPager.addOnPageChangeListener(this);
    }

    public void setImgUrlData(List<String> urlList) {
        mUrlList = urlList;
        if (mUrlList != null && !mUrlList.isEmpty()) {
            dotList.clear();
            mDotLl.removeAllViews();
            // One params object is shared by every dot; each pass sets the same 5dp right margin,
            // so all dots get equal spacing.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < mUrlList.size(); i++) {
                //add point
                ImageView dotIv = new ImageView(mContext);
                if (i == 0) {
                    dotIv.setBackgroundResource(R.drawable.dot_splash_select);
                } else {
                    dotIv.setBackgroundResource(R.drawable.dot_splash_normal);
                }
                params.setMargins(0, 0, DisplayUtil.dip2px(mContext, 5), 0);
                dotIv.setLayoutParams(params);
                mDotLl.addView(dotIv);
                dotList.add(dotIv);
            }
        }
        mAdapter = new MyAdapter();
        mViewPager.setAdapter(mAdapter);
        // Starts at position size so the first image shows while leaving room to swipe backwards;
        // with 3 URLs the pager opens at 3, 3 % 3 = 0 shows the first image, and going back to
        // position 2 shows the third.
        mViewPager.setCurrentItem(urlList.size());
    }

    public void setOnHeaderViewClickListener(HeaderViewClickListener headerViewClickListener) {
        this.headerViewClickListener = headerViewClickListener;

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(final int position) {
        // Clears the old dot using the stored image index, then reduces the new pager position
        // modulo the dot count; position 7 with 3 dots selects dot 1.
        dotList.get(prePosition).setBackgroundResource(R.drawable.dot_splash_normal);
        dotList.get(position % dotList.size()).setBackgroundResource(R.drawable.dot_splash_select);
        prePosition = position % dotList.size();
        // Only the last image attaches the enter text's listener; it sets delayTime to 0 so
        // delay() calls goHome at once.
        if (prePosition == (dotList.size() - 1)){
            text_enter_now.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    delayTime = 0;
                    delay();
                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    private class MyAdapter extends PagerAdapter {
        private List<ImageView> imgCache = new ArrayList<>();

        @Override
        public int getCount() {
            // An effectively endless count lets the pager wrap around; instantiateItem maps each
            // position back to an image with position % mUrlList.size().
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView iv;
            // Reuses an ImageView released by destroyItem when one is waiting, otherwise creates a
            // new one.
            if (imgCache.size() > 0) {
                iv = imgCache.remove(0);
            } else {
                iv = new ImageView(mContext);
            }

            iv.setScaleType(ImageView.ScaleType.FIT_XY);

            iv.setOnTouchListener(new OnTouchListener() {
                private int downX = 0;
                private long downTime = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Records the view's own x rather than the touch coordinate; if the
                            // page has been dragged between down and up the two values differ and
                            // no click is reported.
                            downX = (int) v.getX();
                            downTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            int moveX = (int) v.getX();
                            long moveTime = System.currentTimeMillis();
                            //点击事件的定义：按下和抬起是同一个位置并且小于500毫秒
                            if (downX == moveX && moveTime - downTime < 500) {
                                // Taps on the last image are not forwarded; for other images
                                // headerViewClickListener must already be set, and it receives the
                                // image index.
                                if (prePosition != (dotList.size() - 1)) {
                                    headerViewClickListener.HeaderViewClick(position % mUrlList.size());
                                }
                            }
                            break;
                    }
                    //返回true，表示监听的逻辑是我自己的代码
                    return true;
                }
            });

            // Loads the URL for this image index, falling back to the launcher icon if loading
            // fails.
            Glide.with(mContext)
                    .load(mUrlList.get(position % mUrlList.size()))
                    .error(R.mipmap.ic_launcher)
                    .into(iv);

            ((ViewPager) container).addView(iv);
            return iv;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null && object instanceof ImageView) {
                ImageView iv = (ImageView) object;
                ((ViewPager) container).removeView(iv);
                // Keeps the removed view for the next instantiateItem, so scrolling reuses
                // released ImageViews instead of creating one per position.
                imgCache.add(iv);
            }
        }
    }

    public interface HeaderViewClickListener {
        void HeaderViewClick(int position);
    }

    private Handler handler=new Handler();
    /**
     * Milliseconds delay() waits before goHome; 0 means leave at once.
     */
    int delayTime=2000;
    /**
     * 延迟跳转到MainActivity
     */
    private void delay(){
        // A nonzero delay schedules goHome only when the last image is selected; a zero delay
        // skips that check and goes straight away.
        if (delayTime!=0){
            if (prePosition == (dotList.size() - 1)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goHome();
                    }
                }, delayTime);
            }
        }else {
            goHome();
        }
    }
    private void goHome() {
        // The context is cast to SplashActivity to finish it, so this view has to be created from
        // that activity or the cast throws.
        Intent intent = new Intent(mContext, MainActivity.class);
        mContext.startActivity(intent);
        ((SplashActivity)mContext).finish();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
