/*
 * Holds the app's fixed local storage location, a kdrive folder at the root of external storage,
 * which is created when it is missing.
 */
package kd.kdrive.config;

import android.os.Environment;

import java.io.File;

public class Constants {
	private static final String KA_FILE_DIR = "kdrive";

	private Constants() {
	}

	/**
	 * 下载文件的保存目录,不存在时创建
	 */
	public static String getKAFilePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), KA_FILE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
