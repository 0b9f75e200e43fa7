package kd.kdrive.contacts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import cloudserver.CloudServer;
import kd.kdrive.Device;
import kd.kdrive.ServerTestSupport;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.AppStartActivity;

/** 小明 is signed in; the server is set up through its own API, as another client of it would. */
abstract class ContactsTestSupport extends ServerTestSupport {
	protected final Device device = new Device();
	protected String token;

	@Before
	public void signIn() {
		token = server.addUser("小明", "ming@example.com", "secret1");
		SettingUtil.setToken(token);
	}

	/** Posts a form to KDRequestDomain + path with 小明's token; returns the JSON reply. */
	protected JsonObject call(String path, String... params) throws IOException {
		StringBuilder form = new StringBuilder("token=" + token);
		for (int i = 0; i < params.length; i += 2) {
			form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(CloudServer.ADDRESS + "/api" + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The id of 小明's address book of that name (made if it is not the default one). */
	protected String book(String name) throws IOException {
		if (!name.equals("默认通讯录")) {
			call("/contacts/addAddrBook", "name", name);
		}
		for (JsonElement book : call("/contacts/getAddrBooks").getAsJsonArray("addressbooks")) {
			if (book.getAsJsonObject().get("name").getAsString().equals(name)) {
				return book.getAsJsonObject().get("id").getAsString();
			}
		}
		throw new AssertionError("no book " + name);
	}

	/** Saves a contact with a mobile number (if not null) and work emails; returns its id. */
	protected String contact(String book, String name, String mobile, String... emails) throws IOException {
		JsonObject data = new JsonObject();
		data.addProperty("FN", name);
		data.add("TEL", new JsonArray());
		data.add("EMAIL", new JsonArray());
		if (mobile != null) {
			data.getAsJsonArray("TEL").add(entry("CELL", mobile));
		}
		for (String email : emails) {
			data.getAsJsonArray("EMAIL").add(entry("WORK", email));
		}
		return call("/contacts/saveContact", "addrbook_id", book, "data", data.toString()).get("id").getAsString();
	}

	private static JsonObject entry(String type, String value) {
		JsonObject entry = new JsonObject();
		entry.addProperty("val_type", type);
		entry.addProperty("value", value);
		return entry;
	}

	/** The app from its start, on the connections tab. */
	protected void openConnections() {
		device.start(AppStartActivity.class);
		device.page("viewpager_main", 1);
	}

	protected boolean shows(String text) {
		return device.screen().contains(text);
	}

	protected static boolean toasted(String text) {
		return ShadowToast.showedToast(text);
	}
}
