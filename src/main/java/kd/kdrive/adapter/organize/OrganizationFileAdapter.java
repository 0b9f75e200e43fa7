/*
 * Binds shared organization files to rows: an icon chosen by extension, the name, a readable size,
 * the modification time, the sharer, and download and collect counts formatted through string
 * resources. Each row's two buttons get the same click listener and carry the row position as
 * their tag, so one listener can tell which row was pressed.
 */
package kd.kdrive.adapter.organize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kd.kdrive.R;
import kd.kdrive.enity.OrganizationFileEnity;
import kd.kdrive.util.FileUtils;
import kd.kdrive.util.TimeUtil;

/**
 * 组织共享文件列表. The download and collect buttons of every row share one listener and carry
 * the row position as their tag.
 */
public class OrganizationFileAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<OrganizationFileEnity> data;
	/**
	 * Row layout; it must contain every id looked up in getView, or a holder field stays null and
	 * binding fails.
	 */
	private int layoutResource;
	/**
	 * Null until setButtonListeneer is called; buttons bound before then get no listener.
	 */
	private View.OnClickListener buttonListener;

	public OrganizationFileAdapter(Context context, ArrayList<OrganizationFileEnity> data, int layoutResource) {
		this.context = context;
		this.data = data;
		this.layoutResource = layoutResource;
	}

	/**
	 * Set before the rows are bound.
	 */
	public void setButtonListeneer(View.OnClickListener listener) {
		// Rows bound earlier keep the old listener until they are bound again.
		this.buttonListener = listener;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutResource, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.fileicon = (ImageView) convertView.findViewById(R.id.fileicon);
			viewHolder.filename = (TextView) convertView.findViewById(R.id.filename);
			viewHolder.filesize = (TextView) convertView.findViewById(R.id.filesize);
			viewHolder.createtime = (TextView) convertView.findViewById(R.id.createtime);
			viewHolder.sharename = (TextView) convertView.findViewById(R.id.sharename);
			viewHolder.downloadcount = (TextView) convertView.findViewById(R.id.downloadcount);
			viewHolder.collectcount = (TextView) convertView.findViewById(R.id.collectcount);
			viewHolder.button_download = convertView.findViewById(R.id.button_download);
			viewHolder.button_collect = convertView.findViewById(R.id.button_collect);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		OrganizationFileEnity file = data.get(position);
		viewHolder.fileicon.setImageResource(FileUtils.getFileIcon(file.getExt()));
		viewHolder.filename.setText(file.getName());
		// The size is in bytes; for example 1536 shows as "1.5KB".
		viewHolder.filesize.setText(FileUtils.getFileSizeUnit(file.getSize()));
		// A missing time or sharer is shown as an empty string, so a recycled row does not keep
		// its old text.
		viewHolder.createtime.setText(file.getMtime() == null ? "" : TimeUtil.getStrTime(file.getMtime()));
		viewHolder.sharename.setText(file.getSharename() == null ? "" : file.getSharename());
		// The count is passed as a format argument, so the string resource decides its wording and
		// placement.
		viewHolder.downloadcount.setText(context.getString(R.string.orgfile_download_count, file.getDownload_count()));
		viewHolder.collectcount.setText(context.getString(R.string.orgfile_collect_count, file.getCollect_count()));

		// The tag is rewritten on each bind because rows are recycled.
		viewHolder.button_download.setTag(position);
		viewHolder.button_collect.setTag(position);
		viewHolder.button_download.setOnClickListener(buttonListener);
		viewHolder.button_collect.setOnClickListener(buttonListener);
		return convertView;
	}

	static class ViewHolder {
		ImageView fileicon;
		TextView filename;
		TextView filesize;
		TextView createtime;
		TextView sharename;
		TextView downloadcount;
		TextView collectcount;
		View button_download;
		View button_collect;
	}
}
