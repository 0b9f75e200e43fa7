/*
 * Lets the user edit or create an address-book contact made of a name plus lists of phone and
 * email entries, each entry a map holding a type label and a value. Intent extras seed the name
 * and both lists. The add buttons and each row's delete and type buttons change those lists, which
 * the two adapters display. The save button builds a JSON body on a worker thread and posts it to
 * myHandler, which sends the save request. Save and delete results reach their own listeners,
 * which send a local broadcast and close the screen; the tag extra decides whether delete is
 * offered and where a successful save leads.
 */
package kd.kdrive.ui.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.kdrive.R;
import kd.kdrive.adapter.EditContactsAdpater;
import kd.kdrive.enity.ContactsEnity;
import kd.kdrive.http.DelContactRequest;
import kd.kdrive.http.SaveContactRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.model.ContactsOperation;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.widget.ButtonList;
import kd.kdrive.widget.ListPopupWindow;
import kd.kdrive.widget.MMAlert;
import kd.kdrive.widget.ScollFixListView;

import org.json.JSONObject;

public class ContactsEditActivity extends BaseActivity {
	/**
	 * DATA and TYPE are the two keys of every entry map in both lists; the adapters and
	 * ContactsOperation.getJsonData read the same maps.
	 */
	private static final String DATA = "data";
	private static final String TYPE = "type";
	private EditText edit_contactname, edit_add_phone, edit_add_email;
	private ScollFixListView phoneListView, emailListView;
	private Button btn_delete_contacts, btn_add_phone, btn_phone_type,
			btn_add_email, btn_email_type;
	private List<Map<String, Object>> map_list_phone; // 电话列表
	private List<Map<String, Object>> map_list_email; // 邮件列表
	private EditContactsAdpater editPhoneAdapter, editEmailAdapter;
	private String addrbookid, id, name;
	private String mToken;
	private HttpRequestHandler delContactsHandler;
	private HttpRequestHandler savaContactsHandler;
	/**
	 * Read from the "tag" extra, defaulting to 1. A value of 0 hides the delete button and makes a
	 * successful save open the detail screen; any other value just closes the screen after saving.
	 */
	int tag = 1;// 0-> save ; 1->edit
	LocalBroadcastManager localBroadcastManager;
	ListPopupWindow menuWindow;
	/**
	 * Assigned only when the options menu is inflated, so it stays null until onCreateOptionsMenu
	 * has run.
	 */
	private ProgressBar pro_save;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_contactsedit);
		// The token is read once here and reused by both the save request and the delete request.
		mToken = SettingUtil.getToken();
		getActionBar().setTitle(R.string.edit_contacts);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.style_icon_back);
		addrbookid = getIntent().getStringExtra("addrbookid");
		tag = getIntent().getIntExtra("tag", 1);
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		// The extras are cast to raw List and then used as lists of maps; either one is null when
		// the caller did not send it.
		map_list_phone = (List) getIntent().getParcelableArrayListExtra(
				"map_list_phone");
		map_list_email = (List) getIntent().getParcelableArrayListExtra(
				"map_list_email");
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		initHandler();
		initView();
	}

	/**
	 * 初始化handler
	 */
	private void initHandler() {
		// This handler receives the result of the SaveContactRequest started in myHandler;
		// delContactsHandler below receives the DelContactRequest result from the delete dialog.
		savaContactsHandler = new HttpRequestHandler();
		savaContactsHandler
				.setOnHttpReuqestListener(new SavaContactsHttpListener());

		delContactsHandler = new HttpRequestHandler();
		delContactsHandler
				.setOnHttpReuqestListener(new DelContactsHttpListener());

	}

	private void initView() {
		edit_contactname = (EditText) findViewById(R.id.edit_contactsname);
		phoneListView = (ScollFixListView) findViewById(R.id.list_edit_phone);
		emailListView = (ScollFixListView) findViewById(R.id.list_edit_email);

		btn_delete_contacts = (Button) findViewById(R.id.btn_deletecontact);
		btn_add_phone = (Button) findViewById(R.id.btn_add_phone);
		btn_phone_type = (Button) findViewById(R.id.btn_phone_type);
		edit_add_phone = (EditText) findViewById(R.id.edit_phone);

		btn_add_email = (Button) findViewById(R.id.btn_add_email);
		btn_email_type = (Button) findViewById(R.id.btn_email_type);
		edit_add_email = (EditText) findViewById(R.id.edit_email);

		btn_add_phone.setOnClickListener(new BtnAddPhoneListener());
		btn_phone_type.setOnClickListener(new BtnPhoneTypeListener());
		btn_add_email.setOnClickListener(new BtnAddEmailListener());
		btn_email_type.setOnClickListener(new BtnEmailTypeListener());

		// With tag 0 the delete button is hidden, so BtnDeleteListener can only fire in edit mode.
		if (tag == 0) {
			btn_delete_contacts.setVisibility(View.GONE);
		}
		btn_delete_contacts.setOnClickListener(new BtnDeleteListener());

		// A non-empty name from the intent prefills the field; an empty one leaves the field blank
		// with an input hint.
		if (!name.equals("")) {
			edit_contactname.setText(name);

		} else {
			edit_contactname.setHint(R.string.input_contactname);
		}
		// When neither list came with the intent, empty lists are created so the adapters and add
		// buttons have lists to work on.
		if (map_list_phone == null && map_list_email == null) {
			map_list_phone = new ArrayList<Map<String, Object>>();
			map_list_email = new ArrayList<Map<String, Object>>();
		}
		// Each adapter holds the same list object that the add, delete and type handlers change,
		// so calling notifyDataSetChanged after a change is enough to redraw it.
		editPhoneAdapter = new EditContactsAdpater(this, map_list_phone,
				R.layout.item_list_editcontacts);
		editEmailAdapter = new EditContactsAdpater(this, map_list_email,
				R.layout.item_list_editcontacts);
		// 添加按钮监听事件
		editPhoneAdapter.setItemOnClickListener(new PhoneListOnClickListener());
		// One listener per list serves both the delete button and the type button of every row,
		// telling them apart by view id.
		editEmailAdapter.setItemOnClickListener(new EmailListOnClickListener());
		phoneListView.setAdapter(editPhoneAdapter);
		emailListView.setAdapter(editEmailAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_editcontacts, menu);
		MenuItem Item = menu.findItem(R.id.menu_save);
		MenuItem Item_pro = menu.findItem(R.id.menu_pro);
		// The save button and the progress bar sit inside the action views of two menu items, so
		// clicks never pass through onOptionsItemSelected and the button gets its own listener
		// here.
		View view = MenuItemCompat.getActionView(Item);
		View view_pro = MenuItemCompat.getActionView(Item_pro);
		Button btn_save = (Button) view.findViewById(R.id.btn_save);
		pro_save = (ProgressBar) view_pro.findViewById(R.id.pro_save);
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The JSON is built off the main thread and handed back through myHandler, so the
				// request and the progress display start on the main thread. For example, a name
				// "Li" gives what 0 with the JSON in obj, while an empty name gives what 1 and
				// only a toast.
				new Thread(){
					
					public void run() {
						Message msg = new Message();
					   if (!edit_contactname.getText().toString().equals("")) {
							// Text left in the phone or email field without pressing its add
							// button is still saved. It is appended, with whatever the type button
							// shows at that moment, to copies of the shown lists, so a second save
							// does not add it twice.
							List<Map<String, Object>> phones = new ArrayList<Map<String, Object>>(map_list_phone);
							List<Map<String, Object>> emails = new ArrayList<Map<String, Object>>(map_list_email);
							if (!edit_add_phone.getText().toString().equals("")) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(TYPE, btn_phone_type.getText());
								map.put(DATA, edit_add_phone.getText());
								phones.add(map);
							}
							if (!edit_add_email.getText().toString().equals("")) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(TYPE, btn_email_type.getText());
								map.put(DATA, edit_add_email.getText());
								emails.add(map);
							}
							String data = ContactsOperation.getJsonData(edit_contactname.getText().toString(),
								phones, emails);
							Log.i("BaseActivity", "datajson-->" + data);
							msg.obj=data;
							msg.what=0;
							myHandler.sendMessage(msg);
							
						} else {
							msg.what=1;
							myHandler.sendMessage(msg);
						} 
					};
				}.start(); 
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * For what 0, obj carries the JSON body, which is sent with the id and addrbookid taken from
	 * the intent. Any other value means the name was empty. The progress shown here is hidden
	 * again by either callback of SavaContactsHttpListener.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String data= (String)msg.obj;
				Log.i("BaseActivity", "data-->" + data);
				SaveContactRequest saveContactRequest = new SaveContactRequest(
						mToken, id, addrbookid, data);
				saveContactRequest.request(savaContactsHandler);
				showProgressBar(R.string.saving);	
				break;

			default:
				Toast.makeText(ContactsEditActivity.this, R.string.input_contactname, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		switch (item.getItemId()) {
		// The home icon set in onCreate acts as back and closes the screen without saving.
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

	class BtnAddEmailListener implements Button.OnClickListener {

		@Override
		public void onClick(View v) {
			// A type button still showing the "add email" label means no type was chosen. Example:
			// placeholder label gives the pls_add_email_type toast; a chosen type with empty text
			// gives pls_add_email; otherwise a new entry map is appended to the list.
			if (btn_email_type.getText().equals(
					getResources().getString(R.string.add_email))) {
				Toast.makeText(ContactsEditActivity.this,
						R.string.pls_add_email_type, Toast.LENGTH_SHORT)
						.show();
			} else if (edit_add_email.getText().toString().equals("")) {
				Toast.makeText(ContactsEditActivity.this,
						R.string.pls_add_email, Toast.LENGTH_SHORT).show();
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(TYPE, btn_email_type.getText());
				map.put(DATA, edit_add_email.getText());
				map_list_email.add(map);
				editEmailAdapter.notifyDataSetChanged();
			}
			// Runs on every path, so even a rejected add resets the type to work email and clears
			// the text.
			btn_email_type.setText(R.string.work_email);
			edit_add_email.setText("");
		}
	}

	/**
	 * 选择邮件类型
	 */
	class BtnEmailTypeListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final ArrayList<String> list_email = ContactsOperation
					.getEmailType();
			MMAlert.showListAlert(ContactsEditActivity.this,
					R.string.choose_email_type, list_email,
					new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							// whichButton is used as an index into the same list the alert
							// displayed.
							btn_email_type.setText(list_email.get(whichButton));
						}
					});
		}
	}

	class BtnDeleteListener implements Button.OnClickListener {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ContactsEditActivity.this);
			builder.setTitle(R.string.delete_contacts)
					.setMessage(R.string.delete_contacts_msg)
					.setPositiveButton(R.string.comfirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletion needs only the token and the contact id; on success
									// DelContactsHttpListener broadcasts and closes this screen.
									DelContactRequest delContactRequest = new DelContactRequest(
											mToken, id);
									delContactRequest.request(delContactsHandler);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
			builder.create().show();
		}
	}

	class BtnAddPhoneListener implements Button.OnClickListener {
		@Override
		public void onClick(View v) {
			// Same checks as the email add: placeholder label, then empty text, then the entry is
			// appended.
			if (btn_phone_type.getText().equals(
					getResources().getString(R.string.add_phone))) {
				Toast.makeText(ContactsEditActivity.this,
						R.string.pls_add_phone_type, Toast.LENGTH_SHORT).show();
			} else if (edit_add_phone.getText().toString().equals("")) {
				Toast.makeText(ContactsEditActivity.this,
						R.string.pls_add_phone, Toast.LENGTH_SHORT).show();
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(TYPE, btn_phone_type.getText());
				map.put(DATA, edit_add_phone.getText());
				map_list_phone.add(map);
				editPhoneAdapter.notifyDataSetChanged();
			}
			// Reached on every path, so the type always falls back to mobile and the field is
			// cleared.
			btn_phone_type.setText(R.string.mobile_phone);
			edit_add_phone.setText("");
		}
	}

	class BtnPhoneTypeListener implements Button.OnClickListener {
		@Override
		public void onClick(View v) {
			final ArrayList<String> list_phone = ContactsOperation
					.getPhoneType();
			MMAlert.showListAlert(ContactsEditActivity.this,
					R.string.choose_phone_type, list_phone,
					new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							btn_phone_type.setText(list_phone.get(whichButton));
						}
					});

		}
	}

	/**
	 * 点击手机列表
	 */
	class PhoneListOnClickListener implements

	View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Row buttons are ButtonList views, and getIndex gives the position of their entry in
			// the list behind this adapter.
			final int pos = ((ButtonList) v).getIndex();
			switch (v.getId()) {
			case R.id.btn_delete:
				// Removing an entry shifts later entries down by one; the redraw shows the new
				// order.
				map_list_phone.remove(pos);
				editPhoneAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_type:
				final ArrayList<String> list_phone = ContactsOperation
						.getPhoneType();
				MMAlert.showListAlert(ContactsEditActivity.this,
						R.string.choose_phone_type, list_phone,
						new MMAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								// The dialog answers later, using pos captured at click time; the
								// entry map is changed in place and written back at the same
								// position.
								Map<String, Object> map = map_list_phone
										.get(pos);
								map.put(TYPE, list_phone.get(whichButton));
								map_list_phone.set(pos, map);
								editPhoneAdapter.notifyDataSetChanged();
							}
						});
				break;
			}
		}
	}

	/**
	 * 点击邮箱列表
	 */
	class EmailListOnClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			final int pos = ((ButtonList) v).getIndex();
			switch (v.getId()) {
			case R.id.btn_delete:
				// Same removal as the phone list, on the email list and its adapter.
				map_list_email.remove(pos);
				editEmailAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_type:
				final ArrayList<String> list_Email = ContactsOperation
						.getEmailType();
				MMAlert.showListAlert(ContactsEditActivity.this,
						R.string.choose_email_type, list_Email,
						new MMAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								Map<String, Object> map = map_list_email
										.get(pos);
								// Only the type key changes; the stored value under DATA stays as
								// it was.
								map.put(TYPE, list_Email.get(whichButton));
								map_list_email.set(pos, map);
								editEmailAdapter.notifyDataSetChanged();
							}
						});
				break;
			}

		}
	}

	class DelContactsHttpListener implements HttpRequestHandler.OnHttpRequestListener {


		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			Intent intent = new Intent();
			// Sent through LocalBroadcastManager, so only receivers registered with it in this app
			// see the deletion.
			intent.setAction("action.Contacts.delete");
			localBroadcastManager.sendBroadcast(intent);
			Toast.makeText(ContactsEditActivity.this,
					R.string.delete_success, Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onHttpRequestFail( String code) {
			Toast.makeText(ContactsEditActivity.this, R.string.delete_fail,
					Toast.LENGTH_SHORT).show();
		}
	}

	class SavaContactsHttpListener implements HttpRequestHandler.OnHttpRequestListener {


		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			hideProgressBar();
			Intent intent = new Intent();
			// The broadcast goes out before the reply is parsed, whether or not a new screen
			// follows.
			intent.setAction("action.Contacts.modeify");
			localBroadcastManager.sendBroadcast(intent);
			Bundle bundle = new Bundle();
			Gson gson = new Gson();
			// The reply is mapped onto ContactsEnity with Gson; its fields are used only on the
			// create path below.
			ContactsEnity contactsEnity = gson.fromJson(content.toString(),
					ContactsEnity.class);
			Log.i("BaseActivity", "content-->" + content);
			// pro_save is hidden here directly in addition to the hideProgressBar call above.
			pro_save.setVisibility(View.GONE);
			Toast.makeText(ContactsEditActivity.this, R.string.save_success,
					Toast.LENGTH_SHORT).show();
			// After a create, the detail screen gets addrbookid from the intent plus id, added and
			// uid from the server reply, then this screen closes; after an edit it just closes.
			if (tag == 0) {
				bundle.putString("addrbookid", addrbookid);
				bundle.putString("id", contactsEnity.getId());
				bundle.putString("added", contactsEnity.getAdded());
				bundle.putString("uid", contactsEnity.getUid());
				openActivity(ContactsDetailActivity.class, bundle);
				finish();
			} else {
				finish();
			}
		}

		@Override
		public void onHttpRequestFail( String code) {
			// On failure the screen stays open with the edits intact, so the user can press save
			// again.
			hideProgressBar();
			Toast.makeText(ContactsEditActivity.this, R.string.save_fail,
					Toast.LENGTH_SHORT).show();

		}
	}

	// 隐藏软键盘
	private void hideSoftInput() {

		// Hides the keyboard by passing the window token of the currently focused view to the
		// input method service.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
