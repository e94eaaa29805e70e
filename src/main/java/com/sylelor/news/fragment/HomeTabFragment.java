/*
 * Lists one category's article titles and loads them a page at a time as the user pulls up.
 * HomeTabAdapter supplies the category through the "cateid" argument, and page and isAdd decide
 * which page the next pull asks for. Each pull bumps page while isAdd is true and calls getData,
 * which signs and posts the request. Success appends titles. A lost network, a thrown exception or
 * a request error goes through loadFailed, which undoes the bump. Requests carry a per-category
 * tag and are cancelled along with the view.
 */
package com.sylelor.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sylelor.news.R;
import com.sylelor.news.activity.LoginActivity;
import com.sylelor.news.bean.result.HomeContentResult;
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

/**
 * 首页分类栏目的一页：列出该栏目的文章标题，上拉加载下一页
 */
public class HomeTabFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>
{
	private PullToRefreshListView ptlv_home_tab;
	// 栏目id
	private String cateid;
	private int page;
	private ArrayList<String> titles;
	private ArrayAdapter<String> adapter;
	/**
	 * True while the last loaded page had rows; an empty page sets it false, and only onCreateView
	 * sets it back to true.
	 */
	private boolean isAdd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_home_tab_fragment, container, false);
		ptlv_home_tab = (PullToRefreshListView) view.findViewById(R.id.ptlv_home_tab);
		ptlv_home_tab.setOnRefreshListener(this);
		// PULL_FROM_END allows only pulling up at the bottom, so there is no refresh from the top.
		ptlv_home_tab.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		cateid = getArguments().getString("cateid");
		// 视图重建时从第一页重新加载
		page = 1;
		isAdd = true;
		titles = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(fa, R.layout.activity_home_tab_item, R.id.tv_home_tab_title, titles);
		ptlv_home_tab.setAdapter(adapter);
		getData();
		return view;
	}

	private void getData()
	{
		if (NetManager.isNetworkConnected(fa.getApplicationContext()))
		{
			try
			{
				getArticle();
				// Returns once the request is posted. Only a missing network or an exception
				// thrown by getArticle falls through to loadFailed.
				return;
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			ToastUtils.showToast(fa.getApplicationContext(), getResources().getString(R.string.no_network_prompt));
		}
		loadFailed();
	}

	// 这一页没有取到：退回上拉加的页码，下次上拉重取，结束上拉
	private void loadFailed()
	{
		if (isAdd)
		{
			// Undoes the increment from onRefresh. A failed pull from page 1 to 2 returns to 1, so
			// the next pull asks for 2 again. A failed first load drops page to 0, so the next
			// pull asks for 1.
			page--;
		}
		ptlv_home_tab.onRefreshComplete();
	}

	/**
	 * 栏目文章列表(第page页)
	 */
	private void getArticle()
	{
		// Concatenating with "" turns a missing token into the text "null", which is then signed
		// and posted.
		String token = MyApplication.user.getAll().get("token") + "";
		// cateid + 参数串 + 时间 + token
		String param = "cateid=" + cateid + "&p=" + page + "&token=" + token;
		// With cateid 3, page 2 and token abc, the signed text is "3cateid=3&p=2&token=abc", then
		// the getRealTime value, then "abc".
		String hash = EncryptUtils.encryptToSHA(cateid + param + Tools.getRealTime() + token);
		DebugUtility.showLog("sha1加密后:" + hash);
		Map<String, String> params = new HashMap<String, String>();
		params.put("cateid", cateid);
		params.put("p", page + "");
		params.put("token", token);
		params.put("sign", hash);
		// 每个栏目用自己的tag，相邻栏目的请求不会互相撤销
		VolleyRequest.RequestPost(fa, Tools.getDomain() + "getarticle", "getarticle" + cateid, params,
				new VolleyInterFace(fa, VolleyInterFace.mSuccessListener, VolleyInterFace.mErrorListener) {

					@Override
					public void onMySuccess(String result)
					{
						DebugUtility.showLog("栏目文章返回数据:" + result);
						Gson gson = new Gson();
						try
						{
							HomeContentResult hcr = gson.fromJson(result, HomeContentResult.class);
							if (hcr.getStatus() == 200)
							{
								if (hcr.getData() != null && hcr.getData().size() > 0)
								{
									for (HomeContentResult.Data d : hcr.getData())
									{
										titles.add(d.getTitle());
									}
									// Titles are appended, so each loaded page extends the list
									// the adapter already shows.
									adapter.notifyDataSetChanged();
								}
								else
								{
									// 空页：不再翻页
									isAdd = false;
									ToastUtils.showToast(fa.getApplicationContext(), getResources().getString(R.string.no_more_data));
								}
								ptlv_home_tab.onRefreshComplete();
							}
							else if (hcr.getStatus() == 100)
							{
								ToastUtils.showToast(fa.getApplicationContext(), "参数错误");
							}
							else if (hcr.getStatus() == 300)
							{
								ToastUtils.showToast(fa.getApplicationContext(), "认证过期，需重新登录");
								MyApplication.instance.clearUserInfo(fa);
								startActivity(new Intent(fa, LoginActivity.class));
							}
							else
							{
								ToastUtils.showToast(fa.getApplicationContext(), hcr.getInfo());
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
						loadFailed();
						ToastUtils.showToast(fa.getApplicationContext(), getResources().getString(R.string.error));
					}
				});
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (MyApplication.getHttpQueues() != null)
		{
			// Drops pending requests that carry this category's tag, so their callbacks are not
			// delivered after the view is gone.
			MyApplication.getHttpQueues().cancelAll("getarticle" + cateid);
		}
	}

	@Override
	protected void lazyLoad()
	{
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// 上拉加载下一页，上一页为空时重取同一页
		if (isAdd)
		{
			page++;
		}
		getData();
	}
}
