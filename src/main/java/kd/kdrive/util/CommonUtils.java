package kd.kdrive.util;

public class CommonUtils {
	private static final long DOUBLE_CLICK_INTERVAL = 500;
	private static long lastClickTime;

	private CommonUtils() {
	}

	/**
	 * true when the previous call came less than half a second ago
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		boolean fast = time - lastClickTime < DOUBLE_CLICK_INTERVAL;
		lastClickTime = time;
		return fast;
	}
}
