/*
 * Shows an invite link as a barcode together with the link text. It reads the link and an optional
 * format name from the Intent and sizes a square image to three quarters of the shorter screen
 * side. It then encodes the link with zxing into a black-and-white bitmap. When there is no link
 * or encoding fails, it shows a toast and closes; the home button also closes it.
 */
package kd.kdrive.ui.invite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import kd.kdrive.R;
import kd.kdrive.ui.base.BaseActivity;

/**
 * 团队/组织名片：把 ENCODE_DATA（邀请链接）按 ENCODE_FORMAT 编成二维码显示。
 * extras "type"：0 团队名片，1 组织名片。
 */
public class InviteUrlActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inviteurl);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.style_icon_back);

		Intent intent = getIntent();
		setTitle(intent.getIntExtra("type", 0) == 1 ? R.string.inviteurl_organize_card
				: R.string.inviteurl_team_card);

		// 资料还没加载时调用方不放 ENCODE_DATA
		String data = intent.getStringExtra("ENCODE_DATA");
		if (data == null || data.length() == 0) {
			showToast(R.string.inviteurl_no_data);
			finish();
			return;
		}
		String format = intent.getStringExtra("ENCODE_FORMAT");
		// A missing format means QR code, while an unknown name makes valueOf throw.
		BarcodeFormat barcodeFormat = format == null ? BarcodeFormat.QR_CODE
				: BarcodeFormat.valueOf(format);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Example: a 1080 x 1920 screen gives 1080 * 3 / 4 = 810 pixels per side.
		int size = Math.min(dm.widthPixels, dm.heightPixels) * 3 / 4;
		Bitmap bitmap;
		try {
			bitmap = encode(data, barcodeFormat, size);
		} catch (WriterException e) {
			e.printStackTrace();
			showToast(R.string.inviteurl_encode_fail);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.inviteurl_qrcode)).setImageBitmap(bitmap);
		((TextView) findViewById(R.id.inviteurl_link)).setText(data);
	}

	private Bitmap encode(String data, BarcodeFormat format, int size)
			throws WriterException {
		BitMatrix matrix = new MultiFormatWriter().encode(data, format, size,
				size);
		// The bitmap takes the matrix's own size rather than the size that was requested.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major: pixel (x, y) lands at index y * width + x, the layout setPixels
				// expects with stride width.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK
						: Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
