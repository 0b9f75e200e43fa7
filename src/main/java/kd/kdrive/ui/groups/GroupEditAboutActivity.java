/*
 * Edits a group's description. It reads the gid and an optional current description from the
 * intent, then shows an editor capped at 100 characters with a live length counter. The save
 * button in the action bar sends an update request that fills only the description slot. On
 * success the screen stays open, shows a toast and broadcasts the new text locally under
 * "action.Group.RefreshAbout".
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

public class GroupEditAboutActivity extends BaseActivity {

    private static final String TAG = "GroupEditAboutActivity";
    private String mToken;
    private String gid;

    private int RESUIT = RESULT_CANCELED;

    /**
     * Broadcast manager owned by this activity, obtained in onCreate before any save can run; the
     * success listener sends through it.
     */
    LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Current description from the optional "groups_about" extra; when that extra is absent it
     * stays null, and the editor starts empty showing only its hint.
     */
    private String groups_about;

    private HttpRequestHandler updateGroupHandler;

    private EditText edit_groupabout;
    private TextView text_maxlength;
    private TextView text_length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupedit);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setIcon(R.drawable.style_icon_back);
        getActionBar().setTitle(R.string.team_about);

        Intent intent = getIntent();
        gid = intent.getStringExtra("gid");

        if (intent.hasExtra("groups_about")) {
            groups_about = intent.getStringExtra("groups_about");
        }

        mToken = SettingUtil.getToken();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        initHandler();
        initView();
    }

    private void initHandler() {
        updateGroupHandler = new HttpRequestHandler();
        updateGroupHandler.setOnHttpReuqestListener(new UpdateGroupListener());
    }

    private void initView() {
        text_maxlength = (TextView) findViewById(R.id.text_maxlength);
        text_length = (TextView) findViewById(R.id.text_length);
        text_length = (TextView) findViewById(R.id.text_length);
        edit_groupabout = (EditText) findViewById(R.id.edit_groupedit);
        // Caps typed input at 100 characters, and text_maxlength displays the matching limit text.
        edit_groupabout.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        text_maxlength.setText(R.string.groups_about_length);
        edit_groupabout.setHint(R.string.write_group_about);

        edit_groupabout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the live character count; for "hello" the counter reads 5.
                text_length.setText(String.valueOf(s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Prefilling after the watcher is attached makes the counter start at the existing text's
        // length.
        if (groups_about != null) edit_groupabout.setText(groups_about);
        edit_groupabout.requestFocus();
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
                // An empty description gets a toast and sends no request. Otherwise the text goes
                // in the about slot, with null in the name slot and the last two slots.
                if (!edit_groupabout.getText().toString().equals("")) {
                    HttpClientAPI.updateGroupInfoRequest(
                            updateGroupHandler,
                            mToken,
                            gid,
                            null,
                            edit_groupabout.getText().toString(),
                            null,
                            null);
                } else {
                    showToast(R.string.write_group_about);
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
            data.putString("group_name", edit_groupabout.getText().toString());
        }
        setActivityResult(data, RESUIT);
        finish();
    }

    class UpdateGroupListener implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            // The new text is broadcast under the "group_about" extra; the activity does not close
            // itself after saving.
            showToast(R.string.modify_group_about_success);
            Intent intent = new Intent();
            intent.setAction("action.Group.RefreshAbout");
            intent.putExtra("group_about", edit_groupabout.getText().toString());
            mLocalBroadcastManager.sendBroadcast(intent);
        }

        @Override
        public void onHttpRequestFail(String code) {
            // On failure the editor keeps its text, so the user can retry.
            showToast(R.string.modify_group_about_fail);
        }

    }
}
