/*
 * Collects a real name, ID number, card number and bank from four text fields and, on submit,
 * posts them as an addBank request from a background thread. The thread builds the JSON body by
 * hand, sends it through ConnectUtils, parses the reply and passes it to the main-thread handler
 * in a Message whose arg1 marks success or failure. The handler shows the server's message and, on
 * a "success" code, returns RESULT_OK to the caller and closes the screen.
 */
package net.wr.activity.asset;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;

import net.wr.domain.MyApplication;
import net.wr.myview.BaseTitleActivity;
import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.wallect.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加银行卡
 */
public class AppendBankCardActivity extends BaseTitleActivity implements View.OnClickListener {
	private EditText real_name_et, id_card_et, card_num_et, bank_name_et;// 真实姓名，身份证号，银行卡号，开户银行
	private MyApplication app;

	/**
	 * These arg1 codes are shared by the worker thread and the handler; the handler ignores any
	 * other value.
	 */
	private static final int SERVER_FAILUE = 1;
	private static final int SERVER_SUCCESS = 2;

	/**
	 * The handler is created during field initialization, so it binds to the looper of the thread
	 * that builds the activity; messages from the worker thread run here, where views may be
	 * touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == SERVER_SUCCESS) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// The server message is shown for both success and error codes; if a field is
					// missing, the JSONException is only printed and nothing appears.
					LogUtils.showCenterToast(AppendBankCardActivity.this, obj.getString("responseMessage"));
					if ("success".equals(obj.getString("responseCode"))) {
						// The result is set before finish so the calling screen receives
						// RESULT_OK.
						setResult(RESULT_OK);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.arg1 == SERVER_FAILUE) {
				LogUtils.showCenterToast(AppendBankCardActivity.this, "请求失败，请稍后");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		real_name_et = (EditText) findViewById(R.id.real_name_et);
		id_card_et = (EditText) findViewById(R.id.id_card_et);
		card_num_et = (EditText) findViewById(R.id.card_num_et);
		bank_name_et = (EditText) findViewById(R.id.bank_name_et);
		// Only the submit button is registered, so onClick does not check which view was tapped.
		findViewById(R.id.submit_btn).setOnClickListener(this);
	}

	@Override
	public int getViewById() {
		return R.layout.activity_append_bank_card;
	}

	@Override
	public String getTitleName() {
		return "添加银行卡";
	}

	@Override
	public void onClick(View v) {
		// Values are read on the UI thread and captured as finals for the worker thread; they are
		// not trimmed, so a field holding only spaces passes the empty checks below.
		final String realName = real_name_et.getText().toString();
		final String realCard = id_card_et.getText().toString();
		final String account = card_num_et.getText().toString();
		final String bank = bank_name_et.getText().toString();
		// Fields are checked in screen order and only the first empty one is reported.
		if (realName.equals("")) {
			LogUtils.showCenterToast(this, "请输入真实姓名");
		} else if (realCard.equals("")) {
			LogUtils.showCenterToast(this, "请输入身份证号");
		} else if (account.equals("")) {
			LogUtils.showCenterToast(this, "请输入银行卡号");
		} else if (bank.equals("")) {
			LogUtils.showCenterToast(this, "请输入开户银行");
		} else {
			// Network I/O runs off the main thread; each tap that passes validation starts its own
			// thread and request.
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						StringBuffer json = new StringBuffer();
						json.append("{\"methodName\":\"addBank\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\",");
						json.append("\"token\":\"" + app.getCurrentUser().getToken() + "\",");
						// JSONObject.quote adds the surrounding quotes and escapes characters such
						// as quotes and backslashes, so user text still yields valid JSON.
						json.append("\"realName\":" + JSONObject.quote(realName) + ",");
						json.append("\"realCard\":" + JSONObject.quote(realCard) + ",");
						json.append("\"account\":" + JSONObject.quote(account) + ",");
						json.append("\"bank\":" + JSONObject.quote(bank) + "}");
						String response = ConnectUtils.getResponceString("http://203.0.113.10:8005/mobile/", "POST", json.toString());
						Log.e("response", response);
						// A reply that is not a JSON object raises JSONException and is reported
						// the same way as an I/O error.
						msg.obj = new JSONObject(response);
						msg.arg1 = SERVER_SUCCESS;
					} catch (IOException e) {
						e.printStackTrace();
						msg.arg1 = SERVER_FAILUE;
					} catch (JSONException e) {
						e.printStackTrace();
						msg.arg1 = SERVER_FAILUE;
					}
					// Reached on every path, so the handler gets exactly one message per request.
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
}
