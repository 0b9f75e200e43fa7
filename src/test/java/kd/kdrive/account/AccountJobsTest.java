/*
 * Drives the app's account, update, menu and exit paths the way a user would: each test works a
 * fresh Device from the app's first screen, against the cloud server that ServerTestSupport starts
 * once for the class. A signed-in start stores the token the server hands out for a new user, so
 * the app opens on MainActivity instead of the login pages. Checks read screens by view id or
 * visible text, and read stored settings through SettingUtil, toasts, notifications and the open
 * activities.
 */
package kd.kdrive.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.core.SessionManager;

import kd.kdrive.Device;
import kd.kdrive.ServerTestSupport;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.service.UpdateService;
import kd.kdrive.ui.AppStartActivity;
import kd.kdrive.ui.LoginAndRegisterActivity;
import kd.kdrive.ui.MainActivity;
import kd.kdrive.ui.MoreActivity;
import kd.kdrive.ui.preference.SASettingActivity;
import kd.kdrive.ui.preference.SettingActivity;
import kd.kdrive.wxapi.WXEntryActivity;

/** The account, update and app-wide jobs, each from the app's start through its screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ServerTestSupport {
	/**
	 * One Device per test instance, so activities and services left by one test never reach the
	 * next.
	 */
	private final Device device = new Device();

	private String text(String id) {
		return ((TextView) device.find(id)).getText().toString();
	}

	/** Signs a user in with a stored token and starts the app on the main screen. */
	private MainActivity startSignedIn() {
		// The token addUser returns is stored before the app starts, which is why AppStartActivity
		// leads to MainActivity here.
		SettingUtil.setToken(server.addUser("小明", "ming@example.com", "secret1"));
		device.start(AppStartActivity.class);
		return (MainActivity) device.top();
	}

	private void openMenuRow(String row) {
		device.menu("home");
		device.click(row);
	}

	@Test
	public void qqLoginSignsInThePlatformAccountAndTheMenuSaysSo() throws Exception {
		device.start(AppStartActivity.class);
		// The QQ button is clicked only after the welcome pager has been moved to page 4.
		device.page("welcome_contents", 4);
		device.click("button_qq");
		assertTrue(device.browse("third_oauth_webview").contains("QQ账号登录"));
		// A blank account name is refused with a prompt instead of signing in.
		assertTrue(device.submit("third_oauth_webview", "account", " ").contains("请输入账号"));
		device.submit("third_oauth_webview", "account", "企鹅小明");

		// Waits until MainActivity is on top instead of asserting at once.
		device.waitFor(() -> device.top() instanceof MainActivity);
		assertEquals("10001", SettingUtil.getPlatformId());
		device.menu("home");
		device.waitFor(() -> text("tv_name").equals("企鹅小明"));
		assertEquals("QQ用户", text("tv_email"));
	}

	@Test
	public void newerVersionIsOfferedAndDownloadedWithProgress() {
		// 300000 bytes of the value 7 are a download big enough to show progress but can never
		// pass as an APK.
		byte[] notAnApk = new byte[300000];
		Arrays.fill(notAnApk, (byte) 7);
		server.publishVersion(13, notAnApk);
		startSignedIn();
		device.find("发现新版本，是否现在更新？");
		device.click("确定");

		UpdateService service = (UpdateService) device.services().get(0);
		// The download is over once the service has stopped itself; by then the notification has
		// reached 100 of 100.
		device.waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(device.notifications().contains("正在下载 [100/100] 100%"));
		// Its signature check refuses a file that is not an APK signed like the app.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "kdrive/kdrive.apk").exists());
	}

	@Test
	public void logoutAsksFirstThenClearsTheAccountAndReturnsToLogin() {
		startSignedIn();
		openMenuRow("账号设置");
		assertTrue(device.top() instanceof SettingActivity);
		device.click("退出登录");
		device.click("取消");
		// Cancelling the dialog leaves the stored token in place.
		assertFalse(SettingUtil.getToken().isEmpty());

		device.click("退出登录");
		device.click("确定");
		assertTrue(device.top() instanceof LoginAndRegisterActivity);
		assertEquals(1, device.activities().size());
		assertEquals("", SettingUtil.getToken());
		assertEquals("", SettingUtil.getShowName());
	}

	@Test
	public void shareAccountBindingShowsAndChangesTheBinding() {
		// Any stored Sina and QQ Weibo sessions are removed first, so both bindings start as
		// unbound.
		SessionManager.getInstance(RuntimeEnvironment.getApplication()).remove(MediaType.SINAWEIBO.toString());
		SessionManager.getInstance(RuntimeEnvironment.getApplication()).remove(MediaType.QQWEIBO.toString());
		startSignedIn();
		openMenuRow("账号设置");
		device.click("分享账号设置");
		assertTrue(device.top() instanceof SASettingActivity);
		assertEquals("未绑定", text("sinaAuth"));

		device.click("auth_sinaweibo");
		assertTrue(device.top() instanceof SASettingActivity);
		assertEquals("已绑定", text("sinaAuth"));
		assertEquals("未绑定", text("qqAuth"));

		// Clicking a bound account asks before unbinding; confirming turns it back to unbound.
		device.click("auth_sinaweibo");
		device.click("确定");
		assertEquals("未绑定", text("sinaAuth"));
	}

	@Test
	public void aboutShowsTheAppAndItsVersion() {
		startSignedIn();
		openMenuRow("关于云盘");
		assertTrue(device.top() instanceof MoreActivity);
		assertEquals("版本 1.2", text("text_about_version"));
	}

	@Test
	public void aRequestThatCannotReachItsHostShowsTheNoNetworkNotice() {
		startSignedIn();
		int toasts = ShadowToast.shownToastCount();
		// The request answers "-1" and shows exactly one more toast.
		assertEquals("-1", device.requestUnreachableHost());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("网络没有连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backStepsBackAPageThenOpensTheMenuThenExitsOnASecondPress() throws ReflectiveOperationException {
		MainActivity main = startSignedIn();
		ViewPager pager = main.getViewPager();
		device.page("viewpager_main", 2);
		// Other keys keep their own action.
		device.key(KeyEvent.KEYCODE_VOLUME_UP);
		// Traced: the pager sits on page 2, back goes to 1, back again to 0, and the next back
		// opens the sliding menu.
		assertEquals(2, pager.getCurrentItem());
		device.back();
		assertEquals(1, pager.getCurrentItem());
		device.back();
		device.back();
		assertTrue(main.getmSlidingMenu().isMenuShowing());

		// The app's two-second window runs on a real-time Timer: the phone stops it right after
		// the press, as if the second press came at once, and presses again if a slow machine let
		// the window close before that.
		Field open = MainActivity.class.getDeclaredField("isExit"), timer = MainActivity.class.getDeclaredField("tExit");
		open.setAccessible(true);
		timer.setAccessible(true);
		// Both fields are static, so they are read and written with a null receiver.
		do {
			device.back();
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertEquals(1, device.activities().size());
			((Timer) timer.get(null)).cancel();
		} while (!(Boolean) open.get(null));
		// A press while the window is open finishes the last activity.
		device.back();
		assertTrue(device.activities().isEmpty());
		// The window closes, as the stopped Timer would have closed it, for the tests that follow.
		open.set(null, false);
	}

	@Test
	public void weChatCallbackIsDeclaredAndOpens() throws Exception {
		// The activity must be exported so another app can start it.
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName("kd.kdrive", WXEntryActivity.class.getName()), 0);
		assertTrue(info.exported);
		// WeChat opens it; with nothing to hand over it closes again.
		device.start(WXEntryActivity.class);
		// Started with no intent data, the activity finishes and leaves no activity open.
		assertTrue(device.activities().isEmpty());
	}
}
