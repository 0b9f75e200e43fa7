/*
 * A vertical index bar drawn as 27 equal slots, one per entry of LETTERS. onDraw highlights the
 * slot held in choose. onTouchEvent maps the finger's y to a slot, updates choose, shows the
 * letter in the optional overlay TextView and calls the listener. setSelection moves the highlight
 * without a callback.
 */
package kd.kdrive.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条：A-Z 和 #。按住或滑过一个字母时通知监听器，并在浮层 TextView 里显示它。
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/** 与 ContactsEnity.getPinyinletter 的分组一致 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	/** 高亮的字母下标，-1 为没有 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/** 高亮一个字母；不在索引里的忽略 */
	public void setSelection(String s) {
		for (int i = 0; i < LETTERS.length; i++) {
			if (LETTERS[i].equals(s)) {
				choose = i;
				invalidate();
				return;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each letter gets an equal share of the height; for example, a 540-pixel bar gives 20
		// pixels per slot.
		float single = (float) getHeight() / LETTERS.length;
		// Text is 80% of a slot but never larger than 12sp, so letters on a short bar do not
		// overlap.
		paint.setTextSize(Math.min(single * 0.8f, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, getResources()
						.getDisplayMetrics())));
		for (int i = 0; i < LETTERS.length; i++) {
			boolean selected = i == choose;
			paint.setColor(selected ? Color.rgb(0x2D, 0x7B, 0xE5) : Color
					.rgb(0x66, 0x66, 0x66));
			paint.setTypeface(selected ? Typeface.DEFAULT_BOLD
					: Typeface.DEFAULT);
			float x = (width - paint.measureText(LETTERS[i])) / 2;
			// The baseline sits half a text size below the slot's middle, roughly centring the
			// glyph: slot 2 with 20-pixel slots and 12-pixel text gives 40 + 16 = 56.
			float y = single * i + (single + paint.getTextSize()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Example: y 130 on a 540-pixel bar gives 130 / 540 * 27 = 6.5, cast to slot 6 (G); a y at
		// or past the bottom edge gives 27 or more and is ignored below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index >= 0 && index < LETTERS.length
					&& (index != choose || action == MotionEvent.ACTION_DOWN)) {
				choose = index;
				if (textDialog != null) {
					textDialog.setText(LETTERS[index]);
					textDialog.setVisibility(View.VISIBLE);
				}
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		// choose is left as it is, so the last touched letter stays highlighted.
		case MotionEvent.ACTION_CANCEL:
			// The overlay shows only while a finger is down.
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			break;
		}
		// Returning true keeps the move and up events coming to this view.
		return true;
	}
}
