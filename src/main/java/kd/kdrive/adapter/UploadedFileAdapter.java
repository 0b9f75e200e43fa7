/*
 * Binds finished uploads into rows showing a type icon chosen from the file extension, the name,
 * the creation time and a readable size. Rows are recycled through the ViewHolder kept in each
 * row's tag, so every field is set again on each bind. setFileList only replaces the list
 * reference; the view shows the new list once notifyDataSetChanged is called.
 */
package kd.kdrive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kd.kdrive.R;
import kd.kdrive.enity.UploadInfo;
import kd.kdrive.util.FileUtils;
import kd.kdrive.util.TimeUtil;

public class UploadedFileAdapter extends BaseAdapter{
	private static final String TAG = "UploadedFileAdapter";
	private Context context;
	private List<UploadInfo> fileList;
	
	public UploadedFileAdapter(Context context, List<UploadInfo> fileList){
		this.context = context;
		this.fileList = fileList;
	}
	public void setFileList(List<UploadInfo> fileList){
		this.fileList = fileList;
	}
	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated with a null parent, so layout parameters on the item layout's root are not
			// resolved against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_uploaded, null);
			viewHolder = new ViewHolder();
			viewHolder.img_file = (ImageView) convertView.findViewById(R.id.img_file);
			viewHolder.tv_createTime = (TextView) convertView.findViewById(R.id.tv_createtime);
			viewHolder.tv_filesize = (TextView) convertView.findViewById(R.id.tv_filesize);
			viewHolder.tv_filename = (TextView) convertView.findViewById(R.id.tv_filename);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each field is reassigned on every bind so a recycled row never keeps the previous file's
		// icon, name, time or size.
		viewHolder.img_file.setImageResource(FileUtils.getFileIcon(fileList.get(position).getExt()));			
		viewHolder.tv_filename.setText(fileList.get(position).getName());
		viewHolder.tv_createTime.setText(TimeUtil.getUploadStrTime(fileList.get(position).getCtime()));
		viewHolder.tv_filesize.setText(FileUtils.getFileSizeUnit(fileList.get(position).getSize()));
		
		return convertView;
		
	}
	/**
	 * Holds the child views found once at inflation so later binds skip the findViewById lookups.
	 */
	private static final class ViewHolder {
		ImageView img_file;
		TextView tv_filename;
		TextView tv_filesize;
		TextView tv_createTime;
	}
}
