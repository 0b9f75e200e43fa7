/*
 * Application object: it stores itself as a static instance for code without a Context, sets up
 * the global image loader with default settings before any screen uses it, and registers the
 * network-error receiver at runtime.
 */
package kd.kdrive.app;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import kd.kdrive.receiver.NetWorkStateReceiver;

public class MyApp extends Application {
	private static MyApp instance;

	public static MyApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
		// 网络错误的广播由应用自己发出，清单里的接收器收不到（targetSdk 26 起），在此注册
		IntentFilter filter = new IntentFilter("android.net.conn.error");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Android 13 and later require an export flag here; NOT_EXPORTED limits delivery to
			// broadcasts sent from inside this app.
			registerReceiver(new NetWorkStateReceiver(), filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(new NetWorkStateReceiver(), filter);
		}
	}
}
