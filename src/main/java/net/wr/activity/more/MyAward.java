/*
 * Shows the current user's bonus amount in the shared text layout; if no user or token is present,
 * it opens the login screen and closes itself instead.
 */
package net.wr.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import net.wr.activity.login.LoginActivity;
import net.wr.domain.MyApplication;
import net.wr.domain.User;
import net.wr.myview.BaseTitleActivity;
import net.wr.wallect.R;

/**
 * 我的奖励
 */
public class MyAward extends BaseTitleActivity {
	@Override
	public int getViewById() {
		return R.layout.activity_more_text;
	}

	@Override
	public String getTitleName() {
		return "我的奖励";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		User user = ((MyApplication) getApplication()).getCurrentUser();
		// A missing user and a missing token both count as logged out.
		if (user == null || user.getToken() == null) {
			// 未登录先去登录
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			// Returning stops onCreate before it reads bonuses from a missing user.
			return;
		}
		((TextView) findViewById(R.id.more_text_tv)).setText("我的红包：" + user.getBonuses() + "元");
	}
}
