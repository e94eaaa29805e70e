/*
 * A drop-down popup that shows every category name in a grid, with the current one in red, and
 * reports the tapped position to the listener before closing. The grid keeps the order of the data
 * list, so the position passed back indexes the same list the caller supplied. It is focusable and
 * touchable outside, and it has a transparent background, so a touch outside or the back key
 * closes it.
 */
package com.sylelor.news.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylelor.news.R;
import com.sylelor.news.bean.result.GetCateResult;

import java.util.ArrayList;

/**
 * 首页全部分类弹窗：点击栏目后回调其位置
 */
public class HomePopWindow extends PopupWindow {
	private OnHomePopClickListener homePopClickListener;
	// 当前栏目
	private int position;

	public HomePopWindow(final Context context, ArrayList<GetCateResult.Data> data, int position) {
		this.position = position;
		View view = LayoutInflater.from(context).inflate(R.layout.activity_home_pop_window, null);
		GridView gv_home_pop = (GridView) view.findViewById(R.id.gv_home_pop);

		// Only the names are kept; the adapter never sees the rest of each Data item.
		ArrayList<String> names = new ArrayList<String>();
		for (GetCateResult.Data d : data) {
			names.add(d.getName());
		}
		gv_home_pop.setAdapter(new ArrayAdapter<String>(context, R.layout.activity_home_pop_item,
				R.id.tv_home_pop_name, names) {

			@Override
			public View getView(int i, View convertView, ViewGroup parent) {
				// The field is read on every bind rather than captured once, so after setPosition
				// the new red item shows when the grid redraws those rows.
				View v = super.getView(i, convertView, parent);
				// 当前栏目标红
				((TextView) v.findViewById(R.id.tv_home_pop_name)).setTextColor(context.getResources().getColor(
						i == HomePopWindow.this.position ? R.color.tab_title_red : R.color.present_record_item_left_color));
				return v;
			}
		});
		gv_home_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
				if (homePopClickListener != null) {
					homePopClickListener.getPosition(i);
				}
				// The popup closes even when no listener is set, so a tap always closes it.
				dismiss();
			}
		});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 在parent下方显示，已显示时关闭
	 */
	public void showPopupWindow(View parent) {
		if (!isShowing()) {
			showAsDropDown(parent);
		} else {
			dismiss();
		}
	}

	/**
	 * 标红正在显示的栏目，再次显示时列表重新绑定
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public void setHomePopClickListener(OnHomePopClickListener listener) {
		this.homePopClickListener = listener;
	}

	public interface OnHomePopClickListener {
		void getPosition(int position);
	}
}
