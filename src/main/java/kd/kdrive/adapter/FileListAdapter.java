/*
 * Binds cloud file entries to expandable rows whose buttons share, download, rename or delete the
 * entry at that row. The share button opens a four-item list dialog: the first two choices request
 * a share URL and, when it arrives, open the Baidu social share panel or send the URL to an
 * external QR encoder; the third shares to an organization; the fourth opens UtilActivity. One
 * handler receives every URL response, so its listener relies on util_tag and fileListPosition
 * written by the most recent click. Rename and delete send requests through handlers passed in via
 * setReNameHandler and setDelFileHandler, which must be set before those buttons are used.
 */
package kd.kdrive.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

import kd.kdrive.R;
import kd.kdrive.enity.CloudFileEnity;
import kd.kdrive.http.AddShareRequest;
import kd.kdrive.http.DelFileRequest;
import kd.kdrive.http.GetQRURLRequest;
import kd.kdrive.http.ReNameRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.UtilActivity;
import kd.kdrive.util.DownFileTool;
import kd.kdrive.util.FileUtils;
import kd.kdrive.util.TimeUtil;
import kd.kdrive.util.UIHelper;
import kd.kdrive.view.CusViewDialogFragment;
import kd.kdrive.view.ListDialogFragment;

import org.json.JSONObject;

public class FileListAdapter extends BaseAdapter {
	private final static String TAG = "FileListAdapter";

	private TextView tv_fileCount;

	private Context context;
	private Fragment fragment;

	private int layloutResource;

	/**
	 * Position of the row whose share button was last tapped; the URL listener reads it to build
	 * the share title and text, so a second share tap before the response arrives changes which
	 * file name is used.
	 */
	private int fileListPosition;

	/**
	 * Handed to the social share panel to receive its outcome; it stays null unless
	 * setiBaiduListener is called.
	 */
	private IBaiduListener iBaiduListener;
	/**
	 * 获取分享链接
	 */
	private GetQRURLRequest mGetQRURLRequest;
	/**
	 * One handler serves both the QR and the social choice; its listener tells them apart only by
	 * util_tag at the moment the response arrives.
	 */
	private HttpRequestHandler mGetQRURLHandler;
	class GetQRURLHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			Log.i(TAG, "获取URL成功");
			UIHelper.hideProgressBar();
			// mUrl stays null when description is not exactly "get url ok" or when a key is
			// missing (the exception is only printed), and that null is still passed on to the QR
			// intent or the share content below.
			String mUrl = null;
			try {
				if (content.getString("description").equals("get url ok")) {
					mUrl = content.getString("url");
					Log.e("QR Encode",mUrl );
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// util_tag was written by the share-type click: 1 sends the URL to the QR encoder, any
			// other value builds the social share.
			if (util_tag == 1) {
				createQrCode(mUrl);
			} else {
				pageContent = new ShareContent();
				pageContent.setTitle(data.get(fileListPosition).getName());
				pageContent.setContent("我通过#示例云盘#给你分享了一个文件《"
						+ data.get(fileListPosition).getName() + "》戳这里");
				pageContent.setLinkUrl(mUrl);
				pageContent.setImageUri(Uri
						.parse("http://cloud.example/download/kdrive_logo.png"));
				page_share_theme_style();
			}
		}

		@Override
		public void onHttpRequestFail(String code) {
			// Hides the progress bar shown by the social-share choice; the QR choice never showed
			// one.
			UIHelper.hideProgressBar();
			Toast.makeText(context, R.string.get_url_fail, Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * 分享至组织
	 */
	private HttpRequestHandler mAddShareHandler;

	/**
	 * Reports the organization-share result only as a toast; the response body is not read.
	 */
	private class AddShareHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			Log.i(TAG, "分享成功");
			Toast.makeText(context, R.string.share_success, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onHttpRequestFail(String code) {
			Toast.makeText(context, R.string.share_fail, Toast.LENGTH_SHORT)
					.show();
		}

	}

	private DelFileRequest mDelFileRequest;
	private HttpRequestHandler mDelFileHandler;
	private ReNameRequest mReNameRequest;
	private HttpRequestHandler mReNameHandler;

	/**
	 * Read once in the full constructor, so a token saved to SettingUtil later is not picked up by
	 * this adapter.
	 */
	private String mToken;

	/**
	 * Sent with every delete request; stays the empty string until setPath is called.
	 */
	private String path = "";
	private String folder;
	private ShareContent pageContent;

	public FileListAdapter() {
	}

	/**
	 * Handles the share-type dialog; which is the index into the four options built in the share
	 * button's click handler, in that same order.
	 */
	class ShareTypeOnClickListener implements
			android.content.DialogInterface.OnClickListener {
		/**
		 * Row position captured when the dialog was built, used for the file id, mtime and skey of
		 * the request.
		 */
		int positon = 0;

		public ShareTypeOnClickListener(int pos) {
			positon = pos;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Bundle bundle = new Bundle();
			switch (which) {
			case 0:
				// Written before the request is sent because the single URL listener branches on
				// it when the response arrives.
				util_tag = 0;
				dialogFragment.dismiss();
				mGetQRURLRequest = new GetQRURLRequest(mToken, "1",
						data.get(positon).getFile_id(), data.get(positon)
								.getMtime(), data.get(positon).getSkey());
				mGetQRURLRequest.request(mGetQRURLHandler);
				UIHelper.showProgressBar(context, R.string.loading);
				break;
			case 1:
				// Unlike case 0, this path shows no progress bar.
				util_tag = 1;
				dialogFragment.dismiss();
				mGetQRURLRequest = new GetQRURLRequest(mToken, "1",
						data.get(positon).getFile_id(), data.get(positon)
								.getMtime(), data.get(positon).getSkey());
				mGetQRURLRequest.request(mGetQRURLHandler);
				break;
			case 2:
				// Shares to the team id held in SettingUtil; no progress bar is shown, and the
				// dialog is dismissed after the request is sent.
				AddShareRequest mAddShareRequest = new AddShareRequest(mToken,
						"1", data.get(positon).getFile_id(),
						SettingUtil.getTid());
				mAddShareRequest.request(mAddShareHandler);
				dialogFragment.dismiss();
				break;
			case 3:
				// The fourth option is handed to UtilActivity with util_type 3, type "2" and the
				// file id in the extras.
				Intent intent = new Intent(context, UtilActivity.class);
				bundle.putInt("util_type", 3);
				bundle.putString("type", "2");
				bundle.putString("fileid", data.get(positon).getFile_id());
				intent.putExtras(bundle);
				context.startActivity(intent);
				dialogFragment.dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 初始化文件夹和文件数量
	 */
	public void initFileCount() {
		// Counts folders from the head of the list and, at the first non-folder, sets fileCount to
		// the remaining entries and stops, so it relies on folders being listed before files.
		// Example: dir, dir, file, file, file gives folderCount 2 and fileCount 5 - 2 = 3; a list
		// of only folders never reaches the else, so fileCount keeps its previous value.
		for (int i = 0; i < getCount(); i++) {

			if (data.get(i).getDir() == 1) {
				folderCount++;
			} else {
				fileCount = getCount() - getFolderCount();
				break;
			}

		}
	}

	/**
	 * 初始化HttpRequestHandler
	 */
	private void initHandler() {
		// Only the URL and organization-share handlers are created here; the delete and rename
		// handlers come from the caller's setters.
		mGetQRURLHandler = new HttpRequestHandler();
		mGetQRURLHandler.setOnHttpReuqestListener(new GetQRURLHttpListener());
		mAddShareHandler = new HttpRequestHandler();
		mAddShareHandler.setOnHttpReuqestListener(new AddShareHttpListener());

	}

	/**
	 * context must be an Activity for the social share panel, and fragment supplies the
	 * FragmentManager for the share and rename dialogs.
	 */
	public FileListAdapter(Context context, Fragment fragment,
			List<CloudFileEnity> data, int resource) {
		this.context = context;
		this.data = data;
		this.layloutResource = resource;
		this.fragment = fragment;
		initHandler();

		mToken = SettingUtil.getToken();

	}

	/**
	 * 0 selects the social share panel and 1 the QR encoder when the URL response arrives.
	 */
	private int util_tag;

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setTvfileCount(TextView tv_fileCount) {
		this.tv_fileCount = tv_fileCount;
	}

	public void setDelFileHandler(HttpRequestHandler mDelFileHandler) {
		this.mDelFileHandler = mDelFileHandler;
	}

	public void setReNameHandler(HttpRequestHandler mReNameHandler) {
		this.mReNameHandler = mReNameHandler;
	}

	public void setiBaiduListener(IBaiduListener iBaiduListener) {
		this.iBaiduListener = iBaiduListener;
	}

	@Override
	public int getCount() {
		return data.size();

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	
	private DialogFragment dialogFragment;

	private int tag = -1;

	/**
	 * Filled by initFileCount and read back through getFolderCount.
	 */
	private int folderCount = 0;

	private int fileCount = 0;

	/**
	 * 设置点击的tag
	 * 
	 * @param mTag
	 */
	public void setTag(int mTag) {
		tag = mTag;
	}
	
	public int getFolderCount() {
		return folderCount;
	}

	public int getFileCount() {
		return fileCount;
	}

	/**
	 * Every bind re-attaches all four button listeners, each capturing this call's final position,
	 * so a recycled row acts on the item it now shows rather than the one it showed before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layloutResource, null);
			viewHolder = new ViewHolder();

			viewHolder.fileiconImageView = (ImageView) convertView
					.findViewById(R.id.fileicon);
			viewHolder.filenameTextView = (TextView) convertView
					.findViewById(R.id.filename);
			viewHolder.filesizetTextView = (TextView) convertView
					.findViewById(R.id.filesize);
			viewHolder.createtimeTextView = (TextView) convertView
					.findViewById(R.id.createtime);

			viewHolder.button_expandable_toggle = (Button) convertView
					.findViewById(R.id.expandable_toggle_button);
			viewHolder.button_share = (Button) convertView
					.findViewById(R.id.button_share);
			viewHolder.button_download = (Button) convertView
					.findViewById(R.id.button_download);
			viewHolder.button_rename = (Button) convertView
					.findViewById(R.id.button_rename);
			viewHolder.button_delete = (Button) convertView
					.findViewById(R.id.button_delete);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.fileiconImageView.setBackgroundColor(Color.TRANSPARENT);
		viewHolder.filenameTextView.setText(data.get(position).getName());
		// Folder rows hide and disable the expand toggle, so only files show the share, download,
		// rename and delete actions; a recycled row takes it back for a file.
		if (data.get(position).getDir() == 1) {
			viewHolder.button_expandable_toggle.setEnabled(false);
			viewHolder.button_expandable_toggle.setFocusable(false);
			viewHolder.button_expandable_toggle
					.setVisibility(View.INVISIBLE);
			viewHolder.filesizetTextView.setText("");
			viewHolder.fileiconImageView
					.setImageResource(R.drawable.icon_file_folder);
		} else {
			viewHolder.button_expandable_toggle.setEnabled(true);
			viewHolder.button_expandable_toggle
					.setVisibility(View.VISIBLE);
			viewHolder.filesizetTextView.setText(FileUtils
					.getFileSizeUnit(data.get(position).getSize()));
			viewHolder.fileiconImageView.setImageResource(FileUtils
					.getFileIcon(data.get(position).getExt()));
		}
		viewHolder.createtimeTextView.setText(TimeUtil.getStrTime(data.get(
				position).getMtime().toString()));

		// Sharing is asynchronous, so the position is recorded in fileListPosition for the URL
		// listener as well as passed to the dialog listener.
		viewHolder.button_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fileListPosition = position;
				ArrayList<String> mShareTypeList = new ArrayList<String>();
				mShareTypeList.add(context.getResources().getString(
						R.string.social_share));
				mShareTypeList.add(context.getResources().getString(
						R.string.code_share));
				mShareTypeList.add(context.getResources().getString(
						R.string.organization_share));
				mShareTypeList.add(context.getResources().getString(
						R.string.groups_share));
				// The dialog is kept in the shared dialogFragment field because
				// ShareTypeOnClickListener dismisses it through that field.
				dialogFragment = ListDialogFragment.newInstance(context
						.getResources().getString(
								R.string.choose_share_type), mShareTypeList,
						new ShareTypeOnClickListener(position));
				dialogFragment.show(fragment.getFragmentManager(), "0");
			}
		});

		viewHolder.button_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the download at once, with no confirmation dialog, identifying the file
				// by name, id, mtime and skey and passing its size as a string.
				DownFileTool mDownFileTool = new DownFileTool(context, mToken,
						data.get(position).getName(), data.get(position)
								.getFile_id(), data.get(position).getMtime(),
						data.get(position).getSkey(), "0",
						data.get(position).getSize() + "", null, null);
				mDownFileTool.downloadFile(0);
			}
		});

		viewHolder.button_rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View cusView = inflater.inflate(R.layout.dialog_custom_edit,
						null);
				final EditText edit_newFileName = (EditText) cusView
						.findViewById(R.id.edit_newdir);
				// Prefilled with the current name, so confirming without editing matches the old
				// name and sends nothing.
				edit_newFileName.setText(data.get(position).getName());

				dialogFragment = CusViewDialogFragment.newInstance(cusView,
						context.getResources().getString(R.string.new_file_name), R.string.comfirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// A request is sent only when the new name is non-empty and
								// differs from the current one. It identifies the file by its
								// folder (pid) and old name, not by file id.
								if (!edit_newFileName.getText().toString()
										.equals("")) {
									if (!edit_newFileName.getText().toString()
											.equals(data.get(position).getName())) {
										mReNameRequest = new ReNameRequest(
												mToken,
												data.get(position).getPid(),
												data.get(position).getName(),
												edit_newFileName.getText()
														.toString());
										mReNameRequest.request(mReNameHandler);
									}
								}
							}
							
						},
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				dialogFragment.show(fragment.getFragmentManager(),
						"new_file_name");
			}
		});

		viewHolder.button_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.delete_file)
						.setMessage(R.string.text_delete_file)
						.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Deletes by file id together with the folder path from setPath;
								// the progress bar is started right after the request is sent.
								mDelFileRequest = new DelFileRequest(mToken,
										data.get(position).getFile_id(), path);
								mDelFileRequest.request(mDelFileHandler);
								UIHelper.showProgressBar(context,
										R.string.deleting);

							}
						})
						.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.create().show();
			}
		});
		return convertView;
	}

	static final class ViewHolder {
		ImageView fileiconImageView;
		TextView filenameTextView;
		TextView filesizetTextView;
		TextView createtimeTextView;
		Button button_expandable_toggle;
		Button button_share;
		Button button_download;
		Button button_rename;
		Button button_delete;
	}

	@Override
	public void notifyDataSetChanged() {
		data.clear();
		super.notifyDataSetChanged();
	}

	/**
	 * Sends an implicit intent to an external barcode app; with none installed, the share fails.
	 */
	private void createQrCode(String mUrl) {
		// Uses the ZXing encode action with text type and QR_CODE format, carrying the URL as the
		// data to encode; the clear-when-task-reset flag drops the encoder screen from the task if
		// the task is reset.
		Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
		intent.putExtra("ENCODE_DATA", mUrl);
		intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.share_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 调用百度分享
	 * 
	 */
	private void page_share_theme_style() {
		// Looks up the client id registered for MediaType.BAIDU and anchors the panel on the
		// activity's decor view, so context must be an Activity; iBaiduListener, possibly null,
		// receives the outcome.
		String clientID = SocialConfig.getInstance(context).getClientId(
				MediaType.BAIDU);

		SocialShare.getInstance(context, clientID).show(
				((Activity) context).getWindow().getDecorView(), pageContent,
				SocialShare.UIWidgetStyle.DEFAULT, iBaiduListener);
	}

	/**
	 * The caller's own list, assigned without copying; the rows, the click listeners and the URL
	 * listener all index into it by position, and notifyDataSetChanged empties it.
	 */
	private List<CloudFileEnity> data;

}
