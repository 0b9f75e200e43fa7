/*
 * Builds a POST to the contacts import endpoint, sending the token, a file under the key newfile
 * and an id as form parameters.
 */
package kd.kdrive.http;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class ImportContactsRequest extends HttpRequestClient {
	private static final String TAG = "ImportContactsRequest";

	public ImportContactsRequest(String token, File file, String id) {
		super(POST);
		try {
			mRequestUrl = Urls.KDRequestDomain + "/contacts/importContacts";

			mPostParams.put("token", token);
			// If adding the file throws, the catch skips the id parameter as well.
			mPostParams.put("newfile", file);
			mPostParams.put("id", id);
			Log.i(TAG, mRequestUrl);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

}
