/*
 * Lists the device's contacts so one can be invited by SMS. Contacts are read on a background
 * thread, and the list is built on the main thread after a message arrives. The search box filters
 * through the adapter's own filter. Tapping a row's invite button records its row in pos and
 * requests invite content with the token read at creation. The success callback then opens the SMS
 * composer addressed to that row's first mobile number, with the content as the body. pos and
 * infoList are the state shared between these steps.
 */
package kd.kdrive.ui.invite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kd.kdrive.R;
import kd.kdrive.adapter.InviteFaddrAdapter;
import kd.kdrive.http.GetInviteContentRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.util.PingYinUtil;
import kd.kdrive.vcard.ContactHandler;
import kd.kdrive.vcard.ContactInfo;
import kd.kdrive.widget.ButtonList;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFaddrActivity extends BaseActivity{
	
	public static final String TAG="InviteFaddrActivity";
	private EditText edit_search_contacts;
	private ListView contactsListView;
	private InviteFaddrAdapter inviteFaddrAdapter;
	/**
	 * The background thread in initList writes this list. The main thread reads it only after
	 * message 0 arrives.
	 */
	List<ContactInfo> infoList;
	/**
	 * Row (in the adapter's list, which a search filters) of the contact whose invite button was
	 * tapped last. It is read when the invite content arrives.
	 */
	int pos;
	private HttpRequestHandler getInviteContentHandler;
	/**
	 * Read once in onCreate, so a token changed while this screen is open is not used.
	 */
	private String mToken;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitefaddr);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.style_icon_back);
		getActionBar().setTitle(R.string.invite_addrbooks_people);
		mToken=SettingUtil.getToken();
		
		initHandler();
		initView();
		initList();
	}
	
	private void initHandler()
	{
		getInviteContentHandler = new HttpRequestHandler();
		getInviteContentHandler.setOnHttpReuqestListener(new GetInviteContentHttpListener());
	}
	
	private void initView()
	{
		edit_search_contacts=(EditText)findViewById(R.id.edit_search_contacts);
		contactsListView=(ListView)findViewById(R.id.list_addrbooks_contacts);
		
		edit_search_contacts.addTextChangedListener(new TextWatcher()
		{
			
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
				// Until the contacts finish loading the adapter is null, so text typed before then
				// filters nothing, even after the list appears.
				if(inviteFaddrAdapter!=null)
				{
					inviteFaddrAdapter.getFilter().filter(s.toString());
				}
			}
		});
	}
	
	private void updateLayout(List<ContactInfo> list)
	{
		if (inviteFaddrAdapter!=null) 
		{
			inviteFaddrAdapter.updateListView(list);
		}
		
	}
	
	private List<ContactInfo> searchItem(String name)
	{
		List<ContactInfo> mSearchList = new ArrayList<ContactInfo>();
		for (int i = 0; i < infoList.size(); i++)
		{
			int index_pinyin = PingYinUtil.getPingYin(infoList.get(i).getName()).toUpperCase().indexOf(name.toUpperCase());
			
			int index_hanzi = infoList.get(i).getName().indexOf(name);
			
			if (index_pinyin != -1) 
			{
				mSearchList.add(infoList.get(i));
			}
			else if(index_hanzi != -1)
			{
				mSearchList.add(infoList.get(i));
			}
		}
		return mSearchList;
	}
	
	private void initList()
	{
		showProgressBar(R.string.loading);
	        // Reading the contacts runs off the main thread, and the progress bar stays up until
	        // the handler builds the list.
	        new Thread(new Runnable()
	        {
                @Override
                public void run()
                {
                	Message msg = new Message();
                    ContactHandler contactHandler = ContactHandler.getInstance();
                    // The list is assigned before sendMessage, so the handler sees it when it
                    // builds the adapter.
                    infoList=contactHandler.getContacts(InviteFaddrActivity.this);
                    msg.what=0;
                    handler.sendMessage(msg);
                }
	        }).start();
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}
	
	/**
	 * Created during field initialization on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	Handler handler=new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 0:
				{
					// The adapter exists only from here on, so search and invite buttons work only
					// once this message is handled.
					inviteFaddrAdapter = new InviteFaddrAdapter(InviteFaddrActivity.this,infoList,R.layout.item_invitefaddrbooks);
					inviteFaddrAdapter.setBtnOnClickListener(new BtnOnClickListener());
					contactsListView.setAdapter(inviteFaddrAdapter);
					hideProgressBar();
					break;
				}
				default:
					break;
			}
			
		}
	};
	
	class BtnOnClickListener implements View.OnClickListener
	{
		

		@Override
		public void onClick(View v) {
			showProgressBar(R.string.getting_invitation_code);
			ButtonList btnv = (ButtonList) v;
			// The index refers to the adapter's current rows, not to infoList, because a search
			// reorders and shrinks those rows.
			pos = btnv.getIndex();
			
			// A second tap before the response overwrites pos, so every pending response then uses
			// the last tapped row.
			GetInviteContentRequest getInviteContentRequest = new GetInviteContentRequest(mToken);
			getInviteContentRequest.request(getInviteContentHandler);
		}
	}
	
	class GetInviteContentHttpListener implements HttpRequestHandler.OnHttpRequestListener{

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			hideProgressBar();
			Log.i(TAG, "获取Url成功");
			String str_content = null;
			try
			{
				str_content = content.getString("content");
				Log.i(TAG, "str_content-->"+str_content);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			// The row is looked up again when the response arrives. If the search text changed
			// since the tap, a different contact may be at pos.
			List<ContactInfo.PhoneInfo> numberList = ((ContactInfo) inviteFaddrAdapter.getItem(pos)).getPhoneList();
			String phoneNUM="";
			if (numberList!=null) 
			{
				for(ContactInfo.PhoneInfo phoneInfo:numberList)
				{
					// The first mobile phone is used. If none matches, phoneNUM stays empty and
					// "smsto:" opens the SMS composer with no recipient.
					if(phoneInfo.type == Phone.TYPE_MOBILE)//手机
					{
						phoneNUM=phoneInfo.number;
						break;
					}
				}
			}
			Uri uri=Uri.parse("smsto:"+phoneNUM);
			Intent it=new Intent(Intent.ACTION_SENDTO,uri);
			// "sms_body" pre-fills the message text. If "content" was missing, the body is null.
			it.putExtra("sms_body", str_content);
			startActivity(it);
		}

		@Override
		public void onHttpRequestFail(String code) {
			// The failure code is ignored, and no SMS composer is opened.
			hideProgressBar();
			showToast(R.string.get_invite_fail);
		}
		
	}

}
