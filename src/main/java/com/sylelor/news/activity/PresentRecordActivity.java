/*
 * Shows the signed-in user's withdrawal records as a list, loaded one page at a time from the
 * server. onCreate binds the views and requests page 1. Each pull-up at the list end calls
 * onRefresh, which moves page forward while isAdd is true and then calls getData. getData checks
 * the network and calls getRecord, which posts a signed request. Its callbacks append each page to
 * totalData, a list shared with the adapter, and take page back on failure so the same page is
 * asked for again.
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
import com.sylelor.news.adapter.PresentRecordAdapter;
import com.sylelor.news.bean.result.PresentRecordResult;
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

public class PresentRecordActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>{
	/**顶栏左侧图标**/
	private ImageView iv_top_common_return;
	private TextView tv_top_common_title,tv_top_left,tv_top_right,tv_top_right2;
	private PullToRefreshListView ptlv_present_record;//提现记录
	private ListView lv;
	private PresentRecordAdapter presentRecordAdapter;
	/**
	 * Page to request next. onRefresh raises it before a request, and a failure lowers it while
	 * isAdd is true.
	 */
	private int page = 1;
	/**
	 * Holds every loaded page. The adapter is built on this same list, so addAll followed by
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private ArrayList<PresentRecordResult.Data> totalData;
	private LinearLayout ll_empty;
	/**
	 * Loading layout set as the list's empty view. It is hidden whenever ll_empty is shown in its
	 * place.
	 */
	private View emptyView;

	/**
	 * Stays true until the server returns an empty page. After that, onRefresh no longer moves
	 * page and failures no longer roll it back, so each pull asks for the same page again.
	 */
	private boolean isAdd = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_present_record);
		 // Created before getData runs, because the response callbacks append to it.
		 totalData = new ArrayList<PresentRecordResult.Data>();
		 findView();
		 initView();
		 getData();
	}
	
	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);//顶栏中间文本
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);//顶栏左侧图标
		ptlv_present_record = (PullToRefreshListView) findViewById(R.id.ptlv_present_record);//提现记录
		tv_top_left = (TextView) findViewById(R.id.tv_top_left);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);//空布局
		
		/*顶栏右侧*/
		tv_top_right2 = (TextView) findViewById(R.id.tv_top_right2);
		tv_top_right2.setVisibility(View.VISIBLE);
		tv_top_right = (TextView) findViewById(R.id.tv_top_right);
		
		
		
		tv_top_common_title.setText(R.string.present_record);//提现记录
		tv_top_left.setText(R.string.time);//时间
		tv_top_right.setText(R.string.withdrawal_money);//提取金额
		tv_top_right2.setText(R.string.status);//状态
		iv_top_common_return.setVisibility(View.VISIBLE);
		
		ptlv_present_record.setOnRefreshListener(this);
		// Set the Refreshable mode
		ptlv_present_record.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv = ptlv_present_record.getRefreshableView();
		
		// The loading layout stays visible as long as the list has no items.
		showLoadingView();
		
	}
	private void initView() {
		iv_top_common_return.setOnClickListener(this);
	}
	
	/**显示正在加载的布局*/
	private void showLoadingView(){
		// Inflated against the list for its layout params but not attached (false), because
		// setEmptyView places it.
		emptyView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.uvv_on_loading_layout, ptlv_present_record, false);
		ptlv_present_record.setEmptyView(emptyView);
	}
	
	/**
	 * 有网络时获取提现记录
	 */
	private void getData() {
		// Without a network it shows only a toast and sends no request, so the loading view stays.
		// Exceptions from building the request are swallowed. Either way the pull ends and the page
		// it advanced is taken back, so the next pull asks for that page again.
		if (NetManager.isNetworkConnected(this
				.getApplicationContext())) {
			try {
				getRecord();//提现记录
				return;
			} catch (Exception e) {

			}
		}else{
			//网络连接失败
			ToastUtils.showToast(getApplicationContext(),getResources().getString(R.string.no_network_prompt));
		}
		if(isAdd){
			page--;
		}
		ptlv_present_record.onRefreshComplete();
	}
	
	/**
	 * 提现记录
	 */
	private void getRecord() {
		DebugUtility.showLog("当前page:"+page);
		 //p + token状态 +时间戳
		String param = "p="+page+"&token="+MyApplication.user.getAll().get("token");
		String signBeforeSha1 = page+param+Tools.getRealTime()+MyApplication.user.getAll().get("token");
		String sign = EncryptUtils.encryptToSHA(signBeforeSha1);
		DebugUtility.showLog("格式化时间(S):"+Tools.getRealTime());

		DebugUtility.showLog("sha1加密后:"+sign);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("p", page+"");//页码 默认1
		params.put("token", (String) MyApplication.user.getAll().get("token"));
		params.put("sign",sign);
		// The "getcash" tag is what onDestroy uses to cancel this request.
		VolleyRequest.RequestPost(this, Tools.getDomain()+"getcashlog", "getcash",
				params, new VolleyInterFace(this, VolleyInterFace.mSuccessListener,
						VolleyInterFace.mErrorListener) {
					@Override
					public void onMySuccess(String result) {
						DebugUtility.showLog("提现记录返回数据:" + result);
						Gson gson = new Gson();
						try {//对返回的json数据要捕获异常
							final PresentRecordResult prr = gson.fromJson(result, PresentRecordResult.class);
							if (prr.getStatus() == 200) {
								// A null or empty data list means there are no more pages.
								if(prr.getData()!=null&&prr.getData().size()>0){
									totalData.addAll(prr.getData());
									// The adapter is built on the first non-empty page, and later
									// pages only notify it.
									if(presentRecordAdapter == null){
										presentRecordAdapter = new PresentRecordAdapter(PresentRecordActivity.this, totalData);
										lv.setAdapter(presentRecordAdapter);
									}else{
										presentRecordAdapter.notifyDataSetChanged();
									}
								}else{
									//空列表就隐藏,或者换一个空列表布局
									if(totalData.isEmpty()){
										ptlv_present_record.setVisibility(View.GONE);
										emptyView.setVisibility(View.GONE);
										ll_empty.setVisibility(View.VISIBLE);
									}
									isAdd = false;
									ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_more_data));
								}
								// Call onRefreshComplete when the list has been refreshed.
								ptlv_present_record.postDelayed(new Runnable(){
									@Override
									public void run() {
										ptlv_present_record.onRefreshComplete();
									}}
								, 1000);
							}else if(prr.getStatus()==100){
								//空列表就隐藏,或者换一个空列表布局
								ptlv_present_record.setVisibility(View.GONE);
								emptyView.setVisibility(View.GONE);
								ll_empty.setVisibility(View.VISIBLE);
								ToastUtils.showToast(getApplicationContext(), "参数错误");
							}else if(prr.getStatus()==300){
								// Status 300 means the login has expired. The screen closes, the
								// stored user info is cleared and the login screen opens.
								finish();
								ToastUtils.showToast(getApplicationContext(), "认证过期，需重新登录");
								MyApplication.instance.clearUserInfo(PresentRecordActivity.this);
								startActivity(PresentRecordActivity.this, LoginActivity.class);
							}else{
								//空列表就隐藏,或者换一个空列表布局
								ptlv_present_record.setVisibility(View.GONE);
								emptyView.setVisibility(View.GONE);
								ll_empty.setVisibility(View.VISIBLE);
								ToastUtils.showToast(getApplicationContext(), "未知错误");
							}
						} catch (Exception e) {
							// A parse failure, including a null result, goes through the same path
							// as a network error, so page is rolled back.
							onMyError(null);
						}

					}

					@Override
					public void onMyError(VolleyError error) {
						//空列表就隐藏,或者换一个空列表布局；已显示的记录留着，下次上拉重取这一页
						if(totalData.isEmpty()){
							emptyView.setVisibility(View.GONE);
							ptlv_present_record.setVisibility(View.GONE);
							ll_empty.setVisibility(View.VISIBLE);
						}
						// Example: page 1 is loaded and a pull raises page to 2. If that request
						// fails, page drops back to 1, and the next pull asks for 2 again.
						if(isAdd){
							page--;
						}
						ptlv_present_record.onRefreshComplete();
						ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.error));
					}
				});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			finish();
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		
		//停止之前的request加载队列
		if (MyApplication.getHttpQueues() != null) {
			// Cancelling tagged requests stops Volley from delivering responses to the callbacks
			// after the activity is gone.
			MyApplication.getHttpQueues().cancelAll("getcash");
		}
	}
	
	/**
	 * Starts an activity with a fade transition. context is cast to Activity, so it must be one.
	 */
	private void startActivity(Context context, Class clazz) {
		Intent newIntent = new Intent(context, clazz);
		context.startActivity(newIntent);
		((Activity) context).overridePendingTransition(R.anim.fade_in,
				R.anim.fade_out);
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The labels are reset on each pull, and the last-updated label shows the time of this
		// pull.
		ptlv_present_record.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_load));
		ptlv_present_record.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));
		ptlv_present_record.getLoadingLayoutProxy().setLastUpdatedLabel(
				Tools.formatCurrTime("yyyy-MM-dd HH:mm:ss"));
		//上拉加载 是否添加更多数据
		DebugUtility.showLog("上拉加载前: " +page);
		if(isAdd){
			page++;//当前页数
		}
		DebugUtility.showLog("上拉加载后: " +page);
		getData();
	}
}
