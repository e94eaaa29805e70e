/*
 * Shows type-1 messages in the same title-and-content list as NoticeFragment, passing its context
 * and data straight through.
 */
package com.sylelor.news.fragment;

import android.content.Context;

import com.sylelor.news.bean.result.NoticeResult;

import java.util.ArrayList;

/**
 * 通知：type为1的消息，列表与公告相同
 */
public class InformedFragment extends NoticeFragment {

	public InformedFragment(Context context, ArrayList<NoticeResult.Data> data) {
		super(context, data);
	}
}
