/*
 * Shows a dialog telling the user they are not logged in. Cancel only closes it, while confirm
 * closes it and opens PhoneRegisterActivity from the caller's context.
 */
package tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ralbefen.ralbefen.PhoneRegisterActivity;
import ralbefen.ralbefen.R;

public class ShowLoginDialog {

	/**
	 * 弹出登录框
	 * 
	 * @param context
	 */
	public static void loginDialog(final Context context) {
		View layout = View.inflate(context,
				R.layout.dialog_not_login, null);

		// The dialog is shown before its window content is replaced by the inflated layout.
		final AlertDialog dialog_not_login = new AlertDialog.Builder(context).create();
		dialog_not_login.show();
		dialog_not_login.getWindow().setContentView(layout);
		/**
		 * 取消
		 */
		TextView text_not_delete = (TextView) layout
				.findViewById(R.id.text_not_delete);
		text_not_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog_not_login.dismiss();

			}
		});
		/**
		 * 确定登录
		 */
		TextView text_cuidan_sure = (TextView) layout
				.findViewById(R.id.text_cuidan_sure);
		text_cuidan_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog is dismissed before the activity starts, so it is not left open
				// behind the new screen.
				dialog_not_login.dismiss();
				Intent intent = new Intent(context, PhoneRegisterActivity.class);
				context.startActivity(intent);

			}
		});

	}
}
