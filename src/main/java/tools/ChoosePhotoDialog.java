/*
 * Builds a transparent, full-screen dialog with take-photo, pick-photo and cancel buttons, playing
 * the push_bottom_in animation on its content. All three buttons share the one listener passed in,
 * so the caller tells them apart by view id, and any touch that reaches the dialog itself closes
 * it.
 */
package tools;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ralbefen.ralbefen.R;

public class ChoosePhotoDialog extends Dialog {
	private TextView takePhotoBtn;
	private TextView pickPhotoBtn;
	private TextView cancelBtn;
	View localView;
	private RelativeLayout clearallpan;

	@SuppressLint("InflateParams")
	public ChoosePhotoDialog(Context context,
			View.OnClickListener itemsOnClick) {
		super(context);
		Window window = getWindow();
		// Transparent window background so only the inflated layout is drawn.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		this.localView = LayoutInflater.from(context).inflate(
				R.layout.layout_dialog_pic, null);
		this.localView.setAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in));
		this.takePhotoBtn = ((TextView) this.localView
				.findViewById(R.id.takePhotoBtn));
		this.pickPhotoBtn = ((TextView) this.localView
				.findViewById(R.id.pickPhotoBtn));
		this.cancelBtn = ((TextView) this.localView
				.findViewById(R.id.cancelBtn));
		this.cancelBtn.setOnClickListener(itemsOnClick);
		this.pickPhotoBtn.setOnClickListener(itemsOnClick);
		this.takePhotoBtn.setOnClickListener(itemsOnClick);
		setContentView(this.localView);
		// The dialog covers the whole screen.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Dialog calls this only for touches no view inside it consumed, such as those away from
		// the buttons, so such touches dismiss it before the default handling runs.
		dismiss();
		return super.onTouchEvent(event);
	}
}
