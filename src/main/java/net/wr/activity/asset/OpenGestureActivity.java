/*
 * Checks a drawn unlock pattern against the stored gesture password and acts according to the
 * caller named in the OPEN_GESTURE extra. getPassword turns the drawn cells into a digit string,
 * and Unlock compares the MD5 of that string with the stored value. From the startup screen a
 * match opens MainActivity. From the account screen a match stores the hashed "false" gesture
 * switch and closes. A miss shows a toast and clears the drawing. The forget-password link sends
 * the user to LoginActivity instead.
 */
package net.wr.activity.asset;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Log.upload.common.BaseActivity;

import java.util.List;

import net.wr.activity.login.LoginActivity;
import net.wr.main.activity.MainActivity;
import net.wr.util.AppSharedpreferences;
import net.wr.util.LogUtils;
import net.wr.util.MD5Utils;
import net.wr.wallect.R;

/**
 * 输入手势密码打开手势密码界面
 * 
 */
public class OpenGestureActivity extends BaseActivity {

	public static final int COME_FROM_WELCOME = 1;// 启动界面进入到手势解锁界面
	public static final int COME_FROM_ACCOUNT = 2;// 由资产界面进入到手势解锁

	private LockPatternView lockPatternView;
	private ImageButton left_btn;
	private TextView forget_password_tv;
	/**
	 * Holds the OPEN_GESTURE extra. It is 0 when the extra is absent; then neither control is
	 * hidden, and a correct pattern matches no branch in Unlock.
	 */
	private int from;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_gesture);
		from = getIntent().getIntExtra("OPEN_GESTURE", 0); // 启动界面为1，点击跳转为2
		initView();
	}

	private void initView() {
		left_btn = (ImageButton) findViewById(R.id.left_btn);
		View left_btn_layout = (View) left_btn.getParent();
		left_btn_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenGestureActivity.this.finish();
			}
		});

		forget_password_tv = (TextView) findViewById(R.id.forget_password_tv);
		forget_password_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果忘记手势密码，就要通过账号和登录密码登录
				Intent intent = new Intent(OpenGestureActivity.this,
						LoginActivity.class);
				intent.putExtra(LoginActivity.FORGET_PASSWORD, LoginActivity.FORGET_PASSWORD);
				startActivity(intent);
				finish();
			}
		});

		// Both known callers hide the on-screen back control. Only the account caller also hides
		// the forget-password link below.
		if (from == COME_FROM_WELCOME || from == COME_FROM_ACCOUNT) {
			left_btn.setVisibility(View.GONE);
		}
		if (from == COME_FROM_ACCOUNT) {
			forget_password_tv.setVisibility(View.GONE);
		}

		lockPatternView = (LockPatternView) findViewById(R.id.gesture_lockpatternview);
		lockPatternView
				.setOnPatternListener(new LockPatternView.OnPatternListener() {

					@Override
					public void onPatternStart() {

					}

					@Override
					public void onPatternDetected(List<LockPatternView.Cell> pattern) {

						// The pattern is checked only once the drawing is finished. Start,
						// cell-added and clear events do nothing.
						String password = getPassword(pattern);

						Unlock(password);
					}

					@Override
					public void onPatternCleared() {

					}

					@Override
					public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

					}
				});
	}

	/**
	 * 检测密码是否正确
	 * 
	 * @param password
	 */
	public void Unlock(String password) {
		// Only hashed forms are compared: the stored value against the MD5 of the digit string.
		if (AppSharedpreferences.getAppSharedpreferences().getGesturePassword()
				.equals(MD5Utils.toMd5(password))) {
			// 从启动界面进入(第一次进入)
			if (from == COME_FROM_WELCOME) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			// 由资产界面进入
			else if (from == COME_FROM_ACCOUNT) {

				// 关闭手势密码开关
				AppSharedpreferences
						.getAppSharedpreferences()
						.putGestureSwitch(
								MD5Utils.toMd5("false"));
				finish();
			}

		} else {
			LogUtils.showCenterToast(this, "密码错误");
			// 将痕迹恢复
			lockPatternView.clearPattern();
		}
	}

	/**
	 * 得到密码
	 * 
	 * @param pattern
	 */
	public String getPassword(List<LockPatternView.Cell> pattern) {
		// Numbers the cells 1 to 9 row by row as row*3 + column + 1 and adds one digit per cell in
		// drawing order. Drawing (0,0), (1,1), (2,2) gives "159". A row outside 0 to 2 would add
		// "0".
		String pass = "";
		for (int i = 0; i < pattern.size(); i++) {
			LockPatternView.Cell cell = pattern.get(i);
			int num = 0;
			if (cell.getRow() == 0) {
				num = cell.getColumn() + 1;
			} else if (cell.getRow() == 1) {
				num = cell.getColumn() + 4;
			} else if (cell.getRow() == 2) {
				num = cell.getColumn() + 7;
			}
			pass += num + "";
		}
		return pass;
	}
}
