/*
 * Lets the user pick one of their groups to share a file with. onCreate reads the file id and type
 * from the fragment arguments and the token and tid from SettingUtil, then sets the action bar up
 * as a back button. The group list is fetched through startRequest, parsed into MyGroupsList and
 * filtered by tid in getHashMapData. Tapping a row sends an AddShareRequest for that group, and a
 * successful share closes the host activity. A local broadcast receiver, registered in onCreate
 * and removed in onDestroy, reloads the list on the refresh action.
 */
package kd.kdrive.view.groups;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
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
import kd.kdrive.http.AddShareRequest;
import kd.kdrive.http.GetMyGroupsRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.ui.groups.CreateGroupActivity;
import kd.kdrive.view.base.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/** 我的组织 */
public class GroupsListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>{

	private static final String TAG = "GroupListFragment";
	ActionBar actionBar;
	LocalBroadcastManager mLocalBroadcastManager;

	

	private Button btn_createGroup, btn_refreshGroup;
	/**
	 * Stays null until the first successful group response. Each response replaces it, with an
	 * empty list if grouplist cannot be read.
	 */
	private ArrayList<MyGroupsEnity> MyGroupsList;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * fileId and type come from the arguments and are sent unchanged with every share request; tid
	 * selects which groups are listed.
	 */
	private String mToken, fileId, type, tid;
	private BaseActivity mActivity;
	private LinearLayout layout_empty;
	private ListView GroupsListView;
	
	private GetMyGroupsRequest mGetMyGroupsRequest;
	private HttpRequestHandler mGetMyGroupsHandler;
	private HttpRequestHandler mAddShareHandler;
	private AddShareRequest mAddShareRequest;
	
	
	private GroupsAdapter groupListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		actionBar = getActivity().getActionBar();
		// Home is enabled with a back icon, and onOptionsItemSelected turns a home tap into
		// finishing the activity.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.style_icon_back);
		actionBar.setTitle(R.string.choose_groups);
		initHandler();
		initReceiver();
		mToken = SettingUtil.getToken();   
		// getArguments must be non-null, so this fragment has to be created with a Bundle that
		// holds "fileid" and "type".
		fileId = getArguments().getString("fileid");
		type = getArguments().getString("type");
		mActivity = (BaseActivity) getActivity();
		tid = SettingUtil.getTid();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_groups, container, false);
		// The success listener uses GroupsListView and layout_empty, which initView assigns on the
		// next line.
		startRequest();
		initView(view);

		return view;
	}
	

	/*------------------------------------------------请求方法-----------------------------------------------*/
	private void initHandler() {
		mGetMyGroupsHandler = new HttpRequestHandler();
		mGetMyGroupsHandler.setOnHttpReuqestListener(new GetMyGroupsHttpListener());
		mAddShareHandler = new HttpRequestHandler();
		mAddShareHandler.setOnHttpReuqestListener(new AddShareHttpListener());
	}
	
	private void initReceiver() {
		// The activity is only available once the fragment is attached
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		// Only the general refresh action is heard here. Unlike the group tab, rename and
		// organization broadcasts are ignored and tid is never read again.
		intentFilter.addAction("action.Group.Refresh");
		mLocalBroadcastManager.registerReceiver(groupsInfoReceiver, intentFilter);
	}
	
	private BroadcastReceiver groupsInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
					if(action.equals("action.Group.Refresh")){ 
					startRequest();	
				}
			}
		}
	};

	/*------------------------------------------------初始化-----------------------------------------------*/
	private void initView(View view) {
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list_groups);
		layout_empty = (LinearLayout) view.findViewById(R.id.layout_empty);		
		// ---Pull listener---
		mPullRefreshListView.setOnRefreshListener(this);
		GroupsListView = mPullRefreshListView.getRefreshableView();
		GroupsListView.setOnItemClickListener(new GroupsListener());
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
		registerForContextMenu(GroupsListView);
	}
	

	/*-----------------------------------------------Http请求-----------------------------------------------------------*/
	  
	private void startRequest() {
		// Unlike the group tab, the second argument is an empty string; tid filtering still
		// happens locally.
		mGetMyGroupsRequest = new GetMyGroupsRequest(mToken, "");
		mGetMyGroupsRequest.request(mGetMyGroupsHandler);
	}
	

	/*--------------------------------------------ListView Init------------------------------------------------------------*/

	private ArrayList<HashMap<String, Object>> getHashMapData() {
		// Same filter as the group tab: it keeps entries whose tid equals the current tid or is
		// "0". The literal keys must match the "gid" key that the click listener reads back.
		ArrayList<HashMap<String, Object>> hashData = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < MyGroupsList.size(); i++) {
			if (MyGroupsList.get(i).getTid().equals(tid) || MyGroupsList.get(i).getTid().equals("0") ) {
				HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
				itemHashMap.put("name", MyGroupsList.get(i).getName());
				itemHashMap.put("description", MyGroupsList.get(i).getDescription());
				itemHashMap.put("membercount", MyGroupsList.get(i).getMembercount());
				itemHashMap.put("doccount", MyGroupsList.get(i).getDoccount());
				itemHashMap.put("avatar", MyGroupsList.get(i).getGavatar());
				itemHashMap.put("gid", MyGroupsList.get(i).getGid());
				hashData.add(itemHashMap);
			}
		}
		return hashData;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:

			// Finishing the host closes the picker without sharing anything.
			getActivity().finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/*-----------------------------------------------事件监听-----------------------------------------------------------*/
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Waits about a second in the background, calls startRequest, and then ends the
			// refreshing state in onPostExecute.
			new GetDataTask().execute();
	}

	// -----------BasePullTorefreshTech-----------------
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
			// Clears the pull spinner once the background task ends, whenever the HTTP response
			// itself arrives.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in initReceiver during onCreate.
		mLocalBroadcastManager.unregisterReceiver(groupsInfoReceiver);
	}

/*--------------------------------监听器---------------------------------*/	
	private class GroupsListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row is found at position - 1, skipping the header row the pull-to-refresh list
			// adds, in the freshly rebuilt filtered list. Its gid is sent together with the token,
			// type and file id.
			mAddShareRequest = new AddShareRequest(mToken, type, fileId, getHashMapData().get(position - 1).get("gid").toString());
			mAddShareRequest.request(mAddShareHandler);
		}
	}
	
	/*------------------------------------------------请求返回-----------------------------------------------------------*/	
	/** 获取小组信息HTTP */
	private class GetMyGroupsHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			// Reset before parsing, so a missing grouplist key leaves an empty list rather than
			// null or stale data.
			MyGroupsList = new ArrayList<MyGroupsEnity>();
			try {

				String strGroupsList = content.getString("grouplist");

				Gson gson = new Gson();
				// The TypeToken subclass keeps the element type at runtime so Gson builds
				// MyGroupsEnity objects.
				Type listType = new TypeToken<ArrayList<MyGroupsEnity>>() {
				}.getType();
				MyGroupsList = gson.fromJson(strGroupsList, listType);		
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			
			
			groupListAdapter = new GroupsAdapter(mActivity, getHashMapData(), R.layout.item_grouplist);
			GroupsListView.setAdapter(groupListAdapter);
			// layout_empty is shown when no group passes the tid filter.
			GroupsListView.setEmptyView(layout_empty);			
		}
		@Override
		public void onHttpRequestFail(String code) {
			// Every failure code, network errors included, shows the same toast.
			Toast.makeText(getActivity(), R.string.list_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
 
	private class AddShareHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			Log.i(TAG, "分享成功");
			// The activity is finished before the toast is shown; the toast uses mActivity, which
			// was captured in onCreate.
			getActivity().finish();
			Toast.makeText(mActivity, R.string.share_success, Toast.LENGTH_SHORT).show();
			
		}

		@Override
		public void onHttpRequestFail(String code) {        
			// A failed share leaves the picker open so another group can be tried.
			Toast.makeText(mActivity, R.string.share_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
