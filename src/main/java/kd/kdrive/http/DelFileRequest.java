/*
 * Builds the GET URL for delFile on the KDRIVE_DOMAIN base from a file id and the folder path it
 * lives in.
 */
package kd.kdrive.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class DelFileRequest extends HttpRequestClient
{
	private static final String TAG = "DelFileRequest";

	public DelFileRequest(String token, String id, String path)
	{
		super(GET);
		try
		{
			// Only the path is URL-encoded as UTF-8, so "/my docs" is sent as "%2Fmy+docs"; the id
			// goes in as given.
			String str_path = URLEncoder.encode(path, "UTF-8");
			mRequestUrl = Urls.KDRIVE_DOMAIN + "/delFile?token=" + token
					+ "&id=" + id + "&path=" + str_path;
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
