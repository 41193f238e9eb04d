/*
 * Draws the image clipped to a circle. The normal ImageView drawing goes into an offscreen bitmap,
 * and that bitmap then fills a circle through a shader, so everything outside the circle stays
 * transparent.
 */
package tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片控件
 */
public class YCJRoundImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap buffer;

    public YCJRoundImageView(Context context) {
        super(context);
    }

    public YCJRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YCJRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // With zero width or height, createBitmap would throw, and with no drawable there is
        // nothing to draw.
        if (getDrawable() == null || w == 0 || h == 0) {
            return;
        }
        if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // A BitmapShader is bound to one bitmap, so it is rebuilt each time the buffer is
            // replaced after a size change.
            paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        buffer.eraseColor(Color.TRANSPARENT);
        super.onDraw(new Canvas(buffer));
        // The radius is half the shorter side, so a 200 by 100 view gets a circle of radius 50
        // centred at (100, 50).
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
    }
}
