/*
 * Debug helpers: logs four user fields and shows a short toast centred on the screen.
 */
package net.wr.util;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import net.wr.domain.User;

public class LogUtils {

	public static void testUserData(User user) {
		Log.e("user", user.getBonuses());
		Log.e("user", user.getMobile());
		Log.e("user", user.getUserId());
		Log.e("user", user.getUserName());
	}

	/**
	 * 在屏幕中间显示一个吐丝
	 */
	public static void showCenterToast(Activity context, String msg) {
		// A null message is shown as empty text instead of being passed to Toast.
		Toast toast = Toast.makeText(context, msg == null ? "" : msg,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
