/*
 * Binds a list of records to rows showing creation time, the amount with a currency sign, and a
 * status label. Rows are recycled through a ViewHolder stored in the view's tag. A null list gives
 * zero rows, but getItem and getView read the list without a null check.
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
import com.sylelor.news.bean.result.PresentRecordResult;

import java.util.ArrayList;

public class PresentRecordAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PresentRecordResult.Data> data;
	private LayoutInflater inflater;

	public PresentRecordAdapter(Context context,
			ArrayList<PresentRecordResult.Data> data) {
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
					R.layout.activity_present_record_item, null);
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
		// Made visible on every bind, so a recycled row always shows the status label.
		holder.tv_record_right1.setVisibility(View.VISIBLE);
		// The status codes "0", "1" and "2" each set a label. Other values keep the recycled row's
		// previous label, and a null status throws.
		if (data.get(position).getStatus().equals("0")) {
			holder.tv_record_right1.setText("未审核");
		} else if (data.get(position).getStatus().equals("1")) {
			holder.tv_record_right1.setText("已审核未打款");
		} else if (data.get(position).getStatus().equals("2")) {
			holder.tv_record_right1.setText("已打款");
		}

		// Seconds times 1000 gives the millisecond input DateFormat needs, so "60" becomes 60000.
		// A non-numeric create_time throws NumberFormatException.
		holder.tv_record_time.setText(DateFormat.format("yyyy-MM-dd HH:mm",
				Long.parseLong(data.get(position).getCreate_time()) * 1000));
		// The money string is shown as-is after the currency sign and a space; no rounding or
		// number formatting happens here.
		holder.tv_record_money.setText("¥ " + data.get(position).getMoney());

		return convertView;
	}

	static class ViewHolder {
		private TextView tv_record_time, tv_record_money, tv_record_right1;
	}
}
