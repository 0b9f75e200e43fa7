package kd.kdrive.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import kd.kdrive.ui.MainActivity;
import kd.kdrive.view.ConnectionFragment;
import kd.kdrive.view.FragmentStackFragment;
import kd.kdrive.view.groups.GroupsFragment;
import kd.kdrive.view.organization.OrganizationFileFragment;

public class MainPagerAdapter extends AppFragmentApater {

	/**
	 * The caller's array, filled in place by the constructor with four fragments at keys 0 to 3.
	 */
	private SparseArray<Fragment> fragmentList;

	public MainPagerAdapter(MainActivity mActivity, ViewPager viewPager, FragmentManager fm,
			SparseArray<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
		// SparseArray.append on a key already present replaces that entry. A rebuilt activity's
		// manager already holds the fragments under their tags: those are kept, not added again.
		Fragment restored;
		// Each slot reuses a fragment the manager already holds under its class-name tag, or
		// creates a new one.
		restored = mActivity.getSupportFragmentManager().findFragmentByTag(FragmentStackFragment.class.getName());
		fragmentList.append(0, restored != null ? restored : FragmentStackFragment.newInstance());	//file
		restored = mActivity.getSupportFragmentManager().findFragmentByTag(ConnectionFragment.class.getName());
		fragmentList.append(1, restored != null ? restored : ConnectionFragment.newInstance());		//contacts
		restored = mActivity.getSupportFragmentManager().findFragmentByTag(OrganizationFileFragment.class.getName());
		fragmentList.append(2, restored != null ? restored : OrganizationFileFragment.newInstance());	//organization
		restored = mActivity.getSupportFragmentManager().findFragmentByTag(GroupsFragment.class.getName());
		fragmentList.append(3, restored != null ? restored : GroupsFragment.newInstance());			//groups
		 
		// Only fragments not yet attached are added, with the pager's id as container and the
		// class name as tag, so a later rebuild can find them by tag again.
		FragmentTransaction mFragmentTransaction = 
				mActivity.getSupportFragmentManager().beginTransaction();
		if (!fragmentList.get(0).isAdded()){
			mFragmentTransaction.add(viewPager.getId(), fragmentList.get(0),FragmentStackFragment.class.getName());
		}

		if (!fragmentList.get(1).isAdded()){
			mFragmentTransaction.add(viewPager.getId(), fragmentList.get(1),ConnectionFragment.class.getName());
		}

		if (!fragmentList.get(2).isAdded()){
			mFragmentTransaction.add(viewPager.getId(), fragmentList.get(2),OrganizationFileFragment.class.getName());
		}
		if (!fragmentList.get(3).isAdded()){
			mFragmentTransaction.add(viewPager.getId(), fragmentList.get(3),GroupsFragment.class.getName());
		}
		// The commit is skipped when everything was restored. executePendingTransactions runs the
		// adds at once, so the fragments are attached before the pager first asks for them.
		if (!mFragmentTransaction.isEmpty()) {
			mFragmentTransaction.commit();
			mActivity.getSupportFragmentManager()
					.executePendingTransactions();
		}
	
	}

	

	private void addFragment(int num, Fragment f) {
		fragmentList.append(num, f);
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		// This is 4 after construction, unless the caller's array already held other keys.
		return fragmentList.size();
	}

    @Override
    protected String getTag(int position) {
        final SparseArray<String> tagList = new SparseArray<String>();
        tagList.append(0, FragmentStackFragment.class.getName());
        tagList.append(1, ConnectionFragment.class.getName());
        tagList.append(2, OrganizationFileFragment.class.getName());
        tagList.append(3, GroupsFragment.class.getName());
        return tagList.get(position);
    }
}
