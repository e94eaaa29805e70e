/*
 * A manually run Robolectric test that plays through app start against a local ApiServer. It
 * launches whatever activity the manifest marks as the launcher, waits for startup to obtain a
 * token, and moves the main looper forward so the delayed move to the next screen happens. It then
 * opens HomeActivity with that intent and prints the category tabs and the first tab's titles
 * using HomeTest's helpers. It prints results and asserts nothing.
 */
package com.sylelor.news;

import static com.sylelor.news.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sylelor.news.activity.HomeActivity;
import com.sylelor.news.config.MyApplication;
import com.sylelor.news.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * 手动运行：mvn -B test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false
 * 启动替身服务器和清单里的启动页，跑到首页后打印分类栏目和第一个栏目的文章标题
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
	@Test
	public void run() throws Exception {
		ApiServer server = startServer();
		try {
			Context app = RuntimeEnvironment.getApplication();
			// Stores isFirst as false in the config preferences before launch, so startup takes
			// the path for a run that is not the first.
			app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			System.out.println("启动: " + launcher.getSimpleName());
			Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
			// The token appears once the startup request has been answered.
			waitFor(() -> MyApplication.user.getString("token", null) != null);
			// Advances the paused main looper by three seconds, so delayed posts run and the next
			// activity is started.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = nextStarted(splash);
			System.out.println("服务器请求: " + server.hits);
			System.out.println("打开: " + next.getComponent().getShortClassName());
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
			waitFor(() -> !HomeTest.titles(home, 0).isEmpty());
			System.out.println("分类栏目: " + HomeTest.tabs(home));
			for (String title : HomeTest.titles(home, 0)) {
				System.out.println("  " + title);
			}
		} finally {
			// The server is stopped even if a wait or a launch step throws.
			stopServer(server);
		}
	}
}
