/*
 * Lets the user edit a list of labeled entries held as maps, writing each typed value straight
 * back into its map under "data". Each inflated row gets one text watcher, which finds its map
 * through the position stored in the EditText's tag; getView refreshes that tag whenever a row
 * view is reused. The type and delete buttons share one click listener set from outside and
 * receive the row position through setIndex. getData hands back the edited list.
 */
package kd.kdrive.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Map;

import kd.kdrive.R;
import kd.kdrive.widget.ButtonList;

/**
 * 编辑联系人适配器
 */
public class EditContactsAdpater extends BaseAdapter {

	private static final String TAG = "EditContactsAdpater";
	private static final String TYPE = "type";
	private static final String DATA = "data";

	private Context context;
	private int res;
	private int index = -1;
	private List<Map<String, Object>> map_list;

	/**
	 * Should be set before rows are drawn; getView passes whatever is set, including null, to both
	 * buttons of each row.
	 */
	private View.OnClickListener itemOnClickListener;
	private TextWatcher textWatcher;

	public EditContactsAdpater(Context context,
			List<Map<String, Object>> map_list, int res) {

		this.map_list = map_list;
		this.context = context;
		this.res = res;
	}

	public void setItemOnClickListener(View.OnClickListener listener) {
		this.itemOnClickListener = listener;
	}

	/**
	 * Returns the list itself, which already holds every edit made in the rows.
	 */
	public Object getData() {
		return map_list;
	}

	@Override
	public int getCount() {

		return map_list.size();
	}

	@Override
	public Object getItem(int position) {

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
			holder.btn_delete = (ButtonList) convertView.findViewById(R.id.btn_delete);
			holder.btn_type = (ButtonList) convertView.findViewById(R.id.btn_type);
			holder.edit_data = (EditText) convertView.findViewById(R.id.edit_data);
			holder.layout_backg = (RelativeLayout) convertView.findViewById(R.id.layout_backg);

			holder.edit_data.setTag(position);
			// Added once for each inflated view, never on a rebind, so a row view never collects
			// more than one watcher.
			holder.edit_data.addTextChangedListener(new CustTextWatch(holder) {

				@Override
				public void afterTextChanged(Editable s, ViewHolder holder) {
					if (!s.equals("")) {
						int pos = (Integer) holder.edit_data.getTag();
						map_list.get(pos).put(DATA, s.toString());
					}
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Without this, a reused row's watcher would keep writing into the map of the row it
			// was first built for.
			holder.edit_data.setTag(position);
		}

		int state = this.setItemState(position);

		holder.btn_type.setText(this.map_list.get(position).get(TYPE).toString());
		// setText fires the watcher, which writes the same text back into the map at the position
		// just stored in the tag, so the tag must be updated before this line.
		holder.edit_data.setText(this.map_list.get(position).get(DATA).toString());

		holder.btn_type.setIndex(position);
		holder.btn_delete.setIndex(position);

		holder.btn_type.setOnClickListener(this.itemOnClickListener);
		holder.btn_delete.setOnClickListener(this.itemOnClickListener);

		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Middle and last rows get a top margin of -2 pixels, pulling each up over the row above;
		// first and lone rows reset it to 0. Example: position 2 of 3 is state 2 and keeps margins
		// 10, -2, 0, 0.
		layout.setMargins(10, -2, 0, 0);

		switch (state) {
		case 0:
			holder.layout_backg.setBackgroundResource(R.drawable.style_background_top_round);
			holder.btn_type.setBackgroundResource(R.drawable.style_round_top);
			layout.setMargins(10, 0, 0, 0);
			holder.layout_backg.setLayoutParams(layout);
			break;
		case 1:
			holder.layout_backg.setBackgroundResource(R.drawable.style_background_no_round);
			holder.btn_type.setBackgroundResource(R.drawable.style_no_round);
			holder.layout_backg.setLayoutParams(layout);
			break;
		case 2:
			holder.layout_backg.setBackgroundResource(R.drawable.style_background_bot_round);
			holder.btn_type.setBackgroundResource(R.drawable.style_round_bot);
			holder.layout_backg.setLayoutParams(layout);
			break;
		case 3:
			holder.layout_backg.setBackgroundResource(R.drawable.style_background_all_round);
			holder.btn_type.setBackgroundResource(R.drawable.style_round_top_bot);
			layout.setMargins(10, 0, 0, 0);
			holder.layout_backg.setLayoutParams(layout);
			break;
		default:
			break;
		}

		return convertView;
	}

	private class ViewHolder {
		public ButtonList btn_delete;
		public ButtonList btn_type;
		public EditText edit_data;
		public RelativeLayout layout_backg;
	}

	/**
	 * Example: with two entries, position 0 gives 0 and position 1 gives 2; only lists of three or
	 * more produce the middle state 1.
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

	/**
	 * Adapts TextWatcher to a call that also receives the holder captured when the row was
	 * inflated; the other two callbacks do nothing.
	 */
	private abstract class CustTextWatch implements TextWatcher {

		private ViewHolder mViewHolder;

		public CustTextWatch(ViewHolder viewHolder) {
			mViewHolder = viewHolder;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			afterTextChanged(s, mViewHolder);
		}

		public abstract void afterTextChanged(Editable s, ViewHolder holder);
	}
}
