/*
 * Shows a ranking list fetched from the server's "paytop" endpoint, under three fixed column
 * headers (rank, user, profit), with a back button in the common top bar. onCreate binds the
 * views, wires the click listener and then calls getData, which checks connectivity before
 * toGetData signs and posts the request. The success callback parses the JSON into a
 * PassengerTransferRankingResult and then either fills the ListView or acts on the status code. An
 * expired login clears the stored user and opens LoginActivity. The request carries the tag
 * "paytop" so that onDestroy can cancel it if the page closes first.
 */
package com.sylelor.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sylelor.news.R;
import com.sylelor.news.activity.bean.BaseActivity;
import com.sylelor.news.adapter.PassengerTransferRankingAdapter;
import com.sylelor.news.bean.result.PassengerTransferRankingResult;
import com.sylelor.news.config.MyApplication;
import com.sylelor.news.tools.DebugUtility;
import com.sylelor.news.tools.EncryptUtils;
import com.sylelor.news.tools.NetManager;
import com.sylelor.news.tools.ToastUtils;
import com.sylelor.news.tools.Tools;
import com.sylelor.news.tools.VolleyInterFace;
import com.sylelor.news.tools.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 转客排行榜
 */
public class PassengerTransferRankingActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView iv_top_common_return;
    private TextView tv_top_common_title;

    private TextView tv_my_ranking_title1;
    private TextView tv_my_ranking_title2;
    private TextView tv_my_ranking_title3;

    private ListView lv_ranking;
    /**
     * Null until the first successful response, and kept for the rest of the activity's life;
     * onMySuccess uses the null check to tell a first load from a later one.
     */
    private PassengerTransferRankingAdapter passengerTransferRankingAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_transfer_ranking);
        findView();
        initView();
        getData();
    }

    private void findView() {
        iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
        tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);

        tv_my_ranking_title1 = (TextView) findViewById(R.id.tv_my_ranking_title1);
        tv_my_ranking_title2 = (TextView) findViewById(R.id.tv_my_ranking_title2);
        tv_my_ranking_title3 = (TextView) findViewById(R.id.tv_my_ranking_title3);

        lv_ranking = (ListView) findViewById(R.id.lv_ranking);

        iv_top_common_return.setVisibility(View.VISIBLE);
        tv_top_common_title.setText(R.string.passenger_transfer_ranking);
        tv_my_ranking_title1.setText(R.string.ranking);
        tv_my_ranking_title2.setText(R.string.user);
        tv_my_ranking_title3.setText(R.string.profit);
    }

    private void initView() {
        iv_top_common_return.setOnClickListener(this);

    }

    /**
     * When offline, only a toast is shown and no request is made. Any exception thrown while
     * building or queuing the request is swallowed, so the page simply stays empty.
     */
    private void getData() {
        if (NetManager.isNetworkConnected(getApplicationContext())) {
            try {
                toGetData();
            } catch (Exception e) {

            }
        } else {
            ToastUtils.showToast(getApplicationContext(), getResources()
                    .getString(R.string.no_network_prompt));
        }
    }


    private void toGetData() {
        String param = "token=" + MyApplication.user.getAll().get("token");
        // The text hashed is the token, then "token=" plus the token, then the time from
        // Tools.getRealTime, then the token again, with no separators. For token abc and time T it
        // is abctoken=abcTabc.
        String hash = EncryptUtils.encryptToSHA(MyApplication.user.getAll().get("token") + param + Tools.getRealTime() + MyApplication.user.getAll().get("token"));

        DebugUtility.showLog("格式化时间(S):" + Tools.getRealTime());
        DebugUtility.showLog("sha1加密后:" + hash);

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", (String) MyApplication.user.getAll().get("token"));
        params.put("sign", hash);

        // The URL is the configured domain plus "paytop"; the second "paytop" is the request tag
        // that onDestroy passes to cancelAll.
        VolleyRequest.RequestPost(this, Tools.getDomain() + "paytop", "paytop", params, new VolleyInterFace(
                this, VolleyInterFace.mSuccessListener,
                VolleyInterFace.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                DebugUtility.showLog("转客排行返回数据:" + result);
                Gson gson = new Gson();
                try {
                    PassengerTransferRankingResult ptrr = gson.fromJson(
                            result, PassengerTransferRankingResult.class);
                    // Status 200 shows the list and 100 and 300 have their own branches; any other
                    // status shows the server's info text if it is non-empty.
                    if (ptrr.getStatus() == 200) {

                        // Only the first success builds the adapter from ptrr.getData() and
                        // attaches it; a later success just calls notifyDataSetChanged on the
                        // adapter that already exists.
                        if (passengerTransferRankingAdapter == null) {
                            passengerTransferRankingAdapter = new PassengerTransferRankingAdapter(PassengerTransferRankingActivity.this, ptrr.getData());
                            lv_ranking.setAdapter(passengerTransferRankingAdapter);
                        } else {
                            passengerTransferRankingAdapter.notifyDataSetChanged();
                        }

                    } else if (ptrr.getStatus() == 100) {
                        ToastUtils.showToast(getApplicationContext(), "参数错误");
                    } else if (ptrr.getStatus() == 300) {
                        // finish only marks the activity to close, so the toast, the clearing of
                        // the stored user and the start of LoginActivity that follow still run
                        // with this activity as context.
                        finish();
                        ToastUtils.showToast(getApplicationContext(), "认证过期，需重新登录");
                        MyApplication.instance
                                .clearUserInfo(PassengerTransferRankingActivity.this);
                        startActivity(PassengerTransferRankingActivity.this, LoginActivity.class);
                    } else if (ptrr.getInfo().length() > 0) {
                        ToastUtils.showToast(getApplicationContext(), ptrr.getInfo());
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(getApplicationContext(), getResources()
                            .getString(R.string.error));
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtils.showToast(getApplicationContext(), getResources()
                        .getString(R.string.error));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时撤销本页面的请求
        if (MyApplication.getHttpQueues() != null) {
            MyApplication.getHttpQueues().cancelAll("paytop");
        }
    }

    /**
     * The context is cast to Activity to apply the fade transition, so callers must pass an
     * activity.
     */
    private void startActivity(Context context, Class clazz) {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fade_in,
                R.anim.fade_out);
    }

    /**
     * Only the back arrow is registered in initView, so every other id falls to the default and
     * does nothing.
     */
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
}
