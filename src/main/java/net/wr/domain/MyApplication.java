/*
 * Application subclass that stores a static reference to itself in onCreate and keeps the
 * signed-in user in memory. The push registration callback uses that static reference to broadcast
 * an intent once registration succeeds, so it relies on onCreate having run first.
 */
package net.wr.domain;

import android.app.Application;
import android.content.Intent;

import com.umeng.message.IUmengRegisterCallback;

public class MyApplication extends Application {

	private static MyApplication myApplication;
	private User user;// 当前登录用户

	// 推送注册成功后发广播通知主界面
	public static IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
		@Override
		public void onRegistered(String registrationId) {
			myApplication.sendBroadcast(new Intent("callback_receiver_action"));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		myApplication = this;
	}

	public static MyApplication getMyApplication() {
		return myApplication;
	}

	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
