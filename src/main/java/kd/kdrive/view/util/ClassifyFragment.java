package kd.kdrive.view.util;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kd.kdrive.R;
import kd.kdrive.adapter.ClassifyViewPagerAdapter;
import kd.kdrive.view.base.BaseFragment;

/**
 * 分类浏览: the files of one folder by type, one page each for pictures, videos, music and
 * documents, with a tab strip above the pages.
 */
public class ClassifyFragment extends BaseFragment {
	private static final String TAG = "ClassifyFragment";

	private static final int TAB_SELECTED_COLOR = 0xFF2D7BE5;
	private static final int TAB_NORMAL_COLOR = 0xFF666666;

	/**
	 * Read by ClassifyViewPagerAdapter when it builds the pages, so it is set before the adapter.
	 */
	public static String folder;

	private ActionBar actionBar;
	private ViewPager viewPager;
	private TextView[] tabs;

	public static ClassifyFragment newInstance(String folder) {
		ClassifyFragment classifyFragment = new ClassifyFragment();
		Bundle bundle = new Bundle();
		bundle.putString("folder", folder);
		classifyFragment.setArguments(bundle);
		return classifyFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		actionBar = getActivity().getActionBar();
		actionBar.setTitle(R.string.classify);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.style_icon_back);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_classify, container, false);
		// Tabs in page order: pic, movie, music, doc.
		tabs = new TextView[] {
				(TextView) view.findViewById(R.id.classify_tab_picture),
				(TextView) view.findViewById(R.id.classify_tab_video),
				(TextView) view.findViewById(R.id.classify_tab_music),
				(TextView) view.findViewById(R.id.classify_tab_document) };
		for (int i = 0; i < tabs.length; i++) {
			final int page = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
		}

		folder = getArguments().getString("folder");
		viewPager = (ViewPager) view.findViewById(R.id.viewpager_classify);
		viewPager.setAdapter(new ClassifyViewPagerAdapter(getChildFragmentManager(), this));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(viewPager.getCurrentItem());
		return view;
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == position ? TAB_SELECTED_COLOR : TAB_NORMAL_COLOR);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button closes the whole host activity, as in EditFragment.
			getActivity().finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
