// Stand-in for the Baidu social SDK (com.baidu.cloudsdk), which no registry serves.
package com.baidu.cloudsdk.social.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 各平台的授权会话，以 MediaType.toString() 为键，只保存在内存里
 */
public class SessionManager {

	private static SessionManager instance;

	private final Map<String, Session> sessions = new HashMap<String, Session>();

	public static synchronized SessionManager getInstance(Context context) {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public synchronized Session get(String mediaType) {
		return sessions.get(mediaType);
	}

	/**
	 * SocialOAuthActivity 授权完成后记下会话
	 */
	public synchronized void save(String mediaType, Session session) {
		sessions.put(mediaType, session);
	}

	/**
	 * 解除绑定；没有这个会话时返回 false
	 */
	public synchronized boolean remove(String mediaType) {
		return sessions.remove(mediaType) != null;
	}

	public static class Session {
		private final long expiresAt;

		/**
		 * expiresAt: 到期时刻（毫秒）
		 */
		public Session(long expiresAt) {
			this.expiresAt = expiresAt;
		}

		public boolean isExpired() {
			return System.currentTimeMillis() >= expiresAt;
		}
	}
}
