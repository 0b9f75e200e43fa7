/*
 * Reports connectivity from the active network; the second public method only delegates to the
 * first.
 */
package kd.kdrive.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
	private NetWorkUtil() {
	}

	/**
	 * 当前网络是否已连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// offline.
		return info != null && info.isConnected();
	}

	public static boolean isNetWorkAvailable(Context context) {
		return isNetworkConnected(context);
	}
}
