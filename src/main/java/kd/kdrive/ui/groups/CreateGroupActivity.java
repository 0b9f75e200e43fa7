/*
 * Lets the user create a group. On start it reads the token and current tid from settings,
 * requests the user's organizations, and fills a spinner with their names plus a final entry for a
 * group with no organization. The radio group sets add_type, and the spinner sets tid. Both finish
 * buttons run the same checks and send the same CreateGroRequest through createGroHandler,
 * differing only in the isInvite flag they set. The success listener reads that flag to either
 * open the invite screen with the new gid or just close. Every success also sends a local
 * "action.Group.Refresh" broadcast.
 */
package kd.kdrive.ui.groups;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kd.kdrive.R;
import kd.kdrive.enity.OrganizationEnity;
import kd.kdrive.http.CreateGroRequest;
import kd.kdrive.http.GetMyOrganizationRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.ui.invite.InviteContactsActivity;
import kd.kdrive.view.AlertDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 创建群组
 */
public class CreateGroupActivity extends BaseActivity {

    private static final String TAG = "CreateGroupActivity";
    private String mToken;

    private Button btn_img_groups;
    private Button btn_finish;
    private Button btn_finish_invite;

    private Spinner spinner_organization;
    private EditText edit_groups_name;
    private EditText edit_team_about;

    private RadioGroup rg;
    private RadioButton rbtn_public;
    private RadioButton rbtn_audit_add;
    private RadioButton rbtn_invite_add;

    HttpRequestHandler getMyOrganizationHandler;
    HttpRequestHandler createGroHandler;

    /**
     * Organization id the new group will belong to. It starts as the tid stored in settings, is
     * overwritten by spinner selections, and becomes "0" for the appended no-organization entry;
     * while null, both create buttons refuse to send.
     */
    private String tid = null;
    /**
     * Join mode sent with the create request, "1", "2" or "3" from the radio group; it stays null
     * until a radio button is checked, which blocks creation.
     */
    private String add_type = null;
    /**
     * Chooses what a successful create does after the broadcast and is set by whichever button
     * sent the request; the success listener unboxes it in an if, so it must be assigned before
     * that callback runs.
     */
    private Boolean isInvite = null;

    /**
     * Organizations in spinner order: spinner index i maps to element i, and index size() is the
     * extra no-organization entry.
     */
    private ArrayList<OrganizationEnity> organizationList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_creategroups);
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.style_icon_back);
        actionBar.setTitle(R.string.create_groups);
        mToken = SettingUtil.getToken();
        tid = SettingUtil.getTid();
        // Handlers must exist before startOrganization sends its request, and the views must exist
        // before the response reaches initSpinner.
        initHandler();
        initView();
        startOrganization();
    }

    private void initHandler() {
        getMyOrganizationHandler = new HttpRequestHandler();
        getMyOrganizationHandler.setOnHttpReuqestListener(new GetOrganizationHttpListener());

        createGroHandler = new HttpRequestHandler();
        createGroHandler.setOnHttpReuqestListener(new CreateGroHttpListener());
    }

    private void initView() {

        btn_img_groups = (Button) findViewById(R.id.btn_img_groups);
        btn_finish = (Button) findViewById(R.id.btn_finishcreate);
        btn_finish_invite = (Button) findViewById(R.id.btn_finish_invite);

        spinner_organization = (Spinner) findViewById(R.id.spinner_organization);
        edit_groups_name = (EditText) findViewById(R.id.edit_name);
        edit_team_about = (EditText) findViewById(R.id.edit_team_about);

        rg = (RadioGroup) findViewById(R.id.radiogroup);
        rbtn_public = (RadioButton) findViewById(R.id.radio_public);
        rbtn_audit_add = (RadioButton) findViewById(R.id.radio_audit_add);
        rbtn_invite_add = (RadioButton) findViewById(R.id.radio_invite_add);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the first two, the invite radio included, maps to "3".
                if (checkedId == R.id.radio_public) {
                    add_type = "1";
                } else if (checkedId == R.id.radio_audit_add) {
                    add_type = "2";
                } else {
                    add_type = "3";
                }
                Log.i(TAG, "add_type-->" + add_type);
            }
        });

        btn_finish.setOnClickListener(new BtnFinishListener());
        btn_finish_invite.setOnClickListener(new BtnFinishInviteListener());
    }

    private void startOrganization() {
        GetMyOrganizationRequest getMyOrganizationRequest = new GetMyOrganizationRequest(mToken);
        getMyOrganizationRequest.request(getMyOrganizationHandler);
    }

    /**
     * Builds the labels from organizationList, appends the no-organization text last, and
     * preselects the organization whose tid equals tid. For example, tids [5, 7] with a stored tid
     * of 7 give pos 1; no match leaves pos 0, and with duplicate tids the last match wins.
     */
    private void initSpinner() {
        int pos = 0;
        ArrayList<String> organizationNameList = new ArrayList<>();
        for (int i = 0; i < organizationList.size(); i++) {
            if (tid.equals(organizationList.get(i).getTid())) pos = i;
            organizationNameList.add(organizationList.get(i).getName());
        }

        organizationNameList.add(getResources().getString(R.string.create_sporadic_group));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.my_spinner_item, organizationNameList);

        spinner_organization.setAdapter(adapter);

        spinner_organization.setSelection(pos);
        spinner_organization.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen position back to a tid: with two organizations, positions 0 and
                // 1 take their tids while position 2, equal to the list size, yields "0".
                Log.i(TAG, "position-->" + position);
                // the last entry is the group without an organization
                if (position == organizationList.size())
                    tid = "0";
                else
                    tid = organizationList.get(position).getTid();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected, tid falls back to the value stored in settings.
                tid = SettingUtil.getTid();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home icon simply closes the screen; other items go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    class GetOrganizationHttpListener implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            // The list is reset first, so if "organizations" is missing the JSONException leaves
            // it empty; the spinner then offers only the no-organization entry, and position 0
            // maps to tid "0".
            organizationList = new ArrayList<>();
            try {
                String str_OrganizationList = content.getString("organizations");
                Gson gson = new Gson();
                // The TypeToken subclass keeps the generic element type, which a plain class
                // literal would lose to erasure, so Gson builds OrganizationEnity objects.
                Type listType = new TypeToken<ArrayList<OrganizationEnity>>() {
                }.getType();
                organizationList = gson.fromJson(str_OrganizationList, listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            initSpinner();
        }

        @Override
        public void onHttpRequestFail(String code) {
            // On failure the spinner is never filled, so tid keeps the value read from settings
            // and creation can still proceed with it.
            showToast(R.string.get_organization_fail);
        }
    }

    class CreateGroHttpListener implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            hideProgressBar();
            String gid = null;
            try {
                // If "gid" is absent, gid stays null, and that null is what the invite screen
                // receives.
                gid = content.getString("gid");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            showToast(R.string.create_gro_success);
            Intent intent = new Intent();
            // Notifies receivers registered for this action through the localBroadcastManager
            // inherited from BaseActivity.
            intent.setAction("action.Group.Refresh");
            localBroadcastManager.sendBroadcast(intent);
            // The invite path opens InviteContactsActivity with the new gid before finishing; both
            // branches close this screen.
            if (isInvite) {
                Bundle bundle = new Bundle();
                bundle.putString("gid", gid);
                openActivity(InviteContactsActivity.class, bundle);
                CreateGroupActivity.this.finish();
            } else
                CreateGroupActivity.this.finish();
        }

        @Override
        public void onHttpRequestFail(String code) {
            hideProgressBar();
            // Code "1" shows a dialog with the create_limit and no_create texts, and both of its
            // button listeners do nothing. Any other code shows the generic failure toast.
            if (code.equals("1")) {
                DialogFragment dialogFragment = AlertDialogFragment.newInstance(
                        CreateGroupActivity.this,
                        R.string.create_limit,
                        R.string.no_create,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                dialogFragment.show(getSupportFragmentManager(), "");
            } else {
                showToast(R.string.create_gro_fail);
            }
        }

    }

    private class BtnFinishListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Checks run in the order tid, name, add_type, and only the first failure is reported.
            // The name check rejects only an exactly empty string, so a name of spaces passes.
            if (tid == null) {
                showToast(R.string.choose_belongto_organization);
            } else if (edit_groups_name.getText().toString().equals("")) {
                showToast(R.string.write_group_name);
            } else if (add_type == null) {
                showToast(R.string.choose_add_type);
            } else {
                CreateGroRequest createGroRequest = new CreateGroRequest(mToken, edit_groups_name.getText().toString(),
                        tid, edit_team_about.getText().toString(), add_type);
                createGroRequest.request(createGroHandler);
                // The progress bar appears after the request starts, and both result callbacks
                // hide it.
                showProgressBar(R.string.creating);
                isInvite = false;
            }
        }
    }

    private class BtnFinishInviteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (tid == null) {
                showToast(R.string.choose_belongto_organization);
            } else if (edit_groups_name.getText().toString().equals("")) {
                showToast(R.string.write_group_name);
            } else if (add_type == null) {
                showToast(R.string.choose_add_type);
            } else {
                CreateGroRequest createGroRequest = new CreateGroRequest(mToken, edit_groups_name.getText().toString(),
                        tid, edit_team_about.getText().toString(), add_type);
                createGroRequest.request(createGroHandler);
                showProgressBar(R.string.creating);
                // This is the only difference from BtnFinishListener: true sends a successful
                // create on to the invite screen instead of just closing.
                isInvite = true;
            }
        }
    }

}
