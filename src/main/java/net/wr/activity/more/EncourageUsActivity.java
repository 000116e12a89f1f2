/*
 * Static thank-you screen that reuses the shared text layout and fills its single text view with
 * fixed text asking users to recommend the app or send feedback.
 */
package net.wr.activity.more;

import android.os.Bundle;
import android.widget.TextView;

import net.wr.myview.BaseTitleActivity;
import net.wr.wallect.R;

/**
 * 鼓励我们
 */
public class EncourageUsActivity extends BaseTitleActivity {
	@Override
	public int getViewById() {
		return R.layout.activity_more_text;
	}

	@Override
	public String getTitleName() {
		return "鼓励我们";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.more_text_tv)).setText("感谢您的支持！\n\n如果您喜欢我们的应用，请推荐给您的朋友，也欢迎在“意见反馈”中告诉我们您的建议，我们会不断改进。");
	}
}
