/*
 * Shrinks the pages beside the current one in a ViewPager, down to 85% at one page away or more.
 */
package tools;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 两侧页面缩小的ViewPager切换效果
 */
public class ScaleInTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        // Linear between 1 at the centre and MIN_SCALE at ±1; e.g. position 0.5 gives 1 - 0.15 *
        // 0.5 = 0.925.
        float scale = position < -1 || position > 1 ? MIN_SCALE : 1 - (1 - MIN_SCALE) * Math.abs(position);
        page.setPivotY(page.getHeight() / 2f);
        // Left pages shrink toward their right edge and right pages toward their left, so they
        // close in on the centre page.
        page.setPivotX(position < 0 ? page.getWidth() : 0);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
