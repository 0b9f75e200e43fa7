/*
 * Static helper that asks the PackageManager for the calling context's own installed package and
 * returns its integer versionCode.
 */
package kd.kdrive.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class GetPhoneUtil {
	private GetPhoneUtil() {
	}

	/**
	 * 本应用的版本号 (versionCode), 0 if it cannot be read
	 */
	public static int getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
