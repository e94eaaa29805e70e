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
 * 首页分类栏目的一页：列出该栏目的文章标题
 */
public class HomeTabFragment extends BaseFragment
{
	private ListView lv_home_tab;
	// 栏目id
	private String cateid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_home_tab_fragment, container, false);
		lv_home_tab = (ListView) view.findViewById(R.id.lv_home_tab);
		cateid = getArguments().getString("cateid");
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

	/**
	 * 栏目文章列表(第一页)
	 */
	private void getArticle()
	{
		String token = MyApplication.user.getAll().get("token") + "";
		// cateid + 参数串 + 时间 + token
		String param = "cateid=" + cateid + "&p=1&token=" + token;
		String hash = EncryptUtils.encryptToSHA(cateid + param + Tools.getRealTime() + token);
		DebugUtility.showLog("sha1加密后:" + hash);
		Map<String, String> params = new HashMap<String, String>();
		params.put("cateid", cateid);
		params.put("p", "1");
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
								ArrayList<String> titles = new ArrayList<String>();
								if (hcr.getData() != null)
								{
									for (HomeContentResult.Data d : hcr.getData())
									{
										titles.add(d.getTitle());
									}
								}
								lv_home_tab.setAdapter(new ArrayAdapter<String>(fa, R.layout.activity_home_tab_item,
										R.id.tv_home_tab_title, titles));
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
			MyApplication.getHttpQueues().cancelAll("getarticle" + cateid);
		}
	}

	@Override
	protected void lazyLoad()
	{
	}
}
