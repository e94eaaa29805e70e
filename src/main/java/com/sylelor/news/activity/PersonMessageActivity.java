/*
 * Shows the signed-in user's nickname, gender label, phone and Alipay binding, fetched from the
 * "userinfo" endpoint, and lets the user open editors or replace the head portrait. Profile data
 * flows from getData through toGetData to onMySuccess, which fills the views and the alipay field.
 * The profile is fetched again in onRestart and when an "updata_user_info" broadcast arrives while
 * the page is started. A new portrait comes from the camera or the gallery through
 * onActivityResult, which copies it into headFile. A handler message then decodes the file for
 * display and passes it to the static multipart upload, whose queue onCreate must build before any
 * upload is added.
 */
package com.sylelor.news.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.android.volley.upload.MultiPartStack;
import com.android.volley.upload.MultiPartStringRequest;
import com.google.gson.Gson;
import com.sylelor.news.R;
import com.sylelor.news.activity.bean.BaseActivity;
import com.sylelor.news.bean.result.UserInfoResult;
import com.sylelor.news.config.Config;
import com.sylelor.news.config.MyApplication;
import com.sylelor.news.dialog.HeadPortraitDialog;
import com.sylelor.news.tools.DebugUtility;
import com.sylelor.news.tools.EncryptUtils;
import com.sylelor.news.tools.NetManager;
import com.sylelor.news.tools.ToastUtils;
import com.sylelor.news.tools.Tools;
import com.sylelor.news.tools.VolleyInterFace;
import com.sylelor.news.tools.VolleyRequest;
import com.sylelor.news.view.RoundImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息页面
 */
public class PersonMessageActivity extends BaseActivity implements
        View.OnClickListener {

    private static final int UPDATE_ALIPAY = 0;

    private ImageView iv_top_common_return;
    private ImageView iv_bound;

    private TextView tv_top_common_title;
    private TextView tv_user_gender;
    private TextView tv_user_name;
    private TextView tv_user_phone;
    private TextView tv_bound;

    private RelativeLayout rl_user_head_portrait;
    private RelativeLayout rl_user_nickname;
    private RelativeLayout rl_user_gender;
    private RelativeLayout rl_user_phone;
    private RelativeLayout rl_bound;
    private RelativeLayout rl_modify_password;

    /**
     * Null until the first successful profile fetch; after that it holds "" when no account is
     * bound, or the bound account text. The rl_bound click reads it to decide whether binding is
     * allowed.
     */
    private String alipay;
    private RoundImageView riv_user_img;
    /**
     * The last decoded portrait. A failed decode sets it to null so nothing is shown, while a
     * missing file leaves the previous bitmap in place.
     */
    private Bitmap bm;
    // 相机写入照片的Uri，及拍照或相册选中后读出的头像文件
    private Uri headUri;
    private File headFile;

    /**
     * This queue is static, replaced on every onCreate and stopped in onDestroy. The static upload
     * method reads it, so uploads need a live instance.
     */
    private static RequestQueue mSingleQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message);
        findView();
        // 初始化volley的请求队列
        mSingleQueue = Volley.newRequestQueue(this, new MultiPartStack());
        // Camera and gallery results are both copied into this one file, so each new pick
        // overwrites the previous portrait.
        headFile = new File(getExternalCacheDir(), "head.jpg");
        initView();
        getData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered on every start and unregistered on every stop.
        IntentFilter ifs = new IntentFilter();
        ifs.addAction("updata_user_info");
        // 注册广播接收器
        registerReceiver(mReceiver, ifs);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(mReceiver);
    }

    /**
     * Refetches only when Tools.isNeedUpdateUserInfo says so. The receiver is registered only
     * between onStart and onStop, so broadcasts sent while the page is stopped are not seen;
     * onRestart fetches anyway to cover that gap.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("updata_user_info")) {
                if (Tools.isNeedUpdateUserInfo()) {
                    getData();
                }
            }
        }
    };

    private void getData() {
        if (NetManager.isNetworkConnected(this)) {
            try {
                toGetData();
            } catch (Exception e) {

            }
        } else {
            ToastUtils.showToast(getApplicationContext(), getResources()
                    .getString(R.string.no_network_prompt));
        }
    }

    private void findView() {
        tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
        iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        iv_bound = (ImageView) findViewById(R.id.iv_bound);
        tv_user_gender = (TextView) findViewById(R.id.tv_user_gender);
        tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
        tv_bound = (TextView) findViewById(R.id.tv_bound);
        rl_user_head_portrait = (RelativeLayout) findViewById(R.id.rl_user_head_portrait);
        rl_user_nickname = (RelativeLayout) findViewById(R.id.rl_user_nickname);
        rl_user_gender = (RelativeLayout) findViewById(R.id.rl_user_gender);
        rl_user_phone = (RelativeLayout) findViewById(R.id.rl_user_phone);
        rl_bound = (RelativeLayout) findViewById(R.id.rl_bound);
        riv_user_img = (RoundImageView) findViewById(R.id.riv_user_img);
        rl_modify_password = (RelativeLayout) findViewById(R.id.rl_modify_password);
        tv_top_common_title.setText(R.string.person_message);
        iv_top_common_return.setVisibility(View.VISIBLE);
    }

    private void initView() {
        iv_top_common_return.setOnClickListener(this);
        rl_user_head_portrait.setOnClickListener(this);
        rl_user_nickname.setOnClickListener(this);
        rl_user_gender.setOnClickListener(this);
        rl_bound.setOnClickListener(this);
        rl_modify_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_common_return:
                finish();
                break;
            case R.id.rl_user_head_portrait:
                HeadPortraitDialog.showSheet(this, new HeadPortraitDialog.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:// 拍照
                                // An empty row is inserted into the shared image store to obtain a
                                // Uri. Passing it as EXTRA_OUTPUT makes the camera write the photo
                                // there, and onActivityResult reads it back through headUri.
                                headUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                camera.putExtra(MediaStore.EXTRA_OUTPUT, headUri);
                                // Request code 0 marks a camera result and 1 a gallery result;
                                // onActivityResult uses the returned Uri only for code 1 and
                                // headUri otherwise.
                                startActivityForResult(camera, 0);
                                HeadPortraitDialog.dismissDialog();
                                break;
                            case 1:// 相册
                                Intent album = new Intent(Intent.ACTION_PICK);
                                album.setType("image/*");
                                startActivityForResult(album, 1);
                                HeadPortraitDialog.dismissDialog();
                                break;
                            default:
                                break;
                        }
                    }
                }, null);
                break;
            case R.id.rl_user_nickname:
                startActivity(NickNameActivity.class);
                break;
            case R.id.rl_user_gender:
                startActivity(GenderActivity.class);
                break;
            case R.id.rl_bound:
                // alipay is still null before the first fetch completes, so a tap at that point
                // also opens the binding page. Once an account is known, the tap only shows the
                // error toast.
                if (alipay == null || alipay.equals("")) {
                    Intent intent = new Intent(PersonMessageActivity.this, BoundAlipayActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    ToastUtils.showToast(getApplicationContext(), getResources()
                            .getString(R.string.bound_alipay_error));
                }
                break;
            case R.id.rl_modify_password:
                startActivity(ModifyPasswordActivity.class);
                break;
            default:
                break;
        }
    }


    /**
     * Signs the request the same way as the ranking page: the token, "token=" plus the token, the
     * current time and the token again are hashed with encryptToSHA, and the hash is sent as sign
     * next to the token.
     */
    private void toGetData() {
        String param = "token=" + MyApplication.user.getAll().get("token");
        String hash = EncryptUtils.encryptToSHA(MyApplication.user.getAll().get("token") + param + Tools.getRealTime() + MyApplication.user.getAll().get("token"));
        
        DebugUtility.showLog("格式化时间(S):" + Tools.getRealTime());
        DebugUtility.showLog("sha1加密后:" + hash);
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", (String) MyApplication.user.getAll().get("token"));
        params.put("sign", hash);
        // The tag "user_info" is the one that onDestroy cancels.
        VolleyRequest.RequestPost(this, Tools.getDomain() + "userinfo", "user_info", params, new VolleyInterFace(
                this, VolleyInterFace.mSuccessListener,
                VolleyInterFace.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                DebugUtility.showLog("用户信息返回数据:" + result);
                Gson gson = new Gson();
                try {
                    UserInfoResult uir = gson.fromJson(
                            result, UserInfoResult.class);
                    if (uir.getStatus() == 200) {
                        tv_user_name.setText(uir.getData().getNickname());
                        tv_user_gender.setText(formatGender(uir.getData().getGender()));
                        // On every successful load the phone number is shown followed by three
                        // spaces and 已绑定 (bound).
                        tv_user_phone.setText(uir.getData().getMobile() + "   已绑定");
                        // A null or empty account shows 未绑定 (not bound) and stores "", so the row
                        // opens the binding page. Otherwise the arrow is hidden and the account is
                        // shown with 已绑定.
                        if (uir.getData().getAlipay() == null || uir.getData().getAlipay().equals("")) {
                            tv_bound.setText("未绑定");
                            alipay = "";
                        } else {
                            iv_bound.setVisibility(View.GONE);
                            tv_bound.setText(uir.getData().getAlipay() + "  已绑定");
                            alipay = uir.getData().getAlipay();
                        }

                    } else if (uir.getStatus() == 100) {
                        ToastUtils.showToast(getApplicationContext(), "参数错误");
                    } else if (uir.getStatus() == 300) {
                        finish();
                        ToastUtils.showToast(getApplicationContext(), "认证过期，需重新登录");
                        MyApplication.instance
                                .clearUserInfo(PersonMessageActivity.this);
                        startActivity(PersonMessageActivity.this, LoginActivity.class);
                    } else if (uir.getInfo().length() > 0) {
                        ToastUtils.showToast(getApplicationContext(), uir.getInfo());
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

    /**
     * Maps the server's gender code to a label: "0" becomes 保密 (secret), "1" male, "2" female and
     * anything else 未知 (unknown). A null code throws, which onMySuccess catches and turns into the
     * error toast.
     */
    protected String formatGender(String str) {
        return str.equals("0") ? "保密" : str.equals("1") ? "男" : str.equals("2") ? "女" : "未知";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时撤销本页面的请求，停掉上传队列的线程
        if (MyApplication.getHttpQueues() != null) {
            MyApplication.getHttpQueues().cancelAll("user_info");
        }
        mSingleQueue.stop();
    }

    /**
     * Coming back after being stopped, for example from an editor page, fetches the profile again
     * so changes show. Unlike getData, this path does not catch exceptions from toGetData.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (NetManager.isNetworkConnected(this)) {
            toGetData();
        } else {
            ToastUtils.showToast(getApplicationContext(), getResources()
                    .getString(R.string.no_network_prompt));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery action leaves the current portrait and headFile untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            // 相册返回图片的Uri，拍照写到headUri：都读到头像文件里
            InputStream in = getContentResolver().openInputStream(requestCode == 1 ? data.getData() : headUri);
            FileOutputStream out = new FileOutputStream(headFile);
            byte[] buffer = new byte[4096];
            // Copies in chunks of up to 4096 bytes until read returns -1 at the end of the stream.
            // For example, a 10000-byte image is written as 4096, 4096 and 1808 bytes.
            for (int len; (len = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            // Decoding and upload are handed to the handler as message 3, with the file as obj, so
            // they run in handleMessage after this callback returns.
            handler.sendMessage(handler.obtainMessage(3, headFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startActivity(Context context, Class clazz) {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fade_in,
                R.anim.fade_out);
    }

    /**
     * 上传头像
     */
    private void uploadHeadImage(File file) {
        // The file goes in the multipart part named "body", next to the string fields in params.
        Map<String, File> files = new HashMap<String, File>();
        files.put("body", file);
        // 创建文件上传请求
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", "YOUR_UPLOAD_TOKEN");
        String uri = Config.BASE_URL;
        // 上传文件等同于创建POST请求
        addPutUploadFileRequest(uri, files, params, mResponseListenerString,
                mErrorListener, null);
    }

    /**
     * Only logs the server reply; the portrait on screen comes from the local bitmap and does not
     * wait for this response.
     */
    private Response.Listener<String> mResponseListenerString = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            DebugUtility.showLog(" on response String" + response.toString());
        }
    };


    /**
     * Created with the activity on the main thread, so handleMessage runs there and can update
     * riv_user_img directly. Only message code 3 is handled.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    try {
                        // The upload starts even if decodeStream returned null, because the file
                        // itself is sent, not the bitmap.
                        FileInputStream fis = new FileInputStream((File) msg.obj);
                        bm = BitmapFactory.decodeStream(fis);
                        uploadHeadImage((File) msg.obj);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (bm != null) {
                        riv_user_img.setImageBitmap(bm);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A response body, when one exists, is logged as text; errors without a response log
            // nothing.
            if (error != null && error.networkResponse != null) {
                DebugUtility.showLog(" error " + new String(error.networkResponse.data));
            }
        }
    };

    /**
     * 上传文件, 采用POST的请求方式
     *
     * @param files           ：文件对象
     * @param params          ：需要上传的参数
     */
    public static void addPutUploadFileRequest(String url, final Map<String, File> files, final Map<String, String> params, Response.Listener<String> responseListener, Response.ErrorListener errorListener, Object tag) {

        // A null URL or success listener drops the upload silently; a null error listener is
        // passed through.
        if (url == null || responseListener == null) {
            return;
        }

        // The anonymous subclass returns the captured maps as the request's file and string parts,
        // which is why files and params are final.
        MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(Request.Method.POST, url, responseListener, errorListener) {
            @Override
            public Map<String, File> getFileUploads() {
                return files;
            }

            @Override
            public Map<String, String> getStringUploads() {
                return params;
            }
        };
        DebugUtility.showLog(" volley put : uploadFile " + url);
        mSingleQueue.add(multiPartRequest);
    }


    /**
     * Passes the displayed gender label and nickname as the "gender" and "nickname" extras, so the
     * editor receives the formatted label such as 男 rather than the raw code. The nickname, gender
     * and password rows all use this method.
     */
    private void startActivity(Class clazz) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra("gender", tv_user_gender.getText().toString().trim());
        intent.putExtra("nickname", tv_user_name.getText().toString().trim());
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
