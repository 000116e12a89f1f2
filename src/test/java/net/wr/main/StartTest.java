package net.wr.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.wr.AppTest;
import net.wr.main.activity.MainActivity;
import net.wr.main.activity.WelcomeActivity;
import net.wr.wallect.R;

import org.junit.Test;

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
}
