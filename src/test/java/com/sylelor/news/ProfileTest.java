/*
 * Tests the personal-info screen and the pages it opens: nickname, gender, head portrait and
 * Alipay binding, plus the expired-login path. Each test logs a user into a stub ApiServer and
 * sets a nickname and gender; openInfo builds the info screen through a kept ActivityController
 * and waits for the name. backToInfo later drives pause, stop, restart and resume on that same
 * controller to mimic returning from a child page, so the screen fetches again. Results are
 * checked on the stub User, on toasts, on started intents and on the app's stored preferences.
 */
package com.sylelor.news;

import static com.sylelor.news.TestSupport.lastToast;
import static com.sylelor.news.TestSupport.nextStarted;
import static com.sylelor.news.TestSupport.text;
import static com.sylelor.news.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.sylelor.news.activity.BoundAlipayActivity;
import com.sylelor.news.activity.GenderActivity;
import com.sylelor.news.activity.LoginActivity;
import com.sylelor.news.activity.ModifyPasswordActivity;
import com.sylelor.news.activity.NickNameActivity;
import com.sylelor.news.activity.PersonMessageActivity;
import com.sylelor.news.config.MyApplication;
import com.sylelor.news.stub.ApiServer;
import com.sylelor.news.stub.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** 个人信息、头像、昵称、性别、绑定支付宝 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private ApiServer server;
	private User user;
	/**
	 * Kept after openInfo so backToInfo and the receiver check can drive the same screen's
	 * lifecycle.
	 */
	private ActivityController<PersonMessageActivity> info;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		user = TestSupport.loginAs(server, "13800000001", "abc123");
		user.nickname = "小明";
		// Gender "2" matches the female row, the third in the genderIcons test's row order.
		user.gender = "2";
	}

	@After
	public void tearDown() {
		TestSupport.stopServer(server);
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Returns the intent the click started, or null when it started none.
		return nextStarted(a);
	}

	/** 打开个人信息页并等到用户信息显示 */
	private PersonMessageActivity openInfo() {
		info = Robolectric.buildActivity(PersonMessageActivity.class).setup();
		// Seeing the stub's nickname shows the user-info response has been applied to the screen.
		waitFor(() -> text(info.get(), R.id.tv_user_name).equals(user.nickname));
		return info.get();
	}

	/** 从子页面回到个人信息页：onRestart 重新取数据(restart 里含 onStart) */
	private void backToInfo(String expectedName) {
		info.pause().stop().restart().resume();
		// Finishing also ends the wait, since on the expired-login path the screen closes instead
		// of showing a name.
		waitFor(() -> text(info.get(), R.id.tv_user_name).equals(expectedName) || info.get().isFinishing());
	}

	private int resId(ImageView v) {
		// Drawables are compared by the resource id they were loaded from.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void personInfoShowsUserOpensRowsAndHandlesExpiredLogin() {
		// Dispatcher threads are counted first so the end of the test can check the screen's
		// upload queue added none that outlive it.
		int dispatchers = uploadThreads();
		PersonMessageActivity a = openInfo();
		assertEquals("女", text(a, R.id.tv_user_gender));
		assertEquals("13800000001   已绑定", text(a, R.id.tv_user_phone));
		assertEquals("未绑定", text(a, R.id.tv_bound));

		Intent nick = click(a, R.id.rl_user_nickname);
		assertEquals(NickNameActivity.class.getName(), nick.getComponent().getClassName());
		assertEquals("小明", nick.getStringExtra("nickname"));
		assertEquals("女", click(a, R.id.rl_user_gender).getStringExtra("gender"));
		assertEquals(BoundAlipayActivity.class.getName(), click(a, R.id.rl_bound).getComponent().getClassName());
		assertEquals(ModifyPasswordActivity.class.getName(),
				click(a, R.id.rl_modify_password).getComponent().getClassName());

		// 登录失效(300)：清除用户信息，打开登录页
		server.tokens.put(MyApplication.user.getString("token", ""), "");
		// "-" is a name never shown, so this wait can only end by the screen finishing.
		backToInfo("-");
		assertTrue(a.isFinishing());
		assertEquals("认证过期，需重新登录", lastToast());
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertNull(MyApplication.userInfoSp.getString("mobile", null));

		// 接收器只在 start 到 stop 之间注册；页面销毁时上传队列的线程停掉
		Intent update = new Intent("updata_user_info");
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update).size());
		info.pause().stop().destroy();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update).size());
		waitFor(() -> uploadThreads() <= dispatchers);
	}

	private static int uploadThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Counts live Volley NetworkDispatcher threads across the whole JVM, not just this
			// screen's.
			n += t instanceof NetworkDispatcher && t.isAlive() ? 1 : 0;
		}
		return n;
	}

	@Test
	public void headPortraitFromCameraAndAlbumIsShownAndUploaded() throws Exception {
		PersonMessageActivity a = openInfo();
		// A real PNG from the app's resources serves as the photo's bytes, so the upload can be
		// compared byte for byte.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/default_head.png"));
		ImageView head = a.findViewById(R.id.riv_user_img);
		Drawable before = head.getDrawable();

		a.findViewById(R.id.rl_user_head_portrait).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.tv_head_cancel).performClick();
		assertFalse(sheet.isShowing());
		// Cancel closes the sheet without starting a camera or album activity.
		assertNull(nextStarted(a));

		// 拍照：相机把照片写进 EXTRA_OUTPUT 指定的 Uri
		a.findViewById(R.id.rl_user_head_portrait).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_head_photograph).performClick();
		Intent camera = nextStarted(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The bytes are registered under the EXTRA_OUTPUT Uri, so reading that Uri yields the PNG;
		// the result carries null data because the photo is found through that Uri.
		shadowOf(a.getContentResolver()).registerInputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				new ByteArrayInputStream(png));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> server.lastUpload != null);
		assertArrayEquals(png, server.lastUpload);
		// The head view now holds a different drawable, so the picture was replaced on screen as
		// well as uploaded.
		assertNotSame(before, head.getDrawable());

		// 相册：返回图片的 Uri
		server.lastUpload = null;
		byte[] other = Files.readAllBytes(Paths.get("src/main/res/drawable/gender_selected.png"));
		File picked = new File(a.getCacheDir(), "picked.png");
		Files.write(picked.toPath(), other);
		a.findViewById(R.id.rl_user_head_portrait).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_head_album).performClick();
		Intent album = nextStarted(a);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		assertEquals("image/*", album.getType());
		// The album path gets the image through the result's data Uri, here a file written to the
		// cache directory.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> server.lastUpload != null);
		assertArrayEquals(other, server.lastUpload);
	}

	@Test
	public void nickNameIsClearedCheckedSavedAndShown() {
		Intent intent = click(openInfo(), R.id.rl_user_nickname);
		NickNameActivity n = Robolectric.buildActivity(NickNameActivity.class, intent).setup().get();
		EditText field = n.findViewById(R.id.et_nickname_modify);
		assertEquals("小明", field.getText().toString());
		// The delete icon empties the field, so the save below checks the empty-name toast with no
		// request sent.
		n.findViewById(R.id.iv_nickname_delete).performClick();
		assertEquals("", field.getText().toString());
		n.findViewById(R.id.tv_nickname_save).performClick();
		assertEquals("请输入昵称", lastToast());

		field.setText("大明");
		n.findViewById(R.id.tv_nickname_save).performClick();
		waitFor(n::isFinishing);
		assertEquals("修改成功", lastToast());
		assertEquals("大明", user.nickname);
		// After returning, the info screen shows the saved name, which proves it fetched again on
		// restart.
		backToInfo("大明");
	}

	@Test
	public void genderIconsFollowExtraAndRowsSaveTheirValue() {
		GenderActivity g = Robolectric.buildActivity(GenderActivity.class, new Intent().putExtra("gender", "女"))
				.setup().get();
		assertEquals(R.drawable.gender_selected, resId(g.findViewById(R.id.iv_gender_female)));
		assertEquals(R.drawable.message_circle, resId(g.findViewById(R.id.iv_gender_male)));
		assertEquals(R.drawable.message_circle, resId(g.findViewById(R.id.iv_gender_secrecy)));

		// Row order maps index to value: secrecy "0", male "1", female "2"; each click waits until
		// the stub holds that value before the next row is clicked.
		int[] rows = { R.id.rl_gender_secrecy, R.id.rl_gender_male, R.id.rl_gender_female };
		for (int i = 0; i < rows.length; i++) {
			String value = String.valueOf(i);
			g.findViewById(rows[i]).performClick();
			waitFor(() -> user.gender.equals(value));
		}
		waitFor(g::isFinishing);
		assertEquals("修改成功", lastToast());
	}

	@Test
	public void boundAlipayChecksInOrderThenBindsAndInfoShowsBound() {
		PersonMessageActivity a = openInfo();
		BoundAlipayActivity b = Robolectric.buildActivity(BoundAlipayActivity.class, click(a, R.id.rl_bound))
				.setup().get();
		EditText account = b.findViewById(R.id.et_alipay_account);
		EditText name = b.findViewById(R.id.et_alipay_name);
		View sure = b.findViewById(R.id.tv_bound_sure);
		// Each step gets past the previous check and fails the next one: empty account, too-short
		// account, a name of only a space, then a one-character name.
		String[][] steps = { { "", "", "请输入支付宝账号" }, { "1234", "", "请输入正确的支付宝账号" },
				{ "xm@pay.example", " ", "请输入真实姓名" }, { "xm@pay.example", "王", "请输入正确的真实姓名" } };
		for (String[] step : steps) {
			account.setText(step[0]);
			name.setText(step[1]);
			sure.performClick();
			assertEquals(step[2], lastToast());
		}
		// All four rejections happen before any bind request is sent.
		assertFalse(server.hits.contains("/open/bindBank"));

		name.setText("王小明");
		sure.performClick();
		waitFor(b::isFinishing);
		assertEquals("绑定成功", lastToast());
		assertEquals("xm@pay.example", user.alipay);
		assertEquals("王小明", user.realName);
		assertEquals("xm@pay.example", MyApplication.userInfoSp.getString("alipay", null));

		backToInfo(user.nickname);
		waitFor(() -> text(a, R.id.tv_bound).equals("xm@pay.example  已绑定"));
		// Once bound, the row's arrow is hidden and a click opens nothing and only shows a toast.
		assertEquals(View.GONE, a.findViewById(R.id.iv_bound).getVisibility());
		assertNull(click(a, R.id.rl_bound));
		assertEquals("支付宝已绑定", lastToast());
	}
}
