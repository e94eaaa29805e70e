package com.sylelor.news.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sylelor.news.R;
import com.sylelor.news.fragment.bean.BaseFragment;
import com.sylelor.news.tools.DebugUtility;
import com.sylelor.news.tools.NetManager;
import com.sylelor.news.tools.ToastUtils;
import com.sylelor.news.tools.Tools;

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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_fragment_accumulated_income, container, false);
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

		tv_my_income_title1.setText(R.string.time);
		tv_my_income_title2.setText(R.string.source);
		tv_my_income_title3.setText(R.string.title);
		tv_my_income_title4.setText(R.string.profit);

	}

	private void initView()
	{
		// 刷新监听init
		ptlv_accumulated_income.setOnRefreshListener(this);
		ptlv_accumulated_income.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv = ptlv_accumulated_income.getRefreshableView();
		showLoadingView();
	}

	// 显示加载界面
	private void showLoadingView()
	{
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
		if (isAdd)
		{
			page++;
		}
		DebugUtility.showLog("上拉加载后: " + page);
		getData();

	}

	private void getData()
	{
		if (NetManager.isNetworkConnected(fa.getApplicationContext()))
		{
			getAccumulatedIncome();
		}
		else
		{
			ToastUtils.showToast(fa.getApplicationContext(), getResources().getString(R.string.no_network_prompt));
		}

	}

	private void getAccumulatedIncome()
	{
	}

}
