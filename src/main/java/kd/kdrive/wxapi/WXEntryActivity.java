/*
 * Activity that leaves all intent handling to the inherited WeixinShareActivity handler.
 */
package kd.kdrive.wxapi;

import com.baidu.cloudsdk.social.share.handler.WeixinShareActivity;

public class WXEntryActivity extends WeixinShareActivity {

	@Override
	protected boolean handleIntent() {
		return super.handleIntent();
	}

}
