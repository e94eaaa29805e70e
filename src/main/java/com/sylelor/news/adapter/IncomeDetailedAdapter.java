/*
 * Feeds a list view with income records, one row per element of the list passed to the
 * constructor. getView inflates the row layout only when no recycled view is offered, caches its
 * four text views in a ViewHolder stored as the view's tag, then fills amount, a type label from
 * formatType, content and a formatted timestamp. A null list yields zero rows, while getItem and
 * getView index the list directly.
 */
package com.sylelor.news.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylelor.news.R;
import com.sylelor.news.bean.result.IncomeDetailedResult;

import java.util.ArrayList;

public class IncomeDetailedAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Same list object the caller passed in; getCount and getView read it on every call, so it is
	 * never copied here.
	 */
	private ArrayList<IncomeDetailedResult.Data> data;
	private LayoutInflater inflater;

	public IncomeDetailedAdapter(Context context,
			ArrayList<IncomeDetailedResult.Data> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
		// A null convertView means nothing can be recycled, so the layout is inflated and its
		// views looked up once; otherwise the holder kept in the tag is reused and the lookups are
		// skipped.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.activity_income_detailed_item, null);
			holder.tv_income_detail_money = (TextView) convertView
					.findViewById(R.id.tv_income_detail_money);
			holder.tv_income_detail_type = (TextView) convertView
					.findViewById(R.id.tv_income_detail_type);
			holder.tv_income_detail_content = (TextView) convertView
					.findViewById(R.id.tv_income_detail_content);
			holder.tv_income_detail_time = (TextView) convertView
					.findViewById(R.id.tv_income_detail_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_income_detail_money.setText(data.get(position).getMoney());
		// The type arrives as a string and is parsed here; a null or non-numeric value throws
		// NumberFormatException before the row is returned.
		holder.tv_income_detail_type.setText(formatType(Integer.parseInt(data
				.get(position).getType())));
		holder.tv_income_detail_content.setText(data.get(position).getContent());
		// create_time is treated as seconds and multiplied by 1000 to give the milliseconds
		// DateFormat expects, so "90" becomes 90000.
		holder.tv_income_detail_time.setText(DateFormat.format(
				"yyyy-MM-dd  HH:mm:ss", Long.parseLong(data.get(position)
						.getCreate_time()) * 1000));
		return convertView;
	}

	/**
	 * Maps the codes 1 through 11 to fixed Chinese labels; any other number, including 0 or a
	 * negative, gets the default label.
	 */
	private  String formatType(int type){
		String typeName;
		switch (type) {
		case 1:
			typeName="关注";
			break;
		case 2:
			typeName="邀请好友";
			break;
		case 3:
			typeName="分享文章";
			break;
		case 4:
			typeName="文章被浏览";
			break;
		case 5:
			typeName="下线分享文章";
			break;
		case 6:
			typeName="提现";
			break;
		case 7:
			typeName="现金红包转余额";
			break;
		case 8:
			typeName="徒弟提现分成";
			break;
		case 9:
			typeName="拒绝提现转回余额";
			break;
		case 10:
			typeName="取消关注";
			break;
		case 11:
			typeName="红包奖励";
			break;
		default:
			typeName="未知";
			break;
		}
		return typeName;
	}
	static class ViewHolder {
		private TextView tv_income_detail_money, tv_income_detail_type, tv_income_detail_content,
				tv_income_detail_time;
	}
}
