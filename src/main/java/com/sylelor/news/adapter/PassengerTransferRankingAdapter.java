/*
 * Fills the ranking rows with a place, the user's nickname and the sum_money value, in the order
 * the list holds them. Rows are recycled through a ViewHolder kept in each row's tag. A null list
 * shows no rows.
 */
package com.sylelor.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylelor.news.R;
import com.sylelor.news.bean.result.PassengerTransferRankingResult;

import java.util.ArrayList;

/**
 * 转客排行榜的适配器：名次、用户昵称、收益，按服务器返回的顺序
 */
public class PassengerTransferRankingAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PassengerTransferRankingResult.Data> data;
	private LayoutInflater inflater;

	public PassengerTransferRankingAdapter(Context context,
			ArrayList<PassengerTransferRankingResult.Data> data) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.activity_passenger_transfer_ranking_item, null);
			holder.tv_ranking_item_number = (TextView) convertView
					.findViewById(R.id.tv_ranking_item_number);
			holder.tv_ranking_item_user = (TextView) convertView
					.findViewById(R.id.tv_ranking_item_user);
			holder.tv_ranking_item_profit = (TextView) convertView
					.findViewById(R.id.tv_ranking_item_profit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 名次从1开始
		holder.tv_ranking_item_number.setText(String.valueOf(position + 1));
		holder.tv_ranking_item_user.setText(data.get(position).getNikename());
		// sum_money is shown as the server sent it, with no formatting.
		holder.tv_ranking_item_profit.setText(data.get(position).getSum_money());
		return convertView;
	}

	/**
	 * Holds the three text views of one row so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		private TextView tv_ranking_item_number, tv_ranking_item_user,
				tv_ranking_item_profit;
	}
}
