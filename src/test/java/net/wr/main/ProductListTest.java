/*
 * Checks the product tab's pull-to-refresh list. It loads a first page of ten rows, a pull of -100
 * adds the next page, a pull of 100 goes back to the first page, and tapping a row opens its
 * detail. Row positions start at 1 because position 0 is the pull indicator.
 */
package net.wr.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chinawr.pulltorefresh.lib.PullToRefreshListView;

import net.wr.AppTest;
import net.wr.activity.product.ProductBuyDetail;
import net.wr.main.activity.MainActivity;
import net.wr.wallect.R;

import org.junit.Test;

public class ProductListTest extends AppTest {

	private static String row(ListView lv, int pos, int id) {
		// Populates the rows so getChildAt can find them.
		shadowOf(lv).populateItems();
		return ((TextView) lv.getChildAt(pos).findViewById(id)).getText().toString();
	}

	@Test
	public void listPagesRefreshesAndOpensDetail() throws Exception {
		final MainActivity main = next(launch(), MainActivity.class);
		((RadioGroup) main.findViewById(R.id.tab_rg)).check(R.id.tab_product_rb);
		waitFor(() -> main.findViewById(R.id.product_lv) != null);
		final ListView lv = ((PullToRefreshListView) main.findViewById(R.id.product_lv)).getRefreshableView();
		waitFor(() -> lv.getCount() == 1 + 10); // 第一行是下拉提示
		assertEquals("新手专享 第12期", row(lv, 1, R.id.product_name_tv));
		// The status, rate, term and percent of the first product are joined into one string for a
		// single check.
		assertEquals("预告10.0%30天0%", row(lv, 1, R.id.product_status_tv) + row(lv, 1, R.id.product_apr_tv)
				+ row(lv, 1, R.id.product_term_tv) + row(lv, 1, R.id.product_percent_tv));
		assertEquals("3个月", row(lv, 3, R.id.product_term_tv));
		pull(lv, -100);
		Thread.sleep(1000); // 取到的下一页交给主线程才加进列表
		// One second after the pull, the count is still 11; the next page is added only when the
		// main thread runs.
		assertEquals(1 + 10, lv.getAdapter().getCount());
		waitFor(() -> lv.getCount() == 1 + 12);
		assertEquals("稳盈宝 第1期", row(lv, 12, R.id.product_name_tv));
		pull(lv, 100);
		waitFor(() -> lv.getCount() == 1 + 10);
		assertEquals("新手专享 第12期", row(lv, 1, R.id.product_name_tv));
		// Position 2 is the second product, issue 11, whose detail must show 130000 for sale.
		shadowOf(lv).performItemClick(2);
		final ProductBuyDetail d = next(main, ProductBuyDetail.class);
		waitFor(() -> text(d, R.id.product_enable_sell).length() > 0);
		assertEquals("稳盈宝 第11期", text(d, R.id.product_detail_title));
		assertEquals("130000", text(d, R.id.product_enable_sell));
	}
}
