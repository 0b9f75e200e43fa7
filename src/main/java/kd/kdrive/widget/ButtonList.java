/*
 * A Button that carries an int position set by setIndex, so one shared click listener can call
 * getIndex on the clicked view to learn its row.
 */
package kd.kdrive.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 记住所在行号的按钮，让一个点击监听器服务列表的所有行。
 */
public class ButtonList extends Button {

	/** 所在行的位置，由适配器在每次绑定时写入 */
	private int index;

	public ButtonList(Context context) {
		super(context);
	}

	public ButtonList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
