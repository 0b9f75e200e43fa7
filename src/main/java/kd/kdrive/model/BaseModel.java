/*
 * Base for the request models: holds the delegate that subclasses notify when a request, tagged by
 * its UrlsE type, finishes or fails, and passes cancellation on by context.
 */
package kd.kdrive.model;

import android.content.Context;

import kd.kdrive.config.UrlsE;
import kd.kdrive.http.api.HttpClientAPI;

public class BaseModel {

    public HttpDataDelegate httpDataDelegate;

    public interface HttpDataDelegate {
        public void doFinishRequest(UrlsE urlType);

        public void doFailRequest(UrlsE urlType, String info);
    }

    //取消请求
    public void cancelRequest(Context context) {
        HttpClientAPI.cancelRequest(context);
    }
}
