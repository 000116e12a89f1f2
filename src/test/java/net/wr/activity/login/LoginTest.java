/*
 * Checks sign-in and sign-out through MainActivity. The application's current user serves as the
 * in-memory session: clearing it and launching again shows whether the saved login restores it.
 * Signing out clears both the session and the stored username.
 */
package net.wr.activity.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioGroup;

import net.wr.AppTest;
import net.wr.domain.MyApplication;
import net.wr.main.activity.MainActivity;
import net.wr.util.AppSharedpreferences;
import net.wr.wallect.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

	/**
	 * The Robolectric application, through which each test inspects or clears the current user.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	private static void tab(MainActivity main, int id) {
		((RadioGroup) main.findViewById(R.id.tab_rg)).check(id);
	}

	@Test
	public void signInAskedByTheAssetTabOpensIt() throws Exception {
		MainActivity main = next(launch(), MainActivity.class);
		tab(main, R.id.tab_asset_rb);
		LoginActivity login = next(main, LoginActivity.class);
		// The main page keeps the home title until sign-in succeeds.
		assertEquals("首页", text(main, R.id.title_txt));
		click(login, R.id.login_btn);
		expectToast("用户名不能为空");
		type(login, R.id.login_username_et, PHONE);
		click(login, R.id.login_btn);
		expectToast("密码不能为空");
		type(login, R.id.login_password_et, "abc123456");
		click(login, R.id.login_btn);
		expectToast("用户名或密码错误");
		// A wrong password keeps the page open and sets no user.
		assertFalse(login.isFinishing());
		assertNull(app.getCurrentUser());
		type(login, R.id.login_password_et, PASSWORD);
		click(login, R.id.login_btn);
		waitFor(login::isFinishing);
		expectToast("登录成功");
		// Robolectric does not deliver the result itself, so the login page's result code and
		// intent are passed back to main by hand.
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("我的资产", text(main, R.id.title_txt));
		// The expected total comes from asking the store directly with the signed-in token, and
		// the page must then show the same value.
		String total = new JSONObject(server.store.call("{\"methodName\":\"myAccount\",\"token\":\"" + app.getCurrentUser().getToken() + "\"}", ""))
				.getJSONObject("responseObject").getString("total");
		waitFor(() -> total.equals(text(main, R.id.asset_total_tv)));
	}

	@Test
	public void staysSignedInAcrossRestartsUntilSignedOut() throws Exception {
		signIn(next(launch(), MainActivity.class), PHONE, PASSWORD);
		// Clearing the in-memory user mimics a new process, and the next launch must restore it
		// from saved data.
		app.setUser(null);
		MainActivity main = next(launch(), MainActivity.class);
		assertEquals(PHONE, app.getCurrentUser().getUserName());
		assertFalse(shown(main.findViewById(R.id.login_enter_tv)));
		tab(main, R.id.tab_asset_rb);
		assertEquals("我的资产", text(main, R.id.title_txt));
		waitFor(() -> shown(main.findViewById(R.id.exit_btn)));
		click(main, R.id.exit_btn);
		assertNull(app.getCurrentUser());
		// Signing out leaves an empty stored username, so the next launch stays signed out.
		assertEquals("", AppSharedpreferences.getAppSharedpreferences().getUsername());
		assertEquals("首页", text(main, R.id.title_txt));
		assertTrue(shown(main.findViewById(R.id.login_enter_tv)));
		MainActivity again = next(launch(), MainActivity.class);
		assertNull(app.getCurrentUser());
		tab(again, R.id.tab_asset_rb);
		next(again, LoginActivity.class);
	}
}
