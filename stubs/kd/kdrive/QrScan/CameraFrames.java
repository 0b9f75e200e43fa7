// Stand-in for the device camera, which is not rebuilt here: the "camera" sees the picture in
// <external storage>/DCIM/Camera/scan.png, if that file exists (the way a test or a user puts a
// QR code in front of it).
package kd.kdrive.QrScan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class CameraFrames {

	/**
	 * 取一帧；镜头前没有东西时返回 null
	 */
	static Bitmap grab() {
		File file = new File(Environment.getExternalStorageDirectory(),
				"DCIM/Camera/scan.png");
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
