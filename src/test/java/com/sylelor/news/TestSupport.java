/*
 * Helpers for the Robolectric tests. startServer routes the app's HTTP traffic to an ApiServer
 * through the JVM proxy properties. prepareApp and loginAs write the preferences a finished splash
 * and login would leave, and waitFor runs main-looper tasks until an asynchronous answer has
 * arrived. Call startServer first, because the later helpers need its domain and tokens. Always
 * call stopServer afterwards, even when no server was started.
 */
package com.sylelor.news;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sylelor.news.config.MyApplication;
import com.sylelor.news.stub.ApiServer;
import com.sylelor.news.stub.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * 测试辅助：启动接口替身服务器，并把应用的配置写成启动页跑完后的样子
 */
public final class TestSupport {
	private TestSupport() {
	}

	/** 启动替身服务器，应用的域名经代理属性指向它 */
	public static ApiServer startServer() {
		try {
			ApiServer s = ApiServer.start();
			// With these properties, plain HTTP requests from the app are sent to loopback with
			// absolute URIs, and ApiServer routes them by path.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(s.port()));
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void stopServer(ApiServer s) {
		if (s != null) {
			s.stop();
		}
		// Cleared even when s is null, so no later test is left pointed at a stopped port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** 运行主线程消息直到条件成立，10秒后失败 */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Response callbacks are posted to the main looper, so they only run on idle(). The 20
			// ms sleep gives the network thread time, and fail() throws an AssertionError that
			// ends the loop after 10 s of wall time.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** 应用的请求队列里是否还有该tag的请求(tag为null时不论tag) */
	public static boolean queued(String tag) {
		boolean[] found = new boolean[1];
		// The filter always returns false, so cancelAll only visits each queued request and
		// cancels nothing; the array lets the lambda record a match.
		MyApplication.getHttpQueues().cancelAll(r -> {
			found[0] |= tag == null || tag.equals(r.getTag());
			return false;
		});
		return found[0];
	}

	/** 启动页跑完后的配置：非首次启动、基地址、服务器时间、链接和未登录的token */
	public static void prepareApp(ApiServer s) {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirst", false).commit();
		// service_time and local_time are both in seconds and taken together, so their difference
		// equals the server's clockOffset.
		MyApplication.domain.edit().putString("domain", s.domain()).putString("service_time", s.now() + "")
				.putString("local_time", System.currentTimeMillis() / 1000 + "").putString("reg_type", s.regType)
				.putString("reg_link", s.regLink).putString("down_link", s.downLink)
				.putString("share_type", s.shareType).commit();
		// An unbound token, like the one auth hands out before login; it is replaced by loginAs.
		MyApplication.user.edit().putString("token", s.newToken()).commit();
	}

	/** 注册(已有则沿用)并登录该用户，像登录页一样保存用户信息 */
	public static User loginAs(ApiServer s, String mobile, String password) {
		prepareApp(s);
		// An existing user is reused, so repeated logins keep its balance and records; a new one
		// gets no inviter.
		User u = s.users.containsKey(mobile) ? s.users.get(mobile) : s.addUser(mobile, password, "");
		u.active = true;
		// loginToken binds a fresh token to the mobile directly, skipping the /open/login request
		// and its password hash.
		MyApplication.user.edit().putString("token", s.loginToken(mobile))
				.putString("curr_time", System.currentTimeMillis() + "").commit();
		MyApplication.userInfoSp.edit().putString("nickname", u.nickname).putString("gender", u.gender)
				.putString("mobile", u.mobile).putString("alipay", u.alipay)
				.putString("money", String.format(Locale.US, "%.2f", u.money)).commit();
		return u;
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** 设置当前网络(null为断网)，返回原来的 */
	public static NetworkInfo setNetwork(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The previous network is returned so the caller can restore it afterwards.
		NetworkInfo old = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return old;
	}

	/** 像手指上拉松开一样：列表进入刷新状态，再调页面的监听 */
	public static void pull(PullToRefreshBase.OnRefreshListener<ListView> listener, PullToRefreshListView ptlv) {
		ptlv.setRefreshing(false);
		listener.onRefresh(ptlv);
	}
}
