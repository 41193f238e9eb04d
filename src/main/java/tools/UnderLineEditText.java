/*
 * EditText that draws a one-pixel dark grey line along its bottom edge after the normal drawing.
 */
package tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class UnderLineEditText extends EditText {

	private Paint mPaint = new Paint();

	public UnderLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.parseColor("#3c3c3c"));
	}

	/**
	 * The line lies at getHeight() - 1, the last pixel row, from x 0 to getWidth() - 1.
	 */
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
//		设置底部线
		canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1,
				mPaint);
	}

}
