// Stand-in for the Baidu social SDK (com.baidu.cloudsdk), which no registry serves.
package com.baidu.cloudsdk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 授权和分享的结果回调
 */
public interface IBaiduListener {

	void onComplete();

	void onComplete(JSONObject data);

	void onComplete(JSONArray data);

	void onCancel();

	void onError(BaiduException ex);
}
