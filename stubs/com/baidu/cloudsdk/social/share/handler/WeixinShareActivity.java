// Stand-in for the Baidu social SDK (com.baidu.cloudsdk), which no registry serves.
package com.baidu.cloudsdk.social.share.handler;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微信回调的入口（WXEntryActivity 继承它）。没有微信客户端会回调：handleIntent 无事可做，
 * 页面打开后即关闭。
 */
public class WeixinShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
		finish();
	}

	/**
	 * 处理微信传来的 Intent；返回是否处理了
	 */
	protected boolean handleIntent() {
		return false;
	}
}
