/*
 * Main screen: four pages in a ViewPager, mirrored by action-bar tabs, plus a left sliding menu.
 * onCreate loads the four page titles and then builds the handler, the menu, the pager with its
 * adapter, and finally the tabs; the tabs come last because they need the adapter and the titles.
 * checkToken runs at the end of onCreate. Selecting a tab moves the pager, and changing the page
 * selects the matching tab; both update the title. If no token is stored, the activity leaves for
 * the welcome or login screen, and onActivityResult sends scanned codes to the server.
 */
package kd.kdrive.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import kd.kdrive.QrScan.ZXScanHelper;
import kd.kdrive.R;
import kd.kdrive.adapter.MainViewPagerAdapter;
import kd.kdrive.app.AppManager;
import kd.kdrive.http.CheckVersionRequest;
import kd.kdrive.http.ScanURLRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.service.UpdateService;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.util.GetPhoneUtil;
import kd.kdrive.util.StringUtil;
import kd.kdrive.view.ConnectionFragment;
import kd.kdrive.view.LeftMenuFragment;
import kd.kdrive.view.MyKingdeeCloudFragment;
import kd.kdrive.view.groups.GroupsFragment;
import kd.kdrive.view.organization.OrganizationFileFragment;
import kd.kdrive.widget.slidingmenu.SlidingMenu;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	ActionBar actionBar;

	MainViewPagerAdapter mainViewPagerAdapter;

	/**
	 * Page titles indexed by page position; getViewPagerItem reads strArr[currentItem], so there
	 * must be one entry for each of the four pages, in tab order.
	 */
	private String strArr[];

	private static final String TAG = "MainActivity";

	/**
	 * Static, so every instance shares the double-Back state; it is true from the first Back until
	 * the timer resets it 2 s later.
	 */
	private static Boolean isExit = false;
	/**
	 * Kept so that a pending reset can be cancelled before a new countdown is scheduled.
	 */
	private static Timer tExit = null;
	private SlidingMenu mSlidingMenu;
	private ViewPager viewPager;

	private SlidingMenu.CanvasTransformer mTransformer;

	private HttpRequestHandler checkVersionHandler;
	private CheckVersionRequest checkVersionRequest;
	private String mToken;

	/**
	 * Page indices; the tabs are added in this order, so tab index and page index are always the
	 * same.
	 */
	public static final int FRAMELAYOUT_POSITION = 0;
	public static final int CONNECTION_POSITION = 1;
	public static final int ORGANIZATION_POSITION = 2;
	public static final int TEAM_POSITION = 3;
	private SparseArray<Fragment> childrenFragments = new SparseArray<Fragment>();
	/**
	 * Folder id that page 0 receives as its starting folder.
	 */
	private static final String ROOT_FOLDER = "0";
	/**
	 * Compared with the request code in onActivityResult to recognise scan results.
	 */
	private final int mScanRequestCode = 0xdf00;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setContentView(R.layout.activity_main);
		strArr = new String[] { getResources().getString(R.string.my_cloud),
				getResources().getString(R.string.my_connection),
				getResources().getString(R.string.my_organization),
				getResources().getString(R.string.my_team) };
		initHandler();
		initAnimation();
		initSlidingMenu();
		initLeftMenuFragment();
		initControl();
		initActionTab();
		checkToken();

	}

	private void initAnimation() {
		mTransformer = new SlidingMenu.CanvasTransformer() {

			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Scales the canvas horizontally by the open fraction around (0,0); for example,
				// at 0.5 open the content is drawn at half width from the left edge.
				canvas.scale(percentOpen, 1, 0, 0);
			}
		};

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart");
	}

	private void initHandler() {
		// Created before any request, so checkVersion can pass it; its listener parses the reply.
		checkVersionHandler = new HttpRequestHandler();
		checkVersionHandler
				.setOnHttpReuqestListener(new CheckVersionHttpListener());
	}

	private void checkToken() {
		mToken = SettingUtil.getToken();
		// An empty stored token opens WelcomeActivity, and finish removes this activity from the
		// back stack.
		if (mToken.equals("")) {
			openActivity(WelcomeActivity.class);
			finish();
		} else {
			
			/**
			 * 1000*60*60*24=86400000
			 */
			long lastUpdateTime = SettingUtil.getLastUpdateTime();
			// Checks at most once a day: with a lastUpdateTime of 1,000,000 ms, a check runs only
			// once the clock passes 87,400,000 ms. A failed request saves nothing, so the next
			// start checks again.
			if ((lastUpdateTime + 86400000) < System.currentTimeMillis()) {
				Log.i(TAG, "checkVersion");
				checkVersion();
			}
		}
	}

	private void checkVersion() {
		checkVersionRequest = new CheckVersionRequest();
		checkVersionRequest.request(checkVersionHandler);
	}

	private void initSlidingMenu() {
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMenu(R.layout.menu_frame);
		mSlidingMenu.setMode(0);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// Touch mode 1 applies to page 0; onPageSelected switches between 1 and 2 as the page
		// changes.
		mSlidingMenu.setTouchModeAbove(1);
		mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		mSlidingMenu.attachToActivity(this, 0);
		// Replaces the width set from R.dimen.shadow_width a few lines above.
		mSlidingMenu.setShadowWidth(20);
	}

	public SlidingMenu getmSlidingMenu() {
		return mSlidingMenu;
	}

	private void initLeftMenuFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.menu_frame,
				LeftMenuFragment.newInstance());
		fragmentTransaction.commit();
	}

	private void initControl() {

		viewPager = (ViewPager) findViewById(R.id.viewpager_main);
		// With four pages, a limit of 3 keeps every other page alive beside the current one, so
		// switching pages never rebuilds a page.
		viewPager.setOffscreenPageLimit(3);
		mainViewPagerAdapter = new MainViewPagerAdapter(this, viewPager,
				getSupportFragmentManager());

		viewPager.setOnPageChangeListener(new ViewPagerListener());
		viewPager.setCurrentItem(0);

	}

	private void initActionTab() {
		actionBar = getActionBar();

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		actionBar.setDisplayShowTitleEnabled(true);

		Bundle bundle = new Bundle();
		bundle.putString("folder", ROOT_FOLDER);
		// The root folder starts with no name and no path.
		bundle.putString("name", null);
		bundle.putString("path", null);
		mainViewPagerAdapter.addTab(
				actionBar.newTab().setText(R.string.cloud)
						.setTabListener(new TabListener()),
				MyKingdeeCloudFragment.class, FRAMELAYOUT_POSITION, bundle);
		mainViewPagerAdapter.addTab(
				actionBar.newTab().setText(R.string.people_connection)
						.setTabListener(new TabListener()),
				ConnectionFragment.class, CONNECTION_POSITION, null);
		mainViewPagerAdapter.addTab(
				actionBar.newTab().setText(R.string.organization)
						.setTabListener(new TabListener()),
				OrganizationFileFragment.class, ORGANIZATION_POSITION, null);
		mainViewPagerAdapter.addTab(
				actionBar.newTab().setText(R.string.team)
						.setTabListener(new TabListener()),
				GroupsFragment.class, TEAM_POSITION, null);
		// The pager is still on page 0 here, so the title is strArr[0].
		actionBar.setTitle(getViewPagerItem());

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Checked again on every resume; here an empty token opens LoginAndRegisterActivity
		// instead of WelcomeActivity.
		mToken = SettingUtil.getToken();
		if (mToken.equals("")) {
			openActivity(LoginAndRegisterActivity.class);
			finish();
		}

	}

	private class TabListener implements ActionBar.TabListener {

		public TabListener() {
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab,
				android.app.FragmentTransaction ft) {

			if (viewPager != null) {
				// Moving the pager fires onPageSelected, which selects this same tab; a tab that
				// is already selected goes to onTabReselected, which does nothing, so the two
				// listeners do not loop.
				viewPager.setCurrentItem(tab.getPosition());
			}
			actionBar.setTitle(getViewPagerItem());
			switch (tab.getPosition()) {

			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab,
				android.app.FragmentTransaction ft) {

		}

		@Override
		public void onTabReselected(ActionBar.Tab tab,
				android.app.FragmentTransaction ft) {

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * If page 0 is shown with the menu open, Back must be pressed twice within 2 s to exit. In
	 * every other state Back opens the menu on page 0 or steps one page left, and other keys keep
	 * their normal action.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts as true so that handled Back presses are consumed; only the branches that call
		// super change it.
		boolean result = true;
		if (viewPager.getCurrentItem() == 0 && mSlidingMenu.isMenuShowing()) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {
				if (!isExit) {
					isExit = true; // 准备退出
					// Cancels any earlier timer so only one reset is pending at a time.
					if (tExit != null) {
						tExit.cancel();
					}
					tExit = new Timer();
					// The reset runs on the Timer's own background thread and writes the static
					// isExit from there.
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							isExit = false; // 取消退出
						}
					};

					Toast.makeText(this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f", Toast.LENGTH_SHORT).show();
					tExit.schedule(task, 2 * 1000);

				} else {
					AppManager.getAppManager().AppExit(this);
				}
			} else {
				// Other keys, and repeated Back events (repeat count above 0), get the default
				// handling while the menu is open on page 0.
				result = super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (viewPager.getCurrentItem() == 0) {
				mSlidingMenu.showMenu();
			} else {
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			}

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	class ViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			
			
			// Page 0 uses touch mode 1 and every other page uses mode 2, the same mode 1 that
			// initSlidingMenu sets for the start page.
			if(arg0 == 0){
				mSlidingMenu.setTouchModeAbove(1);
			}else{
				mSlidingMenu.setTouchModeAbove(2);
			}
			// Keeps the tab bar in step when the page changes by swipe.
			actionBar.selectTab(actionBar.getTabAt(arg0));
			actionBar.setTitle(getViewPagerItem());
			switch (arg0) {
			case 0:
				// Page 0's title is the folder it shows: the root title keeps the home icon, and
				// any other folder shows the back icon. If the folder name is null, the title
				// becomes null and the icon is left unchanged.
				MyKingdeeCloudFragment f = (MyKingdeeCloudFragment)mainViewPagerAdapter.getItem(0);
				actionBar.setTitle(f.getFolderName());
				if(f.getFolderName()!=null){ 
					if(f.getFolderName().equals(getResources().getString(R.string.my_cloud))){
						 actionBar.setDisplayShowHomeEnabled(true);
					}else{
						 actionBar.setIcon(R.drawable.style_icon_back);
					}
				}
				break;
			case 1:
				actionBar.setTitle(getViewPagerItem());
				actionBar.setIcon(R.drawable.style_icon_more);
				break;
			case 2:
				actionBar.setTitle(getViewPagerItem());
				actionBar.setIcon(R.drawable.style_icon_more);
				break;
			case 3:
				actionBar.setTitle(getViewPagerItem());
				actionBar.setIcon(R.drawable.style_icon_more);
				break;

			}
		}
	}

	public CharSequence getViewPagerItem() {
		return strArr[viewPager.getCurrentItem()];
	}

	public String[] getStrArr() {
		return strArr;
	}

	class CheckVersionHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {

			try {
				// Reads version_info.version_number as an integer and compares it with the
				// installed version: for example, 12 from the server against 11 installed shows
				// the dialog, while 11 or lower shows nothing.
				JSONObject json = content.getJSONObject("version_info");
				final int versionNum = Integer.valueOf(json
						.getString("version_number"));
				final String update_url = json.getString("update_url");
				Log.i(TAG, "versionNum-->" + versionNum);
				Log.i(TAG, "phone_versonNum-->" + GetPhoneUtil.getVersion(MainActivity.this));
				if (versionNum > GetPhoneUtil.getVersion(MainActivity.this)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MainActivity.this);
					builder.setTitle(R.string.update)
							.setMessage(R.string.find_new)
							.setPositiveButton(R.string.comfirm,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Confirm starts UpdateService with the app name and
											// update_url; Cancel only closes the dialog.
											Intent intent = new Intent(
													MainActivity.this,
													UpdateService.class);
											intent.putExtra(
													"app_name",
													getResources()
															.getString(
																	R.string.app_name));
											intent.putExtra("update_url",
													update_url);
											startService(intent);
										}

									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}

									});

					builder.create().show();

				}
				// Saved whether or not a newer version was found, so the next check waits a day; a
				// JSONException skips this step and keeps the old time.
				long lastUpdateTime = System.currentTimeMillis();
				SettingUtil.setLastUpdateTime(lastUpdateTime);
			} catch (JSONException e1) {
			}
		}

		@Override
		public void onHttpRequestFail(String code) {

		}

	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public MainViewPagerAdapter getViewAdapter() {

		return mainViewPagerAdapter;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 100 is excluded; any other result that carries the scan request code is read
		// as a scan.
		if (requestCode == mScanRequestCode && resultCode != 100) {

			String url = ZXScanHelper.getScannedCode(data);
			Log.i(TAG, "scanurl-->" + url);
			// A null scanned code ends here, and no request is sent.
			if (url != null) {
				// A new handler is created for each scan; its listener acts on the type field of
				// the reply.
				HttpRequestHandler mScanURLHandler = new HttpRequestHandler();
				mScanURLHandler
						.setOnHttpReuqestListener(new ScanURLHttpListener());

				// urlToSurl is called again to build the request; if it returns null, nothing is
				// sent.
				if (StringUtil.urlToSurl(url) != null) {

					ScanURLRequest mScanURLRequest = new ScanURLRequest(
							SettingUtil.getToken(), StringUtil.urlToSurl(url));
					mScanURLRequest.request(mScanURLHandler);
				}
			}
		}
	}

	class ScanURLHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			// Starts empty, so a reply without a type field matches no branch and shows nothing.
			String type = "";
			try {
				type = content.getString("type");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Type "1" also reloads page 0 after the toast, so its listing is refreshed; types "2"
			// and "3" only show a toast.
			if (type.equals("1")) {
				showToast(R.string.collect_success);

				MyKingdeeCloudFragment myKingdeeCloudFragment = (MyKingdeeCloudFragment)getViewAdapter().getItem(0);
				myKingdeeCloudFragment.restartRequest();
			} else if (type.equals("3")) {
				showToast(R.string.join_group_success);
			} else if (type.equals("2")) {
				showToast(R.string.join_organize_success);
			}

		}

		@Override
		public void onHttpRequestFail(String code) {
			Log.i(TAG, "code-->" + code);
			// Every failure code shows the same toast; the code itself is only logged.
			showToast(R.string.do_fail);
		}

	}
}
