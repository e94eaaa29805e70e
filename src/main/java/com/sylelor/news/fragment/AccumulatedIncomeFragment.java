/*
 * Shows the logged-in user's income records as a list that grows by one page each time the user
 * pulls up. Pages come from the incomelog endpoint and are appended to one shared list.
 * onCreateView loads page 1, and each pull advances page and calls getData. A failed load calls
 * loadFailed, which steps page back so the same page is fetched again. page and isAdd are shared
 * between these paths: the first empty page sets isAdd to false, and from then on page stops
 * advancing. Subclasses override getIncomeType to show another income type, and that value is also
 * part of the request tag.
 */
package com.sylelor.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sylelor.news.R;
import com.sylelor.news.activity.LoginActivity;
import com.sylelor.news.adapter.IncomeDetailedAdapter;
import com.sylelor.news.bean.result.IncomeDetailedResult;
import com.sylelor.news.config.MyApplication;
import com.sylelor.news.fragment.bean.BaseFragment;
import com.sylelor.news.tools.DebugUtility;
import com.sylelor.news.tools.EncryptUtils;
import com.sylelor.news.tools.NetManager;
import com.sylelor.news.tools.ToastUtils;
import com.sylelor.news.tools.Tools;
import com.sylelor.news.tools.VolleyInterFace;
import com.sylelor.news.tools.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccumulatedIncomeFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>
{
	// 标签
	private TextView tv_my_income_title1;
	private TextView tv_my_income_title2;
	private TextView tv_my_income_title3;
	private TextView tv_my_income_title4;
	// 刷新布局
	private PullToRefreshListView ptlv_accumulated_income;
	// 无数据时显示的布局
	private View emptyView;
	// 列表
	private ListView lv;
	// 设置默认增加
	private boolean isAdd = true;
	// 当前加载页数
	private int page = 1;
	// 空列表布局
	private LinearLayout ll_empty;
	/**
	 * Holds every page received so far. The adapter is built on this same list, so appending and
	 * then calling notifyDataSetChanged is how new rows appear.
	 */
	private ArrayList<IncomeDetailedResult.Data> totalData;
	private IncomeDetailedAdapter incomeDetailedAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_fragment_accumulated_income, container, false);
		// Created before getData so the first response has a list to append to.
		totalData = new ArrayList<IncomeDetailedResult.Data>();
		findView(view);
		initView();
		getData();
		return view;
	}

	private void findView(View v)
	{
		tv_my_income_title1 = (TextView) v.findViewById(R.id.tv_my_income_title1);
		tv_my_income_title2 = (TextView) v.findViewById(R.id.tv_my_income_title2);
		tv_my_income_title3 = (TextView) v.findViewById(R.id.tv_my_income_title3);
		tv_my_income_title4 = (TextView) v.findViewById(R.id.tv_my_income_title4);
		ptlv_accumulated_income = (PullToRefreshListView) v.findViewById(R.id.ptlv_accumulated_income);
		ll_empty = (LinearLayout) v.findViewById(R.id.ll_empty);

		tv_my_income_title1.setText(R.string.time);
		tv_my_income_title2.setText(R.string.source);
		tv_my_income_title3.setText(R.string.title);
		tv_my_income_title4.setText(R.string.profit);

	}

	private void initView()
	{
		// 刷新监听init
		ptlv_accumulated_income.setOnRefreshListener(this);
		// Only pulling from the end of the list is enabled, so a pull always asks for a later page
		// and never reloads page 1.
		ptlv_accumulated_income.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv = ptlv_accumulated_income.getRefreshableView();
		showLoadingView();
	}

	// 显示加载界面
	private void showLoadingView()
	{
		// The loading layout is set as the list's empty view, so it shows until the adapter has
		// rows, unless showEmpty hides it first.
		emptyView = LayoutInflater.from(fa.getApplicationContext()).inflate(R.layout.uvv_on_loading_layout, ptlv_accumulated_income, false);
		ptlv_accumulated_income.setEmptyView(emptyView);
	}

	@Override
	protected void lazyLoad()
	{

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		ptlv_accumulated_income.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_load));
		ptlv_accumulated_income.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));
		ptlv_accumulated_income.getLoadingLayoutProxy().setLastUpdatedLabel(Tools.formatCurrTime("yyyy-MM-dd HH:mm:ss"));
		DebugUtility.showLog("上拉加载前: " + page);
		// Example: after page 3 has loaded, a pull requests page 4. If page 4 comes back empty,
		// isAdd turns false, page stays 4, and later pulls ask for page 4 again.
		if (isAdd)
		{
			page++;
		}
		DebugUtility.showLog("上拉加载后: " + page);
		getData();

	}

	private void getData()
	{
		// When there is no network, loadFailed undoes the step just made. If the very first load
		// fails this way, page becomes 0 and the next pull requests page 1.
		if (NetManager.isNetworkConnected(fa.getApplicationContext()))
		{
			getAccumulatedIncome();
		}
		else
		{
			ToastUtils.showToast(fa.getApplicationContext(), getResources().getString(R.string.no_network_prompt));
			loadFailed();
		}

	}

	/**
	 * 收益类型：0全部收益（邀请收益页改为1）
	 */
	protected String getIncomeType()
	{
		// Used both in the request and in the cancel tag in onDestroy, so it must return the same
		// value for the fragment's whole life.
		return "0";
	}

	/**
	 * 收益明细，每页10条
	 */
	private void getAccumulatedIncome()
	{
		DebugUtility.showLog("当前page:" + page);
		// p + type + token状态 +时间戳
		String param = "p=" + page + "&type=" + getIncomeType() + "&token=" + MyApplication.user.getAll().get("token");
		// The signature input is the page, then the full param string, then the real time, then
		// the token, hashed with encryptToSHA. With page 2 and token T it is "2p=2&type=0&token=T"
		// followed by the time and then "T". param itself is never sent.
		String signBeforeSha1 = page + param + Tools.getRealTime() + MyApplication.user.getAll().get("token");
		String sign = EncryptUtils.encryptToSHA(signBeforeSha1);
		DebugUtility.showLog("格式化时间(S):" + Tools.getRealTime());
		DebugUtility.showLog("sha1加密后:" + sign);

		Map<String, String> params = new HashMap<String, String>();
		params.put("p", page + "");// 页码 默认1
		params.put("type", getIncomeType());
		params.put("token", (String) MyApplication.user.getAll().get("token"));
		// Only p, type, token and sign are sent; the time used in the signature is not among the
		// parameters.
		params.put("sign", sign);
		// 两个收益页同时加载，tag按类型区分，否则后一个请求会撤销前一个
		VolleyRequest.RequestPost(fa, Tools.getDomain() + "incomelog", "incomelog" + getIncomeType(), params,
				new VolleyInterFace(fa, VolleyInterFace.mSuccessListener, VolleyInterFace.mErrorListener)
				{
					@Override
					public void onMySuccess(String result)
					{
						DebugUtility.showLog("收益明细返回数据:" + result);
						Gson gson = new Gson();
						try
						{
							IncomeDetailedResult idr = gson.fromJson(result, IncomeDetailedResult.class);
							if (idr.getStatus() == 200)
							{
								// The adapter is created on the first non-empty page; later pages
								// only call notifyDataSetChanged on the same list.
								if (idr.getData() != null && idr.getData().size() > 0)
								{
									totalData.addAll(idr.getData());
									if (incomeDetailedAdapter == null)
									{
										incomeDetailedAdapter = new IncomeDetailedAdapter(fa, totalData);
										lv.setAdapter(incomeDetailedAdapter);
									}
									else
									{
										incomeDetailedAdapter.notifyDataSetChanged();
									}
								}
								else
								{
									// 空列表就隐藏,或者换一个空列表布局
									if (totalData.isEmpty())
									{
										showEmpty();
									}
									// From here on, onRefresh no longer advances page.
									isAdd = false;
									ToastUtils.showToast(fa.getApplicationContext(), getResources().getString(R.string.no_more_data));
								}
								// The pull indicator is closed one second after a status 200
								// response, whether or not the page had rows.
								ptlv_accumulated_income.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										ptlv_accumulated_income.onRefreshComplete();
									}
								}, 1000);
							}
							else if (idr.getStatus() == 100)
							{
								showEmpty();
								ToastUtils.showToast(fa.getApplicationContext(), "参数错误");
							}
							else if (idr.getStatus() == 300)
							{
								// Status 300 finishes the host activity, clears the stored user
								// data and opens LoginActivity with a fade.
								fa.finish();
								ToastUtils.showToast(fa.getApplicationContext(), "认证过期，需重新登录");
								MyApplication.instance.clearUserInfo(fa);
								startActivity(new Intent(fa, LoginActivity.class));
								fa.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
							}
							else
							{
								showEmpty();
								ToastUtils.showToast(fa.getApplicationContext(), "未知错误");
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
						// The empty layout appears only when nothing has been loaded yet; rows
						// already shown stay visible.
						if (totalData.isEmpty())
						{
							showEmpty();
						}
						loadFailed();
						ToastUtils.showToast(fa.getApplicationContext(), getResources().getString(R.string.error));
					}
				});
	}

	// 这一页没有取到：退回上拉加的页码，下次上拉重取，结束上拉
	private void loadFailed()
	{
		// Example: a pull moved page from 2 to 3 and the request failed, so page goes back to 2
		// and the next pull asks for 3 again. Once isAdd is false nothing was added, so nothing is
		// taken away.
		if (isAdd)
		{
			page--;
		}
		ptlv_accumulated_income.onRefreshComplete();
	}

	// 空列表就隐藏,换成空列表布局
	private void showEmpty()
	{
		// Hides both the list and the loading view in favor of ll_empty; nothing in this fragment
		// makes the list visible again.
		ptlv_accumulated_income.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		ll_empty.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// 停止之前的request加载队列
		if (MyApplication.getHttpQueues() != null)
		{
			// Uses the same tag as the request, so only the request for this income type is
			// cancelled.
			MyApplication.getHttpQueues().cancelAll("incomelog" + getIncomeType());
		}
	}

}
