/*
 * Walks the forgotten-password path from the main page. The phone page checks the number, and the
 * submit page takes an SMS code, the new password twice and, for a person with a card, the last
 * six id digits. The helpers fill these forms in order and read the stub store under its lock for
 * the sent code and for the stored password, which the store keeps as an MD5 hash.
 */
package net.wr.activity.login;

import static org.junit.Assert.*;

import net.wr.AppTest;
import net.wr.main.activity.MainActivity;
import net.wr.util.MD5Utils;
import net.wr.wallect.R;

import org.junit.Test;


public class FindPasswordTest extends AppTest {

	/**
	 * Set by toFind, so it holds a page only after toFind has run.
	 */
	private LoginActivity login;

	private FindPswActivity toFind() throws Exception {
		MainActivity main = next(launch(), MainActivity.class);
		click(main, R.id.login_enter_tv);
		login = next(main, LoginActivity.class);
		click(login, R.id.forget_password_txt);
		return next(login, FindPswActivity.class);
	}

	private FindPswSubmitActivity toSubmit(FindPswActivity find, String phone) throws Exception {
		type(find, R.id.find_number_et, phone);
		click(find, R.id.find_next_btn);
		return next(find, FindPswSubmitActivity.class);
	}

	/** 点“获取验证码”，从收件箱读出验证码填上 */
	private void code(FindPswSubmitActivity s, String phone) throws Exception {
		click(s, R.id.get_code_btn);
		// The code is sent asynchronously, so the test waits until the store has recorded an SMS
		// for this phone before reading it.
		waitFor(() -> {
			synchronized (server.store) {
				return server.store.lastSms.containsKey(phone);
			}
		});
		type(s, R.id.find_vertify_code, sms(phone));
	}

	private void passwords(FindPswSubmitActivity s, String password, String confirm) {
		type(s, R.id.find_new_password_et, password);
		type(s, R.id.find_confirm_password_et, confirm);
	}

	private String password(String phone) {
		synchronized (server.store) {
			return server.store.user(phone).password;
		}
	}

	@Test
	public void foundPasswordSignsInAndTheOldOneNoLonger() throws Exception {
		FindPswSubmitActivity submit = toSubmit(toFind(), PHONE);
		assertTrue(shown(submit.findViewById(R.id.is_show_idcard)));
		code(submit, PHONE);
		passwords(submit, "newpass8", "newpass8");
		type(submit, R.id.idcard_code_six_et, "071234");
		click(submit, R.id.find_psw_submit_btn);
		PswChangedSucceed done = next(submit, PswChangedSucceed.class);
		// The stored hash of the new password must not appear in the log.
		notLogged(password(PHONE));
		expectToast("密码修改成功");
		assertEquals(PHONE, text(done, R.id.change_psw_phone_show));
		assertEquals("newpass8", text(done, R.id.change_psw_show));
		click(done, R.id.ch_button);
		LoginActivity again = next(done, LoginActivity.class);
		type(again, R.id.login_username_et, PHONE);
		type(again, R.id.login_password_et, PASSWORD);
		click(again, R.id.login_btn);
		// The old password no longer works after the reset.
		expectToast("用户名或密码错误");
		type(again, R.id.login_password_et, "newpass8");
		click(again, R.id.login_btn);
		waitFor(again::isFinishing);
		expectToast("登录成功");
	}

	@Test
	public void findPasswordFormsRefuseBadInput() throws Exception {
		FindPswActivity find = toFind();
		type(find, R.id.find_number_et, "");
		click(find, R.id.find_next_btn);
		expectToast("手机号不能为空");
		// Ten digits fail the format check, while a well-formed number that is not registered gets
		// its own message.
		type(find, R.id.find_number_et, "2380000000");
		click(find, R.id.find_next_btn);
		expectToast("手机号格式不正确");
		type(find, R.id.find_number_et, "13700000000");
		click(find, R.id.find_next_btn);
		expectToast("该手机号未注册");
		FindPswSubmitActivity submit = toSubmit(find, PHONE);
		click(submit, R.id.find_psw_submit_btn);
		expectToast("验证码不能为空");
		// The checks run in a fixed order: empty code, password length, matching passwords, then
		// id digits. A six-character password is refused, so seven is the shortest one accepted.
		type(submit, R.id.find_vertify_code, "000000");
		passwords(submit, "123456", "123456");
		click(submit, R.id.find_psw_submit_btn);
		expectToast("新密码必须大于六位");
		passwords(submit, "1234567", "7654321");
		click(submit, R.id.find_psw_submit_btn);
		expectToast("两次输入密码不一致");
		passwords(submit, "1234567", "1234567");
		click(submit, R.id.find_psw_submit_btn);
		// Even with a made-up code, the form stops at the empty id field before the code is
		// checked.
		expectToast("身份证不能为空");
		code(submit, PHONE);
		type(submit, R.id.idcard_code_six_et, "123456");
		click(submit, R.id.find_psw_submit_btn);
		expectToast("身份证后六位不正确");
		// After all the refusals, the stored password is still the hash of the original.
		assertEquals(MD5Utils.toMd5(PASSWORD), password(PHONE));
	}

	@Test
	public void personWithoutCardNeedsNoIdNumber() throws Exception {
		String phone = "13722223333";
		addUser(phone);
		FindPswSubmitActivity submit = toSubmit(toFind(), phone);
		// With no card on file, the id field is hidden and the reset succeeds without it.
		assertFalse(shown(submit.findViewById(R.id.is_show_idcard)));
		code(submit, phone);
		passwords(submit, "newpass8", "newpass8");
		click(submit, R.id.find_psw_submit_btn);
		next(submit, PswChangedSucceed.class);
		assertEquals(MD5Utils.toMd5("newpass8"), password(phone));
	}
}
