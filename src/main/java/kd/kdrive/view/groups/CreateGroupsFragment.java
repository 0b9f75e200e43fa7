/*
 * Builds the form for creating a group. When the view is created, it requests the user's
 * organizations with the stored token and fills a spinner from the reply. Radio buttons set the
 * join mode, and the spinner sets the organization id. Either finish button checks the form and
 * sends one create request through the shared handler. On success, the response listener sends a
 * local refresh broadcast and reads the isInvite flag left by the button to either open the invite
 * screen with the new group id or close the activity.
 */
package kd.kdrive.view.groups;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import kd.kdrive.ui.invite.InviteContactsActivity;
import kd.kdrive.view.base.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupsFragment extends BaseFragment {

    private static final String TAG = "CreateGroupsFragment";
    /**
     * Read once in onCreate and passed to both the organization request and the create request.
     */
    private String mToken;

    private EditText edit_groups_name;
    private EditText edit_team_about;
    private Spinner spinner_organization;
    /**
     * Filled by the organization response listener; spinner positions index straight into this
     * list, so both keep the same order.
     */
    private ArrayList<OrganizationEnity> organizationList;

    /**
     * Both handlers get their listeners in onCreate, which runs before onCreateView sends the
     * first request, so no reply arrives without a listener.
     */
    HttpRequestHandler getMyOrganizationHandler;
    HttpRequestHandler createGroHandler;

    private Button btn_img_groups;
    private Button btn_finish;
    private Button btn_finish_invite;

    private RadioGroup rg;
    private RadioButton rbtn_public;
    private RadioButton rbtn_audit_add;
    private RadioButton rbtn_invite_add;

    /**
     * Used only to send the group refresh broadcast after a successful create.
     */
    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

    /**
     * Stays null until the spinner reports a selection, and the finish buttons refuse to send
     * while it is null.
     */
    private String tid = null;
    /**
     * Holds the join mode code "1", "2" or "3" sent with the create request; null until a radio
     * button is checked.
     */
    private String add_type = null;
    /**
     * Set by whichever finish button sent the request, and read by the create success listener to
     * choose its next screen.
     */
    private Boolean isInvite = null;

    public static CreateGroupsFragment newInstance(){
        CreateGroupsFragment createGroupsFragment = new CreateGroupsFragment();
        return createGroupsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.create_groups);

        //获取用户的token
        mToken = SettingUtil.getToken();

        //查询用户所属企业
        getMyOrganizationHandler = new HttpRequestHandler();
        getMyOrganizationHandler.setOnHttpReuqestListener(new GetOrganizationHttpListener());

        createGroHandler = new HttpRequestHandler();
        createGroHandler.setOnHttpReuqestListener(new CreateGroHttpListener());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_creategroups, container, false);

        initView(view);
        startOrganization();
        return view;
    }

    private void initView(View view) {
        btn_img_groups = (Button) view.findViewById(R.id.btn_img_groups);
        btn_finish = (Button) view.findViewById(R.id.btn_finishcreate);
        btn_finish_invite = (Button) view.findViewById(R.id.btn_finish_invite);
        spinner_organization = (Spinner) view.findViewById(R.id.spinner_organization);
        edit_groups_name = (EditText) view.findViewById(R.id.edit_name);
        edit_team_about = (EditText) view.findViewById(R.id.edit_team_about);
        rg = (RadioGroup) view.findViewById(R.id.radiogroup);
        rbtn_public = (RadioButton) view.findViewById(R.id.radio_public);
        rbtn_audit_add = (RadioButton) view.findViewById(R.id.radio_audit_add);
        rbtn_invite_add = (RadioButton) view.findViewById(R.id.radio_invite_add);

        //记录选择的加入方式
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than public or audit, including the invite button, maps to "3".
                if (checkedId == R.id.radio_public) {
                    add_type = "1";
                } else if (checkedId == R.id.radio_audit_add) {
                    add_type = "2";
                } else {
                    add_type = "3";
                }
                Log.i(TAG,"add_type-->"+add_type);

            }
        });

        btn_finish.setOnClickListener(new BtnFinishListener());
        btn_finish_invite.setOnClickListener(new BtnFinishInviteListener());
    }

    /**
     * The reply goes to GetOrganizationHttpListener, which builds organizationList and then the
     * spinner.
     */
    private void startOrganization() {

        GetMyOrganizationRequest getMyOrganizationRequest =
                new GetMyOrganizationRequest(mToken);
        getMyOrganizationRequest.request(getMyOrganizationHandler);
    }

    /**
     * Builds the names in list order so that spinner position p always matches
     * organizationList.get(p); selecting a name copies that organization's tid into the shared
     * field.
     */
    private void initSpinner() {

        final ArrayList<String> organizationNameList = new ArrayList<>();
        for (int i = 0; i < organizationList.size(); i++){
            organizationNameList.add(organizationList.get(i).getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.my_spinner_item,organizationNameList);
        spinner_organization.setAdapter(adapter);
        spinner_organization.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tid = organizationList.get(position).getTid();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, falls back to the first organization's tid.
                tid = organizationList.get(0).getTid();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = true;
        switch (item.getItemId()){
            case android.R.id.home:
                getActivity().finish();
                break;

            default:
                bRet = super.onOptionsItemSelected(item);
        }
        return bRet;
    }

    /**
     * Reads the "organizations" value as a JSON string and converts it with Gson; if the key is
     * missing, the JSONException is caught and the spinner is built from the empty list set just
     * before.
     */
    class GetOrganizationHttpListener implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            organizationList = new ArrayList<>();
            try {
                String str_OrganizationList = content.getString("organizations");
                Gson gson = new Gson();
                // TypeToken keeps the generic element type, so Gson builds OrganizationEnity
                // objects rather than plain maps.
                Type listType = new TypeToken<ArrayList<OrganizationEnity>>(){}.getType();
                organizationList = gson.fromJson(str_OrganizationList,listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            initSpinner();
        }

        @Override
        public void onHttpRequestFail(String code) {
            showToast(getActivity(), R.string.get_organization_fail);
        }
    }

    class CreateGroHttpListener implements HttpRequestHandler.OnHttpRequestListener{

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            hideProgressBar();
            // If the reply lacks "gid", the value stays null and is still passed to the invite
            // screen.
            String gid = null;
            try {
                gid = content.getString("gid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showToast(getActivity(), R.string.create_gro_success);
            Intent intent = new Intent();
            // Receivers registered for this action can reload their group lists once the group
            // exists.
            intent.setAction("action.Group.Refresh");
            localBroadcastManager.sendBroadcast(intent);

            // True only when the request came from the finish-and-invite button; the invite screen
            // gets the new gid in its bundle.
            if(isInvite) {
                Bundle bundle = new Bundle();
                bundle.putString("gid", gid);
                openActivity(getActivity(), InviteContactsActivity.class, bundle);
            } else {
                getActivity().finish();
            }
        }

        @Override
        public void onHttpRequestFail(String code) {
            hideProgressBar();
            showToast(getActivity(), R.string.create_gro_fail);
        }
    }

    /**
     * Checks organization, then a non-empty name, then join mode, and shows the toast for the
     * first check that fails. For example, an empty name with no join mode shows only the name
     * toast.
     */
    private class BtnFinishListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(tid == null){
                showToast(getActivity(),R.string.choose_belongto_organization);
            } else if(edit_groups_name.getText().toString().equals("")){
                showToast(getActivity(),R.string.write_group_name);
            } else if (add_type == null){
                showToast(getActivity(),R.string.choose_add_type);
            } else {
                CreateGroRequest createGroRequest =
                        new CreateGroRequest(mToken,edit_groups_name.getText().toString(),tid,edit_team_about.getText().toString(),add_type);
                createGroRequest.request(createGroHandler);

                showProgressBar(getActivity(), R.string.creating);
                // With false, the success listener closes the activity instead of opening the
                // invite screen.
                isInvite = false;
            }
        }
    }

    /**
     * Runs the same checks and request as BtnFinishListener; the only difference is setting
     * isInvite to true, so a successful create opens InviteContactsActivity.
     */
    private class BtnFinishInviteListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(tid == null){
                showToast(getActivity(),R.string.choose_belongto_organization);
            } else if(edit_groups_name.getText().toString().equals("")){
                showToast(getActivity(),R.string.write_group_name);
            } else if (add_type == null){
                showToast(getActivity(),R.string.choose_add_type);
            } else {
                CreateGroRequest createGroRequest =
                        new CreateGroRequest(mToken,edit_groups_name.getText().toString(),tid,edit_team_about.getText().toString(),add_type);
                createGroRequest.request(createGroHandler);

                showProgressBar(getActivity(), R.string.creating);
                isInvite = true;
            }
        }
    }

}
