package kd.kdrive.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import kd.kdrive.R;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.view.login.LoginFragment;

public class LoginAndRegisterActivity extends BaseActivity {
	private Fragment mFragment;
	public int type;
	private static final int LOGIN_KINGDEE = 0;
	private static final int LOGIN_BAIDU = 1;
	private static final int LOGIN_SINA = 2;
	private static final int LOGIN_QQ = 3;
	private static final int REGISTER_KINGDEE = 4;

	/**
	 * This also sets the content view, so it must run before any view lookup. A new LoginFragment
	 * goes into an empty container; an activity the system rebuilt keeps the fragments it had.
	 */
	private void initView() {
		setContentView(R.layout.activity_loginandregister);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		mFragment = new LoginFragment();
		if (fragmentManager.findFragmentById(R.id.fragment_loginandregister) == null) {
			fragmentTransaction.add(R.id.fragment_loginandregister, mFragment)
					.commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// The action bar home button closes this screen rather than navigating to a parent
		// activity.
		case android.R.id.home:
			finish();
			return true;

		default:

			return super.onOptionsItemSelected(item);
		}

	}
}
