/*
 * Edits a group's name. It reads the gid and an optional current name from the intent, then shows
 * an editor capped at 10 characters with a live length counter. The save button in the action bar
 * sends an update request that fills only the name slot. On success the screen stays open, shows a
 * toast and broadcasts the new name through the base class helper under
 * "action.Group.RefreshName".
 */
package kd.kdrive.ui.groups;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import kd.kdrive.R;
import kd.kdrive.http.api.HttpClientAPI;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.base.BaseActivity;

import org.json.JSONObject;

public class GroupEditNameActivity extends BaseActivity {

    private static final String TAG = "GroupEditNameActivity";
    private String mToken;
    private String gid;

    private int RESUIT = RESULT_CANCELED;

    /**
     * Current name from the optional "groups_name" extra; when that extra is absent it stays null,
     * and the editor starts empty showing only its hint.
     */
    private String group_name;

    private HttpRequestHandler updateGroupHandler;

    private EditText edit_groupname;
    private TextView text_maxlength;
    private TextView text_length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupedit);
        Intent intent = getIntent();
        gid = intent.getStringExtra("gid");

        if (intent.hasExtra("groups_name")) {
            group_name = intent.getStringExtra("groups_name");
        }

        mToken = SettingUtil.getToken();

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setIcon(R.drawable.style_icon_back);
        getActionBar().setTitle(R.string.groups_name);

        // Sets the localBroadcastManager field inherited from BaseActivity to the manager for this
        // activity's context.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        initHandler();
        initView();
    }

    private void initHandler() {
        updateGroupHandler = new HttpRequestHandler();
        updateGroupHandler.setOnHttpReuqestListener(new UpdateGroupListener());
    }

    private void initView() {
        edit_groupname = (EditText) findViewById(R.id.edit_groupedit);
        text_maxlength = (TextView) findViewById(R.id.text_maxlength);
        text_length = (TextView) findViewById(R.id.text_length);
        text_length = (TextView) findViewById(R.id.text_length);
        // Caps typed input at 10 characters, and text_maxlength displays the matching limit text.
        edit_groupname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        text_maxlength.setText(R.string.groups_name_length);
        edit_groupname.setHint(R.string.write_group_name);

        edit_groupname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the live character count; for "team" the counter reads 4.
                text_length.setText(String.valueOf(s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Prefilling after the watcher is attached makes the counter start at the existing name's
        // length.
        if (group_name != null) edit_groupname.setText(group_name);
        edit_groupname.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_groupsave, menu);
        MenuItem item = menu.findItem(R.id.menu_save);
        // The save control is a Button inside the menu item's action view, so its click is handled
        // here rather than in onOptionsItemSelected.
        Button btn_save = (Button) MenuItemCompat.getActionView(item).findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty name gets a toast and sends no request. Otherwise the text goes in the
                // name slot, with null in the about slot and the last two slots.
                if (!edit_groupname.getText().toString().equals("")) {
                    HttpClientAPI.updateGroupInfoRequest(
                            updateGroupHandler,
                            mToken,
                            gid,
                            edit_groupname.getText().toString(),
                            null,
                            null, null);
                } else {
                    showToast(R.string.write_group_name);
                }
            }

        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void finishActivity() {
        Bundle data = null;
        if (RESUIT == RESULT_OK) {
            data = new Bundle();
            data.putString("group_name", edit_groupname.getText().toString());
        }
        setActivityResult(data, RESUIT);
        finish();
    }

    class UpdateGroupListener implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            showToast(R.string.modify_group_name_success);
            // The saved name travels in a bundle under "group_name" and goes out through the base
            // class helper; the activity does not close itself after saving.
            Bundle bundle = new Bundle();
            bundle.putString("group_name", edit_groupname.getText().toString());
            sendLocalBroadCast("action.Group.RefreshName", bundle);
        }

        @Override
        public void onHttpRequestFail(String code) {
            // On failure the editor keeps its text, so the user can retry.
            showToast(R.string.modify_group_name_fail);
        }

    }
}
