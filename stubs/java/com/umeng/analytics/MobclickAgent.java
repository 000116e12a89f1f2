/*
 * Stand-in for Umeng analytics (com.umeng.analytics), which can't be had here (no analytics server):
 * the page-lifecycle reports do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {}
	public static void onPause(Context context) {}
}
