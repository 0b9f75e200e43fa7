/*
 * Shows the email and password login form plus the third-party login buttons inside the
 * login/register container. Tapping login checks that both fields are non-empty, then sends the
 * login request through mLoginHandler. Its listener saves the token and platform id with
 * SettingUtil, opens MainActivity and finishes the host activity. Both handlers and their
 * listeners are wired in onCreate, before any view exists, so a click always finds a ready
 * handler. The register button swaps this fragment for RegisterFragment, while each third-party
 * button stacks a ThirdOauthFragment on top with a back-stack entry, so Back returns here.
 */
package kd.kdrive.view.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import kd.kdrive.R;
import kd.kdrive.enity.UserInfoEnity;
import kd.kdrive.http.GetUserInfoRequest;
import kd.kdrive.http.LoginRequest;
import kd.kdrive.http.api.HttpClientAPI;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.MainActivity;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.util.StringUtil;
import kd.kdrive.view.base.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

    private static final String LOG_TAG = "LoginFragment";

    /**
     * Read only when the login button is clicked, so they hold whatever the user typed at that
     * moment.
     */
    private EditText mEmailEditText;
    private EditText mPasswordEditText;

    /**
     * Set in onCreate; gives the listeners access to openActivity and finish on the host.
     */
    private BaseActivity mActivity;
    /**
     * Holds the fragment most recently created by a click handler and is overwritten on every such
     * click.
     */
    private Fragment mFragment;

    private LoginRequest mLoginRequest;
    private HttpRequestHandler mLoginHandler;
    /**
     * Maps the "userinfo" JSON string to UserInfoEnity in GetUserInfoHttpListener.
     */
    private Gson gson = new Gson();

    private GetUserInfoRequest mGetUserInfoRequest;
    private HttpRequestHandler mGetUserInfoHandler;

    //第三方登录对应常量
    private static final String THIRD_QQ = "1";
    /**
     * These values are passed to ThirdOauthFragment.newInstance and end up as the platform_id
     * query parameter of the OAuth page URL.
     */
    private static final String THIRD_SINA = "2";
    private static final String THIRD_BAIDU = "5";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initHandler must run before initHttpListener, because setting a listener on a handler
        // that has not been created yet throws NullPointerException.
        initHandler();
        initHttpListener();
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        mActivity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initView(view);
        return view;
    }

    /**
     * The buttons stay local because only their listeners are needed after this method.
     */
    private void initView(View view) {
        mEmailEditText = (EditText) view.findViewById(R.id.edittext_useremail);
        mPasswordEditText = (EditText) view.findViewById(R.id.edittext_userpassword);
        Button mLoginButton = (Button) view.findViewById(R.id.button_login);
        Button mLogin_baiduButton = (Button) view.findViewById(R.id.button_baidu);
        Button mLogin_qqButton = (Button) view.findViewById(R.id.button_qq);
        Button mLogin_sinaButton = (Button) view.findViewById(R.id.button_sina);
        Button checkButton_register = (Button) view.findViewById(R.id.checkbutton_register);
        mLoginButton.setOnClickListener(new LoginOnClickListener());
        mLogin_baiduButton.setOnClickListener(new LoginBaiduListener());
        mLogin_qqButton.setOnClickListener(new LoginQQListener());
        mLogin_sinaButton.setOnClickListener(new LoginSinaListener());
        checkButton_register.setOnClickListener(new CheckRegisterListener());

    }

    private void initHandler() {
        mLoginHandler = new HttpRequestHandler();
        mGetUserInfoHandler = new HttpRequestHandler();
    }

    private void initHttpListener() {
        mLoginHandler.setOnHttpReuqestListener(new LoginHttpListener());
        mGetUserInfoHandler.setOnHttpReuqestListener(new GetUserInfoHttpListener());
    }

    /**
     * 登录按钮监听器
     */
    private class LoginOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Email is checked before password, so at most one alert appears per tap. Only an
            // exact empty string is rejected, so input made only of spaces passes.
            if (mEmailEditText.getText().toString().equals(""))
                Crouton.makeText(mActivity, R.string.error_useremail, Style.ALERT, (ViewGroup) getView()).show();
            else if (mPasswordEditText.getText().toString().equals(""))
                Crouton.makeText(mActivity, R.string.error_userpassword, Style.ALERT, (ViewGroup) getView()).show();
            else {
                // The confirm notice is shown before the request is sent so the user sees feedback
                // while waiting; the field text is sent untrimmed.
                Crouton.makeText(mActivity, R.string.progress_login, Style.CONFIRM, (ViewGroup) getView()).show();
                // The response comes back to LoginHttpListener through mLoginHandler.
                HttpClientAPI.loginRequest(mLoginHandler, mEmailEditText.getText().toString(), mPasswordEditText.getText().toString());
            }
        }
    }

    /**
     * 登录请求监听器，用于监听网络请求返回的结果
     */
    private class LoginHttpListener implements HttpRequestHandler.OnHttpRequestListener {
        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            Log.i(LOG_TAG, "登录成功");

            try {
                // getString throws JSONException when "token" is absent, which skips the saving
                // and navigation below, so the user stays on this screen.
                String mToken = content.getString("token");
                String platform_id =  StringUtil.jsonToStr(content, "platform_id", "");
                Log.i(LOG_TAG,"platform_id-->"+platform_id);
                SettingUtil.setPlatformId(platform_id);
                // Both values are stored before the activity switch, so they are already saved
                // when MainActivity starts.
                SettingUtil.setToken(mToken);
                mActivity.openActivity(MainActivity.class);
                // Finishing the host after opening MainActivity removes the login screen from the
                // task, so Back does not return to it.
                mActivity.finish();
            } catch (JSONException e) {
                Log.e(LOG_TAG, "JSON解释错误");
            }
        }

        @Override
        public void onHttpRequestFail(String code) {
            // The failure code is not inspected, so every failure shows the same login error.
            Crouton.makeText(getActivity(), R.string.error_login, Style.ALERT, (ViewGroup) getView()).show();
        }
    }

    /**
     * Reads the "userinfo" string from a response, deserializes it with Gson, stores the uid and
     * the email-bind value, then moves on to MainActivity.
     */
    private class GetUserInfoHttpListener implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            // Hidden first on both the success and failure paths, so the progress bar does not
            // stay up whatever the outcome.
            hideProgressBar();
            try {
                // The field is read as a string and parsed a second time by Gson; a missing key
                // throws JSONException and nothing is stored.
                String userinfo = content.getString("userinfo");
                UserInfoEnity userInfoEnity = gson.fromJson(userinfo, UserInfoEnity.class);
                SettingUtil.setUid(userInfoEnity.getUid());
                SettingUtil.setEmail_Bind(userInfoEnity.getEmail_bind());
                mActivity.openActivity(MainActivity.class);
                mActivity.finish();
                Log.i(LOG_TAG, userinfo);

            } catch (JSONException e) {
                Log.e(LOG_TAG, "JSON解释错误");
            }
        }

        @Override
        public void onHttpRequestFail(String code) {
            hideProgressBar();
            Crouton.makeText(getActivity(), R.string.fail_getinfo, Style.ALERT, (ViewGroup) getView()).show();
        }
    }

    private class CheckRegisterListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            mFragment = new RegisterFragment();
            // replace without addToBackStack removes this fragment outright, so Back from the
            // register form does not come back here.
            fragmentTransaction.replace(R.id.fragment_loginandregister, mFragment).commit();
        }
    }

    private class LoginSinaListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            mFragment = ThirdOauthFragment.newInstance(THIRD_SINA);
            // add rather than replace keeps this fragment underneath. addToBackStack(null) lets
            // Back pop the OAuth page and show the form again.
            fragmentTransaction.add(R.id.fragment_loginandregister, mFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    private class LoginQQListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Same stacking as the Sina button, with the QQ platform id.
            mFragment = ThirdOauthFragment.newInstance(THIRD_QQ);
            fragmentTransaction.add(R.id.fragment_loginandregister, mFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    private class LoginBaiduListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Same stacking as the Sina button, with the Baidu platform id.
            mFragment = ThirdOauthFragment.newInstance(THIRD_BAIDU);
            fragmentTransaction.add(R.id.fragment_loginandregister, mFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

}
