/*
 * Checks the home tab against the shared server's data: the featured product with its status
 * colour and buy button, the banner pager with its dots and links, and the bulletin bar. home()
 * launches the app and returns only once the product name and the banner adapter are in place, so
 * each test starts from a loaded tab. Tests change server.store under its lock before calling
 * home(), so the new screen reads the changed data.
 */
package net.wr.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.LocalDate;

import net.wr.AppTest;
import net.wr.activity.login.LoginActivity;
import net.wr.activity.more.HomeVpActivity;
import net.wr.activity.product.ProductBuyDetail;
import net.wr.main.activity.MainActivity;
import net.wr.wallect.R;

import org.junit.Test;

public class HomeTest extends AppTest {

	private static MainActivity home() throws Exception {
		final MainActivity main = next(launch(), MainActivity.class);
		final ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewPager);
		// Both loads are awaited; an assert made before either arrives would race it.
		waitFor(() -> text(main, R.id.home_product_name).length() > 0 && pager.getAdapter() != null);
		return main;
	}

	private static int colour(Activity a) {
		// The cast holds only while the status label's background is a plain ColorDrawable.
		return ((ColorDrawable) a.findViewById(R.id.home_product_status).getBackground()).getColor();
	}

	private static int dot(MainActivity main, int i) {
		View v = ((ViewGroup) main.findViewById(R.id.home_banner_page_dot)).getChildAt(i);
		// Gives the drawable resource the dot's background was made from, so point_one can be told
		// from point_two.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** 点当前的轮播图，返回打开的页面地址和应打开的地址（不带 token） */
	private String[] tapBanner(MainActivity main) throws Exception {
		ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView v = (ImageView) pager.getChildAt(i);
			// The pager's children are not kept in page order, so each image's Integer tag, its
			// page index, is compared with the boxed current item to find the one on screen.
			if (v.getTag().equals(pager.getCurrentItem())) {
				assertNotNull(v.getDrawable());
				v.performClick();
				// Expected address: the page index plus one, so tag 1 gives /page/banner2 on the
				// local server's port.
				return new String[] { next(main, HomeVpActivity.class).getIntent().getStringExtra("URL"),
						"http://127.0.0.1:" + server.getPort() + "/page/banner" + ((Integer) v.getTag() + 1) };
			}
		}
		// Reached only when no child carries the current page index.
		throw new AssertionError("no banner");
	}

	private void sellOut(int... ids) {
		synchronized (server.store) {
			// available set to 0 marks each listed product as having nothing left to sell.
			for (int id : ids)
				server.store.product(id).available = 0;
		}
	}

	@Test
	public void homeShowsProductBannersAndBulletins() throws Exception {
		final MainActivity main = home();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewPager);
		assertEquals("8.5", text(main, R.id.home_earning_data_one));
		assertEquals(main.getResources().getColor(R.color.hot_sell_statue), colour(main));
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.home_banner_page_dot)).getChildCount());
		// With 3 banners there are 3 dots; point_two marks the current page, which starts at 0.
		assertEquals(R.drawable.point_two, dot(main, 0));
		// After the pager moves on, dot 0 turns to point_one and dot 1 to point_two.
		waitFor(() -> pager.getCurrentItem() == 1); // 5 秒换一张
		assertEquals(R.drawable.point_one, dot(main, 0));
		assertEquals(R.drawable.point_two, dot(main, 1));
		String[] url = tapBanner(main);
		// Signed out, the page opens at the plain address, with no token.
		assertEquals(url[1], url[0]);
		waitFor(() -> shown(main.findViewById(R.id.home_announce_bar)));
		String bulletins = text(main, R.id.home_announcement_text);
		assertTrue(bulletins.contains("【平台上线公告】") && bulletins.contains("【系统维护通知】"));
		// Only the two announcement items appear; items from the other categories are left out.
		assertFalse(bulletins.contains("媒体报道") || bulletins.contains("行业资讯"));
		click(main, R.id.home_announcement_delete_img);
		assertFalse(shown(main.findViewById(R.id.home_announce_bar)));
		click(main, R.id.home_buy_btn);
		// Buying while signed out leads to the login screen.
		next(main, LoginActivity.class);
	}

	@Test
	public void bannerPageGetsTheTokenWhenSignedIn() throws Exception {
		MainActivity main = home();
		signIn(main, PHONE, PASSWORD);
		String[] url = tapBanner(main);
		synchronized (server.store) {
			// After one sign-in the store's first token is the one appended as the query.
			assertEquals(url[1] + "?token=" + server.store.tokens.keySet().iterator().next(), url[0]);
		}
	}

	@Test
	public void featuredProductFollowsItsState() throws Exception {
		sellOut(11); // 推荐下一个在售的：按月计的第10期
		final MainActivity main = home();
		// With issue 11 sold out, the quarterly product's issue 10 is featured, with its
		// three-month term.
		assertEquals("季度盈 第10期", text(main, R.id.home_product_name));
		assertEquals("期限3月", text(main, R.id.home_deadline_text));
		click(main, R.id.home_product_detail);
		final ProductBuyDetail d = next(main, ProductBuyDetail.class);
		waitFor(() -> text(d, R.id.product_deadline).length() > 0);
		assertEquals("3", text(d, R.id.product_deadline));

		sellOut(9, 10); // 没有在售的：推荐最新的第12期（预告）
		MainActivity m = home();
		assertEquals("预告", text(m, R.id.home_product_status));
		assertEquals(m.getResources().getColor(R.color.presell_statue), colour(m));
		assertEquals("立即购买", text(m, R.id.home_buy_btn));
		assertTrue(m.findViewById(R.id.home_buy_btn).isClickable());

		synchronized (server.store) {
			// With the sale date in the past and nothing left, the product shows as sold out and
			// the buy button is disabled.
			server.store.product(12).saleDate = LocalDate.now().minusDays(1);
		}
		sellOut(12);
		m = home();
		assertEquals("售罄", text(m, R.id.home_product_status));
		assertEquals(m.getResources().getColor(R.color.sold_out_statue), colour(m));
		assertEquals("已售罄", text(m, R.id.home_buy_btn));
		assertFalse(m.findViewById(R.id.home_buy_btn).isClickable());
	}
}
