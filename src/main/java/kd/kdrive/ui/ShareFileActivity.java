/*
 * Lists one user's file shares in a pull-to-refresh list, paged 20 at a time, and lets the viewer
 * download a share or cancel it. Requests go through MyShareModel, which reports back through
 * doFinishRequest and doFailRequest; those callbacks refill the adapter or apply a deletion. The
 * start offset is shared by the refresh callbacks, the fail handler and the delete handler:
 * pull-down resets it to 0, pull-up adds limit, a failed pull-up takes limit back, and each
 * cancelled share takes one back. The adapter is built on the first loaded page and is only
 * notified after that.
 */
package kd.kdrive.ui;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import kd.kdrive.R;
import kd.kdrive.adapter.MyShareFileAdapter;
import kd.kdrive.config.UrlsE;
import kd.kdrive.enity.MyShareFileEnity;
import kd.kdrive.model.BaseModel;
import kd.kdrive.model.MyShareModel;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.util.DownFileTool;
import kd.kdrive.view.AlertDialogFragment;
import kd.kdrive.widget.slideexpandable.SlideExpandableListAdapter;

public class ShareFileActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, BaseModel.HttpDataDelegate {

	private static final String TAG = "ShareFileActivity";

	// 返回按钮
	private ImageButton button_back;

	// 头像
	private ImageView img_my;

	// 分享的文件数目
	private int fileCount;

	private TextView text_fileCount;
	// 名字
	private TextView text_name;

	private int fileListPosition;

	// 请求Token
	private String mToken, uid, name;

	private ArrayList<MyShareFileEnity> myShareList;

	// 下拉刷新
	private PullToRefreshListView mPullRefreshListView;

	private ListView myShareListView;

	private MyShareFileAdapter fileAdapter;

	private ImageLoader mImageLoader;

	private int start = 0;
	private static final int limit = 20;

	private MyShareModel myShareModel;

	/**
	 * True when the uid extra is empty; it is only handed to MyShareFileAdapter at construction.
	 */
	private Boolean isUid;

	// 头像
	private String avatar;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_myshare);

		ActionBar actionBar = getActionBar();
		actionBar.hide();
		Intent intent = getIntent();

		uid = intent.getStringExtra("uid");
		name = intent.getStringExtra("name");
		avatar = intent.getStringExtra("avatar");

		mToken = SettingUtil.getToken();
		mImageLoader = ImageLoader.getInstance();

		myShareModel = new MyShareModel(this);
		options = new DisplayImageOptions.Builder().cacheInMemory(false).build();

		// uid and name are read from the intent and compared with equals, so the launcher must
		// supply both; empty strings select the own-share header in initView.
		if (uid.equals("")) {

			isUid = true;

		} else {

			isUid = false;

		}

		initView();

		startRequest();

	}

	private void initView() {

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_myshare);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		myShareListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(myShareListView);

		// Shows the refresh indicator at once, to match the first request that onCreate sends
		// through startRequest; onLoad clears it when the answer arrives.
		mPullRefreshListView.setRefreshing();

		button_back = (ImageButton) findViewById(R.id.button_back);
		text_fileCount = (TextView) findViewById(R.id.text_filecount);
		text_name = (TextView) findViewById(R.id.text_name);
		img_my = (ImageView) findViewById(R.id.img_my);

		// An empty name shows the viewer's own title and the avatar stored in SettingUtil;
		// otherwise the passed name and avatar URL are shown.
		if (name.equals("")) {
			text_name.setText(R.string.myshare);
			mImageLoader.displayImage(SettingUtil.getAvatar(), img_my, options);
		} else {
			text_name.setText(name + "的分享");
			mImageLoader.displayImage(avatar, img_my, options);
		}
		button_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareFileActivity.this.finish();
			}
		});

		myShareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions run one ahead of myShareList indices here, so the share for row 3
				// is myShareList.get(2). Only shares with status 1 open their expandable panel,
				// which is done by clicking the row's toggle button.
				if (myShareList.get(position - 1).getShare_status() == 1) {
					View view1 = view.findViewById(R.id.expandable_toggle_button);
					view1.performClick();
				}
			}
		});
	}

	private void startRequest() {

		// Asks for limit shares starting at offset start; the answer arrives in doFinishRequest or
		// doFailRequest as GET_SHARE_LIST.
		myShareModel.getShareListRequest(mToken, uid, start, limit);

	}

	@Override
	public void doFinishRequest(final UrlsE url) {
		switch (url) {
		case GET_SHARE_LIST:

			onLoad();
			// The model's list and total replace the activity's fields; initAdapter then shows
			// them and decides whether pull-up stays on.
			myShareList = myShareModel.getShareList();
			fileCount = myShareModel.getFileAllCount();
			initAdapter();
			break;
		case DEL_SHARE:

			hideProgressBar();
			// Folds the open row whose cancel button started the deletion, before that row is
			// removed.
			slieExpandAdapter.collapseLastOpen();
			// fileListPosition was set when the delete was confirmed. Only the last confirmed
			// deletion is tracked. The next page starts one share earlier.
			myShareList.remove(fileListPosition);
			fileAdapter.notifyDataSetChanged();
			start--;
			fileCount--;
			// For example, a total of 12 becomes 11, and the header shows the filecount label
			// followed by that number.
			text_fileCount.setText(getResources().getString(R.string.filecount) + String.valueOf(fileCount));
			break;
		default:
			break;

		}
	}

	@Override
	public void doFailRequest(final UrlsE url, final String code) {
		switch (url) {
		case GET_SHARE_LIST:
			// A failed pull-up gives its page back, so the next pull-up asks for it again.
			if (!myShareModel.getIsRefreshing()) {
				start -= limit;
			}
			onLoad();
			Toast.makeText(this, R.string.list_fail, Toast.LENGTH_SHORT).show();
			break;
		case DEL_SHARE:

			hideProgressBar();
			slieExpandAdapter.collapseLastOpen();
			Toast.makeText(this, R.string.delete_fail, Toast.LENGTH_SHORT)
					.show();
			break;

		default:
			break;
		}

	}

	private void initAdapter() {

		if (fileAdapter == null) {

			fileAdapter = new MyShareFileAdapter(this, myShareList,
					R.layout.item_myshare_filelist, isUid);
			fileAdapter.setOnClickListener(new ButtonClickListener());
			slieExpandAdapter = new SlideExpandableListAdapter(fileAdapter,
					R.id.expandable_toggle_button, R.id.expandable);

			myShareListView.setAdapter(slieExpandAdapter);
			View footView = LayoutInflater.from(this).inflate(
					R.layout.layout_foot_myshare, null);
			// Added only on the first load; passing false keeps the footer from being selectable.
			myShareListView.addFooterView(footView, null, false);

		} else {

			fileAdapter.notifyDataSetChanged();

		}

		text_fileCount.setText(getResources().getString(R.string.filecount)
				+ String.valueOf(fileCount));

		// Pull-up is turned off once every share counted by the server is in the list. With 20
		// loaded of 20, only pull-down remains; with 20 of 35, both directions work.
		if (myShareList.size() >= fileCount) {

			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {

			mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The button's tag holds the share's index in myShareList as text, used directly
			// without the row offset of the item click.
			int position = Integer.valueOf(v.getTag().toString());
			switch (v.getId()) {
			case R.id.button_download:
				DownFileTool downFileTool = new DownFileTool(
						ShareFileActivity.this, mToken,
						myShareList.get(position).getName(), myShareList
								.get(position).getFile_id(), myShareList.get(
								position).getMtime(), myShareList.get(position)
								.getSkey(), "1", String
								.valueOf(myShareList.get(position).getSize()),
						myShareList.get(position).getShare_id(), null);

				downFileTool.downloadFile(1);

				break;
			case R.id.button_cancel_share:

				DialogFragment dialogFragment = AlertDialogFragment.newInstance(
						ShareFileActivity.this, R.string.delete_file,
						R.string.text_delete_file,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Stored only when the user confirms, so that doFinishRequest
								// knows which row to drop once DEL_SHARE succeeds.
								fileListPosition = position;
								showProgressBar(R.string.deleting);
								myShareModel.delShareFileRequest(mToken,
										myShareList.get(position).getShare_id());

							}
						}, new DialogInterface.OnClickListener() {
							// The negative button does nothing; the dialog just closes.
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						});
				dialogFragment.show(getSupportFragmentManager(), null);
				break;
			default:
				break;

			}

		}

	}

	SlideExpandableListAdapter slieExpandAdapter;
	DisplayImageOptions options;

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The model's refreshing flag lets doFailRequest tell a failed pull-down from a failed
		// pull-up.
		myShareModel.setRefreshing(true);
		start = 0;
		getDataTask();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Steps on by the page size, from an offset that each cancelled share took back by one.
		start += limit;
		getDataTask();
	}

	private void getDataTask() {

		// The request is posted 600 ms later on a Handler of the calling thread. start is read
		// when the Runnable runs, not when it is posted.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				myShareModel.getShareListRequest(mToken, uid, start, limit);
			}
		}, 600);

	}

	private void onLoad() {

		// Ends the pull-to-refresh animation in either direction, after success or failure.
		mPullRefreshListView.onRefreshComplete();

	}

	private class GetDataTask extends
			AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			startRequest();

			super.onPostExecute(result);
		}
	}
}
