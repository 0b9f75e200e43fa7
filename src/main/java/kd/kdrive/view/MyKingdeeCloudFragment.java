/*
 * Shows the user's cloud folder listing in a pull-to-refresh list, and lets the user open
 * sub-folders, go back up, refresh, search, upload, create folders and start the classify and edit
 * screens. Every reload goes through startRequest, which sends a list request for a folder id.
 * MyKingdeeCloudHttpListener then updates the folder stack, replaces fileList from the response's
 * "filelist" JSON, and rebuilds the adapter and action bar. The current folder is the top of two
 * static parallel lists of ids and names, and navigation changes take effect only once a listing
 * succeeds, as directed by the tri-state isBack flag. Delete, rename and new-folder responses,
 * upload broadcasts and returns from the launched screens each end in a reload of the current
 * folder.
 */
package kd.kdrive.view;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.kdrive.R;
import kd.kdrive.adapter.FileListAdapter;
import kd.kdrive.enity.CloudFileEnity;
import kd.kdrive.http.GetListFileRequest;
import kd.kdrive.http.NewDirRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.LoginAndRegisterActivity;
import kd.kdrive.ui.MainActivity;
import kd.kdrive.ui.SearchActivity;
import kd.kdrive.ui.UploadFileActivity;
import kd.kdrive.ui.UtilActivity;
import kd.kdrive.util.CommonUtils;
import kd.kdrive.util.NetWorkUtil;
import kd.kdrive.util.UIHelper;
import kd.kdrive.view.base.BaseFragment;
import kd.kdrive.widget.PopupWindowUtil;
import kd.kdrive.widget.slideexpandable.SlideExpandableListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own pull-to-refresh listener, so pulling the list down calls onRefresh.
 */
public class MyKingdeeCloudFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

	private static final String TAG = "MyKingdeeCloudFragment";
	/**
	 * Id of the top-level folder. When it is on top of the stack, the home button opens the
	 * sliding menu instead of going back, and the action bar shows the menu icon.
	 */
	private static final String ROOT_FOLDER = "0";
	/**
	 * Parallel stacks of folder ids and display names; the last element is the folder on screen.
	 * They are static, so every instance of this fragment shares them, and each onCreate pushes
	 * its argument folder with the my-cloud title. Later pushes and pops happen only in
	 * initFolder, after a listing arrives.
	 */
	private static List<String> folderIdList = new ArrayList<String>();
	private static List<String> folderNameList = new ArrayList<String>();
	/**
	 * Map keys for the overflow popup rows built by getPopData: one for the text and one for the
	 * icon resource.
	 */
	private static final String LIST_IMG = "img";
	private static final String LIST_TEXT = "text";
	/**
	 * Returning from an activity started with any of these four request codes makes
	 * onActivityResult reload the current folder.
	 */
	private static final int REQUEST_MORE = 1200;// 请求码-1200
	private static final int REQUEST_CLASSIFY = 5000;// 请求码-5000
	private static final int REQUEST_EDIT = 1000;// 请求码-1000
	private static final int REQUEST_SEARCH = 2000;// 请求码-2000
	private GetListFileRequest mGetListFileRequest;
	/**
	 * One handler per kind of request, each bound in initHttpHandler to its own listener class
	 * below. The delete and rename handlers are passed to the adapter in initListView.
	 */
	private HttpRequestHandler mGetListFileHandler;
	private HttpRequestHandler mDelFileHandler;
	private HttpRequestHandler mNewDirHandler;
	private HttpRequestHandler mReNameHandler;
	private NewDirRequest mNewDirRequest;
	private PullToRefreshListView mPullRefreshListView;// 下拉刷新listview
	private ListView myKingdeecloudListView;
	ActionBar actionBar;

	/**
	 * Loading layout shown in place of the list while a folder is opened or the home button goes
	 * back. Its visibility also blocks a second back request while one is pending.
	 */
	private LinearLayout pro_loading;

	private String mToken;
	private LocalBroadcastManager localBroadcastManager;
	private final Object mLock = new Object();
	private TextView tv_fileCount, text_nofile;
	private int Activity_TAG = 0;// 判断当前activity
	private FileListAdapter fileListAdapter;
	SlideExpandableListAdapter slideExpandableListAdapter;
	/**
	 * Rows of the folder on screen. A successful listing replaces this reference with a new list
	 * parsed by Gson, so the adapter is rebuilt each time rather than notified.
	 */
	private ArrayList<CloudFileEnity> fileList = new ArrayList<CloudFileEnity>();
	private View viewFoot;
	/**
	 * Tri-state flag read by initFolder when the next listing succeeds: true pops the stack, false
	 * pushes the folder at folderPosition, and null (refresh or reload) leaves the stack
	 * unchanged.
	 */
	private Boolean isBack = null;
	public String folder_id;
	/**
	 * First visible row, recorded whenever scrolling stops.
	 */
	private int position = 0;
	/**
	 * Index into fileList of the folder being opened. It must stay valid until the response
	 * arrives, because initFolder reads the old list before it is replaced. It is set to -1 when
	 * going back.
	 */
	private int folderPosition = -1;
	/**
	 * Slash-terminated path of this fragment's folder, built once in onCreate and passed to the
	 * adapter and the edit screen.
	 */
	private String path;
	public String file_name;

	/**
	 * Builds the fragment with the folder id, its display name and the parent path as arguments;
	 * onCreate reads all three and combines name and path into this folder's path.
	 */
	public static MyKingdeeCloudFragment newInstance(String name, String folder, String path) {
		MyKingdeeCloudFragment mMyKingdeeCloudFragment = new MyKingdeeCloudFragment();
		Bundle bundle = new Bundle();
		bundle.putString("folder", folder);
		bundle.putString("name", name);
		bundle.putString("path", path);
		mMyKingdeeCloudFragment.setArguments(bundle);
		return mMyKingdeeCloudFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setHasOptionsMenu(true);
		actionBar = getActivity().getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setTitle(R.string.my_cloud);

		// The receiver and HTTP handlers are set up before the first request, so that uploads and
		// responses reach this instance; onDestroy unregisters the receiver.
		initReceiver();
		initHttpHandler();
		folder_id = getArguments().getString("folder");
		file_name = getArguments().getString("name");
		path = getArguments().getString("path");
		Log.i(TAG, "name-->" + file_name);
		// With no parent path, the folder is the root "/". Otherwise the name is appended: for
		// example, path "/docs/" with name "a" gives "/docs/a/".
		if (path == null) {
			path = "/";
		} else {
			path = path + getArguments().getString("name") + "/";
		}
		Log.i(TAG, "path-->" + path);
		mToken = SettingUtil.getToken();
		// Pushes the starting folder; getFolderId and getFolderName read the top of these lists
		// from here on.
		folderIdList.add(folder_id);
		folderNameList.add(getResources().getString(R.string.my_cloud));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_kingdeecloud, container, false);

		initView(rootView);
		// The first listing is sent only once the views exist, because its success handler fills
		// the list view and the action bar.
		startRequest(getFolderId());
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(kingdeeReceiver);
	}

	private void initReceiver() {
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.upload.success");
		localBroadcastManager.registerReceiver(kingdeeReceiver, intentFilter);
	}

	/**
	 * @description 初始化回调并添加监听事件
	 */
	private void initHttpHandler() {
		mGetListFileHandler = new HttpRequestHandler();
		mGetListFileHandler.setOnHttpReuqestListener(new MyKingdeeCloudHttpListener());

		mDelFileHandler = new HttpRequestHandler();
		mDelFileHandler.setOnHttpReuqestListener(new DelFileHttpListener());

		mNewDirHandler = new HttpRequestHandler();
		mNewDirHandler.setOnHttpReuqestListener(new NewDirHttpListener());

		mReNameHandler = new HttpRequestHandler();
		mReNameHandler.setOnHttpReuqestListener(new ReNameHttpListener());
	}

	/**
	 * Reloads the current folder when another screen broadcasts a finished upload through the
	 * local broadcast manager.
	 */
	private BroadcastReceiver kingdeeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("action.upload.success")) {
					restartRequest();
				}
			}
		}
	};

	private void initView(View view) {
		text_nofile = (TextView) view.findViewById(R.id.empty_file);

		viewFoot = LayoutInflater.from(getActivity()).inflate(R.layout.list_file_footview, null);
		tv_fileCount = (TextView) viewFoot.findViewById(R.id.tv_fileCount);

		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list_mykingdeecloud);
		mPullRefreshListView.setOnRefreshListener(this);
		pro_loading = (LinearLayout) view.findViewById(R.id.layout_loading);

		// Clicks and scroll state are hooked on the inner ListView, not on the pull-to-refresh
		// wrapper.
		myKingdeecloudListView = mPullRefreshListView.getRefreshableView();

		myKingdeecloudListView.setOnItemClickListener(new MyKingdeeCloudListener());
		myKingdeecloudListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					position = myKingdeecloudListView.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Every listing (open, back, refresh or reload) goes through here with the stored token and an
	 * empty third argument; the outcome arrives in MyKingdeeCloudHttpListener.
	 */
	public void startRequest(String folder) {
		mGetListFileRequest = new GetListFileRequest(mToken, folder, "");
		mGetListFileRequest.request(mGetListFileHandler);
	}

	public void restartRequest() {
		// Clears isBack first, so the coming response reloads the same folder without touching the
		// folder stack.
		isBack = null;
		startRequest(getFolderId());
	}

	private void clearListview() {
		fileList.clear();
		fileListAdapter.notifyDataSetChanged();
	}

	public final View findViewByItem(Menu menu, int parent, int check) {
		MenuItem item = menu.findItem(parent);
		View view = MenuItemCompat.getActionView(item).findViewById(check);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_bottom, menu);
		// The search and overflow buttons sit inside the action views of their menu items, so they
		// are looked up within those views.
		Button btn_search = (Button) UIHelper.findViewByItem(menu, R.id.menu_search, R.id.btn_search);
		Button btn_overflow = (Button) UIHelper.findViewByItem(menu, R.id.menu_more, R.id.btn_overflow);

		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The search screen gets the names of the files now listed and the current folder
				// id; returning with REQUEST_SEARCH reloads the list.
				bundle.putInt("search_type", 17);
				bundle.putStringArrayList("arraylist", getSearchData());
				bundle.putString("folder", getFolderId());
				openActivityForResult(getActivity(), SearchActivity.class, bundle, REQUEST_SEARCH);
			}

		});
		btn_overflow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final PopupWindowUtil.Builder builder = new PopupWindowUtil.Builder(getActivity());
				builder.setItemListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Bundle bundle;
						View cusView;

						Log.i(TAG, "position-->" + position);
						// Positions match the row order built by getPopData: 0 upload, 1 new
						// folder, 2 classify, 3 edit.
						switch (position) {
						case 0:
							bundle = new Bundle();
							bundle.putString("folder", getFolderId());
							openActivity(getActivity(), UploadFileActivity.class, bundle);
							break;
						case 1:
							cusView = getActivity().getLayoutInflater().inflate(R.layout.dialog_custom_edit, null);
							final EditText edit_newDirName = (EditText) cusView.findViewById(R.id.edit_newdir);

							DialogFragment dialogFragment = CusViewDialogFragment.newInstance(cusView, getResources().getString(R.string.new_dir_name),
									R.string.comfirm, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// An empty name sends nothing. Otherwise the folder is
											// created under the current folder, and
											// NewDirHttpListener reloads on success.
											if (!edit_newDirName.getText().toString().equals("")) {
												mNewDirRequest = new NewDirRequest(mToken, getFolderId(), edit_newDirName.getText().toString());
												mNewDirRequest.request(mNewDirHandler);
											}
										}
									}, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {

										}
									});
							dialogFragment.show(getFragmentManager(), "new_dir");
							break;
						case 2:
							bundle = new Bundle();
							bundle.putInt("util_type", 6);
							bundle.putString("folder", getFolderId());
							openActivityForResult(getActivity(), UtilActivity.class, bundle, REQUEST_CLASSIFY);
							break;
						case 3:
							Activity_TAG = 7;
							bundle = new Bundle();
							bundle.putInt("util_type", 7);
							// The edit screen receives the whole current file list with the folder
							// id and path; the list reloads when that screen returns.
							bundle.putParcelableArrayList("filelist", fileList);
							bundle.putString("folder", getFolderId());
							bundle.putString("path", path);
							openActivityForResult(getActivity(), UtilActivity.class, bundle, REQUEST_EDIT);
							break;
						default:
							break;
						}
						// The popup closes after any row is tapped, including positions the switch
						// does not handle.
						builder.dismiss();
					}
				}).setListData(getPopData());
				builder.createPop().showActionWindow(v);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// At the root, the home button opens MainActivity's sliding menu. Deeper down, it asks
			// for the parent folder, which is the second-last stack entry.
			if (folderIdList.get(folderIdList.size() - 1).equals(ROOT_FOLDER)) {
				((MainActivity) getActivity()).getmSlidingMenu().showMenu();
			} else {

				// A rapid second tap is ignored, and so is a tap while offline or while a load is
				// already showing, so at most one back request is pending.
				if (CommonUtils.isFastDoubleClick()) {
					break;
				} else {
					if (NetWorkUtil.isNetworkConnected(getActivity()) && pro_loading.getVisibility() == View.GONE) {
						mPullRefreshListView.setVisibility(View.GONE);
						pro_loading.setVisibility(View.VISIBLE);
						folderPosition = -1;
						// The stack is popped only when this listing succeeds; on failure the
						// current folder stays on top.
						isBack = true;
						startRequest(folderIdList.get(folderIdList.size() - 2));
					}
				}

			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Names of the listed files in list order, handed to the search screen.
	 */
	private ArrayList<String> getSearchData() {
		ArrayList<String> hashData = new ArrayList<String>();
		for (int i = 0; i < fileList.size(); i++) {
			hashData.add(fileList.get(i).getName());
		}
		return hashData;
	}

	/**
	 * Rows for the overflow popup, in the order the switch in onCreateOptionsMenu expects. Each
	 * row maps LIST_TEXT to a string and LIST_IMG to a drawable id.
	 */
	private List<Map<String, Object>> getPopData() {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		Map<String, Object> item1 = new HashMap<String, Object>();
		item1.put(LIST_TEXT, getActivity().getResources().getString(R.string.upload));
		item1.put(LIST_IMG, R.drawable.icon_upload);
		dataList.add(item1);
		Map<String, Object> item2 = new HashMap<String, Object>();
		item2.put(LIST_TEXT, getActivity().getResources().getString(R.string.new_built));
		item2.put(LIST_IMG, R.drawable.icon_newfile);
		dataList.add(item2);
		Map<String, Object> item3 = new HashMap<String, Object>();
		item3.put(LIST_TEXT, getActivity().getResources().getString(R.string.classify));
		item3.put(LIST_IMG, R.drawable.icon_classify);
		dataList.add(item3);
		Map<String, Object> item4 = new HashMap<String, Object>();
		item4.put(LIST_TEXT, getActivity().getResources().getString(R.string.edit));
		item4.put(LIST_IMG, R.drawable.icon_edit);
		dataList.add(item4);
		return dataList;
	}

	/**
	 * @description 把得到的数据封装成一个HashMap列表
	 */
	private ArrayList<HashMap<String, Object>> getHashMapData() {
		ArrayList<HashMap<String, Object>> hashData = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < fileList.size(); i++) {
			HashMap<String, Object> mItem = new HashMap<String, Object>();
			mItem.put("filename", fileList.get(i).getName());
			mItem.put("filesize", fileList.get(i).getSize());
			mItem.put("createtime", fileList.get(i).getMtime());
			mItem.put("fileId", fileList.get(i).getFile_id());
			mItem.put("dir", fileList.get(i).getDir());
			mItem.put("skey", fileList.get(i).getSkey());
			mItem.put("path", path);
			hashData.add(mItem);
		}
		return hashData;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull resets isBack so that the response only refreshes the current folder, then runs
		// GetDataTask.
		isBack = null;
		new GetDataTask().execute();
	}

	/**
	 * Waits one second off the UI thread and sends the listing request. onPostExecute then closes
	 * the pull-to-refresh header without waiting for the response.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			startRequest(getFolderId());
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	private void initFolder() {
		// Does nothing for a refresh or reload (isBack null). Otherwise it applies the change and
		// resets isBack, so a later response cannot repeat it.
		if (isBack != null) {
			Log.i(TAG, "initFolder");
			if (isBack) {
				Log.i(TAG, "isBack");
				// The bottom entry is never popped, so a back move with one entry left keeps the
				// starting folder.
				if (folderIdList.size() - 1 != 0) {
					folderIdList.remove(folderIdList.size() - 1);
					folderNameList.remove(folderNameList.size() - 1);
				}
			} else {
				Log.i(TAG, "not isBack");
				// Reads fileList before the success handler replaces it, so folderPosition still
				// points at the clicked folder in the old listing.
				folderIdList.add(fileList.get(folderPosition).getFolder_id());
				folderNameList.add(fileList.get(folderPosition).getName());
			}
			isBack = null;
		}

	}

	private void initListView() {

		// The footer holding the file count is added once; later listings reuse it.
		if (myKingdeecloudListView.getFooterViewsCount() < 1) {
			myKingdeecloudListView.addFooterView(viewFoot, null, false);
		}
		// A new adapter is built for each listing because fileList is a new object. It receives
		// the delete and rename handlers, the folder id, the path, the count view and a share
		// listener.
		fileListAdapter = new FileListAdapter(getActivity(), this, fileList, R.layout.item_filelist_expandable);
		fileListAdapter.setReNameHandler(mReNameHandler);
		fileListAdapter.setDelFileHandler(mDelFileHandler);
		fileListAdapter.setFolder(getFolderId());
		fileListAdapter.setPath(path);
		fileListAdapter.setTvfileCount(tv_fileCount);
		fileListAdapter.setiBaiduListener(new DefaultListener());

		// Wraps the adapter so that each row's toggle button slides that row's expandable area
		// open or closed.
		slideExpandableListAdapter = new SlideExpandableListAdapter(fileListAdapter, R.id.expandable_toggle_button, R.id.expandable);
		myKingdeecloudListView.setAdapter(slideExpandableListAdapter);

		fileListAdapter.initFileCount();
		// Footer text is the file count, then the folder count: for example, 3 files and 2 folders
		// give "3个文件,2个文件夹".
		tv_fileCount.setText(fileListAdapter.getFileCount() + "个文件," + fileListAdapter.getFolderCount() + "个文件夹");
		hideProgressBar();
		// The empty-file text replaces the list when the listing has no rows.
		myKingdeecloudListView.setEmptyView(text_nofile);
	}

	/**
	 * The root shows the menu icon and other folders show the back icon. Both set the title to the
	 * folder name and store it in MainActivity's title array at FRAMELAYOUT_POSITION.
	 */
	private void initActionbar() {
		if (getFolderId().equals(ROOT_FOLDER)) {// 根目录
			actionBar.setHomeButtonEnabled(true);
			actionBar.setIcon(R.drawable.style_icon_more);
			actionBar.setTitle(getFolderName());
			((MainActivity) getActivity()).getStrArr()[MainActivity.FRAMELAYOUT_POSITION] = getFolderName();
		} else {
			actionBar.setTitle(getFolderName());
			actionBar.setHomeButtonEnabled(true);
			actionBar.setIcon(R.drawable.style_icon_back);
			((MainActivity) getActivity()).getStrArr()[MainActivity.FRAMELAYOUT_POSITION] = getFolderName();
		}
	}

	public String getFolderName() {
		return folderNameList.get(folderNameList.size() - 1);
	}

	/**
	 * Top of the folder stack; used as the folder for reloads and for the screens launched from
	 * here.
	 */
	public String getFolderId() {
		Log.i(TAG, "folderIdList.size() - 1 -->" + (folderIdList.size() - 1));
		return folderIdList.get(folderIdList.size() - 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult");
		// Any of the four screens started from here may change files, so returning from one
		// reloads the folder; the result code and data are ignored.
		if (requestCode == REQUEST_MORE || requestCode == REQUEST_CLASSIFY || requestCode == REQUEST_EDIT || requestCode == REQUEST_SEARCH) {
			restartRequest();
		}
	}

	private class MyKingdeeCloudListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row positions are one ahead of fileList, so position - 1 is the file index. A dir
			// value of 1 marks a folder.
			if (fileList.get(position - 1).getDir() == 1) {
				if (NetWorkUtil.isNetworkConnected(getActivity())) {
					mPullRefreshListView.setVisibility(View.GONE);
					pro_loading.setVisibility(View.VISIBLE);
					folderPosition = position - 1;
					isBack = false;
					// isBack false and folderPosition tell initFolder to push this folder once its
					// listing succeeds; taps while offline do nothing.
					startRequest(fileList.get(position - 1).getFolder_id());
				}
			} else {
				Button expandToggleButton;
				// A file row instead toggles its expandable action area by clicking its toggle
				// button.
				expandToggleButton = (Button) slideExpandableListAdapter.getExpandToggleButton(view);
				expandToggleButton.performClick();
			}
		}
	}

	/**
	 * Share callbacks given to the adapter. Each completion variant shows a success toast, an
	 * error shows a failure toast, and a cancel only logs.
	 */
	private class DefaultListener implements IBaiduListener {

		@Override
		public void onComplete(JSONObject response) {

			Log.d(TAG, "onComplete" + response.toString());
			Toast.makeText(getActivity(), R.string.share_success, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(JSONArray data) {
			Log.d(TAG, "onComplete" + data.toString());
			Toast.makeText(getActivity(), R.string.share_success, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Log.d(TAG, "onCancel");
		}

		@Override
		public void onError(BaiduException e) {
			Log.d(TAG, "onError" + e.toString());
			Toast.makeText(getActivity(), R.string.share_fail, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete() {
			Log.d(TAG, "onComplete");
			Toast.makeText(getActivity(), R.string.share_success, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @description 获取的我的云盘列表的HTTP回调
	 */
	private class MyKingdeeCloudHttpListener implements HttpRequestHandler.OnHttpRequestListener {
		/**
		 * Shared success path for every listing: show the list, update the folder stack, parse the
		 * new rows, then rebuild the adapter and the action bar.
		 */
		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			mPullRefreshListView.setVisibility(View.VISIBLE);
			pro_loading.setVisibility(View.GONE);
			// Must run before fileList is replaced, since a forward move reads the clicked folder
			// from the old list.
			initFolder();
			String str_FileList;
			try {
				str_FileList = content.getString("filelist");
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<CloudFileEnity>>() {
				}.getType();
				// Gson yields a new list of CloudFileEnity from the "filelist" JSON string. If
				// that key is missing, the old list is kept and redrawn.
				fileList = gson.fromJson(str_FileList, listType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			initListView();
			initActionbar();
		}

		@Override
		public void onHttpRequestFail(String code) {
			// The folder stack is not touched on failure, so the screen stays on the last listed
			// folder.
			mPullRefreshListView.setVisibility(View.VISIBLE);
			pro_loading.setVisibility(View.GONE);
			hideProgressBar();
			Log.i(TAG, "code-->" + code);
			// An unauthorized code offers re-login: confirming clears the stored token, opens the
			// login screen and closes this activity, while cancelling leaves the list as it is.
			if (code.equals(HttpRequestHandler.CODE_UNAUTHORIZED)) {
				AlertDialog.Builder builder_back_up = new AlertDialog.Builder(getActivity());
				builder_back_up.setTitle(R.string.oauth_fail).setMessage(R.string.re_login).setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SettingUtil.setToken("");
						openActivity(getActivity(), LoginAndRegisterActivity.class);
						getActivity().finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder_back_up.create().show();
			} else if (!code.equals(HttpRequestHandler.CODE_NETERROR)) {
				Toast.makeText(getActivity(), R.string.list_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * @description 删除云盘文件的HTTP回调
	 */
	class DelFileHttpListener implements HttpRequestHandler.OnHttpRequestListener {
		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			// After a delete, the progress bar shown through UIHelper is hidden and the folder is
			// reloaded; a failure only hides the bar.
			Log.i(TAG, "删除成功");

			UIHelper.hideProgressBar();
			restartRequest();
		}

		@Override
		public void onHttpRequestFail(String code) {
			UIHelper.hideProgressBar();
		}
	}

	/**
	 * @decription 新建文件夹的HTTP回调
	 */
	class NewDirHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			// A new folder appears by reloading the current listing; a failure reuses the
			// list-failure message.
			Log.i(TAG, "新建文件夹成功");
			restartRequest();
		}

		@Override
		public void onHttpRequestFail(String code) {
			Toast.makeText(getActivity(), R.string.list_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @decription 给文件或者文件夹重命名的HTTP回调
	 */
	class ReNameHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			// A rename shows up by reloading the listing; a failure shows the list-failure toast.
			restartRequest();
		}

		@Override
		public void onHttpRequestFail(String code) {
			Toast.makeText(getActivity(), R.string.list_fail, Toast.LENGTH_SHORT).show();
		}
	}

}
