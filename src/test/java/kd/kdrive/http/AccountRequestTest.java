package kd.kdrive.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kd.kdrive.ServerTestSupport;
import kd.kdrive.http.api.HttpClientAPI;
import kd.kdrive.http.httpbase.HttpRequestHandler;

@RunWith(RobolectricTestRunner.class)
public class AccountRequestTest extends ServerTestSupport {

	/** Collects what one request reports: its JSON on success, its code on failure. */
	private static class Answer implements HttpRequestHandler.OnHttpRequestListener {
		final List<Object> results = new ArrayList<Object>();

		@Override
		public void onHttpRequestSuccess(JSONObject resultJson) {
			results.add(resultJson);
		}

		@Override
		public void onHttpRequestFail(String code) {
			results.add(code);
		}

		HttpRequestHandler handler() {
			HttpRequestHandler handler = new HttpRequestHandler();
			handler.setOnHttpReuqestListener(this);
			return handler;
		}

		Object await() {
			waitFor(() -> !results.isEmpty());
			return results.get(0);
		}
	}

	private static Object register(String nickname, String email, String password) {
		Answer answer = new Answer();
		new RegisterRequest(nickname, email, password).request(answer.handler());
		return answer.await();
	}

	private static Object login(String email, String password) {
		Answer answer = new Answer();
		HttpClientAPI.loginRequest(answer.handler(), email, password);
		return answer.await();
	}

	@Test
	public void registeredUserLogsInOnlyWithItsPassword() throws Exception {
		assertEquals("0", ((JSONObject) register("小明", "ming@example.com", "secret1")).getString("code"));

		JSONObject login = (JSONObject) login("ming@example.com", "secret1");
		assertNotNull(login.getString("token"));
		assertEquals("401", login("ming@example.com", "wrong-password"));

		Answer info = new Answer();
		HttpClientAPI.getUserInfoRequest(info.handler(), login.getString("token"), "");
		JSONObject userinfo = ((JSONObject) info.await()).getJSONObject("userinfo");
		assertEquals("小明", userinfo.getString("showname"));
		assertEquals("ming@example.com", userinfo.getString("email"));
	}

	@Test
	public void registerRefusesTakenAndMalformedEmails() {
		register("a", "taken@example.com", "secret1");
		assertEquals("1", register("b", "taken@example.com", "secret2"));
		assertEquals("400", register("c", "not-an-email", "secret3"));
	}

	@Test
	public void unknownTokenIsUnauthorized() {
		Answer info = new Answer();
		HttpClientAPI.getUserInfoRequest(info.handler(), "no-such-token", "");
		assertEquals("401", info.await());
	}
}
