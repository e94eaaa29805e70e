/*
 * Shows a list of notice messages, with each row holding a title and its content. The list given
 * to the constructor is kept by reference, and the inner adapter reads it each time a row is
 * requested. The fragment loads nothing itself, so lazyLoad is left empty. onCreateView inflates
 * the layout and attaches a new adapter every time the view is built.
 */
package com.sylelor.news.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylelor.news.R;
import com.sylelor.news.bean.result.NoticeResult;
import com.sylelor.news.fragment.bean.BaseFragment;

import java.util.ArrayList;

/**
 * 公告：列出每条消息的标题和内容
 */
public class NoticeFragment extends BaseFragment {

	private Context context;
	private ArrayList<NoticeResult.Data> data;
	// 列表
	private ListView lv_notice;

	public NoticeFragment(Context context, ArrayList<NoticeResult.Data> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_fragment_notice, container, false);
		lv_notice = (ListView) view.findViewById(R.id.lv_notice);
		lv_notice.setAdapter(new NoticeAdapter());
		return view;
	}

	@Override
	protected void lazyLoad() {
	}

	/**
	 * 每行一条消息
	 */
	private class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, so the fragment can be created before any data exists;
			// ListView asks getItem and getView only for positions below this count.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each row is inflated once and its two TextViews are cached in a ViewHolder stored in
			// the view's tag; recycled rows reuse the holder and only get new text.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_notice_item, null);
				holder.tv_notice_title = (TextView) convertView.findViewById(R.id.tv_notice_title);
				holder.tv_notice_content = (TextView) convertView.findViewById(R.id.tv_notice_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_notice_title.setText(data.get(position).getTitle());
			holder.tv_notice_content.setText(data.get(position).getContent());
			return convertView;
		}
	}

	static class ViewHolder {
		private TextView tv_notice_title, tv_notice_content;
	}
}
