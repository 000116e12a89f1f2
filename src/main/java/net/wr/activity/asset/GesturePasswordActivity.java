/*
 * Lets the user set a gesture password by drawing the same pattern twice on a LockPatternView. The
 * pattern listener keeps the state machine in step: patterns under four cells are rejected, step 0
 * stores the first drawing as a digit string and moves to step 1, and step 1 compares the second
 * drawing against it. On a match, saveGesturePassword stores MD5 hashes of the flag and the digit
 * string through AppSharedpreferences, then the screen finishes, opening WelcomeActivity first
 * when the FROM extra equals LOGIN_ACTIVITY.
 */
package net.wr.activity.asset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.List;

import net.wr.activity.asset.LockPatternView.Cell;
import net.wr.activity.asset.LockPatternView.OnPatternListener;
import net.wr.main.activity.WelcomeActivity;
import net.wr.util.AppSharedpreferences;
import net.wr.util.LogUtils;
import net.wr.util.MD5Utils;
import net.wr.wallect.R;

/**
 * 设置手势密码
 */

public class GesturePasswordActivity extends Activity {
	private String password;// 第一次输入的密码
	private boolean boolGesture = false;
	/**
	 * Starts at 0 as an int default, so the first drawing is always treated as the first entry.
	 */
	private int step;// 设置手势第几步
	private LockPatternView lockPatternView;
	private ImageView gesture_left_img; //第一步手势
	private ImageView gesture_right_img;

	private int from;
	private ImageButton left_btn;

	public static final int LOGIN_ACTIVITY = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		from = 0;
		setContentView(R.layout.activity_gesture_password);
		// A missing extra gives 0, and any value other than LOGIN_ACTIVITY simply finishes after
		// saving.
		from = getIntent().getIntExtra("FROM", 0); //根据FROM的返回值 确定该跳转到哪个界面
		initView();
	}

	private void initView() {
		left_btn = (ImageButton) findViewById(R.id.left_btn);
		((View) left_btn.getParent()).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gesture_left_img = (ImageView) findViewById(R.id.gesture_left_img);
		gesture_right_img = (ImageView) findViewById(R.id.gesture_right_img);
		// 创建手势控件
		lockPatternView = (LockPatternView) findViewById(R.id.gesture_lockpatternview);

		// 设置手势的监听事件
		lockPatternView.setOnPatternListener(new OnPatternListener() {

			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternDetected(List<Cell> pattern) {
				String gestured = "";
				// A short pattern is cleared without changing step, so the user redraws the same
				// step.
				if (pattern.size() < 4) {
					LogUtils.showCenterToast(GesturePasswordActivity.this, "至少连接4个点，请重新输入");
					lockPatternView.clearPattern();
				} else {
					if (step == 0) {
						// 第一次输入
						password = getPassword(pattern);
						LogUtils.showCenterToast(GesturePasswordActivity.this, "输入成功,请输入第二次确定密码");
						setGestureTwo();
					} else if (step == 1) {
						gestured = getPassword(pattern);
						// On a mismatch step stays 1 and password is kept, so the next drawing is
						// checked against the same first entry.
						if (password.equals(gestured)) {
							LogUtils.showCenterToast(GesturePasswordActivity.this, "设置成功");
							saveGesturePassword(password);
							if (from == LOGIN_ACTIVITY) {
								Intent intent = new Intent(GesturePasswordActivity.this, WelcomeActivity.class);
								startActivity(intent);
								finish();
							} else {
								finish();
							}
						} else {
							LogUtils.showCenterToast(GesturePasswordActivity.this, "两次输入不一致请重新输入");
						}
					}
					// The grid is cleared after every accepted drawing so the next one starts
					// empty.
					lockPatternView.clearPattern();
				}
			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternCellAdded(List<Cell> pattern) {
			}
		});
	}

	public void setGestureOne() {
		step = 0;
		gesture_left_img.setImageResource(R.drawable.set_gesture_left_pressed);
		gesture_right_img.setImageResource(R.drawable.set_gesture_right_normal);
	}

	public void setGestureTwo() {
		step = 1;
		gesture_left_img.setImageResource(R.drawable.set_gesture_left_normal);
		gesture_right_img.setImageResource(R.drawable.set_gesture_right_pressed);
	}

	/**
	 * 将手势坐标点生成密码字符串
	 */
	public String getPassword(List<Cell> pattern) {
		String gesturePassword = "";
		// Each cell becomes row * 3 + column + 1, numbering the grid 1 to 9 across rows; top-left,
		// centre, bottom-right gives "159". Every digit is a single character, so the string
		// length equals the cell count.
		for (int i = 0; i < pattern.size(); i++) {
			Cell cell = pattern.get(i);
			int num = 0;
			if (cell.getRow() == 0) {
				num = cell.getColumn() + 1;
			} else if (cell.getRow() == 1) {
				num = cell.getColumn() + 4;
			} else if (cell.getRow() == 2) {
				num = cell.getColumn() + 7;
			}
			gesturePassword += num;
		}
		return gesturePassword;
	}

	/**
	 * The switch flag is saved as the MD5 of the text "true", and the pattern as the MD5 of its
	 * digit string.
	 */
	public void saveGesturePassword(String password) {
		AppSharedpreferences sp = AppSharedpreferences.getAppSharedpreferences();
		sp.putGestureSwitch(MD5Utils.toMd5("true"));
		sp.putGesturePassword(MD5Utils.toMd5(password));
	}
}
