/*
 * Builds a POST to the contacts save endpoint, passing the token, contact id, address book id
 * under addrbook_id and the data string as form parameters, then logs the ids, data and URL.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class SaveContactRequest extends HttpRequestClient {
	private static final String TAG = "SaveContactRequest";

	public SaveContactRequest(String token, String id, String addrbookid,
			String data) {
		super(POST);
		mRequestUrl = Urls.KDRequestDomain + "/contacts/saveContact";

		mPostParams.put("token", token);
		mPostParams.put("id", id);

		mPostParams.put("addrbook_id", addrbookid);
		mPostParams.put("data", data);

		Log.i(TAG, "id-->" + id);
		Log.i(TAG, "addrbookid-->" + addrbookid);
		Log.i(TAG, "data-->" + data);
		Log.i(TAG, mRequestUrl);
	}

}
