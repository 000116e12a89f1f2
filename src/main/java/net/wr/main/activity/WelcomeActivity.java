/*
 * Picks the first real screen at start-up. With no user in memory and both saved values non-empty,
 * it sends the login request on a worker thread and passes any resulting User back through a
 * Handler; otherwise it goes on at once. Either way goNext chooses between the gesture check and
 * the main screen, then finishes this activity.
 */
package net.wr.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.Log.upload.common.BaseActivity;

import java.io.IOException;

import net.wr.activity.asset.OpenGestureActivity;
import net.wr.domain.MyApplication;
import net.wr.domain.User;
import net.wr.util.AppSharedpreferences;
import net.wr.util.ConnectUtils;
import net.wr.util.MD5Utils;
import net.wr.wallect.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面：有保存的账号则自动登录，再按手势开关进入手势解锁或主界面
 */
public class WelcomeActivity extends BaseActivity {

	private MyApplication app;
	private AppSharedpreferences sp;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj stays null when the request throws or the reply is not success, so the app
			// starts signed out but still moves on.
			if (msg.obj != null) {
				app.setUser((User) msg.obj);
			}
			goNext();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		app = (MyApplication) getApplication();
		sp = AppSharedpreferences.getAppSharedpreferences();
		final String username = sp.getUsername();
		final String password = sp.getPassword();// 已是MD5
		// A user already held in memory needs no request, and an empty saved username or password
		// also skips the network.
		if (app.getCurrentUser() == null && !"".equals(username) && !"".equals(password)) {
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						// The body is built as a JSON string by hand; JSONObject.quote adds the
						// surrounding quotes and escapes special characters in the phone.
						String json = "{\"methodName\":\"login\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\","
								+ "\"phone\":" + JSONObject.quote(username) + ",\"password\":\"" + password + "\"}";
						String response = ConnectUtils.getResponceString("http://203.0.113.10:8005/mobile/", "POST", json);
						JSONObject jsonObject = new JSONObject(response);
						if ("success".equals(jsonObject.getString("responseCode"))) {
							JSONObject obj = jsonObject.getJSONObject("responseObject");
							User user = new User();
							user.setBonuses(obj.getString("bonuses"));
							user.setMobile(obj.getString("mobile"));
							user.setPassword(obj.getString("password"));
							user.setToken(obj.getString("token"));
							user.setUserId(obj.getString("userId"));
							user.setUserName(obj.getString("userName"));
							// The User is only built after every key has been read, so a reply
							// missing any key leaves msg.obj null instead of holding a half-filled
							// user.
							msg.obj = user;
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			goNext();
		}
	}

	private void goNext() {
		Intent intent = new Intent();
		// For example, with a user signed in and the stored switch equal to the MD5 of "true", the
		// gesture check opens tagged COME_FROM_WELCOME. Without a user, the switch is ignored and
		// MainActivity opens.
		if (app.getCurrentUser() != null && MD5Utils.toMd5("true").equals(sp.getGestureSwitch())) {
			intent.setClass(this, OpenGestureActivity.class);
			intent.putExtra("OPEN_GESTURE", OpenGestureActivity.COME_FROM_WELCOME);
		} else {
			intent.setClass(this, MainActivity.class);
		}
		startActivity(intent);
		// Finishing takes the start-up screen off the back stack, so Back from the next screen
		// leaves the app.
		finish();
	}
}
