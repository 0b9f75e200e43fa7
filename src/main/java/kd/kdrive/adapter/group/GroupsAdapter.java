/*
 * Shows a list of groups, each row with an avatar, name, description, member count and file count,
 * read from a map under the keys name, description, membercount, doccount and avatar. Each of
 * those keys needs a non-null value in every map, since getView calls toString on each one. The
 * constructor casts the given list to ArrayList, so the caller has to pass an ArrayList of
 * HashMap. Rows are recycled through the ViewHolder kept in each row's tag.
 */
package kd.kdrive.adapter.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.kdrive.R;
import kd.kdrive.widget.roundedimageview.RoundedImageView;

/**
 * 小组列表Adapter
 * 
 */
public class GroupsAdapter extends BaseAdapter {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context; // LayoutInflater
	private ArrayList<HashMap<String, Object>> data; // 数据
	private int res; // item布局
	DisplayImageOptions options;

	public GroupsAdapter(Context context, List<? extends Map<String, ?>> data,
			int res) {
		this.context = context;
		this.data = (ArrayList<HashMap<String, Object>>) data;
		this.res = res;
		// A background avatar drawable is shown while an image loads, when the URI is empty and
		// when loading fails; loaded images stay in the memory cache.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(R.drawable.background_avatar)
				.showImageForEmptyUri(R.drawable.background_avatar)
				.showImageOnFail(R.drawable.background_avatar).build();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(res, null);
			viewHolder = new ViewHolder();
			viewHolder.avatar = (RoundedImageView) convertView
					.findViewById(R.id.avatar);
			viewHolder.groupname = (TextView) convertView
					.findViewById(R.id.groupname);
			viewHolder.introduce = (TextView) convertView
					.findViewById(R.id.introduce);
			viewHolder.mencount = (TextView) convertView
					.findViewById(R.id.mencount);
			viewHolder.filecount = (TextView) convertView
					.findViewById(R.id.filecount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Values are read by string key and turned into text with toString, so any value type
		// shows, e.g. an Integer membercount of 12 as "12".
		viewHolder.groupname.setText(data.get(position).get("name").toString());
		viewHolder.introduce.setText(data.get(position).get("description")
				.toString());
		// Each count is prefixed by a fixed Chinese label for members or for files.
		viewHolder.mencount.setText("成员 "
				+ data.get(position).get("membercount").toString());
		viewHolder.filecount.setText("文件 "
				+ data.get(position).get("doccount").toString());
		// The avatar value, also passed through toString, serves as the image URI for the loader.
		imageLoader.displayImage(data.get(position).get("avatar").toString(),
				viewHolder.avatar,options);
		return convertView;
	}

	final static class ViewHolder {

		public RoundedImageView avatar;
		public TextView groupname;
		public TextView introduce;
		public TextView mencount;
		public TextView filecount;
	}
}
