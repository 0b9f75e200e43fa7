/*
 * Lists the user's organizations and marks one of them, chosen by tid, as the current one. The
 * selected tid is kept apart from the list, so setTag moves the highlight without touching the
 * data. getSelectPosition maps the tid to a row of a list whose header takes row 0. A row without
 * a tid is never matched or highlighted.
 */
package kd.kdrive.adapter.organize;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kd.kdrive.R;
import kd.kdrive.enity.OrganizationEnity;

/**
 * 切换组织列表: the row of the current organization (selectedTid) is highlighted.
 */
public class OrganizationAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<OrganizationEnity> data;
	/**
	 * Tid of the highlighted organization; when it matches no row, nothing is highlighted.
	 */
	private String selectedTid;

	public OrganizationAdapter(Context context, ArrayList<OrganizationEnity> data, String selectedTid) {
		this.context = context;
		this.data = data;
		this.selectedTid = selectedTid;
	}

	/**
	 * 记录选中的组织并刷新, so the row highlighted before loses its highlight.
	 */
	public void setTag(String tid) {
		this.selectedTid = tid;
		notifyDataSetChanged();
	}

	/**
	 * Row of the selected organization in the pull-to-refresh list, whose header is row 0. With no
	 * match it is the header itself.
	 */
	public int getSelectPosition() {
		// Linear scan in which the first matching tid wins if the list holds duplicates. Example:
		// a match at index 2 returns 3, because the header occupies row 0.
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getTid() != null && data.get(i).getTid().equals(selectedTid)) {
				return i + 1;
			}
		}
		return 0;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated against the parent for its layout parameters but not attached, since the
			// list attaches rows itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_organization, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.organization_name = (TextView) convertView.findViewById(R.id.organization_name);
			viewHolder.img_pressed = convertView.findViewById(R.id.img_pressed);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		OrganizationEnity organization = data.get(position);
		viewHolder.organization_name.setText(organization.getName());
		// Rows are recycled, so both looks are set on every bind.
		if (organization.getTid() != null && organization.getTid().equals(selectedTid)) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.dark_gray));
			viewHolder.img_pressed.setVisibility(View.VISIBLE);
			viewHolder.organization_name.setTextColor(context.getResources().getColor(R.color.pureGreen));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.img_pressed.setVisibility(View.INVISIBLE);
			viewHolder.organization_name.setTextColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView organization_name;
		View img_pressed;
	}
}
