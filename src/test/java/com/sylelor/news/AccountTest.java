/*
 * Robolectric tests that drive the account screens through their real views against a local
 * ApiServer, which is started fresh for each test and wired into the app by
 * TestSupport.prepareApp. Each test types into fields, clicks, and waits for the asynchronous
 * Volley reply with TestSupport.waitFor. It then checks toasts, the next activity started, the
 * values saved in MyApplication's preferences, and what the server recorded. Input checks are
 * proven by asserting both the toast and that the server saw no request on that path; the server's
 * hits list records request paths in the order they arrive.
 */
package com.sylelor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.sylelor.news.TestSupport.click;
import static com.sylelor.news.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sylelor.news.activity.AboutUsActivity;
import com.sylelor.news.activity.FeedBackActivity;
import com.sylelor.news.activity.ForgetPasswordActivity;
import com.sylelor.news.activity.HomeActivity;
import com.sylelor.news.activity.LoginActivity;
import com.sylelor.news.activity.ModifyPasswordActivity;
import com.sylelor.news.activity.ModifyPasswordNextActivity;
import com.sylelor.news.activity.NetworkRegisterActivity;
import com.sylelor.news.activity.PassengerTransferRankingActivity;
import com.sylelor.news.activity.RegisterActivity;
import com.sylelor.news.activity.SettingActivity;
import com.sylelor.news.config.MyApplication;
import com.sylelor.news.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 账号相关页面：登录、注册、网页注册、忘记/修改密码、设置、反馈、关于我们 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Recreated for each test, so its hits, users, tokens, smsCodes and feedbacks reflect only
	 * that test's requests.
	 */
	private ApiServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.prepareApp(server);
	}

	@After
	public void tearDown() {
		TestSupport.stopServer(server);
	}

	private static <T extends Activity> T start(Class<T> clazz) {
		// setup runs the activity through create, start and resume, so its views are ready to use.
		return Robolectric.buildActivity(clazz).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void waitToast(String text) {
		// Replies arrive asynchronously, so the toast is polled until it matches instead of being
		// read once.
		TestSupport.waitFor(() -> text.equals(TestSupport.lastToast()));
	}

	private static Intent waitStarted(Activity a, Class<?> clazz) {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it found; the class check then
		// fails the test if a different screen opened.
		TestSupport.waitFor(() -> (next[0] = TestSupport.nextStarted(a)) != null);
		assertEquals(clazz.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** 在输入框上按下回车键，请求到了服务器再抬起，等发出的请求都答复完 */
	private void enter(Activity a, int id) {
		View field = a.findViewById(id);
		// The activity itself is the key listener, so the test calls it directly with a down event
		// and then an up event.
		View.OnKeyListener listener = (View.OnKeyListener) a;
		int before = server.hits.size();
		listener.onKey(field, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Waiting until the server has seen the request before sending the up event makes any
		// second request from the up event show in the later hit counts.
		TestSupport.waitFor(() -> server.hits.size() > before);
		listener.onKey(field, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Then waits until TestSupport.queued(null) turns false, so the reply has been handled
		// before the caller checks results.
		TestSupport.waitFor(() -> !TestSupport.queued(null));
	}

	private int hits(String path) {
		// Counts exact path matches such as "/open/login", not prefixes.
		int n = 0;
		for (String h : server.hits) {
			if (h.equals(path)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void loginChecksLinksAndStatuses() {
		LoginActivity a = start(LoginActivity.class);
		click(a, R.id.tv_login);
		// Invalid input is refused on the client with a toast, so the toast can be read right away
		// without waiting for a reply.
		assertEquals("请输入手机号", TestSupport.lastToast());
		type(a, R.id.et_login_phone, "1380000");
		click(a, R.id.tv_login);
		assertEquals("请输入正确的手机号", TestSupport.lastToast());
		type(a, R.id.et_login_phone, "13800000001");
		type(a, R.id.et_login_password, "12345");
		click(a, R.id.tv_login);
		assertEquals("密码长度为6到19位", TestSupport.lastToast());
		// None of the three invalid attempts reached the server.
		assertEquals(0, hits("/open/login"));

		// 注册入口按keepline的reg_type打开本地注册或网页注册
		server.regType = "0";
		click(a, R.id.tv_register);
		waitStarted(a, RegisterActivity.class);
		server.regType = "1";
		click(a, R.id.tv_register);
		Intent web = waitStarted(a, NetworkRegisterActivity.class);
		// The link from the server is passed as the register_url extra and is what the WebView
		// loads.
		assertEquals(server.regLink, web.getStringExtra("register_url"));
		NetworkRegisterActivity n = Robolectric.buildActivity(NetworkRegisterActivity.class, web).setup().get();
		assertEquals(server.regLink, shadowOf((WebView) n.findViewById(R.id.wv_network_register)).getLastLoadedUrl());
		click(a, R.id.tv_login_forget);
		waitStarted(a, ForgetPasswordActivity.class);

		// The account is added only now, so the checks above ran with no account present.
		server.addUser("13800000001", "secret1", null);
		type(a, R.id.et_login_password, "secret2");
		click(a, R.id.tv_login);
		waitToast("密码错误");
		type(a, R.id.et_login_phone, "13900000009");
		click(a, R.id.tv_login);
		waitToast("账号未注册");
		type(a, R.id.et_login_phone, "13800000001");
		type(a, R.id.et_login_password, "secret1");
		// 在一秒的最后几毫秒点登录，也都能通过
		for (int i = 0; i < 5; i++) {
			// Busy-waits until the clock's millisecond is 999, so each click lands right as the
			// second rolls over; all five rounds must reach HomeActivity.
			while (System.currentTimeMillis() % 1000 < 999) {
				Thread.yield();
			}
			click(a, R.id.tv_login);
			waitStarted(a, HomeActivity.class);
		}
		assertEquals("13800000001", MyApplication.userInfoSp.getString("mobile", null));
		// The login stores the mobile and a token that the server maps back to that mobile.
		assertEquals("13800000001", server.tokens.get(MyApplication.user.getString("token", null)));
	}

	@Test
	public void registerSendsCodeChecksAndLogsIn() {
		server.addUser("13800000002", "secret1", null);
		RegisterActivity a = start(RegisterActivity.class);
		type(a, R.id.et_register_phone, "13800000003");
		click(a, R.id.tv_register_get_code);
		// Once the code is sent the button counts down, and the server keeps the code it issued
		// for that mobile.
		TestSupport.waitFor(() -> text(a, R.id.tv_register_get_code).equals("获取中(59s)"));
		String code = server.smsCodes.get("13800000003");
		// A second tap during the countdown is refused with the "not expired" toast, and the
		// button text goes back to its original label.
		click(a, R.id.tv_register_get_code);
		waitToast("验证码未过期");
		assertEquals("发送验证码", text(a, R.id.tv_register_get_code));

		type(a, R.id.et_register_code, code);
		type(a, R.id.et_register_password, "secret1");
		type(a, R.id.et_register_recommend, "13800000002");
		// The agree row toggles and starts checked; this tap unchecks it, so the next register is
		// refused locally, and the tap after the hit check turns it back on.
		click(a, R.id.ll_register_agree);
		click(a, R.id.tv_register);
		assertEquals("请先同意用户协议", TestSupport.lastToast());
		assertEquals(0, hits("/open/reg"));
		click(a, R.id.ll_register_agree);

		// Picks a code that is certain to differ from the one issued.
		type(a, R.id.et_register_code, code.equals("000000") ? "111111" : "000000");
		click(a, R.id.tv_register);
		waitToast("短信验证码错误");
		type(a, R.id.et_register_phone, "13800000002");
		type(a, R.id.et_register_code, code);
		click(a, R.id.tv_register);
		waitToast("账号已注册");

		// 回车键按下抬起只注册一次并登录
		type(a, R.id.et_register_phone, "13800000003");
		enter(a, R.id.et_register_phone);
		waitStarted(a, HomeActivity.class);
		// Three hits: the wrong code, the already-registered mobile, and one for the whole Enter
		// key down and up pair.
		assertEquals(3, hits("/open/reg"));
		// The mobile typed in the recommend field is stored as the new user's inviter.
		assertEquals("13800000002", server.users.get("13800000003").inviter);
		assertEquals("13800000003", MyApplication.userInfoSp.getString("mobile", null));
	}

	@Test
	public void forgetPasswordResetsAndReturnsToLogin() {
		server.addUser("13800000004", "oldpwd1", null);
		ForgetPasswordActivity a = start(ForgetPasswordActivity.class);
		type(a, R.id.et_forget_phone, "13800000004");
		click(a, R.id.tv_forget_get_code);
		TestSupport.waitFor(() -> text(a, R.id.tv_forget_get_code).equals("获取中(59s)"));
		type(a, R.id.et_forget_code, server.smsCodes.get("13800000004"));
		type(a, R.id.et_forget_password, "newpwd1");
		type(a, R.id.et_forget_sure_password, "newpwd2");
		click(a, R.id.tv_forget_sure);
		assertEquals("两次输入的密码不一致", TestSupport.lastToast());
		// Mismatched passwords are caught before any request is made.
		assertEquals(0, hits("/open/forgetpwd"));
		type(a, R.id.et_forget_sure_password, "newpwd1");
		// 回车键按下抬起只提交一次
		enter(a, R.id.et_forget_sure_password);
		waitStarted(a, LoginActivity.class);
		assertEquals(1, hits("/open/forgetpwd"));
		// The reset screen closes itself after opening the login screen.
		assertTrue(a.isFinishing());

		// 新密码可以登录，旧密码不行
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_login_phone, "13800000004");
		type(login, R.id.et_login_password, "oldpwd1");
		click(login, R.id.tv_login);
		waitToast("密码错误");
		type(login, R.id.et_login_password, "newpwd1");
		click(login, R.id.tv_login);
		waitToast("登录成功");
	}

	@Test
	public void modifyPasswordUsesStoredMobile() {
		// loginAs leaves a logged-in user, so the screen takes the mobile from storage and no
		// phone field is typed.
		TestSupport.loginAs(server, "13800000005", "oldpwd1");
		ModifyPasswordActivity a = start(ModifyPasswordActivity.class);
		click(a, R.id.tv_modify_get_code);
		// With no countdown text checked here, the test waits for the server to record the code
		// instead.
		TestSupport.waitFor(() -> server.smsCodes.containsKey("13800000005"));
		type(a, R.id.et_modify_code, server.smsCodes.get("13800000005"));
		type(a, R.id.et_modify_password, "newpwd1");
		type(a, R.id.et_modify_sure_password, "newpwd1");
		enter(a, R.id.et_modify_sure_password);
		waitToast("修改成功");
		// Changing the password uses the same forgetpwd path as the reset screen.
		assertEquals(1, hits("/open/forgetpwd"));
		assertTrue(a.isFinishing());
		assertEquals("newpwd1", server.users.get("13800000005").password);

		ModifyPasswordNextActivity next = start(ModifyPasswordNextActivity.class);
		// Both the confirm button and the back arrow close ModifyPasswordNextActivity.
		click(next, R.id.tv_verification_code_sure);
		assertTrue(next.isFinishing());
		next = start(ModifyPasswordNextActivity.class);
		click(next, R.id.iv_top_common_return);
		assertTrue(next.isFinishing());
	}

	@Test
	public void settingCacheRowsAndLogout() throws IOException {
		TestSupport.loginAs(server, "13800000006", "secret1");
		String token = MyApplication.user.getString("token", null);
		// Marks external storage as mounted, so the external cache is counted and cleared as well.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		File inner = new File(app.getCacheDir(), "a/b.tmp");
		inner.getParentFile().mkdirs();
		write(inner, 2048);
		write(new File(app.getExternalCacheDir(), "c.tmp"), 1536);

		SettingActivity a = start(SettingActivity.class);
		// 2048 + 1536 = 3584 bytes, which is 3.5 KB.
		assertEquals("3.5KB", text(a, R.id.tv_setting_cache_size));
		assertEquals("v1.0", text(a, R.id.tv_setting_version));
		click(a, R.id.rl_setting_clear_cache);
		// Clearing updates the size text straight away, with no server reply involved.
		assertEquals("0K", text(a, R.id.tv_setting_cache_size));
		// A file inside a subdirectory of the cache is deleted too.
		assertFalse(inner.exists());

		click(a, R.id.rl_setting_feedback);
		waitStarted(a, FeedBackActivity.class);
		click(a, R.id.rl_setting_about_us);
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, waitStarted(a, AboutUsActivity.class)).setup().get();
		assertEquals("关于我们", text(about, R.id.tv_top_common_title));
		assertEquals("v1.0", text(about, R.id.tv_about_us_version));

		// 取消不退出，确定后退出并回到首页
		click(a, R.id.rl_setting_exit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_loginout_cancel).performClick();
		assertFalse(dialog.isShowing());
		// Cancel closes the dialog and queues no request tagged loginout.
		assertFalse(TestSupport.queued("loginout"));
		click(a, R.id.rl_setting_exit);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_loginout_sure).performClick();
		waitStarted(a, HomeActivity.class);
		assertEquals(1, hits("/open/loginout"));
		assertNull(MyApplication.userInfoSp.getString("mobile", null));
		// The server has blanked the old token, so it no longer maps to a user.
		assertEquals("", server.tokens.get(token));

		// 退出后该token在签名页面上得到300，回到登录
		PassengerTransferRankingActivity p = start(PassengerTransferRankingActivity.class);
		waitStarted(p, LoginActivity.class);
	}

	private static void write(File f, int size) throws IOException {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes size zero bytes; only the length matters to the cache count.
			out.write(new byte[size]);
		}
	}

	@Test
	public void feedbackChecksTextAndSendsType() {
		TestSupport.loginAs(server, "13800000007", "secret1");
		FeedBackActivity a = start(FeedBackActivity.class);
		click(a, R.id.tv_feedback_commit);
		assertEquals("请输入反馈内容", TestSupport.lastToast());
		assertEquals(0, hits("/open/feedback"));
		// The business row selects feedback type "1", which the server records as the second
		// field.
		click(a, R.id.ll_feedback_business);
		type(a, R.id.et_feedback_content, "合作 & 建议");
		click(a, R.id.tv_feedback_commit);
		waitToast("反馈成功");
		assertTrue(a.isFinishing());
		// The newest feedback entry holds the mobile, the type and the content, in that order.
		String[] f = server.feedbacks.get(server.feedbacks.size() - 1);
		assertEquals("13800000007", f[0]);
		assertEquals("1", f[1]);
		// Content with & and Chinese text arrives unchanged, so the form encoding carries it
		// through both ways.
		assertEquals("合作 & 建议", f[2]);
	}
}
