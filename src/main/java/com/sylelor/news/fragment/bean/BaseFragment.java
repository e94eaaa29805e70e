/*
 * Base for the app's fragments: it keeps the hosting activity in fa once attached, and calls the
 * subclass's lazyLoad each time the fragment becomes visible to the user, which can happen many
 * times.
 */
package com.sylelor.news.fragment.bean;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Fragment基类：持有所在页面，页面可见时懒加载
 */
public abstract class BaseFragment extends Fragment {
	protected FragmentActivity fa;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a FragmentActivity.
		fa = (FragmentActivity) activity;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
