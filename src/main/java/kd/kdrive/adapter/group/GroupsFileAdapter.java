/*
 * Shows a group's files, each row with an icon by extension, the name, the size, a time, share and
 * collect counts, and download, collect and delete buttons. All three buttons share the one
 * listener given to setOnClickListener, and each receives its row position through
 * ButtonList.setIndex, so that listener can find the row from the clicked button. Each bind copies
 * the listener held at that moment onto the buttons, so rows bound before setOnClickListener is
 * called keep the earlier value. The list passed to the constructor is cast to ArrayList and read
 * directly by getCount, getItem and getView.
 */
package kd.kdrive.adapter.group;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kd.kdrive.R;
import kd.kdrive.enity.FileEnity;
import kd.kdrive.util.FileUtils;
import kd.kdrive.util.TimeUtil;
import kd.kdrive.widget.ButtonList;

public class GroupsFileAdapter extends BaseAdapter {
	private Context context;
	private View itemView;
	private int layoutResource;
	private ArrayList<FileEnity> MyGroupsFileList;
	private View.OnClickListener itemListener;

	@Override
	public int getCount() {
		return MyGroupsFileList.size();
	}

	@Override
	public Object getItem(int position) {
		return MyGroupsFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Casts data to ArrayList, so passing a List of another class fails here with a
	 * ClassCastException.
	 */
	public GroupsFileAdapter(Context context, List<FileEnity> data, int resource) {
		this.layoutResource = resource;
		this.context = context;
		this.MyGroupsFileList = (ArrayList<FileEnity>) data;
	}

	public void setOnClickListener(View.OnClickListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(layoutResource, null);
			viewHolder = new ViewHolder();
			viewHolder.fileiconImageView = (ImageView) convertView
					.findViewById(R.id.fileicon);
			viewHolder.finishImageView = (ImageView) convertView
					.findViewById(R.id.finish);
			viewHolder.fileNameTextView = (TextView) convertView
					.findViewById(R.id.filename);
			viewHolder.creatTimeTextView = (TextView) convertView
					.findViewById(R.id.createtime);
			viewHolder.fileSizeTextView = (TextView) convertView
					.findViewById(R.id.filesize);
			viewHolder.shareNameTextView = (TextView) convertView
					.findViewById(R.id.shareName);
			viewHolder.colletTextView = (TextView) convertView
					.findViewById(R.id.collect);
			viewHolder.shareTextView = (TextView) convertView
					.findViewById(R.id.share);
			viewHolder.button_download = (ButtonList) convertView
					.findViewById(R.id.button_download);
			viewHolder.button_collect = (ButtonList) convertView
					.findViewById(R.id.button_collect);
			viewHolder.button_delete = (ButtonList) convertView
					.findViewById(R.id.button_delete);
			viewHolder.button_expandable_toggle = (Button) convertView
					.findViewById(R.id.expandable_toggle_button);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		viewHolder.fileiconImageView.setImageResource(FileUtils
				.getFileIcon(MyGroupsFileList.get(position).getExt()));
		// The background is reset on every bind so a recycled row shows no color left from before.
		viewHolder.fileiconImageView.setBackgroundColor(Color.TRANSPARENT);
		viewHolder.fileNameTextView.setText(MyGroupsFileList.get(position)
				.getName());
		// A size whose formatted text is exactly "0B" leaves the size field blank; any other size
		// shows the formatted text.
		if (!FileUtils.getFileSizeUnit(
				MyGroupsFileList.get(position).getSize()).equals("0B")) {
			viewHolder.fileSizeTextView.setText(FileUtils
					.getFileSizeUnit(MyGroupsFileList.get(position).getSize()));
		} else {
			viewHolder.fileSizeTextView.setText("");
		}
		// The time text comes from getMtime, formatted by TimeUtil.getStrTime.
		viewHolder.creatTimeTextView.setText(TimeUtil
				.getStrTime(MyGroupsFileList.get(position).getMtime()));
		// The share label shows the download count, and the collect label shows the collect count.
		viewHolder.shareTextView.setText("分享 "
				+ MyGroupsFileList.get(position).getDownload_count());
		viewHolder.colletTextView.setText("收藏 "
				+ MyGroupsFileList.get(position).getCollect_count());

		// The index is set again on each bind because a recycled button would otherwise report the
		// row it was last bound to.
		viewHolder.button_download.setIndex(position);
		viewHolder.button_collect.setIndex(position);
		viewHolder.button_delete.setIndex(position);

		// The same listener goes on all three buttons; it tells the action apart by the view that
		// was clicked.
		viewHolder.button_download.setOnClickListener(this.itemListener);
		viewHolder.button_collect.setOnClickListener(this.itemListener);
		viewHolder.button_delete.setOnClickListener(this.itemListener);
		return convertView;
	}

	final static class ViewHolder {
		ImageView fileiconImageView;
		ImageView finishImageView;
		TextView fileNameTextView;
		TextView fileSizeTextView;
		TextView creatTimeTextView;
		TextView shareNameTextView;
		TextView shareTextView;
		TextView colletTextView;
		ButtonList button_download;
		ButtonList button_collect;
		ButtonList button_delete;
		Button button_expandable_toggle;
	}

}
