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
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.loopj.android.http.AsyncHttpClient;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import kd.kdrive.http.api.HttpClientAPI;
import kd.kdrive.http.httpbase.HttpRequestClient;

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
	/** How long the phone waits for the app, in every wait, before the step fails (a slow machine). */
	private static final long PATIENCE = 20000;
	/** The requests the app has sent to its server through its HTTP clients, and those still running. */
	private static final AtomicInteger requestsSent = new AtomicInteger(), requestsRunning = new AtomicInteger();

	/** Runs the requests of the app's HTTP clients (HttpClientAPI's, HttpRequestClient's), counting them. */
	private static class CountingPool extends ThreadPoolExecutor {
		CountingPool() {
			super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}

		@Override
		public void execute(Runnable request) {
			requestsSent.incrementAndGet();
			requestsRunning.incrementAndGet();
			super.execute(request);
		}

		@Override
		protected void afterExecute(Runnable request, Throwable thrown) {
			requestsRunning.decrementAndGet();
		}
	}

	public Device() {
		try {
			for (Class<?> cls : new Class<?>[] { HttpClientAPI.class, HttpRequestClient.class }) {
				((AsyncHttpClient) field(cls, "mHttpClient").get(null)).setThreadPool(new CountingPool());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** How many requests the app has sent to its server through its HTTP clients. */
	public int requestsSent() {
		return requestsSent.get();
	}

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
		// Robolectric lists a bind among the starts; a bind (no extras) to a service made by
		// allowBinding is not a start.
		if (bindable.contains(intent.getComponent().getClassName()) && intent.getExtras() == null) {
			return;
		}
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
	 * finish, no request of the app's to its server running, and no work due on the main thread
	 * within a second, for 300 ms in a row. Fails, naming what still goes on, when that takes
	 * longer than {@link #PATIENCE}.
	 */
	public void settle() {
		long end = System.currentTimeMillis() + PATIENCE;
		long quietSince = System.currentTimeMillis();
		while (true) {
			String busy = step() ? "activities starting or finishing" : !looper.isIdle() ? "work on the main thread" : "";
			pass(20);
			android.os.Message due = nextWork();
			if (due != null && due.getWhen() < SystemClock.uptimeMillis() + 1000) {
				busy = "work due on the main thread: " + (due.getCallback() != null ? due.getCallback() : due.getTarget());
			}
			if (requestsRunning.get() > 0) {
				busy = requestsRunning.get() + " request(s) to the server running";
			}
			if (!busy.isEmpty()) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 300) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("still busy after " + PATIENCE / 1000 + " s (" + busy + ") on " + top());
			}
		}
	}

	/** The main thread's first message, and each message's next one, as nextWork walks them. */
	private static final Field head = field(android.os.MessageQueue.class, "mMessages"), next = field(android.os.Message.class, "next");

	private static Field field(Class<?> cls, String name) {
		try {
			Field field = cls.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The next work waiting on the main thread, leaving out a text cursor's blink, which goes on
	 * for as long as a field has the focus; null for none.
	 */
	private android.os.Message nextWork() {
		try {
			android.os.MessageQueue queue = Looper.getMainLooper().getQueue();
			synchronized (queue) {
				for (android.os.Message m = (android.os.Message) head.get(queue); m != null; m = (android.os.Message) next.get(m)) {
					if (m.getCallback() == null || !m.getCallback().getClass().getName().equals("android.widget.Editor$Blink")) {
						return m;
					}
				}
			}
			return null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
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

	/** Lets time pass until the condition holds; fails after {@link #PATIENCE}, naming the waiting line. */
	public void waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + PATIENCE;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited " + PATIENCE / 1000 + " s in vain at " + new Throwable().getStackTrace()[1] + " on:\n" + screen());
			}
			pass(20);
		}
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		if (top() != null) {
			roots.add(top().getWindow().getDecorView());
		}
		// Popup windows (menus and pickers) over the activity, as the window manager holds them.
		for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
			int type = ((WindowManager.LayoutParams) view.getLayoutParams()).type;
			if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
					&& view.isShown()) {
				roots.add(view);
			}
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
		// As a user does, it waits for a screen that is still loading.
		long end = System.currentTimeMillis() + PATIENCE;
		int id = id(target);
		while (true) {
			List<View> roots = roots();
			for (int i = roots.size() - 1; i >= 0; i--) {
				View found = id != 0 ? findShown(roots.get(i), id) : null;
				if (found == null) {
					found = findText(roots.get(i), target);
				}
				if (found != null) {
					return found;
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no view '" + target + "' after " + PATIENCE / 1000 + " s on:\n" + screen());
			}
			pass(20);
		}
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
				// A row that can't be chosen (a list's title) takes no tap.
				if (!(list.getAdapter() instanceof android.widget.ListAdapter)
						|| ((android.widget.ListAdapter) list.getAdapter()).isEnabled(position)) {
					list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
				}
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

	/** Pulls a pull-to-refresh list down, as a user does to reload it. */
	public void pullDown(String target) {
		list(target).setSelection(0);
		// A finger's drag: the list's setRefreshing() only shows the spinner, it reloads nothing.
		View view = find(target);
		drag(view, 10, view.getHeight());
		settle();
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
		// A view removed with an animation (a fragment sliding out) stays drawn until a drawn frame
		// sees the animation end; Robolectric ends it undrawn, so the view would stay on top.
		clearDisappearing(decor);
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

	// ---- The browser inside a WebView, and a request to a host that can't be reached ----

	/** The page the WebView shows, as the server sent it. */
	private String webPage = "";

	/**
	 * Plays the browser of the WebView with that id name (Robolectric's loads nothing): fetches
	 * the address the app asked it to load, hands it to the app's WebViewClient as a browser
	 * would, and returns the text of the page.
	 */
	public String browse(String target) throws IOException {
		android.webkit.WebView view = (android.webkit.WebView) find(target);
		return navigate(view, shadowOf(view).getLastLoadedUrl(), false);
	}

	/** Types the text into the field of the shown page's form and submits it, as the user does. */
	public String submit(String target, String field, String text) throws IOException {
		android.webkit.WebView view = (android.webkit.WebView) find(target);
		java.util.regex.Matcher form = java.util.regex.Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(webPage);
		if (!form.find()) {
			throw new AssertionError("no form on " + view.getUrl());
		}
		// A GET form: its fields go into the query, in page order.
		StringBuilder query = new StringBuilder();
		java.util.regex.Matcher input = java.util.regex.Pattern
				.compile("<input[^>]*name=\"([^\"]*)\"(?:[^>]*value=\"([^\"]*)\")?").matcher(webPage);
		while (input.find()) {
			String value = input.group(1).equals(field) ? text : input.group(2) == null ? "" : input.group(2);
			query.append(query.length() == 0 ? "" : "&").append(input.group(1)).append('=')
					.append(java.net.URLEncoder.encode(value, "UTF-8"));
		}
		return navigate(view, new java.net.URL(new java.net.URL(view.getUrl()), form.group(1) + "?" + query).toString(), true);
	}

	/**
	 * Loads an address as a WebView does: the client may take over a navigation the page starts
	 * (and each redirect); the page that arrives becomes the WebView's address, started and
	 * finished.
	 */
	private String navigate(android.webkit.WebView view, String url, boolean fromPage) throws IOException {
		android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
		while (true) {
			if (fromPage && client.shouldOverrideUrlLoading(view, url)) {
				settle();
				return "";
			}
			java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
			connection.setInstanceFollowRedirects(false);
			String location = connection.getHeaderField("Location");
			if (connection.getResponseCode() / 100 == 3 && location != null) {
				url = new java.net.URL(new java.net.URL(url), location).toString();
				fromPage = true;
				continue;
			}
			java.io.InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			webPage = in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			shadowOf(view).pushEntryToHistory(url);
			client.onPageStarted(view, url, null);
			client.onPageFinished(view, url);
			settle();
			return webPage.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
		}
	}

	/**
	 * Sends one of the app's own requests, through its HttpRequestHandler, to a host name that
	 * can't be resolved, as when the phone has no network; returns the code the handler reported.
	 */
	public String requestUnreachableHost() {
		final String[] code = { null };
		kd.kdrive.http.httpbase.HttpRequestHandler handler = new kd.kdrive.http.httpbase.HttpRequestHandler();
		handler.setOnHttpReuqestListener(new kd.kdrive.http.httpbase.HttpRequestHandler.OnHttpRequestListener() {
			@Override
			public void onHttpRequestSuccess(org.json.JSONObject resultJson) {
				code[0] = "0";
			}

			@Override
			public void onHttpRequestFail(String failure) {
				code[0] = failure;
			}
		});
		kd.kdrive.http.CheckVersionRequest request = new kd.kdrive.http.CheckVersionRequest();
		request.mRequestUrl = "http://no-such-host.invalid/api/system/checkVersion?app_id=1";
		request.request(handler);
		waitFor(() -> code[0] != null);
		settle();
		return code[0];
	}

	/**
	 * The app's notifications as the status bar shows them: the texts of each one's view (and the
	 * progress of its bar), or its title and text.
	 */
	public String notifications() {
		android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		StringBuilder sb = new StringBuilder();
		for (android.app.Notification notification : shadowOf(manager).getAllNotifications()) {
			sb.append("  notification:");
			if (notification.contentView != null) {
				View view = notification.contentView.apply(RuntimeEnvironment.getApplication(),
						new android.widget.FrameLayout(RuntimeEnvironment.getApplication()));
				notificationTexts(view, sb);
			} else {
				sb.append(' ').append(notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE))
						.append(" / ").append(notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void notificationTexts(View view, StringBuilder sb) {
		if (view instanceof TextView) {
			sb.append(' ').append(((TextView) view).getText());
		} else if (view instanceof android.widget.ProgressBar) {
			sb.append(" [").append(((android.widget.ProgressBar) view).getProgress()).append('/')
					.append(((android.widget.ProgressBar) view).getMax()).append(']');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				notificationTexts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	private final List<String> bindable = new ArrayList<String>();

	/**
	 * Lets the app bind to one of its services as a phone does with BIND_AUTO_CREATE: the service
	 * is created now, and a later start of it goes to the same instance.
	 */
	public void allowBinding(Class<? extends Service> cls) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create();
		services.add(controller);
		bindable.add(cls.getName());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				intent.getComponent(), controller.get().onBind(intent));
	}

	/** Holds a picture of a QR code of the text before the camera (see the scanner's CameraFrames). */
	public void showToCamera(String text) throws Exception {
		com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(text,
				com.google.zxing.BarcodeFormat.QR_CODE, 400, 400);
		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 400; y++) {
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/scan.png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** Pulls a pull-to-refresh list up at its end, as a user does to load its next page. */
	public void pullUp(String target) {
		scrollToEnd(target);
		View view = find(target);
		drag(view, view.getHeight() - 10, -view.getHeight());
		settle();
	}

	/** A finger put down at y on the view and moved by dy before it is lifted. */
	private void drag(View view, float y, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
	}


	/** The phone's own contacts (see PhoneContactsProvider). */
	public final PhoneContactsProvider phoneContacts = PhoneContactsProvider.install();

	/** Starts one of the app's screens with its extras, as the screen that leads there does. */
	public Activity start(Intent intent) {
		launch(intent, top(), -1);
		settle();
		return top();
	}

	/** Rebuilds the top activity from its saved state, as the system does after a rotation or for a restored process. */
	public Activity recreate() {
		stack.get(stack.size() - 1).controller.recreate();
		settle();
		return top();
	}

	/** Holds what the screen shows before the camera, whose frames the QR scanner reads. */
	public void showToCamera() throws IOException {
		java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		savePng(new java.io.File(dir, "scan.png").getPath());
	}

	/** Presses a key in the view with that id name or text, as after tapping into it. */
	public void key(String target, int keyCode) {
		find(target).requestFocus();
		key(keyCode);
	}

	private static void clearDisappearing(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			group.clearDisappearingChildren();
			for (int i = 0; i < group.getChildCount(); i++) {
				clearDisappearing(group.getChildAt(i));
			}
		}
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
