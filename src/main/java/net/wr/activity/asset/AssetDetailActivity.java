/*
 * Shows the user's account totals. onCreate binds four text views and starts getServerData, whose
 * worker thread calls the static getAccount with the current user's token and posts the parsed
 * reply to the handler. On a "success" code the handler reads total, sumInterest, waitPrincipal
 * and waitInterest from responseObject and shows each with a yuan suffix; otherwise it shows the
 * server message. getAccount and getFloat use no instance state.
 */
package net.wr.activity.asset;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;

import net.wr.domain.MyApplication;
import net.wr.myview.BaseTitleActivity;
import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.wallect.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资产详情
 */
public class AssetDetailActivity extends BaseTitleActivity {
	private TextView total_tv, sum_interest_tv, wait_principal_tv, wait_interest_tv;
	private MyApplication app;

	private static final int SERVER_FAILUE = 1;
	private static final int SERVER_SUCCESS = 2;

	/**
	 * Runs on the thread that created the activity, so the views can be updated here; arg1 selects
	 * the display branch or the generic retry message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == SERVER_SUCCESS) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if ("success".equals(obj.getString("responseCode"))) {
						JSONObject account = obj.getJSONObject("responseObject");
						// Values are shown as getString returns them, with no rounding; getString
						// also accepts numbers and returns their text.
						total_tv.setText(account.getString("total") + "元");
						sum_interest_tv.setText(account.getString("sumInterest") + "元");
						wait_principal_tv.setText(account.getString("waitPrincipal") + "元");
						wait_interest_tv.setText(account.getString("waitInterest") + "元");
					} else {
						// A missing responseObject or field throws JSONException, which is only
						// printed, so the labels keep their earlier text.
						LogUtils.showCenterToast(AssetDetailActivity.this, obj.getString("responseMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.arg1 == SERVER_FAILUE) {
				LogUtils.showCenterToast(AssetDetailActivity.this, "请求失败，请稍后");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		total_tv = (TextView) findViewById(R.id.detail_total_tv);
		sum_interest_tv = (TextView) findViewById(R.id.detail_sum_interest_tv);
		wait_principal_tv = (TextView) findViewById(R.id.detail_wait_principal_tv);
		wait_interest_tv = (TextView) findViewById(R.id.detail_wait_interest_tv);
		getServerData();
	}

	@Override
	public int getViewById() {
		return R.layout.activity_asset_detail;
	}

	@Override
	public String getTitleName() {
		return "资产详情";
	}

	/**
	 * Always gives two decimals without grouping, using DecimalFormat's default half-even
	 * rounding: 12.5f gives "12.50" and 12345.6f gives "12345.60".
	 */
	public static String getFloat(float price) {
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		return decimalFormat.format(price);
	}

	// 账户资产（myAccount），资产页也用
	public static JSONObject getAccount(String token) throws IOException, JSONException {
		// The body is built by concatenation, with the token placed between quotes as given.
		String json = "{\"methodName\":\"myAccount\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\",\"token\":\""
				+ token + "\"}";
		String response = ConnectUtils.getResponceString("http://203.0.113.10:8005/mobile/", "POST", json);
		Log.e("response", response);
		// Throws IOException on transport errors and JSONException on a reply that is not a JSON
		// object; callers must handle both.
		return new JSONObject(response);
	}

	private void getServerData() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Needs a logged-in user, because getCurrentUser is dereferenced directly.
					msg.obj = getAccount(app.getCurrentUser().getToken());
					msg.arg1 = SERVER_SUCCESS;
				} catch (IOException e) {
					e.printStackTrace();
					msg.arg1 = SERVER_FAILUE;
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = SERVER_FAILUE;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
