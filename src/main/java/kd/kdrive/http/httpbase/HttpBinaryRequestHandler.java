/*
 * Adapts the binary download callbacks of the async HTTP library to a two-method listener. The
 * response bytes go to onHttpLoadReuqestSuccess, and a failure becomes an int code. The listener
 * must be set with setOnLoadHttpReuqestListener before a response arrives.
 */
package kd.kdrive.http.httpbase;

import android.util.Log;

import com.loopj.android.http.BinaryHttpResponseHandler;

import java.net.UnknownHostException;

/**
 * 通用下载回调
 */
public class HttpBinaryRequestHandler extends BinaryHttpResponseHandler {
	private static final String TAG = "HttpBinaryRequestHandler";
	/**
	 * 请求返回码
	 */
	public final static int CODE_SUCCESSED = 0;
	public static final int CODE_NETERROR = -1;
	public static final int CODE_NOT_FOUND = 1;
	
	private OnHttpLoadRequestListener mOnHttpLoadRequestListener;
	
	public interface OnHttpLoadRequestListener{
		/**下载完成*/
		void onHttpLoadReuqestSuccess(byte[] b);
		/**下载失败*/
		void onHttpLoadRequestFail(int code);
		
	}
	


	/**
	 * The content types are passed to the base handler, which decides which responses count as a
	 * success.
	 */
	public HttpBinaryRequestHandler(String[] allowedContentTypes) {
		super(allowedContentTypes);
	}

	/**
	 * 设置请求回调
	 * @param mOnHttpRequestListener
	 */
	public void setOnLoadHttpReuqestListener(
			OnHttpLoadRequestListener mOnHttpRequestListener) {
		this.mOnHttpLoadRequestListener = mOnHttpRequestListener;
	}
	
	@Override
	public void onSuccess(byte[] fileData) {
		Log.i(TAG, "下载成功");
		mOnHttpLoadRequestListener.onHttpLoadReuqestSuccess(fileData);
	
	}
	
	@Override
	public void onFailure(Throwable error, byte[] content) {
		super.onFailure(error, content);
		// An unresolvable host maps to CODE_NETERROR (-1), and every other failure, whatever its
		// cause, is reported as CODE_NOT_FOUND (1).
		if (error instanceof UnknownHostException) {
			mOnHttpLoadRequestListener.onHttpLoadRequestFail(CODE_NETERROR);
		}else{
			mOnHttpLoadRequestListener.onHttpLoadRequestFail(CODE_NOT_FOUND);
		}
	}


}
