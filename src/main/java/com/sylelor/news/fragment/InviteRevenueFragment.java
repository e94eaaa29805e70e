/*
 * Reuses the accumulated income list and changes only the income type it asks for, to "1".
 */
package com.sylelor.news.fragment;

/**
 * 邀请收益：邀请的好友带来的收益，列表与累计收益相同
 */
public class InviteRevenueFragment extends AccumulatedIncomeFragment
{
	@Override
	protected String getIncomeType()
	{
		return "1";
	}
}
