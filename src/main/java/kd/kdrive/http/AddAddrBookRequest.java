/*
 * Builds the GET address that asks the server to add an address book with the given name for the
 * owner of the token. The name is URL-encoded as UTF-8, the token is appended as given, and the
 * log line shows only the path without the query.
 */
package kd.kdrive.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class AddAddrBookRequest extends HttpRequestClient {
	private static final String TAG = "AddAddrBookRequest";

	public AddAddrBookRequest(String token, String name) {
		super(GET);
		try {
			mRequestUrl = Urls.KDRequestDomain + "/contacts/addAddrBook?" + "token="
					+ token + "&name="
					+ URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.i(TAG, Urls.KDRequestDomain + "/contacts/addAddrBook");
	}
}
