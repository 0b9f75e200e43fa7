/*
 * Shows the members of the organization named by the "tid" intent extra in a pull-to-refresh list,
 * narrows them with a search box and opens ShareFileActivity for the tapped member. onCreate reads
 * the saved token and tid, creates OrganizeInfoModel with this activity as its delegate, and sends
 * the first request. The model answers through doFinishRequest, which takes the model's list and
 * binds a new adapter, or through doFailRequest, which only stops the refresh indicator. Pulling
 * down sends the same request again after a 600 ms delay.
 */
package kd.kdrive.ui.organization;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import kd.kdrive.R;
import kd.kdrive.adapter.group.GroupUserAdapter;
import kd.kdrive.config.UrlsE;
import kd.kdrive.enity.GroupUserEnity;
import kd.kdrive.model.BaseModel;
import kd.kdrive.model.OrganizeInfoModel;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.ShareFileActivity;
import kd.kdrive.ui.base.BaseActivity;

public class OrganizeUserActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, BaseModel.HttpDataDelegate {
	private static final String TAG = "GroupsUserActivity";
	private PullToRefreshListView mPullRefreshListView;
	private ListView organizeUserListView;
	private EditText edit_search_user;
	/**
	 * Page size passed with start index 0 on every request, so one request asks for up to 1001
	 * members.
	 */
	private static final int limit = 1001;
	private int start = 0;
	private String mToken;
	private String tid;
	/**
	 * Set to true by pull-down and to false by pull-up.
	 */
	private Boolean isReloading = true;
	private ArrayList<GroupUserEnity> organizeUserList;
	GroupUserAdapter organizeUserAdapter;
	OrganizeInfoModel organizeInfoModel;

	@Override
	public void sendLocalBroadCast(String action, Bundle bundle) {

		super.sendLocalBroadCast(action, bundle);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupuser);
		// 显示返回按钮
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.style_icon_back);
		// 设置标题
		getActionBar().setTitle(R.string.organize_networking);
		tid = getIntent().getStringExtra("tid");
		mToken = SettingUtil.getToken();
		// The activity is both the context and the callback target, so results arrive in
		// doFinishRequest or doFailRequest.
		organizeInfoModel = new OrganizeInfoModel(this, this);
		initView();
		startOrganizeUserRequest();

	}

	private void startOrganizeUserRequest() {
		organizeInfoModel.getOrganizeUsers(mToken, tid, 0, limit);
	}

	private void initView() {
		edit_search_user = (EditText) findViewById(R.id.edit_seach_user);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_groupuser);
		mPullRefreshListView.setOnRefreshListener(this);
		organizeUserListView = mPullRefreshListView.getRefreshableView();

		// 设置搜索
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
				// The adapter exists only after the first successful response, so typing before
				// then filters nothing.
				if (organizeUserAdapter != null) {
					organizeUserAdapter.getFilter().filter(s.toString());
				}
			}
		});

		organizeUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The member comes from the adapter, which holds the filtered list; the position
				// counts the pull-to-refresh header, which the list view allows for.
				GroupUserEnity user = (GroupUserEnity) parent.getItemAtPosition(position);
				bundle.putString("uid", user.getId());
				bundle.putString("name", user.getShowname());
				bundle.putString("avatar", user.getAvatar());
				openActivity(ShareFileActivity.class, bundle);
			}

		});

	}

	/**
	 * Called on each successful response, so each response replaces the previous adapter and list.
	 */
	private void initAdapter() {
		organizeUserAdapter = new GroupUserAdapter(this, organizeUserList,
				R.layout.item_list_groupuser);
		organizeUserListView.setAdapter(organizeUserAdapter);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity; any other item is left to the superclass.
		boolean flag = false;
		switch (item.getItemId()) {
		// 标题栏返回事件
		case android.R.id.home:
			finish();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down resets to the first page and marks the load as a full reload.
		start = 0;
		isReloading = true;
		getDataTask();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		isReloading = false;
		start += limit;

	}

	@Override
	public void doFinishRequest(UrlsE url) {
		// Only the member request is handled; responses for other URLs leave the list and the
		// refresh indicator unchanged.
		switch (url) {
		// 获取部门成员请求
		case GET_ORGANIZE_USERS:
			organizeUserList = organizeInfoModel.getOrganizeUserList();
			initAdapter();
			mPullRefreshListView.onRefreshComplete();
			break;
		default:
			break;
		}
	}

	@Override
	public void doFailRequest(UrlsE url, String err) {
		// Ends the pull indicator on any failure so the list does not stay in the refreshing
		// state; the current list is kept.
		mPullRefreshListView.onRefreshComplete();
	}

	private void getDataTask() {
		// The request runs on the looper of the thread that created this Handler, 600 ms after the
		// pull.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startOrganizeUserRequest();

			}
		}, 600);
	}
}
