/*
 * Shows the settings screen and handles its actions: clearing image and app caches, opening the
 * feedback and about pages, and logging out. onCreate runs findView, which binds the views and
 * fills in the cache size and version labels, and then initView, which routes every clickable view
 * to the single onClick switch. Logging out asks for confirmation in a LoginoutDialog, and then
 * loginOut posts a signed "loginout" request through Volley. On a 200 status the stored user data
 * is cleared and the home screen is opened. onDestroy cancels any pending request with the
 * "loginout" tag.
 */
package com.sylelor.news.activity;

import android.content.Intent;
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
import com.sylelor.news.dialog.LoginoutDialog;
import com.sylelor.news.tools.DataCleanManager;
import com.sylelor.news.tools.DebugUtility;
import com.sylelor.news.tools.EncryptUtils;
import com.sylelor.news.tools.NetManager;
import com.sylelor.news.tools.ToastUtils;
import com.sylelor.news.tools.Tools;
import com.sylelor.news.tools.VolleyInterFace;
import com.sylelor.news.tools.VolleyRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_top_common_return;//返回按钮
	private TextView tv_top_common_title;//标题
	
	private RelativeLayout rl_setting_clear_cache;//清理缓存
	private RelativeLayout rl_setting_current;//当前版本
	private RelativeLayout rl_setting_feedback;//意见反馈
	private RelativeLayout rl_setting_about_us;//关于我们
	private RelativeLayout rl_setting_exit;//退出账号
	private TextView tv_setting_cache_size;//缓存大小
	private TextView tv_setting_version;//当前版本
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		// findView must run before initView, because initView attaches listeners to the fields
		// that findView assigns, and those fields are null until then.
		findView();
		initView();
	}

	private void findView() {
		iv_top_common_return=(ImageView) findViewById(R.id.iv_top_common_return);
		tv_top_common_title=(TextView) findViewById(R.id.tv_top_common_title);
		rl_setting_clear_cache=(RelativeLayout) findViewById(R.id.rl_setting_clear_cache);
		rl_setting_current=(RelativeLayout) findViewById(R.id.rl_setting_current);
		rl_setting_feedback=(RelativeLayout) findViewById(R.id.rl_setting_feedback);
		rl_setting_about_us=(RelativeLayout) findViewById(R.id.rl_setting_about_us);
		rl_setting_exit=(RelativeLayout)	findViewById(R.id.rl_setting_exit);
		tv_setting_cache_size=(TextView)	findViewById(R.id.tv_setting_cache_size);
		tv_setting_version=(TextView)	findViewById(R.id.tv_setting_version);
		
		tv_top_common_title.setText(R.string.setting);
		iv_top_common_return.setVisibility(View.VISIBLE);
		
		// If reading the cache size throws, the error is only printed and the label keeps its
		// layout text.
		try {
			tv_setting_cache_size.setText(DataCleanManager.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		/**获取版本号*/
		tv_setting_version.setText("v" + Tools.getPackageInfo(getApplicationContext()).versionName);
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		rl_setting_clear_cache.setOnClickListener(this);
		rl_setting_current.setOnClickListener(this);
		rl_setting_feedback.setOnClickListener(this);
		rl_setting_about_us.setOnClickListener(this);
		rl_setting_exit.setOnClickListener(this);
	}
	
	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		// Every view registered in initView lands here and is told apart by its id. The
		// current-version row is registered but has no case, so tapping it does nothing.
		switch (v.getId()) {
		case R.id.iv_top_common_return://返回按钮
			finish();
			break;
		case R.id.rl_setting_clear_cache://清理缓存
			// Image loader memory and disk caches are cleared before the app caches, and the size
			// is read again afterwards so the label shows what is left after clearing.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiscCache();
			DataCleanManager.clearAllCache(this);
			try {
				tv_setting_cache_size.setText(DataCleanManager.getTotalCacheSize(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.clear_success));
			break;
		case R.id.rl_setting_feedback://意见反馈
			startActivity(FeedBackActivity.class);
			break;
		case R.id.rl_setting_about_us://关于我们
			startActivity(AboutUsActivity.class);
			break;
		case R.id.rl_setting_exit://退出账号
			// The activity is registered with the application instance as soon as the row is
			// tapped, even if there is no network or the dialog is dismissed. The success path
			// later calls removeActivity on that same instance.
			MyApplication.instance.addActivity(this);
			if(NetManager.isNetworkConnected(getApplicationContext())) {
				LoginoutDialog.showSheet(this, new LoginoutDialog.OnActionSheetSelected() {
					@Override
					public void onClick(int whichButton) {
						// Only button index 1 logs out. Any other index, including a cancel, does
						// nothing, and any exception thrown by loginOut is discarded.
						switch (whichButton) {
						case 1:
							try {
								loginOut();
							} catch (Exception e) {}
							break;

						default:
							break;
						}
					}
				},null);
			} else {
				ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_network_prompt));
			}
			break;
		default:
			break;
		}
	}
	
	private void loginOut() {
		// The token is read from the user preferences three times. The signature covers the token,
		// the "token=..." string, the current Tools.getRealTime() value and the token again, but
		// the time value itself is not sent among the posted params.
		String param = "token=" + MyApplication.user.getAll().get("token");
		String sign = EncryptUtils.encryptToSHA(MyApplication.user.getAll().get("token") + param + Tools.getRealTime() + MyApplication.user.getAll().get("token"));
		DebugUtility.showLog("格式化时间(S):" + Tools.getRealTime());
		DebugUtility.showLog("sha1加密后:" + sign);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", (String) MyApplication.user.getAll().get("token"));
		params.put("sign", sign);
		// The "loginout" tag is the one onDestroy cancels, so a reply that arrives after the
		// screen is destroyed is dropped.
		VolleyRequest.RequestPost(SettingActivity.this, Tools.getDomain() + "loginout", "loginout", params, new VolleyInterFace(SettingActivity.this, VolleyInterFace.mSuccessListener, VolleyInterFace.mErrorListener) {
			@Override
			public void onMySuccess(String result) {
				DebugUtility.showLog("退出登陆返回数据:" + result);
				Gson gson = new Gson();
				try {
					Result lr = gson.fromJson(result, Result.class);
					// 200 means logged out, 100 means a parameter error, and any other status
					// shows a generic system error. A reply that fails to parse lands in the catch
					// block.
					if(lr.getStatus() == 200) {
						// finish comes first, then the application-level activity removal and
						// clearing of user info, and the home screen is started last, with this
						// activity still usable as the Intent's context.
						finish();
						
						MyApplication.instance.removeActivity();
						MyApplication.instance.clearUserInfo(SettingActivity.this);
						
						startActivity(HomeActivity.class);
					} else if(lr.getStatus() == 100) {
						ToastUtils.showToast(getApplicationContext(), "参数错误");
					}else {
						ToastUtils.showToast(getApplicationContext(), "系统错误");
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared request queue may be null, so it is checked before cancelling.
		if (MyApplication.getHttpQueues() != null) {
			MyApplication.getHttpQueues().cancelAll("loginout");
		}
	}
	
	/**
	 * This overload only builds an explicit Intent from this activity to clazz, with no extras or
	 * transition.
	 */
	private void startActivity(Class clazz) {
		Intent newIntent=new Intent(SettingActivity.this,clazz);
		startActivity(newIntent);
	}
}
