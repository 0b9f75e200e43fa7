/*
 * Lists labeled entries from a list of maps, each row showing the "type" value beside the "data"
 * value. setItemState picks each row's background from its place in the list, so first, middle,
 * last and lone rows each get their own drawable. The row's button is hidden and given a listener
 * that does nothing.
 */
package kd.kdrive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import kd.kdrive.R;

public class ContactsEmailAdapter extends BaseAdapter {

	private static final String TYPE = "type";
	private static final String DATA = "data";

	private Context context;
	/**
	 * Row layout; it must hold views with ids phone, text_phone, button_phone and layout_backg.
	 */
	private int res;
	private List<Map<String, Object>> map_list;

	public ContactsEmailAdapter(Context context,
			List<Map<String, Object>> map_list, int res) {
		this.context = context;
		this.map_list = map_list;
		this.res = res;
	}

	@Override
	public int getCount() {

		return map_list.size();
	}

	/**
	 * Returns the list given to the constructor itself, not a copy.
	 */
	public Object getObject() {
		return this.map_list;
	}

	@Override
	public Object getItem(int position) {

		// No entry is exposed through getItem; callers read entries through getObject.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(res, null);
			holder = new ViewHolder();
			holder.text_type = (TextView) convertView.findViewById(R.id.phone);
			holder.text_email = (TextView) convertView
					.findViewById(R.id.text_phone);
			holder.button_email = (Button) convertView
					.findViewById(R.id.button_phone);
			holder.layout_backg = (LinearLayout) convertView
					.findViewById(R.id.layout_backg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int state = this.setItemState(position);

		// Each map needs non-null "type" and "data" values, since toString is called on both.
		holder.text_type.setText(this.map_list.get(position).get(TYPE).toString());
		holder.text_email.setText(this.map_list.get(position).get(DATA).toString());

		switch (state) {
		case 0:
			holder.layout_backg.setBackgroundResource(R.drawable.background_first_normal);
			break;
		case 1:
			holder.layout_backg.setBackgroundResource(R.drawable.background_mid_normal);
			break;
		case 2:
			holder.layout_backg.setBackgroundResource(R.drawable.background_last_normal);
			break;
		case 3:
			holder.layout_backg.setBackgroundResource(R.drawable.background_singel_normal);
			break;
		default:
			break;
		}

		// Set on every bind, so reused row views also show no button.
		holder.button_email.setVisibility(Button.GONE);

		holder.button_email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		return convertView;
	}

	static class ViewHolder {
		public TextView text_type;
		public TextView text_email;
		public Button button_email;
		public LinearLayout layout_backg;
	}

	/**
	 * Worked example: with three entries, positions 0, 1 and 2 give 0, 1 and 2; with one entry,
	 * position 0 gives 3 because the single check runs first. With two entries no row gets the
	 * middle state.
	 */
	private int setItemState(int position) {
		// state = 3, for ListView only have 1 record
		// state = 0, for first record
		// state = 1, for mid record
		// state = 2, for last record

		int state = 0;

		int first = 0;
		int mid = 1;
		int last = 2;
		int single = 3;

		if (position == 0 && position == (this.getCount() - 1))
			state = single;
		else if (position == first)
			state = first;
		else if (position == (this.getCount() - 1))
			state = last;
		else
			state = mid;
		return state;
	}

}
