/*
 * Lists phone numbers from a list of maps, showing each map's "type" and "data" values, and lets
 * each row's button open the dialer with that number. Backgrounds come from setItemState by
 * position: first, middle, last, or a lone row.
 */
package kd.kdrive.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

/**
 * Contacks List 显示的电话
 */
public class ContactsPhoneAdapter extends BaseAdapter {

	private static final String TYPE = "type";
	private static final String DATA = "data";
	private Context context;
	/**
	 * Row layout; it must contain ids phone, text_phone, button_phone and layout_backg.
	 */
	private int res;
	private List<Map<String, Object>> map_list;

	public ContactsPhoneAdapter(Context context,
			List<Map<String, Object>> map_list, int res) {
		this.context = context;
		this.map_list = map_list;
		this.res = res;
	}

	@Override
	public int getCount() {

		return map_list.size();
	}

	@Override
	public Object getItem(int position) {

		// getItem gives nothing back; entries are reachable only through the list passed in.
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
			holder.text_cellphone = (TextView) convertView
					.findViewById(R.id.text_phone);
			holder.button_cellphone = (Button) convertView
					.findViewById(R.id.button_phone);
			holder.layout_backg = (LinearLayout) convertView
					.findViewById(R.id.layout_backg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int state = this.setItemState(position);

		// Both map values must be non-null because toString is called on them.
		holder.text_type.setText(this.map_list.get(position).get(TYPE).toString());
		holder.text_cellphone.setText(this.map_list.get(position).get(DATA).toString());

		switch (state) {
		case 0:
			holder.layout_backg.setBackgroundResource(R.drawable.style_background_first);
			break;
		case 1:
			holder.layout_backg.setBackgroundResource(R.drawable.style_background_mid);
			break;
		case 2:
			holder.layout_backg.setBackgroundResource(R.drawable.style_background_last);
			break;
		case 3:
			holder.layout_backg.setBackgroundResource(R.drawable.style_background_single);
			break;
		default:
			break;
		}

		// The listener reads the number from the holder's TextView at click time, so a recycled
		// row dials the number it now shows, not the one bound when the listener was made.
		final ViewHolder h = holder;

		holder.button_cellphone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// DIAL opens the dialer with the number filled in rather than placing the call;
				// the tel: URI holds the text exactly as shown.
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:" + h.text_cellphone.getText()));
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		public TextView text_type;
		public TextView text_cellphone;
		public Button button_cellphone;
		public LinearLayout layout_backg;
	}

	/**
	 * Example: with four entries, positions 0, 1, 2 and 3 give 0, 1, 1 and 2; a one-entry list
	 * gives 3 for position 0, since that test comes before the first-row test.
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
