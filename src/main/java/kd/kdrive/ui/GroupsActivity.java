/*
 * Hosts one fragment, chosen by the Intent's int extra "type": 14 builds a group-files fragment
 * from the gid, groups_name and fileAllCount extras, 15 builds a contacts fragment from
 * addrbook_id, and 16 builds the group-creation fragment. onCreate sets the layout before
 * initView, so the container R.id.fragment_groupsfilecontainer exists when the chosen fragment
 * replaces its contents.
 */
package kd.kdrive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import kd.kdrive.R;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.view.contacts.ContactsFragment;
import kd.kdrive.view.groups.CreateGroupsFragment;
import kd.kdrive.view.groups.GroupsFileFragment;

public class GroupsActivity extends BaseActivity {
	private static final String TAG = "GroupsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupsfile);
		initView();
	}

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private Fragment mFragment;
	private int type;
	private String groups_name, gid, addrbook_id;
	private int fileAllCount;

	private void initView() {
		Intent intent = getIntent();
		// Defaults to -1 when the extra is absent; -1 matches no case below, so no fragment is
		// shown.
		type = intent.getIntExtra("type", -1);
		if (type == 14) {
			gid = intent.getStringExtra("gid");
			groups_name = intent.getStringExtra("groups_name");
			// Defaults to -1 when the caller passed no count.
			fileAllCount = intent.getIntExtra("fileAllCount", -1);
		} else if (type == 15) {
			addrbook_id = intent.getStringExtra("addrbook_id");
		}
		switch (type) {
		case 14: // 群文件
			fragmentManager = getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			mFragment = GroupsFileFragment.newInstance(gid, groups_name,
					fileAllCount);

			break;
		case 15: // 查看联系人
			fragmentManager = getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			mFragment = ContactsFragment.newInstance(addrbook_id);
			break;
		case 16: // 创建群
			fragmentManager = getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			mFragment = CreateGroupsFragment.newInstance();
			break;
		}

		// mFragment is null for any type other than 14, 15 or 16; this check also matters because
		// fragmentTransaction is only begun inside a matching case.
		if (mFragment != null) {
			// replace rather than add, so if the system rebuilds the activity, the fresh fragment
			// takes the place of any restored one; the tag is "ContactsFragment" whatever the
			// type.
			fragmentTransaction.replace(R.id.fragment_groupsfilecontainer,
					mFragment, "ContactsFragment");
			fragmentTransaction.commit();
		}
	}
}
