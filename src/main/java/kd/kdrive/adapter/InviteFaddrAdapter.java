/*
 * Shows phone contacts as invite rows and narrows them with a name-prefix search. getView fills
 * each row with the contact's name, its first mobile number and its photo decoded from bytes,
 * falling back to a default icon. The filter copies the current list once, then matches against
 * that copy on later searches and swaps the matches into infos. updateListView replaces the list
 * and drops the filter, so the next search copies the new list. The button listener is shared by
 * all rows and gets the row position through the button.
 */
package kd.kdrive.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.CommonDataKinds.Phone;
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
import kd.kdrive.util.PingYinUtil;
import kd.kdrive.vcard.ContactInfo;
import kd.kdrive.widget.ButtonList;
import kd.kdrive.widget.roundedimageview.RoundedImageView;

public class InviteFaddrAdapter extends BaseAdapter implements Filterable {
	private static final String TAG = "InviteFaddrAdapter";
	private Context context;
	/**
	 * Current rows, which is either the full list or the last filter result. getCount, getItem and
	 * getView all read it.
	 */
	private List<ContactInfo> infos;
	private int res;
	private View.OnClickListener onClickListener;
	/**
	 * Built lazily by getFilter and kept, so its snapshot of the full list survives between
	 * searches until updateListView clears it.
	 */
	AddrFilter addrFilter;
	private final Object mLock = new Object();

	public InviteFaddrAdapter(Context context, List<ContactInfo> infos, int res) {
		super();
		this.context = context;
		this.infos = infos;
		this.res = res;

	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0, so row ids cannot tell contacts apart.
		return 0;
	}

	public void setBtnOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void updateListView(List<ContactInfo> list) {
		// Keeps the given list itself rather than a copy. The filter's snapshot is dropped, so the
		// next filter starts from this list.
		infos = list;
		addrFilter = null;

		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			// Rows are inflated without a parent, so the layout's root layout parameters are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(res, null);
			viewHolder = new ViewHolder();

			viewHolder.img_contacts = (RoundedImageView) convertView
					.findViewById(R.id.img_contacts);
			viewHolder.text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			viewHolder.text_num = (TextView) convertView
					.findViewById(R.id.text_num);
			viewHolder.btn_invite = (ButtonList) convertView
					.findViewById(R.id.btn_invite);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The row position is stored on the button so the one shared listener can tell rows apart.
		// It indexes the current list, which after filtering is not the original order: read the
		// row back with getItem.
		viewHolder.btn_invite.setIndex(position);
		viewHolder.btn_invite.setOnClickListener(onClickListener);
		viewHolder.text_name.setText(infos.get(position).getName());
		List<ContactInfo.PhoneInfo> numberList = infos.get(position).getPhoneList();
		// Cleared first because a recycled row would otherwise keep the previous contact's number
		// when this contact has no mobile entry.
		viewHolder.text_num.setText("");
		if (numberList != null) {
			// show the first mobile number
			for (ContactInfo.PhoneInfo phoneInfo : numberList) {
				if (phoneInfo.type == Phone.TYPE_MOBILE) {
					viewHolder.text_num.setText(phoneInfo.number);
					break;
				}
			}
		} 
		// The photo bytes are decoded again on every bind, with no caching. Contacts without a
		// photo get the default icon so a recycled row never shows someone else's picture.
		if (infos.get(position).getPhoto() != null) {

			Bitmap map =BitmapFactory.decodeByteArray(infos.get(position).getPhoto(), 0, infos.get(position).getPhoto().length); 
					
					
		
			viewHolder.img_contacts.setImageBitmap(map);
		}else {
			viewHolder.img_contacts.setImageResource(R.drawable.icon_people);
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (addrFilter == null) {
			addrFilter = new AddrFilter();
		}
		return addrFilter;
	}

	private class AddrFilter extends Filter {
		private List<ContactInfo> mOriginalValues; // 原始数据

		public AddrFilter() {

		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The snapshot is taken from infos on the first search only. Later searches start from
			// it even though infos now holds a filtered subset.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<ContactInfo>(infos);
				}
			}
			// An empty or null prefix brings back the whole snapshot, and publishResults then
			// makes that same list infos.
			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					results.values = mOriginalValues;
					results.count = mOriginalValues.size();
				}
			} else {
				final int count = mOriginalValues.size();
				final ArrayList<ContactInfo> newValues = new ArrayList<ContactInfo>(
						count);

				for (int i = 0; i < count; i++) {
					final ContactInfo value = mOriginalValues.get(i);
					final String index_name = value.getName();

					// A contact matches if the upper-cased getPingYin of its name starts with the
					// upper-cased getPingYin of the prefix, or if the raw name starts with the raw
					// prefix. For example, a name "Anna" matches the prefix "an" on the first
					// test, while the raw test is case-sensitive.
					if (PingYinUtil.getPingYin(index_name).toUpperCase().startsWith(PingYinUtil.getPingYin(prefix.toString()).toUpperCase()) == true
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
			infos = (List<ContactInfo>) results.values;
			// When nothing matched, infos is an empty list and the view is invalidated instead of
			// refreshed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}

		}
	}

	static final class ViewHolder {
		public RoundedImageView img_contacts;
		public TextView text_name;
		public TextView text_num;
		public ButtonList btn_invite;
	}
}
