/*
 * Lists shared files, one row each with icons, name, size, modified time and download or
 * cancel-share buttons. getView sets every visibility on both branches because rows are recycled.
 * It marks the first row with the round image and drops the connector lines on the last row.
 * Buttons carry their row position as an Integer tag and share one listener. getItem returns null,
 * so row data is reached only through those positions.
 */
package kd.kdrive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kd.kdrive.R;
import kd.kdrive.enity.MyShareFileEnity;
import kd.kdrive.util.FileUtils;
import kd.kdrive.util.TimeUtil;

public class MyShareFileAdapter extends BaseAdapter{

	private static final String TAG = "MyShareFileAdapter";
	private List<MyShareFileEnity> data;
    private Context context;
    private int res;
	/**
	 * When true, every row shows the cancel-share button; otherwise it is hidden on all rows.
	 */
	private Boolean isUid;
    View.OnClickListener onClickListener;
	
	 public MyShareFileAdapter (Context context,List<MyShareFileEnity> datas, int ITEM_RES,Boolean isUid) {
       this.context = context;
       this.data = datas;
       this.res = ITEM_RES;
       this.isUid = isUid;
	 }

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every row, so callers must look up the entity by the button's position
		// tag.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void setOnClickListener(View.OnClickListener onClickListener){
		this.onClickListener= onClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context)
						.inflate(res, null);
				viewHolder = new ViewHolder();
				viewHolder.fileiconImageView = (ImageView) convertView.findViewById(R.id.fileicon);
				viewHolder.roundedImageView = (ImageView) convertView.findViewById(R.id.round_img);
				viewHolder.fileCircleIcon = (ImageView) convertView.findViewById(R.id.img_circle);
				viewHolder.img_bot_line = (ImageView) convertView.findViewById(R.id.img_bot_line);
				viewHolder.img_expand_line= (ImageView) convertView.findViewById(R.id.img_expand_line);
				viewHolder.fileNameTextView = (TextView) convertView.findViewById(R.id.filename);	
				viewHolder.creatTimeTextView = (TextView) convertView.findViewById(R.id.createtime);
				viewHolder.fileSizeTextView = (TextView) convertView.findViewById(R.id.filesize);
				viewHolder.btn_expand = (Button) convertView.findViewById(R.id.expandable_toggle_button);
				viewHolder.btn_download = (ImageView) convertView.findViewById(R.id.button_download);
				viewHolder.btn_cancelshare = (ImageView) convertView.findViewById(R.id.button_cancel_share);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (isUid) {
				viewHolder.btn_cancelshare.setVisibility(View.VISIBLE);
			}else {
				viewHolder.btn_cancelshare.setVisibility(View.GONE);
			}
			// A share status of 2 hides the expand toggle, and any other status shows it.
			if (data.get(position).getShare_status() == 2) {
				viewHolder.btn_expand.setVisibility(View.GONE);
			}else {
				viewHolder.btn_expand.setVisibility(View.VISIBLE);
			}
			// Only the first row shows the round image.
			if (position == 0 ) {
				viewHolder.roundedImageView.setVisibility(View.VISIBLE);
			}else {
				viewHolder.roundedImageView.setVisibility(View.GONE);
			}
			// The last row makes its connector lines INVISIBLE rather than GONE, so the row keeps
			// the same layout space. For example, with 3 rows only position 2 loses its lines.
			if (position == getCount()-1) {
				viewHolder.img_bot_line.setVisibility(View.INVISIBLE);
				viewHolder.img_expand_line.setVisibility(View.INVISIBLE);
			}else {
				viewHolder.img_bot_line.setVisibility(View.VISIBLE);
				viewHolder.img_expand_line.setVisibility(View.VISIBLE);
			}			
			viewHolder.fileiconImageView.setImageResource(FileUtils.getFileIcon(data
					.get(position).getExt()));
			// A transparent background clears any left over from a recycled view.
			viewHolder.fileiconImageView.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.fileCircleIcon.setImageResource(FileUtils.getFileCircleIcon(data
					.get(position).getExt()));
			viewHolder.fileCircleIcon.setBackgroundColor(Color.TRANSPARENT);
			
			viewHolder.fileNameTextView.setText(data.get(position).getName());
			// When the formatted size is "0B", the size field is left blank instead.
			if (!FileUtils.getFileSizeUnit(data.get(position).getSize()).equals("0B")) {
				viewHolder.fileSizeTextView.setText(FileUtils.getFileSizeUnit(data.get(
						position).getSize()));				
			}else {
				viewHolder.fileSizeTextView.setText("");
			}
            // Both buttons are tagged with the row position and share one listener, which can tell
            // the two apart by the clicked view and find the row from the tag.
            viewHolder.btn_download.setTag(Integer.valueOf(position));
            viewHolder.btn_cancelshare.setTag(Integer.valueOf(position));
            // getMtime is formatted through TimeUtil.getStrTime for display.
            viewHolder.creatTimeTextView.setText(TimeUtil.getStrTime(data.get(position).getMtime()));
    		viewHolder.btn_download.setOnClickListener(onClickListener);
    		viewHolder.btn_cancelshare.setOnClickListener(onClickListener);
			return convertView;
	}
	
	static class ViewHolder{
		ImageView fileiconImageView;
		ImageView fileCircleIcon;
		ImageView btn_download;
		ImageView btn_cancelshare;
		Button btn_expand;
		ImageView img_bot_line;
		ImageView img_expand_line;
		TextView fileNameTextView;
		TextView creatTimeTextView;
		TextView fileSizeTextView;
		ImageView roundedImageView;
	}
	

}
