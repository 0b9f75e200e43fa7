/*
 * Account settings screen whose handlers take a View argument. exit asks for confirmation and,
 * once confirmed, clears the stored login and profile values through SettingUtil and closes the
 * screen. shareSetting opens SASettingActivity, and the action bar's home icon finishes the
 * activity.
 */
package kd.kdrive.ui.preference;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;
import android.view.View;

import kd.kdrive.R;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.view.AlertDialogFragment;

/**
 * @title: 设置页完全自定义实现,可采用系统自带实现自定义各项。
 * 
 */
public class SettingActivity extends BaseActivity {
	private static final String TAG = "SettingActivity";
	ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.style_icon_back);
		actionBar.setTitle(R.string.account_settings);
	}

	/**
	 * The View argument is not used; the dialog only reports the user's choice back through the
	 * two listeners.
	 */
	public void exit(View v) {
		DialogFragment aboutDialogFragment = AlertDialogFragment
				.newInstance(
						this,
						R.string.title_user_account_delete_dialog,
						R.string.description_user_account_delete_dialog,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								// Clears the token, profile fields and tid and resets the last
								// update time to 0, so the next reads from SettingUtil see no
								// logged-in account.
								SettingUtil.setToken("");
								SettingUtil.setShowName("");
								SettingUtil.setEmail("");
								SettingUtil.setAvatar("");
								SettingUtil.setTid("", "");
								SettingUtil.setLastUpdateTime(0L);
								// Reads the token back and finishes only when it is now empty, so
								// the screen stays open if the clear did not take effect.
								String temp = SettingUtil.getToken();
								if (temp.equals("")) {
									finish();
								}
							}
						},

						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
							}
						});
		aboutDialogFragment.show(getSupportFragmentManager(), "");
	}

	public void shareSetting(View v) {
		openActivity(SASettingActivity.class);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// 标题栏返回事件
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
