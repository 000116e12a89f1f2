/*
 * Changes the login password twice from the asset tab's password page and checks the stored MD5
 * hash after each change. change opens the modification page, types the old password and the new
 * one twice, and submits. The page it returns is finishing only when the change was accepted.
 */
package net.wr.activity.login;

import static org.junit.Assert.*;

import android.widget.RadioGroup;

import net.wr.AppTest;
import net.wr.activity.asset.ModificationPasswordActivity;
import net.wr.activity.asset.PasswordManageActivity;
import net.wr.domain.MyApplication;
import net.wr.main.activity.MainActivity;
import net.wr.util.MD5Utils;
import net.wr.wallect.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PasswordTest extends AppTest {

	private ModificationPasswordActivity change(PasswordManageActivity manage, String old, String password) throws Exception {
		click(manage, R.id.modification_layout);
		ModificationPasswordActivity m = next(manage, ModificationPasswordActivity.class);
		type(m, R.id.original_password, old);
		type(m, R.id.new_password, password);
		type(m, R.id.again_password, password);
		click(m, R.id.submit_btn);
		return m;
	}

	private String password() {
		synchronized (server.store) {
			return server.store.user(PHONE).password;
		}
	}

	@Test
	public void loginPasswordChangesTwiceInOneSession() throws Exception {
		MainActivity main = next(launch(), MainActivity.class);
		signIn(main, PHONE, PASSWORD);
		((RadioGroup) main.findViewById(R.id.tab_rg)).check(R.id.tab_asset_rb);
		waitFor(() -> shown(main.findViewById(R.id.login_password_layout)));
		click(main, R.id.login_password_layout);
		PasswordManageActivity manage = next(main, PasswordManageActivity.class);
		ModificationPasswordActivity m = change(manage, "abc123456", "second22");
		expectToast("原登录密码错误");
		assertFalse(m.isFinishing());
		// change runs and submits first, and only then does waitFor poll the page it returned.
		waitFor(change(manage, PASSWORD, "second22")::isFinishing);
		expectToast("密码修改成功");
		assertEquals(MD5Utils.toMd5("second22"), password());
		// The second change must accept the password set by the first as its old one.
		waitFor(change(manage, "second22", "third333")::isFinishing);
		assertEquals(MD5Utils.toMd5("third333"), password());
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.setUser(null);
		// After both changes, a fresh start still restores the session, so the saved login
		// survives the password change.
		assertFalse(shown(next(launch(), MainActivity.class).findViewById(R.id.login_enter_tv)));
		assertEquals(PHONE, app.getCurrentUser().getUserName());
	}
}
