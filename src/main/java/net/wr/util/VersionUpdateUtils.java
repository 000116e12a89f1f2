/*
 * Reads the app's version name and its UMENG_CHANNEL meta-data value from the package manager.
 * Either method returns an empty string if the lookup of its own package fails.
 */
package net.wr.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUpdateUtils {

	// 当前版本名
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	// 渠道（meta-data UMENG_CHANNEL）
	public static String getChannel(Context context) {
		try {
			// GET_META_DATA is needed here; without that flag, the returned ApplicationInfo
			// carries no metaData bundle.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
