package kd.kdrive.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cloudserver.CloudServer;
import kd.kdrive.Device;
import kd.kdrive.ServerTestSupport;
import kd.kdrive.http.ThirdLoginRequest;
import kd.kdrive.http.api.HttpClientAPI;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.AppStartActivity;
import kd.kdrive.ui.MainActivity;

/** The rules the account jobs rest on: sign-in codes and accounts, the daily check, the exit. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends ServerTestSupport {
	private Device device = new Device();

	/** What one request reports: its JSON on success, its code on failure. */
	private static Object send(java.util.function.Consumer<HttpRequestHandler> request) {
		List<Object> results = new ArrayList<Object>();
		HttpRequestHandler handler = new HttpRequestHandler();
		handler.setOnHttpReuqestListener(new HttpRequestHandler.OnHttpRequestListener() {
			@Override
			public void onHttpRequestSuccess(JSONObject resultJson) {
				results.add(resultJson);
			}

			@Override
			public void onHttpRequestFail(String code) {
				results.add(code);
			}
		});
		request.accept(handler);
		waitFor(() -> !results.isEmpty());
		return results.get(0);
	}

	/** Signs in on the login page as a browser does; returns the loginResult address it ends at. */
	private static String signIn(String platformId, String account) throws Exception {
		URL url = new URL(CloudServer.ADDRESS + "/api/thirdpart/authorize?platform_id=" + platformId + "&account="
				+ URLEncoder.encode(account, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	private static String uid(String token) throws Exception {
		Object info = send(h -> HttpClientAPI.getUserInfoRequest(h, token, ""));
		return ((JSONObject) info).getJSONObject("userinfo").getString("uid");
	}

	@Test
	public void aSignInCodeServesOnceAndEachPlatformAccountIsOneUser() throws Exception {
		String result = signIn("2", "微博小红");
		JSONObject first = (JSONObject) send(h -> new ThirdLoginRequest(result).request(h));
		assertEquals("10002", first.getString("platform_id"));
		assertEquals("401", send(h -> new ThirdLoginRequest(result).request(h)));

		String again = signIn("2", "微博小红");
		JSONObject second = (JSONObject) send(h -> new ThirdLoginRequest(again).request(h));
		assertEquals(uid(first.getString("token")), uid(second.getString("token")));
		String baidu = signIn("5", "微博小红");
		JSONObject other = (JSONObject) send(h -> new ThirdLoginRequest(baidu).request(h));
		assertEquals("10003", other.getString("platform_id"));
		assertNotEquals(uid(first.getString("token")), uid(other.getString("token")));
	}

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
		long checked = SettingUtil.getLastUpdateTime();
		assertTrue(checked > 0);
		assertFalse(device.screen().contains("发现新版本"));

		server.publishVersion(13, new byte[] { 1, 2, 3 });
		restart();
		assertEquals(checked, SettingUtil.getLastUpdateTime());
		assertFalse(device.screen().contains("发现新版本"));

		SettingUtil.setLastUpdateTime(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
		restart();
		assertTrue(device.screen().contains("发现新版本"));
	}

	@Test
	public void aSecondBackAfterTwoSecondsAsksAgainInsteadOfExiting() throws InterruptedException {
		SettingUtil.setToken(server.addUser("小明", "ming@example.com", "secret1"));
		MainActivity main = (MainActivity) device.start(AppStartActivity.class);
		main.getmSlidingMenu().showMenu();
		device.back();
		int toasts = ShadowToast.shownToastCount();
		Thread.sleep(2200);
		device.back();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(1, device.activities().size());
	}
}
