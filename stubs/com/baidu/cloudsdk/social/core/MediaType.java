// Stand-in for the Baidu social SDK (com.baidu.cloudsdk), which no registry serves.
package com.baidu.cloudsdk.social.core;

/**
 * 分享和授权的平台，toString() 给出会话和分享所用的键
 */
public enum MediaType {
	BAIDU("baidu"),
	SINAWEIBO("sinaweibo"),
	QQWEIBO("qqweibo"),
	WEIXIN("weixin"),
	WEIXIN_TIMELINE("weixin_timeline");

	private final String key;

	MediaType(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return key;
	}
}
