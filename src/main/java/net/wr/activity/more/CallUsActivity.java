/*
 * Static contact screen that reuses the shared text layout and, once super.onCreate has supplied
 * that layout, fills its single text view with fixed contact and hours text.
 */
package net.wr.activity.more;

import android.os.Bundle;
import android.widget.TextView;

import net.wr.myview.BaseTitleActivity;
import net.wr.wallect.R;

/**
 * 联系我们
 */
public class CallUsActivity extends BaseTitleActivity {
	@Override
	public int getViewById() {
		return R.layout.activity_more_text;
	}

	@Override
	public String getTitleName() {
		return "联系我们";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.more_text_tv)).setText("如有任何问题，欢迎联系我们。\n\n客服邮箱：service@lender.example\n工作时间：周一至周五 9:00-18:00\n\n也可以在“意见反馈”中给我们留言。");
	}
}
