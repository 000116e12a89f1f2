/*
 * Shows the "more" tab: a list of rows that open other screens, plus the current app version and a
 * manual update check. On creation a worker thread reads the local version and channel, and only
 * after handler receives that result is the update row given a click listener, so each update
 * request carries the version read. The update check posts JSON to the server on another thread
 * and returns either an update description or an error message through handler on the main thread.
 * Some rows first check the login state held in MyApplication and open LoginActivity instead.
 */
package net.wr.main.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

import net.wr.activity.asset.MessageCenterActivity;
import net.wr.activity.login.LoginActivity;
import net.wr.activity.more.CallUsActivity;
import net.wr.activity.more.EncourageUsActivity;
import net.wr.activity.more.FeedbackActivity;
import net.wr.activity.more.FriendInvite;
import net.wr.activity.more.MyAward;
import net.wr.activity.more.MyRewardActivity;
import net.wr.activity.more.NewManActivity;
import net.wr.activity.more.NormalProblemActivity;
import net.wr.domain.MyApplication;
import net.wr.myview.VersionUpdateDialog;
import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.util.VersionUpdateUtils;
import net.wr.wallect.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MoreFragment extends Fragment {
	private View moreLayout;
	private RelativeLayout check_update;
	private RelativeLayout mCallMe;
	private RelativeLayout mFeedback;
	private RelativeLayout mMessageCenter;
	private RelativeLayout my_award;// 我的奖励
	private RelativeLayout active_area;// 活动专区
	private RelativeLayout new_man_guide;// 新手导引
	private RelativeLayout normal_problem;// 常见问题
	private RelativeLayout encourage_us;// 鼓励我们
	private MyApplication app;
	private TextView show_app_version;// 当前版本
	private String version = "";
	private String channel = "";

	private String downloadUrl = "";

	/**
	 * Values placed in Message.arg1 to tell handler which result it holds; a message with another
	 * arg1 is ignored.
	 */
	private final int INIT_VERSION_DATA = 1;
	private final int CHECK_VERSION_UPDATE = 2;
	private final int NO_CHECK_VERSION_UPDATE = 3;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_fragment, container, false);
		return view;
	}

	/**
	 * Views are found through the activity, so this runs in onActivityCreated, after the
	 * fragment's layout is attached to the activity's view tree.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		// The application object holds the current user that the click listener checks before
		// opening screens that need login.
		app = (MyApplication) getActivity().getApplication();

		mCallMe = (RelativeLayout) getActivity().findViewById(R.id.call_us);
		mCallMe.setOnClickListener(new MyClickListener());

		mMessageCenter = (RelativeLayout) getActivity().findViewById(
				R.id.message_center);
		mMessageCenter.setOnClickListener(new MyClickListener());

		mFeedback = (RelativeLayout) getActivity().findViewById(
				R.id.feedback_advice);
		mFeedback.setOnClickListener(new MyClickListener());

		active_area = (RelativeLayout) getActivity().findViewById(
				R.id.active_area);

		my_award = (RelativeLayout) getActivity().findViewById(R.id.my_award);
		my_award.setOnClickListener(new MyClickListener());

		new_man_guide = (RelativeLayout) getActivity().findViewById(
				R.id.new_man_guide);
		new_man_guide.setOnClickListener(new MyClickListener());

		normal_problem = (RelativeLayout) getActivity().findViewById(
				R.id.normal_problem);
		normal_problem.setOnClickListener(new MyClickListener());

		encourage_us = (RelativeLayout) getActivity().findViewById(
				R.id.encourage_us);
		encourage_us.setOnClickListener(new MyClickListener());
		active_area.setOnClickListener(new MyClickListener());
		// This row is not kept in a field; its listener is set directly on the looked-up view.
		getActivity().findViewById(R.id.invent_friend_layout).setOnClickListener(new MyClickListener());

		check_update = (RelativeLayout) getActivity().findViewById(
				R.id.check_update);
		show_app_version = (TextView) getActivity().findViewById(
				R.id.show_app_version);

		// Starts reading the version in the background; the update row stays unclickable until
		// that result reaches handler.
		getVersionData();
	}

	/**
	 * Reads version and channel off the main thread and posts INIT_VERSION_DATA once both fields
	 * are set.
	 */
	public void getVersionData() {
		new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				version = VersionUpdateUtils.getVersion(getActivity());
				channel = VersionUpdateUtils.getChannel(getActivity());
				Log.i("json", "version:" + version + "channel" + channel);
				msg.arg1 = INIT_VERSION_DATA;
				// The fields are written before this send, so handler reads the finished values.
				handler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * Runs only after getVersionData has finished, because the update row's listener is set in
	 * handler on INIT_VERSION_DATA.
	 */
	public void checkVersionUpdate() {

		new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				StringBuffer json = new StringBuffer();
				// Request body matches the one sent by MainActivity; channel and version are
				// concatenated in as is, without escaping.
				json.append("{\"methodName\":\"versionUpdate\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\",");
				json.append("\"channel\":\"" + channel + "\",");
				json.append("\"versionName\":\"" + version + "\"}");
				Log.e("json", json.toString());
				try {
					String response = ConnectUtils.getResponceString(
							"http://203.0.113.10:8005/mobile/", "POST", json.toString());
					Log.e("response", "update" + response);

					JSONObject obj = new JSONObject(response);
					String responseCode = obj.getString("responseCode");
					// Unlike MainActivity, a non-success reply is reported: its responseMessage is
					// sent with NO_CHECK_VERSION_UPDATE and shown as a toast.
					if ("success".equals(responseCode)) {
						JSONObject responseObject = obj
								.getJSONObject("responseObject");
						msg.obj = responseObject;
						msg.arg1 = CHECK_VERSION_UPDATE;
					} else {
						String responseMessage = obj
								.getString("responseMessage");
						msg.obj = responseMessage;
						msg.arg1 = NO_CHECK_VERSION_UPDATE;
					}
					// Not reached on IOException or JSONException, so in those cases the user sees
					// no reply.
					handler.sendMessage(msg);
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Created in a field initializer, so messages are handled on the thread that built the
	 * fragment; all view updates go through here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == INIT_VERSION_DATA) {
				show_app_version.setText("当前版本 " + version);
				// Enabling the update row only here keeps checkVersionUpdate from sending before
				// version and channel are set.
				check_update.setOnClickListener(new MyClickListener());
			} else if (msg.arg1 == CHECK_VERSION_UPDATE) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					String statement = obj.getString("statement");
					if ("0".equals(statement)) {
						String versionNum = obj.getString("versionNum");
						String updateType = obj.getString("updateType");
						String updateState = obj.getString("updateState");
						String downloadUrl = obj.getString("downloadUrl");
						// The dialog appears for any difference from the local version, as long as
						// statement is "0".
						if (!version.equals(versionNum)) {
							showVersionDialog(versionNum, updateType,
									updateState, downloadUrl);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.arg1 == NO_CHECK_VERSION_UPDATE) {
				// msg.obj here is the responseMessage string from a non-success reply.
				LogUtils.showCenterToast(getActivity(), msg.obj.toString());
			}
		};
	};

	/**
	 * One listener class serves every row and chooses the target by view id; ids without a case do
	 * nothing.
	 */
	public class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.invent_friend_layout:
				Intent friend = new Intent();
				if (app.getCurrentUser() != null
						&& app.getCurrentUser().getToken() != null) {
					friend.setClass(getActivity(), FriendInvite.class);
				} else {
					friend.setClass(getActivity(), LoginActivity.class);
				}
				startActivity(friend);
				break;
			case R.id.my_award:
				Intent my_award = new Intent();
				my_award.setClass(getActivity(), MyAward.class);
				startActivity(my_award);
				break;
			case R.id.active_area:
				Intent active_area = new Intent();
				active_area.setClass(getActivity(), MyRewardActivity.class);
				startActivity(active_area);
				break;
			case R.id.new_man_guide:
				Intent new_man_guide = new Intent();
				new_man_guide.setClass(getActivity(), NewManActivity.class);
				startActivity(new_man_guide);
				break;
			case R.id.message_center:
				Intent message = new Intent();
				// Only a non-null user is required here; the friend and contact rows also require
				// a token before leaving LoginActivity out.
				if (app.getCurrentUser() != null) {
					message.setClass(getActivity(), MessageCenterActivity.class);
				} else {
					message.setClass(getActivity(), LoginActivity.class);
				}
				startActivity(message);
				break;
			case R.id.normal_problem:
				Intent normal_problem = new Intent(getActivity(),
						NormalProblemActivity.class);
				startActivity(normal_problem);
				break;
			case R.id.call_us:
				Intent call = new Intent();
				if (app.getCurrentUser() != null
						&& app.getCurrentUser().getToken() != null) {
					call.setClass(getActivity(), CallUsActivity.class);
				} else {
					call.setClass(getActivity(), LoginActivity.class);
				}
				startActivity(call);
				break;
			case R.id.feedback_advice:
				Intent feedback = new Intent();
				feedback.setClass(getActivity(), FeedbackActivity.class);
				startActivity(feedback);
				break;
			case R.id.check_update:
				checkVersionUpdate();
				break;
			case R.id.encourage_us:
				Intent encourage_us = new Intent(getActivity(),
						EncourageUsActivity.class);
				startActivity(encourage_us);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Same layout as in MainActivity: a centred dialog at 90 percent of screen width, e.g. 720
	 * pixels gives 648.
	 */
	public void showVersionDialog(String versionNum, String updateType,
			String updateState, String downloadUrl) {
		VersionUpdateDialog dialog = new VersionUpdateDialog(getActivity(),
				R.style.MyDialogStyle);
		dialog.setData(versionNum, updateType, updateState, downloadUrl);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		// 获取屏幕宽度
		Display d = getActivity().getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		int width = d.getWidth();
		lp.width = (int) (width * 0.9); // 宽度为屏幕的0.9
		window.setAttributes(lp);

		dialog.show();
	}

}
