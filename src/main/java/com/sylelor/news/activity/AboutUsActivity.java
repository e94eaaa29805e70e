/*
 * Shows the about screen: the shared title bar gets its back button shown and the about-us title,
 * and the version label is filled from the installed package info. The back button is the only
 * click handled, and it finishes the screen.
 */
package com.sylelor.news.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylelor.news.R;
import com.sylelor.news.activity.bean.BaseActivity;
import com.sylelor.news.tools.Tools;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_top_common_return;// 标题栏返回按钮
	private TextView tv_top_common_title; // 标题栏标题
	private TextView tv_about_us_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		tv_about_us_version = (TextView) findViewById(R.id.tv_about_us_version);
		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.about_us);
		/**获取版本号*/
		tv_about_us_version.setText("v" + Tools.getPackageInfo(getApplicationContext()).versionName);
		iv_top_common_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			finish();
			break;
		default:
			break;
		}
	}
}
