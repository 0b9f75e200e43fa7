/*
 * Prepares a download through GalHttpRequestClient from the downShareFile call on the
 * KDRIVE_DOMAIN base, identifying the file by share_id and file_id.
 */
package kd.kdrive.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.kdrive.config.Urls;
import kd.kdrive.http.galhttpbase.GalHttpRequestClient;

public class DownShareFileRequest extends GalHttpRequestClient
{
	private static final String TAG = "DownShareFileRequest";

	public DownShareFileRequest(String token, String file_id, String share_id,
			String name, String size)
	{
		try
		{
			// Size goes in as given, while the name is URL-encoded as UTF-8, so "a b.txt" is sent
			// as "a+b.txt".
			mRequestUrl = Urls.KDRIVE_DOMAIN + "/downShareFile?token=" + token
					+ "&share_id=" + share_id + "&file_id=" + file_id
					+ "&size=" + size + "&name="
					+ URLEncoder.encode(name, "UTF-8");

			Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
}
