/*
 * A ListView whose onMeasure replaces the height spec with a large AT_MOST size, so it takes the
 * full height of all its rows and leaves scrolling to an enclosing ScrollView.
 */
package kd.kdrive.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的 ListView：按全部条目的高度测量，所以每一行都显示出来。
 */
public class ScollFixListView extends ListView {

	public ScollFixListView(Context context) {
		super(context);
	}

	public ScollFixListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScollFixListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size makes ListView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 fits in MeasureSpec's 30 size bits; a larger value would spill
		// into the mode bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
