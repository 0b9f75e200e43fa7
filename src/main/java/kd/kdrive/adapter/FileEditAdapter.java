/*
 * Binds cloud file entries to list rows that each carry a checkbox, with a selection map keyed by
 * position kept beside the data. The constructor marks every index present at that moment as
 * unselected, getView copies each index's flag into its row's checkbox, and other code reads or
 * flips flags through getIsSelected. Folder entries (dir == 1) show a folder icon and a blank
 * size; other entries show a formatted size and an icon picked from the extension.
 */
package kd.kdrive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kd.kdrive.R;
import kd.kdrive.enity.CloudFileEnity;
import kd.kdrive.util.FileUtils;
import kd.kdrive.util.TimeUtil;

public class FileEditAdapter extends BaseAdapter {
	private Context context;
	private List<CloudFileEnity> data;
	private int res;
	/**
	 * Keys are row positions, not file ids; positions added to data after construction have no
	 * entry, and SparseBooleanArray.get then returns false, so those rows show unchecked.
	 */
	private SparseBooleanArray isSelected;
	
	public FileEditAdapter(Context context, List<CloudFileEnity> data, int res){
		this.context = context;
		this.data = data;
		this.res = res;
		initDate();
	}
	/**
	 * Called once from the constructor, after data is assigned, so the list must already be
	 * non-null here.
	 */
	private void initDate() {
		isSelected = new SparseBooleanArray();
		for (int i = 0; i < data.size(); i++) {
			getIsSelected().put(i, false);
		}
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(res, null);
			viewHolder = new ViewHolder();
			viewHolder.checkBox_edit = (CheckBox) convertView.findViewById(R.id.check_edit);
			viewHolder.fileiconImageView = (ImageView) convertView.findViewById(R.id.fileicon);
			viewHolder.filenameTextView = (TextView) convertView.findViewById(R.id.filename);
			viewHolder.filesizetTextView = (TextView) convertView.findViewById(R.id.filesize);
			viewHolder.createtimeTextView = (TextView) convertView.findViewById(R.id.createtime);
			// Storing the holder as the view's tag lets a recycled row skip the findViewById
			// lookups on later binds.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A transparent background clears any left on a reused row.
		viewHolder.fileiconImageView.setBackgroundColor(Color.TRANSPARENT);
		viewHolder.filenameTextView.setText(data.get(position).getName());
		if(data.get(position).getDir()==1){
			viewHolder.filesizetTextView.setText("");
			viewHolder.fileiconImageView.setImageResource(R.drawable.icon_file_folder);
		}else{
			viewHolder.filesizetTextView.setText(FileUtils.getFileSizeUnit(data.get(position).getSize()));
			viewHolder.fileiconImageView.setImageResource(FileUtils.getFileIcon(data.get(position).getExt()));
		}
		viewHolder.createtimeTextView.setText(TimeUtil.getStrTime(data.get(position).getMtime()));
		// Set on every bind, so a recycled row never keeps the checkbox state of the item it
		// showed before.
		viewHolder.checkBox_edit.setChecked(getIsSelected().get(position));
		return convertView;
	}

	public SparseBooleanArray getIsSelected() {
		return isSelected;
	}
	
	public final static class ViewHolder{
		public CheckBox checkBox_edit;
		public ImageView fileiconImageView;
		public TextView filenameTextView;
		public TextView filesizetTextView;
		public TextView createtimeTextView;
	}
}
