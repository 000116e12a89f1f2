/*
 * Confirmation dialog for removing a bound bank account. The caller passes the account JSON
 * through setObj; confirm sends a deleteBank request with the current user's token and that
 * account's id on a background thread. The main-thread handler then cancels the dialog on success,
 * which runs any OnCancelListener given to the three-argument constructor, or toasts on failure.
 * The other button only dismisses.
 */
package net.wr.myview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

import net.wr.domain.MyApplication;
import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.wallect.R;

import org.json.JSONObject;

public class MyCancelBindDialog extends Dialog {

	private Activity activity;
	private Button cancel_cancel_bind_bt, confirm_cancel_bind_bt;
	private JSONObject obj;
	private MyApplication app;
	private String total="";
	/**
	 * Result codes carried in msg.arg1; a Message starts with arg1 0, which matches neither.
	 */
	private final static int SERVER_FAILUE = 1;
	private final static int SERVER_SUCCESS = 2;

	public MyCancelBindDialog(Context context) {
		super(context);
		// The context must be an Activity, because the cast throws otherwise and the application
		// object is later read from it.
		activity = (Activity) context;
	}

	public MyCancelBindDialog(Context context, int theme) {
		super(context, theme);
		activity = (Activity) context;
	}
	
	public MyCancelBindDialog(Context context,boolean cancelable, DialogInterface.OnCancelListener cancelListener){
		super(context,cancelable,cancelListener);
		activity = (Activity) context;
	}
	
	
	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public JSONObject getObj() {
		return obj;
	}

	public void setObj(JSONObject obj) {
		this.obj = obj;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_bind_dialog);
		initView();
		// app is set in onCreate and first read only when confirm is tapped, so it is ready by
		// then.
		app = (MyApplication) activity.getApplication();
	}

	private void initView() {
		confirm_cancel_bind_bt = (Button) findViewById(R.id.confirm_cancel_bind_bt);
		cancel_cancel_bind_bt = (Button) findViewById(R.id.cancel_cancel_bind_bt);
		cancel_cancel_bind_bt.setOnClickListener(new MyOnClickListener());
		confirm_cancel_bind_bt.setOnClickListener(new MyOnClickListener());
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// cancel() calls the cancel listener before dismissing, while the plain dismiss() of
			// the other button does not.
			if (msg.arg1 == SERVER_SUCCESS) {
				cancel();// 解绑后由 OnCancelListener 重新加载列表
			} else if (msg.arg1 == SERVER_FAILUE) {
				LogUtils.showCenterToast(activity, "请求失败，请稍候");
			}
		};
	};

	private void submitDelete(final String scId) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {

					StringBuffer json = new StringBuffer();
					json.append("{\"methodName\":\"deleteBank\",\"version\":\"1.0\",\"orderNo\":\"123456789\","
							+ "\"osType\":\"Android\",");
					json.append("\"token\":\"" + app.getCurrentUser().getToken() + "\",");
					json.append("\"accountId\":\"" + scId + "\"}");
					String response = ConnectUtils.getResponceString(
							"http://203.0.113.10:8005/mobile/", "POST", json.toString());
					Log.e("response", response);
					// Success means only that the request returned without an IOException; the
					// response body is logged but not checked.
					msg.arg1 = SERVER_SUCCESS;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					msg.arg1 = SERVER_FAILUE;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_cancel_bind_bt:
				dismiss();
				break;
			case R.id.confirm_cancel_bind_bt:
				// obj must be set through setObj before confirm is tapped; optString gives an
				// empty id if the key is absent.
				submitDelete(obj.optString("id"));
				break;
			}
		}

	}
}
