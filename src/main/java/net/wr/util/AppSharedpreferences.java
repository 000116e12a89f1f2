/*
 * Keeps login credentials, gesture-lock settings and a first-launch flag in one private
 * preferences file, reached through a lazily created shared instance. Each put commits at once, so
 * the value is on disk when the method returns. Getters fall back to an empty string, or to true
 * for the first-launch flag, when a key was never written. The constructor needs the application
 * object from MyApplication to be available.
 */
package net.wr.util;

import android.content.Context;
import android.content.SharedPreferences;

import net.wr.domain.MyApplication;

public class AppSharedpreferences {

	private static AppSharedpreferences instance;

	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor editor;

	/**
	 * Synchronized so two threads calling this at the same moment get the same instance.
	 */
	public static synchronized AppSharedpreferences getAppSharedpreferences() {
		return (instance == null) ? instance = new AppSharedpreferences()
				: instance;
	}

	public AppSharedpreferences() {
		mySharedPreferences = MyApplication
				.getMyApplication()
				.getSharedPreferences("wallect_sharedpreferences",
						Context.MODE_PRIVATE);
		// One editor is kept and reused by every put and remove, so any pending edits on it are
		// written by the next commit.
		editor = mySharedPreferences.edit();
	}
	//手势密码开关
	public void putGestureSwitch(String gesture_switch) {
		editor.putString("gesture_switch", gesture_switch).commit();
	}

	public String getGestureSwitch() {
		return mySharedPreferences.getString("gesture_switch", "");
	}
	//手势密码
	public void putGesturePassword(String password) {
		editor.putString("gesture_password", password).commit();
	}

	public String getGesturePassword() {
		return mySharedPreferences.getString("gesture_password", "");
	}
	//移除手势
	public void removeGesture() {
		// This removal is not committed by itself; the commit on the next line writes both
		// removals together.
		editor.remove("gesture_switch");
		editor.remove("gesture_password").commit();
	}
	//用户名和密码
	public AppSharedpreferences putUsername(String username) {

		// Returns this so puts can be chained, e.g. putUsername(u).putPassword(p).
		editor.putString("username", username).commit();
		return this;
	}

	public AppSharedpreferences putPassword(String password) {

		editor.putString("password", password).commit();
		return this;
	}

	public String getUsername() {

		return mySharedPreferences.getString("username", "");
	}

	public String getPassword() {

		return mySharedPreferences.getString("password", "");
	}
	//首次登录开关
	public AppSharedpreferences putFirstEnter(boolean tag) {

		editor.putBoolean("firstEnter", tag).commit();
		return this;
	}

	public boolean getFirstEnter() {

		// Defaults to true, so a fresh install reads as a first entry until putFirstEnter(false)
		// is stored.
		return mySharedPreferences.getBoolean("firstEnter", true);
	}
	//退出登录
	public void clearLogin() {

		// Both removals are pending on the shared editor until the commit below writes them in one
		// step.
		editor.remove("username");
		editor.remove("password");
		editor.commit();
	}

}
