/*
 * Hosts a WebView that loads the server's third-party login page for the platform id given to
 * newInstance. After each page load it checks the WebView's URL, and a URL containing
 * "loginResult?code=" is handed whole to ThirdLoginRequest. A successful response saves the token
 * and platform id and opens MainActivity. The progress bar is shown in onCreate and hidden when a
 * page finishes loading.
 */
package kd.kdrive.view.login;

import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import kd.kdrive.R;
import kd.kdrive.config.Urls;
import kd.kdrive.enity.UserInfoEnity;
import kd.kdrive.http.GetUserInfoRequest;
import kd.kdrive.http.ThirdLoginRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.MainActivity;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.util.StringUtil;
import kd.kdrive.view.base.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdOauthFragment extends BaseFragment {

    private static final String TAG = "ThirdOauthFragment";

    //WebView控件，用于显示网页内容
    private WebView mOauthWebView;
    //WebSettings，用于管理WebView的设置
    private WebSettings mOauthWebSettings;
    //WebView的客户端
    private WebViewClient mOauthWebViewClient;
    private ThirdLoginRequest mRequest;
    private HttpRequestHandler mHandler;
    private BaseActivity mActivity;
    /**
     * The platform id taken from the arguments bundle and used as the platform_id query value.
     */
    private String type;
    /**
     * The last token received from ThirdLoginRequest; it is also saved with SettingUtil.
     */
    private String token;

    private GetUserInfoRequest mGetUserInfoRequest;
    private HttpRequestHandler mGetUserInfoHandler;

    /**
     * Putting the id in the arguments bundle keeps it available when the fragment manager
     * recreates the fragment.
     */
    public static ThirdOauthFragment newInstance(String type) {
        ThirdOauthFragment thirdOauthFragment = new ThirdOauthFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        thirdOauthFragment.setArguments(bundle);
        return thirdOauthFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (BaseActivity) getActivity();
        // getArguments() returns null for an instance built without newInstance, which makes this
        // line throw NullPointerException.
        type = getArguments().getString("type");
        mHandler = new HttpRequestHandler();
        mHandler.setOnHttpReuqestListener(new ThirdLoginHttpListener());
        mGetUserInfoHandler = new HttpRequestHandler();
        mGetUserInfoHandler.setOnHttpReuqestListener(new GetUserInfoHttpListenenr());
        // The progress bar is shown before the view exists and is hidden only in onPageFinished.
        showProgressBar(getActivity(), R.string.loading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thirdoauth, container, false);

        // For example, type "2" yields KDRequestDomain + "/thirdpart/login?platform_id=2".
        String url = Urls.KDRequestDomain + "/thirdpart/login?platform_id=" + type;
        mOauthWebView = (WebView) view.findViewById(R.id.third_oauth_webview);
        mOauthWebSettings = mOauthWebView.getSettings();
        //设置JavaScript为可用
        mOauthWebSettings.setJavaScriptEnabled(true);

        //将WebViewClient设置给WebView
        mOauthWebViewClient = new WebViewClient() {
            /**
             * 网页加载完毕后，结束动画，判断URL是否包含授权码(code)，
             * 是则取出并发请求，获得绑定结果。
             */
            @Override
            public void onPageFinished(WebView view, final String url) {
                // onPageFinished fires on every finished load, including redirects, so this may
                // run several times.
                hideProgressBar();
                // The WebView's current URL is checked rather than the callback's url parameter.
                String webUrl = mOauthWebView.getUrl();
                Log.e("URL", webUrl);

                System.out.println(webUrl);
                // Each finished load whose URL carries the marker sends a new ThirdLoginRequest,
                // so reloading that page would send the request again.
                if (webUrl.contains("loginResult?code=")) {
                    mRequest = new ThirdLoginRequest(webUrl);
                    mRequest.request(mHandler);
                }

            }

            /**
             * 证书校验失败时取消加载
             */
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {

                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

        };
        //WebView设置客户端
        mOauthWebView.setWebViewClient(mOauthWebViewClient);
        //加载授权描述信息
        mOauthWebView.loadUrl(url);

        return view;
    }

    /**
     * Mirrors LoginFragment's user-info listener: it parses "userinfo" with Gson, stores the uid
     * and the email-bind value, then opens MainActivity.
     */
    class GetUserInfoHttpListenenr implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestSuccess(JSONObject content) {

            try {
                String userinfo = content.getString("userinfo");
                Gson gson = new Gson();
                UserInfoEnity userInfoEnity = gson.fromJson(userinfo, UserInfoEnity.class);
                SettingUtil.setUid(userInfoEnity.getUid());
                SettingUtil.setEmail_Bind(userInfoEnity.getEmail_bind());
                mActivity.openActivity(MainActivity.class);
                mActivity.finish();

            } catch (JSONException e) {

            }

        }

        @Override
        public void onHttpRequestFail(String code) {
            // Unlike the LoginFragment version, the progress bar is not hidden here.
            Crouton.makeText(getActivity(), R.string.fail_getinfo, Style.ALERT, (ViewGroup) getView()).show();

        }

    }


    class ThirdLoginHttpListener implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            try {
                Log.i("info", "第三方登录成功");
                // A missing "token" throws JSONException before anything is stored, which leads to
                // the error_app alert in the catch block below.
                token = content.getString("token");
                String platform_id = StringUtil.jsonToStr(content, "platform_id", "");
                SettingUtil.setToken(token);
                SettingUtil.setPlatformId(platform_id);
                mActivity.openActivity(MainActivity.class);
                mActivity.finish();
            } catch (JSONException e) {
                Crouton.makeText(getActivity(), R.string.error_app, Style.ALERT, (ViewGroup) getView()).show();
                e.printStackTrace();
            }

        }

        @Override
        public void onHttpRequestFail(String code) {
            // The failure code is ignored, so every failure shows the same login error.
            Crouton.makeText(getActivity(), R.string.error_login, Style.ALERT, (ViewGroup) getView()).show();
        }


    }


}
