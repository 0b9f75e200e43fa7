/*
 * Follows the same flow as HttpHandler, but with a settable listener and no request tag. The JSON
 * body's "code" string decides between onHttpRequestSuccess with the whole object and
 * onHttpRequestFail with the code. Transport errors are mapped to CODE_NETERROR or CODE_UNKNOWN.
 * The listener must be set with setOnHttpReuqestListener before a response arrives, because only
 * the success path checks it for null.
 */
package kd.kdrive.http.httpbase;

import android.content.Intent;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.UnknownHostException;

import kd.kdrive.app.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用返回回调
 * 
 * @ClassName: HttpRequestHandler
 */
public class HttpRequestHandler extends AsyncHttpResponseHandler {
	private static final String LOG_TAG = "HttpRequestHandler";

	private OnHttpRequestListener mOnHttpRequestListener;
	private String mReuqestTpye;

	/**
	 * 请求返回码
	 **/
	// 网络错误-1
	public final static String CODE_NETERROR = "-1";
	// 正确返回0
	public final static String CODE_SUCCESSED = "0";
	// 400 请求被服务器
	public final static String CODE_BAD_REQUEST = "400";
	// 401未通过授权
	public final static String CODE_UNAUTHORIZED = "401";
	// 403无权限
	public final static String CODE_FORBIDDEN = "403";
	// 404服务器404
	public final static String CODE_NOT_FOUND = "404";
	// 500内部错误
	public final static String CODE_SERVER_ERROR = "500";
	// 101未绑定邮箱
	public final static String CODE_NOT_BIND = "101";
	// 已绑定过邮箱
	public final static String CODE_Email_exist = "icon_home_page";
	/**
	 * Local code used both for a body that cannot be parsed and for any transport failure other
	 * than an unknown host.
	 */
	public static final String CODE_UNKNOWN = "-2";

	/**
	 * 设置请求回调
	 * 
	 * @ClassName: OnHttpRequestListener
	 */
	public interface OnHttpRequestListener {
		/**
		 * 请求成功
		 * 
		 * @param resultJson
		 */
		void onHttpRequestSuccess(JSONObject resultJson);

		/**
		 * 请求失败
		 * 
		 * @param code
		 */
		void onHttpRequestFail(String code);


	}

	@Override
	public void onSuccess(String content) {
		try {
			JSONObject json = new JSONObject(content);
			String code = json.getString("code");
			Log.e(LOG_TAG, code);
			// Every branch after this one passes the received code unchanged to onHttpRequestFail,
			// so the named constants only document the expected codes. An unlisted code takes the
			// final else and gets the same result.
			if (code.equals(CODE_SUCCESSED)) {
				if (mOnHttpRequestListener != null) {
					mOnHttpRequestListener.onHttpRequestSuccess(json);
				}
			} else if (code.equals(CODE_BAD_REQUEST)) {
				mOnHttpRequestListener.onHttpRequestFail(code);
			} else if (code.equals(CODE_UNAUTHORIZED)) {
				mOnHttpRequestListener.onHttpRequestFail(code);
			} else if (code.equals(CODE_FORBIDDEN)) {
				mOnHttpRequestListener.onHttpRequestFail(code);
			} else if (code.equals(CODE_NOT_FOUND)) {
				mOnHttpRequestListener.onHttpRequestFail(code);
			} else if (code.equals(CODE_SERVER_ERROR)) {
				mOnHttpRequestListener.onHttpRequestFail(code);
			} else if(code.equals(CODE_Email_exist)){
				mOnHttpRequestListener.onHttpRequestFail(code);
			}else if(code.equals(CODE_NOT_BIND)){
				mOnHttpRequestListener.onHttpRequestFail(code);
			}else{
				mOnHttpRequestListener.onHttpRequestFail(code);
			}

		} catch (JSONException e) {
			// A malformed body or a missing "code" is reported as CODE_UNKNOWN, as HttpHandler does.
			e.printStackTrace();
			mOnHttpRequestListener.onHttpRequestFail(CODE_UNKNOWN);
		}

	}

	@Override
	public void onFailure(Throwable e, String content) {
		// The base handler's failure handling runs first, and then exactly one fail callback
		// follows, chosen by the exception type.
		super.onFailure(e, content);
		if (e instanceof UnknownHostException) {
			// 如果是网络错误，发消息给主界面广播
			Intent intent = new Intent();
			intent.setAction("android.net.conn.error");
			MyApp.getInstance().sendBroadcast(intent);
			mOnHttpRequestListener.onHttpRequestFail(CODE_NETERROR);
		} else {
			mOnHttpRequestListener.onHttpRequestFail(CODE_UNKNOWN);
		}

	}

	/**
	 * 设置请求回调
	 * 
	 * @param mOnHttpRequestListener
	 */
	public void setOnHttpReuqestListener(
			OnHttpRequestListener mOnHttpRequestListener) {
		// Replaces any earlier listener, so one handler reports to one listener at a time.
		this.mOnHttpRequestListener = mOnHttpRequestListener;
	}

}
