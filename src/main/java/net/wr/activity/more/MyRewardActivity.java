/*
 * Static events screen that reuses the shared text layout and fills its single text view with
 * fixed text saying there are no current events.
 */
package net.wr.activity.more;

import android.os.Bundle;
import android.widget.TextView;

import net.wr.myview.BaseTitleActivity;
import net.wr.wallect.R;

/**
 * 活动专区
 */
public class MyRewardActivity extends BaseTitleActivity {
	@Override
	public int getViewById() {
		return R.layout.activity_more_text;
	}

	@Override
	public String getTitleName() {
		return "活动专区";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.more_text_tv)).setText("暂无进行中的活动，敬请期待。\n\n新活动上线后会在首页轮播图中展示，点击即可查看活动详情。");
	}
}
