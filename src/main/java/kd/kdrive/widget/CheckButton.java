/*
 * An ImageView used as a two-state toggle whose private checked flag changes only in performClick.
 * The image and the listener callback follow that flag, so callers learn the state only through
 * the callback argument. It starts unchecked.
 */
package kd.kdrive.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import kd.kdrive.R;

/**
 * 全选按钮：每点一次切换选中状态，换上对应的图片，并通知监听器。
 */
public class CheckButton extends ImageView {

	public interface OnCheckedButtonChangeListener {
		void onCheckedChanged(CheckButton b, boolean isChecked);
	}

	private boolean checked;
	private OnCheckedButtonChangeListener listener;

	public CheckButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Clickable so that taps reach performClick even when no OnClickListener is set.
		setClickable(true);
		setImageResource(R.drawable.widget_check_off);
	}

	public void setOnCheckedButtonChangeListener(
			OnCheckedButtonChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// The state flips before any click listener runs.
		checked = !checked;
		setImageResource(checked ? R.drawable.widget_check_on
				: R.drawable.widget_check_off);
		if (listener != null) {
			listener.onCheckedChanged(this, checked);
		}
		// Returning super's result lets any OnClickListener run after the callback.
		return super.performClick();
	}
}
