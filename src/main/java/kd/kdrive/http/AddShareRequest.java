/*
 * Builds the GET URL for the addShare call on the KDRIVE_DOMAIN base, sending the file id as id
 * and tid as to_id, then logs it with the token shown as ***.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class AddShareRequest extends HttpRequestClient
{
	private static final String TAG = "AddShareRequest";

	public AddShareRequest(String token, String type, String file_id,String tid)
	{
		super(GET);
		mRequestUrl = Urls.KDRIVE_DOMAIN + "/addShare?token=" + token + "&type="
				+ type + "&id=" + file_id+"&to_id="+tid;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
