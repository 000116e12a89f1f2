/*
 * Static beginner guide that reuses the shared text layout and fills its single text view with
 * four fixed steps: register, buy, bind a card and view returns.
 */
package net.wr.activity.more;

import android.os.Bundle;
import android.widget.TextView;

import net.wr.myview.BaseTitleActivity;
import net.wr.wallect.R;

/**
 * 新手导引
 */
public class NewManActivity extends BaseTitleActivity {
	@Override
	public int getViewById() {
		return R.layout.activity_more_text;
	}

	@Override
	public String getTitleName() {
		return "新手导引";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.more_text_tv)).setText("1. 注册：使用手机号和短信验证码注册账户。\n2. 购买：在“产品”中选择热销的产品，填写购买金额。\n3. 绑卡：首次购买时填写真实姓名、身份证号和银行卡，完成绑卡。\n4. 收益：产品起息后按日计息，在“我的资产”中查看收益和回款。");
	}
}
