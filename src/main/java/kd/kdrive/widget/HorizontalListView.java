/*
 * A horizontal, scrolling row of adapter views. Any adapter change sets dataChanged through the
 * observer and requests layout. The next onMeasure rebuilds every child from the adapter, onLayout
 * places the children left to right and records contentWidth, and clamp keeps scrollX between 0
 * and contentWidth minus the view width. Touches pass through a GestureDetector that drags
 * directly, flings through the Scroller (advanced in computeScroll) and maps taps back to a child
 * position for performItemClick.
 */
package kd.kdrive.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向一行的列表（成员头像），拖动或甩动滚动，点一格时按位置回调 OnItemClickListener。
 * 列表很短，所以每次数据变化时把全部格子一次建好，不做复用。
 * （代替一个拿不到的横向列表控件，只写了本项目调用的部分。）
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Set by the observer and cleared in onMeasure after the rebuild, so several changes before
	 * one layout pass cost a single rebuild.
	 */
	private boolean dataChanged;
	/** 全部格子的总宽度 */
	private int contentWidth;
	/**
	 * Drives only flings; drags call scrollTo directly.
	 */
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so its changes no longer trigger rebuilds here.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts at the left edge, and calling onChanged directly forces a rebuild
		// even though no data changed.
		scrollTo(0, 0);
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		// No selection is tracked, and setSelection below ignores its argument.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** 把适配器的格子全部重建 */
	private void fillChildren() {
		removeAllViewsInLayout();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView means no cell is reused, and addViewInLayout adds the cell
			// without requesting another layout pass.
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			// Cells without layout params wrap their content in both directions.
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rebuilding before measuring makes the children measured below match the adapter.
		if (dataChanged) {
			fillChildren();
			dataChanged = false;
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int padding = getPaddingTop() + getPaddingBottom();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// Widths are free (the row scrolls); a fixed size from the cell layout is kept.
			child.measure(getChildMeasureSpec(
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
					params.width), getChildMeasureSpec(heightMeasureSpec,
					padding, params.height));
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// EXACTLY uses the parent's height; otherwise the tallest child plus vertical padding,
		// capped under AT_MOST. Example: children 40 and 56 high with padding 8 under AT_MOST 50
		// give min(64, 50) = 50.
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize : maxHeight
				+ padding;
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		// The width ignores the children: the view takes what the parent offers, and wider content
		// scrolls.
		setMeasuredDimension(
				getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(),
					y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		contentWidth = x + getPaddingRight();
		// contentWidth includes both paddings, and re-clamping keeps the scroll in range when the
		// content shrinks. Example: contentWidth 500 and width 320 allow scrollX 0 to 180, so 250
		// becomes 180.
		scrollTo(clamp(getScrollX()), 0);
	}

	private int clamp(int x) {
		// Content narrower than the view gives a maximum of 0, so the row does not scroll.
		int max = Math.max(0, contentWidth - getWidth());
		return Math.max(0, Math.min(x, max));
	}

	@Override
	public void computeScroll() {
		// While a fling runs, each frame moves to the clamped scroller position and asks for
		// another frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(clamp(scroller.getCurrX()), 0);
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The row always sees the gesture, even when a cell handles the touch itself.
		gestureDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		// Returning true keeps the row receiving the rest of the gesture even when no child
		// consumed the down event.
		return true;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops a running fling, and returning true lets the detector go on to
			// report scroll, fling and tap.
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				// A mostly horizontal drag stops parents, such as a vertical list, from taking
				// over the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is the previous x minus the current x, so adding it moves the content with
			// the finger.
			scrollTo(clamp(getScrollX() + (int) distanceX), 0);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// The velocity is negated because scrollX grows as the finger moves left; the bounds
			// match clamp.
			scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0,
					Math.max(0, contentWidth - getWidth()), 0, 0);
			postInvalidateOnAnimation();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Adding scrollX moves the tap into the children's layout coordinates; y needs no
			// shift because the row never scrolls vertically.
			int x = (int) e.getX() + getScrollX();
			int y = (int) e.getY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight()
						&& y >= child.getTop() && y < child.getBottom()) {
					performItemClick(child, i, adapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	}
}
