/*
 * Shows the files of one group in a pull-to-refresh list, fetched page by page from the server and
 * decoded with Gson. The group id, name and total file count come from the arguments bundle built
 * by newInstance; onCreate reads them and builds the list request and three response handlers
 * before onCreateView sends the first request. Each list response either replaces or extends
 * MyGroupsFileList, depending on the request's isReloading flag, and then rebuilds the adapters;
 * pulling down sets that flag, and pulling up advances currentPage. Row buttons start a download,
 * delete or collect request, and a local broadcast keeps the action bar title in step with
 * renames.
 */
package kd.kdrive.view.groups;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kd.kdrive.R;
import kd.kdrive.adapter.group.GroupsFileAdapter;
import kd.kdrive.dao.LocalFileDao;
import kd.kdrive.enity.FileEnity;
import kd.kdrive.http.CollectGroupsFileRequest;
import kd.kdrive.http.DelGroupsFileRequest;
import kd.kdrive.http.GetGroupsListRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.groups.GroupsInfoActivity;
import kd.kdrive.util.DownFileTool;
import kd.kdrive.util.UIHelper;
import kd.kdrive.view.base.BaseFragment;
import kd.kdrive.widget.ButtonList;
import kd.kdrive.widget.slideexpandable.SlideExpandableListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsFileFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    // 群组文件列表成员布局
    private ListView groupsFileListView;

    /**
     * Last visible row, recorded whenever scrolling stops; after each list response the rebuilt
     * list is scrolled back to it, so loading another page keeps the reader's place.
     */
    private int position;

    private static final String TAG = "GroupsFileFragment";
    /**
     * Type code handed to DownFileTool for every download started from this list.
     */
    private static final String groups_type = "2";
    /**
     * Page size given to GetGroupsListRequest when it is built in initHandler.
     */
    private static final int limit = 10;

    /**
     * for load data
     */
    private GetGroupsListRequest mGetGroupsListRequest;
    private HttpRequestHandler mGetGroupsListHandler;

    /**
     * Holds only the files decoded from the latest response; it is replaced on every response and
     * then appended to MyGroupsFileList, which keeps every loaded page and backs the adapter.
     */
    private ArrayList<FileEnity> MyGroupsContainerList;
    private ArrayList<FileEnity> MyGroupsFileList;

    private String mToken;

    private String mFilePath;
    private LocalFileDao mDao;
    private DelGroupsFileRequest mDelFileRequest;
    private HttpRequestHandler mDelFileHandler;

    /**
     * Rebuilt on each list response; the slide adapter wraps it so that a row's toggle button
     * expands that row's action buttons.
     */
    GroupsFileAdapter shareListAdapter;
    SlideExpandableListAdapter slideExpandableListAdapter;

    private PullToRefreshListView mPullRefreshListView;

    /**
     * Set when a delete is confirmed and read in DelFileHttpListener, so the success response
     * removes the row whose delete was confirmed last.
     */
    private int fileListPosition;// 判断删除列表位置的变量,
    private CollectGroupsFileRequest mCollectGroupsFileRequest;

    private HttpRequestHandler mCollectFileHanlder;

    private String groups_name;// 群组名称

    private String gid;// 群组ID

    ActionBar actionBar;

    private TextView text_empty;

    /**
     * Compared with the loaded list size to decide whether pull-up stays enabled, and decremented
     * after each successful delete.
     */
    private int fileAllCount;// 文件总数量

    LocalBroadcastManager mLocalBroadcastManager;

    /**
     * 创建GroupsFileFragment实例
     *
     * @param gid
     * @param groups_name
     * @return GroupsFileFragment
     */
    public static GroupsFileFragment newInstance(String gid, String groups_name, int fileAllCount) {
        GroupsFileFragment groupsFileFragment = new GroupsFileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gid", gid);
        bundle.putString("groups_name", groups_name);
        Log.i(TAG, "groups_name-->" + groups_name);
        bundle.putInt("fileAllCount", fileAllCount);
        groupsFileFragment.setArguments(bundle);
        return groupsFileFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the group details button.
        setHasOptionsMenu(true);
        actionBar = getActivity().getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.style_icon_back);
        Bundle arguments = getArguments();
        gid = arguments.getString("gid");
        groups_name = arguments.getString("groups_name");
        fileAllCount = arguments.getInt("fileAllCount");
        actionBar.setTitle(groups_name);
        // Created once here, so that clearing and appending in the response handler always act on
        // the same instance that every rebuilt adapter receives.
        MyGroupsFileList = new ArrayList<>();
        mToken = SettingUtil.getToken();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Must come after gid and mToken are read above, because the list request captures both
        // when it is constructed.
        initHandler();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the fragment.
        initReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groupsfile, container, false);
        Log.i(TAG, "onCreateView");
        // Sends the first page request each time the view is created.
        startRequest();
        initView(view);
        return view;
    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Only this action is delivered; the receiver below takes the new title from its
        // group_name extra.
        intentFilter.addAction("action.Group.RefreshName");
        mLocalBroadcastManager.registerReceiver(groupsInfoReceiver, intentFilter);
    }

    private void initHandler() {
        mGetGroupsListHandler = new HttpRequestHandler();
        // One request object serves every page and refresh; its currentPage, isReloading and
        // isLoadingData fields carry the paging state between calls.
        mGetGroupsListRequest = new GetGroupsListRequest(mToken, gid, limit);
        mGetGroupsListHandler.setOnHttpReuqestListener(new GetGroupsListHttpListener());

        mCollectFileHanlder = new HttpRequestHandler();
        mCollectFileHanlder.setOnHttpReuqestListener(new CollectFileHttpListener());

        mDelFileHandler = new HttpRequestHandler();
        mDelFileHandler.setOnHttpReuqestListener(new DelFileHttpListener());
    }

    private void initView(View view) {
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list_groupsfile);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(this);
        groupsFileListView = mPullRefreshListView.getRefreshableView();
        groupsFileListView.setOnItemClickListener(new GroupsFileListener());
        registerForContextMenu(groupsFileListView);

        // 如果为空的时候，在这里显示空的字样;
        text_empty = (TextView) view.findViewById(R.id.empty_file);

        // 记录下最后一条可见条目;
        groupsFileListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reading the position only when scrolling settles avoids updating it on every
                // scroll frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    position = groupsFileListView.getLastVisiblePosition();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void startRequest() {
        mGetGroupsListRequest.setCurrentPage();
        // The answer arrives in GetGroupsListHttpListener through mGetGroupsListHandler.
        mGetGroupsListRequest.request(mGetGroupsListHandler);
    }

    // actionBar设置;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_groupsfile, menu);

        // The details menu item carries a custom view; UIHelper fetches its button so a click
        // opens GroupsInfoActivity with the current group id and name.
        final Button btn_overflow = (Button) UIHelper
                .findViewByItem(menu, R.id.menu_groups_details, R.id.btn_overflow);
        btn_overflow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("gid", gid);
                bundle.putString("groups_name", groups_name);
                openActivity(getActivity(), GroupsInfoActivity.class, bundle);
            }
        });
    }

    class GetGroupsListHttpListener implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            Log.i(TAG, "请求成功");
            if (mGetGroupsListRequest.isReloading) {
                // 如果列表第一次显示或者刷新,数据清空;
                Log.i(TAG, "清除MyGroupsFileList");
                MyGroupsFileList.clear();

            }
            Log.i(TAG, "mGetGroupsListRequest.currentPage-->" + mGetGroupsListRequest.currentPage);
            // Both flags are reset before parsing, so they are cleared even when the JSON below
            // fails to parse.
            mGetGroupsListRequest.isLoadingData = false;
            mGetGroupsListRequest.isReloading = false;
            MyGroupsContainerList = new ArrayList<FileEnity>();
            try {
                // The files field is read as a string and decoded by Gson; the TypeToken supplies
                // the generic list type that Gson cannot get from a class literal. If the field is
                // missing, the JSONException is caught and the list keeps what it held, or stays
                // empty after a reload.
                String str_MyGroupsFileList = content.getString("files");
                Gson gson = new Gson();
                java.lang.reflect.Type listType = new TypeToken<ArrayList<FileEnity>>() {
                }.getType();
                MyGroupsContainerList = gson.fromJson(str_MyGroupsFileList, listType);

                MyGroupsFileList.addAll(MyGroupsContainerList);
                Log.i(TAG, "MyGroupsFileList-->" + MyGroupsFileList.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new adapter pair is made on every response, which also drops any expanded row;
            // setSelection then restores the saved scroll position.
            shareListAdapter = new GroupsFileAdapter(getActivity(), MyGroupsFileList, R.layout.item_groupfile);
            shareListAdapter.setOnClickListener(new ItemListener());

            slideExpandableListAdapter = new SlideExpandableListAdapter(shareListAdapter,
                    R.id.expandable_toggle_button, R.id.expandable);
            groupsFileListView.setAdapter(slideExpandableListAdapter);
            groupsFileListView.setSelection(position);
            groupsFileListView.setEmptyView(text_empty);
            // Example: with fileAllCount 23 and pages of 10 files, the list holds 20 after two
            // pages, so both directions stay on; after the third page it holds 23, so pull-up is
            // turned off.
            if (MyGroupsFileList.size() >= fileAllCount) {
                mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }else {
                mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }

        @Override
        public void onHttpRequestFail(String code) {
            // Only a toast is shown; the list keeps its current contents.
            Log.i(TAG, "请求失败");
            Toast.makeText(getActivity(), R.string.list_fail, Toast.LENGTH_SHORT).show();
        }
    }

    class ItemListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each row button is a ButtonList whose index is used as the position in
            // MyGroupsFileList.
            final int pos = ((ButtonList) v).getIndex();
            switch (v.getId()) {

            case R.id.button_download:
                // The download takes the row's name, id, mtime, skey and size, with the size
                // turned into a string, along with the group type code.
                new DownFileTool(getActivity(), mToken, MyGroupsFileList.get(pos).getName(), MyGroupsFileList
                        .get(pos).getFile_id(), MyGroupsFileList.get(pos).getMtime(), MyGroupsFileList.get(pos)
                        .getSkey(), groups_type, String.valueOf(MyGroupsFileList.get(pos).getSize()), null, null)
                        .downloadFile(0);
                break;

            case R.id.button_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.delete_file).setMessage(R.string.text_delete_file)
                        .setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The position is stored only on confirm, so cancelling leaves the
                                // pending delete target untouched.
                                fileListPosition = pos;
                                mDelFileRequest = new DelGroupsFileRequest(mToken, gid, MyGroupsFileList.get(pos)
                                        .getFile_id());
                                mDelFileRequest.request(mDelFileHandler);
                                // The progress dialog is hidden by both the success and the
                                // failure branch of DelFileHttpListener.
                                showProgressBar(getActivity(), R.string.deleting);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                builder.create().show();

                break;

            case R.id.button_collect:
                // Collecting sends the file id and skey but not the group id.
                mCollectGroupsFileRequest = new CollectGroupsFileRequest(mToken, MyGroupsFileList.get(pos)
                        .getFile_id(), MyGroupsFileList.get(pos).getSkey());
                mCollectGroupsFileRequest.request(mCollectFileHanlder);
                break;

            default:
                break;
            }
        }

    }

    class CollectFileHttpListener implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            Toast.makeText(getActivity(), R.string.collect_success, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onHttpRequestFail(String code) {
            Toast.makeText(getActivity(), R.string.collect_fail, Toast.LENGTH_SHORT).show();
        }

    }

    class DelFileHttpListener implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            hideProgressBar();
            Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
            // Any expanded row is collapsed before the item is removed, so no stale row stays open
            // after the list shifts.
            slideExpandableListAdapter.collapseLastOpen();
            MyGroupsFileList.remove(fileListPosition);
            shareListAdapter.notifyDataSetChanged();
            // The files after it move up one place, so the pages are loaded again from the first;
            // the next page would otherwise skip a file.
            fileAllCount--;
            // Setting isReloading makes the next response clear the list before adding, so the
            // freshly loaded first page replaces what was shown.
            mGetGroupsListRequest.isReloading = true;
            startRequest();
        }

        @Override
        public void onHttpRequestFail(String code) {
            hideProgressBar();
            Toast.makeText(getActivity(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
        }

    }

    class GroupsFileListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap anywhere on a row clicks its toggle button, so the slide adapter expands or
            // collapses that row's action buttons.
            View view1 = view.findViewById(R.id.expandable_toggle_button);
            view1.performClick();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = true;
        switch (item.getItemId()) {
        // 点击回退图标后关闭当前界面
        case android.R.id.home:
            // The home icon closes the hosting activity instead of navigating up.
            getActivity().finish();
            break;
        default:
            value = super.onOptionsItemSelected(item);
            break;
        }
        return value;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.i(TAG, "下拉刷新");
        // The flag makes the response handler clear MyGroupsFileList before adding the new page.
        mGetGroupsListRequest.isReloading = true;
        new GetDataTask().execute();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.i(TAG, "上拉加载");
        mGetGroupsListRequest.isLoadingData = true;
        // Advancing currentPage first makes the request fetch the next page, and the response
        // appends it because isReloading stays false.
        mGetGroupsListRequest.currentPage++;
        new GetDataTask().execute();
    }

    /**
     * Waits about a second off the main thread, sends the list request, then ends the pull
     * animation in onPostExecute, which runs on the main thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            startRequest();
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Hides the pull indicator; this does not wait for the list response, which arrives
            // separately through the handler.
            mPullRefreshListView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }

    private BroadcastReceiver groupsInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("action.Group.RefreshName")) {
                    String name = intent.getStringExtra("group_name");
                    actionBar.setTitle(name);
                    // Keeping groups_name updated means the details screen opened later from the
                    // menu receives the new name.
                    groups_name = name;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initReceiver, so no broadcasts reach the fragment after
        // it is destroyed.
        mLocalBroadcastManager.unregisterReceiver(groupsInfoReceiver);
    }
}
