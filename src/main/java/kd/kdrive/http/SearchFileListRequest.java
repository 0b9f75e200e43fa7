/*
 * Builds the GET address for a file search by keyword under the token's account. The keyword is
 * URL-encoded as UTF-8 so that spaces and non-ASCII text survive, and the logged address omits the
 * query.
 */
package kd.kdrive.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class SearchFileListRequest extends HttpRequestClient {
	private static final String TAG = "SearchFileListRequest";

	public SearchFileListRequest(String token, String keyword) {
		super(GET);
		try {
			mRequestUrl = Urls.KDRIVE_DOMAIN + "/searchFile?" + "token="
					+ token + "&keyword="
					+ URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.i(TAG, Urls.KDRIVE_DOMAIN + "/searchFile");
	}
}
