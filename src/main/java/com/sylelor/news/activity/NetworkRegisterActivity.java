/*
 * Opens the registration page in an embedded WebView, using the address the caller passes as the
 * "register_url" intent extra. findView binds the title bar and the WebView. initView then wires
 * the back button, enables JavaScript and loads the page. findView must run first because initView
 * uses the fields it sets.
 */
package com.sylelor.news.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylelor.news.R;
import com.sylelor.news.activity.bean.BaseActivity;

/**
 * 网页注册：加载服务器给的注册链接(register_url)
 */
public class NetworkRegisterActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_top_common_return;// 标题栏返回按钮
	private TextView tv_top_common_title; // 标题栏标题
	private WebView wv_network_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network_register);
		findView();
		initView();
	}

	private void findView() {
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		wv_network_register = (WebView) findViewById(R.id.wv_network_register);
		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.network_register);
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		wv_network_register.getSettings().setJavaScriptEnabled(true);
		// 页面内的跳转仍在本页面打开
		wv_network_register.setWebViewClient(new WebViewClient());
		// The launching intent's register_url extra is the only source of the address.
		wv_network_register.loadUrl(getIntent().getStringExtra("register_url"));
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
