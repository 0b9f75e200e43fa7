/*
 * Shows a group's name, description, creation date and member avatars, plus a setup row for
 * admins, and links to screens that edit or use that data. onCreate registers a local broadcast
 * receiver, creates two HTTP handlers, binds the views, then sends two requests: one for the first
 * ten members and one for the group info. Their listeners fill the avatar strip and
 * groupInfoEnity, and initControl then shows the info. groupInfoEnity is shared by the receiver,
 * the click handlers and initControl, and its values are passed as extras when the edit screens
 * open. The receiver is unregistered in onDestroy.
 */
package kd.kdrive.ui.groups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kd.kdrive.R;
import kd.kdrive.adapter.group.GroupUserAvatarAdapter;
import kd.kdrive.enity.GroupInfoEnity;
import kd.kdrive.enity.GroupUserEnity;
import kd.kdrive.http.api.HttpClientAPI;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.ui.invite.InviteContactsActivity;
import kd.kdrive.ui.invite.InviteUrlActivity;
import kd.kdrive.util.TimeUtil;
import kd.kdrive.widget.HorizontalListView;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsInfoActivity extends BaseActivity {

	private static final int REQUEST_NAME = 100;
	private static final int REQUEST_ABOUT = 200;
	private static final String TAG = "GroupsInfoActivity";
	private String gid;
	private String groups_name;
	private String mToken;
	private HorizontalListView horizontalListView;
	private TextView text_groups_name;
	private TextView text_groups_about;
	private TextView text_creation_date;
	private Button btn_groups_network;
	private Button btn_invite;
	HttpRequestHandler getGroupUserHandler;
	HttpRequestHandler getGetGroupInfoHandler;
	private ArrayList<GroupUserEnity> groupUserList;
	LinearLayout layout_groupsetup;
	/**
	 * Starts as an empty instance and is replaced by the parsed object on each info reply.
	 */
	GroupInfoEnity groupInfoEnity = new GroupInfoEnity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupsinfo);

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.style_icon_back);
		Intent intent = this.getIntent();
		gid = intent.getStringExtra("gid");
		groups_name = intent.getStringExtra("groups_name");
		mToken = SettingUtil.getToken();
		// Title is the group name from the intent followed by the team suffix string.
		getActionBar().setTitle(
				groups_name + getResources().getString(R.string.team));
		// Handlers and views must exist before the two requests, since the replies go to the
		// handlers' listeners, which write to the views.
		initReceiver();
		initHandler();
		initView();
		startGroupsUser();
		startGroupInfo();
	}

	private void initReceiver() {
		// The same manager is used in onDestroy to unregister the receiver.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.Group.RefreshName");
		intentFilter.addAction("action.Group.RefreshAbout");
		// This action is sent by GroupSetupActivity after an avatar upload succeeds.
		intentFilter.addAction("action.Group.Refresh");
		localBroadcastManager.registerReceiver(groupsInfoReceiver, intentFilter);
	}

	/**
	 * Keeps the shown name and description, and groupInfoEnity, in step with edits broadcast from
	 * the edit screens, and reloads after other changes. Reopening those screens then passes the
	 * new values.
	 */
	private BroadcastReceiver groupsInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				// A name edit updates the entity, the text view and the action bar title, so all
				// three show the same name.
				if (action.equals("action.Group.RefreshName")) {
					String name = intent.getStringExtra("group_name");
					if (groupInfoEnity != null) {
						groupInfoEnity.setName(name);
					}
					text_groups_name.setText(name);
					getActionBar().setTitle(
							name + getResources().getString(R.string.team));
				} else if (action.equals("action.Group.RefreshAbout")) {
					String about = intent.getStringExtra("group_about");
					if (groupInfoEnity != null) {
						groupInfoEnity.setDescription(about);
					}
					text_groups_about.setText(about);
				} else if (action.equals("action.Group.Refresh")) {
					// 头像、成员变了：重新取资料和成员头像
					startGroupsUser();
					startGroupInfo();
				}
			}
		}
	};

	private void initHandler() {

		getGroupUserHandler = new HttpRequestHandler();
		getGroupUserHandler
				.setOnHttpReuqestListener(new GetGroupsUserHttpListener());

		getGetGroupInfoHandler = new HttpRequestHandler();
		getGetGroupInfoHandler
				.setOnHttpReuqestListener(new GetGroupInfoHttpListener());
	}

	private void startGroupsUser() {
		// Fetches members from offset 0 with a limit of 10 for the avatar strip; the paged list
		// lives in GroupsUserActivity.
		HttpClientAPI.getGroupUserRequest(getGroupUserHandler, mToken, gid, 0,
				10);
	}

	private void startGroupInfo() {
		HttpClientAPI.getGroupInfoRequest(getGetGroupInfoHandler, mToken, gid);
	}

	private void initView() {
		horizontalListView = (HorizontalListView) findViewById(R.id.horizontallistview);
		text_groups_name = (TextView) findViewById(R.id.text_groups_name);
		text_groups_about = (TextView) findViewById(R.id.text_groups_about);
		text_creation_date = (TextView) findViewById(R.id.text_creation_date);
		layout_groupsetup = (LinearLayout) findViewById(R.id.layout_groupsetup);
		// Any avatar tap opens the member list; the tapped position is not used.
		horizontalListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bundle bundle = new Bundle();
						bundle.putString("gid", gid);
						openActivity(GroupsUserActivity.class,
								bundle);
					}
				});
	}

	private void initControl() {

		Log.i(TAG, "uid-->" + SettingUtil.getUid());
		// Only called after a non-null parse, so groupInfoEnity is set here.
		text_groups_name.setText(groupInfoEnity.getName());
		text_groups_about.setText(groupInfoEnity.getDescription());
		// The creation time from the reply is formatted by TimeUtil.getStrTime.
		text_creation_date.setText(TimeUtil.getStrTime(groupInfoEnity
				.getCtime()));
		// Compares the saved uid with each admin id; a match makes the setup row visible. Nothing
		// here hides it, so for non-admins it keeps its layout visibility.
		String uid = SettingUtil.getUid();
		for(int i=0;i<groupInfoEnity.getAdmin().size();i++){
			if(uid.equals(groupInfoEnity.getAdmin().get(i))){
				layout_groupsetup.setVisibility(View.VISIBLE);
			}
		}

	}

	public void groupNet(View v) {
		// groups' networking
		Bundle bundle = new Bundle();
		bundle.putString("gid", gid);
		openActivity(GroupsUserActivity.class, bundle);
	}

	public void invitePeople(View v) {
		// invite people or Groups
		Bundle bundle = new Bundle();
		bundle.putString("gid", gid);
		openActivity(InviteContactsActivity.class, bundle);
	}

	public void groupName(View v) {
		// change groups name
		Bundle bundle = new Bundle();
		bundle.putString("gid", gid);
		// Passes the current name, which may already reflect a RefreshName broadcast.
		if (groupInfoEnity != null) {
			bundle.putString("groups_name", groupInfoEnity.getName());
		}
		openActivity(GroupEditNameActivity.class, bundle);
	}

	public void groupAbout(View v) {
		// change groups' about
		Bundle bundle = new Bundle();
		bundle.putString("gid", gid);
		if (groupInfoEnity != null) {
			bundle.putString("groups_about", groupInfoEnity.getDescription());
		}
		openActivity(GroupEditAboutActivity.class, bundle);
	}

	public void shareCard(View v) {
		// show groups'card
		Intent intent = new Intent(this, InviteUrlActivity.class);
		intent.setAction("kd.kdrive.ui.inviteurl");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
		if (groupInfoEnity != null) {
			intent.putExtra("ENCODE_DATA", groupInfoEnity.getQr_url());
		}
		intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
		intent.putExtra("type", 0);
		startActivity(intent);
	}

	public void groupSetup(View v) {
		// groups setup
		Bundle bundle = new Bundle();
		if (groupInfoEnity != null) {
			// The setup screen shows this avatar URL when it opens.
			bundle.putString("avatar", groupInfoEnity.getAvatar());
		}
		bundle.putString("gid", gid);
		openActivity(GroupSetupActivity.class, bundle);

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

	class GetGroupsUserHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			// Each reply replaces the list and sets a new adapter; if the users key is missing,
			// the exception skips setAdapter and the strip keeps what it showed before.
			groupUserList = new ArrayList<GroupUserEnity>();
			try {
				String str_groupUserList = content.getString("users");
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic ArrayList<GroupUserEnity>
				// type so Gson builds the right element class.
				Type listType = new TypeToken<ArrayList<GroupUserEnity>>() {
				}.getType();

				groupUserList = gson.fromJson(str_groupUserList, listType);
				Log.i(TAG, "fileList-->" + groupUserList);
				GroupUserAvatarAdapter groupUserAvatarAdapter = new GroupUserAvatarAdapter(
						GroupsInfoActivity.this,  
						groupUserList, R.layout.item_simple_img);
				horizontalListView.setAdapter(groupUserAvatarAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * A failed member request leaves the strip unchanged.
		 */
		@Override
		public void onHttpRequestFail(String code) {

		}

	}

	class GetGroupInfoHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			try {
				String groupInfo = content.getString("team");
				Gson gson = new Gson();
				// A null parse result skips initControl and leaves groupInfoEnity null, which the
				// null checks in the receiver and click handlers allow for.
				groupInfoEnity = gson.fromJson(groupInfo, GroupInfoEnity.class);
				if (groupInfoEnity != null) {
					initControl();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onHttpRequestFail(String code) {

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops broadcasts from reaching this receiver after the activity is destroyed.
		localBroadcastManager.unregisterReceiver(groupsInfoReceiver);
	}

}
