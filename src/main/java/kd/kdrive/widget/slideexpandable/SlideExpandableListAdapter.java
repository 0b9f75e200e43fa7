/*
 * Wraps another ListAdapter. getView lets the wrapped adapter build the row, finds the toggle and
 * expandable views by id, records the row's position for the expandable view, sets its visibility
 * from openPosition and installs a toggle listener. Every other call passes straight through.
 * openPosition, openView and the positions map together let a recycled row be told apart from the
 * one that is open.
 */
package kd.kdrive.widget.slideexpandable;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 包装一个 ListAdapter：每行的切换按钮显示或收起该行的展开区（初始为 GONE），同一时间只展开一行。
 * 展开的是哪个位置记在这里，行被复用时按位置重新设置可见性。
 * （代替一个拿不到的可展开列表库，只写了本项目调用的部分；没有动画。）
 */
public class SlideExpandableListAdapter implements ListAdapter {

	private final ListAdapter wrapped;
	private final int toggleButtonId;
	private final int expandableViewId;

	/** 展开的位置，-1 为没有 */
	private int openPosition = -1;
	/** 最近展开的展开区；它的位置标签已不是 openPosition 时说明被复用了 */
	private View openView;
	/** 每个展开区当前绑定的位置 */
	private final Map<View, Integer> positions = new WeakHashMap<View, Integer>();

	public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId,
			int expandableViewId) {
		this.wrapped = wrapped;
		this.toggleButtonId = toggleButtonId;
		this.expandableViewId = expandableViewId;
	}

	public View getExpandToggleButton(View parent) {
		return parent.findViewById(toggleButtonId);
	}

	/**
	 * 收起展开的那一行。
	 * 
	 * @return 原来有展开的行时 true
	 */
	public boolean collapseLastOpen() {
		if (openPosition == -1) {
			return false;
		}
		hideOpenView();
		openPosition = -1;
		return true;
	}

	private void hideOpenView() {
		// A recycled view that now shows another position is left alone, so hiding the old open
		// row never collapses an unrelated row.
		if (openView != null && positionOf(openView) == openPosition) {
			openView.setVisibility(View.GONE);
		}
		openView = null;
	}

	private int positionOf(View expandable) {
		Integer position = positions.get(expandable);
		// A view never bound here gives -1, the same value that means no open row.
		return position != null ? position : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = wrapped.getView(position, convertView, parent);
		final View expandable = row.findViewById(expandableViewId);
		View toggle = row.findViewById(toggleButtonId);
		// Rows lacking either view are returned unchanged and never take part in expansion.
		if (expandable == null || toggle == null) {
			return row;
		}
		// WeakHashMap keys let discarded row views be garbage-collected without being removed by
		// hand.
		positions.put(expandable, position);
		if (position == openPosition) {
			expandable.setVisibility(View.VISIBLE);
			openView = expandable;
		} else {
			expandable.setVisibility(View.GONE);
		}
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is looked up at click time rather than captured, so a recycled row
				// toggles the position it shows now.
				int pos = positionOf(expandable);
				if (pos == openPosition) {
					collapseLastOpen();
				} else {
					// Hiding the previous row first keeps at most one row expanded.
					hideOpenView();
					expandable.setVisibility(View.VISIBLE);
					openPosition = pos;
					openView = expandable;
				}
			}
		});
		return row;
	}

	// 其余都交给被包装的适配器

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers go to the wrapped adapter, so its notifyDataSetChanged reaches the ListView
		// directly; data changes do not reset openPosition.
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return wrapped.isEmpty();
	}
}
