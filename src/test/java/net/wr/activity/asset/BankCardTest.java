/*
 * Drives the bank card pages end to end against the stub server. A card is added through the
 * append form, the list page is handed the result and reloads, and a long press on a row opens a
 * dialog that either keeps or unbinds the card. Every read of server.store here is wrapped in a
 * synchronized block on it. The second test shows that a new person's first card makes password
 * recovery ask for the id card digits.
 */
package net.wr.activity.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;

import net.wr.activity.login.FindPswActivity;
import net.wr.activity.login.FindPswSubmitActivity;
import net.wr.activity.login.LoginActivity;
import net.wr.wallect.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BankCardTest extends AssetBase {

	@Test
	public void addingACardReloadsTheListAndUnbindingConfirmedRemovesIt() throws Exception {
		assetTab(PHONE, PASSWORD);
		MyBankCardActivity b = open(R.id.bank_card_layout, MyBankCardActivity.class);
		ListView lv = b.findViewById(R.id.blank_info_lv);
		// The adapter is set only once the card list has arrived, so its presence marks the first
		// load.
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(Arrays.asList("尾号3445"), rows(lv, R.id.bank_last_four_tv));
		// The bank field is left empty, so the form refuses it, the page stays open and the store
		// still holds a single card.
		AppendBankCardActivity a = append(b, "李明", "110101199003071234", "6227000011112222", "");
		expectToast("请输入开户银行");
		assertEquals(1, cards());
		// Each reload installs a new adapter, so the old one is kept and the test waits for the
		// reference to change.
		ListAdapter before = lv.getAdapter();
		submitted(b, a, "建设银行");
		waitFor(() -> lv.getAdapter() != before);
		assertEquals(Arrays.asList("工商银行", "建设银行"), rows(lv, R.id.bank_name_tv));
		// Index 1 is the card just added, and its label carries the last four digits of
		// "6227000011112222".
		assertEquals("尾号2222", rows(lv, R.id.bank_last_four_tv).get(1));
		// 长按：取消保留，确认解绑
		Dialog d = longPress(lv, 1);
		d.findViewById(R.id.cancel_cancel_bind_bt).performClick();
		assertFalse(d.isShowing());
		assertEquals(2, cards());
		ListAdapter two = lv.getAdapter();
		longPress(lv, 1).findViewById(R.id.confirm_cancel_bind_bt).performClick();
		waitFor(() -> lv.getAdapter() != two);
		assertEquals(Arrays.asList("工商银行"), rows(lv, R.id.bank_name_tv));
		synchronized (server.store) {
			// The card left for user 1 is the one whose tail "3445" was shown in the first row.
			assertEquals("6222020200112233445", server.store.cardsOf(1).get(0).account);
		}
		assertEquals(1, cards());
		// The full account number must not appear in the log.
		notLogged("6222020200112233445");
	}

	@Test
	public void theFirstCardMakesThePersonRealNamed() throws Exception {
		addUser("13700000002");
		assetTab("13700000002", "abc12345");
		MyBankCardActivity b = open(R.id.bank_card_layout, MyBankCardActivity.class);
		// A person with no card sees the tips view instead of the list.
		waitFor(() -> shown(b.findViewById(R.id.blank_my_manage_tips)));
		submitted(b, append(b, "王芳", "11010119900307567X", "6222020200998877665", "工商银行"), null);
		ListView lv = b.findViewById(R.id.blank_info_lv);
		waitFor(() -> shown(lv));
		assertEquals(Arrays.asList("王芳"), rows(lv, R.id.bank_real_name_tv));
		// 退出后找回密码，要填身份证后六位
		b.finish();
		click(main, R.id.exit_btn);
		// Signing out starts no other page.
		assertNull(shadowOf(main).getNextStartedActivity());
		click(main, R.id.login_enter_tv);
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.forget_password_txt);
		FindPswActivity f = next(login, FindPswActivity.class);
		type(f, R.id.find_number_et, "13700000002");
		click(f, R.id.find_next_btn);
		// The id card field is shown because this person now has a card.
		assertTrue(shown(next(f, FindPswSubmitActivity.class).findViewById(R.id.is_show_idcard)));
	}

	/**
	 * Fills the four fields, taps submit once and returns the add page, which is still open if the
	 * form refused the input.
	 */
	private AppendBankCardActivity append(MyBankCardActivity b, String name, String id, String card, String bank) throws Exception {
		click(b, R.id.append_btn);
		AppendBankCardActivity a = next(b, AppendBankCardActivity.class);
		type(a, R.id.real_name_et, name);
		type(a, R.id.id_card_et, id);
		type(a, R.id.card_num_et, card);
		type(a, R.id.bank_name_et, bank);
		click(a, R.id.submit_btn);
		return a;
	}

	/** 填上开户银行（bank 非空时）再提交，等添加页交回结果 */
	private void submitted(MyBankCardActivity b, AppendBankCardActivity a, String bank) throws Exception {
		// A null bank means the first submit already had a complete form and only the result is
		// awaited.
		if (bank != null) {
			type(a, R.id.bank_name_et, bank);
			click(a, R.id.submit_btn);
		}
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Robolectric does not pass the result back on its own, so RESULT_OK is handed to the list
		// page by hand, which makes it reload.
		shadowOf(b).receiveResult(a.getIntent(), Activity.RESULT_OK, null);
	}

	private static Dialog longPress(ListView lv, int position) {
		// Calls the listener directly with the row view; the id argument simply repeats the
		// position.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(position), position, position);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/**
	 * Counts the cards of every user, not only those of the signed-in one.
	 */
	private int cards() {
		synchronized (server.store) {
			return server.store.cards.size();
		}
	}
}
