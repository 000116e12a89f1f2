/*
 * Exercises the gesture lock: GesturePasswordActivity sets a pattern in two matching draws,
 * OpenGestureActivity checks it, and the asset tab's switch text shows whether the lock is on.
 * draw turns cell numbers into touch events on the pattern view. restart clears the in-memory user
 * and launches again, so the app signs in from saved data and asks for the pattern. reshow flips
 * tabs so the asset page refreshes its switch.
 */
package net.wr.activity.asset;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import net.wr.activity.login.LoginActivity;
import net.wr.domain.MyApplication;
import net.wr.main.activity.MainActivity;
import net.wr.main.activity.WelcomeActivity;
import net.wr.wallect.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GestureTest extends AssetBase {

	@Test
	public void gestureSetFromTheAssetTabIsAskedAtTheNextStart() throws Exception {
		assetTab(PHONE, PASSWORD);
		GesturePasswordActivity g = open(R.id.gesture_layout, GesturePasswordActivity.class);
		// Three cells are too few; four is the minimum.
		draw(g, 1, 2, 3);
		expectToast("至少连接4个点，请重新输入");
		draw(g, 1, 2, 3, 6);
		expectToast("输入成功,请输入第二次确定密码");
		// A mismatched second draw is refused but the first pattern is kept, so the next matching
		// draw completes the setting.
		draw(g, 1, 2, 3, 5);
		expectToast("两次输入不一致请重新输入");
		assertFalse(g.isFinishing());
		draw(g, 1, 2, 3, 6);
		expectToast("设置成功");
		assertTrue(g.isFinishing());
		OpenGestureActivity o = restart();
		draw(o, 1, 2, 3, 5);
		expectToast("密码错误");
		assertFalse(o.isFinishing());
		draw(o, 1, 2, 3, 6);
		// The right pattern lets the start go on to the main page.
		next(o, MainActivity.class);
	}

	@Test
	public void forgottenGestureSignsInAgainAndSetsANewOne() throws Exception {
		setGesture(1, 2, 3, 6);
		OpenGestureActivity o = restart();
		// A forgotten pattern sends the person to sign in with the password, after which a new
		// pattern must be set.
		click(o, R.id.forget_password_tv);
		LoginActivity login = next(o, LoginActivity.class);
		type(login, R.id.login_username_et, PHONE);
		type(login, R.id.login_password_et, PASSWORD);
		click(login, R.id.login_btn);
		GesturePasswordActivity g = next(login, GesturePasswordActivity.class);
		draw(g, 7, 8, 9, 5);
		draw(g, 7, 8, 9, 5);
		// Once the new pattern is saved, the app starts over through the welcome page and asks for
		// it, and the old pattern is now refused.
		OpenGestureActivity again = next(next(g, WelcomeActivity.class), OpenGestureActivity.class);
		draw(again, 1, 2, 3, 6);
		expectToast("密码错误");
		draw(again, 7, 8, 9, 5);
		next(again, MainActivity.class);
	}

	@Test
	public void gestureIsTurnedOffFromTheAssetTabAfterDrawingIt() throws Exception {
		setGesture(1, 5, 9, 8);
		reshow("开启");
		OpenGestureActivity o = open(R.id.gesture_layout, OpenGestureActivity.class);
		// When the check page is opened from the asset tab to turn the lock off, it hides the
		// forgotten-pattern link.
		assertFalse(shown(o.findViewById(R.id.forget_password_tv)));
		draw(o, 1, 5, 9);
		expectToast("密码错误");
		draw(o, 1, 5, 9, 8);
		assertTrue(o.isFinishing());
		// A correct draw turns the lock off, so the tab now opens the set page instead of the
		// check page.
		reshow("关闭");
		open(R.id.gesture_layout, GesturePasswordActivity.class);
		((MyApplication) RuntimeEnvironment.getApplication()).setUser(null);
		// With the lock off, a fresh start goes straight to the main page.
		next(launch(), MainActivity.class);
	}

	/** 从资产页设置手势 */
	private void setGesture(int... cells) throws Exception {
		assetTab(PHONE, PASSWORD);
		GesturePasswordActivity g = open(R.id.gesture_layout, GesturePasswordActivity.class);
		draw(g, cells);
		draw(g, cells);
		assertTrue(g.isFinishing());
	}

	/** 新进程里再启动应用：自动登录后问手势 */
	private OpenGestureActivity restart() throws Exception {
		((MyApplication) RuntimeEnvironment.getApplication()).setUser(null);
		return next(launch(), OpenGestureActivity.class);
	}

	/** 切到首页再回资产页，等手势开关显示 state */
	private void reshow(String state) throws Exception {
		RadioGroup tabs = main.findViewById(R.id.tab_rg);
		tabs.check(R.id.tab_home_rb);
		tabs.check(R.id.tab_asset_rb);
		waitFor(() -> text(main, R.id.gesture_state_tv).equals(state));
	}

	/** 依次划过格子（1-9，按行） */
	private static void draw(Activity a, int... cells) {
		View v = a.findViewById(R.id.gesture_lockpatternview);
		// An unlaid view has zero size under Robolectric, so it is measured and laid out at 300 by
		// 300 to give the cells real coordinates.
		if (v.getWidth() == 0) {
			v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 300, 300);
		}
		float step = v.getWidth() / 3f;
		long t = SystemClock.uptimeMillis();
		// The loop runs one step past the last cell. Step 0 is ACTION_DOWN on the first cell and
		// the middle steps are ACTION_MOVE. The final step repeats the last cell as ACTION_UP
		// because Math.min clamps the index.
		for (int i = 0; i <= cells.length; i++) {
			int c = cells[Math.min(i, cells.length - 1)] - 1;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Cells are numbered row by row, so with step 100 cell 6 gives c = 5, column 2 and row
			// 1, which is a touch at (250, 150), the centre of that cell.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (c % 3 + 0.5f) * step, (c / 3 + 0.5f) * step, 0));
		}
	}
}
