/*
 * Purchase confirmation for an already bound card: after the parent builds the screen, it clears
 * isFirst so tender sends only the card number, pre-fills the four fields from Intent extras and
 * hides confirm_card_ll.
 */
package net.wr.activity.pay;

import android.os.Bundle;
import android.view.View;

/**
 * 确认购买（已绑卡：用选中的银行卡支付）
 */
public class BuyBindConfirm extends BuyConfirmActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirst = false;
		// The parent's onClick still requires all four fields to be non-empty, so these extras
		// must be present for the purchase to proceed.
		confirm_real_name.setText(getIntent().getStringExtra("realName"));
		confirm_real_card.setText(getIntent().getStringExtra("realCard"));
		confirm_account.setText(getIntent().getStringExtra("account"));
		confirm_bank.setText(getIntent().getStringExtra("bank_code"));
		confirm_card_ll.setVisibility(View.GONE);
	}
}
