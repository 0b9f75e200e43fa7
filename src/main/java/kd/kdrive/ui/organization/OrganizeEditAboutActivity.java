/*
 * Edits an organization's description. The intent supplies isAdmin, tid and, optionally, the
 * current text. The text is shown in a field capped at 100 characters with a live length counter,
 * and the save action is visible only to admins. Saving sends updateOrganizeAboutRequest with the
 * stored token and tid. On an UPDATE_ORGANIZE_INFO success, the screen sends the local broadcast
 * "action.Organize.RefreshAbout" carrying the model's description, which OrganizeInfoActivity
 * listens for to refresh its text and cached entity. The screen stays open after a save, so
 * several edits can be sent in a row.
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
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.model.BaseModel;
import kd.kdrive.model.OrganizeEditModel;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.base.BaseActivity;

import org.json.JSONObject;

public class OrganizeEditAboutActivity extends BaseActivity implements
		BaseModel.HttpDataDelegate {

	private static final String TAG = "OrganizeEditAboutActivity";

	private EditText edit_organizeabout;

	private String mToken;

	private int RESUIT = RESULT_CANCELED;

	private String organize_about;

	private String tid;

	private Boolean isAdmin;

	OrganizeEditModel organizeEditModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupedit);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.style_icon_back);
		getActionBar().setTitle(R.string.organize_about);
		Intent intent = getIntent();
		// A missing extra yields false, so the save button starts hidden.
		isAdmin = intent.getBooleanExtra("isAdmin", false);
		tid = intent.getStringExtra("tid");
		// Without this extra, organize_about stays null and the field starts empty.
		if (intent.hasExtra("organize_about")) {
			organize_about = intent.getStringExtra("organize_about");
		}
		mToken = SettingUtil.getToken();
		// localBroadcastManager is declared outside this class. It is filled here, before the menu
		// exists, so before any save can be tapped.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		organizeEditModel = new OrganizeEditModel(this);
		initView();
	}

	// 显示字数上限和当前字数的view
	private TextView text_maxlength;
	private TextView text_length;

	private void initView() {
		text_maxlength = (TextView) findViewById(R.id.text_maxlength);
		text_length = (TextView) findViewById(R.id.text_length);
		text_length = (TextView) findViewById(R.id.text_length);
		edit_organizeabout = (EditText) findViewById(R.id.edit_groupedit);
		// The filter also applies to the setText call further down, so a preset description of 130
		// characters is shown cut to its first 100.
		edit_organizeabout.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
		text_maxlength.setText(R.string.groups_about_length);
		edit_organizeabout.setHint(R.string.write_group_about);
		edit_organizeabout.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The watcher is attached before the initial setText, so the counter also shows
				// the starting length: a 12-character description displays "12" as soon as the
				// screen opens.
				text_length.setText(String.valueOf(s.length()));
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		if (organize_about != null) {
			edit_organizeabout.setText(organize_about);
		}
		edit_organizeabout.requestFocus();
	}

	@Override
	public void sendLocalBroadCast(String action, Bundle pBundle) {
		super.sendLocalBroadCast(action, pBundle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_groupsave, menu);
		// The save control is a custom action view inside the menu item, so it is looked up
		// through MenuItemCompat rather than handled in onOptionsItemSelected.
		Button btn_save = (Button) MenuItemCompat.getActionView(
				menu.findItem(R.id.menu_save)).findViewById(R.id.btn_save);
		if (isAdmin) {
			btn_save.setVisibility(Button.VISIBLE);
		} else {
			// INVISIBLE hides the button but keeps its space in the action bar.
			btn_save.setVisibility(Button.INVISIBLE);
		}
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field is refused with a toast, so a description cannot be cleared to
				// nothing from this screen.
				if (!edit_organizeabout.getText().toString().equals("")) {
					organizeEditModel.updateOrganizeAboutRequest(mToken, tid,
							edit_organizeabout.getText().toString());
				} else {
					showToast(R.string.write_organize_about);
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

	class UpdateGroupListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			showToast(R.string.modify_group_about_success);
			Intent intent = new Intent();
			intent.setAction("action.Group.RefreshAbout");
			intent.putExtra("group_about", edit_organizeabout.getText()
					.toString());
		}

		@Override
		public void onHttpRequestFail(String code) {
			showToast(R.string.modify_group_about_fail);
		}

	}

	@Override
	public void doFinishRequest(UrlsE u) {
		switch (u) {
		case UPDATE_ORGANIZE_INFO:
			showToast(R.string.modify_organize_about_success);
			Bundle mBundle = new Bundle();
			// The broadcast carries the value the model returns, not the text currently in the
			// field.
			mBundle.putString("organize_about",
					organizeEditModel.getOrganizeAbout());
			// This action string must match the filter in OrganizeInfoActivity.initReceiver, or
			// the info screen will not refresh.
			sendLocalBroadCast("action.Organize.RefreshAbout", mBundle);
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
			// The edited text stays in the field, so pressing save again retries the same value.
			showToast(R.string.modify_organize_about_fail);
			break;

		default:
			break;
		}
	}

}
