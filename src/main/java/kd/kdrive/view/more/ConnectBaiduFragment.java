/*
 * onCreate fixes the folder path, token, action bar and HTTP handler; each onCreateView shows the
 * path, attaches an adapter and calls startRequest, which shows the progress bar and sends the
 * encoded path. GetBaiduListHttpListener replaces the fileList field and notifies the adapter,
 * which reads that field on every call, so the swap alone brings in the new entries. A row click
 * goes to openEntry by isdir, and the home item walks back up the fragment back stack.
 */
package kd.kdrive.view.more;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

import kd.kdrive.R;
import kd.kdrive.http.GetBaiduListRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.util.DownFileTool;
import kd.kdrive.util.FileUtils;
import kd.kdrive.util.TimeUtil;
import kd.kdrive.view.base.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度网盘: lists one folder of the user's Baidu netdisk ("" = root). A folder opens as a new
 * instance on the back stack; a file is downloaded through DownFileTool (downType 2).
 *
 * Reply of GET /baidu/getList?token&path:
 * {"code":"0","list":[{"path":"/a/b.txt","name":"b.txt","isdir":0,"size":123,"mtime":"1400000000"}]}
 * path is absolute, isdir 1 = folder, size in bytes, mtime in epoch seconds.
 */
public class ConnectBaiduFragment extends BaseFragment {
	private static final String TAG = "ConnectBaiduFragment";

	private String path;
	private String mToken;
	private ActionBar actionBar;

	private ListView fileListView;
	private TextView text_empty;
	private ArrayList<BaiduFile> fileList = new ArrayList<BaiduFile>();
	private BaiduFileAdapter fileAdapter;
	private HttpRequestHandler getBaiduListHandler;
	/**
	 * The progress dialog is shared app-wide, so it is hidden only if this screen showed it.
	 */
	private boolean showingProgress;

	/**
	 * One entry of the "list" array.
	 */
	static class BaiduFile {
		/**
		 * Gson maps by field name, so these must match the JSON keys; mtime stays the string it
		 * arrives as.
		 */
		String path;
		String name;
		int isdir;
		long size;
		String mtime;
	}

	public static ConnectBaiduFragment newInstance(String path) {
		ConnectBaiduFragment connectBaiduFragment = new ConnectBaiduFragment();
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		connectBaiduFragment.setArguments(bundle);
		return connectBaiduFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		path = getArguments().getString("path");
		// A missing path means the root, shown as "/" in the header.
		if (path == null) {
			path = "";
		}
		mToken = SettingUtil.getToken();
		actionBar = getActivity().getActionBar();
		actionBar.setTitle(R.string.connect_baidu);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.style_icon_back);

		getBaiduListHandler = new HttpRequestHandler();
		getBaiduListHandler.setOnHttpReuqestListener(new GetBaiduListHttpListener());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_connectbaidu, container, false);
		((TextView) view.findViewById(R.id.text_baidu_path)).setText(path.equals("") ? "/" : path);
		text_empty = (TextView) view.findViewById(R.id.text_baidu_empty);
		fileListView = (ListView) view.findViewById(R.id.list_baidufile);
		fileAdapter = new BaiduFileAdapter();
		fileListView.setAdapter(fileAdapter);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header rows here, so the position indexes fileList directly.
				openEntry(fileList.get(position));
			}
		});
		// Fetched each time the view is made, also when coming back from a subfolder.
		startRequest();
		return view;
	}

	private void startRequest() {
		showProgressBar(getActivity(), R.string.loading);
		showingProgress = true;
		String query = path;
		// GetBaiduListRequest puts the path into the URL as given.
		try {
			// URLEncoder turns "/a b" into "%2Fa+b" and leaves the root "" empty; UTF-8 is always
			// supported, so the catch keeps the raw path only in theory.
			query = URLEncoder.encode(path, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new GetBaiduListRequest(mToken, query).request(getBaiduListHandler);
	}

	private void openEntry(BaiduFile entry) {
		if (entry.isdir == 1) {
			// The subfolder instance replaces this one in the fragment_connectbaidu container;
			// addToBackStack lets back or home return here.
			getFragmentManager().beginTransaction()
					.replace(R.id.fragment_connectbaidu, newInstance(entry.path))
					.addToBackStack(null).commit();
		} else {
			// The netdisk path stands for the file id: LocalFileDao finds an earlier download by it.
			new DownFileTool(getActivity(), mToken, entry.name, entry.path, entry.mtime,
					null, null, String.valueOf(entry.size), null, entry.path).downloadFile(2);
		}
	}

	private void hideLoading() {
		if (showingProgress) {
			showingProgress = false;
			hideProgressBar();
		}
	}

	class GetBaiduListHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			// Runs before the view check so the bar closes even if the reply comes after
			// onDestroyView.
			hideLoading();
			if (getView() == null) {
				return;
			}
			// Reset first, so a missing "list" key or a null Gson result shows an empty folder
			// rather than old entries.
			fileList = new ArrayList<BaiduFile>();
			try {
				String str_list = content.getString("list");
				Type listType = new TypeToken<ArrayList<BaiduFile>>() {
				}.getType();
				ArrayList<BaiduFile> list = new Gson().fromJson(str_list, listType);
				if (list != null) {
					fileList = list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Attached only once a reply arrives, so the empty text does not show while the first
			// load runs.
			fileListView.setEmptyView(text_empty);
			fileAdapter.notifyDataSetChanged();
		}

		@Override
		public void onHttpRequestFail(String code) {
			hideLoading();
			if (getView() == null) {
				return;
			}
			// The earlier entries stay listed; only the toast reports the failure.
			Toast.makeText(getActivity(), R.string.list_fail, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up one folder, or close at the root.
			FragmentManager fm = getFragmentManager();
			// Any back-stack entry is popped first; with none left the activity finishes.
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStack();
			} else {
				getActivity().finish();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	class BaiduFileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the outer field on each call, so it follows the reassignment in the listener.
			return fileList.size();
		}

		@Override
		public Object getItem(int position) {
			return fileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; entries carry no stable id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs once per row
			// view.
			if (convertView == null) {
				convertView = ((LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_baidufile, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.fileicon = (ImageView) convertView.findViewById(R.id.fileicon);
				viewHolder.filename = (TextView) convertView.findViewById(R.id.filename);
				viewHolder.filesize = (TextView) convertView.findViewById(R.id.filesize);
				viewHolder.createtime = (TextView) convertView.findViewById(R.id.createtime);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			BaiduFile entry = fileList.get(position);
			viewHolder.filename.setText(entry.name);
			if (entry.isdir == 1) {
				viewHolder.fileicon.setImageResource(R.drawable.icon_file_folder);
				// Cleared explicitly because a recycled row may still show a file's size.
				viewHolder.filesize.setText("");
			} else {
				viewHolder.fileicon.setImageResource(FileUtils.getFileIcon(entry.name));
				viewHolder.filesize.setText(FileUtils.getFileSizeUnit(entry.size));
			}
			// A null mtime also clears text left by a recycled row.
			viewHolder.createtime.setText(entry.mtime == null ? "" : TimeUtil.getStrTime(entry.mtime));
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView fileicon;
		TextView filename;
		TextView filesize;
		TextView createtime;
	}
}
