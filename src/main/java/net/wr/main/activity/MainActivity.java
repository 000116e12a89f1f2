/*
 * Hosts the app's four main tabs (home, product, asset, more) as fragments swapped in one
 * container, and starts the background version check and push registration on creation. Tab
 * changes arrive through the radio group listener, which calls setTabSelection to hide all created
 * fragments and show or lazily add the chosen one; view_id remembers the last real tab so the
 * asset tab can fall back to it when login is required. Other screens ask for a tab switch through
 * the static instance with showHome or showProduct, and onResume applies the pending flag. Version
 * results pass from a worker thread to the main thread through handler.
 */
package net.wr.main.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Log.upload.common.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.message.UmengMessageDeviceConfig;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.IOException;

import net.wr.activity.login.LoginActivity;
import net.wr.domain.MyApplication;
import net.wr.myview.VersionUpdateDialog;
import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.util.VersionUpdateUtils;
import net.wr.wallect.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private TextView login_enter_tv, title_txt;
	private RadioGroup tab_rg;
	private HomeFragment home;
	private ProductFragment product;
	private AssetFragment asset;
	private MoreFragment more;
	private FragmentManager fragmentManager;
	/**
	 * Radio button id of the tab last actually shown; re-checked when an asset selection is
	 * refused for lack of login, and used by onResume to restore a button.
	 */
	private int view_id;
	private MyApplication app;
	private static final int REQUEST_LOGIN = 1;
	private static final int REQUEST_LOGIN_BUTTON = 2;
	/**
	 * Pending request from showHome, applied and cleared in the next onResume; while true the
	 * asset case of onCheckedChanged does nothing.
	 */
	private boolean showHone = false;
	private boolean showProduct = false;
	/**
	 * Set in onCreate and used as the Context by the version-check thread and the update dialog.
	 */
	public static MainActivity instance;
	private PushAgent mPushAgent;
	private CallbackReceiver callbackReceiver;
	private VersionUpdateDialog dialog = null;

	/**
	 * Marker placed in Message.arg1; any other arg1 value, including the default 0, is ignored by
	 * handler.
	 */
	private static final int CHECK_VERSION_UPDATE = 3;
	/**
	 * Filled by the version-check thread and read later by handler to compare against the server's
	 * versionNum.
	 */
	private String version = "";
	private String channel = "";
	private String downloadUrl = "";

	/**
	 * The version check starts first but runs on its own thread; initView then selects the home
	 * tab and creates its fragment.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		setContentView(R.layout.activity_main);
		checkVersionUpdate();
		initPushMessage();
		initView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initPushMessage; the receiver is registered in every
		// onCreate, so this always has one to release.
		unregisterReceiver(callbackReceiver);
	}

	/**
	 * 初始化推送消息
	 */
	private void initPushMessage() {
		// 开启推送
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable(MyApplication.mRegisterCallback);
		// 获取device_token
		String device_token = UmengRegistrar.getRegistrationId(this);
		Log.e("token", "sss" + device_token);

		// Runs once at start; CallbackReceiver runs it again each time the callback broadcast
		// arrives.
		updateStatus();
		// 注册回调广播接收器，收到广播后刷新推送状态
		callbackReceiver = new CallbackReceiver();
		// Only broadcasts with this exact action string reach CallbackReceiver, which checks the
		// same string again.
		IntentFilter filter = new IntentFilter();
		filter.addAction("callback_receiver_action");
		registerReceiver(callbackReceiver, filter);
	}

	/**
	 * 检查软件版本更新
	 * 
	 */
	public void checkVersionUpdate() {

		// Network work runs on a plain thread because it blocks; results come back only through
		// handler, since views must be touched on the main thread.
		new Thread() {

			@Override
			public void run() {
				version = VersionUpdateUtils.getVersion(instance);
				channel = VersionUpdateUtils.getChannel(instance);
				Message msg = new Message();
				StringBuffer json = new StringBuffer();
				// The request JSON is built by string concatenation, so channel and version are
				// inserted as is, with no escaping.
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
					// On any other responseCode the message is still sent, but with arg1 left at
					// 0, so handler ignores it and no dialog appears.
					if ("success".equals(responseCode)) {
						JSONObject responseObject = obj
								.getJSONObject("responseObject");
						msg.obj = responseObject;
						msg.arg1 = CHECK_VERSION_UPDATE;
					}
					// Not reached on IOException or JSONException; in those cases no message is
					// sent and the check ends silently.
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
	 * Created in a field initializer, so it binds to the thread that constructs the activity, and
	 * handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// isFinishing guards against showing a dialog after the activity is closing, since the
			// network reply may arrive late.
			if (msg.arg1 == CHECK_VERSION_UPDATE && !isFinishing()) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					String statement = obj.getString("statement");
					if ("0".equals(statement)) {
						String versionNum = obj.getString("versionNum");
						String updateType = obj.getString("updateType");
						String updateState = obj.getString("updateState");
						String downloadUrl = obj.getString("downloadUrl");
						// Any difference counts, not only a higher number: local "1.2" against
						// server "1.1" still shows the dialog.
						if (!version.equals(versionNum)) {
							showVersionDialog(versionNum, updateType,
									updateState, downloadUrl);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * Builds a centred update dialog sized to the screen and passes the server fields straight to
	 * VersionUpdateDialog.
	 */
	public void showVersionDialog(String versionNum, String updateType,
			String updateState, String downloadUrl) {
		VersionUpdateDialog dialog = new VersionUpdateDialog(instance, R.style.MyDialogStyle);
		dialog.setData(versionNum, updateType, updateState, downloadUrl);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = window.getAttributes();

		// 获取屏幕宽度
		Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		int width = d.getWidth();
		// Example: a display 1080 pixels wide gives lp.width = (int)(1080 * 0.9) = 972.
		lp.width = (int) (width * 0.9); // 宽度为屏幕的0.9
		window.setAttributes(lp);

		dialog.show();
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("NewApi")
	private void initView() {
		app = (MyApplication) getApplication();
		login_enter_tv = (TextView) findViewById(R.id.login_enter_tv);
		title_txt = (TextView) findViewById(R.id.title_txt);
		// 主选项卡
		tab_rg = (RadioGroup) findViewById(R.id.tab_rg);
		tab_rg.setOnCheckedChangeListener(this);
		// 默认显示
		fragmentManager = getFragmentManager();
		title_txt.setText(getResources().getString(R.string.home));
		// fragmentManager must be set on the line above, because setTabSelection opens a
		// transaction on it.
		setTabSelection(0);
		view_id = R.id.tab_home_rb;
		login_enter_tv.setOnClickListener(this);
		// The login shortcut is hidden only when a user exists and carries a token; either null
		// shows it.
		if (app.getCurrentUser() != null && app.getCurrentUser().getToken() != null) {
			login_enter_tv.setVisibility(View.GONE);
		} else {
			login_enter_tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Re-checks login state on every return, since a login screen may have finished in between.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (app.getCurrentUser() != null && app.getCurrentUser().getToken() != null) {
			login_enter_tv.setVisibility(View.GONE);
		} else {
			login_enter_tv.setVisibility(View.VISIBLE);
		}
		// Checking a button fires onCheckedChanged, which repeats the title and fragment work for
		// that tab; clearCheck first makes sure check raises a change even if the button was
		// already selected.
		if (showHone) {
			title_txt.setText(getResources().getString(R.string.home));
			setTabSelection(0);
			tab_rg.clearCheck();
			view_id = R.id.tab_home_rb;
			tab_rg.check(view_id);
			showHone = false;
		} else {
			if (showProduct) {
				tab_rg.clearCheck();
				title_txt.setText(getResources().getString(R.string.product));
				setTabSelection(1);
				view_id = R.id.tab_product_rb;
				tab_rg.check(view_id);
				showProduct = false;
			}
		}
	}

	/**
	 * 主选项卡绑定监听事件
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case sets the title, shows the fragment by index and records view_id; only the home
		// case shows the login shortcut, and only when there is no token.
		switch (checkedId) {
		case R.id.tab_home_rb:
			if (app.getCurrentUser() != null && app.getCurrentUser().getToken() != null) {
				login_enter_tv.setVisibility(View.GONE);
			} else {
				login_enter_tv.setVisibility(View.VISIBLE);
			}
			title_txt.setText(getResources().getString(R.string.home));
			setTabSelection(0);
			view_id = R.id.tab_home_rb;
			break;

		case R.id.tab_product_rb:
			login_enter_tv.setVisibility(View.GONE);
			title_txt.setText(getResources().getString(R.string.product));
			setTabSelection(1);
			view_id = R.id.tab_product_rb;
			break;
		case R.id.tab_asset_rb:
			// While a switch from onResume is pending, this case does nothing, so clearCheck and
			// check made there cannot start a login.
			if (showProduct || showHone) {
				break;
			}
			login_enter_tv.setVisibility(View.GONE);
			if (app.getCurrentUser() == null || app.getCurrentUser().getToken() == null) {
				// Re-checking the previous button moves the selection back off the asset tab
				// before the login screen opens; the asset tab is then chosen in onActivityResult
				// if login returns RESULT_OK.
				tab_rg.check(view_id);
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			} else {
				title_txt.setText(getResources().getString(R.string.my_asset));
				setTabSelection(2);
				view_id = R.id.tab_asset_rb;
			}
			break;
		case R.id.tab_more_rb:
			login_enter_tv.setVisibility(View.GONE);
			title_txt.setText(getResources().getString(R.string.more));
			setTabSelection(3);
			view_id = R.id.tab_more_rb;
			break;
		default:
			break;
		}
	}

	/**
	 * REQUEST_LOGIN comes from tapping the asset tab, REQUEST_LOGIN_BUTTON from the login
	 * shortcut; results other than RESULT_OK change nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && REQUEST_LOGIN == requestCode) {
			// 登录成功后切换到资产选项卡
			view_id = R.id.tab_asset_rb;
			title_txt.setText(getResources().getString(R.string.my_asset));
			setTabSelection(2);
			// Checking the asset button fires onCheckedChanged again; if a token is now present it
			// selects the same tab a second time.
			tab_rg.check(view_id);

		} else if (resultCode == RESULT_OK && REQUEST_LOGIN_BUTTON == requestCode) {
			login_enter_tv.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据传入的index参数转换为对应的选项卡
	 * 
	 * @param index
	 *            每一个选项卡的下标
	 */
	private void setTabSelection(int index) {
		// Index 0 to 3 maps to home, product, asset and more; each fragment is created once, then
		// only hidden and shown, so its state is kept between switches.
		tab_rg.clearFocus();
		// 开启事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding every created fragment first leaves only the chosen one visible after commit.
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (home == null) {
				// 如果HomeFragment为空，则创建一个并添加到界面上
				home = new HomeFragment();
				transaction.add(R.id.fragment_content, home);
			} else {
				// 如果HomeFragment不为空，则直接将它显示出来
				transaction.show(home);
			}
			break;

		case 1:
			if (product == null) {
				// 如果ProductFragment为空，则创建一个并添加到界面上
				product = new ProductFragment();
				transaction.add(R.id.fragment_content, product);
			} else {
				transaction.show(product);
			}
			break;
		case 2:
			if (asset == null) {
				asset = new AssetFragment();
				transaction.add(R.id.fragment_content, asset);
			} else {
				transaction.show(asset);
			}
			break;
		case 3:
			if (more == null) {
				more = new MoreFragment();
				transaction.add(R.id.fragment_content, more);
			} else {
				transaction.show(more);
			}
			break;
		// An index outside 0 to 3 leaves every fragment hidden.
		default:

			break;
		}
		transaction.commit();
	}

	/**
	 * Only fragments already created are hidden; null ones have not been added yet.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (home != null) {
			transaction.hide(home);
		}
		if (product != null) {
			transaction.hide(product);
		}
		if (asset != null) {
			transaction.hide(asset);
		}
		if (more != null) {
			transaction.hide(more);
		}
	}

	/**
	 * Time of the back press that opened the two-second exit window; 0 until the first press.
	 */
	private long time;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_enter_tv:
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_LOGIN_BUTTON);
			break;
		}
	}

	/**
	 * Back handling: the first press shows a toast and is consumed; a second press within 2000 ms
	 * passes to the default handler.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (time == 0) {
				time = System.currentTimeMillis();
				LogUtils.showCenterToast(this, "再按一次退出程序");
			} else {
				long newTime = System.currentTimeMillis();
				// Example: presses at t and t+1500 pass the second one on; presses at t and t+3000
				// instead restart the window at t+3000 and consume the key.
				if (newTime - time <= 2000) {
					return super.onKeyDown(keyCode, event);
				} else {
					time = newTime;
				}
			}
		} else {
			// Keys other than back, and repeats of a held back key, go to the default handling.
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Only sets a flag; the home tab is shown in the next onResume.
	 */
	public void showHome() {
		showHone = true;
	}

	public void showProduct() {
		showProduct = true;
	}

	/**
	 * 显示当前 Device token
	 */
	private void updateStatus() {
		// Formats the push agent's enabled and registered state, registration id and app version,
		// then copies the registration id to the clipboard.
		String pkgName = getApplicationContext().getPackageName();
		String info = String.format(
				"enabled:%s  isRegistered:%s  DeviceToken:%s "
						+ "SdkVersion:%s AppVersionCode:%s AppVersionName:%s",
				mPushAgent.isEnabled(), mPushAgent.isRegistered(),
				mPushAgent.getRegistrationId(), "2.3.0",
				UmengMessageDeviceConfig.getAppVersionCode(this),
				UmengMessageDeviceConfig.getAppVersionName(this));
		copyToClipBoard();
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void copyToClipBoard() {
		// 得到剪贴板管理器
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			String deviceToken = mPushAgent.getRegistrationId();
			// An empty or null registration id, which may occur before registration completes,
			// leaves the clipboard unchanged.
			if (!TextUtils.isEmpty(deviceToken)) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(deviceToken);
			}
		}
	}

	/**
	 * Registered in initPushMessage with a filter for the same action string and released in
	 * onDestroy.
	 */
	class CallbackReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"callback_receiver_action")) {
				// updateStatus is posted through handler, so it runs on the handler's thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateStatus();
					}
				});
			}
		}
	};

	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume for session tracking.
		MobclickAgent.onPause(this);
	}
}
