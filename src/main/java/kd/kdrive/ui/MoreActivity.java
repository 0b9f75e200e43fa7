/*
 * Hosts one fragment, chosen by the Intent's int extra "type": 9, 11 or 12, each built by its own
 * newInstance. onCreate sets the layout before initView, so the container
 * R.id.fragment_connectbaidu exists when the fragment is added to it.
 */
package kd.kdrive.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import kd.kdrive.R;
import kd.kdrive.http.ScanURLRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.view.more.AboutFragment;
import kd.kdrive.view.more.ConnectBaiduFragment;
import kd.kdrive.view.more.OfflineFilesFragment;

public class MoreActivity extends BaseActivity {
	private static final String TAG = "MoreActivity";
	private static final int SCAN_SUCCESS = 0x1004;
	private static final int SCAN_FAIL = 0x04ce;
	private final int mScanRequestCode = 0xdf00;
	private HttpRequestHandler mScanURLHandler;
	private ScanURLRequest mScanURLRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setContentView(R.layout.activity_connectbaidu);
		initView();
	}

	private Fragment mFragment = null;
	private android.app.Fragment fragment= null;

	private void initView() {

		// Defaults to -1 when the extra is absent, and -1 matches no case.
		int type = getIntent().getIntExtra("type", -1);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Any type other than 9, 11 or 12 leaves mFragment null, so the screen shows only the bare
		// layout.
		switch (type) {

		case 9:
			// The type 9 fragment is built with an empty string argument.
			mFragment = ConnectBaiduFragment.newInstance("");
			break;
		case 11: // 离线分享
			mFragment = OfflineFilesFragment.newInstance();
			break;
		case 12:
			mFragment = AboutFragment.newInstance();
			break;
		}

		// Add, not replace: the container starts empty, and the null check covers an unknown type.
		// An activity the system rebuilt keeps the fragment it had.
		if (mFragment != null && fragmentManager.findFragmentById(R.id.fragment_connectbaidu) == null) {
			fragmentTransaction.add(R.id.fragment_connectbaidu, mFragment)
					.commit();
		}
	}



}
