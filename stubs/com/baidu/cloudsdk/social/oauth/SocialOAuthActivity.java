// Stand-in for the Baidu social SDK (com.baidu.cloudsdk), which no registry serves.
package com.baidu.cloudsdk.social.oauth;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权页。没有第三方的登录页可开：按 extras "media_type" 记下一个会话，
 * 把 {"media_type": ..., "client_id": ...} 交给监听器的 onComplete(JSONObject)，然后关闭。
 */
public class SocialOAuthActivity extends Activity {

	/** 会话有效期：30 天 */
	private static final long SESSION_LIFE = 30L * 24 * 60 * 60 * 1000;

	private static IBaiduListener listener;

	public static void setListener(IBaiduListener l) {
		listener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String clientId = getIntent().getStringExtra("client_id");
		String mediaType = getIntent().getStringExtra("media_type");

		SessionManager.getInstance(this).save(mediaType,
				new SessionManager.Session(System.currentTimeMillis() + SESSION_LIFE));

		if (listener != null) {
			JSONObject data = new JSONObject();
			try {
				data.put("media_type", mediaType);
				data.put("client_id", clientId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listener.onComplete(data);
		}
		finish();
	}
}
