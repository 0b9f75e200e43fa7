/*
 * Turns the text body of an async HTTP response into a callback on a delegate, tagged with the
 * UrlsE value given at construction so that one delegate can tell its requests apart. The body is
 * parsed as JSON and its "code" field decides success ("0") or failure. Transport errors and
 * bodies that cannot be parsed become the local codes "-1" and "-2".
 */
package kd.kdrive.http.httpbase;

import android.content.Intent;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.UnknownHostException;

import kd.kdrive.app.MyApp;
import kd.kdrive.config.UrlsE;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用返回回调
 * @ClassName: HttpHandler
 */
public class HttpHandler extends AsyncHttpResponseHandler {
	private static final String TAG = "HttpHandler";
	private final HttpHandlerDelegate httpHandlerDelegate;
	private final UrlsE url;

	public HttpHandler(final HttpHandlerDelegate httpHandlerDelegate, final UrlsE url){
		this.httpHandlerDelegate = httpHandlerDelegate;
		this.url = url;
	}

	/**
	 * 请求返回码
	 * 网络错误-1
	 * 成功0
	 * 未知错误-2
	 */
	private static final String CODE_SUCCESSED = "0";
	private static final String CODE_NETERROR = "-1";
	private static final String CODE_UNKNOWN = "-2";

	@Override
	public void onSuccess(String content) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
			String code = jsonObject.getString("code");
			Log.e(TAG, code);
			// Only "0" is success; any other server code, including one not named here, is passed
			// unchanged to onHttpRequestFail.
			if ( code.equals(CODE_SUCCESSED)) {
				if(httpHandlerDelegate != null){
					httpHandlerDelegate.onHttpRequestSuccess(url, jsonObject);
				}
			}else {
				//所有的错误情况都会向上抛
				httpHandlerDelegate.onHttpRequestFail(url, code);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Reached when the body is not JSON or has no "code" field.
			httpHandlerDelegate.onHttpRequestFail(url, CODE_UNKNOWN);
		}

	}

	@Override
	public void onFailure(Throwable e, String content) {
		super.onFailure(e, content);
		// For a host lookup failure, the broadcast with action "android.net.conn.error" goes out
		// through the application object before the delegate hears "-1".
		if (e instanceof UnknownHostException) {
			//如果是网络错误，发消息给主界面广播
			Intent intent = new Intent();
			intent.setAction("android.net.conn.error");
			MyApp.getInstance().sendBroadcast(intent);
			httpHandlerDelegate.onHttpRequestFail(url, CODE_NETERROR);
		} else {
			httpHandlerDelegate.onHttpRequestFail(url, CODE_UNKNOWN);
		}

	}

	/**
	 * 设置请求回调
	 *
	 */
	public interface HttpHandlerDelegate {
		/**
		 * 请求成功
		 *
		 * @param resultJson
		 */
		void onHttpRequestSuccess(UrlsE url, JSONObject resultJson);

		/**
		 * 请求失败
		 *
		 * @param code
		 */
		void onHttpRequestFail(UrlsE url, String code);


	}
}
