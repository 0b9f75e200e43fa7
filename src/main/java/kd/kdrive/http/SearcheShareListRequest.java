/*
 * Builds a GET on the searcheShareList path whose query carries the token, tid and keyword.
 */
package kd.kdrive.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class SearcheShareListRequest extends HttpRequestClient {
	private static final String TAG = "SearcheShareListRequest";

	public SearcheShareListRequest(String token, String tid, String keyword) {
		super(GET);
		// https://{domain}/searcheShareList?token={token}&tid={tid}&keyword={keyword}
		try {
			// Only the keyword is URL-encoded, so "a b" becomes a+b; the log line below leaves out
			// the query string.
			mRequestUrl = Urls.KDRIVE_DOMAIN + "/searcheShareList?" + "token="
					+ token + "&tid=" + tid + "&keyword="
					+ URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.i(TAG, Urls.KDRIVE_DOMAIN + "/searcheShareList");
	}
}
