/*
 * Static FAQ screen that reuses the shared text layout and fills its single text view with three
 * fixed questions and answers about buying, returns and passwords.
 */
package net.wr.activity.more;

import android.os.Bundle;
import android.widget.TextView;

import net.wr.myview.BaseTitleActivity;
import net.wr.wallect.R;

/**
 * 常见问题
 */
public class NormalProblemActivity extends BaseTitleActivity {
	@Override
	public int getViewById() {
		return R.layout.activity_more_text;
	}

	@Override
	public String getTitleName() {
		return "常见问题";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.more_text_tv)).setText("问：如何购买产品？\n答：登录后在“产品”中选择热销的产品，填写金额并确认支付。\n\n问：什么时候开始计算收益？\n答：自产品起息日起按日计算收益，到期后本息一起回款。\n\n问：忘记登录密码怎么办？\n答：在登录页点击“忘记密码”，通过短信验证码重新设置。");
	}
}
