/*
 * Shows an organization's name, description, creation date and a row of member avatars, with entry
 * points to the member list, the two edit screens, a QR share and the invite page. onCreate
 * registers a local receiver for the two refresh actions, then requests both the member list and
 * the info. Each result is handled in its own doFinishRequest case, and neither case depends on
 * the other. The info result is cached in organizeInfoEnity, which the edit and share launchers
 * read. initControl sets the model's admin flag, and that flag is what the edit screens receive.
 * onDestroy cancels the model's requests and unregisters the receiver.
 */
package kd.kdrive.ui.organization;

import a_vcard.android.util.Log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;

import kd.kdrive.R;
import kd.kdrive.adapter.group.GroupUserAvatarAdapter;
import kd.kdrive.config.UrlsE;
import kd.kdrive.enity.GroupUserEnity;
import kd.kdrive.enity.OrganizeInfoEnity;
import kd.kdrive.model.BaseModel;
import kd.kdrive.model.OrganizeInfoModel;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.ui.invite.InviteContactsActivity;
import kd.kdrive.ui.invite.InviteUrlActivity;
import kd.kdrive.util.TimeUtil;
import kd.kdrive.widget.HorizontalListView;

public class OrganizeInfoActivity extends BaseActivity implements
		BaseModel.HttpDataDelegate {
	private OrganizeInfoEnity organizeInfoEnity;

	private ArrayList<GroupUserEnity> organizeUserList;

	private HorizontalListView horizontalListView;

	private TextView text_creation_date;

	private TextView text_organize_about;

	private TextView text_organize_name;

	private static final String TAG = "OrganizeInfoActivity";

	private String mToken;

	private String name;

	OrganizeInfoModel organizeInfoModel;

	private String tid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organizeinfo);
		organizeInfoModel = new OrganizeInfoModel(this, this);
		mToken = SettingUtil.getToken();
		tid = getIntent().getStringExtra("tid");
		name = getIntent().getStringExtra("organize_name");
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setTitle(
				name + getResources().getString(R.string.organization));
		getActionBar().setIcon(R.drawable.style_icon_back);
		// The receiver is registered before anything else runs, so refresh broadcasts from the
		// edit screens reach this screen while it is still alive underneath them.
		initReceiver();
		initView();
		startOrganizeUserRequest();
		startRequest();
	}

	private void initReceiver() {
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.Organize.RefreshName");
		filter.addAction("action.Organize.RefreshAbout");
		localBroadcastManager.registerReceiver(organizeInfoReceiver, filter);
	}

	private BroadcastReceiver organizeInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// An intent without an action is logged and ignored. An action matching neither
			// refresh string falls through and does nothing.
			if (action == null) {
				Log.i(TAG, "action为空");
				return;
			} else {
				Log.i(TAG, "action.Organize.RefreshName");
				if (action.equals("action.Organize.RefreshName")) {
					Log.i(TAG, "action.Organize.RefreshName");
					String name = intent.getStringExtra("organize_name");
					// Updating the cached entity as well as the view means that the next tap on
					// organizeName passes the new name to the edit screen.
					organizeInfoEnity.setCname(name);

					text_organize_name.setText(name);
					getActionBar().setTitle(
							name
									+ getResources().getString(
											R.string.organization));
					return;
				} else if (action.equals("action.Organize.RefreshAbout")) {
					String about = intent.getStringExtra("organize_about");
					// The description is stored the same way, so reopening the about editor starts
					// from the updated text.
					organizeInfoEnity.setDescription(about);
					text_organize_about.setText(about);
					return;
				}
			}
		}
	};

	private void initView() {
		horizontalListView = (HorizontalListView) findViewById(R.id.horizontallistview);
		text_organize_name = (TextView) findViewById(R.id.text_organize_name);
		text_organize_about = (TextView) findViewById(R.id.text_organize_about);
		text_creation_date = (TextView) findViewById(R.id.text_creation_date);
	}

	private void startOrganizeUserRequest() {
		organizeInfoModel.getOrganizeUsers(mToken, tid, 0, 10);
	}

	private void startRequest() {
		organizeInfoModel.getOrganizeInfoRequest(mToken, tid);
	}

	public void OrganizetionNet(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("tid", tid);
		openActivity(OrganizeUserActivity.class, bundle);
	}

	public void organizeName(View v) {
		Bundle bundle = new Bundle();
		// This passes whatever admin value the model holds at tap time. initControl is the only
		// place here that sets it, and only to true.
		bundle.putBoolean("isAdmin", organizeInfoModel.getIsAdmin());
		bundle.putString("tid", tid);
		// Before the info has loaded, no current text is passed, so the edit screen opens with an
		// empty field.
		if (organizeInfoEnity != null) {
			bundle.putString("organize_name", organizeInfoEnity.getCname());
		}
		openActivity(OrganizeEditNameActivity.class, bundle);
	}

	public void organizeAbout(View v) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isAdmin", organizeInfoModel.getIsAdmin());
		bundle.putString("tid", tid);
		if (organizeInfoEnity != null) {
			bundle.putString("organize_about", organizeInfoEnity
					.getDescription());
		}
		openActivity(OrganizeEditAboutActivity.class, bundle);
	}

	public void shareCard(View v) {
		Intent intent = new Intent(OrganizeInfoActivity.this,
				InviteUrlActivity.class);
		intent.setAction("kd.kdrive.ui.inviteurl");
		// The share screen is marked to be cleared from the task when the task is reset.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
		if (organizeInfoEnity != null) {
			// The QR content is the entity's qr_url. Before the info has loaded, no data extra is
			// sent.
			intent.putExtra("ENCODE_DATA", organizeInfoEnity.getQr_url());
		}
		intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
		intent.putExtra("type", 1);
		startActivity(intent);

	}

	public void invitePeople(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("tid", tid);
		openActivity(InviteContactsActivity.class, bundle);
	}

	private void initUserAdapter() {
		GroupUserAvatarAdapter adapter = new GroupUserAvatarAdapter(this,
				organizeUserList, R.layout.item_simple_img);
		horizontalListView.setAdapter(adapter);
	}

	private void initControl() {
		text_organize_name.setText(organizeInfoEnity.getCname());
		text_organize_about.setText(organizeInfoEnity.getDescription());
		text_creation_date.setText(TimeUtil
				.getStrTime(organizeInfoEnity.getCtime()));
		String mUid = SettingUtil.getUid();
		// This scans the admin list for the current uid and stops at the first match. It never
		// sets the flag to false, so the flag keeps any true value the model already held.
		for (int i = 0; i < organizeInfoEnity.getAdmin().size(); i++) {
			if (mUid.equals(organizeInfoEnity.getAdmin().get(i))) {
				organizeInfoModel.setAdmin(true);
				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	@Override
	public void doFinishRequest(UrlsE u) {
		switch (u) {
		case GET_ORGANIZE_INFO:
			// 获取组织信息
			organizeInfoEnity = organizeInfoModel.getOrganizeInfo();
			initControl();
			break;
		case GET_ORGANIZE_USERS:
			// 获取组织用户列表
			organizeUserList = organizeInfoModel.getOrganizeUserList();
			// A null list leaves the avatar row without an adapter, so it stays empty.
			if (organizeUserList != null) {
				initUserAdapter();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void doFailRequest(UrlsE u, String code) {
		switch (u) {
		case GET_ORGANIZE_INFO:
			// Only a failed info request shows a toast. A failed member request falls to the
			// default branch and leaves the avatar row empty without notice.
			showToast(R.string.get_organizeinfo_fail);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.organizeInfoModel.cancelRequest(this);
		// Unregistering here pairs with initReceiver, so the receiver is released together with
		// the screen that owns the views it updates.
		localBroadcastManager.unregisterReceiver(organizeInfoReceiver);
	}

}
