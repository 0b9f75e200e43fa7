/*
 * Shows the invite-people screen, where each button picks a way to invite others. The contact-book
 * and cloud buttons open other screens. The cloud button passes along the gid or tid this screen
 * was started with. The two share buttons first record a share media type and then request invite
 * content with the saved token. GetInviteContentHttpListener later hands that content, with the
 * recorded type, to the SocialShare SDK. Because share_type is read only when a response arrives,
 * the last share button tapped decides the target for every pending response.
 */
package kd.kdrive.ui.invite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;

import kd.kdrive.R;
import kd.kdrive.http.GetInviteContentRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteContactsActivity extends BaseActivity{
	
	private HttpRequestHandler getInviteContentHandler;
	GetInviteContentRequest getInviteContentRequest;
	/**
	 * Holds a MediaType name. Each share button sets it before its request, and the success
	 * callback reads it.
	 */
	private String share_type;
	/**
	 * Both come from the launching intent, and either may be null.
	 */
	private String gid,tid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitecontacts);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.style_icon_back);
		getActionBar().setTitle(R.string.invite_people);
		
		Intent intent = getIntent();
		gid=intent.getStringExtra("gid");
		tid=intent.getStringExtra("tid");
		
		initHandler();
	}
	
	private void initHandler()
	{
		getInviteContentHandler = new HttpRequestHandler();
		getInviteContentHandler.setOnHttpReuqestListener(new GetInviteContentHttpListener());
	}
	
	public void invite_faddrbooks(View v)
	{
		openActivity(InviteFaddrActivity.class);
	}
	
	public void invite_fsina(View v)
	{
		
	}
	
	/**
	 * Each tap sends a new request through the same handler, so two quick taps give two responses,
	 * each shared with the latest share_type.
	 */
	public void invite_fweixin(View v)
	{
		showProgressBar(R.string.getting_invitation_code);
		share_type=MediaType.WEIXIN.toString();
		getInviteContentRequest = new GetInviteContentRequest(SettingUtil.getToken());
		getInviteContentRequest.request(getInviteContentHandler);
	}
	
	public void invite_fweixintiming(View v)
	{
		showProgressBar(R.string.getting_invitation_code);
		share_type=MediaType.WEIXIN_TIMELINE.toString();
		getInviteContentRequest = new GetInviteContentRequest(SettingUtil.getToken());
		getInviteContentRequest.request(getInviteContentHandler);
		
	}
	
	/**
	 * gid takes precedence. Only one key is put, so if both are null the bundle holds "tid" with a
	 * null value.
	 */
	public void invite_fcloud(View v)
	{
		Bundle bundle = new Bundle();
		if(gid!=null)
		{
			bundle.putString("gid", gid);
		}
		else
		{
			bundle.putString("tid", tid);
		}
		openActivity(InviteFcloudActivity.class,bundle);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) 
		{
			// The action bar icon was made a home button in onCreate, so it closes this screen.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}
	
	class GetInviteContentHttpListener implements HttpRequestHandler.OnHttpRequestListener{

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			hideProgressBar();
			String str_content = null;
			String str_url = null;
			try
			{
				// If "url" is absent, the exception also skips reading "content", and the share
				// still goes ahead with both values null.
				str_url = content.getString("url");
				str_content = content.getString("content");
				Log.i("BaseActivity", "str_content-->"+str_content);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			ShareContent pageContent = new ShareContent();
	        pageContent.setTitle("");
	        pageContent.setContent(str_content);
	        pageContent.setImageUri(Uri.parse("http://cloud.vendor.example/download/kdrive_logo.png"));
	        pageContent.setLinkUrl(str_url);
	        // The client id is always looked up for MediaType.BAIDU, whichever share_type was
	        // chosen.
	        String clientID = SocialConfig.getInstance(InviteContactsActivity.this).getClientId(MediaType.BAIDU);
	        SocialShare.getInstance(InviteContactsActivity.this, clientID).share(pageContent, share_type, null);
		}

		@Override
		public void onHttpRequestFail(String code) {
			// The failure code is ignored; the user only sees a toast.
			hideProgressBar();
			showToast(R.string.get_invite_fail);
		}
		
	}

}
