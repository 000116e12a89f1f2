/*
 * Drives sign-up end to end, from the main screen through login, the phone-number step and the
 * code-and-password form to the success screen, then checks what server.store holds. The private
 * helpers chain in a fixed order: toLogin, then toNum, then toRegister. Each clicks one control
 * and takes the activity it started, so every test begins from a launched app. The three tests
 * cover the full path with a return to the main screen, each refused form input, and the cap of
 * five codes a day per phone, which is counted in the local user_click table.
 */
package net.wr.activity.register;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import java.time.Duration;

import net.wr.AppTest;
import net.wr.activity.login.LoginActivity;
import net.wr.main.activity.MainActivity;
import net.wr.main.activity.WelcomeActivity;
import net.wr.util.MD5Utils;
import net.wr.util.MySQLiteHelper;
import net.wr.wallect.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

	/**
	 * Eleven digits, so it passes the format check; registerFormsRefuseBadInput asserts the server
	 * has no user for it after its refused attempt.
	 */
	static final String NEW = "13911112222";

	private LoginActivity toLogin(MainActivity main) throws Exception {
		click(main, R.id.login_enter_tv);
		return next(main, LoginActivity.class);
	}

	private RegisterNum toNum(LoginActivity login) throws Exception {
		click(login, R.id.register_user_txt);
		return next(login, RegisterNum.class);
	}

	private RegisterActivity toRegister(RegisterNum num) throws Exception {
		type(num, R.id.register_phone_num_et, NEW);
		click(num, R.id.register_num_next_btn);
		RegisterActivity reg = next(num, RegisterActivity.class);
		// Waits until the get-code button has a click listener, so a caller's tap reaches the
		// screen's handler and not a bare button.
		waitFor(() -> reg.findViewById(R.id.register_get_code_btn).hasOnClickListeners());
		return reg;
	}

	/** 如手指一样：只点得动可点的按钮 */
	private static void tap(View v) {
		// performClick on its own would fire even on a disabled view, so the test fails here
		// instead of clicking something a finger could not.
		assertTrue(v.isClickable() && v.isEnabled());
		v.performClick();
	}

	private static void refused(View get) throws Exception {
		// The count is read before the tap, so the wait ends only on a toast shown by this tap and
		// not on an older toast with the same text.
		int n = ShadowToast.shownToastCount();
		tap(get);
		waitFor(() -> ShadowToast.shownToastCount() > n);
		assertEquals("您今天已经点击5次了，请24小时后再点击", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signUpShowsTheAccountAndReturnsToTheProductTab() throws Exception {
		Activity welcome = launch();
		// A one-slot array lets the waitFor lambda store the intent the welcome screen starts,
		// since a lambda cannot assign a local variable.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		// Main is built from that intent through a kept controller, so it can later be paused,
		// stopped and brought back with restart and newIntent.
		ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
		MainActivity main = ctl.get();
		LoginActivity login = toLogin(main);
		// Main is paused and stopped while the sign-up screens cover it, as the platform does to a
		// covered activity.
		ctl.pause().stop();
		RegisterActivity reg = toRegister(toNum(login));
		click(reg, R.id.register_protocol_tv);
		assertEquals("用户使用协议", text(next(reg, RegisterProtocolActivity.class), R.id.title_txt));
		tap(reg.findViewById(R.id.register_get_code_btn));
		waitFor(() -> shown(reg.findViewById(R.id.register_content_tv)));
		assertEquals("已向" + NEW + "发送验证码，请在输入框中填写验证码 30分钟内有效", text(reg, R.id.register_content_tv));
		// sms(NEW) supplies the code sent to NEW, so this step passes the code check.
		type(reg, R.id.register_vertify_code_et, sms(NEW));
		type(reg, R.id.register_password_et, "secret77");
		type(reg, R.id.register_password_confirm_et, "secret77");
		click(reg, R.id.register_next_btn);
		RegisterSuccess ok = next(reg, RegisterSuccess.class);
		assertEquals(NEW, text(ok, R.id.regiset_show_username_tv));
		assertEquals("secret77", text(ok, R.id.register_show_password_tv));
		// The success screen shows the password as typed, but the stored user must hold only its
		// MD5.
		synchronized (server.store) {
			assertEquals(MD5Utils.toMd5("secret77"), server.store.user(NEW).password);
		}
		click(ok, R.id.register_append_bank_btn);
		assertTrue(ok.isFinishing());
		Activity again = next(ok, WelcomeActivity.class);
		waitFor(() -> (started[0] = shadowOf(again).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
		// The intent produced after sign-up is handed to the stopped main. Main must then show the
		// product tab with the login entry hidden.
		ctl.restart().newIntent(started[0]).resume();
		assertEquals("产品", text(main, R.id.title_txt));
		assertFalse(shown(main.findViewById(R.id.login_enter_tv)));
	}

	@Test
	public void registerFormsRefuseBadInput() throws Exception {
		RegisterNum num = toNum(toLogin(next(launch(), MainActivity.class)));
		click(num, R.id.register_num_next_btn);
		// An empty number, a ten-digit number and the already registered PHONE each get their own
		// toast and stay on this screen; toRegister then types NEW into the same screen.
		expectToast("手机号不能空着");
		type(num, R.id.register_phone_num_et, "1391111222");
		click(num, R.id.register_num_next_btn);
		expectToast("手机格式不正确");
		type(num, R.id.register_phone_num_et, PHONE);
		click(num, R.id.register_num_next_btn);
		expectToast("号码已注册");
		RegisterActivity reg = toRegister(num);
		CheckBox agree = reg.findViewById(R.id.register_cbox_agree);
		agree.setChecked(false);
		assertFalse(reg.findViewById(R.id.register_next_btn).isEnabled());
		agree.setChecked(true);
		click(reg, R.id.register_next_btn);
		expectToast("验证码不能为空");
		// "123456" has six characters and is refused, so a password needs at least seven;
		// "1234567" passes the length check below.
		type(reg, R.id.register_vertify_code_et, "123456");
		type(reg, R.id.register_password_et, "123456");
		click(reg, R.id.register_next_btn);
		expectToast("密码必须大于六位");
		type(reg, R.id.register_password_et, "1234567");
		type(reg, R.id.register_password_confirm_et, "7654321");
		click(reg, R.id.register_next_btn);
		expectToast("两次输入密码不相同");
		// With matching passwords, only the code is left to fail: no code was requested in this
		// test, so it is refused and no user is created.
		type(reg, R.id.register_password_confirm_et, "1234567");
		click(reg, R.id.register_next_btn);
		expectToast("验证码错误或已失效");
		synchronized (server.store) {
			assertNull(server.store.user(NEW));
		}
		// After the send fails, the button must stay clickable so the person can try again.
		serverAnswers(false);
		click(reg, R.id.register_get_code_btn);
		expectToast("发送失败");
		assertTrue(reg.findViewById(R.id.register_get_code_btn).isClickable());
	}

	@Test
	public void atMostFiveCodesADayPerPhone() throws Exception {
		LoginActivity login = toLogin(next(launch(), MainActivity.class));
		RegisterActivity reg = toRegister(toNum(login));
		View get = reg.findViewById(R.id.register_get_code_btn);
		String last = null;
		// Each of the five rounds taps, waits for the countdown to lock the button, gets a code
		// that differs from the last one, and idles the looper until the label comes back.
		for (int n = 0; n < 5; n++) {
			tap(get);
			waitFor(() -> !get.isClickable());
			// last is read before the assignment, so the old code is compared with the new one and
			// the new one is kept; in the first round the old value is null.
			assertNotEquals(last, last = sms(NEW));
			// 61 seconds of looper time, with no real waiting, are enough, as the next assert
			// proves, for the button to show its label again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			assertEquals("获取验证码", ((Button) get).getText().toString());
		}
		// The sixth tap is refused and the button stays locked. A fresh form for the same phone is
		// refused as well, so the count outlives the activity, and no new code was sent.
		refused(get);
		assertFalse(get.isClickable());
		refused(toRegister(toNum(login)).findViewById(R.id.register_get_code_btn));
		assertEquals(last, sms(NEW));
		// 一天之后又能发送
		MySQLiteHelper.getInstance(reg).getWritableDatabase().execSQL("update user_click set timer = timer - 86400000");
		RegisterActivity later = toRegister(toNum(login));
		tap(later.findViewById(R.id.register_get_code_btn));
		waitFor(() -> shown(later.findViewById(R.id.register_content_tv)));
		assertNotEquals(last, sms(NEW));
	}
}
