/*
 * Builds and shows the logout confirmation on an Activity: a centred dialog 80% of the screen wide
 * with a transparent window. Each of its two buttons reports 0 or 1 to the caller and then closes
 * the dialog. The last dialog shown is kept in a static field so dismissDialog can close it from
 * elsewhere, and a second showSheet replaces that reference.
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

/**
 * 退出登录确认：0 取消，1 确定
 */
public class LoginoutDialog {
	private static Dialog dlg;

	private LoginoutDialog() {

	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		dlg = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_loginout_dialog, null);

		// 获取当前Activity所在的窗体
		WindowManager m = ((Activity) context).getWindowManager();
		// 获取屏幕宽度
		Display d = m.getDefaultDisplay();
		// 设置背景透明
		Window win = dlg.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		win.getDecorView().setBackgroundColor(Color.TRANSPARENT);
		WindowManager.LayoutParams p = dlg.getWindow().getAttributes();
		// 宽度 为屏幕宽度的80%
		p.width = (int) (d.getWidth() * 0.8);
		// On a 1080-pixel-wide display p.width becomes 864; setAttributes applies it to the
		// window.
		dlg.getWindow().setAttributes(p);

		TextView tv_loginout_cancel = (TextView) layout.findViewById(R.id.tv_loginout_cancel);
		TextView tv_loginout_sure = (TextView) layout.findViewById(R.id.tv_loginout_sure);

		tv_loginout_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so the caller sees the choice while the dialog
				// is still on screen.
				actionSheetSelected.onClick(0);
				dlg.dismiss();
			}
		});

		tv_loginout_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(1);
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		// 居中显示
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);
		// Outside taps do nothing, but the back key can still cancel the dialog. A cancel reaches
		// cancelListener when one was passed and calls neither button callback.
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
