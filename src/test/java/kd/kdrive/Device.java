package kd.kdrive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the phone for the start command and the screen tests: it keeps an activity stack, starts
 * what the app starts (activities and services, delivering results back), and acts as the user
 * who types, taps, pages and reads the screen. Intents for other apps (viewer, dialer, SMS) are
 * kept in {@link #sentIntents}. Real time and the app's clock run together, so network answers
 * and delayed work arrive as on a phone.
 */
public class Device {
	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final Activity requester;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, Activity requester, int requestCode) {
			this.controller = controller;
			this.requester = requester;
			this.requestCode = requestCode;
		}

		Activity activity() {
			return controller.get();
		}
	}

	private final List<Entry> stack = new ArrayList<Entry>();
	private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	/** Intents the app sent to other apps. */
	public final List<Intent> sentIntents = new ArrayList<Intent>();
	private int toastsSeen;
	private final ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());

	/** Starts the activity as the launcher does, and lets the app settle. */
	public Activity start(Class<? extends Activity> activity) {
		launch(new Intent(RuntimeEnvironment.getApplication(), activity), null, -1);
		settle();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	public List<Activity> activities() {
		List<Activity> list = new ArrayList<Activity>();
		for (Entry entry : stack) {
			list.add(entry.activity());
		}
		return list;
	}

	public List<Service> services() {
		List<Service> list = new ArrayList<Service>();
		for (ServiceController<? extends Service> controller : services) {
			list.add(controller.get());
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent, Activity requester, int requestCode) {
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Activity below = top();
		if (below != null && !below.isFinishing()) {
			stack.get(stack.size() - 1).controller.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
		// As on a phone, an activity that finishes in onCreate is never started or shown.
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		stack.add(new Entry(controller, requester, requestCode));
		if (below != null && !below.isFinishing()) {
			stack.get(stack.size() - 2).controller.stop();
		}
	}

	/** One round of what a phone does between two looks: starts, finishes and looper work. */
	private boolean step() {
		boolean changed = false;
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
			if (next.intent.getComponent() == null) {
				sentIntents.add(next.intent);
			} else {
				launch(next.intent, top(), next.requestCode);
			}
			changed = true;
		}
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			startService(service);
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry entry = stack.get(i);
			if (!entry.activity().isFinishing()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			if (entry.activity().getWindow().getDecorView().getParent() != null) {
				if (wasTop) {
					entry.controller.pause();
				}
				entry.controller.stop();
			}
			entry.controller.destroy();
			stack.remove(i);
			if (entry.requester != null && entry.requestCode >= 0 && !entry.requester.isFinishing()) {
				ShadowActivity result = shadowOf(entry.activity());
				shadowOf(entry.requester).callOnActivityResult(entry.requestCode, result.getResultCode(),
						result.getResultIntent());
			}
			if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
				stack.get(stack.size() - 1).controller.restart().start().resume();
			}
			changed = true;
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		for (ServiceController<? extends Service> controller : services) {
			if (controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
				controller.withIntent(intent).startCommand(0, 1);
				return;
			}
		}
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lets time pass as on a phone until nothing is left to do soon: no activity to start or
	 * finish and no work due on the main thread within a second, for 300 ms in a row (at most
	 * ten seconds).
	 */
	public void settle() {
		long end = System.currentTimeMillis() + 10000;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			boolean busy = step();
			busy |= !looper.isIdle();
			pass(20);
			long due = looper.getNextScheduledTaskTime().toMillis();
			busy |= due != 0 && due < SystemClock.uptimeMillis() + 1000;
			if (busy) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 300) {
				return;
			}
		}
	}

	/** Lets the given time pass on the app's clock, with real time for network answers. */
	public void pass(long millis) {
		for (long done = 0; done < millis; done += 20) {
			looper.idleFor(Duration.ofMillis(Math.min(20, millis - done)));
			step();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		looper.idle();
	}

	/** Lets time pass until the condition holds; fails after ten seconds. */
	public void waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on " + top());
			}
			pass(20);
		}
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		if (top() != null) {
			roots.add(top().getWindow().getDecorView());
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				roots.add(dialog.getWindow().getDecorView());
			}
		}
		return roots;
	}

	private int id(String name) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "kd.kdrive");
		return id != 0 ? id : RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "android");
	}

	/** The shown view with that id name or that text, the front-most window first. */
	public View find(String target) {
		List<View> roots = roots();
		int id = id(target);
		for (int i = roots.size() - 1; i >= 0; i--) {
			View found = id != 0 ? findShown(roots.get(i), id) : null;
			if (found == null) {
				found = findText(roots.get(i), target);
			}
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("no view '" + target + "' on " + top() + ":\n" + screen());
	}

	private static View findShown(View view, int id) {
		if (!view.isShown()) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = findShown(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View findText(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void type(String target, String text) {
		((EditText) find(target)).setText(text);
		settle();
	}

	/** Taps a view found by id name or text; a tap on a text inside a row taps the row. */
	public void click(String target) {
		View view = find(target);
		View clickable = view;
		while (!clickable.isClickable() && clickable.getParent() instanceof View) {
			View parent = (View) clickable.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(clickable);
				list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
			clickable = parent;
		}
		(clickable.isClickable() ? clickable : view).performClick();
		settle();
	}

	/** Taps the row at that position of a list (a pull-to-refresh list counts its header). */
	public void clickItem(String target, int position) {
		AdapterView<?> list = list(target);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

	private AdapterView<?> list(String target) {
		View view = find(target);
		if (view instanceof PullToRefreshAdapterViewBase) {
			return (AdapterView<?>) ((PullToRefreshAdapterViewBase<?>) view).getRefreshableView();
		}
		return (AdapterView<?>) view;
	}

	/**
	 * Pulls a pull-to-refresh list down from its top, as a user does to reload it. (The library's
	 * setRefreshing() shows the refresh but never calls the app's refresh listener.)
	 */
	public void pullDown(String target) {
		list(target).setSelection(0);
		settle();
		View view = find(target);
		drag(view, 10, view.getHeight() / 1.5f);
	}

	/** Scrolls a list to its end, where paged lists load their next page. */
	public void scrollToEnd(String target) {
		AdapterView<?> list = list(target);
		if (list instanceof AbsListView) {
			((AbsListView) list).smoothScrollToPosition(list.getCount() - 1);
		}
		list.setSelection(list.getCount() - 1);
		settle();
	}

	public void page(String target, int page) {
		// A swipe ends on the page at once; a smooth scroll would need frames drawn.
		((ViewPager) find(target)).setCurrentItem(page, false);
		settle();
	}

	/** Chooses an item of the options menu (or the action bar) by its id name. */
	public void menu(String itemId) {
		shadowOf(top()).clickMenuItem(id(itemId));
		settle();
	}

	/** Presses a key: goes to the front dialog if one shows, else to the activity. */
	public void key(int keyCode) {
		List<Dialog> shown = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				shown.add(dialog);
			}
		}
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		if (!shown.isEmpty()) {
			Dialog dialog = shown.get(shown.size() - 1);
			dialog.dispatchKeyEvent(down);
			dialog.dispatchKeyEvent(up);
		} else {
			top().dispatchKeyEvent(down);
			top().dispatchKeyEvent(up);
		}
		settle();
	}

	public void back() {
		key(KeyEvent.KEYCODE_BACK);
	}

	/** The texts the user sees, front-most window last, one a line, with id names. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		sb.append("== ").append(top() == null ? "(no activity)" : top().getClass().getSimpleName());
		if (top() != null && top().getActionBar() != null && top().getActionBar().isShowing()
				&& top().getActionBar().getTitle() != null) {
			sb.append(" [").append(top().getActionBar().getTitle()).append(']');
		}
		sb.append('\n');
		for (View root : roots()) {
			texts(root, sb);
		}
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return sb.toString();
	}

	private void texts(View view, StringBuilder sb) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText()
					: text.getHint() != null ? "(" + text.getHint() + ")" : "";
			if (shown.length() > 0) {
				boolean own = (view.getId() >>> 24) == 0x7f;
				String name = own ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
				sb.append("  ").append(name).append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), sb);
			}
		}
	}

	/** Saves what the screen shows (the activity, then any dialog over it) as a PNG. */
	public void savePng(String path) throws IOException {
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		decor.draw(canvas);
		for (View root : roots()) {
			if (root != decor && root.getWidth() > 0) {
				canvas.save();
				canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
				root.draw(canvas);
				canvas.restore();
			}
		}
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Drags a pull-to-refresh list up from its end, as a user does to load the next page: the
	 * list scrolls to its end, then a finger goes down near its bottom, moves up and lifts.
	 */
	public void pullUp(String target) {
		scrollToEnd(target);
		View view = find(target);
		drag(view, view.getHeight() - 10, view.getHeight() / 3f);
	}

	/** A finger goes down on the view at fromY, moves to toY in ten steps and lifts. */
	private void drag(View view, float fromY, float toY) {
		long time = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x,
					fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x, toY, 0));
		settle();
	}

	/**
	 * Answers the intent the app last sent to another app for a result (a gallery or a file
	 * picker), as that app does when the user picks something: RESULT_OK with the given data.
	 */
	public void answer(Intent data) {
		shadowOf(top()).receiveResult(sentIntents.get(sentIntents.size() - 1), Activity.RESULT_OK, data);
		settle();
	}

	/** Chooses the entry at that position of a spinner (or another list that keeps a selection). */
	public void select(String target, int position) {
		((AdapterView<?>) find(target)).setSelection(position);
		settle();
	}
}
