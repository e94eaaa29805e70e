/*
 * Shows the new-version prompt with the given url as text, on a centred Activity dialog 80% of the
 * screen wide. "Continue" reports 0 and closes the dialog. "Update" reports 1 and leaves it open,
 * so the caller closes it through dismissDialog or the returned Dialog. The static field keeps the
 * last dialog shown, and a newer showSheet replaces it.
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
 * 新版本提示：0 继续使用(关闭弹窗)，1 立即更新(由调用方关闭弹窗)
 */
public class VersionDialog {
	private static Dialog dlg;

	private VersionDialog() {

	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener, String url)
	{
		dlg = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_version_dialog, null);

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
		// On a 1080-pixel-wide display the dialog is 864 pixels wide.
		dlg.getWindow().setAttributes(p);

		TextView tv_version_url = (TextView) layout.findViewById(R.id.tv_version_url);
		TextView tv_version_continue = (TextView) layout.findViewById(R.id.tv_version_continue);
		TextView tv_version_update = (TextView) layout.findViewById(R.id.tv_version_update);

		tv_version_url.setText(url);

		tv_version_continue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(0);
				dlg.dismiss();
			}
		});

		tv_version_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No dismiss here, so the prompt stays up until the caller closes it.
				actionSheetSelected.onClick(1);
			}
		});

		Window w = dlg.getWindow();
		// 居中显示
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);
		// Outside taps are ignored, but the back key can still cancel the prompt. A cancel reaches
		// cancelListener if one was given and calls neither button callback.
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
