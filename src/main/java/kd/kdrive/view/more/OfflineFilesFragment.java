/*
 * Lists the downloaded files that LocalFileDao records and lets the user open or delete them.
 * onCreate creates the DAO and sets up the action bar. onCreateView wires the list, its empty view
 * and the adapter, then calls loadFiles, which takes a fresh list from the DAO and notifies the
 * adapter. The inner adapter, the item click and both delete paths all read the fileList field, so
 * each reload changes what every row shows. Each delete removes files on disk before their
 * database records, shows a toast from the DAO result and reloads.
 */
package kd.kdrive.view.more;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import kd.kdrive.R;
import kd.kdrive.dao.LocalFileDao;
import kd.kdrive.enity.FileEnity;
import kd.kdrive.util.FileUtils;
import kd.kdrive.view.base.BaseFragment;

/**
 * 离线文件: the downloaded files recorded in LocalFileDao. A tap opens the file; a row's button
 * deletes it (record and file), and the action bar item deletes them all.
 */
public class OfflineFilesFragment extends BaseFragment {
	private static final String TAG = "OfflineFilesFragment";

	private ActionBar actionBar;
	private LocalFileDao mDao;
	/**
	 * Starts empty so the adapter has something to count before the first load; loadFiles replaces
	 * this reference rather than filling the list.
	 */
	private ArrayList<FileEnity> fileList = new ArrayList<FileEnity>();
	private OfflineFileAdapter fileAdapter;
	private ListView fileListView;
	private TextView text_empty;

	/**
	 * The arguments are an empty Bundle; nothing in this class reads them.
	 */
	public static OfflineFilesFragment newInstance() {
		OfflineFilesFragment offlineFilesFragment = new OfflineFilesFragment();
		offlineFilesFragment.setArguments(new Bundle());
		return offlineFilesFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mDao = new LocalFileDao(getActivity());
		// The host activity needs an action bar here; the back icon set below arrives as
		// android.R.id.home in onOptionsItemSelected.
		actionBar = getActivity().getActionBar();
		actionBar.setTitle(R.string.Offline_files);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.style_icon_back);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_offlinefiles, container, false);
		text_empty = (TextView) view.findViewById(R.id.text_offline_empty);
		fileListView = (ListView) view.findViewById(R.id.list_offlinefiles);
		// While the adapter has no rows, the ListView hides itself and shows text_empty instead.
		fileListView.setEmptyView(text_empty);
		fileAdapter = new OfflineFileAdapter();
		fileListView.setAdapter(fileAdapter);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes fileList directly because the list has no header rows.
				FileUtils.previewFile(getActivity(), fileList.get(position).getPath());
			}
		});
		// This runs after the adapter exists because loadFiles notifies it.
		loadFiles();
		return view;
	}

	private void loadFiles() {
		// Swapping the reference works because the adapter reads the fileList field on every call
		// instead of keeping its own copy, so the new list shows after notifyDataSetChanged.
		fileList = mDao.getListOfTheDownloadFile();
		fileAdapter.notifyDataSetChanged();
	}

	private void deleteFile(FileEnity fileEnity) {
		if (fileEnity.getPath() != null) {
			// The disk copy is removed whatever happens to its record, and the result of delete is
			// not checked.
			new File(fileEnity.getPath()).delete();
		}
		// The toast reflects only the database delete; a null file_id counts as a failure and the
		// DAO is not called.
		boolean deleted = fileEnity.getFile_id() != null && mDao.deleteFile(fileEnity.getFile_id());
		showToast(getActivity(), deleted ? R.string.delete_success : R.string.delete_fail);
		loadFiles();
	}

	private void deleteAllFiles() {
		// Walks the list as last loaded, so only those entries' files are removed from disk.
		for (FileEnity fileEnity : fileList) {
			if (fileEnity.getPath() != null) {
				new File(fileEnity.getPath()).delete();
			}
		}
		boolean deleted = mDao.deleteAllFiles();
		showToast(getActivity(), deleted ? R.string.delete_success : R.string.delete_fail);
		loadFiles();
	}

	/**
	 * The negative button has no listener and just dismisses the dialog; onConfirm runs only from
	 * the positive button.
	 */
	private void confirm(int message, DialogInterface.OnClickListener onConfirm) {
		new AlertDialog.Builder(getActivity()).setMessage(message)
				.setPositiveButton(R.string.comfirm, onConfirm)
				.setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_offlinefiles, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			return true;
		case R.id.menu_delete_all_offline:
			// With nothing listed no dialog opens, but the item still counts as handled.
			if (!fileList.isEmpty()) {
				confirm(R.string.offline_delete_all_message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteAllFiles();
					}
				});
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	class OfflineFileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Object getItem(int position) {
			return fileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when the ListView has none to recycle; its child views are
			// cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = ((LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_offlinefile, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.fileicon = (ImageView) convertView.findViewById(R.id.fileicon);
				viewHolder.filename = (TextView) convertView.findViewById(R.id.filename);
				viewHolder.filesize = (TextView) convertView.findViewById(R.id.filesize);
				viewHolder.button_delete = convertView.findViewById(R.id.button_delete_offline);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final FileEnity fileEnity = fileList.get(position);
			viewHolder.fileicon.setImageResource(FileUtils.getFileIcon(fileEnity.getExt()));
			viewHolder.filename.setText(fileEnity.getName());
			viewHolder.filesize.setText(FileUtils.getFileSizeUnit(fileEnity.getSize()));
			// The listener is replaced on every bind and captures this row's entity, so a recycled
			// row deletes the file it now shows.
			viewHolder.button_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirm(R.string.offline_delete_message, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteFile(fileEnity);
						}
					});
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView fileicon;
		TextView filename;
		TextView filesize;
		View button_delete;
	}
}
