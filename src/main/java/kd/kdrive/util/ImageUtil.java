/*
 * Static bitmap helpers: decode a raw resource, or return a mirrored copy of a bitmap.
 */
package kd.kdrive.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class ImageUtil {
	private ImageUtil() {
	}

	/**
	 * 读取资源图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 takes two bytes per pixel, half of ARGB_8888, and has no alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}

	/**
	 * 翻转图片: flag 1 mirrors left to right, any other flag top to bottom
	 */
	public static Bitmap reverseBitmap(Bitmap bmp, int flag) {
		Matrix matrix = new Matrix();
		if (flag == 1) {
			matrix.setScale(-1, 1);
		} else {
			matrix.setScale(1, -1);
		}
		// createBitmap moves the mirrored pixels back to the origin, so the copy has the source's
		// size.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}
}
