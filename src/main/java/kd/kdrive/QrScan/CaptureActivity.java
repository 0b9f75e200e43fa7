/*
 * Scans QR codes from camera frames while the screen is in the foreground. onResume starts a loop
 * on the main thread that takes a frame, shows it and tries to decode it, and onPause stops the
 * loop. The first frame that decodes ends the activity with the text in its result. A null frame
 * or a frame without a code only reposts the loop.
 */
package kd.kdrive.QrScan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import kd.kdrive.R;
import kd.kdrive.ui.base.BaseActivity;

/**
 * 扫描页：在前台时每秒取几帧镜头画面（CameraFrames）用 zxing 解码，
 * 第一帧解出二维码即以 RESULT_OK 和文字返回；Back 取消（RESULT_CANCELED）。
 */
public class CaptureActivity extends BaseActivity {

	/** 结果 Intent 里扫到的文字 */
	static final String EXTRA_CODE = "SCAN_RESULT";

	/**
	 * Delay in milliseconds between tries: 250 allows at most four frames a second, and fewer when
	 * decoding itself takes time.
	 */
	private static final long FRAME_INTERVAL = 250;

	/**
	 * Bound to the main looper, so the frame loop runs on the UI thread and may update frameView
	 * directly.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final QRCodeReader reader = new QRCodeReader();
	private ImageView frameView;

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			Bitmap frame = CameraFrames.grab();
			if (frame != null) {
				frameView.setImageBitmap(frame);
				String code = decode(frame);
				if (code != null) {
					setResult(RESULT_OK, new Intent().putExtra(EXTRA_CODE, code));
					finish();
					return;
				}
			}
			// Reached for a null frame and for a frame without a code alike; both simply retry
			// after the interval.
			handler.postDelayed(this, FRAME_INTERVAL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		setTitle(R.string.scan_title);
		frameView = (ImageView) findViewById(R.id.capture_frame);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(nextFrame);
	}

	@Override
	protected void onPause() {
		// Removing the pending post stops the loop, so no frames are grabbed or decoded while the
		// screen is paused.
		handler.removeCallbacks(nextFrame);
		super.onPause();
	}

	/**
	 * 解出的文字；这一帧里没有二维码时返回 null
	 */
	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		try {
			return reader.decode(image).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Runs after every attempt, whether it succeeded or threw, so one frame's attempt does
			// not carry into the next.
			reader.reset();
		}
	}
}
