/*
 * A view group that slides an activity's whole window content to the right to uncover a menu drawn
 * beneath it. attachToActivity moves the decor's content child into the front FrameLayout, and
 * setMenu inflates the menu into the back one. showMenu and showContent record the target state in
 * menuShowing, then animate the front layer's translationX between 0 and menuWidth(); onLayout
 * puts it back in place whenever no animation or drag is running. onInterceptTouchEvent decides
 * which gestures belong here, and onTouchEvent follows the drag and settles it by fling speed or
 * by how far it got.
 */
package kd.kdrive.widget.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 左侧滑出菜单。菜单布局放在后层，activity 的界面放在前层；打开时前层右移，露出菜单。
 * attachToActivity 把自己放进 activity 的窗口，所以菜单里的 id（如 menu_frame）能被
 * activity 的 FragmentManager 找到。
 * （代替一个拿不到的滑动菜单库，只写了本项目调用的部分。）
 */
public class SlidingMenu extends ViewGroup {

	/** 在任何地方向右拖动都能打开（其他模式下拖动不能打开） */
	private static final int TOUCHMODE_FULLSCREEN = 1;

	/** 前层打开菜单时的变换，打开程度 percentOpen 从 0 到 1 */
	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	/**
	 * Duration in milliseconds of every open or close animation, including the settle after a
	 * drag.
	 */
	private static final int ANIM_DURATION = 250;

	private final FrameLayout behind;
	private final FrameLayout above;

	/**
	 * Pixels of the front layer still visible when the menu is open; menuWidth() is the width
	 * minus this, e.g. 1080 - 200 = 880.
	 */
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	/**
	 * Compared only with TOUCHMODE_FULLSCREEN; with any other value a drag can start only while
	 * the menu is open.
	 */
	private int touchMode;
	private final int touchSlop;
	/**
	 * Four times the platform minimum, so a slow release is decided by the halfway rule rather
	 * than by its velocity.
	 */
	private final int minFlingVelocity;

	/**
	 * Set before the animation starts, so it holds the target state rather than the current
	 * position.
	 */
	private boolean menuShowing;
	/**
	 * Null whenever no animation runs; onLayout and the end listener both depend on that.
	 */
	private ValueAnimator animator;

	// 拖动状态
	private boolean touchAllowed;
	/**
	 * True from startDrag until the finger lifts or the gesture is cancelled; while set, onLayout
	 * leaves the front layer where the finger put it.
	 */
	private boolean dragging;
	/** 按下点在前层上（菜单打开时点一下前层就收起） */
	private boolean downOnAbove;
	/**
	 * downX and downY mark where the gesture began, for the slop and direction tests; lastX is the
	 * previous x, so each move adds only its own delta.
	 */
	private float downX, downY, lastX;
	/**
	 * Obtained lazily in onTouchEvent and recycled in endTouch.
	 */
	private VelocityTracker velocityTracker;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		// The back layer stays hidden until an opening starts; it is added first so the front
		// layer draws over it.
		behind.setVisibility(View.INVISIBLE);
		addView(behind);
		addView(above);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
		setWillNotDraw(false);
	}

	/** 菜单布局，放在后层 */
	public void setMenu(int layoutRes) {
		// Clearing first makes a second call replace the menu instead of stacking a second one.
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
	}

	/** 菜单只在左边 */
	public void setMode(int mode) {
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getContext().getDrawable(resId);
		invalidate();
	}

	/** 菜单打开时前层仍露出的宽度 */
	public void setBehindOffsetRes(int resId) {
		// Both the back layer's measured width and the open resting offset depend on this value.
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	/**
	 * 把 activity 的界面移到前层，自己放进窗口：取 DecorView 的子 View（含标题栏），连同标题栏一起滑动。
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		View content = activity.findViewById(android.R.id.content);
		// The decor's child that holds the content (and the action bar).
		ViewGroup host = (ViewGroup) activity.getWindow().getDecorView();
		// Walks up from the content view to the decor's direct child, so the action bar slides
		// along with the content.
		while (content.getParent() != host) {
			content = (View) content.getParent();
		}
		// A view can have only one parent, so the content is removed before being moved into the
		// front layer.
		host.removeView(content);
		host.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		above.addView(content, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The window background goes on the front layer so the menu does not show through it.
		if (content.getBackground() == null) {
			// Reads the theme's windowBackground, which the decor view would otherwise paint
			// behind the content.
			TypedArray a = activity.getTheme().obtainStyledAttributes(
					new int[] { android.R.attr.windowBackground });
			above.setBackground(a.getDrawable(0));
			a.recycle();
		}
	}

	/** 菜单是否打开（动画进行中也按目标状态回答） */
	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		// Made visible before the animation so the menu appears as soon as the front layer starts
		// moving.
		behind.setVisibility(View.VISIBLE);
		animateTo(menuWidth());
	}

	public void showContent() {
		menuShowing = false;
		animateTo(0);
	}

	private int menuWidth() {
		// Clamped at zero, so a width of 0 before layout, or an offset wider than the view, yields
		// 0.
		return Math.max(0, getWidth() - behindOffset);
	}

	private void setAboveOffset(float x) {
		// Translation moves the layer without a relayout; invalidate redraws the shadow at its new
		// edge.
		above.setTranslationX(x);
		invalidate();
	}

	private void stopAnimation() {
		// Cleared first, so the cancelled animation's end callback does nothing.
		ValueAnimator old = animator;
		animator = null;
		if (old != null) {
			old.cancel();
		}
	}

	private void animateTo(int target) {
		stopAnimation();
		// Before the first layout the target would be wrong, so onLayout places the layer from
		// menuShowing instead.
		if (getWidth() == 0) {
			// Not laid out yet: onLayout places the front layer.
			if (!menuShowing) {
				behind.setVisibility(View.INVISIBLE);
			}
			return;
		}
		// Starts from the current translation, so reversing mid-animation or settling after a drag
		// continues without a jump.
		animator = ValueAnimator.ofFloat(above.getTranslationX(), target);
		animator.setDuration(ANIM_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setAboveOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (animator == animation) {
					animator = null;
					if (!menuShowing) {
						behind.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		// The menu is measured only as wide as the strip the open front layer uncovers.
		behind.measure(MeasureSpec.makeMeasureSpec(
				Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		above.layout(0, 0, width, height);
		behind.layout(0, 0, behind.getMeasuredWidth(), height);
		// Without a running animation the front layer rests at its state's place.
		if (animator == null && !dragging) {
			setAboveOffset(menuShowing ? menuWidth() : 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow falls on the menu along the front layer's left edge.
		float left = above.getTranslationX();
		if (shadowDrawable != null && shadowWidth > 0 && left > 0) {
			// The shadow ends at the front layer's left edge, e.g. left 880 and width 20 give
			// bounds 860 to 880.
			shadowDrawable.setBounds((int) left - shadowWidth, 0, (int) left,
					getHeight());
			shadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// True only when the menu is open and the touch lands at or to the right of the front
			// layer's shifted left edge.
			downOnAbove = menuShowing && downX >= above.getTranslationX();
			if (downOnAbove) {
				// With the menu open, a touch on the front layer belongs to the menu: a tap
				// closes it, a drag moves it.
				touchAllowed = true;
				return true;
			}
			touchAllowed = menuShowing || touchMode == TOUCHMODE_FULLSCREEN;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchAllowed) {
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				// Closed, only a rightward drag opens it (the page under it keeps leftward
				// swipes); open, a leftward drag on the menu closes it.
				boolean toward = menuShowing ? dx < -touchSlop : dx > touchSlop;
				// The drag must be mostly horizontal, e.g. with a slop of 16, dx 30 and dy 10
				// start it, while dx 30 and dy 40 do not.
				if (toward && Math.abs(dx) > Math.abs(dy)) {
					startDrag(ev);
					return true;
				}
			}
			break;
		}
		return false;
	}

	private void startDrag(MotionEvent ev) {
		dragging = true;
		lastX = ev.getX();
		stopAnimation();
		behind.setVisibility(View.VISIBLE);
		// Stops ancestors from taking over the gesture once the drag has begun.
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false refuses gestures the down did not allow, so later events of that gesture
		// do not come here.
		if (!touchAllowed) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// These moves reach here without interception when no child took the down, so the slop
			// test is repeated, this time in either direction.
			if (!dragging) {
				float dx = ev.getX() - downX;
				if (Math.abs(dx) > touchSlop
						&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					startDrag(ev);
				}
			}
			if (dragging) {
				// Adds the finger's latest delta to the current offset, clamped to 0..menuWidth();
				// e.g. an offset of 300 plus a 40 px move gives 340.
				float x = above.getTranslationX() + ev.getX() - lastX;
				lastX = ev.getX();
				setAboveOffset(Math.max(0, Math.min(x, menuWidth())));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float v = velocityTracker.getXVelocity();
				boolean open;
				// A fast fling decides by direction (rightward opens); otherwise the halfway rule
				// applies, e.g. menuWidth 880 and offset 500 > 440 opens.
				if (Math.abs(v) > minFlingVelocity) {
					open = v > 0;
				} else {
					open = above.getTranslationX() > menuWidth() / 2;
				}
				dragging = false;
				if (open) {
					showMenu();
				} else {
					showContent();
				}
			} else if (menuShowing && downOnAbove) {
				// A tap on the visible edge of the content closes the menu.
				showContent();
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag returns to the state the menu had before the drag began.
			if (dragging) {
				dragging = false;
				if (menuShowing) {
					showMenu();
				} else {
					showContent();
				}
			}
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		// Refuses any later events until a new down allows them again.
		touchAllowed = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
