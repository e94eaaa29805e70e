/*
 * Fills a list view with invited friends using the same row layout as PresentRecordAdapter. The
 * left text shows the friend's mobile number, and the other two texts show activation and reward
 * state derived from the active flag. Rows are recycled through a ViewHolder kept in each view's
 * tag.
 */
package com.sylelor.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylelor.news.R;
import com.sylelor.news.bean.result.InvitedFriendsResult;

import java.util.ArrayList;

public class InvitedFriendsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<InvitedFriendsResult.Data> data;
	private LayoutInflater inflater;

	public InvitedFriendsAdapter(Context context,
			ArrayList<InvitedFriendsResult.Data> data) {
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
			// Because the layout is shared with PresentRecordAdapter, the field names mention time
			// and money even though they show other data here.
			convertView = inflater.inflate(R.layout.activity_present_record_item, null);
			holder.tv_record_time = (TextView) convertView
					.findViewById(R.id.tv_record_time);
			holder.tv_record_money = (TextView) convertView
					.findViewById(R.id.tv_record_money);
			holder.tv_record_right1 = (TextView) convertView
					.findViewById(R.id.tv_record_right1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
       holder.tv_record_time.setText(data.get(position).getMobile());
       // Set on every bind, so the right-hand label is visible whatever state the recycled view
       // carried.
       holder.tv_record_right1.setVisibility(View.VISIBLE);
		// Only "0" and "1" are handled. Any other value leaves both texts as they were in the
		// recycled row, and a null flag throws.
		if (data.get(position).getActive().equals("0")) {
			holder.tv_record_money.setText("未登录激活");
			holder.tv_record_right1.setText("未奖励");
		} else if (data.get(position).getActive().equals("1")) {
			holder.tv_record_money.setText("已激活");
			holder.tv_record_right1.setText("已奖励");
		}
		// Reapplied on every bind, so the left text always uses this color whatever the recycled
		// view had.
		holder.tv_record_money.setTextColor(context.getResources().getColor(R.color.present_record_item_left_color));
		
		
		return convertView;
	}

	static class ViewHolder {
		private TextView tv_record_time, tv_record_money, tv_record_right1;
	}
}
