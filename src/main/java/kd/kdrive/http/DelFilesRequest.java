/*
 * Builds the GET URL for delFiles on the KDRIVE_DOMAIN base, removing several files in one call
 * from a list string and a path.
 */
package kd.kdrive.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class DelFilesRequest extends HttpRequestClient
{
	private static final String TAG = "DelFilesRequest";

	public DelFilesRequest(String token, String filelists, String path)
	{
		super(GET);
		try
		{
			// The whole filelists string is URL-encoded as UTF-8 as one value, so any separators
			// inside it are escaped too; the path is encoded the same way, e.g. "/a b" becomes
			// "%2Fa+b".
			String str_filelists = URLEncoder.encode(filelists, "UTF-8");
			String str_path = URLEncoder.encode(path, "UTF-8");
			mRequestUrl = Urls.KDRIVE_DOMAIN + "/delFiles?token=" + token
					+ "&filelists=" + str_filelists + "&path=" + str_path;
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
