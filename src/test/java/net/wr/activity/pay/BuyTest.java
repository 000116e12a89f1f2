/*
 * Buys product 11 through the home page's buy button. openBuy signs in and waits until the submit
 * button has a listener, chooseCard picks the only bound card from the drop-down list, and
 * assertNewestTender checks the store under its lock. A person with a bound card confirms in
 * BuyBindConfirm. A person without one enters card details in BuyConfirmActivity, which binds that
 * card along with the purchase.
 */
package net.wr.activity.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import net.wr.AppTest;
import net.wr.main.activity.MainActivity;
import net.wr.wallect.R;

import org.junit.Test;

import stubserver.Store;

public class BuyTest extends AppTest {

	/** 登录后从首页的“立即购买”进入第11期的购买页，等它载入 */
	private BuyActivity openBuy(String phone) throws Exception {
		final MainActivity main = next(launch(), MainActivity.class);
		signIn(main, phone, PASSWORD);
		// The home product name is filled only after the product data arrives, which is when the
		// buy button is ready.
		waitFor(() -> text(main, R.id.home_product_name).length() > 0);
		click(main, R.id.home_buy_btn);
		final BuyActivity buy = next(main, BuyActivity.class);
		waitFor(() -> buy.findViewById(R.id.buy_submit_btn).hasOnClickListeners()); // 银行卡加载完才可提交
		return buy;
	}

	private static void chooseCard(BuyActivity buy) {
		click(buy, R.id.buy_choose_method_id);
		ListView banks = (ListView) buy.findViewById(R.id.bank_choose);
		assertTrue(shown(banks));
		shadowOf(banks).populateItems();
		// The person has one bound card, labelled with its bank and last four digits.
		assertEquals(1, banks.getCount());
		assertEquals("工商银行(3445)", ((TextView) banks.getChildAt(0).findViewById(R.id.bank_choose_tv)).getText().toString());
		shadowOf(banks).performItemClick(0);
		// Selecting a card hides the list and shows the choice on the page.
		assertFalse(shown(banks));
		assertEquals("工商银行(3445)", text(buy, R.id.pay_bank_name));
	}

	/** 产品的购买记录与此人的投资记录中最新的一笔 */
	private void assertNewestTender(String phone, long account, long available) {
		synchronized (server.store) {
			Store.User u = server.store.user(phone);
			// Index 0 is taken as the newest tender of product 11. It must be the same object as
			// this person's newest tender, and the available amount must have fallen by the
			// purchase.
			Store.Tender t = server.store.tendersOf(null, 11).get(0);
			assertEquals(account, t.account);
			assertEquals(t, server.store.tendersOf(u.id, null).get(0));
			assertEquals(available, server.store.product(11).available);
		}
	}

	@Test
	public void buyWithTheBoundCard() throws Exception {
		BuyActivity buy = openBuy(PHONE);
		assertEquals("稳盈宝 第11期 8.5% 60", text(buy, R.id.buy_product_name) + " " + text(buy, R.id.buy_product_interest)
				+ " " + text(buy, R.id.buy_deadline));
		assertEquals(server.store.product(11).qxDate.toString(), text(buy, R.id.buy_interestData_tv)); // 起息日
		type(buy, R.id.buy_money_et, "1000");
		// 1000 × 60 × 8.5 = 510000, and 510000 / 100 / 365 ≈ 13.97.
		assertEquals("13.97元", text(buy, R.id.expect_income_tv)); // 1000 × 60 × 8.5 / 100 / 365
		click(buy, R.id.agreement);
		BuyAgreementActivity agreement = next(buy, BuyAgreementActivity.class);
		assertEquals("购买协议", text(agreement, R.id.title_txt));
		assertNotNull(shadowOf((WebView) agreement.findViewById(R.id.register_wv)).getLastLoadedUrl());
		chooseCard(buy);
		click(buy, R.id.buy_submit_btn);
		final BuyBindConfirm confirm = next(buy, BuyBindConfirm.class);
		assertEquals("稳盈宝 第11期 1000", text(confirm, R.id.confirm_product_name) + " " + text(confirm, R.id.confirm_buy_money));
		click(confirm, R.id.confirm_submit_btn);
		expectToast("投资成功");
		assertTrue(confirm.isFinishing());
		// The available amount drops from 130000 by 1000 to 129000.
		assertNewestTender(PHONE, 1000, 129000);
		synchronized (server.store) {
			// The full card number must not appear in the log.
			notLogged(server.store.cardsOf(server.store.user(PHONE).id).get(0).account);
		}
	}

	@Test
	public void buyFormRefusesMissingCardAndBadAmounts() throws Exception {
		BuyActivity buy = openBuy(PHONE);
		click(buy, R.id.buy_submit_btn);
		// Without a chosen card, the form refuses before it checks the amount.
		expectToast("请选择支付方式");
		chooseCard(buy);
		// Each case breaks one rule, in order: empty, below the 100 starting amount, not a
		// multiple of 100, and more than the 130000 still available.
		String[][] cases = { { "", "请填写购买金额" }, { "50", "购买金额不能小于起投金额" }, { "150", "购买金额必须为100的整数倍" },
				{ "130100", "剩余可购买金额不足" } };
		for (String[] c : cases) {
			type(buy, R.id.buy_money_et, c[0]);
			click(buy, R.id.buy_submit_btn);
			expectToast(c[1]);
		}
		assertFalse(buy.isFinishing());
		// None of the refusals starts a page or changes the product's available amount.
		assertNull(shadowOf(buy).getNextStartedActivity());
		synchronized (server.store) {
			assertEquals(130000, server.store.product(11).available);
		}
		click(buy, R.id.left_btn);
		assertTrue(buy.isFinishing());
	}

	@Test
	public void firstPurchaseBindsTheCardEntered() throws Exception {
		addUser("13700001111"); // 一个还没有卡的人
		BuyActivity buy = openBuy("13700001111");
		// Without a card there is nothing to choose, so the choice row is hidden and submit goes
		// to the page that takes card details.
		assertFalse(shown(buy.findViewById(R.id.buy_choose_method_id)));
		type(buy, R.id.buy_money_et, "200");
		click(buy, R.id.buy_submit_btn);
		final BuyConfirmActivity confirm = next(buy, BuyConfirmActivity.class);
		assertTrue(shown(confirm.findViewById(R.id.confirm_card_ll)));
		type(confirm, R.id.confirm_real_name, "王芳");
		type(confirm, R.id.confirm_real_card, "11010119900101123");
		type(confirm, R.id.confirm_account, "6227000012345678901");
		type(confirm, R.id.confirm_bank, "建设银行");
		click(confirm, R.id.confirm_submit_btn);
		// The id number has 17 digits and is refused, and the page stays open until an 18-digit
		// one is given.
		expectToast("身份证号格式不正确");
		assertFalse(confirm.isFinishing());
		type(confirm, R.id.confirm_real_card, "110101199001011234");
		click(confirm, R.id.confirm_submit_btn);
		expectToast("投资成功");
		assertTrue(confirm.isFinishing());
		// 130000 less 200 gives 129800.
		assertNewestTender("13700001111", 200, 129800);
		synchronized (server.store) {
			Store.Card c = server.store.cardsOf(server.store.user("13700001111").id).get(0);
			// The store keeps the bank as a code rather than the name typed in.
			assertEquals("王芳 CCB 6227000012345678901", c.realName + " " + c.bank + " " + c.account);
		}
	}
}
