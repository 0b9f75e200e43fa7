/*
 * Shows a swipeable sequence of five welcome pages with a row of dot indicators and hides the host
 * activity's action bar while it is created. onCreateView inflates the five page layouts into a
 * list, which PosterAdapter hands to the ViewPager by adding and removing the same view objects.
 * WelcomePageChangeListener reacts to page selection by swapping dot drawables and building a
 * horizontal translation sized from the previous and new page indexes. The listener and the outer
 * fragment share the dot views and currIndex, which onCreateView must set before any page is
 * selected.
 */
package kd.kdrive.view.more;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.ArrayList;

import kd.kdrive.R;
import kd.kdrive.view.base.BaseFragment;

public class WelcomePagerFragment extends BaseFragment {
    ActionBar actionBar;
    private ViewPager mPostPager;
    private ImageView mPage0;
    private ImageView mPage1;
    private ImageView mPage2;
    private ImageView mPage3;
    private ImageView mPage4;
    private ImageView mPage5;
    /**
     * Index of the page that was selected before the current selection event; it starts at 0
     * because the pager opens on its first page.
     */
    private int currIndex = 0;

    public static WelcomePagerFragment newInstance(){
        WelcomePagerFragment welcomePagerFragment =new WelcomePagerFragment();
        return welcomePagerFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be attached to an activity that has an action bar; otherwise
        // getActionBar returns null and hide throws.
        actionBar = getActivity().getActionBar();
        actionBar.hide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_welcomepager, container, false);
        mPostPager = (ViewPager) root.findViewById(R.id.welcome_contents);

        mPostPager.setOnPageChangeListener(new WelcomePageChangeListener());

        LayoutInflater mPosterInflater = LayoutInflater.from(getActivity());

        // 底部小点
        mPage0 = (ImageView) root.findViewById(R.id.page0);
        mPage1 = (ImageView) root.findViewById(R.id.page1);
        mPage2 = (ImageView) root.findViewById(R.id.page2);
        mPage3 = (ImageView) root.findViewById(R.id.page3);
        mPage4 = (ImageView) root.findViewById(R.id.page4);

        // Each page is inflated once with no parent, and PosterAdapter later adds these same
        // instances to the pager.
        View postView0 = mPosterInflater.inflate(R.layout.viewpager_welcome_0, null);
        View postView1 = mPosterInflater.inflate(R.layout.viewpager_welcome_1, null);
        View postView2 = mPosterInflater.inflate(R.layout.viewpager_welcome_2, null);
        View postView3 = mPosterInflater.inflate(R.layout.viewpager_welcome_3, null);
        View postView4 = mPosterInflater.inflate(R.layout.viewpager_welcome_4, null);

        // List order fixes each page's position, and the listener's switch cases and the five dot
        // views assume positions 0 to 4.
        final ArrayList<View> mPosterList = new ArrayList<View>();

        mPosterList.add(postView0);
        mPosterList.add(postView1);
        mPosterList.add(postView2);
        mPosterList.add(postView3);
        mPosterList.add(postView4);

        PosterAdapter mPosterAdapter = new PosterAdapter(mPosterList);

        mPostPager.setAdapter(mPosterAdapter);
        return root;
    }

    public class WelcomePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            Animation animation = null;

            // Each case marks the selected page's dot with icon_page_now and resets only the
            // adjacent dots to icon_page.
            switch (index) {
                case 0:
                    mPage0.setImageDrawable(getResources().getDrawable(R.drawable.icon_page_now));
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.icon_page));
                    if (currIndex == index + 1) {
                        // Moving back from page 1 to page 0 gives an x translation from 20 to 0,
                        // because each page step is 20 units.
                        animation = new TranslateAnimation((index + 1) * 20, index * 20,
                                0, 0);
                    }
                    break;
                case 1:
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.icon_page_now));
                    mPage0.setImageDrawable(getResources().getDrawable(R.drawable.icon_page));
                    mPage2.setImageDrawable(getResources().getDrawable(R.drawable.icon_page));
                    if (currIndex == index - 1) {
                        // Coming forward from page 0 to page 1 gives 0 to 20, and coming back from
                        // page 2 gives 40 to 20; any other previous page leaves animation null.
                        animation = new TranslateAnimation((index - 1) * 20, index * 20,
                                0, 0);
                    } else if (currIndex == index + 1) {
                        animation = new TranslateAnimation((index + 1) * 20, index * 20,
                                0, 0);
                    }
                    break;
                case 2:
                    mPage2.setImageDrawable(getResources().getDrawable(R.drawable.icon_page_now));
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.icon_page));
                    mPage3.setImageDrawable(getResources().getDrawable(R.drawable.icon_page));
                    if (currIndex == index - 1) {
                        animation = new TranslateAnimation((index - 1) * 20, index * 20,
                                0, 0);
                    } else if (currIndex == index + 1) {
                        animation = new TranslateAnimation((index + 1) * 20, index * 20,
                                0, 0);
                    }
                    break;
                case 3:
                    mPage3.setImageDrawable(getResources().getDrawable(R.drawable.icon_page_now));
                    mPage4.setImageDrawable(getResources().getDrawable(R.drawable.icon_page));
                    mPage2.setImageDrawable(getResources().getDrawable(R.drawable.icon_page));
                    if (currIndex == index - 1) {
                        animation = new TranslateAnimation((index - 1) * 20, index * 20,
                                0, 0);
                    }
                    else if (currIndex == index + 1) {
                        animation = new TranslateAnimation((index + 1) * 20, index * 20,
                                0, 0);
                    }
                    break;
                case 4:
                    mPage4.setImageDrawable(getResources().getDrawable(R.drawable.icon_page_now));
                    mPage3.setImageDrawable(getResources().getDrawable(R.drawable.icon_page));
                    if (currIndex == index - 1) {
                        animation = new TranslateAnimation((index - 1) * 20, index * 20,
                                0, 0);
                    }
                    else if (currIndex == index + 1) {
                        animation = new TranslateAnimation((index + 1) * 20, index * 20,
                                0, 0);
                    }
                    break;
            }
            // Updated only after the switch, so the adjacency checks above compare against the
            // previously selected page.
            currIndex = index;
            // No animation when the previous page was not adjacent
            if (animation != null) {
                // fillAfter keeps the view at the end offset once the animation finishes, and the
                // duration is 300 milliseconds.
                animation.setFillAfter(true);
                animation.setDuration(300);
            }
        }
    }

    /**
     * Serves a fixed list of prebuilt page views, using each view itself as the page key, so no
     * page layout is inflated during paging.
     */
    private class PosterAdapter extends PagerAdapter {
        private ArrayList<View> mViewList;

        public PosterAdapter(ArrayList<View> pList) {
            mViewList = pList;
        }

        @Override
        public int getCount() {
            // Page count is the list size, five as built in onCreateView.
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object instance) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == instance;
        }

        /**
         * Detaches the page view from the pager without discarding it, so the same view can be
         * added again when the page returns; the container must be a ViewPager for the cast.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViewList.get(position));
        }

        /**
         * Adds the stored view for this position to the pager and returns that view, which
         * isViewFromObject then matches by reference.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViewList.get(position));
            return mViewList.get(position);
        }

    }
}
