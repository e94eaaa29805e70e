/*
 * Shows a centered two-stage dialog that first displays the given title and money. Tapping the
 * button reports code 1, hides the button and changes the money text to currMoney under a fixed
 * title, while the dialog stays open. The close image reports code 0 and dismisses. As in the
 * other dialogs, a static reference to the latest dialog lets dismissDialog close it, and touches
 * outside do not.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylelor.news.R;

public class RedDialog {
	private static Dialog dlg;

	private RedDialog() {

	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener, final String currMoney, final String title,
			final String money) {
		dlg = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_red_dialog, null);

		// 设置背景透明
		Window win = dlg.getWindow();
		win.getDecorView().setBackgroundColor(Color.TRANSPARENT);

		ImageView iv_red_dialog_delete = (ImageView) layout.findViewById(R.id.iv_red_dialog_delete);
		// These views are final because the button's listener changes them after the dialog is
		// already showing.
		final TextView tv_red_dialog_bt = (TextView) layout.findViewById(R.id.tv_red_dialog_bt);
		final TextView tv_red_dialog_money = (TextView) layout.findViewById(R.id.tv_red_dialog_money);
		final TextView tv_red_dialog_title = (TextView) layout.findViewById(R.id.tv_red_dialog_title);

		tv_red_dialog_title.setText(title);
		tv_red_dialog_money.setText(money);

		iv_red_dialog_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(0);
				dlg.dismiss();
			}
		});
		tv_red_dialog_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before the views change. The button then becomes GONE, so a
				// user can report code 1 at most once per dialog.
				actionSheetSelected.onClick(1);
				tv_red_dialog_bt.setVisibility(View.GONE);
				// currMoney is only shown after the tap; before that the money text holds money.
				tv_red_dialog_money.setText(currMoney);
				tv_red_dialog_title.setText("恭喜你获得");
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
