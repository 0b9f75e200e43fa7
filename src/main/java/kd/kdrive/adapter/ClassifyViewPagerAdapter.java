/*
 * Serves a pager four FileFragment pages built once up front, one for each category string pic,
 * movie, music and doc, all under ClassifyFragment.folder. The pages sit in a SparseArray keyed by
 * position.
 */
package kd.kdrive.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import kd.kdrive.view.util.ClassifyFragment;
import kd.kdrive.view.util.FileFragment;

public class ClassifyViewPagerAdapter extends FragmentStatePagerAdapter {
	
	private static final String TAG = "ClassifyViewPagerApater";
	
	private SparseArray<Fragment> fragmentList;
    
    public ClassifyViewPagerAdapter(FragmentManager fm , ClassifyFragment mFragment) {
    	super(fm);

    	fragmentList = new SparseArray<Fragment>();

    	// Keys must run 0 to 3 without gaps, because getCount returns the entry count and a
    	// missing key would make getItem return null for a counted position.
    	addFragment(0, FileFragment.newInstance(ClassifyFragment.folder, "pic"));
    	addFragment(1, FileFragment.newInstance(ClassifyFragment.folder, "movie"));
    	addFragment(2, FileFragment.newInstance(ClassifyFragment.folder, "music"));
    	addFragment(3, FileFragment.newInstance(ClassifyFragment.folder, "doc"));

    }
    
	@Override
	public int getCount() {
        return fragmentList.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}
    
    private void addFragment(int num , Fragment f) {
    	fragmentList.append(num, f);
    }
	
}
