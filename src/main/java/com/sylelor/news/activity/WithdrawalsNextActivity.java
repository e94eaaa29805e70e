/*
 * Shows a page under the same alipay_cash title as the withdrawal screen, where the only
 * interaction is the return icon, which closes the page.
 */
package com.sylelor.news.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylelor.news.R;
import com.sylelor.news.activity.bean.BaseActivity;

public class WithdrawalsNextActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_top_common_title;
	private ImageView iv_top_common_return;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawals_next);
		findView();
		initView();
	}

	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_top_common_title.setText(R.string.alipay_cash);
		iv_top_common_return.setVisibility(View.VISIBLE);
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The return icon is the only registered click source, so any other id falls through to
		// the default branch and does nothing.
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			finish();
			break;

		default:
			break;
		}
	}

}
