/*
 * Shows two income pages, an accumulated-income fragment and an invite-revenue fragment, in a
 * ViewPager whose header has two labels that act as tabs. A tap on a label goes through onClick to
 * setSelect, which styles the labels and moves the pager. A swipe reaches setTab through the page
 * listener, so both paths leave the highlighted label matching the visible page. onCreate must
 * find the views before the pager gets its adapter and listener, and selects page 0 only once the
 * adapter is set.
 */
package com.sylelor.news.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylelor.news.R;
import com.sylelor.news.activity.bean.BaseFragmentActivity;
import com.sylelor.news.fragment.AccumulatedIncomeFragment;
import com.sylelor.news.fragment.InviteRevenueFragment;

import java.util.ArrayList;
import java.util.List;

public class IndividualCumulativeIncomeActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView iv_top_common_return;

	private TextView tv_top_common_left, tv_top_common_right;

	private ViewPager vp_cumulative_income;

	/**
	 * Serves the fragments held in mFragments and is built once in initFragments.
	 */
	private FragmentPagerAdapter mAdapter;
	
	//用于保存Fragment的容器
	private List<Fragment> mFragments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_cumulative_income);
		findView();
		// Runs after findView because it uses vp_cumulative_income, and before setSelect(0), which
		// needs the adapter to be set.
		initFragments();
		initView();
		setSelect(0);
	}
	
	/**
	 * 查找界面控件
	 */
	private void findView() {
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);

		tv_top_common_left = (TextView) findViewById(R.id.tv_top_common_left);
		tv_top_common_right = (TextView) findViewById(R.id.tv_top_common_right);
		
		vp_cumulative_income = (ViewPager) findViewById(R.id.vp_cumulative_income);
		
		tv_top_common_left.setText(R.string.accumulated_income);
		tv_top_common_right.setText(R.string.invite_revenue);
	}

	private void initFragments() {
		mFragments = new ArrayList<Fragment>();
		Fragment af = new AccumulatedIncomeFragment();
		Fragment irf = new InviteRevenueFragment();
		
		mFragments.add(af);
		mFragments.add(irf);
		
		// getItem returns the instances created above rather than new ones, so the pager has
		// exactly two pages: index 0 for accumulated income and 1 for invite revenue.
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
		
		vp_cumulative_income.setAdapter(mAdapter);
		vp_cumulative_income.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Restyles the labels when the user swipes, so they follow pages that were not
				// chosen through onClick.
				int currentIndex = vp_cumulative_income.getCurrentItem();
				setTab(currentIndex);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initView() {
		iv_top_common_return.setOnClickListener(this);

		tv_top_common_left.setOnClickListener(this);
		tv_top_common_right.setOnClickListener(this);
	}
	
	/**
	 * Styles the labels first, then moves the pager; a real page change fires onPageSelected,
	 * which calls setTab again with the same index.
	 */
	private void setSelect(int index) {
		setTab(index);
		vp_cumulative_income.setCurrentItem(index);
	}
	
	/**
	 * Index 0 gives the left label the red text and selected background and the right label the
	 * normal look; index 1 does the reverse; any other index leaves only the cleared selected
	 * state from resetTextBg.
	 */
	@SuppressLint("NewApi")
	private void setTab(int index) {
		resetTextBg();
		switch (index) {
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

		default:
			break;
		}
	}
	
	/**
	 * 重置文字和背景
	 */
	private void resetTextBg() {
		tv_top_common_left.setSelected(false);
		tv_top_common_right.setSelected(false);
	}
	
	@Override
	public void onClick(View v) {
		// The back arrow closes the screen; each label selects its own page, 0 for the left and 1
		// for the right.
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
		default:
			break;
		}
	}
}
