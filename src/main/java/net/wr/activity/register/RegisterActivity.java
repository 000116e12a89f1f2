/*
 * Second step of registration: using the phone number from the previous screen, it requests an SMS
 * verification code, checks the code and the password pair, and posts the registration. Network
 * calls run on plain background threads and report back by sending Messages whose arg1 holds one
 * of the status constants; the handler, created on the main thread, then updates the views. A
 * per-number click counter kept through MySQLiteHelper limits code requests to five, and a
 * 60-second MyCountDownTimer keeps the get-code button disabled between requests. On success the
 * user is stored in MyApplication and RegisterSuccess opens with the number and the typed
 * password.
 */
package net.wr.activity.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Log.upload.common.BaseActivity;

import java.io.IOException;

import net.wr.domain.MyApplication;
import net.wr.domain.User;
import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.util.MD5Utils;
import net.wr.util.MySQLiteHelper;
import net.wr.wallect.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Values go in Message.arg1, not Message.what, and handleMessage branches on them: the first
	 * two answer a code request, the next three a submission, and CLICK_COUNT means the stored
	 * counter has been loaded.
	 */
	private static final int SERVER_FAILUE = 1;
	private static final int SERVER_SUCCESS = 2;
	private static final int SUBMIT_FAILUE = 3;
	private static final int SUBMIT_SUCCESS = 4;
	private static final int SUBMIT_REPEAT = 5;
	private static final int CLICK_COUNT = 6;

	// 手机号码
	private String phone_num = "";

	// 密码设置
	private String password = "";

	// 标题栏回退
	private ImageButton left_btn;

	// 验证码内容显示区域
	private TextView register_content_tv;

	// 提交按钮
	private Button register_next_btn;

	// 同意协议
	private CheckBox register_cbox_agree;

	// 获取验证码
	private Button register_get_code_btn;

	// 清空验证码输入框内容
	private ImageView register_delete_bt;

	// 验证码输入
	private EditText register_vertify_code_et;

	// 密码
	private EditText register_password_et;

	// 密码确认
	private EditText register_passsword_et_confirm;

	// 用户协议链接
	private TextView register_protocol_tv;

	/**
	 * Started only when the server accepts a code request; cancelled in onDestroy.
	 */
	private MyCountDownTimer timer;

	/**
	 * Receives the User built from a successful registration reply.
	 */
	private MyApplication app;

	// 获取验证码的点击次数
	private int count_click = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks, so onTick and onFinish no longer write to this
		// activity's views once it is destroyed.
		timer.cancel();
	}

	@SuppressLint("NewApi")
	private void initView() {
		app = (MyApplication) getApplication();
		timer = new MyCountDownTimer(60000, 1000);
		// RegisterNum supplies this under "phone_num"; it is the database key for the click
		// counter and is sent in every request.
		phone_num = getIntent().getStringExtra("phone_num");

		register_content_tv = (TextView) findViewById(R.id.register_content_tv);

		// The listener is set on the button's parent view, so a tap anywhere in that container
		// closes the screen.
		left_btn = (ImageButton) findViewById(R.id.left_btn);
		((View) left_btn.getParent())
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		register_vertify_code_et = (EditText) findViewById(R.id.register_vertify_code_et);
		register_delete_bt = (ImageView) findViewById(R.id.register_delete_bt);
		register_delete_bt.setOnClickListener(this);
		register_get_code_btn = (Button) findViewById(R.id.register_get_code_btn);

		// Loads the counter off the main thread; the get-code button gets its click listener only
		// when the CLICK_COUNT message arrives, so taps before that do nothing.
		findClickCount(phone_num);

		register_password_et = (EditText) findViewById(R.id.register_password_et);
		register_passsword_et_confirm = (EditText) findViewById(R.id.register_password_confirm_et);
		// 下一步
		register_next_btn = (Button) findViewById(R.id.register_next_btn);
		register_next_btn.setOnClickListener(this);
		register_next_btn.setEnabled(false);

		// 协议点击按钮
		register_protocol_tv = (TextView) findViewById(R.id.register_protocol_tv);
		register_protocol_tv.setText(Html.fromHtml("<u>生钱袋用户使用协议</u>"));
		register_protocol_tv.setOnClickListener(this);

		// 同意复选框
		register_cbox_agree = (CheckBox) findViewById(R.id.register_cbox_agree);

		// The box is checked before its listener is attached, so the listener does not run for
		// this first state; the button is enabled here by hand, overriding the earlier
		// setEnabled(false).
		register_cbox_agree.setChecked(true);
		register_next_btn.setEnabled(true);
		register_next_btn.setSelected(true);

		// Keeps the next button enabled and selected exactly while the agreement box is checked,
		// so judgeAndNext can run only after agreement.
		register_cbox_agree
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {

							register_next_btn.setEnabled(true);
							register_next_btn.setSelected(true);

						} else {
							register_next_btn.setEnabled(false);
							register_next_btn.setSelected(false);

						}
					}
				});

	}

	/**
	 * queryClickCount returns -1 when no row exists for the number; a row with 0 is then inserted,
	 * so later reads and updates have a row to work on.
	 */
	private void findClickCount(final String username) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				count_click = MySQLiteHelper.getInstance(RegisterActivity.this)
						.queryClickCount(username);
				if (count_click == -1) {
					count_click = 0;
					MySQLiteHelper.getInstance(RegisterActivity.this)
							.insertClickCount(phone_num, count_click);
				}
				msg.arg1 = CLICK_COUNT;
				handler.sendMessage(msg);
			}
		}.start();
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_delete_bt:
			register_vertify_code_et.setText("");
			register_vertify_code_et.setHint(getResources().getString(
					R.string.message_code));
			break;
		case R.id.register_next_btn:
			judgeAndNext();
			break;
		case R.id.register_get_code_btn:
			// 当天点击满5次则不再发送
			count_click = MySQLiteHelper.getInstance(RegisterActivity.this)
					.queryClickTime(phone_num, count_click);
			// The value returned by queryClickTime is compared with the daily limit: at 5 the
			// button is greyed, made unclickable and no request is sent, while at 4 one more
			// request goes out.
			if (count_click >= 5) {
				register_get_code_btn.setClickable(false);
				register_get_code_btn.setBackgroundColor(getResources()
						.getColor(R.color.gray));
				LogUtils.showCenterToast(RegisterActivity.this,
						"您今天已经点击5次了，请24小时后再点击");
				break;
			}
			// 获取验证码
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						JSONObject obj = ConnectUtils.sendVertifyCodeToPhone(
								phone_num, "register");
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

		case R.id.register_protocol_tv:
			Intent intent = new Intent(this, RegisterProtocolActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == SERVER_SUCCESS) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// Code requests signal success with responseCode "0", unlike registration,
					// which expects "success"; on "0" the notice is shown, the button is greyed
					// and locked, and the countdown starts.
					if ("0".equals(obj.getString("responseCode"))) {
						register_content_tv.setVisibility(View.VISIBLE);
						register_content_tv.setText("已向" + phone_num
								+ "发送验证码，请在输入框中填写验证码 30分钟内有效");
						register_get_code_btn.setBackgroundColor(getResources()
								.getColor(R.color.gray));
						register_get_code_btn.setClickable(false);
						timer.start();
					} else {
						LogUtils.showCenterToast(RegisterActivity.this,
								obj.getString("responseMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try block, so every SERVER_SUCCESS reply counts toward the limit,
				// including a rejected one or one whose fields fail to parse.
				count_click++;
				MySQLiteHelper.getInstance(RegisterActivity.this)
						.updateClickCount(phone_num, count_click);
			} else if (msg.arg1 == SERVER_FAILUE) {
				LogUtils.showCenterToast(RegisterActivity.this, "发送失败");
				// Restores the same state onFinish sets, so a failed request can be retried at
				// once.
				register_get_code_btn.setClickable(true);
				register_get_code_btn.setBackgroundColor(getResources().getColor(
						R.color.red));
				register_get_code_btn.setText(getResources().getString(
						R.string.get_vertify_code));
				register_content_tv.setVisibility(View.GONE);
			} else if (msg.arg1 == SUBMIT_FAILUE) {
				LogUtils.showCenterToast(RegisterActivity.this, "网络连接失败");
			} else if (msg.arg1 == SUBMIT_SUCCESS) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// The worker has already stored the user on "success"; this check decides
					// between opening RegisterSuccess with the plain password, which the worker
					// set before sending the message, and showing the server's text.
					if ("success".equals(obj.getString("responseCode"))) {
						Intent intent = new Intent();
						intent.putExtra("username", phone_num);
						intent.putExtra("password", password);
						intent.setClass(RegisterActivity.this,
								RegisterSuccess.class);
						startActivity(intent);
						finish();
					} else {
						LogUtils.showCenterToast(RegisterActivity.this,
								obj.getString("responseMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.arg1 == SUBMIT_REPEAT) {
				LogUtils.showCenterToast(RegisterActivity.this, "两次输入密码不相同");
			} else if (msg.arg1 == CLICK_COUNT) {
				register_get_code_btn.setOnClickListener(RegisterActivity.this);
			}
		};

	};

	// 点击之后判断验证码跟密码确认密码
	private void judgeAndNext() {
		final String vertify_code = register_vertify_code_et.getText().toString();
		final String newPassword = register_password_et.getText().toString();
		String conPassword = register_passsword_et_confirm.getText().toString();
		// The MD5 hash is what the server receives; the unhashed text goes to the success screen.
		final String newPassword_md5 = MD5Utils.toMd5(newPassword);

		if (vertify_code == null || vertify_code.equals("")) {
			LogUtils.showCenterToast(this, "验证码不能为空");
			return;
		}
		if (newPassword == null || newPassword.equals("")) {
			LogUtils.showCenterToast(this, "密码不能为空");
			return;
		}
		// Six characters or fewer are refused, so the minimum is seven: "abcdef" fails and
		// "abcdefg" passes.
		if (newPassword.length() <= 6) {
			LogUtils.showCenterToast(this, "密码必须大于六位");
			return;
		}
		if (conPassword == null || conPassword.equals("")) {
			LogUtils.showCenterToast(this, "请确认密码");
			return;
		}
		// A mismatch is shown through the handler's SUBMIT_REPEAT branch instead of a direct
		// toast.
		if (!newPassword.equals(conPassword)) {
			Message msg = new Message();
			msg.arg1 = SUBMIT_REPEAT;
			msg.obj = null;
			handler.sendMessage(msg);
			return;
		}

		// 发送注册信息到服务器
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String responce = postDataToServer(newPassword_md5,
							phone_num, vertify_code);
					// A body that is not JSON throws JSONException and ends as SUBMIT_FAILUE,
					// shown with the same toast as a network error.
					JSONObject obj = new JSONObject(responce);
					if ("success".equals(obj.getString("responseCode"))) {

						// If any of these six keys is missing, JSONException is thrown before
						// app.setUser, and the reply is shown as a network failure.
						JSONObject userObj = obj.getJSONObject("responseObject");
						// 将用户信息返回的JSONobject转化成user对象
						User user = new User();
						user.setUserId(userObj.getString("userId"));
						user.setUserName(userObj.getString("userName"));
						user.setPassword(userObj.getString("password"));
						user.setMobile(userObj.getString("mobile"));
						user.setBonuses(userObj.getString("bonuses"));
						user.setToken(userObj.getString("token"));
						// 传递密码
						password = newPassword;

						// 存储状态
						app.setUser(user);

					}
					// The reply is forwarded whatever its responseCode, so the handler reads it
					// again to choose what to show.
					msg.obj = obj;
					msg.arg1 = SUBMIT_SUCCESS;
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

		}.start();

	}

	/**
	 * Returns the raw response body; IOException reaches the calling worker thread. The password
	 * argument is the MD5 hash. Password and phone are placed between literal quotes, while the
	 * code goes through JSONObject.quote, which supplies its own quotes.
	 */
	public String postDataToServer(String password, String phone,
			String verifCode) throws IOException {
		String json;
		// 用户输入的验证码经过转义后再拼入请求
		json = "{\"methodName\":\"register\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\",\"password\":\""
				+ password
				+ "\",\"phone\":\""
				+ phone
				+ "\",\"verifCode\":"
				+ JSONObject.quote(verifCode)
				+ ",\"source\":\"" + String.valueOf(4) + "\"}";
		String responce = ConnectUtils.getResponceString(
				"http://203.0.113.10:8005/mobile/", "POST", json);
		return responce;
	}

	// 等待时间
	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// 重发验证码
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: 42750 ms remaining shows as 42.
			long ms = millisUntilFinished / 1000;
			register_get_code_btn.setText(ms + "秒后可以重发");
		}

		// 发送验证码完成更改布局
		@Override
		public void onFinish() {
			// Resets the views the same way the SERVER_FAILUE branch does, making the button
			// usable again after 60 s.
			register_content_tv.setVisibility(View.GONE);
			register_get_code_btn.setClickable(true);
			register_get_code_btn.setBackgroundColor(getResources().getColor(
					R.color.red));
			register_get_code_btn.setText(getResources().getString(
					R.string.get_vertify_code));
		}
	}
}
