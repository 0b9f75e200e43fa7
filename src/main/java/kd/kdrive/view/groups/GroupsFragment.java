/*
 * Shows the user's groups in a pull-to-refresh list and keeps that list current. Each reload,
 * whether from onCreateView, the refresh button, a pull gesture or a local broadcast, goes through
 * startRequest, and GetMyGroupsHttpListener parses the response into MyGroupsList. getHashMapData
 * filters that list by the current tid into row maps for the adapter, and the click listener
 * rebuilds the same maps to find the tapped row. The token and tid are read from SettingUtil in
 * onCreate, and tid is read again on organization broadcasts; the receiver registered in onCreate
 * is removed in onDestroy.
 */
package kd.kdrive.view.groups;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import kd.kdrive.R;
import kd.kdrive.adapter.group.GroupsAdapter;
import kd.kdrive.enity.MyGroupsEnity;
import kd.kdrive.http.GetMyGroupsRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.GroupsActivity;
import kd.kdrive.ui.MainActivity;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.ui.groups.CreateGroupActivity;
import kd.kdrive.util.UIHelper;
import kd.kdrive.view.base.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>{
	/**
	 * Team id used to filter the group list; set in onCreate and read again whenever an
	 * organization create or change broadcast arrives.
	 */
	public String tid; 


	public void setText(String t) {
		text = t;
	}

	public String getText() {
		return text;
	}

	private static final String TAG = "GroupsFragment";

	ActionBar actionBar;
	
	private Fragment mFragment;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	LocalBroadcastManager mLocalBroadcastManager;
	private PullToRefreshListView mPullRefreshListView;
	/** 总列表 */
	private ListView GroupsListView;
	private String text;
	private GroupsAdapter groupListAdapter;
	private String mToken;
	private LinearLayout layout_empty;	
	/** 获取我的组织信息 */
	private GetMyGroupsRequest mGetMyGroupsRequest;
	private HttpRequestHandler mGetMyGroupsHandler, createGroHandler;
	private BaseActivity mActivity;	
	/**
	 * Parsed response. It starts empty, so getHashMapData yields no rows before the first
	 * response, and it keeps its old content if a later response has no readable grouplist.
	 */
	private ArrayList<MyGroupsEnity> MyGroupsList = new ArrayList<MyGroupsEnity>();
	private Button btn_createGroup, btn_refreshGroup;
	
	/**
	 * Keys for each row map; getHashMapData writes them and the click listener reads them back.
	 */
	private static final String GID = "gid", NAME = "name", DESCRIPTION = "description", MEMBERCOUNT = "membercount", DOCCOUNT = "doccount", AVATAR = "avatar";
	

	public static GroupsFragment newInstance() {
		GroupsFragment groupsFragment = new GroupsFragment();
		return groupsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
		actionBar = getActivity().getActionBar();
		// Registered in onCreate and paired with the unregister in onDestroy, so broadcasts are
		// heard for the fragment's whole lifetime, not just while its view exists.
		initReceiver();
		// The handlers must exist before onCreateView calls startRequest.
		initHandler();
		mToken = SettingUtil.getToken();

		tid = SettingUtil.getTid();

		mActivity = (BaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_groups, container, false);

		initView(view);
		// Runs after initView so the success listener finds GroupsListView and layout_empty
		// already assigned.
		startRequest();
		return view;
	}
	
	private void initView(View view) {
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list_groups);
		layout_empty = (LinearLayout) view.findViewById(R.id.layout_empty);		
		// ---Pull listener---
		mPullRefreshListView.setOnRefreshListener(this);
		GroupsListView = mPullRefreshListView.getRefreshableView();
		GroupsListView.setOnItemClickListener(new GroupsListener());

		registerForContextMenu(GroupsListView);
		
		btn_createGroup = (Button) view.findViewById(R.id.btn_creategroup);
		btn_refreshGroup = (Button) view.findViewById(R.id.btn_refreshgroup);
		
		btn_createGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(getActivity(), CreateGroupActivity.class);
			}
		});
		
		btn_refreshGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startRequest();
			}
			
		});
	}

	private BroadcastReceiver groupsInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				// Every listed action triggers a full reload. Only the organization actions read
				// tid again first, so the new organization's groups pass the filter in
				// getHashMapData.
				if (action.equals("action.Group.RefreshName") || action.equals("action.Group.RefreshAbout")) {
					startRequest();
				} else if(action.equals("action.Group.Refresh")){
					startRequest();	
				} else if (action.equals("action.Organize.create") || action.equals("action.Organize.change")) {
					tid = SettingUtil.getTid();
					startRequest();
				}
				
			}
		}
	};
	
	private void initReceiver() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.Group.RefreshName");
		intentFilter.addAction("action.Group.RefreshAbout");
		intentFilter.addAction("action.Group.Refresh");
		intentFilter.addAction("action.Organize.create");
		intentFilter.addAction("action.Organize.change");
		mLocalBroadcastManager.registerReceiver(groupsInfoReceiver, intentFilter);
	}

	// -------------------------------------HTTP
	// REQUEST-----------------------------------------------
	public void startRequest() {
		// The second argument is the fixed string "0"; filtering by tid happens locally in
		// getHashMapData.
		mGetMyGroupsRequest = new GetMyGroupsRequest(mToken, "0");
		mGetMyGroupsRequest.request(mGetMyGroupsHandler);
	}

	private void initHandler() {
		mGetMyGroupsHandler = new HttpRequestHandler();
		createGroHandler = new HttpRequestHandler();
		mGetMyGroupsHandler.setOnHttpReuqestListener(new GetMyGroupsHttpListener());
		createGroHandler.setOnHttpReuqestListener(new CreateGroHttpListener());
	}

	/** 获取我的组织HTTP */
	private class GetMyGroupsHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			Log.i(TAG, "content-->" + content);

			try {
			// Throws JSONException when the key is missing. The catch then leaves MyGroupsList
			// unchanged, so the adapter below is rebuilt from the previous data.
			String strGroupsList = content.getString("grouplist");

			Gson gson = new Gson();
			// An anonymous TypeToken subclass keeps the generic element type at runtime, which
			// Gson needs to build MyGroupsEnity objects rather than generic maps.
			Type listType = new TypeToken<ArrayList<MyGroupsEnity>>() {
			}.getType();
			MyGroupsList = gson.fromJson(strGroupsList, listType);
	
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A new adapter is created on every response instead of updating the old one, and its
			// rows pass through the tid filter.
			groupListAdapter = new GroupsAdapter(mActivity, getHashMapData(), R.layout.item_grouplist);
			GroupsListView.setAdapter(groupListAdapter);
			// layout_empty is shown whenever the filter leaves no rows.
			GroupsListView.setEmptyView(layout_empty);
		}
		
		@Override
		public void onHttpRequestFail(String code) {
			// Network-error codes get no toast here; every other failure code does.
			if (!code.equals(HttpRequestHandler.CODE_NETERROR)) {
				Toast.makeText(mActivity, R.string.get_groups_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/*--------------------------------------------ListView Init------------------------------------------------------------*/	
	private ArrayList<HashMap<String, Object>> getHashMapData() {
		// Keeps groups whose tid equals the current tid or is "0", in response order. For example,
		// with tid "5" and groups tagged "5", "7" and "0", the first and third become rows 0 and
		// 1. The check calls equals on each group's tid, so every entry needs a non-null tid.
		ArrayList<HashMap<String, Object>> hashData = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < MyGroupsList.size(); i++) {
			if (MyGroupsList.get(i).getTid().equals(tid) || MyGroupsList.get(i).getTid().equals("0") ) {
				HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
				itemHashMap.put(NAME, MyGroupsList.get(i).getName());
				itemHashMap.put(DESCRIPTION, MyGroupsList.get(i).getDescription());
				itemHashMap.put(MEMBERCOUNT, MyGroupsList.get(i).getMembercount());
				itemHashMap.put(DOCCOUNT, MyGroupsList.get(i).getDoccount());
				itemHashMap.put(AVATAR, MyGroupsList.get(i).getGavatar());
				itemHashMap.put(GID, MyGroupsList.get(i).getGid());
				hashData.add(itemHashMap);
			}
		}
		return hashData;
	}


	/*-----------------------------------------------事件监听-----------------------------------------------------------*/

	/** 刷新 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The pull gesture starts a background task that waits about a second, sends the request
		// and then clears the refreshing state.
		new GetDataTask().execute();
	}

	// ---异步加载---
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			startRequest();
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the UI thread after doInBackground returns and stops the pull spinner,
			// whenever the HTTP response itself arrives.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/*------------------------------------------------菜单栏-----------------------------------------------*/
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// 加载menu文件到 溢出菜单
		inflater.inflate(R.menu.menu_groups, menu);
		    
        // The add button in the menu item's layout opens the same create screen as
        // btn_createGroup.
        Button btn_addgroup = (Button) UIHelper.findViewByItem(menu,R.id.menu_addgroups, R.id.btn_addgroup);
        btn_addgroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openActivity(getActivity(), CreateGroupActivity.class);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			((MainActivity) getActivity()).getmSlidingMenu().showMenu();
			break;
			
		default:
			// Any other item goes to the base class, and its result is returned.
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	private class GroupsListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle();
			// position is reduced by one to skip the header row that the pull-to-refresh list
			// places before the data. The rows are rebuilt with the same tid filter, so the index
			// matches the adapter's rows.
			bundle.putString("gid", getHashMapData().get(position - 1).get(GID).toString());
			bundle.putString("groups_name", getHashMapData().get(position - 1).get(NAME).toString());
			Log.i(TAG, "name-->" + getHashMapData().get(position - 1).get(NAME).toString());
			// doccount is parsed back to an int, so a non-numeric value throws
			// NumberFormatException.
			bundle.putInt("fileAllCount", Integer.valueOf(getHashMapData().get(position - 1).get(DOCCOUNT).toString()));
			// The fixed type value 14 is passed to GroupsActivity along with the group's id, name
			// and document count.
			bundle.putInt("type", 14);
			openActivity(getActivity(), GroupsActivity.class, bundle);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances initReceiver from onCreate; without it the local broadcast manager would keep a
		// reference to this fragment's receiver.
		mLocalBroadcastManager.unregisterReceiver(groupsInfoReceiver);
	}

	/**
	 * Handles responses that arrive through createGroHandler: on success it shows a toast and
	 * reloads the group list.
	 */
	class CreateGroHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			Toast.makeText(getActivity(), R.string.create_gro_success, Toast.LENGTH_SHORT).show();
			startRequest();
		}

		@Override
		public void onHttpRequestFail(String code) {
			// Code "1" gets a dialog whose confirm button only dismisses it; any other code gets a
			// short toast.
			if (code.equals("1")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.create_gro_fail)
						.setMessage(R.string.no_create)
						.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {}
						});

				AlertDialog alert = builder.create();
				alert.show();
			} else {
				Toast.makeText(mActivity, R.string.create_gro_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
