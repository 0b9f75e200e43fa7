/*
 * Searches the files of the organization given by tid and shows the matches in an expandable list,
 * where each row has a download button and a collect button. onCreate reads the token and tid and
 * builds both HTTP handlers before any view exists. initView then makes Enter in the search box
 * send the query, and makes a cleared box empty and hide the list. Each successful search replaces
 * searchFileList and builds a new adapter over it. The row buttons index into that same list by
 * their tag, so a download or collect acts on the latest result set.
 */
package kd.kdrive.view.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import kd.kdrive.R;
import kd.kdrive.adapter.organize.OrganizationFileAdapter;
import kd.kdrive.enity.OrganizationFileEnity;
import kd.kdrive.http.CollectOrgFileRequest;
import kd.kdrive.http.SearcheShareListRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.util.DownFileTool;
import kd.kdrive.util.FileUtils;
import kd.kdrive.view.base.BaseFragment;
import kd.kdrive.widget.slideexpandable.SlideExpandableListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchOrFileFragment extends BaseFragment {

    private static final String TAG = "SearchOrFileFragment";

    /**
     * The query is read from this box only when a search is sent, not while typing.
     */
    private AutoCompleteTextView autoComplete;

    private String mToken;

    private String tid;

    /**
     * Null until the first successful search, then replaced by each later success; the adapter,
     * the row buttons and the text watcher all read this one list.
     */
    private ArrayList<OrganizationFileEnity> searchFileList;

    /**
     * Assigned in the same success callback as searchFileList, so it is non-null whenever
     * searchFileList is.
     */
    private OrganizationFileAdapter organizationListAdapter;

    private ListView fileListView;

    private CollectOrgFileRequest mCollectOrgFileRequest;

    private SearcheShareListRequest searcheShareListRequest;

    private HttpRequestHandler searcheShareListHandler;

    private HttpRequestHandler mCollectFileHanlder;

    /**
     * tid goes into the arguments Bundle, which a fragment rebuilt by the system keeps.
     */
    public static SearchOrFileFragment newInstance(String tid) {
        SearchOrFileFragment searchOrFileFragment = new SearchOrFileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tid", tid);
        searchOrFileFragment.setArguments(bundle);
        return searchOrFileFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToken = SettingUtil.getToken();
        // Relies on the fragment having been built through newInstance; otherwise getArguments()
        // returns null here.
        tid = getArguments().getString("tid");
        // The handlers are made here, before onCreateView, so they already exist when any view
        // listener sends a request.
        initHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        initView(view);
        return view;

    }

    private void initHandler() {
        searcheShareListHandler = new HttpRequestHandler();
        searcheShareListHandler.setOnHttpReuqestListener(new SearcheShareListHttpListener());

        mCollectFileHanlder = new HttpRequestHandler();
        mCollectFileHanlder.setOnHttpReuqestListener(new CollectFileHttpListener());
    }

    private void initView(View view) {
        autoComplete = (AutoCompleteTextView) view.findViewById(R.id.autocomplete);

        fileListView = (ListView) view.findViewById(R.id.list_file);
        // The list stays hidden until a search succeeds, and is hidden again when the query is
        // cleared.
        fileListView.setVisibility(View.INVISIBLE);

        // 打开输入法
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // This toggles the keyboard rather than asking it to show for this box, so the result
        // depends on whether the keyboard was already up.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        autoComplete.setOnKeyListener(new OnKeyListener());

        autoComplete.addTextChangedListener(new AddTextChangedListener());

        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Tapping anywhere on a row clicks that row's expand toggle, and
                // SlideExpandableListAdapter opens or closes the button panel on that click.
                View view1 = view.findViewById(R.id.expandable_toggle_button);
                view1.performClick();
            }
        });

    }

    private void searchFileRequest() {

        // Surrounding spaces are trimmed; the request carries the token, the organization tid and
        // the query, and its reply goes to SearcheShareListHttpListener.
        searcheShareListRequest = new SearcheShareListRequest(mToken, tid,
                autoComplete.getText().toString().trim());
        searcheShareListRequest.request(searcheShareListHandler);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    class OnKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // A key press sends both a down and an up event; acting only on ACTION_DOWN sends one
            // search per press. Returning false leaves the key to the view's normal handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                searchFileRequest();
            }

            return false;
        }
    }

    class AddTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires on every edit, but acts only when the trimmed text becomes empty after at
            // least one successful search. Example: the user types "  " after a search; the
            // trimmed text is "", so the results are cleared and the list hidden.
            if (autoComplete.getText().toString().trim().equals("") && searchFileList != null) {
                searchFileList.clear();
                organizationListAdapter.notifyDataSetChanged();
                fileListView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    class SearcheShareListHttpListener implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            fileListView.setVisibility(View.VISIBLE);
            // Starting from an empty list means that when "files" is missing and getString throws,
            // the adapter below gets an empty list instead of null.
            searchFileList = new ArrayList<OrganizationFileEnity>();

            try {
                String str_OrganizationFileList = content.getString("files");
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type, which erasure
                // would drop from a plain class literal, so Gson builds OrganizationFileEnity
                // items.
                Type listType = new TypeToken<ArrayList<OrganizationFileEnity>>() {
                }.getType();
                searchFileList = gson.fromJson(str_OrganizationFileList, listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new adapter is built on every success. The two ids given to
            // SlideExpandableListAdapter must exist in item_organizationfile for rows to expand.
            organizationListAdapter = new OrganizationFileAdapter(getActivity(),
                    searchFileList, R.layout.item_organizationfile);
            organizationListAdapter.setButtonListeneer(new OrganizationFileListener());
            fileListView.setAdapter(new SlideExpandableListAdapter(organizationListAdapter,
                    R.id.expandable_toggle_button,
                    R.id.expandable));

        }

        @Override
        public void onHttpRequestFail(String code) {
            Toast.makeText(getActivity(), R.string.list_fail,
                    Toast.LENGTH_SHORT).show();

        }
    }

    class OrganizationFileListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The row index comes from the clicked button's tag, parsed from its string form, and
            // indexes searchFileList.
            int pos = Integer.valueOf(v.getTag().toString());
            switch (v.getId()) {
                case R.id.button_download:

                    new DownFileTool(getActivity(), mToken, searchFileList.get(pos).getName(),
                            searchFileList.get(pos).getFile_id(), searchFileList.get(pos).getMtime(),
                            searchFileList.get(pos).getSkey(), "1",
                            String.valueOf(searchFileList.get(pos).getSize()), null, null)
                            .downloadFile(0);
                    break;

                case R.id.button_collect:

                    // Collecting sends the row's file id and skey. CollectFileHttpListener only
                    // shows a toast and leaves the list as it is.
                    mCollectOrgFileRequest = new CollectOrgFileRequest(mToken, searchFileList
                            .get(pos).getFile_id(), searchFileList.get(pos)
                            .getSkey());

                    mCollectOrgFileRequest.request(mCollectFileHanlder);
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Builds one map per search result under fixed keys, and picks the icon from the file
     * extension via FileUtils. searchFileList must be non-null.
     */
    private ArrayList<HashMap<String, Object>> getHashMapData() {
        ArrayList<HashMap<String, Object>> hashData = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < searchFileList.size(); i++) {
            HashMap<String, Object> mItem = new HashMap<String, Object>();
            mItem.put("filename", searchFileList.get(i).getName());
            mItem.put("fileicon", FileUtils.getFileIcon(searchFileList.get(i).getExt()));
            mItem.put("filesize", searchFileList.get(i).getSize());
            mItem.put("mtime", searchFileList.get(i).getMtime());
            mItem.put("fileId", searchFileList.get(i).getFile_id());
            mItem.put("skey", searchFileList.get(i).getSkey());
            mItem.put("sharename", searchFileList.get(i).getSharename());
            mItem.put("download_count", searchFileList.get(i).getDownload_count());
            mItem.put("collect_count", searchFileList.get(i).getCollect_count());
            hashData.add(mItem);
        }

        return hashData;

    }

    class CollectFileHttpListener implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            Toast.makeText(getActivity(), R.string.collect_success,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHttpRequestFail(String code) {
            // On failure the shown results stay as they were.
            Toast.makeText(getActivity(), R.string.collect_fail,
                    Toast.LENGTH_SHORT).show();
        }

    }

}
