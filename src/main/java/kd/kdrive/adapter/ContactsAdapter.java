/*
 * Shows contact full names in a list and narrows them by a typed prefix. getView binds rows from
 * data, the list that updateListView and the inner filter both replace. The filter keeps its own
 * snapshot of the full list and publishes its matches back into data. getPositionForSection scans
 * the current data for the first contact whose pinyin letter begins with a given section
 * character.
 */
package kd.kdrive.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kd.kdrive.R;
import kd.kdrive.enity.ContactsEnity;
import kd.kdrive.util.PingYinUtil;

/**
 * 用于显示联系人ListView
 */
public class ContactsAdapter extends BaseAdapter implements Filterable {
	private static final String TAG = "ContactsAdapter";
	/**
	 * context
	 */
	Context context;

	/**
	 * Row layout, inflated once for each new row view; it must contain a TextView with id
	 * text_contacts.
	 */
	int res;

	/**
	 * 数据项集合
	 */
	List<ContactsEnity> data;
	/**
	 * Guards the snapshot copy and the reads of it, since filtering runs off the main thread.
	 */
	private final Object mLock = new Object();

	ContactsFilter contactsFilter;

	public ContactsAdapter(Context context, ArrayList<ContactsEnity> contactsList,int res) {
		this.context = context;
		this.data = contactsList;
		this.res = res;
	}

	public int getCount() {
		return this.data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell contacts apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	// 实现添加或者修改ListView的方法
	public void updateListView(List<ContactsEnity> list) {
		// The argument must be an ArrayList because of this cast.
		this.data = (ArrayList<ContactsEnity>) list;
		// The next search copies this list afresh.
		contactsFilter = null;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(res, null);
			viewHolder = new ViewHolder();
			viewHolder.textView_contacts = (TextView) convertView
					.findViewById(R.id.text_contacts);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.textView_contacts.setText(this.data.get(position)
				.getFullname());

		return convertView;

	}

	static class ViewHolder {
		TextView textView_contacts;
	}

	/**
	 * One filter is kept for each data list, so its snapshot lasts between searches until
	 * updateListView drops it.
	 */
	@Override
	public Filter getFilter() {
		if (contactsFilter == null) {
			contactsFilter = new ContactsFilter();
		}
		return contactsFilter;
	}

	/**
	 * 搜索
	 */
	private class ContactsFilter extends Filter {
		private List<ContactsEnity> mOriginalValues;

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			final FilterResults results = new FilterResults();

			// The full list is copied on the first filter call only. Every later filter works from
			// that copy, not from data as later replaced by publishResults; updateListView starts
			// a new filter.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<ContactsEnity>(data);
				}
			}

			// An empty or null query returns the snapshot itself, not a copy, so after
			// publishResults data and the snapshot are the same list.
			if (constraint == null || constraint.length() == 0) {
				synchronized (mLock) {
					results.values = mOriginalValues;
					results.count = mOriginalValues.size();
				}
			} else {
				Log.i(TAG, "constraint-->" + constraint.toString());
				final int count = mOriginalValues.size();
				final ArrayList<ContactsEnity> newValues = new ArrayList<ContactsEnity>(
						count);

				// A contact matches when its converted name, uppercased, starts with the converted
				// query, uppercased, or when the raw name starts with the raw query; matches keep
				// the snapshot's order.
				for (ContactsEnity contactsEnity : mOriginalValues) {
					final String index_name = contactsEnity.getFullname();
					// 匹配拼音前缀或汉字前缀
					if (PingYinUtil.getPingYin(index_name).toUpperCase()
							.startsWith(PingYinUtil.getPingYin(constraint.toString()).toUpperCase())
							|| index_name.startsWith(constraint.toString())) {
						newValues.add(contactsEnity);
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			data = (List<ContactsEnity>) results.values;
			// With no matches the list is told its data is invalid instead of being refreshed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

	/**
	 * Returns the first index whose pinyin letter, uppercased, has a first character equal to
	 * section, else -1. Example: section 66 ('B') matches an entry whose letter is "b". An empty
	 * letter string makes charAt(0) throw.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = data.get(i).getPinyinletter();
			// 简体中文,如果汉语拼音的首字母为A~Z

			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				Log.i(TAG, "sortStr-->i-->" + sortStr + i);
				return i;
			}

		}
		return -1;
	}

}
