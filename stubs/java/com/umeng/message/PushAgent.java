/*
 * Stand-in for Umeng push (com.umeng.message), which can't be had here (no push server, no account):
 * enable() registers locally with a device token made once and kept in the app's SharedPreferences,
 * then calls the callback on the main thread, as registration is asynchronous on a real device.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
	static final String PREFS = "umeng_push_standin", KEY_TOKEN = "device_token", KEY_ENABLED = "enabled";
	private final SharedPreferences mPrefs;

	private PushAgent(Context context) { mPrefs = prefs(context); }

	static SharedPreferences prefs(Context context) {
		Context app = context.getApplicationContext();
		return (app != null ? app : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static PushAgent getInstance(Context context) { return new PushAgent(context); }

	public void onAppStart() {}

	public void enable(final IUmengRegisterCallback callback) {
		String t = getRegistrationId();
		final String token = t.length() > 0 ? t : UUID.randomUUID().toString().replace("-", "");
		mPrefs.edit().putString(KEY_TOKEN, token).putBoolean(KEY_ENABLED, true).commit();
		if (callback != null) new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() { callback.onRegistered(token); }
		});
	}

	public boolean isEnabled() { return mPrefs.getBoolean(KEY_ENABLED, false); }
	public boolean isRegistered() { return getRegistrationId().length() > 0; }
	public String getRegistrationId() { return mPrefs.getString(KEY_TOKEN, ""); }
}
