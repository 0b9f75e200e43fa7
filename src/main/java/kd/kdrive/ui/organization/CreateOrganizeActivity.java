/*
 * Lets the user name a new organization, sends it to the server through CreateOrModel, and then
 * either closes or moves on to inviting contacts. Both buttons send the same create request with
 * the text from the name field. They differ only in the flag each stores on the model, and
 * doFinishRequest reads that flag back when the CREATE_ORGANIZE result arrives. A success
 * broadcasts "action.Organize.create" through the model and, when the flag is true, hands the
 * model's tid to InviteContactsActivity. A failure only clears the progress bar and shows a toast.
 */
package kd.kdrive.ui.organization;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import kd.kdrive.R;
import kd.kdrive.config.UrlsE;
import kd.kdrive.model.BaseModel;
import kd.kdrive.model.CreateOrModel;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.ui.invite.InviteContactsActivity;

public class CreateOrganizeActivity extends BaseActivity implements BaseModel.HttpDataDelegate {

	private static final String TAG = "CreateOrganizeActivity";

	private Button btn_creategroup;
	private Button btn_finish;

	CreateOrModel createOrModel;

	private EditText edit_organize_name;

	private String mToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createorganize);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.style_icon_back);
		getActionBar().setTitle(R.string.create_organize);
		createOrModel = new CreateOrModel(this, this);
		// The token is read once here, and both button listeners reuse it for every create request
		// from this screen.
		mToken = SettingUtil.getToken();
		initView();
	}

	private void initView() {
		edit_organize_name = (EditText) findViewById(R.id.edit_name);
		btn_finish = (Button) findViewById(R.id.btn_finishcreate);
		btn_creategroup = (Button) findViewById(R.id.btn_creategroup);
		btn_finish.setOnClickListener(new BtnFinishListener());
		btn_creategroup.setOnClickListener(new BtnCreateGrListener());
	}

	@Override
	public void doFinishRequest(UrlsE u) {
		switch (u) {
		case CREATE_ORGANIZE:
			hideProgressBar();
			showToast(R.string.new_org_success);
			createOrModel.sendBroadCast("action.Organize.create");
			// A false flag comes from the finish button, so the screen just closes. A true flag
			// comes from the create-group button, so the user is sent on to the invite page first.
			if (!createOrModel.getDoCreateGr()) {
				finish();
			} else {
				Bundle bundle = new Bundle();
				// The tid is read from the model only after a successful create and goes to the
				// invite page under the key "tid".
				bundle.putString("tid", createOrModel.getTid());
				openActivity(InviteContactsActivity.class, bundle);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void doFailRequest(UrlsE u, String code) {
		switch (u) {
		case CREATE_ORGANIZE:
			// The screen stays open with the typed name, so the user can tap either button again.
			// The error code is not used.
			hideProgressBar();
			showToast(R.string.new_org_fail);
			break;
		default:
			break;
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

	/*
	 * 创建组织后直接结束的监听器
	 */

	private class BtnFinishListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only an exactly empty string is rejected. A name made only of spaces passes the
			// check and is sent.
			if (!edit_organize_name.getText().toString().equals("")) {

				createOrModel.createOrganizeRequest(mToken, edit_organize_name
						.getText().toString());
				// Setting false makes doFinishRequest close the screen instead of opening the
				// invite page.
				createOrModel.setDoCreateGr(false);
				showProgressBar(R.string.creating);
			} else {
				showToast(R.string.write_organize_name);
			}
		}

	}

	/*
	 * 创建组织后进入邀请联系人页面的监听器
	 */
	private class BtnCreateGrListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!edit_organize_name.getText().toString().equals("")) {

				createOrModel.createOrganizeRequest(mToken, edit_organize_name
						.getText().toString());

				// Setting true makes doFinishRequest open InviteContactsActivity with the new tid
				// before finishing.
				createOrModel.setDoCreateGr(true);
				showProgressBar(R.string.creating);

			} else {
				showToast(R.string.write_organize_name);
			}

		}

	}

}
