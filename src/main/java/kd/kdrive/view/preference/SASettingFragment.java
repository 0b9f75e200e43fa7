/*
 * Shows whether the MediaType.SINAWEIBO and MediaType.QQWEIBO accounts are bound, and lets the
 * user bind or unbind each one. The bound state comes from the Baidu cloud SDK's SessionManager: a
 * stored, unexpired session counts as bound, and updateAuthButtonState writes that into two label
 * TextViews. A tap on a row then decides by the label text alone. It starts SocialOAuthActivity
 * when the label reads not_bound, and otherwise offers to remove the session. AuthListener
 * receives the OAuth result and refreshes the labels.
 */
package kd.kdrive.view.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.core.SessionManager;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.oauth.SocialOAuthActivity;

import kd.kdrive.R;
import kd.kdrive.view.base.BaseFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class SASettingFragment extends BaseFragment {

	private static final String TAG = "SASettingFragment";

	/**
	 * Client id that the SDK config holds for MediaType.BAIDU, passed as the client_id extra for
	 * both media types; it stays null until onCreate runs.
	 */
	String clientID = null;

	private LinearLayout sinaOauthLayout;
	private TextView sinaOauthView;
	private LinearLayout qqOauthLayout;
	private TextView qqOauthView;

	/**
	 * One listener shared by both OAuth flows, created in onCreate so it exists before any row can
	 * be tapped.
	 */
	private AuthListener mAuthListener;

	public static SASettingFragment newInstance() {
		SASettingFragment saSettingFragment = new SASettingFragment();
		return saSettingFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clientID = SocialConfig.getInstance(getActivity()).getClientId(
				MediaType.BAIDU);
		mAuthListener = new AuthListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_sa_setting, container,
				false);
		// initView must run first, because updateAuthButtonState writes to the TextViews that
		// initView looks up and would otherwise hit null fields.
		initView(view);
		updateAuthButtonState();
		return view;
	}

	/***
	 * 授权监听器
	 * 
	 * 
	 */
	private class AuthListener implements IBaiduListener {

		/**
		 * Receives the SocialOAuthActivity result for either media type. Every onComplete overload
		 * shows the same success toast and re-reads the sessions so the label flips to bound.
		 * Cancel only logs, and an error shows do_fail without touching the labels.
		 */
		@Override
		public void onComplete() {
			Log.d(TAG, "authorized onComplete");
			Toast.makeText(getActivity(), R.string.authorized_success,
					Toast.LENGTH_SHORT).show();
			updateAuthButtonState();
		}

		@Override
		public void onComplete(JSONObject data) {
			Toast.makeText(getActivity(), R.string.authorized_success,
					Toast.LENGTH_SHORT).show();
			updateAuthButtonState();
		}

		@Override
		public void onComplete(JSONArray data) {
			Toast.makeText(getActivity(), R.string.authorized_success,
					Toast.LENGTH_SHORT).show();
			updateAuthButtonState();
		}

		@Override
		public void onCancel() {
			Log.d(TAG, "authorized oncancel");
		}

		@Override
		public void onError(BaiduException ex) {
			Log.d(TAG, "authorized onerror =" + ex.toString());
			Toast.makeText(getActivity(), R.string.do_fail,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * A session counts as bound only when SessionManager returns one and it is not expired. For
	 * example, a stored but expired MediaType.QQWEIBO session leaves qqOauthView black and showing
	 * not_bound.
	 */
	private void updateAuthButtonState() {
		SessionManager.Session weibosession = SessionManager.getInstance(getActivity()).get(
				MediaType.SINAWEIBO.toString());
		setTextViewColor(sinaOauthView,
				weibosession != null && !weibosession.isExpired());
		SessionManager.Session qqsession = SessionManager.getInstance(getActivity()).get(
				MediaType.QQWEIBO.toString());
		setTextViewColor(qqOauthView,
				qqsession != null && !qqsession.isExpired());
	}

	/**
	 * The label text is also the state flag: auth_sinaweibo and auth_qqweibo compare it against
	 * not_bound, so the text written here must stay equal to that resource string.
	 */
	private void setTextViewColor(TextView txView, boolean isAuthorited) {
		if (isAuthorited) {
			txView.setTextColor(Color.BLUE);
			txView.setText(getResources().getString(R.string.bound));
		} else {
			txView.setTextColor(Color.BLACK);
			txView.setText(getResources().getString(R.string.not_bound));
		}
	}

	private void initView(View view) {
		sinaOauthView = (TextView) view.findViewById(R.id.sinaAuth);
		qqOauthView = (TextView) view.findViewById(R.id.qqAuth);
		sinaOauthLayout = (LinearLayout) view
				.findViewById(R.id.auth_sinaweibo);
		qqOauthLayout = (LinearLayout) view.findViewById(R.id.auth_qqweibo);

		sinaOauthLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				auth_sinaweibo();
			}

		});

		qqOauthLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				auth_qqweibo();
			}

		});
	}

	/**
	 * Chooses bind or unbind from the label text, not from SessionManager, so it depends on the
	 * label having been refreshed after the last change.
	 */
	private void auth_sinaweibo() {
		// 新浪授权
		if (sinaOauthView.getText().equals(
				getResources().getString(R.string.not_bound))) {
			Bundle b = new Bundle();
			b.putString("client_id", clientID);
			b.putString("media_type", MediaType.SINAWEIBO.toString());
			// 启动授权Activity
			Intent intent = new Intent(getActivity(), SocialOAuthActivity.class);
			intent.putExtras(b);
			// The listener is registered on the activity class before startActivity, so the OAuth
			// result reaches mAuthListener.
			SocialOAuthActivity.setListener(mAuthListener);
			startActivity(intent);
		} else {
			// Already bound: asks for confirmation first, and cancel leaves everything as it is.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.do_unbound);
			builder.setMessage(R.string.bind_account);
			builder.setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// When remove reports false, the label is left showing bound.
							if (SessionManager.getInstance(getActivity())
									.remove(MediaType.SINAWEIBO.toString())) {
								sinaOauthView.setTextColor(Color.BLACK);
								sinaOauthView.setText(R.string.not_bound);
							}
						}
					});
			builder.setNegativeButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.show();
		}
	}

	/**
	 * Same flow as auth_sinaweibo for MediaType.QQWEIBO, with the same client id.
	 */
	private void auth_qqweibo() {
		// qq授权
		if (qqOauthView.getText().equals(
				getResources().getString(R.string.not_bound))) {
			Bundle b = new Bundle();
			b.putString("client_id", clientID);
			b.putString("media_type", MediaType.QQWEIBO.toString());
			// 启动授权Activity
			Intent intent = new Intent(getActivity(), SocialOAuthActivity.class);
			intent.putExtras(b);
			SocialOAuthActivity.setListener(mAuthListener);
			startActivity(intent);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.do_unbound);
			builder.setMessage(R.string.bind_account);
			builder.setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After a successful remove, both labels are re-read from
							// SessionManager before qqOauthView is set to not_bound.
							if (SessionManager.getInstance(getActivity())
									.remove(MediaType.QQWEIBO.toString())) {
								updateAuthButtonState();
								qqOauthView.setTextColor(Color.BLACK);
								qqOauthView.setText(R.string.not_bound);
							}
						}
					});
			builder.setNegativeButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
		}

	}
}
