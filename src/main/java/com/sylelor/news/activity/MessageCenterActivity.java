/*
 * Shows messages in two pages, informed and notice, switched by swiping a ViewPager or by tapping
 * two header tabs. onCreate sends a signed POST to "notice"; on status 200 the items are split by
 * type into two lists, and only then does initFragments build the fragments and the pager adapter.
 * Until that response arrives, the pager has no adapter. setSelect and setTab keep the header
 * colours and the current page in step. Status 300 clears the stored user and returns to
 * LoginActivity.
 */
package com.sylelor.news.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sylelor.news.R;
import com.sylelor.news.activity.bean.BaseFragmentActivity;
import com.sylelor.news.bean.result.NoticeResult;
import com.sylelor.news.config.MyApplication;
import com.sylelor.news.fragment.InformedFragment;
import com.sylelor.news.fragment.NoticeFragment;
import com.sylelor.news.tools.DebugUtility;
import com.sylelor.news.tools.EncryptUtils;
import com.sylelor.news.tools.NetManager;
import com.sylelor.news.tools.ToastUtils;
import com.sylelor.news.tools.Tools;
import com.sylelor.news.tools.VolleyInterFace;
import com.sylelor.news.tools.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心
 * 
 * 
 */
public class MessageCenterActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView iv_top_common_return;
	private TextView tv_top_common_left;
	private TextView tv_top_common_right;
	private FragmentPagerAdapter mAdapter;
	private ViewPager vp_message_center;
	private List<Fragment> mFragments;
	/**
	 * Items of type 1 go to informedData, and all other items go to noticeData. Both lists are
	 * created once and handed to the fragments, then cleared and refilled on each successful
	 * response.
	 */
	private ArrayList<NoticeResult.Data> informedData;
	private ArrayList<NoticeResult.Data> noticeData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		findView();
		informedData = new ArrayList<NoticeResult.Data>();
		noticeData = new ArrayList<NoticeResult.Data>();
		getData();
		initView();
		// This runs before any adapter exists, because initFragments is called only from the
		// response callback, so at this point only the header colours take effect.
		setSelect(0);
	}

	private void getData() {
		if (NetManager.isNetworkConnected(getApplicationContext())) {
			try {
				// Any exception thrown while queuing the request is swallowed, so such a failure
				// shows no message.
				toGetData();
			} catch (Exception e) {
				
			}
		} else {
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_network_prompt));
		}
	}

	private void toGetData() {
		String param = "token=" + MyApplication.user.getAll().get("token");
		// The sign is the SHA of token + param + time + token, where param is just "token="
		// followed by the token. The log line below calls getRealTime again, so the logged time
		// can differ from the one that was signed.
		String hash = EncryptUtils.encryptToSHA(MyApplication.user.getAll().get("token") + param + Tools.getRealTime() + MyApplication.user.getAll().get("token"));
		DebugUtility.showLog("格式化时间(S):" + Tools.getRealTime());
		DebugUtility.showLog("sha1加密后:" + hash);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", (String) MyApplication.user.getAll().get("token"));
		params.put("sign", hash);
		// The request is tagged "notice", which is the tag onDestroy cancels.
		VolleyRequest.RequestPost(MessageCenterActivity.this, Tools.getDomain() + "notice", "notice", params, new VolleyInterFace(this, VolleyInterFace.mSuccessListener, VolleyInterFace.mErrorListener) {

			@Override
			public void onMySuccess(String result) {
				DebugUtility.showLog("通知返回数据:" + result);
				Gson gson = new Gson();
				try {
					NoticeResult noticeResult = gson.fromJson(result, NoticeResult.class);
					if (noticeResult.getStatus() == 200) {
						// The lists are emptied first so that a repeated response does not add the
						// same items twice.
						informedData.clear();
						noticeData.clear();
						for (int i = 0; i < noticeResult.getData().size(); i++) {
							// The type is parsed as an integer, so "01" also counts as informed:
							// parseInt gives 1. A type that is not a number throws
							// NumberFormatException, so the error toast appears and initFragments
							// is skipped.
							boolean isInformed = Integer.parseInt(noticeResult.getData().get(i).getType()) == 1;
							if (noticeResult.getData().get(i).getType().equals("1") | isInformed) {
								DebugUtility.showLog("进去了1");
								informedData.add(noticeResult.getData().get(i));
							} else {
								DebugUtility.showLog("进去了1");
								noticeData.add(noticeResult.getData().get(i));
							}
							DebugUtility.showLog("informedData = " + informedData.size() + "noticeData = " + noticeData.size());
						}
						// New fragments and a new adapter are built on every successful response,
						// after both lists are filled.
						initFragments();
					} else if (noticeResult.getStatus() == 100) {
						ToastUtils.showToast(getApplicationContext(), "参数错误");
					} else if (noticeResult.getStatus() == 300) {
						// On 300 this screen closes, the stored user info is cleared, and
						// LoginActivity opens.
						finish();
						ToastUtils.showToast(getApplicationContext(), "认证过期，需重新登录");
						MyApplication.instance.clearUserInfo(MessageCenterActivity.this);
						startActivity(MessageCenterActivity.this, LoginActivity.class);
					} else if (noticeResult.getInfo().length() > 0) {
						ToastUtils.showToast(getApplicationContext(), noticeResult.getInfo());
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

	private void findView() {
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_top_common_left = (TextView) findViewById(R.id.tv_top_common_left);
		tv_top_common_right = (TextView) findViewById(R.id.tv_top_common_right);
		vp_message_center = (ViewPager) findViewById(R.id.vp_message_center);
		tv_top_common_left.setText(R.string.informed);
		tv_top_common_right.setText(R.string.notice);
	}

	private void initFragments() {
		mFragments = new ArrayList<Fragment>();
		// The fragments get the same list objects this activity fills, not copies made here.
		InformedFragment informedFragment = new InformedFragment(MessageCenterActivity.this, informedData);
		NoticeFragment noticeFragment = new NoticeFragment(MessageCenterActivity.this, noticeData);
		mFragments.add(informedFragment);
		mFragments.add(noticeFragment);
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};
		vp_message_center.setAdapter(mAdapter);
		vp_message_center.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Reads the pager's current item instead of the position argument; the two match
				// once the page is selected.
				int currentItem = vp_message_center.getCurrentItem();
				setTab(currentItem);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		tv_top_common_left.setOnClickListener(this);
		tv_top_common_right.setOnClickListener(this);
	}

	/**
	 * Shared by onCreate and the header taps, so the tab colours are set before the pager moves to
	 * that page.
	 */
	private void setSelect(int num) {
		setTab(num);
		vp_message_center.setCurrentItem(num);
	}

	@SuppressLint("NewApi")
	private void setTab(int num) {
		resetTextBg();
		switch (num) {
		case 0:
			tv_top_common_left.setTextColor(getResources().getColor(R.color.tab_title_red));
			tv_top_common_right.setTextColor(getResources().getColor(R.color.main_color));
			tv_top_common_left.setBackground(getResources().getDrawable(R.drawable.top_left_selected_bg));
			tv_top_common_right.setBackground(getResources().getDrawable(R.drawable.top_right_normal_bg));
			break;

		case 1:
			tv_top_common_right.setTextColor(getResources().getColor(R.color.tab_title_red));
			tv_top_common_left.setTextColor(getResources().getColor(R.color.main_color));
			tv_top_common_right.setBackground(getResources().getDrawable(R.drawable.top_right_selected_bg));
			tv_top_common_left.setBackground(getResources().getDrawable(R.drawable.top_left_normal_bg));
			break;
		}
	}

	/**
	 * Only the selected flags are reset; setTab sets colours and backgrounds directly.
	 */
	private void resetTextBg() {
		tv_top_common_left.setSelected(false);
		tv_top_common_right.setSelected(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			finish();
			break;
		case R.id.tv_top_common_left:
			setSelect(0);
			break;
		case R.id.tv_top_common_right:
			setSelect(1);
			break;
		}
	}

	/**
	 * The context is cast to Activity for the transition, so callers must pass an Activity; here
	 * it is always this screen.
	 */
	private void startActivity(Context context, Class clazz) {
		Intent newIntent = new Intent(context, clazz);
		context.startActivity(newIntent);
		((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (MyApplication.getHttpQueues() != null) {
			// Only requests tagged "notice" are cancelled.
			MyApplication.getHttpQueues().cancelAll("notice");
		}
	}
}
