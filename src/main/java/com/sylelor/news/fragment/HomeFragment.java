/*
 * Loads the news categories from the getcate endpoint when the view is created. On a status 200
 * response it builds one ViewPager page per category, with a TabPageIndicator showing the tabs.
 * The header image opens a HomePopWindow listing the same categories. The position chosen there
 * comes back through getPosition, which moves the pager. data stays null until the first
 * successful response, so taps on the image do nothing before then. getBaseUrl handles the version
 * response by type: 0 shows a message, 1 asks through VersionDialog and 2 starts the download at
 * once. onDestroyView cancels both request tags.
 */
package com.sylelor.news.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sylelor.news.R;
import com.sylelor.news.adapter.HomeTabAdapter;
import com.sylelor.news.bean.result.BaseUrlResult;
import com.sylelor.news.bean.result.GetCateResult;
import com.sylelor.news.config.MyApplication;
import com.sylelor.news.dialog.VersionDialog;
import com.sylelor.news.fragment.bean.BaseFragment;
import com.sylelor.news.tools.DebugUtility;
import com.sylelor.news.tools.EncryptUtils;
import com.sylelor.news.tools.NetManager;
import com.sylelor.news.tools.ToastUtils;
import com.sylelor.news.tools.Tools;
import com.sylelor.news.tools.UpdateManager;
import com.sylelor.news.tools.VolleyInterFace;
import com.sylelor.news.tools.VolleyRequest;
import com.sylelor.news.view.HomePopWindow;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeFragment extends BaseFragment implements View.OnClickListener, HomePopWindow.OnHomePopClickListener
{
	protected static final int GET_DATA = 0;
	private ViewPager vp_home_viewpager;
	private TabPageIndicator tp_home_indicator;
	private HomeTabAdapter mAdapter;
	private LinearLayout ll_home;
	private ImageView iv_home_img;
	private HomePopWindow homePopWindow;
	/**
	 * The categories from the last successful getcate response; they feed the tab adapter and the
	 * pop window.
	 */
	private ArrayList<GetCateResult.Data> data;
	/**
	 * Static, so the last chosen position is shared by every instance of this fragment; -1 means
	 * no position has been chosen.
	 */
	private static int currPosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_home_fragment_main, container, false);
		findView(view);
		getData();
		return view;
	}

	private void findView(View v)
	{
		vp_home_viewpager = (ViewPager) v.findViewById(R.id.vp_home_viewpager);
		tp_home_indicator = (TabPageIndicator) v.findViewById(R.id.tp_home_indicator);
		ll_home = (LinearLayout) v.findViewById(R.id.ll_home);
		iv_home_img = (ImageView) v.findViewById(R.id.iv_home_img);
		iv_home_img.setOnClickListener(this);
	}

	private void getData()
	{
		if (NetManager.isNetworkConnected(fa.getApplicationContext()))
		{
			// An exception thrown while the request is being built is caught and dropped, so no
			// toast is shown for it.
			try
			{
				getCate();
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			ToastUtils.showToast(fa.getApplicationContext(), getResources().getString(R.string.no_network_prompt));
		}

	}

	private void getCate()
	{
		String param = "token=" + MyApplication.user.getAll().get("token");
		// The signature input is the token, then "token=" plus the token, then the real time, then
		// the token again, hashed by encryptToSHA. For token T it is "Ttoken=T" followed by the
		// time and then "T".
		String str = MyApplication.user.getAll().get("token") + param + Tools.getRealTime() + MyApplication.user.getAll().get("token");
		String hash = EncryptUtils.encryptToSHA(str);
		DebugUtility.showLog("格式化时间(S):" + Tools.getRealTime());
		DebugUtility.showLog("sha1加密后:" + hash);
		Map<String, String> params = new HashMap<String, String>();
		// 期望输出的签名值
		params.put("sign", hash);
		params.put("token", (String) MyApplication.user.getAll().get("token"));
		DebugUtility.showLog("地址:" + MyApplication.domain.getAll().get("domain") + "/open/getcate");
		DebugUtility.showLog("token:" + MyApplication.user.getAll().get("token"));
		// The base address comes from the stored domain preference, with "/open/getcate" appended.
		VolleyRequest.RequestPost(fa, MyApplication.domain.getAll().get("domain") + "/open/getcate", "getcate", params,
				new VolleyInterFace(fa, VolleyInterFace.mSuccessListener, VolleyInterFace.mErrorListener) {

					@Override
					public void onMySuccess(String result)
					{
						DebugUtility.showLog("分类栏目返回数据:" + result);
						Gson gson = new Gson();
						if (result != null && !result.equals(""))
						{
							try
							{
								GetCateResult gcr = gson.fromJson(result, GetCateResult.class);
								// The views become visible for any response that parses, before
								// the status is checked. With a status other than 200 they show no
								// pages.
								ll_home.setVisibility(View.VISIBLE);
								tp_home_indicator.setVisibility(View.VISIBLE);
								vp_home_viewpager.setVisibility(View.VISIBLE);
								// Tabs are built only for status 200 with non-null data; other
								// statuses end here without a message.
								if (gcr != null && gcr.getStatus() == 200)
								{
									if (gcr.getData() != null)
									{
										data = gcr.getData();
										initFragments(data);
									}
								}
							}
							catch (Exception e)
							{
								ToastUtils.showToast(fa.getApplicationContext(), getResources().getString(R.string.error));
							}
						}
						else
						{
							ToastUtils.showToast(fa.getApplicationContext(), getResources().getString(R.string.error));

						}
					}

					@Override
					public void onMyError(VolleyError error)
					{
						ToastUtils.showToast(fa.getApplicationContext(), getResources().getString(R.string.error));

					}
				});
	}

	private void getBaseUrl()
	{
		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("Referer", "http://www.referer.example");
		VolleyRequest.RequestAddHeadGet(fa, "http://updates.example/version", "version", headParams, new VolleyInterFace(
				fa, VolleyInterFace.mSuccessListener, VolleyInterFace.mErrorListener) {

			@Override
			public void onMySuccess(String result)
			{
				DebugUtility.showLog("版本返回数据" + result);
				Gson gson = new Gson();
				try
				{
					final BaseUrlResult bur = gson.fromJson(result, BaseUrlResult.class);
					// A null type throws inside this try, and the catch shows the error toast. A
					// type other than "0", "1" or "2" does nothing.
					if (bur.getType().equals("0"))
					{
						if (bur.getInfo().length() > 0)
						{
							ToastUtils.showToast(fa.getApplicationContext(), bur.getInfo());
						}

					}
					else if (bur.getType().equals("1"))
					{
						VersionDialog.showSheet(fa, new VersionDialog.OnActionSheetSelected() {

							@Override
							public void onClick(int whichButton)
							{

								// Only code 1 is handled: it starts the download dialog and closes
								// the version dialog. Any other code leaves the version dialog
								// open.
								switch (whichButton)
								{
								case 1:
									new UpdateManager(fa, bur.getUrl()).showDownloadDialog();
									VersionDialog.dismissDialog();
									break;
								}

							}
						}, null, bur.getUrl());
					}
					else if (bur.getType().equals("2"))
					{
						new UpdateManager(fa, bur.getUrl()).showDownloadDialog();
					}

				}
				catch (Exception e)
				{
					ToastUtils.showToast(fa.getApplicationContext(), getResources().getString(R.string.error));
				}
			}

			@Override
			public void onMyError(VolleyError error)
			{
				ToastUtils.showToast(fa.getApplicationContext(), getResources().getString(R.string.error));
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

			default:
				break;
			}
		}

	};

	private void initFragments(ArrayList<GetCateResult.Data> data)
	{
		// Gives the adapter the activity's fragment manager and the category list, one entry per
		// page.
		mAdapter = new HomeTabAdapter(fa.getSupportFragmentManager(), data);
		vp_home_viewpager.setAdapter(mAdapter);
		tp_home_indicator.setViewPager(vp_home_viewpager);
		// Keeps one page on each side of the current page in memory.
		vp_home_viewpager.setOffscreenPageLimit(1);
		ViewPager.OnPageChangeListener mListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position)
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}

		};

		// The listener is attached to the indicator rather than the pager, and all of its
		// callbacks are empty.
		tp_home_indicator.setOnPageChangeListener(mListener);

	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// These tags must match the ones passed to RequestPost and RequestAddHeadGet for the
		// cancel to take effect.
		if (MyApplication.getHttpQueues() != null)
		{
			MyApplication.getHttpQueues().cancelAll("getcate");
			MyApplication.getHttpQueues().cancelAll("version");
		}
	}

	@Override
	protected void lazyLoad()
	{
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_home_img:
			if (data != null)
			{
				initDialog(data);
			}
			break;
		}
	}

	protected void initDialog(ArrayList<GetCateResult.Data> data)
	{
		// The popup is created only once, with the data and position at that moment. Later taps
		// reuse it and only update its position, so it keeps the list from its first use.
		if (homePopWindow == null)
		{
			homePopWindow = new HomePopWindow(fa, data, vp_home_viewpager.getCurrentItem());
		}
		if (homePopWindow != null)
		{
			// The position is set before the popup is shown, so it opens at the page currently
			// displayed.
			homePopWindow.setPosition(vp_home_viewpager.getCurrentItem());
			homePopWindow.showPopupWindow(tp_home_indicator);
			homePopWindow.setHomePopClickListener(this);
		}
	}

	@Override
	public void getPosition(int position)
	{
		currPosition = position;
		// A position of -1 leaves the pager unchanged.
		if (currPosition != -1)
		{
			DebugUtility.showLog("home位置:" + currPosition);
			vp_home_viewpager.setCurrentItem(currPosition);
		}
	}
}
