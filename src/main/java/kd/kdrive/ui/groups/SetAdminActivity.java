/*
 * Shows a group's members in a pull-to-refresh list and lets the user tick several of them. The
 * ticked members can be made admins, have admin rights revoked, or be removed from the group; a
 * separate button opens the invite screen. onCreate reads the group id and token, registers a
 * local broadcast receiver, wires four HttpRequestHandler instances to their listeners, builds the
 * views and loads the members. Each load replaces groupUserList, clears selectUserList, hides the
 * bottom action bar and builds a fresh adapter. Every successful action triggers a reload, removal
 * also broadcasts "action.Group.Refresh", and the receiver for that action reloads the list as
 * well.
 */
package kd.kdrive.ui.groups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kd.kdrive.R;
import kd.kdrive.adapter.SetAdminAdapter;
import kd.kdrive.enity.GroupUserEnity;
import kd.kdrive.http.api.HttpClientAPI;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.ui.invite.InviteContactsActivity;
import kd.kdrive.util.UIHelper;
import kd.kdrive.widget.CheckButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh listener, so a pull gesture calls onRefresh, which requests the member
 * list again.
 */
public class SetAdminActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView mPullRefreshListView;
    private ListView setAdminListView;
    private String mToken;
    private String gid;
    private static final String TAG = "SetAdminActivity";
    private HttpRequestHandler groupsUserHandler;
    private HttpRequestHandler setAdminHandler;
    private HttpRequestHandler removeAdminHandler;
    private HttpRequestHandler cancelAdminHandler;
    SetAdminAdapter setAdminAdapter;
    LinearLayout frameBot;
    private Button btn_setadmin, btn_canceladmin, btn_remove, btn_invite;

    /**
     * Every member request uses this paging window: one page starting at offset zero, up to limit
     * entries.
     */
    private static final int start = 0;
    private static final int limit = 1001;

    /**
     * Members as parsed from the last successful load; the list object is replaced on each load,
     * and its indices are the keys the selection loops below use in the adapter's selection map.
     */
    private List<GroupUserEnity> groupUserList = new ArrayList<GroupUserEnity>();
    /**
     * Users currently ticked, and the only source of the ids the three action buttons send; the
     * item click handler keeps it to admins only or to non-admins only.
     */
    private List<GroupUserEnity> selectUserList = new ArrayList<GroupUserEnity>();

    private int checkNum = 0;
    /**
     * Operation codes for the request calls: ADD grants admin, while RM is used both to revoke
     * admin and to remove a member.
     */
    private final static String ADD = "add";
    private final static String RM = "rm";

    LocalBroadcastManager mLocalBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupsetadmin);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setIcon(R.drawable.style_icon_back);
        getActionBar().setTitle(R.string.setAdmin);
        // Group id from the launching intent, forwarded in every request and to the invite screen.
        gid = getIntent().getStringExtra("gid");
        mToken = SettingUtil.getToken();
        initReceiver();
        // initHandler must run before startRequest, because the request is given
        // groupsUserHandler, which is still null until initHandler runs.
        initHandler();
        initView();
        startRequest();
    }

    private void initReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.Group.Refresh");
        mLocalBroadcastManager.registerReceiver(groupsUserReceiver, intentFilter);
    }

    private void initHandler() {
        groupsUserHandler = new HttpRequestHandler();
        groupsUserHandler.setOnHttpReuqestListener(new GroupsUserHttpListener());

        setAdminHandler = new HttpRequestHandler();
        setAdminHandler.setOnHttpReuqestListener(new SetAdminHttpListener());

        cancelAdminHandler = new HttpRequestHandler();
        cancelAdminHandler.setOnHttpReuqestListener(new CancelAdminHttpListener());

        removeAdminHandler = new HttpRequestHandler();
        removeAdminHandler.setOnHttpReuqestListener(new RemoveHttpListener());
    }

    private void startRequest() {
        // The response comes back to GroupsUserHttpListener through groupsUserHandler.
        HttpClientAPI.getGroupUserRequest(groupsUserHandler, mToken, gid, start, limit);
    }

    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_setadmin);
        mPullRefreshListView.setOnRefreshListener(this);
        setAdminListView = mPullRefreshListView.getRefreshableView();

        // 底部布局
        frameBot = (LinearLayout) findViewById(R.id.frame_bot);
        btn_setadmin = (Button) findViewById(R.id.btn_setadmin);
        btn_canceladmin = (Button) findViewById(R.id.btn_canceladmin);
        btn_remove = (Button) findViewById(R.id.btn_remove);
        btn_invite = (Button) findViewById(R.id.btn_invite);
        btn_setadmin.setOnClickListener(new BtnSetAdminListener());
        btn_canceladmin.setOnClickListener(new BtnCancelAdminListener());
        btn_remove.setOnClickListener(new BtnRemoveAdminListener());
        btn_invite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到邀请界面
                Bundle bundle = new Bundle();
                bundle.putString("gid", gid);
                openActivity(InviteContactsActivity.class, bundle);
            }
        });

        // ListView点击事件
        setAdminListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取ViewHolder实例
                SetAdminAdapter.ViewHolder holder = (SetAdminAdapter.ViewHolder) view.getTag();
                // Rows whose checkbox is invisible cannot be selected; tapping them does nothing.
                if (holder.check_admin.getVisibility() != View.INVISIBLE) {
                    // 改变CheckBox状态
                    holder.check_admin.toggle();
                    // 将CheckBox的选中状况记录下来
                    setAdminAdapter.getIsSelected().put((position - 1), holder.check_admin.isChecked());
                    // 调整选定条目
                    GroupUserEnity tempUser = (GroupUserEnity)holder.check_admin.getTag();

                    if (holder.check_admin.isChecked()) {
                        selectUserList.add(tempUser);
                    } else {
                        selectUserList.remove(tempUser);
                    }
                    // Keeps the selection to one kind of member: indices 0 through
                    // getAdminPosition() count as admins and later indices as non-admins. Ticking
                    // an admin clears every later index, and ticking a non-admin clears 0 through
                    // adminPosition. Example: with adminPosition 1 and five members, tapping the
                    // member at index 3 clears indices 0 and 1, leaving only non-admins selected.
                    if (tempUser.getIs_admin() == 1) {
                        for (int i = setAdminAdapter.getAdminPosition() + 1; i < groupUserList.size(); i++) {
                            setAdminAdapter.getIsSelected().put(i, false);
                            selectUserList.remove(groupUserList.get(i));
                        }
                    } else {
                        for (int i = 0; i < setAdminAdapter.getAdminPosition() + 1; i++) {
                            setAdminAdapter.getIsSelected().put(i, false);
                            selectUserList.remove(groupUserList.get(i));
                        }
                    }
                    // 数据发生变化，通知适配器刷新数据
                    setAdminAdapter.notifyDataSetChanged();
                    // 更新底部UI
                    updateUI(tempUser.getIs_admin());
                }
            }
        });
    }

    /**
     * With a non-empty selection, shows cancel-admin when is_admin is 1 and set-admin otherwise,
     * then reveals the bar. With an empty selection it hides the bar, so passing -1 after clearing
     * only hides it. The show animation runs only if the bar was hidden, but the hide animation
     * runs on every call with an empty selection.
     */
    private void updateUI(int is_admin) {
        if (selectUserList.size() != 0) {
            if (is_admin == 1) {
                // 判断选中的用户身份
                btn_setadmin.setVisibility(View.GONE);
                btn_canceladmin.setVisibility(View.VISIBLE);
            } else {
                btn_setadmin.setVisibility(View.VISIBLE);
                btn_canceladmin.setVisibility(View.GONE);
            }
            if (frameBot.getVisibility() == View.GONE) {
                frameBot.startAnimation(AnimationUtils.loadAnimation(SetAdminActivity.this, R.anim.push_bot_out));
                frameBot.setVisibility(View.VISIBLE);
            }
        } else {
            frameBot.startAnimation(AnimationUtils.loadAnimation(SetAdminActivity.this, R.anim.push_top_in));
            frameBot.setVisibility(View.GONE);
        }
    }

    private void initAdpater() {
        // Replaces any previous adapter, and with it the previous selection map, on every load.
        setAdminAdapter = new SetAdminAdapter(this, groupUserList, R.layout.item_list_setadmin);
        setAdminListView.setAdapter(setAdminAdapter);
    }

    class GroupsUserHttpListener implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            // 清空数据
            selectUserList.clear();
            // 刷新底部UI
            updateUI(-1);

            UIHelper.refreshComplete(mPullRefreshListView);

            String str_groupUserList;
            try {

                // The "users" value is read as a JSON string, and Gson parses it into a list of
                // GroupUserEnity; the TypeToken supplies the generic element type that erasure
                // would otherwise lose.
                str_groupUserList = content.getString("users");
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<GroupUserEnity>>() {
                }.getType();
                groupUserList = gson.fromJson(str_groupUserList, listType);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            initAdpater();
        }

        @Override
        public void onHttpRequestFail(String code) {
            UIHelper.refreshComplete(mPullRefreshListView);
            showToast(R.string.get_groupuser_fail);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Both listener outcomes call refreshComplete, which ends the pull spinner started here.
        startRequest();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chooseuser, menu);
        MenuItem mi_checkall = menu.findItem(R.id.menu_chooseuser);
        View item = MenuItemCompat.getActionView(mi_checkall);
        // 获取全选的按钮
        final CheckButton btn_check = (CheckButton) item.findViewById(R.id.check_user);
        // The select-all control is hidden as soon as it is inflated; its listener is still
        // attached below.
        btn_check.setVisibility(View.GONE);
        btn_check.setOnCheckedButtonChangeListener(new CheckButton.OnCheckedButtonChangeListener() {
            @Override
            public void onCheckedChanged(CheckButton button, boolean isChecked) {
                // 判断是否需要选中
                if (isChecked) {
                    // 清空选择列表
                    selectUserList.clear();
                    // 将条条目都选中的状态写入
                    for (int i = 0; i < groupUserList.size(); i++) {
                        setAdminAdapter.getIsSelected().put(i, true);
                        // After the clear, the list size equals i at each step, so add(i, ...)
                        // appends and the selection keeps groupUserList order.
                        selectUserList.add(i, groupUserList.get(i));
                    }

                    // 刷新ListView
                    setAdminAdapter.notifyDataSetChanged();

                } else {
                    // 取消所有条目的选中状态
                    for (int i = 0; i < groupUserList.size(); i++) {
                        // Only entries that are currently true are reset to false.
                        if (setAdminAdapter.getIsSelected().get(i)) {
                            setAdminAdapter.getIsSelected().put(i, false);
                        }
                    }
                    // 清空选择列表
                    selectUserList.clear();
                    // 刷新ListView
                    setAdminAdapter.notifyDataSetChanged();
                }
            }

        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = false;
        switch (item.getItemId()) {
            // The back icon enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                isConsumed = true;
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }

        return isConsumed;
    }

    private class BtnSetAdminListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Joins the selected ids: each id is prefixed with a comma, and the leading comma is
            // dropped afterwards. Example: ids 7 and 12 give ",7,12", then "7,12". This needs at
            // least one selected user, because with none the string stays "" and substring(1, 0)
            // throws.
            String admin_id = "";
            for (int i = 0; i < selectUserList.size(); i++) {
                admin_id = admin_id + "," + selectUserList.get(i).getId();

            }
            admin_id = admin_id.substring(1, admin_id.length());
            HttpClientAPI.setAdminRequest(setAdminHandler, mToken, gid, ADD, admin_id);
        }

    }

    class BtnCancelAdminListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Same join as set-admin, but sent with RM so the selected admins lose admin rights.
            String admin_id = "";
            for (int i = 0; i < selectUserList.size(); i++) {
                Log.i(TAG, "selectUserList.get(i).getId()-->" + selectUserList.get(i).getId());
                admin_id = admin_id + "," + selectUserList.get(i).getId();

            }
            admin_id = admin_id.substring(1, admin_id.length());
            HttpClientAPI.setAdminRequest(cancelAdminHandler, mToken, gid, RM, admin_id);
        }

    }

    class BtnRemoveAdminListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Same join, but sent through setUserRequest with RM, which removes the members from
            // the group instead of changing their role.
            String uid = "";
            for (int i = 0; i < selectUserList.size(); i++) {
                Log.i(TAG, "selectUserList.get(i).getId()-->" + selectUserList.get(i).getId());
                uid = uid + "," + selectUserList.get(i).getId();

            }
            uid = uid.substring(1, uid.length());
            HttpClientAPI.setUserRequest(removeAdminHandler, mToken, gid, RM, uid);
        }

    }

    /**
     * On success the reload clears the selection and hides the bar; on failure only a toast
     * appears and the selection is kept.
     */
    private class SetAdminHttpListener implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestFail(String code) {
            showToast(R.string.setadmin_fail);

        }

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            showToast(R.string.setadmin_success);
            startRequest();
        }
    }

    private class CancelAdminHttpListener implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestFail(String code) {
            showToast(R.string.canceladmin_fail);
        }

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            showToast(R.string.canceladmin_success);
            startRequest();
        }

    }

    private class RemoveHttpListener implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestFail(String code) {
            showToast(R.string.remove_user_fail);
        }

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            showToast(R.string.remove_user_success);
            startRequest();
            // Notifies local receivers of "action.Group.Refresh" that membership changed; this
            // activity is registered for that action too, so it receives the broadcast and
            // requests the list again.
            Intent intent = new Intent();
            intent.setAction("action.Group.Refresh");
            mLocalBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initReceiver; LocalBroadcastManager keeps the receiver
        // until it is unregistered.
        mLocalBroadcastManager.unregisterReceiver(groupsUserReceiver);
    }

    /**
     * The field initializer runs at construction, before onCreate registers the receiver, so it is
     * never null when registered.
     */
    private BroadcastReceiver groupsUserReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checking for null before equals avoids a NullPointerException on an intent without
            // an action.
            if (action != null) {
                if (action.equals("action.Group.Refresh")) {
                    startRequest();
                }
            }
        }
    };
}
