package kd.kdrive.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kd.kdrive.Device;
import kd.kdrive.ServerTestSupport;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.AppStartActivity;
import kd.kdrive.ui.MainActivity;

/** The rules the account jobs rest on: the daily check, the exit. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends ServerTestSupport {
	private Device device = new Device();

	private void restart() {
		for (Activity activity : new ArrayList<Activity>(device.activities())) {
			activity.finish();
		}
		device.settle();
		device = new Device();
		device.start(AppStartActivity.class);
		assertTrue(device.top() instanceof MainActivity);
	}

	@Test
	public void theVersionCheckOffersOnlyANewerVersionAndWaitsADay() {
		SettingUtil.setToken(server.addUser("小明", "ming@example.com", "secret1"));
		device.start(AppStartActivity.class);
		// The answer shows the offer, if any, and then stores the time of the check.
		device.waitFor(() -> SettingUtil.getLastUpdateTime() > 0);
		long checked = SettingUtil.getLastUpdateTime();
		assertFalse(device.screen().contains("发现新版本"));

		server.publishVersion(13, new byte[] { 1, 2, 3 });
		restart();
		// The start has ended its requests (see Device.settle): no check was among them.
		assertEquals(checked, SettingUtil.getLastUpdateTime());
		assertFalse(device.screen().contains("发现新版本"));

		SettingUtil.setLastUpdateTime(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
		restart();
		device.find("发现新版本，是否现在更新？");
	}

	@Test
	public void aSecondBackAfterTwoSecondsAsksAgainInsteadOfExiting() throws ReflectiveOperationException {
		SettingUtil.setToken(server.addUser("小明", "ming@example.com", "secret1"));
		MainActivity main = (MainActivity) device.start(AppStartActivity.class);
		main.getmSlidingMenu().showMenu();
		device.back();
		int toasts = ShadowToast.shownToastCount();
		// The window closes when the app's real-time Timer has run.
		Field open = MainActivity.class.getDeclaredField("isExit");
		open.setAccessible(true);
		device.waitFor(() -> {
			try {
				return !(Boolean) open.get(null);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		device.back();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(1, device.activities().size());
	}
}
