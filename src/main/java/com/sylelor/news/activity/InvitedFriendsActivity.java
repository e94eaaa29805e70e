/*
 * Lists the friends the user has invited, loading another page each time the list is pulled from
 * its end and treating a page with fewer than ten rows as the last. page and isAdd carry the
 * paging state between onRefresh, getData and the request callbacks. onRefresh advances page only
 * while isAdd holds, and getData either sends the request or takes the page back. The success
 * callback appends rows to totalData and clears isAdd once a page is short or empty. The server
 * status decides what is shown: rows, an empty-state panel with a toast, or a return to login.
 */
package com.sylelor.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sylelor.news.R;
import com.sylelor.news.activity.bean.BaseActivity;
import com.sylelor.news.adapter.InvitedFriendsAdapter;
import com.sylelor.news.bean.result.InvitedFriendsResult;
import com.sylelor.news.config.MyApplication;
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
 * 已邀请的好友界面
 */
public class InvitedFriendsActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>{
		
	private TextView tv_top_common_title;
	private ImageView iv_top_common_return;
	private PullToRefreshListView ptlv_invited_friends;
	private TextView tv_top_left;
	private TextView tv_top_right;
	private LinearLayout ll_empty;
	private TextView tv_top_right2;
	
	// 当前页面展示的数据列表
	private ListView lv;

	// 当前页码
	private int page = 1;
	/**
	 * Tells whether another page may be requested; it is cleared when a page returns fewer than 10
	 * rows or none, and after that a pull only ends the refresh.
	 */
	private boolean isAdd = true;
	
	/**
	 * Holds all rows received so far, in page order; it feeds the adapter and decides whether the
	 * empty-state panel replaces the list.
	 */
	private ArrayList<InvitedFriendsResult.Data> totalData;
	
	private InvitedFriendsAdapter invitedFriendsAdapter;
	
	/**
	 * Loading layout set as the list's empty view; it shows until rows arrive and is hidden when
	 * ll_empty takes over.
	 */
	private View emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invited_friends);
		
		totalData = new ArrayList<InvitedFriendsResult.Data>();
		
		findView();
		initView();
		getData();
	}
		
	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		ptlv_invited_friends = (PullToRefreshListView) findViewById(R.id.ptlv_invited_friends);
		tv_top_left = (TextView) findViewById(R.id.tv_top_left);
		tv_top_right = (TextView) findViewById(R.id.tv_top_right);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		tv_top_right2 = (TextView) findViewById(R.id.tv_top_right2);
		
		tv_top_common_title.setText(R.string.have_invited_friends);
		iv_top_common_return.setVisibility(View.VISIBLE);
		
		tv_top_right2.setVisibility(View.VISIBLE);
		
		tv_top_left.setText(R.string.invited_person);
		tv_top_right.setText(R.string.invited_status);
		tv_top_right2.setText(R.string.invited_money);
		
		ptlv_invited_friends.setOnRefreshListener(this);
		// Only pulling from the bottom is enabled, so onRefresh always means loading the next
		// page.
		ptlv_invited_friends.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		lv = ptlv_invited_friends.getRefreshableView();
		
		showLoadingView();
	}

	private void initView() {
		
		iv_top_common_return.setOnClickListener(this);

	}
	
	private void showLoadingView() {
		emptyView = LayoutInflater.from(this.getApplicationContext()).inflate(
				R.layout.uvv_on_loading_layout, ptlv_invited_friends, false);
		ptlv_invited_friends.setEmptyView(emptyView);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			finish();
			break;
		}
	}

	/**
	 * 任何时候只要界面销毁或关闭，就把当前页面的网络请求队列中的所有请求全部取消
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		if(MyApplication.getHttpQueues() != null){
			// Cancels every pending request tagged invited_person, the tag toGetData passes to
			// VolleyRequest, so their callbacks are not delivered to the closed screen.
			MyApplication.getHttpQueues().cancelAll("invited_person");
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		ptlv_invited_friends.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_load));
		ptlv_invited_friends.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));
		ptlv_invited_friends.getLoadingLayoutProxy().setLastUpdatedLabel(Tools.formatCurrTime("yyyy-MM-dd HH:mm:ss"));
		
		DebugUtility.showLog("上拉加载前: " + page);
		
		// With isAdd false no request is sent and page stays as it is; the delayed call below
		// still ends the pull animation.
		if(isAdd){
			page++;
			getData();
		}
		
		DebugUtility.showLog("上拉加载后: " + page);
		
		// Ends the pull one second later whether or not a request went out; the success callback
		// schedules the same call.
		ptlv_invited_friends.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptlv_invited_friends.onRefreshComplete();
			}
		}, 1000);
	}
	
	/**
	 * 获取数据
	 */
	private void getData() {
		// No request sent: the page advanced in onRefresh is taken back, so the next pull asks for it again.
		if (NetManager.isNetworkConnected(this.getApplicationContext())) {
			try {
				toGetData();
			} catch (Exception e) {
				// A request that throws before it is sent is handled like having no network.
				page--;
			}
		} else {
			// Example: when the screen opens offline, page goes from 1 to 0, and the next pull
			// raises it back to 1 and asks for the first page.
			page--;
			ToastUtils.showToast(this.getApplicationContext(), getResources()
					.getString(R.string.no_network_prompt));
		}
	}
	
	private void toGetData() {
		
		DebugUtility.showLog("当前page:" + page);
		// The signed text is page, then this param string, then the current time, then the token;
		// for page 2 it starts with 2p=2&token= followed by the token, the time and the token
		// again.
		String param = "p=" + page + "&token=" + MyApplication.user.getAll().get("token");
				
		String encryptInvite = EncryptUtils.encryptToSHA(page + param + Tools.getRealTime() +
				MyApplication.user.getAll().get("token"));
		
		DebugUtility.showLog("格式化时间(S):" + Tools.getRealTime());
		DebugUtility.showLog("sha1加密后:" + encryptInvite);
		
		// The form body sends the same p and token as the signed text, plus the sign; the time is
		// not sent.
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("p", page + "");
		params.put("token", (String) MyApplication.user.getAll().get("token"));
		params.put("sign", encryptInvite);
		
		VolleyRequest.RequestPost(this, Tools.getDomain() + "getInvitee",
				"invited_person", params, new VolleyInterFace(
						this, VolleyInterFace.mSuccessListener,
						VolleyInterFace.mErrorListener) {
					
					@Override
					public void onMySuccess(String result) {

						DebugUtility.showLog("邀请好友返回数据:" + result);
						
						Gson gson = new Gson();
						
						try {
							InvitedFriendsResult ifr = gson.fromJson(result,
									InvitedFriendsResult.class);
							// Status 200 shows rows; 100 and unknown codes show the empty panel
							// with a toast; 300 sends the user to login. A null result or a parse
							// error falls to the catch below.
							if(ifr.getStatus() == 200){
								// 请求成功
								if(ifr.getData() != null && ifr.getData().size() > 0){
									// 有数据
									if(ifr.getData().size() < 10){
										// 数据没有超过10条
										isAdd = false;
									}
									
									// Rows are appended, so each new page follows the ones already
									// shown.
									totalData.addAll(ifr.getData());
									
									// setAdapter
									if(invitedFriendsAdapter == null){
										// The adapter is created on the first page that has rows;
										// later pages only notify it after totalData grows.
										invitedFriendsAdapter = new InvitedFriendsAdapter(InvitedFriendsActivity.this, totalData);
										lv.setAdapter(invitedFriendsAdapter);
									} else {
										invitedFriendsAdapter.notifyDataSetChanged();
									}
									
								} else {
									// An empty page stops paging; only an empty first page swaps the list for ll_empty.
									if(totalData.isEmpty()){
										ptlv_invited_friends.setVisibility(View.GONE);
										emptyView.setVisibility(View.GONE);
										ll_empty.setVisibility(View.VISIBLE);
									}
									isAdd = false;
									
									ToastUtils.showToast(InvitedFriendsActivity.this.getApplicationContext(), getResources().getString(R.string.no_more_data));
								}
								
								// 停止刷新、加载
								ptlv_invited_friends.postDelayed(new Runnable() {
									@Override
									public void run() {
										ptlv_invited_friends.onRefreshComplete();
									}
								}, 1000);
							} else if(ifr.getStatus() == 100){
								// 参数错误
								ptlv_invited_friends.setVisibility(View.GONE);
								emptyView.setVisibility(View.GONE);
								ll_empty.setVisibility(View.VISIBLE);
								
								ToastUtils.showToast(InvitedFriendsActivity.this.getApplicationContext(), "参数错误");
								
							} else if(ifr.getStatus() == 300){
								// token时间超时，须重新登录
								finish();
								ToastUtils.showToast(InvitedFriendsActivity.this.getApplicationContext(), "认证过期，需重新登录");

		                        // Clears the stored user info, then opens LoginActivity with the
		                        // fade transition.
		                        MyApplication.instance.clearUserInfo(InvitedFriendsActivity.this);
		    					startActivity(InvitedFriendsActivity.this, LoginActivity.class);
								
							}else {
								ptlv_invited_friends.setVisibility(View.GONE);
								emptyView.setVisibility(View.GONE);
								ll_empty.setVisibility(View.VISIBLE);
								
								// 未知错误
								ToastUtils.showToast(InvitedFriendsActivity.this.getApplicationContext(), "未知错误");
							}
						} catch (Exception e) {
							// Reached on a parse failure or a null result; page is not taken back
							// here.
							ToastUtils.showToast(InvitedFriendsActivity.this
									.getApplicationContext(), getResources()
									.getString(R.string.error));
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						// Friends already shown stay; the next pull asks for this page again.
						if(totalData.isEmpty()){
							ptlv_invited_friends.setVisibility(View.GONE);
							emptyView.setVisibility(View.GONE);
							ll_empty.setVisibility(View.VISIBLE);
						}
						page--;
						ToastUtils.showToast(InvitedFriendsActivity.this.getApplicationContext(), getResources()
								.getString(R.string.error));
					}
				});
	}
	
	/**
	 * Starts clazz from context with a fade-in and fade-out transition; the cast requires context
	 * to be an Activity, which it is at the only call.
	 */
	private void startActivity(Context context, Class clazz) {
		Intent newIntent = new Intent(context, clazz);
		context.startActivity(newIntent);
		((Activity) context).overridePendingTransition(R.anim.fade_in,
				R.anim.fade_out);
	}
}
