/*
 * Changes the login password. onClick checks the form locally in order: the three fields are
 * filled, the MD5 of the typed old password equals the current user's stored password, the new
 * password is longer than six characters, and the confirmation matches. Only then does
 * getServerData post a changeOldPassword request on a worker thread and pass the parsed reply to
 * the handler. On the main thread the handler shows the server's message and, when responseCode is
 * "success", saves the new hash in the current user and in AppSharedpreferences before finishing.
 */
package net.wr.activity.asset;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.Log.upload.common.BaseActivity;

import java.io.IOException;

import net.wr.domain.MyApplication;
import net.wr.domain.User;
import net.wr.util.AppSharedpreferences;
import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.util.MD5Utils;
import net.wr.wallect.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录密码
 */
public class ModificationPasswordActivity extends BaseActivity implements OnClickListener {
	private EditText original_password, new_password, again_password;//原密码，新密码，确定新密码
	private Button submit_btn;//提交
	private ImageButton left_btn;

	private Activity context;
	private MyApplication app;

	private static final int SERVER_FAILUE = 1;
	private static final int SERVER_SUCCESS = 2;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == SERVER_SUCCESS) {
				// A reply missing responseCode or responseMessage throws JSONException, which is
				// only printed, so no toast appears.
				JSONObject obj = (JSONObject) msg.obj;
				if (obj != null) {
					try {
						String responseCode = obj.getString("responseCode");
						if("success".equals(responseCode)){
							LogUtils.showCenterToast(ModificationPasswordActivity.this, obj.getString("responseMessage"));
							User user = app.getCurrentUser();
							// The hash is recomputed from the field's text at reply time, not
							// reused from the request; the same value then replaces the saved
							// auto-login password.
							user.setPassword(MD5Utils.toMd5(new_password.getText().toString()));
							AppSharedpreferences.getAppSharedpreferences().putPassword(user.getPassword());// 自动登录用新密码
							finish();
						}else{
							LogUtils.showCenterToast(ModificationPasswordActivity.this, obj.getString("responseMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (msg.arg1 == SERVER_FAILUE) {
				// context is the activity itself, set in initViews.
				LogUtils.showCenterToast(context, "请求失败，请稍后");
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modification_login_password);
		initViews();
	}

	private void initViews() {
		context = this;
		app = (MyApplication) getApplication();
		original_password = (EditText) findViewById(R.id.original_password);
		new_password = (EditText) findViewById(R.id.new_password);
		again_password = (EditText) findViewById(R.id.again_password);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		left_btn = (ImageButton) findViewById(R.id.left_btn);
		((View) left_btn.getParent()).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			// The typed old password is hashed because the current user's password is held as an
			// MD5 hash, as the success path also writes it.
			String password = MD5Utils.toMd5(original_password.getText().toString());
			String original = original_password.getText().toString();
			String newp = new_password.getText().toString();
			String again = again_password.getText().toString();
			// Checks run in a fixed order and only the first failing one shows its toast.
			if(original==null||original.equals("")){
				LogUtils.showCenterToast(this, "请填原密码");
				
			}else{
				if(newp==null||newp.equals("")){
					LogUtils.showCenterToast(this, "请填新密码");
				}else{
					if(again==null||again.equals("")){
						LogUtils.showCenterToast(this, "请填确认密码");
					}else{
						if (app.getCurrentUser().getPassword().equals(password)) {
							// Strictly greater than 6, so a 6-character password is rejected and a
							// 7-character one passes.
							if(newp.length()>6){
								if(newp.equals(again)){
									getServerData();
								}else{
									LogUtils.showCenterToast(this, "两次密码输入不正确");
								}
							}else{
								LogUtils.showCenterToast(this, "密码必须大于6位");
							}
						} else {
							LogUtils.showCenterToast(this, "原登录密码错误");
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void getServerData(){
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Only the hash of the new password is put in the request body, never its
					// plain text.
					String newPassword = MD5Utils.toMd5(new_password.getText().toString());

					StringBuffer json = new StringBuffer();
					json.append("{\"methodName\":\"changeOldPassword\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\",");
					json.append("\"token\":\"" + app.getCurrentUser().getToken() + "\",");
					json.append("\"newPassword\":\"" + newPassword + "\",");
					// oldPassword is the stored hash, which onClick has already matched against
					// the typed old password.
					json.append("\"oldPassword\":\"" + app.getCurrentUser().getPassword() + "\",");
					json.append("\"passwordType\":\"0\"}");

					String url = "http://203.0.113.10:8005/mobile/";
					String response = ConnectUtils.getResponceString(url, "POST", json.toString());
					Log.e("response", response);
					JSONObject obj = new JSONObject(response);
					// The reply object travels to the handler in msg.obj; this path reports
					// SERVER_SUCCESS for any parsable reply, and the handler then reads
					// responseCode.
					msg.obj = obj;
					msg.arg1 = SERVER_SUCCESS;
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
