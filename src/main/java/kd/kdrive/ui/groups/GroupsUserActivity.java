/*
 * Lists a group's members in a pull-to-refresh list with a search box, and opens ShareFileActivity
 * for a tapped member. onCreate makes the handler, binds the views and sends the first request
 * from offset 0. Pulling down resets start to 0 and sets isReloading, so the reply replaces the
 * list; pulling up advances start by limit and clears isReloading, so the reply is appended. Each
 * pull runs GetDataTask, which waits a second, sends the request and then ends the refresh
 * indicator. Text typed in the search box filters the current adapter.
 */
package kd.kdrive.ui.groups;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kd.kdrive.R;
import kd.kdrive.adapter.group.GroupUserAdapter;
import kd.kdrive.enity.GroupUserEnity;
import kd.kdrive.http.api.HttpClientAPI;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.ShareFileActivity;
import kd.kdrive.ui.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsUserActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Page size sent with every request and also the step added to start on each pull-up, so start
	 * goes 0, 1001, 2002.
	 */
	private static final int limit = 1001;
	private static final String TAG = "GroupsUserActivity";
	private String gid;
	private ListView groupsUserListView;
	private HttpRequestHandler groupsUserHandler;
	private ArrayList<GroupUserEnity> groupUserList;
	private EditText edit_search_user;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Offset of the next request; reset to 0 by a pull-down.
	 */
	private int start = 0;
	private String mToken;
	/**
	 * True at first so the reply to the onCreate request replaces the empty list.
	 */
	private Boolean isReloading = true;
	GroupUserAdapter groupUserAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupuser);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.style_icon_back);
		getActionBar().setTitle(R.string.groups_networking);
		Intent intent = this.getIntent();
		gid = intent.getStringExtra("gid");
		mToken = SettingUtil.getToken();
		initHandler();
		initView();
		startRequest();
	}

	private void initHandler() {
		groupsUserHandler = new HttpRequestHandler();
		groupsUserHandler
				.setOnHttpReuqestListener(new GroupsUserHttpListener());
	}

	private void initView() {
		edit_search_user = (EditText) findViewById(R.id.edit_seach_user);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_groupuser);
		mPullRefreshListView.setOnRefreshListener(this);
		groupsUserListView = mPullRefreshListView.getRefreshableView();
		// Starts empty; a pull-up before the first reply appends to this list.
		groupUserList = new ArrayList<GroupUserEnity>();
		edit_search_user.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The adapter is null until the first reply, so typing before then filters
				// nothing.
				if (groupUserAdapter != null) {
					groupUserAdapter.getFilter().filter(s.toString());
				}
			}
		});
		groupsUserListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						Bundle bundle = new Bundle();
						// The row comes from the adapter, which shows the filtered members; the
						// list counts the refresh header first.
						GroupUserEnity user = (GroupUserEnity) parent.getItemAtPosition(position);
						bundle.putString("uid", user.getId());
						bundle.putString("name", user.getShowname());
						bundle.putString("avatar", user.getAvatar());
						openActivity(ShareFileActivity.class, bundle);
						
					}

				});

	}

	/**
	 * Uses the current start and limit values; the reply replaces the list after a pull-down and
	 * is added to it after a pull-up.
	 */
	private void startRequest() {

		HttpClientAPI.getGroupUserRequest(groupsUserHandler, mToken, gid,
				start, limit);

	}

	private void initAdapter() {
		// Wraps groupUserList as it stands after the latest reply and replaces any earlier
		// adapter.
		groupUserAdapter = new GroupUserAdapter(
				GroupsUserActivity.this, 
				groupUserList, R.layout.item_list_groupuser);
		groupsUserListView.setAdapter(groupUserAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	class GroupsUserHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			try {
				int count = content.getInt("count");
				String str_groupUserList = content.getString("users");
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<GroupUserEnity>>() {
				}.getType();

				// A new adapter is built on every reply. A pull-up adds its page to the members
				// loaded before.
				ArrayList<GroupUserEnity> page = gson.fromJson(str_groupUserList, listType);
				// Example: after a pull-up with start 1001, the new page is added after the first
				// 1001 rows; after a pull-down, only the new page remains.
				if (isReloading) {
					groupUserList = page;
				} else {
					groupUserList.addAll(page);
				}
				Log.i(TAG, "fileList-->" + groupUserList);
				initAdapter();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onHttpRequestFail(String code) {
			// A failed request shows a toast and keeps the list as it was.
			showToast(R.string.get_groupuser_fail);
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		start = 0;
		isReloading = true;
		// The request is sent from the task, after its delay.
		new GetDataTask().execute();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		isReloading = false;
		// Example: the first pull-up moves start from 0 to 1001.
		start += limit;
		new GetDataTask().execute();
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {

			try {
				// Simulates a background job.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			// startRequest is called from the worker thread once the delay ends.
			startRequest();
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Ends the refresh indicator once the request has been sent, not when its reply
			// arrives.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
