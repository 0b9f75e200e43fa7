/*
 * Hosts one of several file-action screens, chosen by the intent's util_type and placed in the
 * fragment_morecontainer container. initView copies the optional extras, builds the matching
 * fragment with the extras it needs, and swaps it in with replace.
 */
package kd.kdrive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

import kd.kdrive.R;
import kd.kdrive.enity.CloudFileEnity;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.view.groups.GroupsListFragment;
import kd.kdrive.view.organization.OrganizationShareFragment;
import kd.kdrive.view.util.ClassifyFragment;
import kd.kdrive.view.util.EditFragment;
import kd.kdrive.view.util.UploadFragment;

/**
 * 管理多个fragment
 */
public class UtilActivity extends BaseActivity {


    /**
     * Set by the util_type switch and handed to the replace transaction.
     */
    private Fragment mFragment;
    /**
     * fragment_edit里面的集合文件
     */
    private ArrayList<CloudFileEnity> mListData = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        initView();
    }

    private void initView() {


        Intent intent = getIntent();

        // This is -1 when the extra is missing, a value that no case matches.
        int data = intent.getIntExtra("util_type", -1);
        String fileid = null;
        String folder = null;
        String path = null;
        String type = null;
        // Each extra is read only if present, so absent ones stay null and are passed on as null,
        // for example fileid to the share fragments or path to EditFragment.
        if (intent.hasExtra("fileid")) {
            fileid = intent.getStringExtra("fileid");
        }
        if (intent.hasExtra("filelist")) {
            mListData = intent.getParcelableArrayListExtra("filelist");
        }
        if (intent.hasExtra("folder")) {
            folder = intent.getStringExtra("folder");
        }
        if (intent.hasExtra("path")) {
            path = intent.getStringExtra("path");
        }
        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type");
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (data) {
            // Cases 2 and 3 both pass fileid and type in an arguments Bundle; the other cases use
            // their fragments' newInstance factories.
            case 2:   //转让文件，分享到企业
                Bundle arguments = new Bundle();
                arguments.putString("fileid", fileid);
                arguments.putString("type", type);
                mFragment = new OrganizationShareFragment();
                mFragment.setArguments(arguments);
                break;
            case 4:   //上传文件
                mFragment = UploadFragment.newInstance(folder);
                break;
            case 6:  //分类
                mFragment = ClassifyFragment.newInstance(folder);
                break;
            case 3:   //分享到部门
                Bundle arguments1 = new Bundle();
                arguments1.putString("fileid", fileid);
                arguments1.putString("type", type);
                mFragment = new GroupsListFragment();
                mFragment.setArguments(arguments1);
                break;
            case 7:       //编辑
                mFragment = EditFragment.newInstance(mListData, folder, path);
                break;
            default:
                break;
        }

        // replace removes whatever is already in the container. When the system rebuilds the
        // activity, onCreate runs again and a fresh fragment built from the same intent takes the
        // restored one's place.
        fragmentTransaction.replace(R.id.fragment_morecontainer, mFragment).commit();

    }


}
