/*
 * Shows the shared files of the current organization (its id read from SettingUtil) in a
 * pull-to-refresh list whose rows expand to offer download and collect buttons. onCreate reads the
 * token and tid, registers a local broadcast receiver and builds the request/handler pairs, and
 * onCreateView then calls startRequest. When tid is empty, the user's organizations are fetched
 * first, the first one becomes current, and only then is its share list requested. Each successful
 * page is appended to organizationFileList, and the adapter and action bar title are rebuilt from
 * it. The flags isReloading and isLoadingData on the share-list request record whether a pull-down
 * or a pull-up started the load, and the listeners reset them.
 */
package kd.kdrive.view.organization;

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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import kd.kdrive.adapter.organize.OrganizationFileAdapter;
import kd.kdrive.dao.LocalFileDao;
import kd.kdrive.enity.OrganizationEnity;
import kd.kdrive.enity.OrganizationFileEnity;
import kd.kdrive.http.CollectOrgFileRequest;
import kd.kdrive.http.GetMyOrganizationRequest;
import kd.kdrive.http.GeteShareListRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.MainActivity;
import kd.kdrive.ui.SearchActivity;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.ui.organization.OrganizeInfoActivity;
import kd.kdrive.util.DownFileTool;
import kd.kdrive.util.FileUtils;
import kd.kdrive.util.UIHelper;
import kd.kdrive.view.base.BaseFragment;
import kd.kdrive.widget.slideexpandable.SlideExpandableListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener2 so that pull-down and pull-up each arrive in their own callback
 * below.
 */
public class OrganizationFileFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private BaseActivity mActivity;
	private HttpRequestHandler mGeteShareListHandler;
	private GeteShareListRequest mGeteShareListRequest;
	LocalBroadcastManager localBroadcastManager;
    /**
     * Handed to the share-list request in initHandler, together with the token and tid.
     */
    private static final int limit = 10;
	
	private PullToRefreshListView mPullRefreshListView;
	private ListView organizationFileListView;
	private OrganizationFileAdapter organizationListAdapter;
	/**
	 * Shared by the adapter and the row button listener, so a row position indexes straight into
	 * this list; it is cleared on reload and extended by one page per successful response.
	 */
	private ArrayList<OrganizationFileEnity> organizationFileList =  new ArrayList<OrganizationFileEnity>();
	private GetMyOrganizationRequest mGetMyOrganizationRequest;
	private HttpRequestHandler mGetMyOrganizationHandler;
	/**
	 * Filled by GetMyOrganizationHttpListener; only its first element is read.
	 */
	private ArrayList<OrganizationEnity> organizationList;
	
	private String mToken;
	private String mFilePath;
	private LocalFileDao mDao;
	ActionBar actionBar;
	/**
	 * An empty string means no organization is selected yet; startRequest and loadRequest call
	 * equals on it, so it must be non-null by then, which the assignment in onCreate is relied on
	 * for.
	 */
	public String tid=null;
	private CollectOrgFileRequest mCollectOrgFileRequest;
	private HttpRequestHandler mCollectFileHanlder;
	public int organization_Tag=0;

	private final static String TAG = "OrganizationFileFragment";
	SlideExpandableListAdapter slideExpandableListAdapter;
	/**
	 * Last visible row, recorded when scrolling stops and restored after each page load so that
	 * appending a page does not jump the list back to the top; it is reset to 0 for fresh loads.
	 */
	int position = 0;

	/**
	 * The arguments bundle is empty; all state comes from SettingUtil in onCreate.
	 */
	public static OrganizationFileFragment newInstance() {
		OrganizationFileFragment organizationFileFragment = new OrganizationFileFragment();
		Bundle bundle = new Bundle();
		organizationFileFragment.setArguments(bundle);
		return organizationFileFragment;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mToken = SettingUtil.getToken();
		actionBar = getActivity().getActionBar();
		mActivity = (BaseActivity) getActivity();
		initReceiver();
		// The request built here takes the tid field as it is at this point, which is before the
		// next line assigns it; startRequest and the organizations listener call setTid before any
		// share-list request is sent.
		initHandler();
		tid=SettingUtil.getTid();
		

    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	View view = inflater.inflate(
				R.layout.fragment_organizationfile, container,
				false);
      
       initView(view);
      
               
       // Runs on every view creation, so recreating the view reloads the list from the server.
       startRequest();
       return view;
       
	}
	
	/**
	 * Receives the organization broadcasts registered in initReceiver; the receiver runs while the
	 * fragment exists, even when another page is shown.
	 */
	private  BroadcastReceiver organizeFileReceiver = new BroadcastReceiver() {
 
	    @Override
	    public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
	        if (action != null) {
	             if (action.equals("action.Organize.create")	||action.equals("action.Organize.change")){
	            	 // Another screen has changed the selected organization, so tid is re-read and
	            	 // the page counter is zeroed before loading afresh.
	            	 tid=SettingUtil.getTid();
	 				 initCurrentPage();
	            	 startRequest();
	             } else if (action.equals("action.Organize.RefreshName")){
	               String name=intent.getStringExtra("organize_name");
	               ((MainActivity) getActivity()).getStrArr()[MainActivity.ORGANIZATION_POSITION] = name;
	               // The new name is stored for the pager page either way, but it is shown as the
	               // title only when the organization page is the current item.
	               if(((MainActivity)getActivity()).getViewPager().getCurrentItem()==MainActivity.ORGANIZATION_POSITION){
	                 getActivity().getActionBar().setTitle(name);
	               }
		         }	             
	           
	        }
	    }
	};
	
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private void initReceiver() {
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());  
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.Organize.create");
		intentFilter.addAction("action.Organize.change");
		intentFilter.addAction("action.Organize.RefreshName");
		localBroadcastManager.registerReceiver(organizeFileReceiver,
				intentFilter);
	}

	
	/**
	 * Three handler/listener pairs are built once; the collect request itself is created per tap
	 * and the organizations request per call of startRequest.
	 */
	private void initHandler() {
		mGeteShareListRequest = new GeteShareListRequest(mToken, tid, limit);
		mGeteShareListHandler = new HttpRequestHandler();
		mGeteShareListHandler
				.setOnHttpReuqestListener(new GeteShareListHttpListener());
		
		mCollectFileHanlder=new HttpRequestHandler();
		mCollectFileHanlder.setOnHttpReuqestListener(new CollectFileHttpListener());
		
		mGetMyOrganizationHandler = new HttpRequestHandler();
		mGetMyOrganizationHandler
				.setOnHttpReuqestListener(new GetMyOrganizationHttpListener());
	}
	
	private void initView(View view) {
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list_organizationfile);
		// Both pull directions start enabled; the share-list listener narrows this to pull-down
		// only once every file is loaded.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		organizationFileListView =mPullRefreshListView.getRefreshableView();
		registerForContextMenu(organizationFileListView);
		organizationFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	                // Tapping anywhere on a row clicks that row's expand toggle, so the row opens
	                // exactly as if the button were pressed.
	                Button btn =  (Button) slideExpandableListAdapter.getExpandToggleButton(view);
	                btn.performClick();
	            }
	        });
		organizationFileListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the idle state is recorded, not every intermediate scroll position.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {  
		                 position=organizationFileListView.getLastVisiblePosition();  
		          }  
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
	}
	
	  /**
	   * Called before startRequest after an organization change, so paging restarts from zero.
	   */
	  public void initCurrentPage(){
		  mGeteShareListRequest.currentPage=0;
	  }

	public void startRequest() {
		// The list is kept only while a pull-up page load is in progress; otherwise it is emptied
		// so the new organization's files do not mix with the old ones.
		if(!tid.equals("")){	
		if (!mGeteShareListRequest.isLoadingData) {
			organizationFileList.clear();
		}
		position=0;
		mGeteShareListRequest.setTid(tid);
		mGeteShareListRequest.setCurrentPage();
		mGeteShareListRequest.request(mGeteShareListHandler);
		}else{
        // No organization is known yet; its listener picks the first organization and then
        // requests the share list itself.
        mGetMyOrganizationRequest = new GetMyOrganizationRequest(mToken);
		mGetMyOrganizationRequest.request(mGetMyOrganizationHandler);			
	}
	}
	
	/**
	 * Runs on GetDataTask's background thread; it does nothing while no organization is selected.
	 */
	public void loadRequest() {
		if(!tid.equals("")){	
		mGeteShareListRequest.setCurrentPage();
		mGeteShareListRequest.request(mGeteShareListHandler);
		}
}
	

	/**
	 * A new adapter is built over the same list after every page; SlideExpandableListAdapter wraps
	 * it and uses the toggle button id and the expandable area id from the row layout, and setting
	 * it resets the scroll, hence the setSelection call that follows.
	 */
	private void initAdapterWithExpandable() {
		organizationListAdapter = new OrganizationFileAdapter(getActivity(),
				organizationFileList,
				R.layout.item_organizationfile);
		slideExpandableListAdapter = new SlideExpandableListAdapter(
				organizationListAdapter, R.id.expandable_toggle_button,
				R.id.expandable);
		
		organizationListAdapter.setButtonListeneer(new OrganizationFileListener());
		organizationFileListView.setAdapter(slideExpandableListAdapter);
	}

	/**
	 * Builds one map per file with its name, icon chosen from the extension, size, time, id, key,
	 * share name and counters, in list order.
	 */
	private ArrayList<HashMap<String, Object>> getHashMapData() {

		ArrayList<HashMap<String, Object>> hashData = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < organizationFileList.size(); i++) {

			HashMap<String, Object> mItem = new HashMap<String, Object>();
			mItem.put("filename", organizationFileList.get(i).getName());
			mItem.put("fileicon", FileUtils.getFileIcon(organizationFileList.get(i).getExt()));
			mItem.put("filesize", organizationFileList.get(i).getSize());
			mItem.put("mtime", organizationFileList.get(i).getMtime());
			mItem.put("fileId", organizationFileList.get(i).getFile_id());
			mItem.put("skey", organizationFileList.get(i).getSkey());
			mItem.put("sharename", organizationFileList.get(i).getSharename());
			mItem.put("download_count", organizationFileList.get(i).getDownload_count());
			mItem.put("collect_count", organizationFileList.get(i).getCollect_count());
			hashData.add(mItem);
		}
		return hashData;
	}
	
	private class organizationListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			}
		}
	
	/**
	 * The clicked button's tag carries its row index as text, for example "3" for the fourth file
	 * in organizationFileList.
	 */
	class OrganizationFileListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            int pos = Integer.valueOf(v.getTag().toString());
	        switch(v.getId()) {
                case R.id.button_download:
					// Starts a download of the tapped file using its name, id, mtime, skey and
					// size.
					new DownFileTool(getActivity(), mToken, organizationFileList.get(pos).getName(), organizationFileList.get(pos).getFile_id(),
							organizationFileList.get(pos).getMtime(), organizationFileList.get(pos).getSkey(), "1", String.valueOf(organizationFileList.get(pos).getSize()),null,null).downloadFile(0);
                    break;
                case R.id.button_collect:
                	// A new collect request is made per tap, but all of them report to the same
                	// handler, which only shows a toast.
                	mCollectOrgFileRequest=new CollectOrgFileRequest(mToken,organizationFileList.get(pos).getFile_id(),organizationFileList.get(pos).getSkey());
	    			mCollectOrgFileRequest.request(mCollectFileHanlder);
                    break;
	        }
        }
    }

	/*
	 * GetMyOrganization
	 */
	private class GetMyOrganizationHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			// Starts as an empty list, so when the "organizations" key is missing the size check
			// below finds nothing and no share list is requested.
			organizationList = new ArrayList<OrganizationEnity>();
			try {
				String str_OrganizationList = content
						.getString("organizations");
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<OrganizationEnity>>() {
				}.getType();
				organizationList = gson.fromJson(str_OrganizationList, listType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (organizationList.size() > 0) {
				// The first organization is saved with its name as the current one, then applied
				// to both the request and the tid field before its first page is requested.
				SettingUtil.setTid(organizationList.get(0).getTid(), organizationList.get(0).getName());
				mGeteShareListRequest.setTid(organizationList.get(0).getTid());
				tid=organizationList.get(0).getTid();
				mGeteShareListRequest.setCurrentPage();
				mGeteShareListRequest.request(mGeteShareListHandler);
				
			}

		}

		@Override
		public void onHttpRequestFail(String code) {
			// Failure only shows a toast; tid stays empty, so the next startRequest asks for the
			// organizations again.
			Toast.makeText(getActivity(), R.string.list_fail, Toast.LENGTH_SHORT).show();
		}

	}


	
	class CollectFileHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			Toast.makeText(getActivity(), R.string.collect_success,
					Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onHttpRequestFail(String code) {
			Toast.makeText(getActivity(), R.string.collect_fail,
					Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_organizationfile, menu);
        // Both buttons are looked up inside the action views of their menu items rather than
        // handled in onOptionsItemSelected.
        Button btn_search = (Button) UIHelper.findViewByItem(menu, R.id.menu_search_orfile,
                R.id.btn_search);
        Button btn_more = (Button) UIHelper.findViewByItem(menu, R.id.menu_organize_more,
                R.id.btn_overflow);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Bundle bundle = new Bundle();
            	bundle.putInt("search_type", 18);
        		// The search screen receives the tid field, while the "more" button below reads
        		// tid and name from SettingUtil.
        		bundle.putString("tid", tid);
            	openActivity(getActivity(), SearchActivity.class, bundle);
            }
        });
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Bundle bundle = new Bundle();
        		bundle.putString("tid", SettingUtil.getTid());
        		bundle.putString("organize_name", SettingUtil.getTidName());
            	openActivity(getActivity(), OrganizeInfoActivity.class, bundle);
            }
        });
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		switch (item.getItemId()) {
		case android.R.id.home:
			((MainActivity) getActivity()).getmSlidingMenu().showMenu();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
	private class GeteShareListHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			if(tid==null){
			((MainActivity) getActivity()).getStrArr()[MainActivity.ORGANIZATION_POSITION] = organizationList.get(0).getName();
			}
			int fileAllCount = 0;
			// A pull-down reload replaces the list, so it is cleared only now that the new first
			// page has arrived; a failed reload leaves the old rows on screen.
			if (mGeteShareListRequest.isReloading) {
				Log.i(TAG, "清除MyGroupsFileList");
				organizationFileList.clear();
			}
			Log.i(TAG, "mGetGroupsListRequest.currentPage-->"
					+ mGeteShareListRequest.currentPage);
			// Both flags are reset before parsing, so a later startRequest clears the list again.
			mGeteShareListRequest.isLoadingData = false;
			mGeteShareListRequest.isReloading = false;

			try {
				// If parsing fails, fileAllCount stays 0 and the size check below turns pull-up
				// off.
				fileAllCount = content.getInt("count");
				Log.i(TAG, "count-->" + fileAllCount);
				String str_OrganizationFileList = content.getString("files");
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<OrganizationFileEnity>>() {
				}.getType();
				ArrayList<OrganizationFileEnity> organizationContainer = gson.fromJson(
						str_OrganizationFileList, listType);
				organizationFileList.addAll(organizationContainer);
				Log.i(TAG, "organizationFileList.size()-->"
						+ organizationFileList.size());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// With count 25 and pages of 10, sizes 10 and 20 keep pull-up on, and the third page
			// brings the size to 25, leaving only pull-down.
			if (organizationFileList.size() >= fileAllCount) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			initAdapterWithExpandable();
			organizationFileListView.setSelection(position);
			((MainActivity) getActivity()).getStrArr()[MainActivity.ORGANIZATION_POSITION] = SettingUtil.getTidName();
			Log.i(TAG, "CurrentItem-->" + ((MainActivity)getActivity()).getViewPager().getCurrentItem());
			 if(((MainActivity)getActivity()).getViewPager().getCurrentItem()==MainActivity.ORGANIZATION_POSITION){
			   getActivity().getActionBar().setTitle(SettingUtil.getTidName());
			  }

	}

		@Override
		public void onHttpRequestFail(String code) {
			// A failed page is not kept: the next pull-up asks for it again, and the next load
			// (another organization's too) starts a fresh list.
			if (mGeteShareListRequest.isLoadingData) {
				// Undoes the increment made in onPullUpToRefresh, so a failed page 3 leaves
				// currentPage at 2.
				mGeteShareListRequest.currentPage--;
			}
			mGeteShareListRequest.isLoadingData = false;
			mGeteShareListRequest.isReloading = false;
			// The network error code gets no toast here; other failure codes show the generic
			// message.
			if(!code.equals(HttpRequestHandler.CODE_NETERROR)){
			Toast.makeText(getActivity(), R.string.get_organizationfile_fail,
					Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		// The list is not cleared here; the success listener clears it when the reloaded page
		// arrives, and the restored scroll position goes back to the top.
		mGeteShareListRequest.isReloading = true;
		position=0;
		new GetDataTask().execute();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mGeteShareListRequest.isLoadingData = true;
		// The page number is advanced before the request is sent; the fail listener moves it back
		// if the page does not arrive.
		mGeteShareListRequest.currentPage++;
		new GetDataTask().execute();
	}

	/**
	 * Waits about a second off the UI thread, issues the page request through loadRequest, then
	 * ends the pull-to-refresh animation on the UI thread; the list itself is updated by the HTTP
	 * listeners, not by this task.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			// Simulates a background job.

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			loadRequest();
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initReceiver, so the receiver no longer touches the activity
        // after the fragment is destroyed.
        localBroadcastManager.unregisterReceiver(organizeFileReceiver);
        }


}
