/*
 * Shows a search screen whose fragment is picked by the launching intent's search_type extra and
 * placed in the fragment_search container. onCreate sets up the action bar with a back icon,
 * builds one add transaction, and commits it only when the container is empty. The home button
 * closes the screen.
 */
package kd.kdrive.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import java.util.ArrayList;

import kd.kdrive.R;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.view.search.SearchFragment;
import kd.kdrive.view.search.SearchOrFileFragment;

public class SearchActivity extends BaseActivity {

	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		actionBar = getActionBar();

		getActionBar().setHomeButtonEnabled(true);
		getActionBar()
				.setIcon(R.drawable.style_icon_back);
		actionBar.setTitle(R.string.search_file);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		Intent intent = getIntent();

		// This is -1 when the extra is absent. That value, and any value other than 17 or 18, adds
		// nothing, so the transaction stays empty.
		int search_type = intent.getIntExtra("search_type", -1);
		switch (search_type) {// 为了区分搜索的是哪个界面，mine、share、or
		case 17:
			ArrayList<String> fileList = intent.getStringArrayListExtra("arraylist");//保存的查找文件的路径
			String folder=intent.getStringExtra("folder");//查找的路径
			fragmentTransaction.add(R.id.fragment_search,SearchFragment.newInstance(fileList, folder));
			
			break;
		case 18:// 企业文件或者部门文件
			String tid = intent.getStringExtra("tid");

			fragmentTransaction.add(R.id.fragment_search,
					SearchOrFileFragment.newInstance(tid));
			break;
		default:
			break;

		}

		// An activity the system rebuilt keeps the fragment it had.
		if (fragmentManager.findFragmentById(R.id.fragment_search) == null) {
			fragmentTransaction.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
		// The action bar's home icon, enabled in onCreate, ends the activity instead of navigating
		// up.
		case android.R.id.home:
			finish();
			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

}
