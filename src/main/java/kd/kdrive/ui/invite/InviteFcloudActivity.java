/*
 * Loads the user's contacts, sorts them on a worker thread and shows them in a pull-to-refresh
 * list with a letter sidebar and a search filter, then lets the user invite a contact to a group
 * or an organization. onCreate reads the token and the tid and gid extras and asks InviteModel for
 * contacts; the reply arrives in doFinishRequest, which hands the list to initAdapter, whose
 * thread posts message 0 so the handler builds the adapter on the main thread. An invite button
 * press records pos and sends a group invite when gid is set, otherwise an organization invite. A
 * successful invite marks pos in the adapter's selection map.
 */
package kd.kdrive.ui.invite;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kd.kdrive.R;
import kd.kdrive.adapter.InviteFcloudAdapter;
import kd.kdrive.config.UrlsE;
import kd.kdrive.enity.ContactsEnity;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.model.BaseModel;
import kd.kdrive.model.InviteModel;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.util.PingYinUtil;
import kd.kdrive.util.QuickSortUtil;
import kd.kdrive.view.CusViewDialogFragment;
import kd.kdrive.widget.SideBar;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFcloudActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, BaseModel.HttpDataDelegate{
	
	private PullToRefreshListView mPullRefreshListView;

	private ListView contactsListView;
	private EditText edit_search_contact;
	private SideBar sideBar;
	private TextView dialog;
	
	InviteFcloudAdapter contactsAdapter;
	
	/**
	 * Full contact list. Each GET_CONTACTS reply replaces it, and the sort thread then swaps in
	 * the sorted list. The adapter is built from it, and pos indexes into it.
	 */
	private ArrayList<ContactsEnity> contactsList = new ArrayList<ContactsEnity>();

	InviteModel inviteModel;
	
	private String mToken;
	/**
	 * Extras from the starting Intent. A non-null gid sends invites to that group; otherwise
	 * invites go to the organization tid.
	 */
	private String tid ,gid;
	
	
	//发送广播
	@Override
	public void sendLocalBroadCast(String action, Bundle pBundle) {
		super.sendLocalBroadCast(action, pBundle);
	}

	private static final String TAG = "InviteFcloudActivity";
	/**
	 * Place in contactsList of the contact whose invite button was pressed last. The success
	 * branches mark it, so a second press before the first reply arrives moves the mark to the
	 * newer contact.
	 */
	int pos = -1;
	LocalBroadcastManager mLocalBroadcastManager;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		
			switch (msg.what) {
			case 0:
				contactsAdapter = new InviteFcloudAdapter(InviteFcloudActivity.this, contactsList, R.layout.item_invitefcloud);
				contactsAdapter.setBtnOnClickListener(new InviteContactsListener());
				contactsListView.setAdapter(contactsAdapter);
				refreshComplete();
				hideProgressBar();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitefcloud);
		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.style_icon_back);
		getActionBar().setTitle(R.string.invite_from_kingdee);
		
		// 获取token
		mToken = SettingUtil.getToken();
		
		tid = getIntent().getStringExtra("tid");
		gid = getIntent().getStringExtra("gid");
		
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		//初始化
		inviteModel = new InviteModel(this);
		
		initView();
		
		// The progress bar stays up until handler message 0 or a GET_CONTACTS failure hides it.
		showProgressBar(R.string.loading);
		startRequest();
	}
	
	private HttpRequestHandler inviteHandler;
	private void initHandler(){
		inviteHandler = new HttpRequestHandler();
		inviteHandler.setOnHttpReuqestListener(new InviteHttpListener());
	}
	
	private void startRequest() {
		// The first load and every pull-to-refresh both go through this single request.
		inviteModel.getContactsRequest(mToken, "0");
	}
	
	private void initView(){

		sideBar = (SideBar) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.text_dialog);
		sideBar.setTextView(dialog);
	 
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_contacts);
		mPullRefreshListView.setOnRefreshListener(this);
		contactsListView = mPullRefreshListView.getRefreshableView();
		contactsListView.setOnItemClickListener(new ContactsListener());
		 
		edit_search_contact = (EditText) findViewById(R.id.edit_seach_contact);
		 
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// the list may not be loaded yet
				if (contactsAdapter == null) {
					return;
				}
				
				// A return of -1 means no contact sits under the touched letter, and the list is
				// not moved.
				int position = contactsAdapter.getPositionForSection(s.charAt(0));

                if (position != -1) {
                	contactsListView.setSelection(position + 1);
                }
			}
		});
		 
		edit_search_contact.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if (contactsAdapter != null) {
                    // Filtering changes the rows the adapter returns from getItem, which is why
                    // the invite button maps its row back into contactsList.
                    contactsAdapter.getFilter().filter(s.toString());
                }
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		contactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// The top row's position is read even while the list still moves, but it is used
				// only at idle.
				int position = contactsListView.getFirstVisiblePosition();

                // The sidebar follows the list only once scrolling stops. The first pinyin letter of
                // the top name is used; for example, pinyin "zhang" gives "Z".
                if (scrollState == SCROLL_STATE_IDLE && contactsAdapter != null) {
                	String b = PingYinUtil.getPingYin(((ContactsEnity) contactsAdapter.getItem(position)).getFullname()).toUpperCase().substring(0, 1);
                	sideBar.setSelection(b);
              
                }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
	
	}
	

	private void initAdapter(){
		// Sorting runs off the main thread so a long list doesn't freeze the UI. contactsList is
		// reassigned before message 0 is sent, so the handler sees the sorted list.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
		
				QuickSortUtil quicksort = new QuickSortUtil();
				quicksort.setList(contactsList);
				quicksort.quick();
				contactsList = quicksort.getList();
				
				msg.what = 0;
				handler.sendMessage(msg);
				
			}
		}).start();

	}
	
	class GetContactsHttpListener implements HttpRequestHandler.OnHttpRequestListener{

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			
			try {
				// The "contacts" field holds a JSON array as a string. Gson needs the TypeToken to
				// build an ArrayList of ContactsEnity, because the generic type is erased at
				// runtime. On a JSONException the old list is kept, and the sort below still runs.
				String str_ContactsList = content.getString("contacts");
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<ContactsEnity>>(){}.getType();  
				contactsList = gson.fromJson(str_ContactsList, listType);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Message msg = new Message();
			
					QuickSortUtil quicksort = new QuickSortUtil();
					quicksort.setList(contactsList);
					quicksort.quick();
					contactsList = quicksort.getList();
					
					msg.what = 0;
					handler.sendMessage(msg);
					
				}
			}).start();
			
		}

		@Override
		public void onHttpRequestFail(String code) {
			// Stops both spinners and tells the user the list failed to load.
			hideProgressBar();
			refreshComplete();
			showToast(R.string.list_fail);
		}
		
	}
	
	class InviteHttpListener implements HttpRequestHandler.OnHttpRequestListener{

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			showToast(R.string.invite_success);
			// Marks the contact pressed last, as recorded in pos by InviteContactsListener.
			contactsAdapter.getIsSelected().put(pos, true); 
			contactsAdapter.notifyDataSetChanged();
			
			Intent intent = new Intent();
			intent.setAction("action.Group.Refresh");		
			mLocalBroadcastManager.sendBroadcast(intent);
			
			
		}

		@Override
		public void onHttpRequestFail(String code) {
			showToast(R.string.invite_fail);	
		}
		
	}

	@Override
	public void doFinishRequest(UrlsE u) {
		// Dispatches on which request finished. The same model serves both the contact load and
		// the two invite kinds.
		switch (u) {
		case GET_CONTACTS:
			refreshComplete();
			// A null list skips sorting, and the current adapter stays in place.
			contactsList = inviteModel.getContactsList();
			if(contactsList != null){
				initAdapter();		
			}
			break;
	
		// Group invites also send a local "action.Group.Refresh" broadcast so receivers of that
		// action can reload. Organization invites do not send it.
		case INVITE_TO_GROUP:	//邀请成功
			showToast(R.string.invite_success);
			contactsAdapter.getIsSelected().put(pos, true); 
			contactsAdapter.notifyDataSetChanged();
			
			Intent intent = new Intent();
			intent.setAction("action.Group.Refresh");		
			mLocalBroadcastManager.sendBroadcast(intent);
			break;
			
		case INVITE_TO_ORGANIZE:	//邀请成功
			showToast(R.string.invite_success);
			contactsAdapter.getIsSelected().put(pos, true); 
			contactsAdapter.notifyDataSetChanged();
			
			break;
			
		default:
			break;
		}
	}

	@Override
	public void doFailRequest(UrlsE u, String code) {
		// Only a failed contact load clears the progress bar and refresh state. Invite failures
		// just show a toast.
		switch (u) {
		case GET_CONTACTS:
			hideProgressBar();
			refreshComplete();
			showToast(R.string.list_fail);
			break;
			
		case INVITE_TO_GROUP:
			showToast(R.string.invite_fail);
			break;
			
		case INVITE_TO_ORGANIZE:
			showToast(R.string.invite_fail);	
			break;
			
		default:
			break;
		}
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home icon set up in onCreate closes the screen. Returning true reports
		// the item as handled, and other items go to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}


	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getDataTask();
	}
	

	private void getDataTask(){
		
		// Waits 600 ms before reloading. The Handler belongs to the main looper, so startRequest
		// runs on the UI thread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				startRequest();
			}
		}, 600);

	}
	
	/**
	 * Waits one second on a background thread, then starts the contact request from that thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		
		
		@Override
		protected String[] doInBackground(Void... params) {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			startRequest();
			
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
		}

	}
	
	
	/**
	 * Asks for an email when the chosen contact has none. Empty input sends nothing. Otherwise the
	 * same gid-then-tid rule as the list button picks the invite type.
	 */
	private void showEditDialog() {

		View cusView = getLayoutInflater().inflate(R.layout.dialog_custom_edit, null);
		final EditText edit_email = (EditText) cusView.findViewById(R.id.edit_newdir);

		DialogFragment dialogFragment = CusViewDialogFragment.newInstance(cusView, getResources().getString(R.string.input_email), R.string.comfirm, new DialogInterface.OnClickListener() {


			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Reads the field at confirm time, so the text typed into the dialog is what gets
				// sent.
				if(!edit_email.getText().toString().equals("")){
					if(gid != null){
						//邀请到用户组
						inviteModel.inviteToGroupRequest(mToken, gid, edit_email.getText().toString());
					}else{
						//邀请到组织
						inviteModel.inviteToOrganizeRequest(mToken, tid, edit_email.getText().toString());
					}
				}
			}

		}, new DialogInterface.OnClickListener() {
	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
	
		});
		dialogFragment.show(getSupportFragmentManager(), "");

	}
	

	private void refreshComplete(){
		// Only ends a refresh that is running, so calling this after the first load, which was not
		// started by a pull, changes nothing.
		if(mPullRefreshListView.isRefreshing()){
			mPullRefreshListView.onRefreshComplete();
		}
	}

	class ContactsListener implements AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}
	}
	
	class InviteContactsListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The button's tag holds the row in the adapter's list, which a search filters; the
			// mark goes by the contact's place in the full contactsList.
			ContactsEnity contact = (ContactsEnity) contactsAdapter.getItem(Integer.parseInt(v.getTag().toString()));
			// Uses indexOf, so pos is -1 when the contact is not found in contactsList.
			pos = contactsList.indexOf(contact);
			String email = contact.getEmail();
			if(!email.equals("")){
				int index = email.indexOf("(+");
				if(index != -1){
					email = email.substring(0, index);
					Log.i(TAG, "email-->" + email);
				}
				
				// The same choice as in showEditDialog: a group when gid was passed in, otherwise
				// the organization tid.
				if(gid != null){
					//邀请到用户组
					inviteModel.inviteToGroupRequest(mToken, gid, email);
				}else{
					//邀请到组织
					inviteModel.inviteToOrganizeRequest(mToken, tid, email);
				}
			}else{
				// Contacts with an empty email fall back to a dialog where the address is typed by
				// hand.
				showEditDialog();
			}
		}
		
	}
}
