/*
 * Collects a nickname, an email and a password entered twice, validates them locally, then sends a
 * RegisterRequest through mHandler. On success it shows a dialog whose confirm button swaps in a
 * fresh LoginFragment. On failure it maps the server code to a message. The host activity must be
 * a LoginAndRegisterActivity because onCreate casts to it.
 */
package kd.kdrive.view.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import kd.kdrive.R;
import kd.kdrive.http.RegisterRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.ui.LoginAndRegisterActivity;
import kd.kdrive.view.base.BaseFragment;

import org.json.JSONObject;

public class RegisterFragment extends BaseFragment{

    private static final String TAG = "RegisterFragment";
    /**
     * Created once in onCreate and reused for every registration attempt, so its listener is set
     * only once.
     */
    private HttpRequestHandler mHandler;
    private Fragment mFragment;
    /**
     * A new request object replaces this on each valid submit.
     */
    private RegisterRequest mRequest;
    private LoginAndRegisterActivity mActivity;

    private EditText edit_nickname = null;
    private EditText edit_email = null;
    private EditText edit_password = null;
    private EditText edit_repeat_password  = null;
    private Button checkButton_login;
    private Button button_register;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the fragment is hosted by any other activity.
        mActivity = (LoginAndRegisterActivity)getActivity();
        mHandler = new HttpRequestHandler();
        // The listener is attached before any view exists, so a response can always be delivered.
        mHandler.setOnHttpReuqestListener(new RegisterHttpListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        initView(view);
        return  view;
    }

    private void initView(View view) {
        edit_nickname = (EditText)view.findViewById(R.id.edittext_pickname);
        edit_email = (EditText) view.findViewById(R.id.edittext_email);
        edit_password = (EditText) view.findViewById(R.id.edittext_password);
        edit_repeat_password = (EditText) view.findViewById(R.id.edittext_repeat_password);
        checkButton_login = (Button) view.findViewById(R.id.checkbutton_login);
        button_register = (Button) view.findViewById(R.id.button_register);
        checkButton_login.setOnClickListener(new CheckLoginListener());
        button_register.setOnClickListener(new RegisterListener());
    }

    /**
     * The checks run in order and the first failing one shows its alert and stops. For example, a
     * 5-character password with a matching repeat stops at the minimum-length message, and
     * "abc123" repeated as "abc124" passes both length checks and stops at the mismatch.
     */
    class RegisterListener implements View.OnClickListener{



        @Override
        public void onClick(View view) {
            if (edit_nickname.getText().toString().equals(""))
                Crouton.makeText(mActivity, R.string.nickname_null_warn, Style.ALERT,(ViewGroup) getView()).show();
            else if (edit_email.getText().toString().equals(""))
                Crouton.makeText(mActivity, R.string.email_null_warn, Style.ALERT, (ViewGroup) getView()).show();
            else if (edit_password.getText().toString().equals(""))
                Crouton.makeText(mActivity, R.string.password_null_warn, Style.ALERT, (ViewGroup) getView()).show();
            else if (edit_password.getText().toString().length() < 6)
                Crouton.makeText(mActivity, R.string.password_lendth_warn, Style.ALERT, (ViewGroup) getView()).show();
            else if (edit_password.getText().toString().length() > 20)
                Crouton.makeText(mActivity, R.string.password_lendth_warn2, Style.ALERT, (ViewGroup) getView()).show();
            else if (!edit_password.getText().toString().equals(edit_repeat_password.getText().toString()))
                Crouton.makeText(mActivity, R.string.password_diff_warn, Style.ALERT, (ViewGroup) getView()).show();
            else {
                // The fields are read again here without trimming, so the exact typed text is
                // sent.
                mRequest = new RegisterRequest(edit_nickname.getText().toString(), edit_email.getText().toString(), edit_password.getText().toString());
                mRequest.request(mHandler);
                // The progress bar is shown after the request is issued, and both listener
                // callbacks hide it.
                showProgressBar(mActivity, R.string.loading);
            }
        }
    }

    class RegisterHttpListener implements HttpRequestHandler.OnHttpRequestListener{

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            hideProgressBar();
            // The dialog is built on the host activity, so it needs mActivity set in onCreate.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.register_success).setMessage(R.string.register_success_message).setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming replaces this form with a new, empty LoginFragment, and no
                    // back-stack entry is added.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    mFragment = new LoginFragment();
                    fragmentTransaction.replace(R.id.fragment_loginandregister, mFragment).commit();
                }
            });
            builder.create().show();
        }

        @Override
        public void onHttpRequestFail(String code){
            hideProgressBar();
            Log.i(TAG,"fail");
            // Code "1" is shown as the email-exists message and CODE_BAD_REQUEST as the
            // email-format message. Any other code only hides the progress bar and logs, with no
            // message to the user.
            if (code.equals("1")){
                Log.i(TAG,"email_already_exist");
                Crouton.makeText(mActivity, R.string.email_already_exist , Style.ALERT, (ViewGroup) getView()).show();
            } else if (code.equals(HttpRequestHandler.CODE_BAD_REQUEST)){
                Crouton.makeText(mActivity, R.string.email_format_wrong , Style.ALERT, (ViewGroup) getView()).show();
            }

        }


    }

    private class CheckLoginListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            mFragment = new LoginFragment();
            // Same replace-without-back-stack switch as LoginFragment uses for registering, so
            // Back does not return to the register form.
            fragmentTransaction.replace(R.id.fragment_loginandregister, mFragment).commit();

        }
    }

}
