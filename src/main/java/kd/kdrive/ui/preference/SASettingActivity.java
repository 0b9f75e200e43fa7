/*
 * Hosts a SASettingFragment in R.id.fragment_sa_setting under an action bar whose home icon acts
 * as a back button. The fragment is added only on a fresh start, and tapping home closes the
 * activity.
 */
package kd.kdrive.ui.preference;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import kd.kdrive.R;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.view.preference.SASettingFragment;

public class SASettingActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sa_setting);
		ActionBar actionBar = getActionBar();
        setTitle(R.string.share_account_setting);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.style_icon_back);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // After recreation the fragment manager restores the earlier fragment, so adding another
        // one here would put two copies in the container.
        if(savedInstanceState == null){

            SASettingFragment saSettingFragment = SASettingFragment.newInstance();
            fragmentTransaction.add(R.id.fragment_sa_setting,saSettingFragment).commit();
        }
	}
	
	@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Home finishes the activity; other items go to the superclass.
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
