/*
 * Starts the scanner screen for a result and reads the scanned text back from the returned Intent;
 * the caller matches the answer by its own requestCode.
 */
package kd.kdrive.QrScan;

import android.app.Activity;
import android.content.Intent;

/**
 * 打开扫描页，并从它的结果里取出扫到的文字
 */
public class ZXScanHelper {

	/**
	 * 结果交给 activity 自己的 onActivityResult
	 */
	public static void scan(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity,
				CaptureActivity.class), requestCode);
	}

	/**
	 * 扫到的文字；取消时（data 为 null）返回 null
	 */
	public static String getScannedCode(Intent data) {
		if (data == null) {
			return null;
		}
		return data.getStringExtra(CaptureActivity.EXTRA_CODE);
	}
}
