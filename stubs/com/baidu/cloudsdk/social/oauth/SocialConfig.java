// Stand-in for the Baidu social SDK (com.baidu.cloudsdk), which no registry serves.
package com.baidu.cloudsdk.social.oauth;

import android.content.Context;

import com.baidu.cloudsdk.social.core.MediaType;

/**
 * 应用在各平台的 client id；没有真实的开放平台配置，给出固定的替身 id
 */
public class SocialConfig {

	private static SocialConfig instance;

	public static synchronized SocialConfig getInstance(Context context) {
		if (instance == null) {
			instance = new SocialConfig();
		}
		return instance;
	}

	public String getClientId(MediaType mediaType) {
		return "kdrive_" + mediaType.toString();
	}
}
