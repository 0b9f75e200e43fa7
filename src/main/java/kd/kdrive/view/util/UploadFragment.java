/*
 * Lets the user pick a file from another app, uploads it to the folder given at creation, and
 * lists the files recorded as uploaded. onCreate sets up the action bar, token, DAO and upload
 * handler; onCreateView fills the list from the DAO; onActivityCreated opens the file chooser at
 * once, and the menu's upload button opens it again. A picked result is resolved to a File kept in
 * copy_file and sent with an UploadFileRequest. On success the listener saves a record built from
 * copy_file through the DAO and calls initData to rebuild the list and counter. copy_file is
 * shared between onActivityResult and that callback, which reads whatever it holds when the
 * response arrives.
 */
package kd.kdrive.view.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.kdrive.R;
import kd.kdrive.dao.UploadFileDao;
import kd.kdrive.enity.FileEnity;
import kd.kdrive.http.GalUploadFileRequest;
import kd.kdrive.http.UploadFileRequest;
import kd.kdrive.http.galhttpbase.GalHttpRequestClient;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.util.FileUtils;
import kd.kdrive.util.TimeUtil;
import kd.kdrive.util.UIHelper;
import kd.kdrive.view.base.BaseFragment;

import org.json.JSONObject;

/**
 * 上传界面
 * 
 */
public class UploadFragment extends BaseFragment {
	private static final String TAG = "UploadFragment";
	/**
	 * Tags the chooser launch so onActivityResult can tell its result apart from others.
	 */
	private static final int REQUEST_CODE = 1688;
	// 标题栏
	ActionBar actionBar;
	// 上传队列
	private ListView uploadFileListView;
	private TextView text_uploadFileCount;
	// 上传按钮
	private Button button_upload;

	private ArrayList<FileEnity> fileData;
	private Spinner folderSpinner;
	private ArrayList<String> folderNameList;
	private ArrayList<FileEnity> uploadFileList;
	/**
	 * Number of records the DAO returned, shown in the counter text.
	 */
	private int uploadFileCount = 0;
	FileListAdapter uploadFileListAdapter;
	private String folderId;
	private GalUploadFileRequest galUploadFileRequest;
	private HttpRequestHandler mUploadFileHandler;
	private UploadFileRequest mUploadFileRequest;
	private String mToken;
	// 创建上传文件DAO
	UploadFileDao uploadFileDao;
	/**
	 * The file picked most recently; the upload success callback reads its name, path, size and
	 * extension.
	 */
	File copy_file;

	public static UploadFragment newInstance(String folderId) {
		UploadFragment uploadFragment = new UploadFragment();
		Bundle bundle = new Bundle();
		bundle.putString("folder", folderId);
		uploadFragment.setArguments(bundle);
		return uploadFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ActionBar
		setHasOptionsMenu(true);
		// 设置头标题
		actionBar = getActivity().getActionBar();
		actionBar.setTitle(R.string.upload_queue);
		// 主标题显示返回键
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.style_icon_back);

		folderId = getArguments().getString("folder");
		mToken = SettingUtil.getToken();
		// The DAO keeps the uploaded-file records that initData lists.
		uploadFileDao = new UploadFileDao(getActivity());

		this.mUploadFileHandler = new HttpRequestHandler();
		this.mUploadFileHandler
				.setOnHttpReuqestListener(new UploadHttpListener());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_upload, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 调用文件管理器
		showFileChooser();
	}

	private void initView(View view) {
		uploadFileListView = (ListView) view.findViewById(R.id.list_uploadfile);
		text_uploadFileCount = (TextView) view
				.findViewById(R.id.text_uploadfilecount);
		// 初始化上传界面
		initData();
	}

	/**
	 * Rebuilds list and counter from the DAO each call; it runs from initView and again after each
	 * successful upload. With three stored records the counter reads the uploadfile_complete text
	 * followed by "(3)".
	 */
	private void initData() {
		// 初始化listView
		uploadFileList = uploadFileDao.getListOftheUploadedFile();
		uploadFileCount = uploadFileList.size();

		// This is the private inner adapter, which binds rows itself, so from and to are passed as
		// null.
		uploadFileListAdapter = new FileListAdapter(getActivity(),
				getHashMapData(), R.layout.item_filelist, null, null);
		uploadFileListView.setAdapter(uploadFileListAdapter);

		// 改变已上传个数
		text_uploadFileCount.setText(getResources().getString(
				R.string.uploadfile_complete)
				+ "(" + uploadFileCount + ")");
	}

	/**
	 * Collects the names of entries whose getDir() is 1 into a new folderNameList, replacing any
	 * earlier list.
	 */
	private void checkDir(ArrayList<FileEnity> data) {
		folderNameList = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++) {

			if (data.get(i).getDir() == 1) {
				folderNameList.add(data.get(i).getName());
			}
		}

	}

	private void showFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		try {
			startActivityForResult(
					Intent.createChooser(intent, "请选择一个要上传的文件"),
					REQUEST_CODE);
		} catch (ActivityNotFoundException ex) {
			// If no app can handle the intent, only a toast is shown and nothing is uploaded.
			Toast.makeText(getActivity(), "请安装文件管理器", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than RESULT_CANCELED, not only RESULT_OK, is taken as a picked
		// file.
		if (requestCode == REQUEST_CODE && resultCode != Activity.RESULT_CANCELED) {
			Log.i(TAG, "返回文件数据");
			Log.i(TAG, "" + data);
			Log.i(TAG, "newfile-->" + data.getData());

			// A filesystem path is tried first; when it is null the Uri is turned into a File by
			// FileUtils.getFile and its path is used instead.
			String filePath = FileUtils.getRealPathFromURI(getActivity(),
					data.getData());
			if (filePath != null) {
				copy_file = new File(filePath);
			} else {
				copy_file = FileUtils.getFile(data.getData());
				filePath = copy_file.getPath();
				Log.i(TAG, "filePath-->" + copy_file.getPath());
			}

			mUploadFileRequest = new UploadFileRequest(mToken, filePath,
					folderId);
			mUploadFileRequest.request(this.mUploadFileHandler);
			// The progress bar shown here is hidden by both callbacks of UploadHttpListener.
			showProgressBar(this.getActivity(), R.string.uploading);

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_upload, menu);
		// 上传按钮自定义样式
		Button btn_upload = (Button) UIHelper.findViewByItem(menu,
				R.id.menu_upload, R.id.btn_upload);
		btn_upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFileChooser();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the two handled ids; only other ids fall back to the superclass result.
		boolean isConsume = true;
		switch (item.getItemId()) {

			case R.id.menu_upload:
				break;
			case android.R.id.home:
				// 销毁上传经理
				getActivity().finish();
				break;
			default:
				isConsume = super.onOptionsItemSelected(item);
				break;
		}
		return isConsume;
	}

	// Map转为Adapter，用于ListView
	private ArrayList<HashMap<String, Object>> getHashMapData() {
		ArrayList<HashMap<String, Object>> hashData = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < this.uploadFileList.size(); i++) {
			HashMap<String, Object> mItem = new HashMap<String, Object>();
			mItem.put("filename", uploadFileList.get(i).getName());
			mItem.put("fileicon", uploadFileList.get(i).getIcon());
			mItem.put("fileExt", uploadFileList.get(i).getExt());
			mItem.put("filesize",
					FileUtils.getFileSizeUnit(uploadFileList.get(i).getSize()));
			mItem.put("createtime",
					TimeUtil.getUploadStrTime(uploadFileList.get(i).getMtime()));
			hashData.add(mItem);
		}
		return hashData;
	}

	private class FileListAdapter extends SimpleAdapter {

		private ArrayList<HashMap<String, Object>> data;
		private int layloutResource;
		private Context context;

		public FileListAdapter(Context context,
							   List<? extends Map<String, ?>> data, int resource, String[] from,
							   int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			// The cast holds because the only caller passes the ArrayList of HashMaps built by
			// getHashMapData.
			this.data = (ArrayList<HashMap<String, Object>>) data;
			this.layloutResource = resource;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a new row from the stored layout and fills it from this adapter's
			// own data list, not through SimpleAdapter's from/to binding.
			View v = inflater.inflate(this.layloutResource, null);

			// 组件初始化
			ImageView fileiconImageView = (ImageView) v
					.findViewById(R.id.fileicon);
			TextView filenameTextView = (TextView) v
					.findViewById(R.id.filename);
			TextView filesizetTextView = (TextView) v
					.findViewById(R.id.filesize);
			TextView createtimeTextView = (TextView) v
					.findViewById(R.id.createtime);

			// 获取文件类型
			fileiconImageView.setImageResource(FileUtils.getFileIcon(data.get(position).get("fileExt").toString()));
			fileiconImageView.setBackgroundColor(Color.TRANSPARENT);

			filenameTextView.setText(data.get(position).get("filename")
					.toString());

			filesizetTextView.setText(data.get(position).get("filesize")
					.toString());
			createtimeTextView.setText(data.get(position)
					.get("createtime").toString());
			return v;
		}
	}

	class UploadHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			Log.i(TAG, "上传成功");

			hideProgressBar();
			Toast.makeText(
					getActivity(),
					getResources().getString(R.string.upload_success),
					Toast.LENGTH_SHORT).show();

			// 保存已上传文件记录
			FileEnity saveFile = new FileEnity();
			saveFile.setName(copy_file.getName());
			saveFile.setMtime(TimeUtil.getNowDate());
			saveFile.setPath(copy_file.getPath());
			saveFile.setExt(FileUtils.getDotType(copy_file));
			saveFile.setSize(copy_file.length());
			saveFile.setIcon(FileUtils.getFileIcon(FileUtils
					.getDotType(copy_file)));
			uploadFileDao.saveUploadFile(saveFile);
			// Reloading from the DAO makes the new record appear and raises the counter, for
			// example from (3) to (4).
			initData();
		}

		@Override
		public void onHttpRequestFail(String code) {
			Log.i(TAG, "上传失败");
			// On failure no record is saved and the list is left as it was.
			hideProgressBar();
			Toast.makeText(getActivity(), R.string.uploadfile_fail,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Implements GalHttpRequestClient's load callbacks with empty bodies, so finish, fail and
	 * progress events are ignored.
	 */
	class OnLoadHttpListener implements GalHttpRequestClient.OnGalHttpLoadRequestListener {

		@Override
		public void onGalHttpLoadRequestFinish() {

		}

		@Override
		public void onGalHttpLoadRequestFail() {

		}

		@Override
		public void onGalHttpLoadRequestProgress(int progress) {

		}

	}

}
