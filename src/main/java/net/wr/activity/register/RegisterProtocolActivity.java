/*
 * Shows the user agreement by loading a fixed web address into a JavaScript-enabled WebView,
 * reusing the same agreement layout as the event page.
 */
package net.wr.activity.register;

import android.os.Bundle;
import android.webkit.WebView;

import net.wr.myview.BaseTitleActivity;
import net.wr.wallect.R;

public class RegisterProtocolActivity extends BaseTitleActivity {
	private WebView webView;
	@Override
	public int getViewById() {
		return R.layout.activity_buy_agrement;
	}

	@Override
	public String getTitleName() {
		return "用户使用协议";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = (WebView) findViewById(R.id.register_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("http://www.lender.example/agreement/registeragreement.html");
	}

}
