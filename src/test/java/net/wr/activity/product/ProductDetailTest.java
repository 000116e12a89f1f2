/*
 * Opens a product detail page from the home tab and from the product list, and checks what it
 * shows against the stub server's data. From ProductBuyDetail the test reaches the calculator
 * dialog, the description page, the guarantee page and the tender list. Each of these loads
 * asynchronously, so the test waits for a field or an adapter before asserting. The helpers wait
 * for the detail figures, read a list row after Robolectric populates it, and run the calculator
 * with given inputs.
 */
package net.wr.activity.product;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chinawr.pulltorefresh.lib.PullToRefreshListView;

import java.time.LocalDate;

import net.wr.AppTest;
import net.wr.main.activity.MainActivity;
import net.wr.wallect.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProductDetailTest extends AppTest {

	private static ProductBuyDetail loaded(final ProductBuyDetail d) throws Exception {
		// A non-empty available amount marks the detail data as loaded.
		waitFor(() -> text(d, R.id.product_enable_sell).length() > 0);
		return d;
	}

	private static String row(ListView lv, int pos, int id) {
		// ListView children exist only after populateItems, so getChildAt would find no row
		// without it.
		shadowOf(lv).populateItems();
		return ((TextView) lv.getChildAt(pos).findViewById(id)).getText().toString();
	}

	private static String calculate(Dialog cal, String money, String days) {
		((TextView) cal.findViewById(R.id.et_money)).setText(money);
		((TextView) cal.findViewById(R.id.et_days)).setText(days);
		cal.findViewById(R.id.bt_calculate).performClick();
		return ((TextView) cal.findViewById(R.id.tv_result)).getText().toString();
	}

	@Test
	public void detailShowsFiguresCalculatorDescriptionGuaranteeAndTenders() throws Exception {
		final MainActivity main = next(launch(), MainActivity.class);
		waitFor(() -> text(main, R.id.home_product_name).length() > 0);
		click(main, R.id.home_product_detail);
		final ProductBuyDetail d = loaded(next(main, ProductBuyDetail.class));
		assertEquals("稳盈宝 第11期", text(d, R.id.product_detail_title));
		assertEquals("8.5%", text(d, R.id.product_Expected));
		assertEquals("200000 100 130000", text(d, R.id.product_detail_money) + " " + text(d, R.id.product_begin_money)
				+ " " + text(d, R.id.product_enable_sell));
		assertEquals("理财期限  (天)60", text(d, R.id.product_day_or_month) + text(d, R.id.product_deadline));
		// 200000 raised with 130000 left means 70000 sold, and 70000 / 200000 = 35%, the same
		// value the progress bar holds.
		assertEquals("35%", text(d, R.id.product_sold_percent));
		assertEquals(35, ((ProgressBar) d.findViewById(R.id.product_sell_pb)).getProgress());
		assertEquals("2", text(d, R.id.product_buy_count));
		// In the stub data, the interest start date is three days after today.
		assertEquals(LocalDate.now().plusDays(3).toString(), text(d, R.id.product_qxDate_tv));
		assertTrue(shown(d.findViewById(R.id.ll_isSellable)));
		assertTrue(text(d, R.id.product_guarantee_tv).startsWith("1. 担保机构对本息承担连带保证责任；\n"));

		click(d, R.id.calculate_iv);
		Dialog cal = ShadowDialog.getLatestDialog();
		assertTrue(cal.isShowing());
		// The calculator opens with the starting amount of 100 already filled in.
		assertEquals("100.0", ((TextView) cal.findViewById(R.id.et_money)).getText().toString());
		// 10000 × 60 × 8.5 = 5100000, and 5100000 / 100 / 365 ≈ 139.73.
		assertEquals("139.73元", calculate(cal, "10000", "60")); // 10000 × 60 × 8.5 / 100 / 365
		calculate(cal, "", "60");
		expectToast("请输入您的购买金额");
		calculate(cal, "10000", "");
		expectToast("请输入理财期限");
		calculate(cal, ".", "60");
		expectToast("请输入正确的数字");
		// The refused inputs only raise a toast, and the last good result stays on screen.
		assertEquals("139.73元", ((TextView) cal.findViewById(R.id.tv_result)).getText().toString());
		cal.findViewById(R.id.back_dialog).performClick();
		assertFalse(cal.isShowing());

		click(d, R.id.product_pro_describe_detail);
		final ProjectDescription desc = next(d, ProjectDescription.class);
		final ListView pics = (ListView) desc.findViewById(R.id.project_descrip_pic);
		// Both the picture adapter and the text arrive asynchronously, so the test waits for both.
		waitFor(() -> pics.getAdapter() != null && text(desc, R.id.project_descrip_use).length() > 0);
		assertEquals("融资金额200000元，起投金额100元，剩余可投130000元。", text(desc, R.id.project_descrip_money));
		assertEquals("用于借款企业采购原材料及日常经营周转。", text(desc, R.id.project_descrip_use));
		assertTrue(text(desc, R.id.project_descrip_background).startsWith("借款企业成立于2008年"));
		assertEquals(3, pics.getCount());
		shadowOf(pics).populateItems();
		// Once populated, the first picture row holds a drawable.
		assertNotNull(((ImageView) pics.getChildAt(0).findViewById(R.id.project_pic_iv)).getDrawable());

		click(d, R.id.product_guarantee_rl);
		final MoneyGuaranteeActivity g = next(d, MoneyGuaranteeActivity.class);
		final ListView gpics = (ListView) g.findViewById(R.id.money_securi_lv);
		// As with the description page, both the list adapter and the text are awaited.
		waitFor(() -> gpics.getAdapter() != null && text(g, R.id.guarantee_method_tv).length() > 0);
		assertEquals("第三方担保机构提供本息全额无条件连带责任保证担保。", text(g, R.id.guarantee_method_tv));
		assertTrue(text(g, R.id.guaranteer_description_tv).startsWith("担保机构为持牌融资性担保公司"));
		assertTrue(text(g, R.id.money_securi_tv).startsWith("投资资金由第三方支付机构托管"));
		assertEquals(2, gpics.getCount());

		click(d, R.id.product_tenderCount_layout);
		final ProductTenderCount tc = next(d, ProductTenderCount.class);
		final ListView tl = ((PullToRefreshListView) tc.findViewById(R.id.tender_count_lv)).getRefreshableView();
		// The list holds one extra row at position 0 plus two tenders, so the tenders sit at
		// positions 1 and 2.
		waitFor(() -> tl.getCount() == 1 + 2);
		// Phone numbers are shown masked, with the middle four digits hidden.
		assertEquals("186****4444 20000", row(tl, 1, R.id.tender_user_tv) + " " + row(tl, 1, R.id.tender_account_tv));
		assertEquals("139****5678 50000", row(tl, 2, R.id.tender_user_tv) + " " + row(tl, 2, R.id.tender_account_tv));
		click(tc, R.id.left_btn);
		assertTrue(tc.isFinishing());
	}

	@Test
	public void repayingProductInMonthsShowsItsFlagAndCannotBeBought() throws Exception {
		final MainActivity main = next(launch(), MainActivity.class);
		((RadioGroup) main.findViewById(R.id.tab_rg)).check(R.id.tab_product_rb);
		waitFor(() -> main.findViewById(R.id.product_lv) != null);
		final ListView lv = ((PullToRefreshListView) main.findViewById(R.id.product_lv)).getRefreshableView();
		// As with the tender list, position 0 is an extra row, followed by the ten products.
		waitFor(() -> lv.getCount() == 1 + 10);
		shadowOf(lv).performItemClick(6); // 半年盈 第7期：按月，还款中
		ProductBuyDetail d = loaded(next(main, ProductBuyDetail.class));
		assertEquals("半年盈 第7期", text(d, R.id.product_detail_title));
		assertEquals("理财期限  (月)6", text(d, R.id.product_day_or_month) + text(d, R.id.product_deadline));
		// A product that is repaying shows the unsellable layout and not the sellable one.
		assertTrue(shown(d.findViewById(R.id.ll_isUnSellable)));
		assertFalse(shown(d.findViewById(R.id.ll_isSellable)));
		// The status flag's background must come from the ready_repayment drawable.
		assertEquals(R.drawable.ready_repayment, shadowOf(d.findViewById(R.id.iv_status_flag).getBackground()).getCreatedFromResId());
		assertEquals(LocalDate.now().plusDays(140).toString(), text(d, R.id.tv_tips_date));
		assertEquals("售罄", text(d, R.id.product_buy_btn));
		// The buy button shows the sold-out text and ignores taps.
		assertFalse(d.findViewById(R.id.product_buy_btn).isClickable());
	}
}
