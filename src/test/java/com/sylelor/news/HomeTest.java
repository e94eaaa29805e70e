/*
 * Covers app start-up: the guide on first launch, the splash screen's requests and three-second
 * delay, the version-check branches and APK download, the test-flag and offline paths, and the
 * home tabs with their paged articles and column popup. A stub ApiServer runs per test and records
 * request paths in hits, which the tests use to prove which requests ran and in what order.
 * Helpers clear the first-run flag, build a splash screen, click views inside dialogs, wait for a
 * newly shown dialog, and read tab names and the article titles of a pager page.
 */
package com.sylelor.news;

import static com.sylelor.news.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sylelor.news.activity.GuideActivity;
import com.sylelor.news.activity.HomeActivity;
import com.sylelor.news.activity.SplashActivity;
import com.sylelor.news.config.MyApplication;
import com.sylelor.news.fragment.HomeTabFragment;
import com.sylelor.news.stub.ApiServer;
import com.sylelor.news.tools.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private ApiServer server;

	@Before
	public void setUp() {
		server = startServer();
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void notFirst() {
		// Clearing isFirst in the "config" preferences makes the splash screen skip the guide and
		// start its version check.
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
	}

	private static SplashActivity splash() {
		// setup() runs create, start and resume, so the splash screen's start-up logic has already
		// run when this returns.
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		// Idling the main looper runs work posted by the click before the test goes on to its next
		// check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** a dialog other than the given one has been shown */
	private static Dialog newDialog(Dialog old) {
		// Comparing with the earlier dialog tells a new dialog from the one already shown; passing
		// null accepts any dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != old);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void guideOnFirstStartThenSplash() {
		SplashActivity first = splash();
		assertEquals(GuideActivity.class.getName(), nextStarted(first).getComponent().getClassName());
		assertTrue(first.isFinishing());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.tv_guide_start).performClick();
		assertFalse(app().getSharedPreferences("config", 0).getBoolean("isFirst", true));
		assertEquals(SplashActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());
		SplashActivity again = splash();
		// The guide cleared the first-run flag, so this splash screen checks the version instead
		// of opening the guide, and nothing has started yet because the move to home waits out its
		// delay.
		waitFor(() -> server.hits.contains("/version"));
		assertNull(nextStarted(again));
	}

	@Test
	public void splashGoesHomeAfterThreeSeconds() {
		notFirst();
		SplashActivity s = splash();
		waitFor(() -> MyApplication.user.getString("token", null) != null);
		// The exact list proves the order: version check, keepline, then token request.
		assertEquals(Arrays.asList("/version", "/open/keepline", "/open/auth"), server.hits);
		assertEquals(server.domain(), MyApplication.domain.getString("domain", null));
		// The app's real time has been set from the server's clock, with at most a second of
		// drift.
		assertTrue(Math.abs(Tools.getRealTime() - server.now()) <= 1);
		assertEquals(server.downLink, MyApplication.domain.getString("down_link", null));
		assertEquals("", server.tokens.get(MyApplication.user.getString("token", null)));
		// At 2900 ms nothing has started; the extra 100 ms reaches the 3000 ms delay and opens
		// HomeActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(nextStarted(s));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(HomeActivity.class.getName(), nextStarted(s).getComponent().getClassName());
		assertTrue(s.isFinishing());
		// 已有token时不再获取
		server.hits.clear();
		SplashActivity s2 = splash();
		// The main looper is advanced inside the poll because the delayed move to home and the
		// background responses interleave; each pass gives both another chance.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			return shadowOf(s2).peekNextStartedActivity() != null;
		});
		assertEquals(HomeActivity.class.getName(), nextStarted(s2).getComponent().getClassName());
		// A stored token means no new token request is made.
		assertFalse(server.hits.contains("/open/auth"));
	}

	@Test
	public void splashVersionBranches() {
		notFirst();
		// A raised minor number makes the splash screen find an update; each section below changes
		// type, msg or min_minor to reach another branch.
		server.version.minor = "1";
		// 0: 提示后继续
		server.version.info = "有新版本了";
		splash();
		waitFor(() -> server.hits.contains("/open/keepline"));
		assertEquals("有新版本了", lastToast());
		// 服务器消息，确定后弹出版本对话框，继续使用后继续
		server.hits.clear();
		server.version.type = "1";
		server.version.msg = "系统维护通知";
		server.version.url = "新版说明";
		splash();
		Dialog msg = newDialog(null);
		assertEquals("系统维护通知", ((TextView) msg.findViewById(R.id.tv_service_error)).getText().toString());
		click(msg, R.id.tv_service_error_sure);
		Dialog version = newDialog(msg);
		assertEquals("新版说明", ((TextView) version.findViewById(R.id.tv_version_url)).getText().toString());
		// keepline stays unrequested while the version dialog is open, so start-up waits for the
		// user's choice.
		assertFalse(server.hits.contains("/open/keepline"));
		click(version, R.id.tv_version_continue);
		assertFalse(version.isShowing());
		waitFor(() -> server.hits.contains("/open/keepline"));
		// 最低版本高于当前版本：继续使用后提示失效并关闭
		server.hits.clear();
		server.version.msg = "";
		// A raised min_minor means the installed version is no longer allowed, so choosing
		// continue leads to the expired dialog and closes the splash screen instead of going on.
		server.version.min_minor = "1";
		SplashActivity s = splash();
		version = newDialog(version);
		click(version, R.id.tv_version_continue);
		Dialog expired = ShadowDialog.getLatestDialog();
		assertEquals("当前版本已失效,请更新后使用!",
				((TextView) expired.findViewById(R.id.tv_service_error)).getText().toString());
		click(expired, R.id.tv_service_error_sure);
		assertTrue(s.isFinishing());
		assertFalse(server.hits.contains("/open/keepline"));
		// 2: 强制下载
		server.version.type = "2";
		splash();
		// Type "2" skips the choice and goes straight to a progress dialog that downloads the APK.
		assertTrue(newDialog(expired) instanceof ProgressDialog);
		waitFor(() -> server.hits.contains("/download/news.apk"));
	}

	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		notFirst();
		server.version.minor = "1";
		server.version.type = "1";
		SplashActivity s = splash();
		Dialog version = newDialog(null);
		click(version, R.id.tv_version_update);
		assertFalse(version.isShowing());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent install = nextStarted(s);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file's bytes must equal the stub's APK, which proves the whole download
		// was written to the path handed to the installer.
		assertArrayEquals(ApiServer.APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void testFlagAndNoNetwork() throws Exception {
		notFirst();
		// A flag file on external storage makes the app use /version_test instead of /version.
		new File(Environment.getExternalStorageDirectory(), Tools.TEST_FLAG_FILE).createNewFile();
		splash();
		waitFor(() -> server.hits.contains("/open/auth"));
		assertEquals("/version_test", server.hits.get(0));
		assertFalse(server.hits.contains("/version"));

		server.hits.clear();
		setNetwork(null);
		splash();
		// The offline toast is checked right away because it is shown during start-up, before any
		// request.
		assertEquals(app().getString(R.string.no_network_prompt), lastToast());
		// A short sleep and an idle give any background request time to show up in hits before the
		// check that none ran.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.hits.isEmpty());
	}

	/** 标签文字 */
	static List<String> tabs(Activity home) {
		// The indicator's first child holds one TextView per tab, in tab order.
		ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tp_home_indicator)).getChildAt(0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			names.add(((TextView) strip.getChildAt(i)).getText().toString());
		}
		return names;
	}

	/** 某一页列出的文章标题，未加载时为空 */
	static List<String> titles(HomeActivity home, int page) {
		ViewPager vp = (ViewPager) home.findViewById(R.id.vp_home_viewpager);
		List<String> titles = new ArrayList<String>();
		android.support.v4.app.Fragment f = home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + vp.getId() + ":" + page);
		// A page that has not been created, or has no view yet, yields no list and so an empty
		// result.
		ListView lv = f == null || f.getView() == null ? null : ((PullToRefreshListView) f.getView().findViewById(R.id.ptlv_home_tab)).getRefreshableView();
		for (int i = 0; lv != null && lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			// Null items are skipped so only article titles are counted.
			if (lv.getAdapter().getItem(i) != null) {
				titles.add((String) lv.getAdapter().getItem(i));
			}
		}
		return titles;
	}

	@Test
	public void homeTabsPopupAndArticles() {
		prepareApp(server);
		// 推荐栏目共11篇
		JsonArray articles = server.seed.getAsJsonArray("articles");
		// Eight copies of the first seeded article with ids "901" to "908" bring the recommend
		// column to 11, so its first page is full at 10 and one more arrives on the next page.
		for (int i = 1; i <= 8; i++) {
			JsonObject a = articles.get(0).getAsJsonObject().deepCopy();
			a.addProperty("_id", "90" + i);
			a.addProperty("title", "更多文章" + i);
			articles.add(a);
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> !titles(home, 0).isEmpty());
		assertEquals(Arrays.asList("推荐", "科技", "生活"), tabs(home));
		assertEquals(10, titles(home, 0).size());
		assertEquals(Arrays.asList("今日要闻：城市新地铁线路开通", "周末天气：晴转多云", "春季旅游推荐路线"),
				titles(home, 0).subList(0, 3));
		// 上拉加载第二页并接在后面，空页提示没有更多
		ViewPager vp = (ViewPager) home.findViewById(R.id.vp_home_viewpager);
		HomeTabFragment tab = (HomeTabFragment) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + vp.getId() + ":0");
		PullToRefreshListView ptlv = (PullToRefreshListView) tab.getView().findViewById(R.id.ptlv_home_tab);
		// 断网上拉：结束上拉，不跳页
		NetworkInfo net = setNetwork(null);
		pull(tab, ptlv);
		assertFalse(ptlv.isRefreshing());
		setNetwork(net);
		tab.onRefresh(ptlv);
		waitFor(() -> titles(home, 0).size() == 11);
		// The last copy lands at index 10, showing the second page is appended after the first
		// rather than replacing it.
		assertEquals("更多文章8", titles(home, 0).get(10));
		// A third call gets an empty page: the toast appears and the list keeps its 11 titles.
		tab.onRefresh(ptlv);
		waitFor(() -> app().getString(R.string.no_more_data).equals(lastToast()));
		assertEquals(11, titles(home, 0).size());

		home.findViewById(R.id.iv_home_img).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView gv = (GridView) popup.getContentView().findViewById(R.id.gv_home_pop);
		assertEquals(3, gv.getAdapter().getCount());
		// Choosing position 2 in the popup grid moves the pager to the third column and closes the
		// popup.
		gv.performItemClick(null, 2, 2);
		assertEquals(2, vp.getCurrentItem());
		waitFor(() -> !titles(home, 2).isEmpty());
		assertEquals(Arrays.asList("家常菜的十个小技巧", "每天散步半小时的好处"), titles(home, 2));
		assertFalse(popup.isShowing());
		// 点了另一个标签后再打开，标红的是正在显示的栏目
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.tp_home_indicator)).getChildAt(0)).getChildAt(1).performClick();
		home.findViewById(R.id.iv_home_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int red = app().getResources().getColor(R.color.tab_title_red);
		// The same grid object is read after reopening, and the red colour has moved to the column
		// of the tab clicked last, index 1.
		assertEquals(red, ((TextView) gv.getChildAt(1).findViewById(R.id.tv_home_pop_name)).getCurrentTextColor());
		assertNotEquals(red, ((TextView) gv.getChildAt(2).findViewById(R.id.tv_home_pop_name)).getCurrentTextColor());
	}
}
