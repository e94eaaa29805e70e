/*
 * Shows an action sheet anchored to the bottom of the screen, as wide as the display and 23% of
 * its height, whose three text rows report codes 0, 1 and 2 to the caller's callback. Only the row
 * reporting 2 closes the dialog itself. After 0 or 1 the sheet stays open until the caller closes
 * it, for instance through dismissDialog, which acts on the static reference to the latest sheet.
 * The context must be an Activity, because its window manager is read through a cast.
 */
package com.sylelor.news.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylelor.news.R;

public class HeadPortraitDialog {
	private static Dialog dlg;

	private HeadPortraitDialog() {

	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		dlg = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_head_portrait_dialog, null);

		// 获取当前Activity所在的窗体
		WindowManager m = ((Activity) context).getWindowManager();
		// 获取屏幕宽度
		Display d = m.getDefaultDisplay();
		// 获取对话框当前的参数值
		// 设置背景透明
		Window win = dlg.getWindow();
		// Leaves a 20-pixel inset at the left, right and bottom of the decor view, so the content
		// does not touch the screen edges.
		win.getDecorView().setPadding(20, 0, 20, 20);
		win.getDecorView().setBackgroundColor(Color.TRANSPARENT);
		WindowManager.LayoutParams p = dlg.getWindow().getAttributes();
		// 宽度 为屏幕宽度
		p.height = (int) (d.getHeight() * 0.23);
		p.width = d.getWidth();
		dlg.getWindow().setAttributes(p);

		TextView tv_head_photograph = (TextView) layout.findViewById(R.id.tv_head_photograph);
		TextView tv_head_album = (TextView) layout.findViewById(R.id.tv_head_album);
		TextView tv_head_cancel = (TextView) layout.findViewById(R.id.tv_head_cancel);

		tv_head_photograph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does not dismiss, unlike the row reporting 2; the sheet stays visible after
				// codes 0 and 1.
				actionSheetSelected.onClick(0);
			}
		});

		tv_head_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(1);
			}
		});

		tv_head_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(2);
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		// 从底部弹出
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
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
