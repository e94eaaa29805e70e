/*
 * Drives a calendar-style grid in which each cell shows one number from monthDays and gets a
 * circle background when that number is among the days parsed from the sign records. The
 * constructor extracts those days once into currDays. getView then rebuilds the per-position
 * isSelected map and styles the cell. The constructor iterates both lists, so neither may be null
 * there, even though getCount tolerates a null monthDays.
 */
package com.sylelor.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylelor.news.R;
import com.sylelor.news.bean.result.SignLogResult;
import com.sylelor.news.tools.DebugUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 签到日历的的适配器*/
public class SignLogAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SignLogResult.Data> data;
	private LayoutInflater inflater;
	private ArrayList<Integer> monthDays;
	private ArrayList<Integer> currDays;
	/**
	 * Keyed by list position, not by day number; true means the day at that position matched a
	 * sign record.
	 */
	private Map<Integer, Boolean> isSelected;

	public SignLogAdapter(Context context, ArrayList<Integer> monthDays,
			ArrayList<SignLogResult.Data> data) {
		this.context = context;
		this.monthDays = monthDays;
		this.data = data;
		inflater = LayoutInflater.from(context);
		currDays = new ArrayList<Integer>();
		isSelected = new HashMap<Integer, Boolean>();
		// Every position starts as unsigned; getView overwrites all entries before reading them.
		for (int i = 0; i < monthDays.size(); i++) {
			isSelected.put(i, false);
		}
		for (int i = 0; i < data.size(); i++) {
			// Takes the characters from index 6 to the end and parses them as the day. For an
			// eight-character value only the last two characters count, so "00000007" gives 7. A
			// value shorter than six characters throws.
			currDays.add(Integer.parseInt(data.get(i).getCreate_time_f().substring(6)));
		}
		DebugUtility.showLog("currDays:"+currDays.toString());
	}

	@Override
	public int getCount() {
		return monthDays == null ? 0 : monthDays.size();
	}

	@Override
	public Object getItem(int position) {
		return monthDays.get(position);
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
			convertView = inflater
					.inflate(R.layout.activity_sign_log_item, null);
			holder.tv_sign_log_item = (TextView) convertView
					.findViewById(R.id.tv_sign_log_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebuilds the whole map on each getView call, doing monthDays times currDays comparisons
		// per cell.
		for (int i = 0; i < monthDays.size(); i++) {
			boolean isSigned = false;
			for (int j = 0; j < currDays.size(); j++) {
				if (currDays.get(j) == monthDays.get(i)) {
					isSigned = true;
					break;
				}
			}
			isSelected.put(i, isSigned);
		}
        DebugUtility.showLog("isSigned=? "+isSelected.get(position));
		holder.tv_sign_log_item.setText(String.valueOf(monthDays.get(position)));
		holder.tv_sign_log_item.setSelected(isSelected.get(position));
		// Setting the resource to 0 removes the circle a recycled cell may still carry from
		// another day.
		if (isSelected.get(position)) {
			holder.tv_sign_log_item.setBackgroundResource(R.drawable.sign_log_circle);
		} else {
			holder.tv_sign_log_item.setBackgroundResource(0);
		}
		return convertView;
	}

	private String formatDays(int day) {
		return day < 10 ? "0" + day : day + "";
	}

	static class ViewHolder {
		private TextView tv_sign_log_item;
	}
}
