/*
 * Signs a user in with a phone number and password and links to registration and password
 * recovery. The login call runs on a background thread; on a success code it builds a User from
 * responseObject, saves the returned password and user name in AppSharedpreferences and sets the
 * user on MyApplication. It then passes the whole response to the handler on the main thread. When
 * launched with the FORGET_PASSWORD extra it hides both links and, after login, goes to
 * GesturePasswordActivity instead of returning a result.
 */
package net.wr.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Log.upload.common.BaseActivity;

import java.io.IOException;

import net.wr.activity.asset.GesturePasswordActivity;
import net.wr.activity.register.RegisterNum;
import net.wr.domain.MyApplication;
import net.wr.domain.User;
import net.wr.util.AppSharedpreferences;
import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.util.MD5Utils;
import net.wr.wallect.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used both as the extra key and as the value expected under it; any other value leaves
	 * isForget false.
	 */
	public static final String FORGET_PASSWORD = "forget_password";

	private TextView register_user_txt, forget_password_txt;
	private EditText login_password_et, login_username_et;
	private ImageButton left_btn;
	private Button login_btn;
	private MyApplication app;
	private String username = "";
	private String psw = "";
	/**
	 * Set in onCreate before initView, which reads it to hide the links.
	 */
	private boolean isForget = false;// 是否忘记密码

	/**
	 * Values for Message.arg1; they only need to be distinct within this activity's handler.
	 */
	private static final int SERVER_SUCCESS = 1;
	private static final int SERVER_EXCEPTION = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		String strIntent = getIntent().getStringExtra(FORGET_PASSWORD);
		if (strIntent != null && strIntent.equals(FORGET_PASSWORD)) {
			isForget = true;
		}

		initView();
	}

	private void initView() {
		app = (MyApplication) getApplication();
		register_user_txt = (TextView) findViewById(R.id.register_user_txt);
		forget_password_txt = (TextView) findViewById(R.id.forget_password_txt);
		login_btn = (Button) findViewById(R.id.login_btn);
		login_password_et = (EditText) findViewById(R.id.login_password_et);
		login_username_et = (EditText) findViewById(R.id.login_username_et);
		left_btn = (ImageButton) findViewById(R.id.left_btn);
		login_btn.setOnClickListener(this);
		forget_password_txt.setOnClickListener(this);
		register_user_txt.setOnClickListener(this);
		((View) left_btn.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (isForget) {
			register_user_txt.setVisibility(View.INVISIBLE);
			forget_password_txt.setVisibility(View.INVISIBLE);
		}
	}

	// 登录
	private JSONObject login(String username, String psw) throws IOException,
			JSONException {
		// Blocks on the network, so it is called only from the worker thread in onClick. The phone
		// is escaped with JSONObject.quote; psw arrives already hashed.
		String json = "{\"methodName\":\"login\",\"version\":\"1.0\",\"orderNo\":\"123456789\","
				+ "\"osType\":\"Android\","
				+ "\"phone\":"
				+ JSONObject.quote(username)
				+ ","
				+ "\"password\":\"" + psw + "\"" + "}";
		String responce = ConnectUtils.getResponceString(
				"http://203.0.113.10:8005/mobile/", "POST", json);
		JSONObject jsonObject = new JSONObject(responce);
		String responseCode = jsonObject.getString("responseCode");
		// responseObject is read only on "success"; a missing field throws JSONException, which
		// the caller reports as a network failure. Other codes return the response unchanged for
		// the handler to show.
		if (responseCode != null && "success".equals(responseCode)) {
			User user = new User();
			JSONObject obj = jsonObject.getJSONObject("responseObject");
			user.setBonuses(obj.getString("bonuses"));
			user.setMobile(obj.getString("mobile"));
			user.setPassword(obj.getString("password"));
			user.setToken(obj.getString("token"));
			user.setUserId(obj.getString("userId"));
			user.setUserName(obj.getString("userName"));
			// The stored password is the value returned by the server, not the typed text.
			AppSharedpreferences.getAppSharedpreferences()
					.putPassword(user.getPassword())
					.putUsername(user.getUserName());// 记录用户名 密码
			app.setUser(user);
		}

		return jsonObject;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_user_txt:
			Intent register_user_txt_intent = new Intent();
			register_user_txt_intent.setClass(LoginActivity.this,
					RegisterNum.class);
			startActivity(register_user_txt_intent);
			break;
		case R.id.forget_password_txt:
			Intent forget_password_txt_intent = new Intent();
			forget_password_txt_intent.setClass(LoginActivity.this,
					FindPswActivity.class);
			startActivity(forget_password_txt_intent);
			break;
		case R.id.login_btn:
			String psw = login_password_et.getText().toString();
			final String username = login_username_et.getText().toString();
			// Checks the user name, then the password, showing a centered toast for the first
			// empty one; nothing is sent until both are filled.
			if (username == null || username.equals("")) {
				Toast toast = Toast.makeText(LoginActivity.this, "用户名不能为空",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (psw == null || psw.equals("")) {
				Toast toast = Toast.makeText(LoginActivity.this, "密码不能为空",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// Only the hash leaves this method; the typed password is not sent.
				final String psw_md5 = MD5Utils.toMd5(psw);
				new Thread() {
					public void run() {
						Message msg = new Message();
						try {
							JSONObject obj = login(username, psw_md5);
							msg.arg1 = SERVER_SUCCESS;
							msg.obj = obj;
							handler.sendMessage(msg);
						} catch (IOException e) {
							e.printStackTrace();
							msg.arg1 = SERVER_EXCEPTION;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							msg.arg1 = SERVER_EXCEPTION;
							handler.sendMessage(msg);
						}
					}
				}.start();
			}
			break;

		}
	}

	/**
	 * Bound to the main looper because the field is initialized while the activity is constructed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == SERVER_SUCCESS) {
				try {
					JSONObject obj = (JSONObject) msg.obj;
					// The server message is shown for any parsed response, success or not.
					LogUtils.showCenterToast(LoginActivity.this,
							obj.getString("responseMessage"));
					if ("success".equals(obj.getString("responseCode"))) {
						// In the recovery flow it goes on to the gesture screen, tagged with
						// LOGIN_ACTIVITY so that screen can tell where it came from.
						if (isForget) {
							Intent intent = new Intent(LoginActivity.this,
									GesturePasswordActivity.class);
							intent.putExtra("FROM", GesturePasswordActivity.LOGIN_ACTIVITY);// 找回密码登陆
							startActivity(intent);
							finish();
						} else {
							// Otherwise RESULT_OK goes back to the caller, with the original
							// intent as data, and the screen closes.
							setResult(Activity.RESULT_OK, getIntent());
							finish();// 销毁登陆页
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.arg1 == SERVER_EXCEPTION) {
				LogUtils.showCenterToast(LoginActivity.this, "网络连接失败");
			}
		};
	};
}
