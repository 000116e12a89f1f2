/*
 * Checks the bottom tab bar of the main screen: each tab shows its own fragment and title, the
 * asset tab needs a signed-in person, back must be pressed twice to leave, and the push
 * registration id ends up on the clipboard. Tabs are switched by checking the RadioGroup directly.
 * After each switch the test waits for a view of the new fragment before it checks the title and
 * the view of the tab it left.
 */
package net.wr.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.umeng.message.UmengRegistrar;

import net.wr.AppTest;
import net.wr.activity.login.LoginActivity;
import net.wr.main.activity.MainActivity;
import net.wr.wallect.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainTabsTest extends AppTest {

	private static void tab(MainActivity main, int id) {
		((RadioGroup) main.findViewById(R.id.tab_rg)).check(id);
	}

	private static void back(MainActivity main) {
		// A full down and up pair is sent, as a real key press delivers.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void eachTabShowsItsFragmentAndTitle() throws Exception {
		MainActivity main = next(launch(), MainActivity.class);
		tab(main, R.id.tab_product_rb);
		waitFor(() -> shown(main.findViewById(R.id.product_lv)));
		assertEquals("产品", text(main, R.id.title_txt));
		assertFalse(shown(main.findViewById(R.id.home_product_detail)));
		tab(main, R.id.tab_more_rb);
		waitFor(() -> shown(main.findViewById(R.id.check_update)));
		assertEquals("更多", text(main, R.id.title_txt));
		assertFalse(shown(main.findViewById(R.id.product_lv)));
		tab(main, R.id.tab_home_rb);
		waitFor(() -> shown(main.findViewById(R.id.home_product_detail)));
		assertEquals("首页", text(main, R.id.title_txt));
		assertFalse(shown(main.findViewById(R.id.check_update)));
	}

	@Test
	public void assetTabAsksASignedOutPersonToSignInAndOpensAfter() throws Exception {
		MainActivity main = next(launch(), MainActivity.class);
		tab(main, R.id.tab_asset_rb);
		LoginActivity login = next(main, LoginActivity.class);
		// The tap on the asset tab opens login but leaves the home tab checked, with its title.
		assertEquals(R.id.tab_home_rb, ((RadioGroup) main.findViewById(R.id.tab_rg)).getCheckedRadioButtonId());
		assertEquals("首页", text(main, R.id.title_txt));
		type(login, R.id.login_username_et, PHONE);
		type(login, R.id.login_password_et, PASSWORD);
		click(login, R.id.login_btn);
		waitFor(login::isFinishing);
		// The login's finished result is handed to main by hand through receiveResult; main must
		// then open the asset tab.
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		waitFor(() -> shown(main.findViewById(R.id.asset_total_tv)));
		assertEquals("我的资产", text(main, R.id.title_txt));
		assertFalse(shown(main.findViewById(R.id.home_product_detail)));
	}

	@Test
	public void backOnceWarnsAndTwiceWithinTwoSecondsLeaves() throws Exception {
		MainActivity main = next(launch(), MainActivity.class);
		back(main);
		expectToast("再按一次退出程序");
		assertFalse(main.isFinishing());
		// 2.1 seconds is past the two-second window, so the next press warns again instead of
		// leaving; the press after it falls inside the window and finishes main.
		Thread.sleep(2100);
		back(main);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void pushRegistrationBroadcastPutsTheDeviceTokenOnTheClipboard() throws Exception {
		Activity welcome = launch();
		Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		// Only create() runs here, so the clipboard is read right after creation. After it is
		// cleared, start and resume must put the token back.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent[0]).create();
		ClipboardManager clip = (ClipboardManager) c.get().getSystemService(Context.CLIPBOARD_SERVICE);
		String token = UmengRegistrar.getRegistrationId(c.get());
		// A non-empty token keeps the clipboard comparison from passing on two empty strings.
		assertFalse(token.isEmpty());
		assertEquals(token, clip.getText().toString());
		clip.setText("");
		c.start().resume().visible();
		waitFor(() -> token.equals(clip.getText().toString()));
	}
}
