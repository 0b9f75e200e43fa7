/*
 * Shows a full-screen start screen that fades in and then hands off to MainActivity. onCreate
 * inflates the layout, puts the bitmap that ImageUtil.reverseBitmap returns for the cloud drawable
 * into the right-hand image view, and starts a fade on the whole root view. When the fade ends,
 * its listener calls redirectTo, which opens MainActivity with a "start" flag and finishes this
 * activity so Back cannot return to it.
 */
package kd.kdrive.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import kd.kdrive.R;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.util.ImageUtil;

public class AppStartActivity extends BaseActivity {
	private static final String TAG = "AppStartActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View view = View.inflate(getApplicationContext(), R.layout.activity_appstart, null);
		setContentView(view);
		
		Bitmap bitmap = ImageUtil.readBitMap(getApplicationContext(), R.drawable.icon_appstart_cloud);
		Bitmap rightCloudBitmap = ImageUtil.reverseBitmap(bitmap, 1);
		ImageView imageView = (ImageView) findViewById(R.id.icon_appstart_cloud_right);
		imageView.setImageBitmap(rightCloudBitmap);
		
		// Opacity rises from 0.3 to 1.0 over 1500 ms, so the screen is partly visible from the
		// first frame and fully opaque when the redirect happens.
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(1500);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				redirectTo();
			}
		});
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		Log.i(TAG,"onRestart");
	}
	
	private void redirectTo(){
		// The boolean "start" extra set to true is the only data passed on to MainActivity.
		Bundle bundle = new Bundle();
		bundle.putBoolean("start", true);
		openActivity(MainActivity.class,bundle);
		finish();
	}

}
