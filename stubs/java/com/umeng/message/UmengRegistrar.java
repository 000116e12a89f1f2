/*
 * Stand-in for Umeng push's registrar (com.umeng.message), which can't be had here:
 * returns the token kept by the PushAgent stand-in, "" when not yet registered.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
	public static String getRegistrationId(Context context) {
		return PushAgent.prefs(context).getString(PushAgent.KEY_TOKEN, "");
	}
}
