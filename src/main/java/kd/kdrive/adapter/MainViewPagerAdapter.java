/*
 * Backs a ViewPager with tabs added one at a time. Each tab is recorded as a fragment class plus
 * arguments, and the fragment is created on first request. The constructor attaches this adapter
 * to the pager. addTab stores the tab's info both on the action bar tab and at its pager position,
 * then tells the pager the count has changed.
 */
package kd.kdrive.adapter;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import kd.kdrive.ui.MainActivity;

public class MainViewPagerAdapter extends FragmentPagerAdapter {

	private static final String TAG = "MainViewPagerAdapter";
	
	private static final String ROOT_FOLDER = "0";

	/**
	 * Keyed by the position passed to addTab. append replaces any tab already at that position.
	 */
	private final SparseArray<TabInfo> fragmentList = new SparseArray<TabInfo>();

	private final Context context;

	private final ActionBar actionBar;

	private final ViewPager viewPager;

	public MainViewPagerAdapter(MainActivity mActivity, ViewPager viewPager, FragmentManager fm) {
		super(fm);
		this.context = mActivity;
		this.actionBar = mActivity.getActionBar();
		this.viewPager = viewPager;
		viewPager.setAdapter(this);
	}

	static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;
		private Fragment fragment;

		TabInfo(Class<?> _class, Bundle _args) {
			clss = _class;
			args = _args;
		}
	}

	/**
	 * notifyDataSetChanged is needed after each add so the pager picks up the new count.
	 */
	public void addTab(ActionBar.Tab tab, Class<?> clss, int position, Bundle args) {
		TabInfo info = new TabInfo(clss, args);
		tab.setTag(info);
		addFragment(position, info);
		actionBar.addTab(tab);
		notifyDataSetChanged();

	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = fragmentList.get(position);
		// The fragment is built once from the class name and arguments, then cached in its TabInfo
		// and returned on later calls.
		if (info.fragment == null) {
			info.fragment = Fragment.instantiate(context, info.clss.getName(), info.args);
		}
		return info.fragment;
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	private void addFragment(int num, TabInfo f) {
		fragmentList.append(num, f);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page belongs to a fragment when it is that fragment's root view.
		return ((Fragment) object).getView() == view;
	}
}
