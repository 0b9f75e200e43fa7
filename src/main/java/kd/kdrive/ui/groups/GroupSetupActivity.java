/*
 * Shows a group's current avatar and lets the user replace it with an image picked on the device,
 * or open the screen for setting admins. onCreate reads the group id and avatar URL from the
 * launching intent and builds the HTTP handler before binding the view. Tapping the avatar row
 * runs showImgChooser. Its result reaches onActivityResult, which resolves a file path and sends
 * it through updateGroupInfoRequest. On success the listener shows the avatar from the reply and
 * broadcasts action.Group.Refresh so GroupsInfoActivity reloads.
 */
package kd.kdrive.ui.groups;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import kd.kdrive.R;
import kd.kdrive.http.api.HttpClientAPI;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSetupActivity extends BaseActivity {

	/**
	 * Request code given to the chooser and checked in onActivityResult; the two only need to
	 * match.
	 */
	private static final int REQUEST_IMG = 2510;
	private static final String TAG = "GroupSetupActivity";
	private ImageView img_group;
	private String avatar;
	private String gid;
	private String mToken;
	/**
	 * Local broadcaster used after a successful upload to tell other screens in this app that the
	 * group changed.
	 */
	LocalBroadcastManager mLocalBroadcastManager;
	private HttpRequestHandler groupAvatarHandler;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupsetup);
		Intent intent = this.getIntent();
		getActionBar().setTitle(R.string.groups_setup);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.style_icon_back);
		mToken = SettingUtil.getToken();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		gid = intent.getStringExtra("gid");
		avatar = intent.getStringExtra("avatar");
		// Images shown with these options are not kept in the loader's memory cache.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(false).build();
		// The handler is created before any request can be sent, and initView runs after
		// setContentView so findViewById can find the image view.
		initHandler();
		initView();
	}
	private void initHandler() {
		groupAvatarHandler = new HttpRequestHandler();
		groupAvatarHandler.setOnHttpReuqestListener(new GroupAvatarHttpListener());
	}
	private void initView(){
		img_group = (ImageView) findViewById(R.id.img_group);
		// The avatar extra may be absent, since GroupsInfoActivity only adds it when it has group
		// info; then nothing is loaded.
		if(avatar != null){
			mImageLoader.displayImage(avatar, img_group, options);
		}
	}

	public void setGroupAvatar(View v) {
		// set avatar
		showImgChooser();
	}

	public void setGroupAdmin(View v) {
		//set admin
		Bundle bundle = new Bundle();
		bundle.putString("gid", gid);
		openActivity(SetAdminActivity.class, bundle);
	}

	private void showImgChooser() {
		Intent intent = new Intent();
		intent.setType("image/*");// 设置文件类型
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			// If no app can serve the picker, ActivityNotFoundException is caught and nothing
			// happens.
			startActivityForResult(
					Intent.createChooser(intent, "请选择一个要上传的文件"),
					REQUEST_IMG);
		} catch (ActivityNotFoundException ex) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_CANCELED counts as a picked image.
		if (requestCode == REQUEST_IMG && resultCode != RESULT_CANCELED) {
			// Tries to resolve the picked content URI to a file path; when that gives null, falls
			// back to FileUtils.getFile on the same URI.
			String filePath = FileUtils
					.getRealPathFromURI(this, data.getData());
			if (filePath == null) {
				File f = FileUtils.getFile(data.getData());
				filePath = f.getPath();
			}
			Log.i(TAG, "filePath-->" + filePath);
			// Null is passed for the three arguments before the path, so besides token and gid
			// only the image path carries a value.
			HttpClientAPI.updateGroupInfoRequest(groupAvatarHandler, mToken, gid, null, null,null, filePath);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	class GroupAvatarHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {

			Log.i(TAG, "content-->" + content);
			showToast(R.string.setup_img_success);
			// If the reply lacks team or avatar, the exception is printed and avatar stays null,
			// which is still passed to the loader.
			String avatar = null;
			try {
				JSONObject group = content.getJSONObject("team");
				avatar = group.getString("avatar");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mImageLoader.displayImage(avatar, img_group,options);			
			Intent intent = new Intent();
			// GroupsInfoActivity registers for this action and reloads both the group info and the
			// member avatars.
			intent.setAction("action.Group.Refresh");
			mLocalBroadcastManager.sendBroadcast(intent);
		}

		@Override
		public void onHttpRequestFail(String code) {

			Log.i(TAG, "code-->" + code);
			showToast(R.string.setup_img_fail);
		}

	}
}
