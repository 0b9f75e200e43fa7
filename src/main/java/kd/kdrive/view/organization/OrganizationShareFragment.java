/*
 * Lets the user share one file with an organization picked from a list. The fragment reads
 * "fileid" and "type" from its arguments and loads the user's organizations into a pull-to-refresh
 * list. On a row tap it sends an AddShareRequest carrying that organization's tid. A successful
 * share closes the host activity, and the action bar's up button also closes it. organizationList
 * is replaced on each list response and serves both as the source of the displayed row maps and as
 * the lookup for the tapped tid.
 */
package kd.kdrive.view.organization;

import android.app.ActionBar;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.kdrive.R;
import kd.kdrive.enity.OrganizationEnity;
import kd.kdrive.http.AddShareRequest;
import kd.kdrive.http.GetMyOrganizationRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.view.base.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationShareFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

	/** 调试用TAG */
	private static final String TAG = "OrganizationShareFragment";

	ActionBar actionBar;

	private ArrayList<OrganizationEnity> organizationList;
	private PullToRefreshListView mPullRefreshListView;
	private OrganizationListAdapter organizationListAdapter;
	private ListView organizationListView;
	private GetMyOrganizationRequest mGetMyOrganizationRequest;
	private HttpRequestHandler mGetMyOrganizationHandler;
	private HttpRequestHandler mAddShareHandler;
	private AddShareRequest mAddShareRequest;
	private BaseActivity mActivity;
	private String mToken;
	private String type;
	private String fileId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onOptionsItemSelected is not called for the up button.
		setHasOptionsMenu(true);
		// getActionBar returns null when the activity theme has no action bar, and the calls below
		// would then throw.
		actionBar = getActivity().getActionBar();
		actionBar.setTitle(R.string.choose_organization);
		actionBar.setDisplayHomeAsUpEnabled(true);

		mActivity = (BaseActivity) getActivity();
		mGetMyOrganizationHandler = new HttpRequestHandler();
		mGetMyOrganizationHandler.setOnHttpReuqestListener(new GetMyOrganizationHttpListener());
		
		mAddShareHandler = new HttpRequestHandler();
		mAddShareHandler.setOnHttpReuqestListener(new AddShareHttpListener());
		
		mToken = SettingUtil.getToken();
		
		// getArguments must be non-null. A missing key leaves the field null, and that null is
		// passed as is to AddShareRequest.
		fileId  = getArguments().getString("fileid");
		type  = getArguments().getString("type");
		Log.i(TAG, "fileId-->"+ fileId + "  type-->" + type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_organizationlist, container, false);
		// The list view that the response fills is created by initView on the next line.
		startRequest();
		initView(view);
		
		return view;
	}
	
	private void initView(View view) {
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list_organizationlist);
		mPullRefreshListView.setOnRefreshListener(this);
		organizationListView = mPullRefreshListView.getRefreshableView();
		organizationListView.setOnItemClickListener(new organizationListener());
		registerForContextMenu(organizationListView);
	}
	
	/**
	 * Builds one map per organization in list order, so adapter row i matches organizationList
	 * index i. The "name" and "avatar" keys are the ones getView reads back.
	 */
	private ArrayList<HashMap<String, Object>> getHashMapData() {
		ArrayList<HashMap<String, Object>> hashData = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < organizationList.size(); i++) {
			HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
			itemHashMap.put("name", organizationList.get(i).getName());
			itemHashMap.put("avatar", organizationList.get(i).getAvatar());
			hashData.add(itemHashMap);
		}
		return hashData;
	}

	/**
	 * 获取组织列表
	 */
	private void startRequest() {
		mGetMyOrganizationRequest = new GetMyOrganizationRequest(mToken);
		mGetMyOrganizationRequest.request(mGetMyOrganizationHandler);
	}

	/**
	 * 普通适配器
	 */
	private void initAdapter() {
		// from and to are null because the overridden getView binds each row itself instead of
		// using SimpleAdapter's mapping.
		organizationListAdapter = new OrganizationListAdapter(mActivity, getHashMapData(),
			R.layout.item_organizationlist, null, null);
		organizationListView.setAdapter(organizationListAdapter);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up closes the whole host activity rather than popping a fragment.
				getActivity().finish(); 
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	private class OrganizationListAdapter extends SimpleAdapter{
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private ArrayList<HashMap<String, Object>> mData;
		private Context mContext;
		private int mLayoutResource;

		public OrganizationListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			mContext = context;
			// The cast requires data to be an ArrayList of HashMap, as getHashMapData builds it;
			// any other List type throws ClassCastException.
			this.mData = (ArrayList<HashMap<String, Object>>) data;
			this.mLayoutResource = resource;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = 
					(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 		// A new row is inflated on every call; convertView is never reused.
	 		View layoutView = layoutInflater.inflate(mLayoutResource, null );
	 		
	 		TextView organizationName = (TextView)layoutView.findViewById(R.id.organization_name);
	 		// If an organization has no name, the map holds null and toString throws.
	 		organizationName.setText(mData.get(position).get("name").toString());
	 		
	 		ImageView avatar = (ImageView) layoutView.findViewById(R.id.organization_avatar);
			// The shared ImageLoader is given a default configuration built from the context on
			// each getView call, before displayImage uses it.
			ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(mContext).build();  
			ImageLoader.getInstance().init(config);
			// Decoded avatars are kept in the memory cache.
			DisplayImageOptions options=new DisplayImageOptions.Builder().cacheInMemory().build(); 
			mImageLoader.displayImage((String) mData.get(position).get("avatar"), avatar, options);
			
	 		return layoutView;
		}
	}
	
	private class organizationListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position minus one maps the tapped row to organizationList, so position 1 is index
			// 0. type and fileId are the values read from the arguments in onCreate.
			mAddShareRequest = new AddShareRequest(mToken, type, fileId, 
					organizationList.get(position-1).getTid());
			mAddShareRequest.request(mAddShareHandler);
		}
		
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		new GetDataTask().execute();
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Waits one second off the main thread; an interrupt only ends the wait early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			startRequest();
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The adapter stays null until the first list response has arrived.
			if (organizationListAdapter != null) {
				organizationListAdapter.notifyDataSetChanged();
			}
			// This runs right after the request is sent, so notifyDataSetChanged still sees the
			// old data and the indicator stops before the response arrives.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
		
	/** Http Request Listener */
	private class GetMyOrganizationHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			// A new empty list means a parse failure produces an empty adapter rather than the
			// previous rows.
			organizationList = new ArrayList<OrganizationEnity>();
			try {
				String organizations = content.getString("organizations");
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<OrganizationEnity>>() {
				}.getType();
				organizationList = gson.fromJson(organizations, type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			initAdapter();
		}

		@Override
		public void onHttpRequestFail(String code) {
			Toast.makeText(getActivity(), R.string.list_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	private class AddShareHttpListener implements HttpRequestHandler.OnHttpRequestListener{
		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			Log.i(TAG, "分享成功");
			// The host activity closes on success. The toast uses mActivity, which was captured in
			// onCreate.
			getActivity().finish();
			Toast.makeText(mActivity, R.string.share_success, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onHttpRequestFail(String code) {
			// On failure the picker stays open, so another organization can be tapped.
			Toast.makeText(mActivity, R.string.share_fail, Toast.LENGTH_SHORT).show();
		}
	}

}
