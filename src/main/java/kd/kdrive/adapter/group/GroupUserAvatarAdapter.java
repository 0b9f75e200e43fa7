/*
 * Backs a strip of member avatars, one cell per member. Each new cell inflates the layout given by
 * res, finds its ImageView once and stores it as the view's tag. On every bind the shared
 * ImageLoader loads that member's avatar into it, with the default avatar standing in until it
 * arrives.
 */
package kd.kdrive.adapter.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import kd.kdrive.R;
import kd.kdrive.enity.GroupUserEnity;

/**
 * 成员头像横条: one avatar per cell. A null list shows no cells.
 */
public class GroupUserAvatarAdapter extends BaseAdapter {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private List<GroupUserEnity> data;
	/**
	 * Layout for one cell; it must contain an ImageView with the id img_simple, which getView
	 * looks up.
	 */
	private int res;
	DisplayImageOptions options;

	public GroupUserAvatarAdapter(Context context, List<GroupUserEnity> data, int res) {
		this.context = context;
		this.data = data;
		this.res = res;
		// The default avatar is shown while loading, for an empty URI, and when loading fails.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(R.drawable.background_avatar)
				.showImageForEmptyUri(R.drawable.background_avatar)
				.showImageOnFail(R.drawable.background_avatar).build();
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
		ImageView imageView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(res, parent, false);
			imageView = (ImageView) convertView.findViewById(R.id.img_simple);
			// The ImageView itself serves as the tag, so a recycled cell skips findViewById.
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		// Runs on every bind, recycled cells included, so each cell asks for the avatar of its
		// current position.
		imageLoader.displayImage(data.get(position).getAvatar(), imageView, options);
		return convertView;
	}
}
