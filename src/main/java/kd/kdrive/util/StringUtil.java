/*
 * Small helpers that Base64-encode a URL and read string values from a JSONObject, falling back to
 * a default when the key is absent.
 */
package kd.kdrive.util;

import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {
	private final static String TAG ="StringUtil";
	public static String urlToSurl(String url){
		String mSUrl = null;
		try {
			// Base64.DEFAULT wraps lines and ends with a newline; the method returns null if
			// encoding fails.
			mSUrl = Base64.encodeToString(url.getBytes("UTF-8"), Base64.DEFAULT);
			Log.i(TAG, "mSUrl-->" + mSUrl);
		} catch (Exception e) {
			Log.e("Base64","Url编码失败");
		}
		return mSUrl;
	}
	public static String jsonToStr(JSONObject content,String key){
		String value = null;
		try {
			// A missing key gives "" and a non-string value is converted to text; a JSONException
			// leaves the result null.
			if (content.has(key)) {
				value = content.getString(key);
			}else{
				value = "";
			}
		} catch (JSONException e) {
			Log.e(TAG,"JSON解释错误");
		}
		return value;
	}
	
	public static String jsonToStr(JSONObject content,String key,String defaultValues){
		String value = null;
		try {
			if (content.has(key)) {
				value = content.getString(key);
			}else{
				value = defaultValues;
			}
		} catch (JSONException e) {
			Log.e(TAG,"JSON解释错误");
		}
		return value;
	}
}
