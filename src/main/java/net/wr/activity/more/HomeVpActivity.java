/*
 * Opens, in a WebView with JavaScript enabled, the address that the starting Intent carries under
 * the "URL" extra, reusing the agreement page layout.
 */
package net.wr.activity.more;

import android.os.Bundle;
import android.webkit.WebView;

import net.wr.myview.BaseTitleActivity;
import net.wr.wallect.R;

/**
 * 首页轮播图的活动页
 */
public class HomeVpActivity extends BaseTitleActivity {
	private WebView webView;
	@Override
	public int getViewById() {
		return R.layout.activity_buy_agrement;
	}

	@Override
	public String getTitleName() {
		return "活动详情";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = (WebView) findViewById(R.id.register_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		// The caller must put the page address in the "URL" extra.
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}

}
