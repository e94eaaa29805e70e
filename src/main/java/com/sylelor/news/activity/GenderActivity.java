/*
 * Lets the user pick one of three gender options and saves the choice to the server. findView
 * preselects an icon from the gender text passed in the intent. A tap on a row sets genderType to
 * 0, 1 or 2 and passes through changeGender's network check to toChangeGender, which signs and
 * posts the value. The response status decides whether the screen closes, and onDestroy cancels
 * the pending request by its tag.
 */
package com.sylelor.news.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sylelor.news.R;
import com.sylelor.news.activity.bean.BaseActivity;
import com.sylelor.news.bean.model.Result;
import com.sylelor.news.config.MyApplication;
import com.sylelor.news.tools.DebugUtility;
import com.sylelor.news.tools.EncryptUtils;
import com.sylelor.news.tools.NetManager;
import com.sylelor.news.tools.ToastUtils;
import com.sylelor.news.tools.Tools;
import com.sylelor.news.tools.VolleyInterFace;
import com.sylelor.news.tools.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

public class GenderActivity extends BaseActivity implements View.OnClickListener{
	
	private  ImageView iv_top_common_return;
	private  TextView tv_top_common_title;
	private  RelativeLayout rl_gender_secrecy;//保密
	private  ImageView iv_gender_secrecy;//保密Image
	private  RelativeLayout rl_gender_male;//男
	private  ImageView iv_gender_male;//男Image
	private  RelativeLayout rl_gender_female;//女
	private  ImageView iv_gender_female;//女Image
	/**
	 * gender holds the intent extra text used only for the initial icons; genderType is the
	 * numeric code sent to the server: 0 for the secrecy row, 1 for male, 2 for female.
	 */
	private String gender;
	private int genderType=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gender);
		findView();
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		rl_gender_male = (RelativeLayout) findViewById(R.id.rl_gender_male);
		iv_gender_male = (ImageView) findViewById(R.id.iv_gender_male);
		iv_gender_female = (ImageView) findViewById(R.id.iv_gender_female);
		rl_gender_female = (RelativeLayout) findViewById(R.id.rl_gender_female);
		rl_gender_secrecy = (RelativeLayout) findViewById(R.id.rl_gender_secrecy);
		iv_gender_secrecy = (ImageView) findViewById(R.id.iv_gender_secrecy);
		
		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.gender);
		
		// An absent or empty extra leaves gender null, so the layout's own images stay; a value
		// other than the three listed texts also changes no icon.
		if (getIntent().getStringExtra("gender") != null && !getIntent().getStringExtra("gender").equals("")) {
			gender = getIntent().getStringExtra("gender");
		}
		
		if(gender!=null){
			if(gender.equals("保密")){
				iv_gender_secrecy.setImageResource(R.drawable.gender_selected);
				iv_gender_male.setImageResource(R.drawable.message_circle);
				iv_gender_female.setImageResource(R.drawable.message_circle);
			}else if(gender.equals("男")){
				iv_gender_secrecy.setImageResource(R.drawable.message_circle);
				iv_gender_male.setImageResource(R.drawable.gender_selected);
				iv_gender_female.setImageResource(R.drawable.message_circle);
			}else if(gender.equals("女")){
				iv_gender_secrecy.setImageResource(R.drawable.message_circle);
				iv_gender_male.setImageResource(R.drawable.message_circle);
				iv_gender_female.setImageResource(R.drawable.gender_selected);
			}
		}
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		rl_gender_male.setOnClickListener(this);
		rl_gender_female.setOnClickListener(this);
		rl_gender_secrecy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each row only sets genderType and sends it; the icons are not updated on tap.
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			finish();
			break;
		case R.id.rl_gender_male:
			genderType = 1;
			changeGender();
			break;
		case R.id.rl_gender_female:
			genderType = 2;
			changeGender();
			break;
		case R.id.rl_gender_secrecy:
			genderType = 0;
			changeGender();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 更改性别
	 */
	private void changeGender() {
			// Without a network only a toast appears, and genderType keeps the tapped value until
			// the next tap overwrites it.
			if (NetManager.isNetworkConnected(getApplicationContext())) {
				try {
					toChangeGender();
				} catch (Exception e) {
					
				}
			}else{
				ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_network_prompt));
			}
	}
	
	private void toChangeGender() {
		// The sign hashes genderType, prestr, the time value and the token; for genderType 1 and
		// token T this is 1 + "gender=1&token=T" + time + T. The int goes into params as a string
		// via genderType+"".
		String prestr = "gender="+genderType+"&token="+MyApplication.user.getAll().get("token");
		 String sign = EncryptUtils.encryptToSHA(genderType+prestr+Tools.getRealTime()+MyApplication.user.getAll().get("token"));
		 DebugUtility.showLog("格式化时间(S):"+Tools.getRealTime());
		 DebugUtility.showLog("sha1加密后:"+sign);
		 Map<String, String> params = new HashMap<String, String>();
			params.put("gender", genderType+"");
			params.put("token",  (String) MyApplication.user.getAll().get("token"));
			params.put("sign",  sign);
			
			// Posts to the editInfo path; the string "gender" passed here is the one onDestroy
			// cancels.
			VolleyRequest.RequestPost(GenderActivity.this, Tools.getDomain()+"editInfo", "gender", params, new VolleyInterFace(GenderActivity.this, VolleyInterFace.mSuccessListener, VolleyInterFace.mErrorListener) {
				@Override
				public void onMySuccess(String result) {
					DebugUtility.showLog("修改性别返回数据:"+result);
					Gson gson = new Gson();
					try {
						Result r = gson.fromJson(result, Result.class);
						// Both 200 and 201 show a success toast and close the screen, and 201 also
						// refreshes the icons from genderType. Any other status shows the server's
						// info if it is non-empty; a null info throws inside the try and ends in
						// the generic error toast.
						if(r.getStatus()==200){
							ToastUtils.showToast(getApplicationContext(), "修改成功");
							finish();
						}else if(r.getStatus()==150){//修改失败
							ToastUtils.showToast(getApplicationContext(), "修改失败");
						}else if(r.getStatus()==201){//修改成功
							ToastUtils.showToast(getApplicationContext(), "修改成功");
							finish();
							changeImage();
						}else if(r.getInfo().length()>0){//回复数据
							ToastUtils.showToast(getApplicationContext(), r.getInfo());
						}
					} catch (Exception e) {
						ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.error));
					}
				}
				
				@Override
				public void onMyError(VolleyError error) {
					ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.error));
				}
			});
	}
	
	/**
	 * 重新设置图片
	 */
	protected void changeImage() {
		// Marks exactly one of the three icons as selected, using the same 0/1/2 mapping as
		// onClick; any other value leaves the icons unchanged.
		switch (genderType) {
		case 0:
			iv_gender_secrecy.setImageResource(R.drawable.gender_selected);
			iv_gender_male.setImageResource(R.drawable.message_circle);
			iv_gender_female.setImageResource(R.drawable.message_circle);
			break;
		case 1:
			iv_gender_secrecy.setImageResource(R.drawable.message_circle);
			iv_gender_male.setImageResource(R.drawable.gender_selected);
			iv_gender_female.setImageResource(R.drawable.message_circle);
			break;
		case 2:
			iv_gender_secrecy.setImageResource(R.drawable.message_circle);
			iv_gender_male.setImageResource(R.drawable.message_circle);
			iv_gender_female.setImageResource(R.drawable.gender_selected);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the edit request if it is still queued, so Volley does not deliver its callback
		// to the finished activity.
		if (MyApplication.getHttpQueues() != null) {
			MyApplication.getHttpQueues().cancelAll("gender");
		}
	}
}
