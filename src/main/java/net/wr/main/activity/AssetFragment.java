/*
 * Asset tab: shows total assets, cumulative interest and whether the gesture lock is on, and opens
 * the account screens from its menu rows. Whenever it becomes visible, it re-reads the gesture
 * switch and starts a worker thread that fetches the account with the current user's token. A
 * Handler then carries the reply to the main thread, which updates the two text views and keeps
 * the strings for later intents. Each click builds one Intent, except the exit button, which signs
 * out and switches to the home tab instead.
 */
package net.wr.main.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;

import net.wr.activity.asset.AssetDetailActivity;
import net.wr.activity.asset.DailyEarnActivity;
import net.wr.activity.asset.GesturePasswordActivity;
import net.wr.activity.asset.MessageCenterActivity;
import net.wr.activity.asset.MyBankCardActivity;
import net.wr.activity.asset.OpenGestureActivity;
import net.wr.activity.asset.PasswordManageActivity;
import net.wr.activity.asset.PayPasswordActivity;
import net.wr.activity.asset.ReCordActivity;
import net.wr.activity.asset.RedeptionActivity;
import net.wr.activity.asset.WillDueActivity;
import net.wr.domain.MyApplication;
import net.wr.util.AppSharedpreferences;
import net.wr.util.LogUtils;
import net.wr.util.MD5Utils;
import net.wr.wallect.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资产
 */
@SuppressLint("NewApi")
public class AssetFragment extends Fragment implements View.OnClickListener {
	private View view;
	private TextView asset_total_tv, asset_interest_tv, gesture_state_tv;// 总资产，累计收益，手势开关状态
	private MyApplication app;
	/**
	 * Both start empty, so the daily earnings and bank card screens receive an empty string if
	 * they are opened before the first successful fetch.
	 */
	private String total = "";
	private String sumInterest = "";

	/**
	 * These values go in Message.arg1 to tell the handler whether the network call threw. Success
	 * only means a JSON reply arrived; its responseCode is checked separately.
	 */
	private static final int SERVER_FAILUE = 1;
	private static final int SERVER_SUCCESS = 2;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The fetch thread can finish after the fragment has left its activity. getActivity()
			// is then null, and returning early avoids toasting or touching views with no host.
			if (getActivity() == null) {
				return;
			}
			if (msg.arg1 == SERVER_SUCCESS) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// For example, a reply with responseCode success and responseObject
					// {"total":"100.00","sumInterest":"2.50"} sets both fields and both text
					// views. Any other code shows responseMessage as a toast and keeps the
					// previous values.
					if ("success".equals(obj.getString("responseCode"))) {
						JSONObject account = obj.getJSONObject("responseObject");
						total = account.getString("total");
						sumInterest = account.getString("sumInterest");
						asset_total_tv.setText(total);
						asset_interest_tv.setText(sumInterest);
					} else {
						LogUtils.showCenterToast(getActivity(), obj.getString("responseMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.arg1 == SERVER_FAILUE) {
				LogUtils.showCenterToast(getActivity(), "请求失败，请稍后");
			}
		};
	};

	/**
	 * Only inflates here. The child views are looked up in onActivityCreated, which runs after
	 * this, when view is already set.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.asset_fragment, container, false);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast holds only while the app's Application class is MyApplication.
		app = (MyApplication) getActivity().getApplication();
		asset_total_tv = (TextView) view.findViewById(R.id.asset_total_tv);
		asset_interest_tv = (TextView) view.findViewById(R.id.asset_interest_tv);
		gesture_state_tv = (TextView) view.findViewById(R.id.gesture_state_tv);
		// Every id here must exist in asset_fragment, because a missing one makes findViewById
		// return null and setOnClickListener throw. onClick has one case for each of the eleven
		// ids.
		int[] ids = { R.id.asset_detail_layout, R.id.daily_earn_layout, R.id.invest_record_layout,
				R.id.redeption_layout, R.id.will_due_layout, R.id.bank_card_layout, R.id.login_password_layout,
				R.id.pay_password_layout, R.id.asset_message_layout, R.id.gesture_layout, R.id.exit_btn };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs while the fragment is hidden behind another tab. Refreshing only when
		// visible avoids a fetch no one sees, and onHiddenChanged covers the moment the tab is
		// shown.
		if (!isHidden()) {
			refresh();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	// 刷新手势开关状态和账户数据
	private void refresh() {
		gesture_state_tv.setText(isGestureOn() ? "开启" : "关闭");
		getAccount();
	}

	/**
	 * The switch is stored as an MD5 hex string, so on means the stored value equals the MD5 of
	 * "true"; any other stored value reads as off.
	 */
	private boolean isGestureOn() {
		return MD5Utils.toMd5("true").equals(AppSharedpreferences.getAppSharedpreferences().getGestureSwitch());
	}

	private void getAccount() {
		// The token is read on the main thread before the worker starts, and this requires a
		// signed-in user: getCurrentUser() must not be null when the tab refreshes.
		final String token = app.getCurrentUser().getToken();
		new Thread() {
			public void run() {
				// arg1 starts at 0, which matches neither case in the handler. Each path below
				// sets it before the message is sent.
				Message msg = new Message();
				try {
					msg.obj = AssetDetailActivity.getAccount(token);
					msg.arg1 = SERVER_SUCCESS;
				} catch (IOException e) {
					e.printStackTrace();
					msg.arg1 = SERVER_FAILUE;
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = SERVER_FAILUE;
				}
				// Sending through the handler moves the view updates onto the main thread whose
				// looper the handler was created on, since this worker thread must not touch
				// views.
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Each case below only sets the target and extras; every case except exit reaches the
		// single startActivity at the end.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.asset_detail_layout:
			intent.setClass(getActivity(), AssetDetailActivity.class);
			break;
		case R.id.daily_earn_layout:
			intent.setClass(getActivity(), DailyEarnActivity.class);
			// Passes the interest string from the last successful fetch, or an empty string if
			// none has succeeded yet.
			intent.putExtra("SUMINTEREST", sumInterest);
			break;
		case R.id.invest_record_layout:
			intent.setClass(getActivity(), ReCordActivity.class);
			break;
		case R.id.redeption_layout:
			intent.setClass(getActivity(), RedeptionActivity.class);
			break;
		case R.id.will_due_layout:
			intent.setClass(getActivity(), WillDueActivity.class);
			break;
		case R.id.bank_card_layout:
			intent.setClass(getActivity(), MyBankCardActivity.class);
			intent.putExtra("total", total);
			break;
		case R.id.login_password_layout:
			intent.setClass(getActivity(), PasswordManageActivity.class);
			break;
		case R.id.pay_password_layout:
			intent.setClass(getActivity(), PayPasswordActivity.class);
			break;
		case R.id.asset_message_layout:
			intent.setClass(getActivity(), MessageCenterActivity.class);
			break;
		case R.id.gesture_layout:
			if (isGestureOn()) {
				// 已开启：画对手势后关闭
				intent.setClass(getActivity(), OpenGestureActivity.class);
				intent.putExtra("OPEN_GESTURE", OpenGestureActivity.COME_FROM_ACCOUNT);
			} else {
				// When the lock is off, the row opens the gesture setup screen. The label is read
				// again when onResume runs after that screen closes.
				intent.setClass(getActivity(), GesturePasswordActivity.class);
			}
			break;
		case R.id.exit_btn:
			// 退出登录
			AppSharedpreferences.getAppSharedpreferences().clearLogin();
			AppSharedpreferences.getAppSharedpreferences().removeGesture();
			app.setUser(null);
			// 如点首页按钮；RadioGroup.check() 会先以资产选项回调，未登录便打开登录页
			((RadioButton) getActivity().findViewById(R.id.tab_home_rb)).setChecked(true);
			// Returning here skips startActivity, because this case sets no target class.
			return;
		}
		startActivity(intent);
	}
}
