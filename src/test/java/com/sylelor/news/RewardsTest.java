/*
 * Robolectric tests for the reward screens: sign calendar, daily red packets, message center, the
 * small dialogs and an expired login. Each server-backed test starts a fresh ApiServer and logs in
 * a new user through TestSupport, which writes the preferences the activities read. The activity's
 * requests then reach that server, and waitFor pumps the main looper until the answer has changed
 * the views. tearDown stops the server and clears the proxy properties after every test.
 */
package com.sylelor.news;

import static com.sylelor.news.TestSupport.lastToast;
import static com.sylelor.news.TestSupport.loginAs;
import static com.sylelor.news.TestSupport.nextStarted;
import static com.sylelor.news.TestSupport.startServer;
import static com.sylelor.news.TestSupport.stopServer;
import static com.sylelor.news.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylelor.news.activity.DailyRedActivity;
import com.sylelor.news.activity.LoginActivity;
import com.sylelor.news.activity.MessageCenterActivity;
import com.sylelor.news.activity.SignActivity;
import com.sylelor.news.config.MyApplication;
import com.sylelor.news.dialog.DownUcDialog;
import com.sylelor.news.dialog.RedDialog;
import com.sylelor.news.dialog.ServiceErrorDialog;
import com.sylelor.news.stub.ApiServer;
import com.sylelor.news.stub.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
	/**
	 * Kept in a field so tearDown can stop it; it stays null in dialogsReportTappedButton, which
	 * stopServer accepts.
	 */
	private ApiServer s;

	@After
	public void tearDown() {
		stopServer(s);
	}

	/** the month grid marks signed days; one sign credits the reward, a second tap is refused */
	@Test
	public void signMarksDaysAndRewardsOnce() {
		s = startServer();
		User u = loginAs(s, "13800000001", "123456");
		LocalDate today = LocalDate.now();
		// Picks a signed day other than today so the two cells differ. On the 15th, day 1 is
		// marked; on the 1st, day 2 is used instead.
		int signed = today.getDayOfMonth() == 1 ? 2 : 1;
		// Stored as yyyyMMdd, the same form ApiServer's today() writes and signlog matches by
		// prefix.
		u.signDays.add(today.withDayOfMonth(signed).format(DateTimeFormatter.BASIC_ISO_DATE));
		SignActivity a = Robolectric.buildActivity(SignActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.gv_sign_calendar);
		waitFor(() -> grid.getAdapter() != null);
		// One cell per day with no leading blanks, so April gives 30 cells.
		assertEquals(today.lengthOfMonth(), grid.getAdapter().getCount());
		assertTrue(day(grid, signed).isSelected());
		assertFalse(day(grid, today.getDayOfMonth()).isSelected());

		TextView bt = a.findViewById(R.id.tv_sign);
		bt.performClick();
		// The button text only changes after the sign answer arrives; ApiServer replies 201 and
		// credits SIGN_REWARD.
		waitFor(() -> "今日已签到".equals(bt.getText().toString()));
		assertTrue(day(grid, today.getDayOfMonth()).isSelected());
		assertTrue(u.money > 0);
		// The user starts at 0 on a fresh server, so after one sign both the server balance and
		// the stored "money" must read "0.10".
		assertEquals(String.format(Locale.US, "%.2f", u.money), MyApplication.userInfoSp.getString("money", null));
		// No wait is needed here: the refusal toast is asserted at once, and the hit count below
		// proves the second tap sent no request.
		bt.performClick();
		assertEquals("今日已签到", lastToast());
		assertEquals(1, Collections.frequency(s.hits, "/open/sign"));
	}

	/**
	 * Cell position is day - 1. A null convertView builds a fresh row, so its selected state comes
	 * from the adapter's data rather than a recycled view.
	 */
	private View day(GridView grid, int day) {
		return grid.getAdapter().getView(day - 1, null, grid).findViewById(R.id.tv_sign_log_item);
	}

	/** the packets are listed; claiming one credits it and RedDialog reveals the amount */
	@Test
	public void dailyRedClaimRevealsAmount() {
		s = startServer();
		User u = loginAs(s, "13800000002", "123456");
		DailyRedActivity a = Robolectric.buildActivity(DailyRedActivity.class).setup().get();
		View row = firstRed(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_daily_red_prompt).getVisibility());
		assertEquals("早安红包", ((TextView) row.findViewById(R.id.tv_daily_red_title)).getText().toString());

		// The dialog is created only after the claim request answers, hence the wait.
		row.findViewById(R.id.tv_daily_red_get).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		TextView money = d.findViewById(R.id.tv_red_dialog_money);
		assertEquals("早安红包", ((TextView) d.findViewById(R.id.tv_red_dialog_title)).getText().toString());
		// Before the button is tapped, the dialog shows the placeholder text; the tap replaces it
		// with the credited amount from the claim answer.
		assertEquals("随机金额", money.getText().toString());
		d.findViewById(R.id.tv_red_dialog_bt).performClick();
		assertEquals("0.50", money.getText().toString());
		assertEquals(0.5, u.money, 0.001);
		d.findViewById(R.id.iv_red_dialog_delete).performClick();
		assertFalse(d.isShowing());

		// The server keys claims by mobile#packet id and day, so a second claim of the same packet
		// gets 202 "今日已领取" and the balance stays 0.50.
		row.findViewById(R.id.tv_daily_red_get).performClick();
		waitFor(() -> "今日已领取".equals(lastToast()));
		assertEquals(0.5, u.money, 0.001);
	}

	private View firstRed(DailyRedActivity a) {
		ListView list = a.findViewById(R.id.mlv_daily_red_list);
		waitFor(() -> list.getAdapter() != null);
		// The seed must list exactly three packets; row 0 is the one both claim tests use.
		assertEquals(3, list.getAdapter().getCount());
		return list.getAdapter().getView(0, null, list);
	}

	/** type "1" notices go to the informed tab, the others to the notice tab */
	@Test
	public void messageCenterSplitsNotices() {
		s = startServer();
		loginAs(s, "13800000003", "123456");
		MessageCenterActivity a = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		ViewPager vp = a.findViewById(R.id.vp_message_center);
		// Waits until the adapter exists and the second tab's fragment has a view, so both tabs'
		// lists can be read.
		waitFor(() -> vp.getAdapter() != null && ((FragmentPagerAdapter) vp.getAdapter()).getItem(1).getView() != null);
		FragmentPagerAdapter pa = (FragmentPagerAdapter) vp.getAdapter();
		// Notices whose type is not "1" land on tab 0 in server order; the single type "1" notice
		// goes to tab 1.
		assertEquals(List.of("系统通知", "提现通知"), rows(pa.getItem(0), R.id.tv_notice_title));
		assertEquals(List.of("活动公告"), rows(pa.getItem(1), R.id.tv_notice_title));
		assertEquals(List.of("邀请好友注册，好友阅读文章你也有收益。"), rows(pa.getItem(1), R.id.tv_notice_content));
		// The right-hand header button switches the pager to the second tab.
		a.findViewById(R.id.tv_top_common_right).performClick();
		assertEquals(1, vp.getCurrentItem());
	}

	/**
	 * Reads the text of view id from every row of the fragment's lv_notice in adapter order; the
	 * fragment must already have a view.
	 */
	private List<String> rows(Fragment f, int id) {
		ListView lv = f.getView().findViewById(R.id.lv_notice);
		String[] t = new String[lv.getAdapter().getCount()];
		for (int i = 0; i < t.length; i++) {
			t[i] = ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
		}
		return List.of(t);
	}

	/** each dialog shows its layout and reports the button tapped */
	@Test
	public void dialogsReportTappedButton() {
		// A bare Activity is enough because the dialogs make no requests, so no server is started.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the lambdas write the result. Each dialog adds its own offset
		// (0, 10, 20), so a value such as 21 means RedDialog's button 1.
		int[] tapped = { -1 };
		Dialog d = DownUcDialog.showSheet(a, w -> tapped[0] = w, null);
		d.findViewById(R.id.tv_down_uc).performClick();
		assertEquals(0, tapped[0]);
		assertFalse(d.isShowing());

		d = ServiceErrorDialog.showSheet(a, w -> tapped[0] = 10 + w, null, "服务器维护中");
		assertEquals("服务器维护中", ((TextView) d.findViewById(R.id.tv_service_error)).getText().toString());
		d.findViewById(R.id.tv_service_error_sure).performClick();
		assertEquals(10, tapped[0]);
		assertFalse(d.isShowing());

		// In RedDialog the main button reports 1 (giving 21) and the close icon reports 0 (giving
		// 20).
		d = RedDialog.showSheet(a, w -> tapped[0] = 20 + w, null, "0.50", "早安红包", "随机金额");
		d.findViewById(R.id.tv_red_dialog_bt).performClick();
		assertEquals(21, tapped[0]);
		d.findViewById(R.id.iv_red_dialog_delete).performClick();
		assertEquals(20, tapped[0]);
	}

	/** a claim with an expired login clears the stored user and opens login */
	@Test
	public void expiredLoginOnClaimOpensLogin() {
		s = startServer();
		loginAs(s, "13800000004", "123456");
		DailyRedActivity a = Robolectric.buildActivity(DailyRedActivity.class).setup().get();
		View row = firstRed(a);
		// Rebinding the token to "" makes the server find no user. Because redbagslog needs a
		// logged-in user, the claim answers 300 "认证过期".
		s.tokens.put(MyApplication.user.getString("token", null), "");
		row.findViewById(R.id.tv_daily_red_get).performClick();
		// On a 300 answer the app finishes this activity, clears the stored mobile and starts
		// LoginActivity, which the next lines check.
		waitFor(a::isFinishing);
		assertNull(MyApplication.userInfoSp.getString("mobile", null));
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}
}
