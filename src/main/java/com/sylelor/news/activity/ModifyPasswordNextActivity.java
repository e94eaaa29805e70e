/*
 * Shows a title bar and a verification-code field with a confirm button: findView sets the title
 * and shows the return arrow, initView wires both buttons to onClick, and both the return and
 * confirm buttons call finish, so the screen closes without sending anything.
 */
package com.sylelor.news.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylelor.news.R;
import com.sylelor.news.activity.bean.BaseActivity;

/***
 * 
 * 修改密码验证码Activity
 * 
 */
public class ModifyPasswordNextActivity extends BaseActivity implements View.OnClickListener { 
	private ImageView iv_top_common_return;// 标题栏返回按钮
	private TextView tv_top_common_title; //标题栏标题
	private EditText et_input_verification_code;
	private TextView tv_verification_code_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password_next);
		findView();
		initView();
	}

	// 获取布局文件中的控件id
	private void findView() {
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		tv_verification_code_sure = (TextView) findViewById(R.id.tv_verification_code_sure);
		et_input_verification_code=(EditText) findViewById(R.id.et_input_verification_code);
		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.modify_password);
	}

	// 初始化点击、数据等
	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		tv_verification_code_sure.setOnClickListener(this);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return: // 标题栏返回按钮
			finish();
			break;
		case R.id.tv_verification_code_sure: // 确定按钮
			// Confirm acts exactly like the return arrow: the screen closes and no request is
			// made.
			finish();
			break;
		default:
			break;
		}
	}
}
