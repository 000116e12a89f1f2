/*
 * End-to-end tests of the asset tab against the stub server. Each test signs in, then checks that
 * a screen shows exactly what api returns for the same user. They cover the account totals, daily
 * earnings with their rows and empty state, the investment records with the detail screen and its
 * two tabs, and paged redemption records on pull-up and pull-down. They also check that failures
 * show a toast while the server answers 404, and the titles of three more screens.
 */
package net.wr.activity.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.chinawr.pulltorefresh.lib.PullToRefreshListView;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.wr.wallect.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class AssetTest extends AssetBase {

	@Test
	public void assetTabAndDetailShowTheAccountOfTheServer() throws Exception {
		assetTab(PHONE, PASSWORD);
		JSONObject a = (JSONObject) api("myAccount", "");
		assertEquals(a.getString("total"), text(main, R.id.asset_total_tv));
		assertEquals(a.getString("sumInterest"), text(main, R.id.asset_interest_tv));
		AssetDetailActivity d = open(R.id.asset_detail_layout, AssetDetailActivity.class);
		// The detail screen fills in after its own fetch. The wait-interest field gaining its 元
		// suffix shows that the reply has been handled, so all four fields are compared after
		// that.
		waitFor(() -> text(d, R.id.detail_wait_interest_tv).endsWith("元"));
		assertEquals(a.getString("total") + "元", text(d, R.id.detail_total_tv));
		assertEquals(a.getString("sumInterest") + "元", text(d, R.id.detail_sum_interest_tv));
		assertEquals(a.getString("waitPrincipal") + "元", text(d, R.id.detail_wait_principal_tv));
		assertEquals(a.getString("waitInterest") + "元", text(d, R.id.detail_wait_interest_tv));
	}

	@Test
	public void dailyEarningsShowOneRowPerDay() throws Exception {
		assetTab(PHONE, PASSWORD);
		JSONArray days = (JSONArray) api("interestByUser", "");
		DailyEarnActivity d = open(R.id.daily_earn_layout, DailyEarnActivity.class);
		ListView lv = d.findViewById(R.id.daily_earn_lv);
		waitFor(() -> lv.getAdapter() != null);
		// The adapter must hold one row per day returned by the server, no more and no fewer.
		assertEquals(days.length(), lv.getAdapter().getCount());
		List<String> dates = rows(lv, R.id.date), money = rows(lv, R.id.money);
		// At least two rows must be laid out, so the per-index comparison also checks row order.
		assertTrue(dates.size() > 1);
		for (int i = 0; i < dates.size(); i++) {
			JSONObject day = days.getJSONObject(i);
			// The server's ISO date is reformatted to two-digit month and day followed by 月 and 日,
			// the form each row shows.
			assertEquals(LocalDate.parse(day.getString("interestDate")).format(DateTimeFormatter.ofPattern("MM月dd日")), dates.get(i));
			assertEquals(day.getString("interest"), money.get(i));
		}
		assertEquals(((JSONObject) api("myAccount", "")).getString("sumInterest") + "元", text(d, R.id.daily_earn_tv));
	}

	@Test
	public void dailyEarningsOfAPersonWithNoneShowTheEmptyView() throws Exception {
		addUser("13700000001");
		// A user added without investments has no daily interest, so the empty view replaces the
		// list and the sum reads 0.00元.
		assetTab("13700000001", "abc12345");
		DailyEarnActivity d = open(R.id.daily_earn_layout, DailyEarnActivity.class);
		waitFor(() -> shown(d.findViewById(R.id.daily_failure_ll)));
		assertFalse(shown(d.findViewById(R.id.daily_earn_lv)));
		assertEquals("0.00元", text(d, R.id.daily_earn_tv));
	}

	@Test
	public void investRecordOpensItsDetailAndTheTakeDetailTabs() throws Exception {
		assetTab(PHONE, PASSWORD);
		JSONArray recs = (JSONArray) api("investRecordList", "");
		ReCordActivity r = open(R.id.invest_record_layout, ReCordActivity.class);
		ListView lv = ((PullToRefreshListView) r.findViewById(R.id.asset_record_listView)).getRefreshableView();
		waitFor(() -> lv.getAdapter() != null);
		// getCount includes the pull-to-refresh header rows, so they are subtracted before
		// comparing with the server's record count.
		assertEquals(recs.length(), lv.getAdapter().getCount() - lv.getHeaderViewsCount());
		JSONObject rec = recs.getJSONObject(0);
		assertEquals(rec.getString("borrowName"), rows(lv, R.id.record_name_tv).get(0));
		// While the server answers 404, a pull down must end its refresh and show the failure
		// toast. Answers are turned back on before the click because the detail screen fetches
		// too.
		serverAnswers(false);
		pullAndWait((PullToRefreshListView) r.findViewById(R.id.asset_record_listView), 100);
		expectToast("请求失败，请稍后");
		serverAnswers(true);
		// The first data row comes right after the header rows.
		lv.getChildAt(lv.getHeaderViewsCount()).performClick();
		SingleAssetActivity s = next(r, SingleAssetActivity.class);
		assertEquals(rec.getString("borrowName"), text(s, R.id.title_txt));
		waitFor(() -> text(s, R.id.state).length() > 0);
		// For example, account 100 and repaymentAccount 105.5 give the expected texts 100.00 and
		// 5.50. setScale(2) throws if a value has more than two decimals.
		BigDecimal acc = new BigDecimal(rec.getString("account")), rep = new BigDecimal(rec.getString("repaymentAccount"));
		assertEquals(acc.setScale(2).toString(), text(s, R.id.account));
		assertEquals(rep.subtract(acc).setScale(2).toString(), text(s, R.id.money));
		assertEquals(rec.getString("statusStr"), text(s, R.id.state));
		// Only the first ten characters of tenderTime are expected on screen.
		assertEquals(rec.getString("tenderTime").substring(0, 10), text(s, R.id.time));
		click(s, R.id.single_tack_btn);
		TakeDetailActivity t = next(s, TakeDetailActivity.class);
		// The take list and the return panel swap visibility on each tab button, and the screen
		// starts on the take list.
		assertTrue(shown(t.findViewById(R.id.take_money_lv)) && !shown(t.findViewById(R.id.return_money_ll)));
		click(t, R.id.return_money_btn);
		assertTrue(!shown(t.findViewById(R.id.take_money_lv)) && shown(t.findViewById(R.id.return_money_ll)));
		click(t, R.id.tack_money_btn);
		assertTrue(shown(t.findViewById(R.id.take_money_lv)) && !shown(t.findViewById(R.id.return_money_ll)));
	}

	@Test
	public void collectionRecordsAddTheNextPageOnPullUpAndStartOverOnPullDown() throws Exception {
		assetTab(PHONE, PASSWORD);
		List<String> p1 = names((JSONArray) api("collectionRecordList", ",\"page\":1")), both = new ArrayList<>(p1);
		JSONArray p2 = (JSONArray) api("collectionRecordList", ",\"page\":2");
		both.addAll(names(p2));
		// The seeded data must give twelve records over the first two pages for the paging checks
		// to mean anything.
		assertEquals(12, both.size());
		RedeptionActivity r = open(R.id.redeption_layout, RedeptionActivity.class);
		PullToRefreshListView p = r.findViewById(R.id.redeption_record_listView);
		ListView lv = p.getRefreshableView();
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(p1, rows(lv, R.id.redeption_name_tv));
		pullAndWait(p, -100);
		assertEquals(both, rows(lv, R.id.redeption_name_tv));
		// Index p1.size() is the first appended row, so its interest shows that page 2 was added
		// after page 1 in order.
		assertEquals(p2.getJSONObject(0).getString("interest"), rows(lv, R.id.redeption_interest_tv).get(p1.size()));
		pullAndWait(p, 100);
		// Pulling down starts over and shows page 1 alone again.
		assertEquals(p1, rows(lv, R.id.redeption_name_tv));
		serverAnswers(false);
		pullAndWait(p, -100);
		expectToast("请求失败，请稍后");
		serverAnswers(true);
		pullAndWait(p, -100);
		// After the failed pull-up, the next successful one still yields exactly page 1 followed
		// by page 2, so a failed load must not move the page counter.
		assertEquals(both, rows(lv, R.id.redeption_name_tv));
	}

	/** 拖动后等刷新结束 */
	private static void pullAndWait(PullToRefreshListView p, int dy) throws Exception {
		pull(p.getRefreshableView(), dy);
		// Asserting right after the drag makes a drag too short to start a refresh fail here,
		// rather than passing the wait at once.
		assertTrue(p.isRefreshing());
		waitFor(() -> !p.isRefreshing());
	}

	@Test
	public void willDuePayPasswordAndMessageCenterOpenFromTheAssetTab() throws Exception {
		assetTab(PHONE, PASSWORD);
		// Each open clicks a row on main and consumes the one intent it started, so the three
		// checks do not see each other's screens.
		assertEquals("即将到期", text(open(R.id.will_due_layout, WillDueActivity.class), R.id.title_txt));
		assertEquals("支付密码", text(open(R.id.pay_password_layout, PayPasswordActivity.class), R.id.title_txt));
		assertEquals("消息中心", text(open(R.id.asset_message_layout, MessageCenterActivity.class), R.id.title_txt));
	}

	/**
	 * Collects the borrowName of each element in array order, to compare with the row order of a
	 * list.
	 */
	private static List<String> names(JSONArray a) throws Exception {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i).getString("borrowName"));
		}
		return l;
	}
}
