/*
 * Drives the app's sliding side menu. It shows the signed-in user's name, email line and avatar,
 * and lists eight entries that open pages or actions. onCreate builds the HTTP handler and reads
 * the token before onCreateView fires the user-info request. The success callback stores the
 * returned profile in SettingUtil and then fills the header from SettingUtil. List rows come from
 * getData, and the click switch picks the action by row index, so the two must stay in the same
 * order.
 */
package kd.kdrive.view;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.kdrive.QrScan.ZXScanHelper;
import kd.kdrive.R;
import kd.kdrive.enity.UserInfoEnity;
import kd.kdrive.http.api.HttpClientAPI;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.MainActivity;
import kd.kdrive.ui.MoreActivity;
import kd.kdrive.ui.ShareFileActivity;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.ui.preference.SettingActivity;
import kd.kdrive.view.base.BaseFragment;
import kd.kdrive.view.organization.OrganizationFragment;
import kd.kdrive.widget.ScollFixListView;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftMenuFragment extends BaseFragment{
    private static final String TAG = "LeftMenuFragment";
    private static final int SCAN_SUCCESS = 4100; // 二维码扫描，成功
    private static final int SCAN_FAIL = 1230; // 二维码扫描，失败
    private static final int REQUEST_SCAN = 5200; // 扫描result
    private BaseActivity mActivity;
    private HttpRequestHandler mGetUserInfoHandler;
    private String mToken;
    /**
     * The row index passed to setSelection; onCreate sets it to 0 and nothing in this class
     * changes it.
     */
    private int mTag;
    /**
     * Request code handed to ZXScanHelper.scan for the scan row; results come back to the host
     * activity under this code.
     */
    private final int mScanRequestCode = 0xdf00;
    private String platform_id;
    private int email_bind;
    FragmentTransaction fragmentTransaction;
    /**
     * Avatar loading keeps images out of the memory cache but caches them on disc, so later loads
     * of the same URL can come from storage.
     */
    DisplayImageOptions options;
    private ImageView img_avatar;
    private TextView tv_name;
    private TextView tv_email;
    private ScollFixListView list_sm_show;
    private final String LIST_TEXT = "text"; // ListView text
    private final String LIST_IMG= "img"; // Listview img
    private SimpleAdapter listViewAdapter;
    private ImageLoader mImageLoader = ImageLoader.getInstance();


    public static LeftMenuFragment newInstance() {
        LeftMenuFragment fragment = new LeftMenuFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast here so the adapter and openActivity calls have a BaseActivity; any other host
        // activity would throw ClassCastException.
        mActivity = (BaseActivity) getActivity();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .build();
        mToken = SettingUtil.getToken();
        // The handler must exist before onCreateView calls getUserinfo, which is why it is built
        // in onCreate.
        initHandler();
        mTag = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leftmenu, container, false);
        initView(view);
        // The request is asynchronous: the header views stay empty until GetUserInfoHttpListener
        // fills them through initControl.
        getUserinfo();
        initSlidingMenuListView();
        return view;
    }


    /**
     * 接口请求处理器 初始化
     */
    private void initHandler() {
        mGetUserInfoHandler = new HttpRequestHandler();
        mGetUserInfoHandler.setOnHttpReuqestListener(new GetUserInfoHttpListener());
    }

    //-----------数据获取部分----------------------------------------------------------------------------------------
    /**
     * 请求个人信息
     */
    private void getUserinfo() {
        // The reply arrives at GetUserInfoHttpListener through mGetUserInfoHandler.
        HttpClientAPI.getUserInfoRequest(mGetUserInfoHandler, mToken, "");
    }

    //==============初始化部分===================================================
    private void initView(View view) {
        img_avatar = (ImageView) view.findViewById(R.id.img_avatar);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_email = (TextView) view.findViewById(R.id.tv_email);
        list_sm_show = (ScollFixListView) view.findViewById(R.id.list_item);
    }

    /**
     * Runs only after the user-info callback has set platform_id and email_bind. The checks run in
     * order: email_bind == 1 shows the email whatever the platform. Otherwise platform "1" shows
     * the email and "10001", "10002" and "10003" show a fixed "from" string. For example,
     * email_bind 0 with platform "10002" shows the sina-user text. Any other platform leaves the
     * line blank.
     */
    private void initControl() {
        tv_name.setText(SettingUtil.getShowName());
        if (email_bind == 1) {
            tv_email.setText(SettingUtil.getEmail());
        } else if (platform_id.equals("1")) {
            tv_email.setText(SettingUtil.getEmail());
        } else if (platform_id.equals("10001")) {
            tv_email.setText(R.string.from_the_qq_user);
        } else if (platform_id.equals("10002")) {
            tv_email.setText(R.string.from_the_sina_user);
        } else if (platform_id.equals("10003")) {
            tv_email.setText(R.string.from_the_baidu_user);
        } else {
            tv_email.setText("");
        }
        mImageLoader.displayImage(SettingUtil.getAvatar(),img_avatar,options);
        Log.i(TAG,"Avatar()-->" + SettingUtil.getAvatar());
    }

    /**
     * ListView的 初始化
     */
    private void initSlidingMenuListView(){
        // Called before the adapter is set, with mTag at 0, so the list starts at its first row.
        list_sm_show.setSelection(mTag);
        listViewAdapter = new SimpleAdapter(mActivity, getData(),
                R.layout.behind_list_show, new String[] { LIST_TEXT, LIST_IMG }, new int[] { R.id.textview_title,
                R.id.img_title }){
            // Only delegates to SimpleAdapter, so rows render exactly as the key-to-view mapping
            // binds them.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return view;
            }
        };
        list_sm_show.setAdapter(listViewAdapter);
        list_sm_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Each case number is a row index from getData: 0 home, 1 offline files, 2 switch
                // organization, 3 my share, 4 scan, 5 baidu, 6 about, 7 settings. Reordering
                // getData without updating these cases sends clicks to the wrong action.
                switch (position) {
                    case 0:
                        ((MainActivity)getActivity()).getmSlidingMenu().showContent();
                        break;
                    case 1:
                        Bundle moreBundle = new Bundle();
                        moreBundle.putInt("type", 11);
                        // Rows 1, 5 and 6 all open MoreActivity and differ only in the "type"
                        // value they put in the bundle.
                        openActivity(getActivity(), MoreActivity.class, moreBundle);
                        break;
                    case 2:
                        fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        // The four animations cover enter, exit, pop-enter and pop-exit, so going
                        // back slides the opposite way.
                        fragmentTransaction.setCustomAnimations(R.anim.animation_push_left_in,
                                R.anim.animation_push_left_out,R.anim.animation_push_right_in,R.anim.animation_push_right_out);
                        fragmentTransaction.replace(R.id.menu_frame, OrganizationFragment.newInstance());
                        // Added to the back stack so that pressing back puts this menu fragment
                        // back into menu_frame.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                        break;
                    case 3:
                        Bundle bundle = new Bundle();
                        // Both values are empty strings rather than absent, so ShareFileActivity
                        // receives them as present but blank.
                        bundle.putString("uid", "");
                        bundle.putString("name", "");
                        openActivity(getActivity(), ShareFileActivity.class, bundle);
                        break;
                    case 4:
                        ZXScanHelper.scan(getActivity(), mScanRequestCode);
                        break;
                    case 5:
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("type", 9);
                        openActivity(getActivity(), MoreActivity.class, mBundle);
                        break;
                    case 6:
                        Bundle bundleAbout = new Bundle();
                        bundleAbout.putInt("type", 12);
                        openActivity(getActivity(), MoreActivity.class, bundleAbout);
                        break;
                    case 7:
                        openActivity(getActivity(), SettingActivity.class);
                        break;
                }
            }

        });
    }

    /**
     * Each row is a map with a resource string under LIST_TEXT and a drawable id under LIST_IMG,
     * which the adapter binds to textview_title and img_title.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        // A new HashMap is made for every row, so each list entry keeps its own values.
        map.put(LIST_TEXT, getResources().getString(R.string.home_page)); // 项目
        map.put(LIST_IMG, R.drawable.icon_homepage); // 图片
        list.add(map);

        map = new HashMap<>();
        map.put(LIST_TEXT, getResources().getString(R.string.Offline_files));
        map.put(LIST_IMG, R.drawable.icon_offlinefiles);
        list.add(map);

        map = new HashMap<>();
        map.put(LIST_TEXT, getResources().getString(R.string.switch_organization));
        map.put(LIST_IMG, R.drawable.icon_switch_organization);
        list.add(map);

        map = new HashMap<>();
        map.put(LIST_TEXT, getResources().getString(R.string.my_share));
        map.put(LIST_IMG, R.drawable.icon_my_share);
        list.add(map);

        map = new HashMap<>();
        map.put(LIST_TEXT, getResources().getString(R.string.sweep));
        map.put(LIST_IMG, R.drawable.icon_sweep);
        list.add(map);


        map = new HashMap<>();
        map.put(LIST_TEXT, getResources().getString(R.string.connect_baidu));
        map.put(LIST_IMG, R.drawable.icon_connect_baidu);
        list.add(map);

        map = new HashMap<>();
        map.put(LIST_TEXT, getResources().getString(R.string.about_kingdeecloud));
        map.put(LIST_IMG, R.drawable.icon_about_kingdeecloud);
        list.add(map);

        map = new HashMap<>();
        map.put(LIST_TEXT, getResources().getString(R.string.account_settings));
        map.put(LIST_IMG, R.drawable.icon_account_settings);
        list.add(map);
        return list;
    }



    //======================网络请求回调实现=============================================== -
    private class GetUserInfoHttpListener implements HttpRequestHandler.OnHttpRequestListener {

        @Override
        public void onHttpRequestSuccess(JSONObject content) {
            try {
                Gson gson = new Gson();
                // The profile sits under "userinfo" and is decoded with Gson; if that key is
                // missing, getString throws and the catch below only logs.
                String userinfo = content.getString("userinfo");
                UserInfoEnity userInfoEnity = gson.fromJson(userinfo, UserInfoEnity.class);
                // Saving to SettingUtil is what initControl reads back; the header never reads the
                // entity directly.
                SettingUtil.setUid(userInfoEnity.getUid());
                SettingUtil.setShowName(userInfoEnity.getShowname());
                SettingUtil.setEmail(userInfoEnity.getEmail());
                SettingUtil.setAvatar(userInfoEnity.getAvatar());
                SettingUtil.setEmail_Bind(userInfoEnity.getEmail_bind());//是否绑定邮箱
                Log.i(TAG, userinfo);
            } catch (JSONException e) {
                Log.e(TAG, "JSON解释错误");
            }
            // Runs even after a JSONException, so the header then shows whatever SettingUtil held
            // from earlier. platform_id always comes from settings and is never taken from this
            // response.
            platform_id = SettingUtil.getPlatformId();
            email_bind = SettingUtil.getEmail_Bind();
            initControl();
        }

        @Override
        public void onHttpRequestFail(String errormessage) {
            // On failure only the progress bar is hidden; initControl is not called, so the header
            // stays empty.
            hideProgressBar();
        }

    }

}
