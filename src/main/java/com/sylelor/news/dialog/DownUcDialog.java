/*
 * Builds and shows a centered dialog with one tappable text that reports code 0 to the caller's
 * callback and then closes itself. Touches outside never close it; only the back key can, which
 * triggers the optional cancel listener. Each showSheet call replaces the static reference that
 * dismissDialog closes, so only the latest dialog can be closed that way.
 */
package com.sylelor.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylelor.news.R;

public class DownUcDialog {
	/**
	 * Points only at the dialog from the latest showSheet call; earlier dialogs can no longer be
	 * reached through dismissDialog.
	 */
	private static Dialog dlg;

	private DownUcDialog() {

	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		dlg = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_down_uc_dialog, null);

		// 设置背景透明
		Window win = dlg.getWindow();
		win.getDecorView().setBackgroundColor(Color.TRANSPARENT);

		TextView tv_down_uc = (TextView) layout.findViewById(R.id.tv_down_uc);
		

		tv_down_uc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so the listener sees the dialog still showing.
				actionSheetSelected.onClick(0);
				dlg.dismiss();
			}
		});


		Window w = dlg.getWindow();
		// 居中显示
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(false);
		if (cancelListener != null) {
			dlg.setOnCancelListener(cancelListener);
		}
		dlg.setContentView(layout);
		dlg.show();
		return dlg;

	}

	public static void dismissDialog() {
		if (dlg != null) {
			dlg.dismiss();
		}
	}

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

}
