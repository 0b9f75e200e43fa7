// Stand-in for the Baidu social SDK (com.baidu.cloudsdk), which no registry serves.
package com.baidu.cloudsdk.social.share;

import android.content.Context;
import android.view.View;

import com.baidu.cloudsdk.IBaiduListener;

/**
 * 分享入口。分享不会发到任何平台：记下最后一次分享的内容和平台（getLastContent /
 * getLastMediaType 可读），再告诉监听器 onComplete()。
 */
public class SocialShare {

	public enum UIWidgetStyle {
		DEFAULT
	}

	private static ShareContent lastContent;
	private static String lastMediaType;

	/**
	 * clientId 只有真实平台才用得上
	 */
	public static SocialShare getInstance(Context context, String clientId) {
		return new SocialShare();
	}

	/**
	 * 平台选择面板没有重建，不选平台：记下的平台为 null
	 */
	public void show(View anchor, ShareContent content, UIWidgetStyle style,
			IBaiduListener listener) {
		share(content, null, listener);
	}

	/**
	 * mediaType: MediaType.toString() 的键
	 */
	public void share(ShareContent content, String mediaType,
			IBaiduListener listener) {
		synchronized (SocialShare.class) {
			lastContent = content;
			lastMediaType = mediaType;
		}
		if (listener != null) {
			listener.onComplete();
		}
	}

	public static synchronized ShareContent getLastContent() {
		return lastContent;
	}

	public static synchronized String getLastMediaType() {
		return lastMediaType;
	}
}
