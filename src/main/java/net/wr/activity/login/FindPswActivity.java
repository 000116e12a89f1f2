/*
 * Starts password recovery from a phone number. The field is prefilled with the device's line
 * number when the system provides one. The next button checks that the input is 11 digits starting
 * with 1 and then asks the server whether that number has passed real-name verification. The
 * request runs on a background thread and posts its result to the handler with arg1 set to
 * SUBMIT_SUCCESS or SUBMIT_FAILUE. On a responseCode of "isRealName", the handler opens
 * FindPswSubmitActivity with the number and a vertifyFlag derived from responseMessage, then
 * finishes this screen; any other code is shown as a toast.
 */
package net.wr.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.Log.upload.common.BaseActivity;

import java.io.IOException;

import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.wallect.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPswActivity extends BaseActivity implements OnClickListener {

	private Button find_next_btn;
	private EditText find_number_et;
	private ImageView find_delete_text;
	private ImageButton left_btn;
	/**
	 * The number last submitted with the next button. The handler reads it later and passes it on
	 * as phone_num.
	 */
	private String num = "";
	private static final int SUBMIT_FAILUE = 3;
	private static final int SUBMIT_SUCCESS = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_login_password);
		initView();
	}

	private void initView() {
		find_next_btn = (Button) findViewById(R.id.find_next_btn);
		find_next_btn.setOnClickListener(this);

		find_delete_text = (ImageView) findViewById(R.id.find_delete_text);
		find_delete_text.setOnClickListener(this);

		find_number_et = (EditText) findViewById(R.id.find_number_et);

		left_btn = (ImageButton) findViewById(R.id.left_btn);
		View parent_view = (View) left_btn.getParent();
		parent_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 获取本机手机号并设置
		String localNum = getPhoneNumber();
		// getLine1Number can return null when the number is unavailable, and in that case the
		// field is left as it is.
		if (localNum != null) {
			find_number_et.setText(localNum);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 删除电话号码
		case R.id.find_delete_text:
			// Clearing the field also restores the input hint.
			find_number_et.setText("");
			find_number_et.setHint(getResources().getString(R.string.please_input_phone));
			break;
		// 点击下一步
		case R.id.find_next_btn:
			// 获取输入的电话号号码
			num = find_number_et.getText().toString();
			// getText().toString() does not return null, so this is the empty-input check.
			// Whitespace is not trimmed, so input with spaces fails the format check below.
			if (num != null && !num.equals("")) {
				// 如果输入的是合法的手机号
				if (num.matches("^1\\d{10}")) {
					vertifyIdcard(num);
				} else {
					Toast toast = Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;

		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 输入手机号码查看是否实名认证过
	 */
	private void vertifyIdcard(final String phone) {
		// The call runs off the main thread. The phone number goes straight into the hand-built
		// JSON body, which carries no token.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					StringBuffer json = new StringBuffer();
					json.append("{");
					json.append("\"methodName\":\"isRealName\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\",");
					json.append("\"phone\":\"" + phone + "\"");
					json.append("}");
					Log.e("json", json.toString());
					String response = ConnectUtils.getResponceString("http://203.0.113.10:8005/mobile/", "POST", json.toString());
					Log.e("response", response);
					// A reply that is not JSON is handled like an I/O error, with SUBMIT_FAILUE
					// and a retry toast.
					JSONObject obj = new JSONObject(response);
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
	 * Bound to the main looper because it is created during activity construction, so it may start
	 * activities and show toasts.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == SUBMIT_FAILUE) {
				LogUtils.showCenterToast(FindPswActivity.this, "请求失败，请稍后");
			} else if (msg.arg1 == SUBMIT_SUCCESS) {
				// 成功返回数据
				JSONObject jo = (JSONObject) msg.obj;
				if (jo != null) {
					try {
						// Both keys must exist. A missing one throws JSONException, which is only
						// logged, so the user sees nothing.
						String isRealName = jo.getString("responseCode");
						String responseMessage = jo.getString("responseMessage");
						// 如果验证结果成功
						if ("isRealName".equals(isRealName)) {
							// 如果验证过
							if ("true".equals(responseMessage)) {
								Intent intent = new Intent();
								intent.setClass(FindPswActivity.this, FindPswSubmitActivity.class);
								intent.putExtra("phone_num", num);
								intent.putExtra("vertifyFlag", false);
								startActivity(intent);
								FindPswActivity.this.finish();

							} else {
								// 如果没验证过
								Intent intent = new Intent();
								intent.setClass(FindPswActivity.this, FindPswSubmitActivity.class);
								intent.putExtra("phone_num", num);
								intent.putExtra("vertifyFlag", true);
								startActivity(intent);
								FindPswActivity.this.finish();
							}
						} else {
							// Any responseCode other than "isRealName" shows the server's
							// responseMessage as the toast.
							LogUtils.showCenterToast(FindPswActivity.this, responseMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		};
	};

	/**
	 * 获取本机手机号码
	 */
	private String getPhoneNumber() {
		// Returns the line number as reported by TelephonyManager, which may be null or empty.
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getLine1Number();
	}

}
