/*
 * Edits an organization's name. The intent supplies tid, the current name and isAdmin. For
 * non-admins the field is disabled and the save button hidden; for admins the field is capped at
 * 10 characters and shows a live length counter. Saving sends updateOrganizeNameRequest with the
 * token and tid. On an UPDATE_ORGANIZE_INFO success, the screen toasts and sends the local
 * broadcast "action.Organize.RefreshName" with the model's name, so OrganizeInfoActivity can
 * update its title and text. The screen stays open after either result.
 */
package kd.kdrive.ui.organization;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import kd.kdrive.R;
import kd.kdrive.config.UrlsE;
import kd.kdrive.model.BaseModel;
import kd.kdrive.model.OrganizeEditModel;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.base.BaseActivity;

public class OrganizeEditNameActivity extends BaseActivity implements
		BaseModel.HttpDataDelegate {

	private static final String TAG = "OrganizeEditNameActivity";

	private EditText edit_organizename;

	private String mToken;

	OrganizeEditModel organizeEditModel;

	private String tid;

	private String organize_name;

	private Boolean isAdmin;

	private int RESUIT = RESULT_CANCELED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupedit);
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		organize_name = intent.getStringExtra("organize_name");
		// A missing extra yields false, which both disables the field and hides save.
		isAdmin = intent.getBooleanExtra("isAdmin", false);
		mToken = SettingUtil.getToken();
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.style_icon_back);
		getActionBar().setTitle(R.string.organize_name);
		// localBroadcastManager is declared outside this class and is filled here, before any save
		// can be tapped.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		organizeEditModel = new OrganizeEditModel(this);
		initView();
	}

	// 显示字数上限和当前字数的view
	private TextView text_maxlength;
	private TextView text_length;

	private void initView() {
		edit_organizename = (EditText) findViewById(R.id.edit_groupedit);
		text_maxlength = (TextView) findViewById(R.id.text_maxlength);
		text_length = (TextView) findViewById(R.id.text_length);
		text_length = (TextView) findViewById(R.id.text_length);
		// The 10-character cap also applies to the preset name, so a 14-character name is shown as
		// its first 10 characters.
		edit_organizename.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		text_maxlength.setText(R.string.groups_name_length);
		edit_organizename.setHint(R.string.write_organize_name);
		if (isAdmin) {
			edit_organizename.setEnabled(true);
		} else {
			// A disabled field still shows the name and counter but cannot be edited, so
			// non-admins get a read-only view.
			edit_organizename.setEnabled(false);
		}
		edit_organizename.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The watcher is added before the name is set, so the counter already shows the
				// starting length, for example "4" for a 4-character name.
				text_length.setText(String.valueOf(s.length()));
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		if (organize_name != null) {
			edit_organizename.setText(organize_name);
		}
		edit_organizename.requestFocus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_groupsave, menu);
		// The save control lives inside the menu item's custom action view, so its clicks are
		// handled here rather than in onOptionsItemSelected.
		Button btn_save = (Button) MenuItemCompat.getActionView(
				menu.findItem(R.id.menu_save)).findViewById(R.id.btn_save);
		if (isAdmin) {
			btn_save.setVisibility(Button.VISIBLE);
		} else {
			btn_save.setVisibility(Button.INVISIBLE);
		}
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name is refused with a toast, so the request is only sent with at least
				// one character.
				if (!edit_organizename.getText().toString().equals("")) {
					organizeEditModel.updateOrganizeNameRequest(mToken, tid,
							edit_organizename.getText().toString());
				} else {
					showToast(R.string.write_organize_name);
				}
			}
		});
		return super.onCreateOptionsMenu(menu);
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
		case UPDATE_ORGANIZE_INFO:
			showToast(R.string.modify_organize_name_success);
			Bundle mBundle = new Bundle();
			// The broadcast value comes from the model, not from the field.
			mBundle.putString("organize_name",
					organizeEditModel.getOrganizeName());
			// The action string must match the one OrganizeInfoActivity registers for, or its name
			// and title will not change.
			sendLocalBroadCast("action.Organize.RefreshName", mBundle);
			Log.i(TAG, "发送广播");
			break;

		default:
			break;
		}
	}

	@Override
	public void doFailRequest(UrlsE u, String code) {
		switch (u) {
		case UPDATE_ORGANIZE_INFO:
			// The typed name stays in the field for another save attempt.
			showToast(R.string.modify_organize_name_fail);
			break;

		default:
			break;
		}
	}

}
