/*
 * Supplies the message center screen's layout resource and its title through the two
 * BaseTitleActivity overrides.
 */
package net.wr.activity.asset;

import net.wr.myview.BaseTitleActivity;
import net.wr.wallect.R;

public class MessageCenterActivity extends BaseTitleActivity {
	@Override
	public int getViewById() {
		return R.layout.activity_message_center;
	}

	@Override
	public String getTitleName() {
		return "消息中心";
	}
}
