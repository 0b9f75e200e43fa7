/*
 * Builds the GET address for creating a folder called name inside folder. Only name is
 * URL-encoded, and the log line leaves out the query that carries the token.
 */
package kd.kdrive.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class NewDirRequest extends HttpRequestClient {
	private static final String TAG = "NewDirRequest";

	public NewDirRequest(String token, String folder, String name) {
		super(GET);
		try {
			mRequestUrl = Urls.KDRIVE_DOMAIN + "/newDir?" + "token="
					+ token + "&folder=" + folder + "&name="
					+ URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.i(TAG, Urls.KDRIVE_DOMAIN + "/newDir");
	}
}
