/*
 * Drives the earnings screens (withdrawal, withdrawal records, invited friends, cumulative income
 * tabs and the income ranking) under Robolectric against a stub ApiServer that is started fresh
 * before each test and stopped after it. Each test seeds the stub's User, launches an activity and
 * polls with waitFor until asynchronous responses reach views, SharedPreferences or the stub's own
 * state. The private helpers unwrap the adapter behind a PullToRefreshListView so rows can be
 * counted and rendered. failRequests points the app's base address at a missing path so later
 * requests fail until the caller restores the returned value.
 */
package com.sylelor.news;

import static com.sylelor.news.TestSupport.click;
import static com.sylelor.news.TestSupport.lastToast;
import static com.sylelor.news.TestSupport.loginAs;
import static com.sylelor.news.TestSupport.nextStarted;
import static com.sylelor.news.TestSupport.pull;
import static com.sylelor.news.TestSupport.queued;
import static com.sylelor.news.TestSupport.setNetwork;
import static com.sylelor.news.TestSupport.startServer;
import static com.sylelor.news.TestSupport.stopServer;
import static com.sylelor.news.TestSupport.text;
import static com.sylelor.news.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sylelor.news.activity.IndividualCumulativeIncomeActivity;
import com.sylelor.news.activity.InvitedFriendsActivity;
import com.sylelor.news.activity.LoginActivity;
import com.sylelor.news.activity.PassengerTransferRankingActivity;
import com.sylelor.news.activity.PresentRecordActivity;
import com.sylelor.news.activity.WithdrawalsActivity;
import com.sylelor.news.activity.WithdrawalsNextActivity;
import com.sylelor.news.config.MyApplication;
import com.sylelor.news.fragment.AccumulatedIncomeFragment;
import com.sylelor.news.stub.ApiServer;
import com.sylelor.news.stub.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class EarningsTest {
	/**
	 * A new server per test, because tests change its users, tokens and records and would
	 * otherwise leak state into each other.
	 */
	private ApiServer s;

	@Before
	public void setUp() {
		s = startServer();
	}

	@After
	public void tearDown() {
		stopServer(s);
	}

	/** balance shown, amount/password checks, bad password, withdrawal lowers the balance; 300 clears the user */
	@Test
	public void withdrawalChecksAndLowersBalance() {
		User u = loginAs(s, "13800000001", "123456");
		// The balance is set both on the stub and in the app's cache so the screen shows 25 before
		// any request; 25 lies between the 20 and 30 buttons, so 30 is refused and 20 is accepted.
		u.money = 25;
		MyApplication.instance.saveMoney("25");
		WithdrawalsActivity a = Robolectric.setupActivity(WithdrawalsActivity.class);
		assertEquals("25.00米豆", text(a, R.id.tv_withdrawals_money));
		click(a, R.id.tv_withdrawals_money30);
		assertEquals("余额不足以提现", lastToast());
		click(a, R.id.tv_withdrawals_sure);
		assertEquals("请选择提现金额", lastToast());
		click(a, R.id.tv_withdrawals_money20);
		click(a, R.id.tv_withdrawals_sure);
		assertEquals("请输入密码", lastToast());
		// A wrong password goes out first so the error path is seen before the real withdrawal;
		// its toast arrives asynchronously, hence waitFor rather than a direct assert.
		withdraw(a, "654321");
		waitFor(() -> "密码错误".equals(lastToast()));
		withdraw(a, "123456");
		// Both conditions are polled together because they come from the same response: 25 minus
		// the chosen 20 leaves "5.00" in the cache, and the activity closes.
		waitFor(() -> "5.00".equals(MyApplication.userInfoSp.getString("money", null)) && a.isFinishing());
		assertEquals("提现成功", lastToast());
		assertEquals(5, u.money, 0.001);
		assertEquals(1, u.cash.size());
		assertEquals("20.00", u.cash.get(0).money);
		// Waits until nothing tagged "user_info" is queued, so a request still pending from the
		// first withdrawal cannot run after the token change below.
		waitFor(() -> !queued("user_info"));

		// Blanking this token's entry in the stub is what makes the next withdrawal end at
		// LoginActivity with the stored mobile removed.
		s.tokens.put(MyApplication.user.getString("token", null), "");
		WithdrawalsActivity b = Robolectric.setupActivity(WithdrawalsActivity.class);
		click(b, R.id.tv_withdrawals_money10);
		withdraw(b, "123456");
		waitFor(b::isFinishing);
		assertEquals(LoginActivity.class.getName(), nextStarted(b).getComponent().getClassName());
		assertNull(MyApplication.userInfoSp.getString("mobile", null));
	}

	@Test
	public void withdrawalsNextClosesOnBack() {
		WithdrawalsNextActivity a = Robolectric.setupActivity(WithdrawalsNextActivity.class);
		click(a, R.id.iv_top_common_return);
		assertTrue(a.isFinishing());
	}

	/** records with status texts, next page on pull-up, empty first page shows ll_empty */
	@Test
	public void presentRecordsPageAndEmpty() {
		User u = loginAs(s, "13800000001", "123456");
		for (int i = 0; i < 11; i++) {
			// Status cycles "0","1","2", times are seconds 60 apart, and there are 11 records so
			// the first page holds 10 and the 11th comes only with the next page. Newest is i=10:
			// status 10%3=1, money "10.00", time 1700000000+600 s.
			u.cash.add(new User.Cash(String.valueOf(i % 3), String.valueOf(1700000000L + i * 60), i + ".00"));
		}
		PresentRecordActivity a = Robolectric.setupActivity(PresentRecordActivity.class);
		PullToRefreshListView ptlv = a.findViewById(R.id.ptlv_present_record);
		waitFor(() -> count(ptlv) == 10);
		View row = rowAt(ptlv, 0); // newest: status "1"
		assertEquals("已审核未打款", text(row, R.id.tv_record_right1));
		assertEquals("¥ 10.00", text(row, R.id.tv_record_money));
		// The record time is stored in seconds, so it appears here in milliseconds and is
		// formatted with the same pattern and the default time zone as the row.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1700000600000L)), text(row, R.id.tv_record_time));
		// Row 1 is i=9 (status 0) and row 2 is i=8 (status 2), so all three status texts are
		// covered.
		assertEquals("未审核", text(rowAt(ptlv, 1), R.id.tv_record_right1));
		assertEquals("已打款", text(rowAt(ptlv, 2), R.id.tv_record_right1));
		// 断网或出错的上拉：结束上拉，已显示的记录留着，这一页下次上拉再取
		NetworkInfo net = setNetwork(null);
		pull(a, ptlv);
		// Offline, the pull ends at once without a request, so the check needs no waitFor.
		assertFalse(ptlv.isRefreshing());
		setNetwork(net);
		String domain = failRequests();
		pull(a, ptlv);
		waitFor(() -> !ptlv.isRefreshing());
		// After a failed load the list stays visible rather than switching to the empty view.
		assertEquals(View.VISIBLE, ptlv.getVisibility());
		MyApplication.domain.edit().putString("domain", domain).commit();
		// onRefresh is called directly, once the base address is restored, to fetch the page that
		// failed; reaching 11 shows that page was not skipped.
		a.onRefresh(ptlv);
		waitFor(() -> count(ptlv) == 11);

		loginAs(s, "13800000002", "123456");
		PresentRecordActivity b = Robolectric.setupActivity(PresentRecordActivity.class);
		// A second user with no records gets the empty view and a hidden list.
		waitFor(() -> b.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, b.findViewById(R.id.ptlv_present_record).getVisibility());
	}

	/** invitees paged by 10; a later empty page keeps the rows shown */
	@Test
	public void invitedFriendsPaged() {
		User u = loginAs(s, "13800000001", "123456");
		for (int i = 0; i < 20; i++) {
			// Twenty invitees, 13900001000 to 13900001019, each tied to the logged-in user's
			// mobile; only the first is active, which gives the two status texts checked below.
			s.addUser("1390000" + (1000 + i), "123456", u.mobile).active = i == 0;
		}
		InvitedFriendsActivity a = Robolectric.setupActivity(InvitedFriendsActivity.class);
		PullToRefreshListView ptlv = a.findViewById(R.id.ptlv_invited_friends);
		waitFor(() -> count(ptlv) == 10);
		assertEquals("13900001000", text(rowAt(ptlv, 0), R.id.tv_record_time));
		assertEquals("已激活", text(rowAt(ptlv, 0), R.id.tv_record_money));
		assertEquals("未登录激活", text(rowAt(ptlv, 1), R.id.tv_record_money));
		// 断网时上拉不跳页；出错时已显示的好友留着
		NetworkInfo net = setNetwork(null);
		// If the offline call advanced the page, the following online call would load page 3 and
		// the count would never reach 20.
		a.onRefresh(ptlv);
		setNetwork(net);
		a.onRefresh(ptlv);
		waitFor(() -> count(ptlv) == 20);
		String domain = failRequests();
		a.onRefresh(ptlv);
		waitFor(() -> a.getString(R.string.error).equals(lastToast()));
		MyApplication.domain.edit().putString("domain", domain).commit();
		a.onRefresh(ptlv);
		// After the error, the restored call gets an empty third page, so the toast appears while
		// the 20 rows already shown stay.
		waitFor(() -> "没有更多数据了".equals(lastToast()));
		assertEquals(20, count(ptlv));
		assertEquals(View.VISIBLE, ptlv.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_empty).getVisibility());
	}

	/** all income paged, invite tab only friends' income, tab switches page; 300 clears the user */
	@Test
	public void cumulativeIncomeTabs() {
		User u = loginAs(s, "13800000001", "123456");
		for (int i = 0; i < 11; i++) {
			// Only index 0 has type "2", so the invite tab gets exactly one row, "收益0"; the other
			// ten have type "3" and appear only in the all tab.
			u.income.add(new User.Income("0.10", i == 0 ? "2" : "3", "收益" + i, "1700000000"));
		}
		IndividualCumulativeIncomeActivity a = Robolectric.setupActivity(IndividualCumulativeIncomeActivity.class);
		AccumulatedIncomeFragment all = page(a, 0), invite = page(a, 1);
		PullToRefreshListView allList = all.getView().findViewById(R.id.ptlv_accumulated_income);
		PullToRefreshListView inviteList = invite.getView().findViewById(R.id.ptlv_accumulated_income);
		// The all tab is capped at 10 by paging, and the 11th record arrives only after the later
		// refresh.
		waitFor(() -> count(allList) == 10 && count(inviteList) == 1);
		assertEquals("分享文章", text(rowAt(allList, 0), R.id.tv_income_detail_type));
		assertEquals("邀请好友", text(rowAt(inviteList, 0), R.id.tv_income_detail_type));
		assertEquals("收益0", text(rowAt(inviteList, 0), R.id.tv_income_detail_content));
		NetworkInfo net = setNetwork(null);
		pull(all, allList);
		assertFalse(allList.isRefreshing());
		setNetwork(net);
		all.onRefresh(allList);
		waitFor(() -> count(allList) == 11);
		// The header's right button moves the pager to the invite page, item 1.
		click(a, R.id.tv_top_common_right);
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_cumulative_income)).getCurrentItem());

		s.tokens.put(MyApplication.user.getString("token", null), "");
		invite.onRefresh(inviteList);
		waitFor(a::isFinishing);
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertNull(MyApplication.userInfoSp.getString("mobile", null));
	}

	/** users ordered by summed income */
	@Test
	public void rankingBySummedIncome() {
		User low = loginAs(s, "13800000001", "123456");
		User high = s.addUser("13800000002", "123456", "");
		high.nickname = "状元";
		// low has one 900.00 entry; high has 600.00 and 400.00 under two types, summing to
		// 1000.00, so it ranks first even though its largest single entry is smaller.
		low.income.add(new User.Income("900.00", "3", "", "1700000000"));
		high.income.add(new User.Income("600.00", "3", "", "1700000000"));
		high.income.add(new User.Income("400.00", "4", "", "1700000000"));
		PassengerTransferRankingActivity a = Robolectric.setupActivity(PassengerTransferRankingActivity.class);
		ListView lv = a.findViewById(R.id.lv_ranking);
		waitFor(() -> lv.getAdapter() != null);
		// Rows are built straight from the adapter, so no layout pass is needed to read them.
		View first = lv.getAdapter().getView(0, null, lv), second = lv.getAdapter().getView(1, null, lv);
		assertEquals("1", text(first, R.id.tv_ranking_item_number));
		assertEquals("状元", text(first, R.id.tv_ranking_item_user));
		assertEquals("1000.00", text(first, R.id.tv_ranking_item_profit));
		assertEquals("13800000001", text(second, R.id.tv_ranking_item_user));
	}

	/** 让之后的请求都得到服务器的404，返回原来的基地址 */
	private String failRequests() {
		// The unchanged base address is read first so the caller can restore it with the returned
		// value.
		String domain = MyApplication.domain.getString("domain", null);
		// Appending "/gone" keeps the host but changes the path, so every later request fails on
		// the server until the preference is written back.
		MyApplication.domain.edit().putString("domain", domain + "/gone").commit();
		return domain;
	}

	private static void withdraw(Activity a, String pwd) {
		((EditText) a.findViewById(R.id.et_withdrawals_pwd)).setText(pwd);
		click(a, R.id.tv_withdrawals_sure);
	}

	private static ListAdapter rows(PullToRefreshListView ptlv) {
		// A list with header or footer views wraps its adapter in HeaderViewListAdapter, so the
		// wrapped one is taken to count data rows only.
		ListAdapter ad = ptlv.getRefreshableView().getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	private static int count(PullToRefreshListView ptlv) {
		// A list with no adapter yet counts as 0, so waitFor can poll before the first load
		// arrives.
		return rows(ptlv) == null ? 0 : rows(ptlv).getCount();
	}

	private static View rowAt(PullToRefreshListView ptlv, int i) {
		// Passing null as convertView makes the adapter inflate and fill a new row view.
		return rows(ptlv).getView(i, null, ptlv.getRefreshableView());
	}

	private static AccumulatedIncomeFragment page(IndividualCumulativeIncomeActivity a, int i) {
		// "android:switcher:<pager id>:<position>" is the tag a FragmentPagerAdapter gives the
		// fragment at that position.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_cumulative_income + ":" + i);
		// Waits until the fragment has built its view, since the lists are looked up inside it.
		waitFor(() -> f.getView() != null);
		return (AccumulatedIncomeFragment) f;
	}
}
