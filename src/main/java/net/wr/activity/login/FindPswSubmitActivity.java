/*
 * Lets a user reset a forgotten password in two steps: request an SMS code for the phone number
 * from the launching intent, then submit the code, the new password typed twice and, for accounts
 * not marked as real-name verified, an ID suffix. Network calls run on plain background threads
 * and report back through one Handler, keyed on Message.arg1, which updates the views on the main
 * thread. A 60-second countdown locks the code button between requests. After a successful reset
 * it opens PswChangedSucceed with the phone number and new password, then finishes.
 */
package net.wr.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.util.MD5Utils;
import net.wr.wallect.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPswSubmitActivity extends BaseActivity implements
		View.OnClickListener {
	private Button get_code_btn, find_psw_submit_btn;
	private EditText find_vertify_code, find_new_password_et, confirm_password_et, idcard_code_six_et;// 身份验证码后六位
	private ImageButton left_btn;
	private TextView find_content_tv;
	private MyCountDownTimer timer;
	/**
	 * Read in initView from the "phone_num" extra; it is the SMS target, the phone field of the
	 * reset request and part of the info text.
	 */
	private String phone_num = "";
	/**
	 * Filled only after a successful reset, just before being passed to PswChangedSucceed.
	 */
	private String phone = "";
	private String newPas = "";//新密码
	/**
	 * Comes from the "vertifyFlag" extra and defaults to false; false means the ID suffix field is
	 * shown, required and sent.
	 */
	private boolean vertifyFlag = false;
	/**
	 * Status codes carried in Message.arg1 from the worker threads to handler; they only need to
	 * be distinct within this activity.
	 */
	private static final int SERVER_FAILUE = 1;
	private static final int SERVER_SUCCESS = 2;
	private static final int SUBMIT_FAILUE = 3;
	private static final int SUBMIT_SUCCESS = 4;
	private LinearLayout is_show_idcard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_login_password_submit);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is created in initView during onCreate, so it exists here; cancelling it stops
		// onTick from writing to the button after the activity is gone.
		timer.cancel();
	}


	private void initView() {
	 vertifyFlag = getIntent().getBooleanExtra("vertifyFlag", false);
	 phone_num = getIntent().getStringExtra("phone_num");
		left_btn = (ImageButton) findViewById(R.id.left_btn);
		find_content_tv = (TextView) findViewById(R.id.find_content_tv);
		get_code_btn = (Button) findViewById(R.id.get_code_btn);
		find_vertify_code = (EditText) findViewById(R.id.find_vertify_code);
		find_new_password_et = (EditText) findViewById(R.id.find_new_password_et);
		idcard_code_six_et = (EditText) findViewById(R.id.idcard_code_six_et);
		confirm_password_et = (EditText) findViewById(R.id.find_confirm_password_et);
		find_psw_submit_btn = (Button) findViewById(R.id.find_psw_submit_btn);
		is_show_idcard = (LinearLayout) findViewById(R.id.is_show_idcard);

		// The ID block is only ever made visible here; nothing in this class hides it again.
		if(!vertifyFlag){//如果未实名
			Log.i("FindPsw", "实名判断结果：vertifyFlag is " + vertifyFlag);
			is_show_idcard.setVisibility(View.VISIBLE);
		}
		get_code_btn.setOnClickListener(this);
		find_psw_submit_btn.setOnClickListener(this);
		// Counts down 60 seconds with one tick per second; MyCountDownTimer turns each tick into
		// the button label.
		timer = new MyCountDownTimer(60 * 1000, 1000);
		((View) left_btn.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code_btn:
			// The button is disabled and the countdown started before the request is sent, so
			// repeated taps cannot start a second request; the SERVER_FAILUE branch undoes these
			// steps.
			find_content_tv.setVisibility(View.VISIBLE);
			find_content_tv.setText("已向" + phone_num
					+ "发送验证码，请在输入框中填写验证码 30分钟内有效");
			get_code_btn.setBackgroundColor(getResources().getColor(R.color.gray));
			get_code_btn.setClickable(false);
			timer.start();
			// Both exception types are reported as SERVER_FAILUE; any response that parses is
			// reported as SERVER_SUCCESS for the handler to inspect.
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						JSONObject obj = ConnectUtils.sendVertifyCodeToPhone(
								phone_num, "forgetpwd");
						msg.arg1 = SERVER_SUCCESS;
						msg.obj = obj;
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
			break;
		case R.id.find_psw_submit_btn:
			submitNewPsw();
			break;
		case R.id.left_btn:
			this.finish();
			break;
		}
	}

	/**
	 * Checks the inputs in a fixed order and shows a toast for the first failure only; nothing is
	 * sent unless every check passes.
	 */
	private void submitNewPsw() {
		final String vertify_code = find_vertify_code.getText()
				.toString();
		String newPassword = find_new_password_et.getText()
				.toString();
		final String conPassword = confirm_password_et.getText()
				.toString();
		Log.i("message","新密码已输入");
		final String newPassword_md5 = MD5Utils.toMd5(newPassword);
		final String cardIdCheck = idcard_code_six_et.getText().toString();
		if (vertify_code == null || vertify_code.equals("")) {
			LogUtils.showCenterToast(this, "验证码不能为空");
		} else if (newPassword == null || newPassword.equals("")) {
			LogUtils.showCenterToast(this, "新密码不能为空");
		}  else if (newPassword.length() <= 6) {
			LogUtils.showCenterToast(this, "新密码必须大于六位");
		}  else if (conPassword == null || conPassword.equals("")) {
			LogUtils.showCenterToast(this, "请确认密码");
		}  else if (! conPassword.equals(newPassword)) {
			LogUtils.showCenterToast(this, "两次输入密码不一致");
		}  else if (!vertifyFlag && (cardIdCheck == null || cardIdCheck.equals(""))) {
			LogUtils.showCenterToast(this, "身份证不能为空");
		}else {
			// Only the hash is sent on; passwordType is always "0" from this screen.
			new Thread() {
				public void run() {
					postDataToServer(phone_num, vertify_code, cardIdCheck, "0",
							 newPassword_md5);
				}
			}.start();
		}
	}

	/**
	 * Runs on the worker thread started by submitNewPsw. Phone, code and ID values go through
	 * JSONObject.quote, so quotes or backslashes typed by the user are escaped. Any response that
	 * parses as JSON becomes SUBMIT_SUCCESS; the handler then decides by responseCode.
	 */
	private void postDataToServer(String num, String verifCode,String cardIdCheck, String passwordType, String newPassword) {
		Message msg = new Message();
		StringBuffer json = new StringBuffer();
		json.append("{\"methodName\":\"changePassword\",\"version\":\"1.0\",\"orderNo\":\"123456789\","+ "\"osType\":\"Android\",");
		json.append("\"newPassword\":\"" + newPassword + "\",");
		json.append("\"phone\":" + JSONObject.quote(num) + ",");
		json.append("\"verifCode\":" + JSONObject.quote(verifCode) + ",");
		// cardIdCheck is added only for unverified accounts; its trailing comma stays valid
		// because passwordType is always appended last.
		if(!vertifyFlag){
			json.append("\"cardIdCheck\":" + JSONObject.quote(cardIdCheck) + ",");
		}
		json.append("\"passwordType\":\"" + passwordType + "\"}");
		Log.e("FindPsw", "提交新密码");
		try {
			String response = ConnectUtils.getResponceString(
					"http://203.0.113.10:8005/mobile/", "POST", json.toString());
			Log.e("response", response);
			JSONObject obj = new JSONObject(response);
			msg.arg1 = SUBMIT_SUCCESS;
			msg.obj = obj;
			handler.sendMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
			msg.arg1 = SUBMIT_FAILUE;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			msg.arg1 = SUBMIT_FAILUE;
			handler.sendMessage(msg);
		}
	}

	/**
	 * The field is initialized while the activity is constructed, so the handler is bound to the
	 * main looper and may change views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == SERVER_SUCCESS) {
				try {
					JSONObject obj = (JSONObject) msg.obj;
					// A success shows nothing, since the info text was set on tap; only a
					// rejection shows responseMessage. The countdown keeps running in both cases.
					if (!"success".equals(obj.getString("responseCode"))) {
						LogUtils.showCenterToast(FindPswSubmitActivity.this,
								obj.getString("responseMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.arg1 == SERVER_FAILUE) {
				LogUtils.showCenterToast(FindPswSubmitActivity.this,
						"发送失败请稍后再试");
				// Stopping the timer and restoring the button lets the user retry at once instead
				// of waiting out the 60 seconds.
				if (timer != null) {
					timer.cancel();

				}
				get_code_btn.setClickable(true);
				get_code_btn.setBackgroundColor(getResources().getColor(
						R.color.red));
				get_code_btn.setText(getResources().getString(
						R.string.get_vertify_code));
				find_content_tv.setVisibility(View.GONE);
			} else if (msg.arg1 == SUBMIT_SUCCESS) {
				try {
					JSONObject obj = (JSONObject) msg.obj;
					// The server message is shown whether or not the reset succeeded.
					LogUtils.showCenterToast(FindPswSubmitActivity.this,
							obj.getString("responseMessage"));
					if ("success".equals(obj.getString("responseCode"))) {
						// The password passed on is the text still in the field, not the hash that
						// was submitted.
						phone = getIntent().getStringExtra("phone_num");
						newPas = find_new_password_et.getText().toString();
						Intent intent = new Intent();
						intent.putExtra("phone", phone);
						intent.putExtra("newPassword", newPas);
						intent.setClass(FindPswSubmitActivity.this,
								PswChangedSucceed.class);
						startActivity(intent);
						// Finishing removes the form from the back stack, so back from the success
						// page does not return to it.
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.arg1 == SUBMIT_FAILUE) {
				LogUtils.showCenterToast(FindPswSubmitActivity.this, "网络连接失败");
			}
		};
	};

	/**
	 * Inner class so its callbacks can reach the button and info text; created once in initView
	 * and restarted on each code request.
	 */
	private class MyCountDownTimer extends CountDownTimer { // 定义一个类，继承CountDownTimer

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59400 ms left shows 59.
			long time = millisUntilFinished / 1000;
			get_code_btn.setText(time + "秒后可以重发");
		}

		@Override
		public void onFinish() {
			// Same reset as the SERVER_FAILUE branch: hide the info text and re-enable the red
			// button with its default label.
			find_content_tv.setVisibility(View.GONE);
			get_code_btn.setClickable(true);
			get_code_btn.setBackgroundColor(getResources().getColor(
					R.color.red));
			get_code_btn.setText(getResources().getString(
					R.string.get_vertify_code));
		}

	}

}
