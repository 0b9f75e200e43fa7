/*
 * Shows uploads in progress, each row with an icon by extension, the name, done and total size,
 * speed, a progress bar and a cancel button. The caller sets one click listener for all cancel
 * buttons with setButtonListener. Each cancel button's tag carries its row position as an Integer,
 * so that listener can tell which row was clicked. The completeSize of an UploadInfo is treated as
 * a percentage: the bar receives it directly and getSizePercent scales the total size by it.
 */
package kd.kdrive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kd.kdrive.R;
import kd.kdrive.enity.UploadInfo;
import kd.kdrive.util.FileUtils;
import kd.kdrive.widget.MyProgressBar;

public class UploadingFileAdapter extends BaseAdapter {
	private static final String TAG = "UploadingFileAdapter";
	private Context context;
	private List<UploadInfo> fileList;
	private View.OnClickListener onClickListener;

	public UploadingFileAdapter(Context context, List<UploadInfo> fileList) {
		this.context = context;
		this.fileList = fileList;
	}

	public void setFileList(List<UploadInfo> fileList) {
		this.fileList = fileList;
	}

	public void setButtonListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_uploading, null);
			viewHolder = new ViewHolder();
			viewHolder.img_file = (ImageView) convertView
					.findViewById(R.id.img_file);
			viewHolder.tv_filename = (TextView) convertView
					.findViewById(R.id.tv_filename);
			viewHolder.tv_size = (TextView) convertView
					.findViewById(R.id.tv_size);
			viewHolder.tv_velocity = (TextView) convertView
					.findViewById(R.id.tv_velocity);
			viewHolder.progressBar = (MyProgressBar) convertView
					.findViewById(R.id.progressbar);
			viewHolder.btn_cancel = (Button) convertView
					.findViewById(R.id.btn_cancel);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The position tag is set on every bind because a recycled button still carries the tag of
		// the row it last showed.
		viewHolder.btn_cancel.setTag(Integer.valueOf(position));
		viewHolder.img_file.setImageResource(FileUtils.getFileIcon(fileList
				.get(position).getExt()));
		viewHolder.tv_size
				.setText(getSizePercent(fileList.get(position).getSize(),
						fileList.get(position).getCompleteSize()));
		viewHolder.tv_filename.setText(fileList.get(position).getName());
		viewHolder.tv_velocity.setText(getVelocity(fileList.get(position)
				.getVelocity()));
		// The cast drops the fraction, e.g. a completeSize of 42.9 gives progress 42.
		viewHolder.progressBar.setProgress((int) fileList.get(position)
				.getCompleteSize());
		viewHolder.btn_cancel.setOnClickListener(onClickListener);
		return convertView;

	}

	private static final class ViewHolder {
		ImageView img_file;
		TextView tv_filename;
		TextView tv_size;
		TextView tv_velocity;
		MyProgressBar progressBar;
		Button btn_cancel;
	}

	/**
	 * v is in KB/s; above 1024 it is shown in MB/s rounded to two decimals, e.g. 2560 gives
	 * 2.5MB/s, while 1024 or less stays in KB, e.g. 512.0KB/s.
	 */
	private String getVelocity(float v) {
		String velocity;
		if (v > 1024) {
			float vel = (float) (Math.round(v / 1024 * 100)) / 100;
			velocity = vel + "MB/s";
		} else {
			velocity = v + "KB/s";
		}
		return velocity;
	}

	private String getSizePercent(long size, float completeSize) {
		// The bytes done are completeSize percent of size, cast down to whole bytes, e.g. 25 of
		// 2000 gives 500, shown as done/total.
		String finishSize = FileUtils
				.getFileSizeUnit((long) (completeSize / 100 * size));
		String fileSize = FileUtils.getFileSizeUnit(size);
		return finishSize + "/" + fileSize;

	}
}
