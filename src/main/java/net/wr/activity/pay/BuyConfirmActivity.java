/*
 * Confirms a product purchase and submits it as a tender request. initView reads product_id,
 * buy_money and product_name from the Intent, binds the four card fields, and wires the submit
 * button and the parent of left_btn as a back control. onClick trims and validates the fields,
 * then tender posts the request from a worker thread, always sending the card number and adding
 * real name, ID number and bank only when isFirst is true. The parsed reply returns through the
 * handler by arg1, and subclasses may change the protected fields after super.onCreate.
 */
package net.wr.activity.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Log.upload.common.BaseActivity;

import java.io.IOException;

import net.wr.domain.MyApplication;
import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.wallect.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认购买（未绑卡：首次购买同时绑定银行卡）
 */
public class BuyConfirmActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Protected so a subclass can pre-fill these fields after super.onCreate.
	 */
	protected EditText confirm_real_name, confirm_real_card, confirm_account, confirm_bank;
	protected LinearLayout confirm_card_ll;
	/**
	 * Read by the worker thread while building the body; true adds the name, ID number and bank
	 * needed to bind the card.
	 */
	protected boolean isFirst = true;// 是否首次绑卡
	private TextView confirm_product_name, confirm_buy_money;
	private Button confirm_submit_btn;
	private ImageButton left_btn;
	private MyApplication app;
	/**
	 * Copied from the Intent and placed between quotes in the body as given.
	 */
	private String product_id, buy_money;
	/**
	 * Written by onClick on the UI thread and read by the tender thread, so they hold the values
	 * from the latest validated tap.
	 */
	private String realName, realCard, account, bank;
	private static final int SERVER_FAILUE = 1;
	private static final int SERVER_SUCCESS = 2;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == SERVER_SUCCESS) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// Read before the branch, so a reply without responseMessage throws and shows
					// nothing, even on success.
					String responseMessage = obj.getString("responseMessage");
					if ("success".equals(obj.getString("responseCode"))) {
						LogUtils.showCenterToast(BuyConfirmActivity.this,
								responseMessage.length() > 0 ? responseMessage : "购买成功");
						finish();
					} else {
						LogUtils.showCenterToast(BuyConfirmActivity.this, responseMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.arg1 == SERVER_FAILUE) {
				LogUtils.showCenterToast(BuyConfirmActivity.this, "请求失败，请稍后");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This screen sets its own layout and builds its own back control instead of using a title
		// base class.
		setContentView(R.layout.activity_buy_confirm);
		initView();
	}

	private void initView() {
		app = (MyApplication) getApplication();
		product_id = getIntent().getStringExtra("product_id");
		buy_money = getIntent().getStringExtra("buy_money");
		confirm_product_name = (TextView) findViewById(R.id.confirm_product_name);
		confirm_product_name.setText(getIntent().getStringExtra("product_name"));
		confirm_buy_money = (TextView) findViewById(R.id.confirm_buy_money);
		confirm_buy_money.setText(buy_money);
		confirm_card_ll = (LinearLayout) findViewById(R.id.confirm_card_ll);
		confirm_real_name = (EditText) findViewById(R.id.confirm_real_name);
		confirm_real_card = (EditText) findViewById(R.id.confirm_real_card);
		confirm_account = (EditText) findViewById(R.id.confirm_account);
		confirm_bank = (EditText) findViewById(R.id.confirm_bank);
		confirm_submit_btn = (Button) findViewById(R.id.confirm_submit_btn);
		confirm_submit_btn.setOnClickListener(this);
		left_btn = (ImageButton) findViewById(R.id.left_btn);
		((View) left_btn.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Inputs are trimmed, so values made only of spaces fail validation; this also applies to
		// fields a subclass has filled and hidden.
		realName = confirm_real_name.getText().toString().trim();
		realCard = confirm_real_card.getText().toString().trim();
		account = confirm_account.getText().toString().trim();
		bank = confirm_bank.getText().toString().trim();
		if (realName.equals("")) {
			LogUtils.showCenterToast(this, "请输入真实姓名");
		} else if (realCard.equals("")) {
			LogUtils.showCenterToast(this, "请输入身份证号");
		} else if (account.equals("")) {
			LogUtils.showCenterToast(this, "请输入银行卡号");
		} else if (bank.equals("")) {
			LogUtils.showCenterToast(this, "请输入开户银行");
		} else {
			tender();
		}
	}

	private void tender() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					StringBuffer json = new StringBuffer();
					json.append("{\"methodName\":\"tender\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\",");
					json.append("\"token\":\"" + app.getCurrentUser().getToken() + "\",");
					json.append("\"id\":\"" + product_id + "\",");
					json.append("\"money\":\"" + buy_money + "\",");
					// Example: with id 7, money 100 and isFirst false, the body continues
					// ..."id":"7","money":"100","account":<quoted card> and has no realName,
					// realCard or bank keys.
					if (isFirst) {
						json.append("\"realName\":" + JSONObject.quote(realName) + ",");
						json.append("\"realCard\":" + JSONObject.quote(realCard) + ",");
						json.append("\"bank\":" + JSONObject.quote(bank) + ",");
					}
					// This append closes the object, so it must remain the last one.
					json.append("\"account\":" + JSONObject.quote(account) + "}");
					String response = ConnectUtils.getResponceString("http://203.0.113.10:8005/mobile/", "POST", json.toString());
					Log.e("response", response);
					msg.obj = new JSONObject(response);
					msg.arg1 = SERVER_SUCCESS;
					// Each path sends exactly one message, so each tender produces one toast.
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					msg.arg1 = SERVER_FAILUE;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = SERVER_FAILUE;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
}
