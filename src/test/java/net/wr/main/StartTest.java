/*
 * Checks start-up: the launcher screen leads to main on the home tab with the server's featured
 * product. Leaving main, either before its update reply arrives or after its banners load, must
 * stop its work: no late dialog and no further page turns.
 */
package net.wr.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import net.wr.AppTest;
import net.wr.main.activity.MainActivity;
import net.wr.main.activity.WelcomeActivity;
import net.wr.wallect.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

	@Test
	public void launcherOpensMainActivityOnTheHomeTab() throws Exception {
		Activity welcome = launch();
		assertTrue(welcome instanceof WelcomeActivity);
		MainActivity main = next(welcome, MainActivity.class);
		assertEquals("首页", text(main, R.id.title_txt));
		assertTrue(shown(main.findViewById(R.id.home_product_detail)));
	}

	@Test
	public void homeTabShowsTheFeaturedProductOfTheServer() throws Exception {
		final MainActivity main = next(launch(), MainActivity.class);
		waitFor(() -> text(main, R.id.home_product_name).length() > 0);
		assertEquals("稳盈宝 第11期", text(main, R.id.home_product_name));
		assertEquals("期限60天", text(main, R.id.home_deadline_text));
		assertEquals("热销", text(main, R.id.home_product_status));
	}

	@Test
	public void leavingTheMainScreenStopsItsWork() throws Exception {
		ActivityController<MainActivity> c;
		synchronized (server.store) { // 答复到来之前就离开
			// Version 1.2 would open an update dialog if the reply were still handled after main
			// is gone.
			server.store.version = "1.2";
			c = Robolectric.buildActivity(MainActivity.class).setup();
			c.get().finish();
			c.pause().stop().destroy();
		}
		// Waits 1.5 s for the late reply to arrive; no dialog may have been shown.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end); // 答复到了：不出错，不弹更新框
		assertNull(ShadowDialog.getLatestDialog());
		c = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager pager = (ViewPager) c.get().findViewById(R.id.home_viewPager);
		waitFor(() -> pager.getAdapter() != null);
		c.pause().stop().destroy(); // 轮播图载入后离开，不再 5 秒换一张
		long later = System.currentTimeMillis() + 6000;
		// Waits up to 6 s, past the 5 s interval, and ends early only if the page moved.
		waitFor(() -> pager.getCurrentItem() != 0 || System.currentTimeMillis() > later);
		assertEquals(0, pager.getCurrentItem());
	}
}
