/*
 * Shows the files of one cloud folder in a pull-to-refresh list and reloads that list after
 * changes. The folder and type arguments are read in onCreate, and onCreateView sends the first
 * list request. Each successful list response replaces fileList from the "filelist" JSON via Gson
 * and builds a new adapter around it. The rename and delete handlers are created once and handed
 * to that adapter, and their success callbacks send the list request again. Pulling to refresh
 * sends the same request, and onRefreshComplete runs on both success and failure so the refresh
 * indicator stops.
 */
package kd.kdrive.view.util;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import kd.kdrive.R;
import kd.kdrive.adapter.FileListAdapter;
import kd.kdrive.enity.CloudFileEnity;
import kd.kdrive.http.GetListFileRequest;
import kd.kdrive.http.httpbase.HttpBinaryRequestHandler;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.util.FileUtils;
import kd.kdrive.util.UIHelper;
import kd.kdrive.view.base.BaseFragment;
import kd.kdrive.widget.slideexpandable.SlideExpandableListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener {
	private static final String TAG = "FileFragment";

	private PullToRefreshListView mPullRefreshListView;
	private ListView mImageListView;
	private GetListFileRequest mGetListFileRequest;
	private HttpRequestHandler mGetListFileHandler;
	// 重命名文件
	private HttpRequestHandler mReNameHandler;
	private HttpBinaryRequestHandler mDownloadFileHandler;

	// 文件列表
	private ArrayList<CloudFileEnity> fileList;

	private FileListAdapter fileAdapter;
	private String folder;
	private String type;

	// 删除文件
	private HttpRequestHandler mDelFileHandler;
	private String mToken;

	/**
	 * Stores folder and type in the arguments bundle; onCreate reads them back, so the fragment
	 * must be created through this method or getArguments() returns nothing to read.
	 */
	public static FileFragment newInstance(String folder, String type) {
		FileFragment fileFragment = new FileFragment();
		Bundle bundle = new Bundle();
		bundle.putString("folder", folder);
		bundle.putString("type", type);
		fileFragment.setArguments(bundle);
		return fileFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Handlers must exist before onCreateView calls startRequest, which passes
		// mGetListFileHandler to the request.
		this.initHandler();
		// The token is read once here and reused by every later list request.
		mToken = SettingUtil.getToken();
		folder = getArguments().getString("folder");
		type = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_image, container, false);
		this.initView(view);
		this.startRequest();
		return view;
	}

	private void initView(View view) {
		this.mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list_image);
		this.mPullRefreshListView.setOnRefreshListener(this);
		this.mImageListView = this.mPullRefreshListView.getRefreshableView();
		this.mImageListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Forwards a tap anywhere in a row to that row's expandable_toggle_button,
						// so it acts like tapping the button; the row layout must contain that id.
						View v = view.findViewById(R.id.expandable_toggle_button);
						v.performClick();
					}
				});
	}

	private void initHandler() {
		this.mGetListFileHandler = new HttpRequestHandler();
		this.mGetListFileHandler
				.setOnHttpReuqestListener(new GetListImageHttpListener());
		this.mDelFileHandler = new HttpRequestHandler();
		this.mDelFileHandler.setOnHttpReuqestListener(new DelFileHttpListener());
		this.mReNameHandler = new HttpRequestHandler();
		this.mReNameHandler.setOnHttpReuqestListener(new ReNameHttpListener());
	}

	private void startRequest() {
		// Builds a fresh request object from the current token, folder and type each time, so
		// refreshes and post-change reloads all fetch the same folder.
		mGetListFileRequest = new GetListFileRequest(mToken, folder, type);
		mGetListFileRequest.request(this.mGetListFileHandler);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		startRequest();
	}

	class GetListImageHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			// Starts from an empty list so that, if "filelist" is missing and JSONException is
			// caught, the adapter below is still built, just with no rows.
			fileList = new ArrayList<CloudFileEnity>();
			String  str_ImageFileList = null;
			try {
				str_ImageFileList = content.getString("filelist");
				//解析json数据
				Gson gson = new Gson();
				// TypeToken keeps the generic element type, so Gson yields CloudFileEnity objects
				// rather than plain maps.
				Type listType = new TypeToken<ArrayList<CloudFileEnity>>(){}.getType();
				fileList = gson.fromJson(str_ImageFileList, listType);
				Log.i(TAG, "fileList-->" + fileList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			initAdapter();
			mPullRefreshListView.onRefreshComplete();
		}

		@Override
		public void onHttpRequestFail(String code) {
			// Stops the refresh indicator first; the rows already on screen are left unchanged.
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(getActivity(), R.string.list_fail, Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 重命名
	class ReNameHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			// After a rename the whole list is fetched again instead of patching one row.
			startRequest();
		}

		@Override
		public void onHttpRequestFail(String code) {
			Toast.makeText(getActivity(), R.string.rename_fail, Toast.LENGTH_SHORT)
					.show();
		}

	}

	class DelFileHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			Log.i(TAG, "删除成功");
			// UIHelper's progress bar is hidden on both outcomes, then success reloads the list.
			UIHelper.hideProgressBar();
			startRequest();
		}

		@Override
		public void onHttpRequestFail(String code) {
			UIHelper.hideProgressBar();
			Toast.makeText(getActivity(), R.string.delete_fail,
					Toast.LENGTH_SHORT).show();
		}

	}

	private void initAdapter() {
		// Passes this fragment and the expandable row layout to the adapter, along with the
		// current fileList.
		this.fileAdapter = new FileListAdapter(getActivity(), this, fileList, R.layout.item_filelist_expandable);
		this.fileAdapter.setReNameHandler(mReNameHandler);
		this.fileAdapter.setDelFileHandler(mDelFileHandler);
		this.fileAdapter.setFolder(folder);
		//百度分享平台
		fileAdapter.setiBaiduListener(new DefaultListener());
		// The list shows the slide-expandable wrapper, given the ids of each row's toggle button
		// and the area it expands.
		this.mImageListView.setAdapter(new SlideExpandableListAdapter(fileAdapter, R.id.expandable_toggle_button, R.id.expandable));
	}

	/**
	 * Turns fileList into one map per entry, with the icon looked up from the extension; it reads
	 * fileList as it stands, so it needs a completed list response first.
	 */
	private ArrayList<HashMap<String, Object>> getHashMapData() {
		ArrayList<HashMap<String, Object>> hashData = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < this.fileList.size(); i++) {
			HashMap<String, Object> mItem = new HashMap<String, Object>();
			mItem.put("filename", fileList.get(i).getName());
			mItem.put("fileicon", FileUtils.getFileIcon(fileList.get(i).getExt()));
			mItem.put("filesize", fileList.get(i).getSize());
			mItem.put("createtime", fileList.get(i).getMtime());
			mItem.put("fileId", fileList.get(i).getFile_id());
			mItem.put("skey", fileList.get(i).getSkey());
			mItem.put("path", "");
			hashData.add(mItem);
		}
		return hashData;
	}

	/**
	 * Share callbacks from the Baidu SDK: all three onComplete overloads show the same success
	 * toast, onCancel only logs, and onError shows the failure toast.
	 */
	private class DefaultListener implements IBaiduListener {

		@Override
		public void onComplete(JSONObject response) {
			Log.d(TAG, "onComplete" + response.toString());
			Toast.makeText(getActivity(), R.string.share_success,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(JSONArray response) {
			Log.d(TAG, "onComplete" + response.toString());
			Toast.makeText(getActivity(), R.string.share_success,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Log.d(TAG, "onCancel");
		}

		@Override
		public void onError(BaiduException e) {
			Log.d(TAG, "onError" + e.toString());
			Toast.makeText(getActivity(), R.string.share_fail, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onComplete() {
			Log.d(TAG, "onComplete");
			Toast.makeText(getActivity(), R.string.share_success,
					Toast.LENGTH_SHORT).show();
		}

	}

}
