/*
 * Downloads an installation package from the given URL on a background thread while a progress
 * dialog that cannot be cancelled shows the percentage, then starts the installer. The worker
 * thread never touches the dialog. It writes the shared progress field and posts message codes to
 * mHandler, which updates or dismisses the dialog and then either opens the installer or shows an
 * error toast. showDownloadDialog must run first, because it creates the dialog and sets apkFile
 * before the thread starts.
 */
package com.sylelor.news.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.sylelor.news.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：显示进度，后台下载安装包，下载完成后打开安装
 */
public class UpdateManager {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	private Context mContext;
	// 安装包下载地址
	private String apkUrl;
	private ProgressDialog downloadDialog;
	private File apkFile;
	private int progress;

	/**
	 * A Handler built without a Looper is bound to the thread that constructs this object, so the
	 * object must be created on the UI thread for the dialog calls to run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				downloadDialog.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_ERROR:
				downloadDialog.dismiss();
				ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.error));
				break;
			default:
				break;
			}
		};
	};

	public UpdateManager(Context context, String url) {
		this.mContext = context;
		this.apkUrl = url;
	}

	/**
	 * 显示下载进度并开始下载
	 */
	public void showDownloadDialog() {
		downloadDialog = new ProgressDialog(mContext);
		downloadDialog.setTitle(R.string.update_downloading);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setMax(100);
		downloadDialog.setCancelable(false);
		downloadDialog.show();

		apkFile = new File(mContext.getExternalFilesDir(null), "sylelor_news.apk");
		new Thread(downApkRunnable).start();
	}

	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				int numread;
				while ((numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					// A server can leave out the length, which makes it -1, so progress is
					// reported only when the length is known; 512 of 2048 bytes gives 25.
					if (length > 0) {
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWN_UPDATE);
					}
				}
				fos.close();
				is.close();
				mHandler.sendEmptyMessage(DOWN_OVER);
			} catch (Exception e) {
				DebugUtility.showLog("下载失败:" + e);
				mHandler.sendEmptyMessage(DOWN_ERROR);
			}
		}
	};

	/**
	 * 打开安装
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
