/*
 * Common base for the app's screens. Each one registers with AppManager in onCreate and
 * unregisters in onDestroy, so an app exit can finish them all. It also offers shortcuts for
 * starting activities with optional extras, setting a result, sending app-local broadcasts,
 * showing short toasts and using a shared progress bar.
 */
package kd.kdrive.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import kd.kdrive.app.AppManager;
import kd.kdrive.util.UIHelper;

/**
 * Base of the app's activities: a support FragmentActivity that shows the framework action bar,
 * kept on AppManager's stack while it lives.
 */
public class BaseActivity extends FragmentActivity {
	protected LocalBroadcastManager localBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, so a subclass must call super.onCreate before sendLocalBroadCast can work.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	public void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	public void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	protected void setActivityResult(Bundle data, int resultCode) {
		// A non-null Intent is set even with no data, so the caller's onActivityResult receives an
		// empty Intent rather than null.
		Intent intent = new Intent();
		if (data != null) {
			intent.putExtras(data);
		}
		setResult(resultCode, intent);
	}

	/**
	 * 发送应用内广播
	 */
	public void sendLocalBroadCast(String action, Bundle extras) {
		Intent intent = new Intent(action);
		if (extras != null) {
			intent.putExtras(extras);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

	protected void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showProgressBar(int resId) {
		UIHelper.showProgressBar(this, resId);
	}

	protected void hideProgressBar() {
		UIHelper.hideProgressBar();
	}
}
