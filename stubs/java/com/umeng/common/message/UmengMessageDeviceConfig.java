/*
 * Stand-in for Umeng push's device info helper (com.umeng.common.message), which can't be had here:
 * the app's version code and name from the PackageManager ("" if unknown).
 */
package com.umeng.common.message;

import android.content.Context;
import android.content.pm.PackageInfo;

public class UmengMessageDeviceConfig {
	private static PackageInfo info(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	public static String getAppVersionCode(Context c) {
		PackageInfo i = info(c);
		return i == null ? "" : String.valueOf(i.versionCode);
	}

	public static String getAppVersionName(Context c) {
		PackageInfo i = info(c);
		return i == null || i.versionName == null ? "" : i.versionName;
	}
}
