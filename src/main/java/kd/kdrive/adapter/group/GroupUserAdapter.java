/*
 * Shows group members as rows of avatar and display name and filters them by a typed prefix. The
 * filter's first run copies data into mOriginalValues, and each later run filters that copy rather
 * than the list on screen, so a query can both narrow and widen the result. A member matches when
 * its name run through PingYinUtil.getPingYin and upper-cased starts with the query treated the
 * same way, or when the raw name starts with the raw query. publishResults replaces data with the
 * result list, so getCount, getItem and getView then work on the filtered members only. Android's
 * Filter runs performFiltering on a worker thread and publishResults on the UI thread.
 */
package kd.kdrive.adapter.group;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import kd.kdrive.R;
import kd.kdrive.enity.GroupUserEnity;
import kd.kdrive.util.PingYinUtil;
import kd.kdrive.widget.roundedimageview.RoundedImageView;

/**
 * 小组成员Adapter
 * 
 */
public class GroupUserAdapter extends BaseAdapter implements Filterable {
	private static final String TAG = "GroupUserAdapter";
	private Context context; // LayoutInflater
	private List<GroupUserEnity> data; // 数据
	private int res; // item布局
	private UserFilter userFilter;
	private final Object mLock = new Object();

	DisplayImageOptions options;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	public GroupUserAdapter(Context context, List<GroupUserEnity> data, int res) {
		this.context = context;
		this.data = data;
		this.res = res;
		// Avatars are kept in the memory cache between binds.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(res, null);
			viewHolder = new ViewHolder();
			viewHolder.img_groupuser = (RoundedImageView) convertView
					.findViewById(R.id.img_groupuser);
			viewHolder.text_groupname = (TextView) convertView
					.findViewById(R.id.text_groupname);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		mImageLoader.displayImage(data.get(position).getAvatar(),
				viewHolder.img_groupuser, options);
		viewHolder.text_groupname.setText(data.get(position).getShowname());
		return convertView;
	}

	static class ViewHolder {
		public RoundedImageView img_groupuser; // 成员头像
		public TextView text_groupname;// 成员姓名

	}

	@Override
	public Filter getFilter() {
		// One filter is created on first request and then reused, so its copy of the original list
		// lasts across queries.
		if (userFilter == null) {
			userFilter = new UserFilter();
		}
		return userFilter;
	}

	private class UserFilter extends Filter {

		public UserFilter() {
		}

		private List<GroupUserEnity> mOriginalValues;

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			// The copy is taken once, from data as it stood at the first query; later changes to
			// data do not reach it.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<GroupUserEnity>(data);
				}
			}

			// A null or empty query gives back the full copy of the original list.
			if (constraint == null || constraint.length() == 0) {
				synchronized (mLock) {
					results.values = mOriginalValues;
					results.count = mOriginalValues.size();
				}
			} else {

				Log.i(TAG, "constraint-->" + constraint.toString());
				final int count = mOriginalValues.size();
				final ArrayList<GroupUserEnity> newValues = new ArrayList<GroupUserEnity>(
						count);
				for (GroupUserEnity enity : mOriginalValues) {
					String index_name = enity.getShowname();
					// Upper-casing both sides makes the PingYinUtil route ignore case; the second
					// test compares the raw strings as they are.
					if ((PingYinUtil.getPingYin(index_name).toUpperCase())
							.startsWith(PingYinUtil.getPingYin(
									constraint.toString()).toUpperCase())
							|| index_name.startsWith(constraint.toString())) {
						newValues.add(enity);
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			data = (List<GroupUserEnity>) results.values;
			// An empty result invalidates the list instead of only reporting a data change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
