/*
 * Fills the whole home screen by placing a HomeFragment in the fl_home container.
 */
package com.sylelor.news.activity;

import android.os.Bundle;

import com.sylelor.news.R;
import com.sylelor.news.activity.bean.BaseFragmentActivity;
import com.sylelor.news.fragment.HomeFragment;

/**
 * 首页：显示HomeFragment
 */
public class HomeActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// replace rather than add, so a recreated activity swaps in a fresh HomeFragment instead
		// of stacking a second one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_home, new HomeFragment()).commit();
	}
}
