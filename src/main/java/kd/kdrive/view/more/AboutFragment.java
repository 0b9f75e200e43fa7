/*
 * onCreate titles the action bar and turns its icon into a back button, onCreateView fills the
 * layout's three views, with the version line formatting the about_version string with the
 * package's versionName, and the home item closes the host activity.
 */
package kd.kdrive.view.more;

import android.app.ActionBar;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kd.kdrive.R;
import kd.kdrive.view.base.BaseFragment;

/**
 * 关于: the app's icon, name and version name.
 */
public class AboutFragment extends BaseFragment {
	private static final String TAG = "AboutFragment";

	private ActionBar actionBar;

	public static AboutFragment newInstance() {
		AboutFragment aboutFragment = new AboutFragment();
		// An empty bundle keeps getArguments non-null for code that reads it.
		aboutFragment.setArguments(new Bundle());
		return aboutFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment gets no onOptionsItemSelected calls, so the home item would
		// not close the screen.
		setHasOptionsMenu(true);
		actionBar = getActivity().getActionBar();
		actionBar.setTitle(R.string.about_kingdeecloud);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.style_icon_back);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		((ImageView) view.findViewById(R.id.img_about_icon)).setImageResource(R.drawable.ic_launcher);
		((TextView) view.findViewById(R.id.text_about_name)).setText(R.string.app_name);
		((TextView) view.findViewById(R.id.text_about_version)).setText(getString(
				R.string.about_version, getVersionName()));
		return view;
	}

	private String getVersionName() {
		try {
			return getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to an empty string, so the version line shows the format text with
			// nothing filled in.
			return "";
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
