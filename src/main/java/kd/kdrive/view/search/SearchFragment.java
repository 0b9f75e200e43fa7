/*
 * Searches the user's cloud files by keyword and shows the hits in an expandable list whose rows
 * can be renamed or deleted. The arguments set by newInstance supply the autocomplete suggestions
 * and a folder name. onCreate also reads the token and wires three HttpRequestHandler instances to
 * their listeners. Pressing enter sends a SearchFileListRequest, and SearchFileHttpListener parses
 * the reply into searchFileList and a fresh adapter. That adapter holds the rename and delete
 * handlers, and a successful rename or delete reruns the search with the current text. Clearing
 * the text empties and hides the results.
 */
package kd.kdrive.view.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import kd.kdrive.R;
import kd.kdrive.adapter.FileListAdapter;
import kd.kdrive.enity.CloudFileEnity;
import kd.kdrive.http.SearchFileListRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.util.UIHelper;
import kd.kdrive.view.base.BaseFragment;
import kd.kdrive.widget.slideexpandable.SlideExpandableListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment {

	private static final String TAG = "SearchFragment";

	private ArrayList<String> arrayList;

	private String mToken;

	private String folder;

	private SearchFileListRequest mSearchFileListRequest;

	/**
	 * Hits from the latest successful search: null until the first reply, replaced by each later
	 * reply, and cleared when the input goes blank.
	 */
	private ArrayList<CloudFileEnity> searchFileList;
	
	private ListView list_file;

	private AutoCompleteTextView autoComplete;

	private FileListAdapter fileListAdapter;
	
	// 查询文件列表
	private HttpRequestHandler mSearchFileListHandler;

	// 删除文件请求
	private HttpRequestHandler mDelFileHandler;

	private HttpRequestHandler mReNameHandler;
	
	/**
	 * onCreate reads the arraylist and folder arguments without a null check, so the fragment must
	 * be created here rather than with a bare constructor.
	 */
	public static SearchFragment newInstance(ArrayList<String> arrayList,
			String folder) {
		SearchFragment searchFragment = new SearchFragment();
		Bundle args = new Bundle();
		args.putStringArrayList("arraylist", arrayList);
		args.putString("folder", folder);
		searchFragment.setArguments(args);
		return searchFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// 获取token
		mToken = SettingUtil.getToken();
		//数据
		arrayList = getArguments().getStringArrayList("arraylist");
		// 获取文件夹名称
		folder = getArguments().getString("folder");
		
		// The handlers are built before any search can run, because every search reply passes
		// mReNameHandler and mDelFileHandler to the new adapter.
		initHandler();
	}
	
	private void initHandler() {

		mSearchFileListHandler = new HttpRequestHandler();
		mSearchFileListHandler
				.setOnHttpReuqestListener(new SearchFileHttpListener());

		mDelFileHandler = new HttpRequestHandler();
		mDelFileHandler.setOnHttpReuqestListener(new DelFileHttpListener());
		
		mReNameHandler = new HttpRequestHandler();
		mReNameHandler.setOnHttpReuqestListener(new ReNameHttpListener());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_search, container,
				false);

		initView(view);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		return;
	}

	private void initView(View view) {

		autoComplete = (AutoCompleteTextView) view.findViewById(R.id.autocomplete);
		list_file = (ListView) view.findViewById(R.id.list_file);
		// Stays hidden until the first successful search makes it visible.
		list_file.setVisibility(View.INVISIBLE);
		list_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only entries whose getDir() is 0 expand on a tap, by clicking the same toggle
				// button id that SlideExpandableListAdapter is given; taps on other entries do
				// nothing here. The position indexes searchFileList directly, so it must match the
				// list the adapter was built from.
				if (searchFileList.get(position).getDir() == 0) {
					View innerButton = view
							.findViewById(R.id.expandable_toggle_button);
					innerButton.performClick();
				}
			}
		});

		InputMethodManager inputMgr = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_dropdown_item_1line, arrayList);
		autoComplete.setAdapter(adapter);
		// Suggestions from the argument list appear after a single typed character.
		autoComplete.setThreshold(1);

		autoComplete.setOnKeyListener(new OnKeyListener());
		autoComplete.addTextChangedListener(new AddTextChangedListener());
	}

	/** enter 查询*/
	class OnKeyListener implements View.OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Fires only on key down with non-blank text. The raw text is passed on and trimmed in
			// searchFileRequest, so "  report " searches for "report". Returning false leaves the
			// key for normal handling.
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN
					&& !autoComplete.getText().toString().trim().equals("")) {

				searchFileRequest(autoComplete.getText().toString());
			}
			return false;
		}
	}
	/** 输入清空时隐藏查询结果 */
	class AddTextChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The null check is needed because searchFileList is null before the first reply. A
			// blank input such as "   " clears the previous hits and hides the list.
			if (autoComplete.getText().toString().trim().equals("")
					&& searchFileList != null) {
				searchFileList.clear();
				list_file.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Each search makes a new request with the stored token, and its reply arrives through
	 * mSearchFileListHandler.
	 */
	private void searchFileRequest(String keyword) {
		mSearchFileListRequest = new SearchFileListRequest(mToken,
				keyword.trim());
		mSearchFileListRequest.request(mSearchFileListHandler);
	}


	class SearchFileHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			
			list_file.setVisibility(View.VISIBLE);
			
			// Starts empty, so a reply without a filelist key still leaves an empty list after the
			// JSONException is printed.
			searchFileList = new ArrayList<CloudFileEnity>();
			
			try {
				// filelist is read as a string holding a JSON array, which Gson turns into
				// CloudFileEnity objects through the TypeToken's generic type.
				String str_FileList = content.getString("filelist");
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<CloudFileEnity>>() {
				}.getType();
				searchFileList = gson.fromJson(str_FileList, listType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			//适配器添加数据
			fileListAdapter = new FileListAdapter(getActivity(), SearchFragment.this, searchFileList, R.layout.item_filelist_expandable);
			// Each reply gets a new adapter holding the rename and delete handlers, so row actions
			// report back to ReNameHttpListener and DelFileHttpListener.
			fileListAdapter.setReNameHandler(mReNameHandler);
			fileListAdapter.setDelFileHandler(mDelFileHandler);
			fileListAdapter.setFolder(folder);
			//设置 listView 的 adapter
			list_file.setAdapter(new SlideExpandableListAdapter(fileListAdapter,
			            R.id.expandable_toggle_button,
			            R.id.expandable));
		}

		@Override
		public void onHttpRequestFail(String code) {
			// A failed search only logs, and the list keeps whatever it showed before.
			Log.i(TAG, "查询失败");
		}
	}

	private ArrayList<HashMap<String, Object>> getHashMapData() {
		/** 使用HashMap<String, Object>创建事例 **/
		ArrayList<HashMap<String, Object>> hashData = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < searchFileList.size(); i++) {
			HashMap<String, Object> mItem = new HashMap<String, Object>();
			mItem.put("filename", searchFileList.get(i).getName());
			mItem.put("filesize", searchFileList.get(i).getSize());
			mItem.put("createtime", searchFileList.get(i).getMtime());
			mItem.put("fileId", searchFileList.get(i).getFile_id());
			mItem.put("dir", searchFileList.get(i).getDir());
			mItem.put("skey", searchFileList.get(i).getSkey());
			mItem.put("path", "");
			hashData.add(mItem);
		}
		return hashData;
	}
	/***
	 * 删除文件回调
	 * 
	 */
	class DelFileHttpListener implements
			HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			Log.i(TAG, "删除成功");
			// The progress bar is hidden on both outcomes; success then reruns the search with the
			// current trimmed text so the deleted entry drops out.
			UIHelper.hideProgressBar();
			Toast.makeText(getActivity(), R.string.delete_success,
					Toast.LENGTH_SHORT).show();
			// 刷新界面之查询
			searchFileRequest(autoComplete.getText().toString().trim());
		}

		@Override
		public void onHttpRequestFail(String code) {
			UIHelper.hideProgressBar();
			Toast.makeText(getActivity(), R.string.delete_fail,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	class ReNameHttpListener implements
	HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			Toast.makeText(getActivity(),
					R.string.rename_success, Toast.LENGTH_SHORT).show();
			// Reruns the search so the list shows the entry under its new name.
			searchFileRequest(autoComplete.getText().toString().trim());
		}

		@Override
		public void onHttpRequestFail(String code) {
			Toast.makeText(getActivity(), R.string.rename_fail,
					Toast.LENGTH_SHORT).show();
		}
	}
	
}
