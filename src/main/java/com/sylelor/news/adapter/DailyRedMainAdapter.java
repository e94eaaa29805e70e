/*
 * Lists daily red packets, one row per item with its title and amount, and claims a packet when
 * its get button is tapped. A tap checks the network first. getRed then posts the packet id, token
 * and a SHA signature to redbagslog and reads the reply as a SignResult. The result is a
 * RedDialog, an error toast, or, on expired auth, the login screen. The list is kept by reference,
 * not copied.
 */
package com.sylelor.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sylelor.news.R;
import com.sylelor.news.activity.LoginActivity;
import com.sylelor.news.bean.result.DailyRedListResult;
import com.sylelor.news.bean.result.SignResult;
import com.sylelor.news.config.MyApplication;
import com.sylelor.news.dialog.RedDialog;
import com.sylelor.news.tools.DebugUtility;
import com.sylelor.news.tools.EncryptUtils;
import com.sylelor.news.tools.NetManager;
import com.sylelor.news.tools.ToastUtils;
import com.sylelor.news.tools.Tools;
import com.sylelor.news.tools.VolleyInterFace;
import com.sylelor.news.tools.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 每日红包列表的适配器：每行一个红包，点击领取
 */
public class DailyRedMainAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DailyRedListResult.Data> data;
	private LayoutInflater inflater;

	public DailyRedMainAdapter(Context context, ArrayList<DailyRedListResult.Data> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows no rows, so the adapter can exist before data arrives.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_daily_red_item, null);
			holder.tv_daily_red_title = (TextView) convertView.findViewById(R.id.tv_daily_red_title);
			holder.tv_daily_red_money = (TextView) convertView.findViewById(R.id.tv_daily_red_money);
			holder.tv_daily_red_get = (TextView) convertView.findViewById(R.id.tv_daily_red_get);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_daily_red_title.setText(data.get(position).getTitle());
		holder.tv_daily_red_money.setText(data.get(position).getMoney());
		// The listener is set on every call, not only on inflation, so a recycled row claims the
		// packet now at its position.
		holder.tv_daily_red_get.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetManager.isNetworkConnected(context.getApplicationContext())) {
					getRed(data.get(position));
				} else {
					ToastUtils.showToast(context.getApplicationContext(), context.getResources().getString(R.string.no_network_prompt));
				}
			}
		});
		return convertView;
	}

	/**
	 * 领取红包，成功后弹出红包
	 */
	private void getRed(final DailyRedListResult.Data red) {
		// Reads the token stored by MyApplication.saveToken; the value is null when none is saved.
		String token = (String) MyApplication.user.getAll().get("token");
		String param = "id=" + red.getId() + "&token=" + token;
		// Signs the id, the param string, the Tools.getRealTime() value and the token, in that
		// order. For id 5 and token abc, the text starts "5id=5&token=abc" and ends "abc". The
		// time is signed but not posted.
		String sign = EncryptUtils.encryptToSHA(red.getId() + param + Tools.getRealTime() + token);
		DebugUtility.showLog("sha1加密后:" + sign);

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", red.getId());
		params.put("token", token);
		params.put("sign", sign);
		VolleyRequest.RequestPost(context, Tools.getDomain() + "redbagslog", "redbagslog", params, new VolleyInterFace(context, VolleyInterFace.mSuccessListener, VolleyInterFace.mErrorListener) {

			@Override
			public void onMySuccess(String result) {
				DebugUtility.showLog("领取红包返回数据:" + result);
				try {
					// 返回的data与签到奖励相同：{money}
					SignResult rr = new Gson().fromJson(result, SignResult.class);
					// On 200 the dialog shows the money granted by the server beside the row's
					// title and listed amount; its button callback does nothing.
					if (rr.getStatus() == 200) {
						RedDialog.showSheet(context, new RedDialog.OnActionSheetSelected() {

							@Override
							public void onClick(int whichButton) {
							}
						}, null, rr.getData().getMoney(), red.getTitle(), red.getMoney());
					} else if (rr.getStatus() == 100) {
						ToastUtils.showToast(context.getApplicationContext(), "参数错误");
					} else if (rr.getStatus() == 300) {
						((Activity) context).finish();
						// Expired auth finishes the host first, so the adapter needs an Activity
						// context. The profile is then cleared, the token kept, and LoginActivity
						// opens with a fade.
						ToastUtils.showToast(context.getApplicationContext(), "认证过期，需重新登录");
						MyApplication.instance.clearUserInfo(context);
						context.startActivity(new Intent(context, LoginActivity.class));
						((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					} else if (rr.getInfo().length() > 0) {
						ToastUtils.showToast(context.getApplicationContext(), rr.getInfo());
					}
				} catch (Exception e) {
					// Any exception while parsing or handling the reply, including a body Gson
					// cannot read, ends in the generic error toast.
					ToastUtils.showToast(context.getApplicationContext(), context.getResources().getString(R.string.error));
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				ToastUtils.showToast(context.getApplicationContext(), context.getResources().getString(R.string.error));
			}
		});
	}

	static class ViewHolder {
		/**
		 * Kept in each row's tag so the three view lookups run only when a row is inflated.
		 */
		private TextView tv_daily_red_title, tv_daily_red_money, tv_daily_red_get;
	}
}
