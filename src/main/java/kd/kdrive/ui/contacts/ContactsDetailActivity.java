/*
 * Displays one contact's name, phone numbers and emails, fetched from the server by contact id. It
 * offers either an SMS invite or file sharing, depending on the "added" flag. onCreate reads the
 * intent extras, builds the HTTP handlers, reads the token, registers a local broadcast receiver,
 * binds the views and then sends GetContactRequest. On success the JSON is parsed on a background
 * thread into fullname, list_phone and list_email, and message 0 tells the UI-thread handler to
 * bind the adapters and hide the progress bar. A delete broadcast closes the screen; a modify
 * broadcast fetches the contact again.
 */
package kd.kdrive.ui.contacts;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.kdrive.R;
import kd.kdrive.adapter.ContactsEmailAdapter;
import kd.kdrive.adapter.ContactsPhoneAdapter;
import kd.kdrive.http.GetContactRequest;
import kd.kdrive.http.GetInviteContentRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.model.ContactsOperation;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.ShareFileActivity;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.widget.ScollFixListView;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsDetailActivity extends BaseActivity {
	private static final String TAG = "ContactsDetailActivity";
	private final static String TYPE_CELL = "CELL";
    private final static String TYPE_WORK = "WORK";
    private final static String TYPE_HOME = "HOME";
    private final static String TYPE = "type";
    private final static String DATA = "data";

    ActionBar actionBar;
    private String mToken;
    private String uid;
    private String addrbookid;
    private String id;
    /**
     * Must be non-null, because initView calls equals("1") on it; "1" enables sharing, anything
     * else enables inviting.
     */
    private String added;
    private TextView text_contactsname;
    private Button button_invite;
    private Button button_other_share;
    private ScollFixListView phoneListView;
    private ScollFixListView emailListView;
    ContactsPhoneAdapter listPhoneAdapter;
    ContactsEmailAdapter listEmailAdapter;

    String fullname;
    /**
     * Replaced wholesale on each fetch; read by the adapters, the invite button and the edit menu
     * button.
     */
    List<Map<String, Object>> list_phone = new ArrayList<Map<String, Object>>();
    List<Map<String, Object>> list_email = new ArrayList<Map<String, Object>>();

    private GetContactRequest getContactRequest;
    private HttpRequestHandler getContactHandler;
    private HttpRequestHandler getInviteContentHandler;

    LocalBroadcastManager localBroadcastManager;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_contactsdetails);

		actionBar = getActionBar();
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.style_icon_back);

		addrbookid = getIntent().getStringExtra("addrbookid");
		id = getIntent().getStringExtra("id");
		added = getIntent().getStringExtra("added");
		uid = getIntent().getStringExtra("uid");

		// Handlers are built before startRequest, which passes getContactHandler to the request.
		initHandler();
		mToken = SettingUtil.getToken();
		initReceiver();
		initView();
		startRequest();
	}

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it; the
     * action strings must match the senders exactly.
     */
    private void initReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.Contacts.delete");
        intentFilter.addAction("action.Contacts.modeify");
        localBroadcastManager.registerReceiver(contactsInfoReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initReceiver so the receiver does not outlive the
        // activity.
        localBroadcastManager.unregisterReceiver(contactsInfoReceiver);
    }

    /**
     * Also called on every modify broadcast; each call sends a new request with the stored token
     * and id.
     */
    private void startRequest() {
        getContactRequest = new GetContactRequest(mToken, id);
        getContactRequest.request(getContactHandler);
    }

    private void initHandler() {
        getContactHandler = new HttpRequestHandler();
        getContactHandler.setOnHttpReuqestListener(new GetContactHttpListener());

        getInviteContentHandler = new HttpRequestHandler();
        getInviteContentHandler.setOnHttpReuqestListener(new GetInviteContentHttpListener());
    }

	private void initView() {
	    actionBar.setTitle(R.string.contactsdetails);
        if (!actionBar.isShowing()) {
            actionBar.show();
        }
        // The progress bar stays up until handler message 0 or a failed fetch hides it.
        showProgressBar(R.string.loading);

        text_contactsname = (TextView) findViewById(R.id.text_contactsname);
		button_invite = (Button) findViewById(R.id.button_invite);
		phoneListView = (ScollFixListView) findViewById(R.id.list_phone);
		emailListView = (ScollFixListView) findViewById(R.id.list_email);
		phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The number is read from the row's own text_phone view, and ACTION_DIAL only
                // opens the dialer with it filled in; no call is placed.
                TextView textView = (TextView)view.findViewById(R.id.text_phone);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.DIAL");
                intent.setData(Uri.parse("tel:"+textView.getText()));
                startActivity(intent);
            }
		    
		});
		
		// The two buttons are exclusive: "1" disables invite and enables sharing; any other value
		// does the reverse.
		if(added.equals("1")){
			button_invite.setEnabled(false);
		}else{
			button_invite.setBackgroundResource(R.drawable.style_button_green);
			button_invite.setTextColor(getResources().getColor(R.color.white));
			button_invite.setOnClickListener(new ButtonInviteListener());
		}
		
		button_other_share = (Button) findViewById(R.id.button_other_share);
		if(added.equals("1")){
			button_other_share.setBackgroundResource(R.drawable.style_button_green);
			button_other_share.setTextColor(getResources().getColor(R.color.white));
			button_other_share.setOnClickListener(new ButtonOtherShareListener());
		}else{
			button_other_share.setEnabled(false);
		}
	}
	
	class ButtonInviteListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The invite goes to the first phone entry, so at least one number is required before
			// the invite text is fetched.
			if(list_phone.size() == 0){
				Toast.makeText(ContactsDetailActivity.this, "请为联系人添加一个号码", Toast.LENGTH_SHORT).show();
			}else{
				GetInviteContentRequest getInviteContentRequest = new GetInviteContentRequest(mToken);
				getInviteContentRequest.request(getInviteContentHandler);
			}
			
		}
	}
	
	class ButtonOtherShareListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            // fullname is null if the button is pressed before the contact fetch has finished.
            bundle.putString("name", fullname);
            openActivity(ShareFileActivity.class, bundle);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_contactsdetails, menu);

		MenuItem Item = menu.findItem(R.id.menu_editcontacts);
		// The edit entry is a custom action view, so its button needs its own listener; its clicks
		// do not reach onOptionsItemSelected.
		Button btn_edit = (Button) MenuItemCompat.getActionView(Item)
				.findViewById(R.id.btn_edit);

		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("addrbookid", addrbookid);
				bundle.putString("id", id);
				bundle.putString("name", fullname);
				// The lists are passed as they are; the cast requires them to be ArrayList
				// instances at runtime.
				bundle.putParcelableArrayList("map_list_phone",
						(ArrayList) list_phone);
				bundle.putParcelableArrayList("map_list_email",
						(ArrayList) list_email);
				openActivity(ContactsEditActivity.class, bundle);

			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret;
		switch (item.getItemId()) {
		// The action bar home icon, set up as a back icon in onCreate, closes the screen.
		case android.R.id.home:
		    finish();
		    ret = true;
		    break;
		    
		default:
		    ret = super.onOptionsItemSelected(item);
		    break;
		}
		return ret;

	}

    /**
     * Created during field initialization on the UI thread, so handleMessage can touch the views;
     * only message 0 is acted on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    text_contactsname.setText(fullname);
                    listPhoneAdapter = new ContactsPhoneAdapter(
                            ContactsDetailActivity.this,list_phone,R.layout.item_list_phone);
                    listEmailAdapter = new ContactsEmailAdapter(
                            ContactsDetailActivity.this,list_email,R.layout.item_list_phone);
                    
                    phoneListView.setAdapter(listPhoneAdapter);
                    emailListView.setAdapter(listEmailAdapter);

                    hideProgressBar();
                    break;

                default:
                    break;
            }
        }
    };

	class GetContactHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(final JSONObject content) {
			Log.i("ContactsDetailActivity", "获取联系人信息成功");
			
			// Until the background parse finishes, both lists are empty; an invite tap in that
			// window shows the "add a number" toast.
			list_phone = new ArrayList<Map<String, Object>>();
			list_email = new ArrayList<Map<String, Object>>();

			// Parsing runs off the UI thread and writes the fields; message 0 then has the handler
			// bind them on the UI thread.
			new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();

					fullname = ContactsOperation.getFN(content);
					list_phone = ContactsOperation.getPhoneList(content);
					list_email = ContactsOperation.getEmailList(content);

					msg.what = 0;
					handler.sendMessage(msg);
				}
			}).start();
		}

		@Override
		public void onHttpRequestFail(String code) {
			// On failure the progress bar is hidden and the lists and name stay unbound.
			hideProgressBar();
		}

	}

	class GetInviteContentHttpListener implements HttpRequestHandler.OnHttpRequestListener{

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			Log.i("ContactsDetailActivity", "获取Url成功");
			// Stays null if "content" is missing; the SMS screen still opens, with a null body.
			String str_content = null;
			try {
				str_content = content.getString("content");
				Log.i("ContactsDetailActivity", "str_content-->"+str_content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Uses the "data" value of the first phone entry; ButtonInviteListener checked at
			// click time that the list was not empty.
			Uri uri = Uri.parse("smsto:"+list_phone.get(0).get("data"));
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", str_content);
			startActivity(it);
		}

		@Override
		public void onHttpRequestFail(String code) {
			showToast(R.string.get_invite_fail);
		}
		
	}
	
	private BroadcastReceiver contactsInfoReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action is ignored.
            if (action != null) {
                if (action.equals("action.Contacts.delete")) {
                    ContactsDetailActivity.this.finish();
                } else if (action.equals("action.Contacts.modeify")) {
                    startRequest();
                }
            }
        }
    };
}
