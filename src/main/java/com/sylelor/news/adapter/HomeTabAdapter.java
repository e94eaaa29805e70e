/*
 * Turns the category list into pager pages. Each page is a new HomeTabFragment given the category
 * id under "cateid", and its tab title is the category name. A null list gives no pages.
 */
package com.sylelor.news.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sylelor.news.bean.result.GetCateResult;
import com.sylelor.news.fragment.HomeTabFragment;

import java.util.ArrayList;

/**
 * 首页分类栏目：每个栏目一页，标题为栏目名
 */
public class HomeTabAdapter extends FragmentPagerAdapter {

	private ArrayList<GetCateResult.Data> data;

	public HomeTabAdapter(FragmentManager fm, ArrayList<GetCateResult.Data> data) {
		super(fm);
		this.data = data;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
		// each page gets its argument once.
		HomeTabFragment fragment = new HomeTabFragment();
		Bundle bundle = new Bundle();
		bundle.putString("cateid", data.get(position).getId());
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return data.get(position).getName();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}
}
