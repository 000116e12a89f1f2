/*
 * Sends free-text feedback. The button's listener rejects blank or whitespace-only text; otherwise
 * submit starts a worker thread that builds a feedback request, adding the token only when a user
 * is logged in, posts it, and hands the parsed reply to the handler through arg1. The handler
 * shows the server message and closes the screen on a "success" code; transport or parse errors
 * give a generic retry message.
 */
package net.wr.activity.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
 * 意见反馈
 */
public class FeedbackActivity extends BaseTitleActivity {
	private EditText feedback_et;
	private Button feedback_submit_btn;
	private MyApplication app;
	private static final int SERVER_FAILUE = 1;
	private static final int SERVER_SUCCESS = 2;

	/**
	 * Bound to the thread that created the activity, so the toasts and finish run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == SERVER_SUCCESS) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					LogUtils.showCenterToast(FeedbackActivity.this, obj.getString("responseMessage"));
					if ("success".equals(obj.getString("responseCode"))) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.arg1 == SERVER_FAILUE) {
				LogUtils.showCenterToast(FeedbackActivity.this, "请求失败，请稍后");
			}
		}
	};

	@Override
	public int getViewById() {
		return R.layout.activity_feedback;
	}

	@Override
	public String getTitleName() {
		return "意见反馈";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		feedback_et = (EditText) findViewById(R.id.feedback_et);
		feedback_submit_btn = (Button) findViewById(R.id.feedback_submit_btn);
		feedback_submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed only for this check; the content sent keeps its leading and
				// trailing spaces.
				if (feedback_et.getText().toString().trim().equals("")) {
					LogUtils.showCenterToast(FeedbackActivity.this, "请输入反馈内容");
				} else {
					submit();
				}
			}
		});
	}

	private void submit() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					StringBuffer json = new StringBuffer();
					json.append("{\"methodName\":\"feedback\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\",");
					// Feedback can be sent without logging in; in that case the token key is left
					// out of the body.
					if (app.getCurrentUser() != null) {
						json.append("\"token\":\"" + app.getCurrentUser().getToken() + "\",");
					}
					// The content is read again on the worker thread at send time and escaped by
					// quote, which also closes the JSON object.
					json.append("\"content\":" + JSONObject.quote(feedback_et.getText().toString()) + "}");
					String response = ConnectUtils.getResponceString("http://203.0.113.10:8005/mobile/", "POST", json.toString());
					Log.e("response", response);
					msg.obj = new JSONObject(response);
					msg.arg1 = SERVER_SUCCESS;
					// Every path sends exactly one message, so each submit produces one result
					// toast.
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
