/*
 * Shows five poster pages in a swipeable pager with a row of indicator images. Unless it was
 * launched with the "start" extra set to false, it opens the login/register screen and finishes
 * itself once the user scrolls on the last poster. initView inflates the posters into a list that
 * PosterAdapter adds to and removes from the pager as pages. WelcomePageChangeListener moves the
 * indicator highlight and remembers the previous index in currIndex. LoginOnClickListener shows a
 * list of login types, and LoginTypeOnClickListener forwards the tapped index as "logintype".
 */
package kd.kdrive.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import kd.kdrive.R;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.util.NetWorkUtil;
import kd.kdrive.view.ListDialogFragment;

public class WelcomeActivity extends BaseActivity {
    private ViewPager mViewPager;

    private ArrayList<View> mPosterList;

    private PosterAdapter mPosterAdapter;

    /**
     * Index of the previously selected page; onPageSelected compares it with the new position to
     * pick a slide direction, then overwrites it.
     */
    private int currIndex = 0;

    /**
     * Indicator images; onPageSelected gives the selected one icon_page_now and its neighbours
     * icon_page.
     */
    private ImageView mPage0, mPage1, mPage2, mPage3, mPage4, mPage5;

    /**
     * Boxed flag read from the intent; it is unboxed in onPageScrolled to decide whether the last
     * page leaves the screen.
     */
    private Boolean start;

    /**
     * Entry order here is the "which" index that LoginTypeOnClickListener receives.
     */
    private List<String> mLoginTypeList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        start = getIntent().getBooleanExtra("start", true);
        initView();
    }

    private void initView() {
        // The content view must be set before any findViewById call below, or they return null.
        setContentView(R.layout.fragment_welcomepager);

        mViewPager = (ViewPager) findViewById(R.id.welcome_contents);
        // ViewPager does not report the initial page 0 through onPageSelected, so the indicators
        // start as the layout defines them.
        mViewPager.setOnPageChangeListener(new WelcomePageChangeListener());

        // Posters are inflated with no parent because PosterAdapter attaches them to the pager
        // itself.
        LayoutInflater mPosterInflater = LayoutInflater.from(this.getApplicationContext());

        mPage0 = (ImageView) findViewById(R.id.page0);
        mPage1 = (ImageView) findViewById(R.id.page1);
        mPage2 = (ImageView) findViewById(R.id.page2);
        mPage3 = (ImageView) findViewById(R.id.page3);
        mPage4 = (ImageView) findViewById(R.id.page4);

        View postView_0 = mPosterInflater.inflate(R.layout.viewpager_welcome_0, null);
        View postView_1 = mPosterInflater.inflate(R.layout.viewpager_welcome_1, null);
        View postView_2 = mPosterInflater.inflate(R.layout.viewpager_welcome_2, null);
        View postView_3 = mPosterInflater.inflate(R.layout.viewpager_welcome_3, null);
        View postView_4 = mPosterInflater.inflate(R.layout.viewpager_welcome_4, null);

        // List order fixes page positions 0 to 4; onPageScrolled treats position 4 as the last
        // poster.
        mPosterList = new ArrayList<View>();
        mPosterList.add(postView_0);
        mPosterList.add(postView_1);
        mPosterList.add(postView_2);
        mPosterList.add(postView_3);
        mPosterList.add(postView_4);

        mPosterAdapter = new PosterAdapter(mPosterList);
        mViewPager.setAdapter(mPosterAdapter);



    }


    /**
     * Each of the four list indexes 0 to 3 is passed unchanged as "logintype" to
     * LoginAndRegisterActivity; any other index does nothing.
     */
    private class LoginTypeOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A new bundle per tap, so no value from an earlier choice is carried over.
            Bundle bundle = new Bundle();
            switch (which) {
            case 0:
                bundle.putInt("logintype", 0);
                openActivity(LoginAndRegisterActivity.class, bundle);
                break;
            case 1:
                bundle.putInt("logintype", 1);
                openActivity(LoginAndRegisterActivity.class, bundle);
                break;
            case 2:
                bundle.putInt("logintype", 2);
                openActivity(LoginAndRegisterActivity.class, bundle);
                break;
            case 3:
                bundle.putInt("logintype", 3);
                openActivity(LoginAndRegisterActivity.class, bundle);
                break;
            default:
                break;
            }
        }

    }

    private class RegisterOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    private class LoginOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // When offline, an alert Crouton is shown instead of the dialog.
            if (NetWorkUtil.isNetWorkAvailable(getApplicationContext())) {
                // The list is rebuilt on every tap, so repeated taps do not add duplicate entries.
                mLoginTypeList = new ArrayList<String>();
                mLoginTypeList.add(getResources().getString(R.string.kingdee_passport));
                mLoginTypeList.add(getResources().getString(R.string.baidu_account));
                mLoginTypeList.add(getResources().getString(R.string.sina_microblog));
                mLoginTypeList.add(getResources().getString(R.string.tencent_qq));
                DialogFragment dialogFragment = ListDialogFragment.newInstance(getResources().getString(R.string.choose_login_type),
                        mLoginTypeList, new LoginTypeOnClickListener());
                dialogFragment.show(getSupportFragmentManager(), "logindialog");

            } else {
                Crouton.makeText(WelcomeActivity.this, R.string.network_disconnected, Style.ALERT).show();
            }
        }
    }


    /**
     * Pages are the prebuilt views themselves: instantiateItem returns the view as the page key,
     * so isViewFromObject can compare by identity.
     */
    private class PosterAdapter extends PagerAdapter {

        private ArrayList<View> mViewList;

        public PosterAdapter(ArrayList<View> pList) {
            super();
            this.mViewList = pList;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        /**
         * Removes the view from the pager but keeps it in the list, so it can be re-added when the
         * user pages back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViewList.get(position));
        }

        /**
         * Adds the same stored instance again; this works because destroyItem detached it from the
         * pager first.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViewList.get(position));
            return mViewList.get(position);
        }

    }

    public class WelcomePageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Set on the first qualifying scroll so that only one delayed launch is posted, since
         * onPageScrolled fires many times during a drag.
         */
        private boolean leaving;

        public void onPageScrollStateChanged(int state) {
        }

        // Scrolling on the last page leaves the welcome screen for the login screen
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The "start" extra defaults to true when absent, so only a caller that passes false
            // keeps the user on the posters. Position 4 is the last of the five posters, so any
            // scroll reported while on it leads out of this screen, once.
            Boolean isFinish = (start && (position == 4));
            if (isFinish && !leaving) {
                leaving = true;
                // The Handler is created on the UI thread here, so the runnable opens the next
                // screen on that thread after 75 ms.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openActivity(LoginAndRegisterActivity.class);
                        // Finishing removes the welcome screen from the back stack.
                        finish();
                    }
                }, 75);
            }
        }

        /**
         * Page changes from swipes move one step at a time, so only the indicators next to the new
         * page are reset. The slide is 20 px per page between the old and new index; for example,
         * 1 to 2 gives a TranslateAnimation from x=20 to x=40.
         */
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
            case 0:
                mPage0.setImageDrawable(getResources().getDrawable(R.drawable.icon_page_now));
                mPage1.setImageDrawable(getResources().getDrawable(R.drawable.icon_page));

                // Page 0 can only be entered from page 1, so only the leftward case is checked.
                if (currIndex == (position + 1)) {
                    animation = new TranslateAnimation((position + 1) * 20, position * 20, 0, 0);
                }
                break;
            case 1:
                mPage1.setImageDrawable(getResources().getDrawable(R.drawable.icon_page_now));
                mPage0.setImageDrawable(getResources().getDrawable(R.drawable.icon_page));
                mPage2.setImageDrawable(getResources().getDrawable(R.drawable.icon_page));
                if (currIndex == (position - 1)) {
                    animation = new TranslateAnimation((position - 1) * 20, position * 20, 0, 0);
                } else if (currIndex == (position + 1)) {
                    animation = new TranslateAnimation((position + 1) * 20, position * 20, 0, 0);
                }
                break;
            case 2:
                mPage2.setImageDrawable(getResources().getDrawable(R.drawable.icon_page_now));
                mPage1.setImageDrawable(getResources().getDrawable(R.drawable.icon_page));
                mPage3.setImageDrawable(getResources().getDrawable(R.drawable.icon_page));
                if (currIndex == (position - 1)) {
                    animation = new TranslateAnimation((position - 1) * 20, position * 20, 0, 0);
                } else if (currIndex == (position + 1)) {
                    animation = new TranslateAnimation((position + 1) * 20, position * 20, 0, 0);
                }
                break;
            case 3:
                mPage3.setImageDrawable(getResources().getDrawable(R.drawable.icon_page_now));
                mPage4.setImageDrawable(getResources().getDrawable(R.drawable.icon_page));
                mPage2.setImageDrawable(getResources().getDrawable(R.drawable.icon_page));
                if (currIndex == (position - 1)) {
                    animation = new TranslateAnimation((position - 1) * 20, position * 20, 0, 0);
                } else if (currIndex == (position + 1)) {
                    animation = new TranslateAnimation((position + 1) * 20, position * 20, 0, 0);
                }
                break;
            case 4:
                mPage4.setImageDrawable(getResources().getDrawable(R.drawable.icon_page_now));
                mPage3.setImageDrawable(getResources().getDrawable(R.drawable.icon_page));
                if (currIndex == (position - 1)) {
                    animation = new TranslateAnimation((position - 1) * 20, position * 20, 0, 0);
                } else if (currIndex == (position + 1)) {
                    animation = new TranslateAnimation((position + 1) * 20, position * 20, 0, 0);
                }
                break;
            }

            // Updated after the switch so that the comparisons above still see the previous page.
            currIndex = position;
            if (animation != null) {
                // FillAfter keeps the end offset once the 300 ms slide finishes.
                animation.setFillAfter(true);
                animation.setDuration(300);
            }
        }

    }
}
