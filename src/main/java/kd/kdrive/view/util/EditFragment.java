/*
 * Lets the user select entries from a folder listing passed in as arguments and delete them on the
 * server. onCreate puts a select-all checkbox in the action bar, reads the list, folder and path,
 * and prepares the delete handler. Row taps and that checkbox both write into the adapter's
 * isSelected map, keyed by row position. DeleteListener encodes every selected row into one string
 * and sends it with path. On success the map is read again, so the rows removed are those selected
 * when the reply arrives, not when the request was sent.
 */
package kd.kdrive.view.util;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kd.kdrive.R;
import kd.kdrive.adapter.FileEditAdapter;
import kd.kdrive.enity.CloudFileEnity;
import kd.kdrive.http.DelFilesRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.view.base.BaseFragment;
import kd.kdrive.widget.CheckButton;

import org.json.JSONObject;

public class EditFragment extends BaseFragment {

    private static final String TAG = "EditFragment";

    private ListView fileListView;

    /**
     * 文件列表，文件列表的每一项封装成一个CloudFileEnity
     */
    private ArrayList<CloudFileEnity> fileData;

    private FileEditAdapter fileListAdapter;

    private Button button_delete;

    /**
     * 需要上传到服务器的字符创，用于删除文件或者文件夹
     */
    private String upLoadFile = "";

    CheckButton checkBox;

    /**
     * 被选中的数量
     */
    private int checkNum;

    private String mToken;

    private String folder;

    private DelFilesRequest mDelFilesRequest;

    private HttpRequestHandler mDelFilesHandler;

    private String path;

    ActionBar actionBar;

    public static EditFragment newInstance(ArrayList<CloudFileEnity> mData,
                                           String folder, String path) {
        EditFragment fragment = new EditFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("filelist", mData);
        bundle.putString("folder", folder);
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Needs the host activity to have an action bar; getActionBar() returning null would fail
        // on the next line.
        actionBar = getActivity().getActionBar();
        actionBar.setTitle(R.string.edit);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.style_icon_back);

        // The checkbox layout is inflated without a parent and attached as a right-aligned custom
        // action bar view.
        View checkBoxView = getActivity().getLayoutInflater().inflate(R.layout.check_actionbar_custom, null);
        checkBox = (CheckButton) checkBoxView.findViewById(R.id.checkbox_actionbar_custom);
        checkBox.setOnCheckedButtonChangeListener(new CheckBoxChangedListener());

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(checkBoxView, new ActionBar.LayoutParams(Gravity.RIGHT));

        // May be null when no list was passed; onCreateView checks for that before building the
        // list.
        fileData = getArguments().getParcelableArrayList("filelist");
        folder = getArguments().getString("folder");
        path = getArguments().getString("path");
        mToken = SettingUtil.getToken();
        mDelFilesHandler = new HttpRequestHandler();
        mDelFilesHandler.setOnHttpReuqestListener(new DelFilesHttpListener());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit, container, false);

        // Without data the layout is still returned, but no adapter or delete button listener is
        // set.
        if (fileData != null) {
            initView(view);
        }
        return view;

    }

    private void initView(View view) {
        fileListView = (ListView) view.findViewById(R.id.list_edit);

        button_delete = (Button) view.findViewById(R.id.delete_button);
        button_delete.setOnClickListener(new DeleteListener());

        fileListAdapter = new FileEditAdapter(getActivity(), fileData,
                    R.layout.item_filelist_checkbox);

        fileListView.setAdapter(fileListAdapter);
        fileListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // FileEditAdapter stores the holder in the row's tag. The box is toggled
                        // first, then its new state is written to the map, so the map and the
                        // drawn checkbox agree.
                        FileEditAdapter.ViewHolder holder = (FileEditAdapter.ViewHolder) view
                                .getTag();
                        holder.checkBox_edit.toggle();
                        fileListAdapter.getIsSelected().put(position,
                                holder.checkBox_edit.isChecked());

                    }
                });

    }

    private void dataChanged() {
        fileListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The back icon finishes the whole activity instead of popping this fragment.
                getActivity().finish();
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    class CheckBoxChangedListener implements CheckButton.OnCheckedButtonChangeListener {

        @Override
        public void onCheckedChanged(CheckButton button, boolean isChecked) {
            // Select-all marks every position true. dataChanged then redraws the rows so their
            // checkboxes follow the map.
            if (isChecked) {
                for (int i = 0; i < fileData.size(); i++) {
                    fileListAdapter.getIsSelected().put(i, true);
                }
                checkNum = fileData.size();
                dataChanged();
            } else {
                for (int i = 0; i < fileData.size(); i++) {
                    // Only entries that are true are cleared and counted. With 3 rows, select-all
                    // sets checkNum to 3, and clearing after that brings it to 0.
                    if (fileListAdapter.getIsSelected().get(i)) {
                        fileListAdapter.getIsSelected().put(i, false);
                        checkNum--;
                    }
                }
                dataChanged();
            }
        }
    }

    /**
     * 删除按钮点击响应
     */
    class DeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reset on each click so that entries from an earlier click are not sent again.
            upLoadFile = "";

            // 判断选中的是文件夹还是文件
            for (int i = 0; i < fileData.size(); i++) {
                if (fileListAdapter.getIsSelected().get(i)) {
                    // A folder (dir 1) is identified by its folder_id and a file by its file_id;
                    // the other fields are the same for both.
                    if (fileData.get(i).getDir() == 1) {
                        upLoadFile = upLoadFile + fileData.get(i).getDir()
                                + "|" + fileData.get(i).getFolder_id() + "|"
                                + fileData.get(i).getName() + "|"
                                + fileData.get(i).getSize() + "|" + folder
                                + "#";
                    } else {
                        upLoadFile = upLoadFile + fileData.get(i).getDir()
                                + "|" + fileData.get(i).getFile_id() + "|"
                                + fileData.get(i).getName() + "|"
                                + fileData.get(i).getSize() + "|" + folder
                                + "#";
                    }
                }
            }

            // With nothing selected, no request is sent and no progress bar is shown.
            if (!upLoadFile.equals("")) {
                // Both callbacks of DelFilesHttpListener hide this progress bar.
                showProgressBar(getActivity(), R.string.deleting);

                mDelFilesRequest = new DelFilesRequest(mToken, upLoadFile, path);
                mDelFilesRequest.request(mDelFilesHandler);
            }

        }

    }

    class DelFilesHttpListener implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            hideProgressBar();
            Toast.makeText(getActivity(), getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
            // Selected rows are gathered first and removed after the loop, so indexes do not shift
            // during the scan. Their flags are reset so that no surviving row inherits a selection
            // once rows move up.
            List<CloudFileEnity> deleteList = new ArrayList<CloudFileEnity>();

            for (int i = 0; i < fileData.size(); i++) {
                Log.i(TAG, "i-->" + i);
                if (fileListAdapter.getIsSelected().get(i)) {
                    deleteList.add(fileData.get(i));
                    fileListAdapter.getIsSelected().put(i, false);
                }
            }
            fileData.removeAll(deleteList);
            fileListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onHttpRequestFail(String code) {
            // On failure the list and selection are left unchanged, so the same delete can be
            // tried again.
            hideProgressBar();
            Toast.makeText(getActivity(), getResources().getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
        }
    }

}
