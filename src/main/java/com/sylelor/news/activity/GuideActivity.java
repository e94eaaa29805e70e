/*
 * Shows the guide screen until the user taps start. The tap stores isFirst=false in the private
 * "config" preferences, closes the guide and opens SplashActivity with a fade.
 */
package com.sylelor.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylelor.news.R;
import com.sylelor.news.activity.bean.BaseActivity;

/**
 * 引导页：离开时记录已启动，再进入启动页
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_guide_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		tv_guide_start = (TextView) findViewById(R.id.tv_guide_start);
		tv_guide_start.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_guide_start:
			// 下次启动不再显示引导页
			getSharedPreferences("config", Context.MODE_PRIVATE).edit()
					.putBoolean("isFirst", false).commit();
			// commit writes the flag synchronously, so the stored value is already in place when
			// the screen closes and SplashActivity starts.
			finish();
			startActivity(new Intent(GuideActivity.this, SplashActivity.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		default:
			break;
		}
	}
}
