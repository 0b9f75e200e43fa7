/*
 * Shows the user's organizations in a pull-to-refresh list and lets the user pick the active one.
 * A list request is sent when the host activity is created, when a local "action.Organize.create"
 * broadcast arrives, and on each pull. Every success response replaces organizationList and
 * rebuilds the adapter. Tapping a row repaints the previous and new rows, saves the chosen tid and
 * name through SettingUtil, and broadcasts "action.Organize.change". The local receiver is
 * registered in onCreate and removed in onDestroy, so those two steps must stay paired.
 */
package kd.kdrive.view.organization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kd.kdrive.R;
import kd.kdrive.adapter.organize.OrganizationAdapter;
import kd.kdrive.enity.OrganizationEnity;
import kd.kdrive.http.GetMyOrganizationRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.MainActivity;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.ui.organization.CreateOrganizeActivity;
import kd.kdrive.view.base.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationFragment extends BaseFragment implements
				PullToRefreshBase.OnRefreshListener<ListView> {

	private static final String TAG = "OrganizationFragment";

	// 规定的Fragment编号
	private final static int FRAGMENT_ORGANIZAITON = 2;
	private final static int FRAGMENT_GROUPS = 3;

	private ArrayList<OrganizationEnity> organizationList;
	private PullToRefreshListView mPullRefreshListView;
	private OrganizationAdapter organizationListAdapter;
	private ListView organizationListView;
	private HttpRequestHandler mGetMyOrganizationHandler;
	private HttpRequestHandler createOrgHandler;
	LocalBroadcastManager localBroadcastManager;
	private BaseActivity mActivity;
	private String mToken;
	private Button button_back;
	// 和tab栏连接的Viewpager控件
	FragmentPagerAdapter pagerAdapter;
	OrganizationFileFragment organizationFileFragment;
	private Button btn_newOrganization;
    private TextView tv_empty;

	/**
	 * Arguments are an empty Bundle; nothing is read from them in this fragment.
	 */
	public static OrganizationFragment newInstance() {
		OrganizationFragment organizationFragment = new OrganizationFragment();

		Bundle bundle = new Bundle();
		organizationFragment.setArguments(bundle);

		return organizationFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host must be a BaseActivity or this cast throws ClassCastException.
		mActivity = (BaseActivity) getActivity();
		mGetMyOrganizationHandler = new HttpRequestHandler();
		mGetMyOrganizationHandler
						.setOnHttpReuqestListener(new GetMyOrganizationHttpListener());

		createOrgHandler = new HttpRequestHandler();
		createOrgHandler.setOnHttpReuqestListener(new CreateOrgHttpListener());

		// The token is read only here, so every later request, including refreshes, reuses the
		// value present when the fragment was created.
		mToken = SettingUtil.getToken();

		// Registered once per fragment instance; onDestroy removes the same receiver.
		initReceiver();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_organization, container,
						false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// onActivityCreated runs after onCreateView, so the list view that the response fills
		// already exists when the first request is sent.
		startRequest();
	}

	private BroadcastReceiver organizeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the create action triggers a reload; the change action this fragment broadcasts
			// itself is not in the filter, so selecting a row does not reload the list.
			if (action != null && action.equals("action.Organize.create")) {
				startRequest();
			}

		}
	};

	private void initReceiver() {
		// 广播注册
		localBroadcastManager = LocalBroadcastManager
						.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.Organize.create");
		localBroadcastManager.registerReceiver(organizeReceiver, intentFilter);

	}

	private void initView(View view) {
		mPullRefreshListView = (PullToRefreshListView) view
						.findViewById(R.id.pull_refresh_list_organization);
		mPullRefreshListView.setOnRefreshListener(this);
		organizationListView = mPullRefreshListView.getRefreshableView();
		organizationListView.setOnItemClickListener(new organizationListener());
		registerForContextMenu(organizationListView);

		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		// Requires the host to be MainActivity with a ViewPager whose adapter is a
		// FragmentPagerAdapter; otherwise one of these casts throws.
		pagerAdapter = ((FragmentPagerAdapter) ((MainActivity) getActivity())
						.getViewPager().getAdapter());
		// A ListView keeps a single item-click listener, so this one replaces organizationListener
		// set above. The list view's tag remembers the row View last highlighted, so that row can
		// be reset before the new one is painted.
		organizationListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
								Log.i(TAG, "position-->" + position);
								// Adapter positions run one ahead of organizationList: position 3
								// reads index 2, and a click at position 0 would ask for index -1.
								Log.i(TAG, "tid-->"
												+ organizationList.get(
																position - 1)
																.getTid());
								// The tag is null only before the first tap. After that, the old
								// row is always reset, even when the same row is tapped again, and
								// it is then re-highlighted below.
								if (organizationListView.getTag() != null) {
									if (organizationListView.getTag() == view) {
										Log.i(TAG, "还是原来的Item");
									}
									Log.i(TAG, "透明");
									((View) organizationListView.getTag())
													.setBackgroundColor(Color.TRANSPARENT);
									((View) organizationListView.getTag())
													.findViewById(
																	R.id.img_pressed)
													.setVisibility(View.INVISIBLE);
									((TextView) ((View) organizationListView
													.getTag())
													.findViewById(R.id.organization_name))
													.setTextColor(getResources()
																	.getColor(
																					R.color.white));

								}
								Log.i(TAG, "选中其他的ITEM");
								organizationListView.setTag(view);
								// The adapter also receives the chosen tid, alongside the direct
								// repaint of the tapped row below.
								organizationListAdapter
												.setTag((organizationList.get(
																position - 1)).getTid());

								view.setBackgroundColor(getResources().getColor(R.color.dark_gray));
								view.findViewById(R.id.img_pressed)
												.setVisibility(View.VISIBLE);
								((TextView) view
												.findViewById(R.id.organization_name))
												.setTextColor(getResources()
																.getColor(
																				R.color.pureGreen));
								// 切换组织的Tid
								SettingUtil.setTid(
												organizationList.get(
																position - 1)
																.getTid(),
												organizationList.get(
																position - 1)
																.getName());

								Intent intent = new Intent();
								intent.setAction("action.Organize.change");
								// Sent through LocalBroadcastManager, so only receivers inside
								// this app process get it.
								localBroadcastManager.sendBroadcast(intent);

							}

						});

		button_back = (Button) view.findViewById(R.id.button_back);
		button_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
				// Goes back only within the fragment back stack; with no entries the tap does
				// nothing.
				if (fm.getBackStackEntryCount() > 0) {
					fm.popBackStack();
				}
			}
		});

		btn_newOrganization = (Button) view
						.findViewById(R.id.new_organization);
		btn_newOrganization.setOnClickListener(new newOrganizationListener());

	}

	/**
	 * 获取组织列表
	 */
	private void startRequest() {
		GetMyOrganizationRequest mGetMyOrganizationRequest = new GetMyOrganizationRequest(
						mToken);
		mGetMyOrganizationRequest.request(mGetMyOrganizationHandler);

	}

	/**
	 * 默认组织AdapteR
	 */
	private void initAdapterWithExpandable() {
		// The saved tid lets the adapter mark the current organization; getSelectPosition is then
		// used to scroll the list to it.
		organizationListAdapter = new OrganizationAdapter(getActivity(),
						organizationList, SettingUtil.getTid());
		organizationListView.setAdapter(organizationListAdapter);
		// An empty list, including the one left when parsing fails, shows tv_empty in place of
		// rows.
		if(organizationList.size()==0){
            tv_empty.setVisibility(View.VISIBLE);
        }else{
            tv_empty.setVisibility(View.GONE);
        }
		organizationListView.setSelection(organizationListAdapter
						.getSelectPosition());

	}

	private class organizationListener implements
					AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {

		}

	}

	/********************* Http Request Listener **********************/

	/**
	 * Get My Organization
	 */
	private class GetMyOrganizationHttpListener implements
					kd.kdrive.http.httpbase.HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			// Starting from a new empty list means a JSONException leaves an empty list, not the
			// previous data, and the adapter is still rebuilt.
			organizationList = new ArrayList<OrganizationEnity>();
			try {
				// "organizations" is read as a JSON string and handed to Gson. The TypeToken keeps
				// the generic ArrayList<OrganizationEnity> type, which erasure would otherwise
				// lose.
				String organizations = content.getString("organizations");
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<OrganizationEnity>>() {
				}.getType();

				organizationList = gson.fromJson(organizations, type);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			initAdapterWithExpandable();

		}

		@Override
		public void onHttpRequestFail(String code) {
			// On failure organizationList and the adapter keep their previous contents.
			Toast.makeText(getActivity(), R.string.get_organization_fail,
							Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * A successful create shows a toast and reloads the list so the new organization appears.
	 */
	class CreateOrgHttpListener implements
					kd.kdrive.http.httpbase.HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			Toast.makeText(getActivity(), R.string.new_org_success,
							Toast.LENGTH_SHORT).show();
			startRequest();

		}

		@Override
		public void onHttpRequestFail(String code) {
			Toast.makeText(getActivity(), R.string.new_org_fail,
							Toast.LENGTH_SHORT).show();
		}

	}

	class newOrganizationListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The receiver above reloads the list when an "action.Organize.create" broadcast
			// arrives.
			openActivity(getActivity(), CreateOrganizeActivity.class);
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
				// Waits one second off the main thread before sending; an interrupt only ends the
				// wait early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			// The request is sent from the background thread, and its result is delivered through
			// mGetMyOrganizationHandler.
			startRequest();
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// This runs right after the request is sent, so the refresh indicator stops without
			// waiting for the response.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in initReceiver during onCreate.
		localBroadcastManager.unregisterReceiver(organizeReceiver);
	}

}
