/*
 * Lists cloud contacts for invitation, each row showing name and email, and either an invite
 * button or an "invited" label. Invite state lives in a SparseBooleanArray keyed by each contact's
 * position in the full list, which stays fixed while searches change which rows are shown. The
 * filter works like the phone-contact one: it copies the list on the first search, matches names
 * by prefix, and replaces data with the result. getPositionForSection finds the first shown row
 * whose letter field starts with a given character.
 */
package kd.kdrive.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kd.kdrive.R;
import kd.kdrive.enity.ContactsEnity;
import kd.kdrive.util.PingYinUtil;

public class InviteFcloudAdapter extends BaseAdapter implements Filterable {
	private static final String TAG = "InviteFcloudAdapter";
	private Context context;
	private List<ContactsEnity> data;
	/** The full list given at construction; data is what a search leaves of it. */
	private List<ContactsEnity> all;
	private int res;
	/**
	 * Invite flags keyed by full-list position rather than row position, so a flag stays with its
	 * contact when a search reorders or hides rows.
	 */
	private SparseBooleanArray isSelected;
	private View.OnClickListener onClickListener;
	private CloudFilter contactFilter;
	private final Object mLock = new Object();

	/**
	 * 初始化 InviteFcloudAdapter.java
	 * 
	 * @param context
	 * @param data
	 *            必须为全量数据 不能是增量数据
	 * @param res
	 */
	public InviteFcloudAdapter(Context context, List<ContactsEnity> data,
			int res) {
		super();
		this.context = context;
		this.data = data;
		// all and data start as the same list. Only data is replaced by filtering, so all keeps
		// the construction-time order that the flags rely on.
		this.all = data;
		this.res = res;
		initDate();
	}

	/**
	 * One flag per position of the list given at construction, all false. Flags are keyed by that
	 * position, so a filtered row looks its contact up in the full list.
	 */
	private void initDate() {
		isSelected = new SparseBooleanArray();
		for (int i = 0; i < data.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public void setBtnOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(res, null);
			viewHolder = new ViewHolder();

			viewHolder.img_contacts = (ImageView) convertView
					.findViewById(R.id.img_contacts);
			viewHolder.text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			viewHolder.text_email = (TextView) convertView
					.findViewById(R.id.text_email);
			viewHolder.tv_invited = (TextView) convertView
					.findViewById(R.id.tv_invited);
			viewHolder.btn_invite = (Button) convertView
					.findViewById(R.id.btn_invite);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both views are set in each branch because rows are recycled.
		if (isSelected.get(all.indexOf(data.get(position)))) {
			viewHolder.btn_invite.setVisibility(View.GONE);
			viewHolder.tv_invited.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_invited.setVisibility(View.GONE);
			viewHolder.btn_invite.setVisibility(View.VISIBLE);
		}
		// The Integer position tag lets the shared listener find the row's contact.
		viewHolder.btn_invite.setTag(Integer.valueOf(position));
		viewHolder.btn_invite.setOnClickListener(onClickListener);
		viewHolder.text_name.setText(data.get(position).getFullname());
		viewHolder.text_email.setText(data.get(position).getEmail());

		return convertView;
	}

	/**
	 * Returns the live array, not a copy. A flag set through it takes effect on the next getView,
	 * keyed by position in the full list.
	 */
	public SparseBooleanArray getIsSelected() {
		return isSelected;
	}

	static private class ViewHolder {
		public ImageView img_contacts;
		public TextView text_name;
		public TextView text_email;
		public Button btn_invite;
		public TextView tv_invited;

	}

	@Override
	public Filter getFilter() {
		if (contactFilter == null) {
			contactFilter = new CloudFilter();
		}
		return contactFilter;
	}

	private class CloudFilter extends Filter {
		private List<ContactsEnity> mOriginalValues; // 原始数据

		public CloudFilter() {

		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// On the first search data is still the full list, so the snapshot holds every
			// contact.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<ContactsEnity>(data);
				}
			}
			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					results.values = mOriginalValues;
					results.count = mOriginalValues.size();
				}
			} else {
				final int count = mOriginalValues.size();
				final ArrayList<ContactsEnity> newValues = new ArrayList<ContactsEnity>(
						count);

				for (int i = 0; i < count; i++) {
					final ContactsEnity value = mOriginalValues.get(i);
					final String index_name = value.getFullname();

					// A contact matches if the upper-cased getPingYin of its full name starts with
					// the upper-cased getPingYin of the prefix, or if the raw name starts with the
					// raw prefix.
					if (PingYinUtil.getPingYin(index_name).toUpperCase()
							.startsWith(PingYinUtil.getPingYin(prefix.toString()).toUpperCase()) == true
							|| index_name.startsWith(prefix.toString())) {
						// 匹配上添加到新的list里面
						newValues.add(value);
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
			// 得到结果
			data = (List<ContactsEnity>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}

		}
	}

	/**
	 * Scans the rows now shown, comparing the upper-cased first character of each letter field
	 * with section taken as a character code. For example, section 66 matches a row whose field
	 * starts with "b" or "B". It returns the first match's row index, or -1.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = data.get(i).getPinyinletter();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				Log.i("InviteFcloudAdapter", "sortStr-->i-->" + sortStr + i);
				return i;
			}
		}
		return -1;
	}

}
