/*
 * Lists group members for choosing administrators, each row showing an avatar, display name and a
 * checkbox, with a section header above the first row of each is_admin value. getView finds header
 * rows through getPositionForSection, which scans data for the first entry with a given is_admin
 * value, so rows need to arrive grouped by that value. The check state of each row lives in
 * isSelected, keyed by position and reached through getIsSelected. getView also records in
 * position_admin the row just before the first non-admin header, and getAdminPosition returns it.
 */
package kd.kdrive.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import kd.kdrive.R;
import kd.kdrive.enity.GroupUserEnity;
import kd.kdrive.preference.SettingUtil;

public class SetAdminAdapter extends BaseAdapter implements SectionIndexer {
	private SparseBooleanArray isSelected;// 用于选中状态判断
	private Context context; // LayoutInflater
	private List<GroupUserEnity> data; // 数据
	private int res; // item布局
	private String uid;
	/**
	 * -2 means getView has not yet bound a non-admin header; getAdminPosition then falls back to
	 * the last index.
	 */
	private int position_admin = -2; // 管理员Header
	/**
	 * 之前是否勾选 是：true 否：false
	 */
	private SparseBooleanArray isMemberSelected;
	DisplayImageOptions options;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	public SetAdminAdapter(Context context, List<GroupUserEnity> data, int res) {
		this.context = context;
		this.data = data;
		this.res = res;
		// Avatars are not cached in memory and are drawn with corners rounded by a radius of 5.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.displayer(new RoundedBitmapDisplayer(5)).build();
		initDate();
	}

	/**
	 * Reads the current user's id and marks each position present now as unchecked;
	 * SparseBooleanArray.get also returns false for positions never put.
	 */
	private void initDate() {
		uid = SettingUtil.getUid();
		isSelected = new SparseBooleanArray();
		for (int i = 0; i < data.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * @return 返回管理员header的position
	 */
	public int getAdminPosition() {
		// Before getView has bound a non-admin header, the last index stands in, e.g. 3 for a list
		// of four rows.
		if (position_admin == -2)
			position_admin = data.size() - 1;
		return position_admin;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(res, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.img_user = (ImageView) convertView
					.findViewById(R.id.img_user);
			viewHolder.text_username = (TextView) convertView
					.findViewById(R.id.text_username);
			viewHolder.check_admin = (CheckBox) convertView
					.findViewById(R.id.check_admin);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A header shows only on the first row carrying its is_admin value, e.g. for is_admin
		// values 1,1,0,0 on rows 0 and 2.
		if (position == getPositionForSection(data.get(position).getIs_admin())) {// 显示sectionIndexer
			viewHolder.tv_title.setVisibility(View.VISIBLE);
			if (data.get(position).getIs_admin() == 1) {
				viewHolder.tv_title.setText(R.string.manager);
			} else {
				viewHolder.tv_title.setText(R.string.member);
				// The row before the first non-admin row, 1 in that example, is the last admin
				// row.
				position_admin = position - 1;
			}
		} else {
			viewHolder.tv_title.setVisibility(View.GONE);
		}
		// INVISIBLE rather than GONE hides the box on the user's own row but keeps the space it
		// takes in the row layout.
		if (uid.equals(data.get(position).getId())) {// 自己一栏不显示
			viewHolder.check_admin.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.check_admin.setVisibility(View.VISIBLE);
		}
		// The tag lets a checkbox listener reach the member without the position; the checked
		// state is applied on every bind because convertView may come from another row.
		viewHolder.check_admin.setTag(data.get(position));
		viewHolder.check_admin.setChecked(getIsSelected().get(position));

		mImageLoader.displayImage(data.get(position).getAvatar(),
				viewHolder.img_user, options);
		viewHolder.text_username.setText(data.get(position).getShowname());
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv_title;
		public ImageView img_user;
		public TextView text_username;
		public CheckBox check_admin;
	}

	@Override
	public Object[] getSections() {
		return new Object[0];
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan that returns the first index whose is_admin equals section, or -1 when none
		// does, which matches no row position.
		int position = -1;
		for (int i = 0; i < getCount(); i++) {
			int sort = data.get(i).getIs_admin();
			if (sort == section) {
				position = i;
				break;
			}

		}
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	public SparseBooleanArray getIsSelected() {
		return isSelected;
	}

}
