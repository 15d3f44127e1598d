/*
 * Switches between two pages, random videos and the video list, in a ViewPager driven by two tab
 * layouts above it. A tap on a tab layout sets the pager's current item. The page-change listener
 * then paints the chosen tab's icon and label white and the other tab_unselect, so swipes and taps
 * recolor through the same path. The listener is attached before setupViewPager fills the pager.
 */
package com.tornetor.hdmaxplayerall.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tornetor.hdmaxplayerall.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {

    Activity activity;

    ViewPager viewPager;
    LinearLayout popLayout, rectLayout;
    ImageView popIcon, rectIcon;
    TextView popText, rectText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getContext(), R.layout.mix_frg_home, null);
        activity = getActivity();
        popLayout = rootView.findViewById(R.id.llPopular);
        popIcon = rootView.findViewById(R.id.ivPop);
        popText = rootView.findViewById(R.id.tvPop);
        rectLayout = rootView.findViewById(R.id.llRect);
        rectIcon = rootView.findViewById(R.id.ivRect);
        rectText = rootView.findViewById(R.id.tvRect);
        viewPager = rootView.findViewById(R.id.Vp);

        // Both tab layouts share this fragment's onClick, which tells them apart by view id.
        popLayout.setOnClickListener(this);
        rectLayout.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Highlight the tab of the current page
                if (position == 0) {
                    popIcon.setColorFilter(ContextCompat.getColor(activity, R.color.white), PorterDuff.Mode.SRC_IN);
                    popText.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    rectIcon.setColorFilter(ContextCompat.getColor(activity, R.color.tab_unselect), PorterDuff.Mode.SRC_IN);
                    rectText.setTextColor(ContextCompat.getColor(activity, R.color.tab_unselect));
                } else {
                    // Any non-zero position takes this branch; with two pages that is only page 1.
                    rectIcon.setColorFilter(ContextCompat.getColor(activity, R.color.white), PorterDuff.Mode.SRC_IN);
                    rectText.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    popIcon.setColorFilter(ContextCompat.getColor(activity, R.color.tab_unselect), PorterDuff.Mode.SRC_IN);
                    popText.setTextColor(ContextCompat.getColor(activity, R.color.tab_unselect));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setupViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two tab layouts are ignored.
        switch (v.getId()) {
            case R.id.llPopular:
                viewPager.setCurrentItem(0);
                break;
            case R.id.llRect:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager nests the pages in this fragment's lifecycle instead of the
        // activity's.
        HomePagerAdapter adapter = new HomePagerAdapter(getChildFragmentManager());
        // The order of these calls sets the page order: index 0 is the random videos and index 1
        // the list, matching the ids handled in onClick.
        adapter.addFragment(new RandomVideoFragment(), "");
        adapter.addFragment(new VideoListFragment(), "");

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    class HomePagerAdapter extends FragmentPagerAdapter {

        /**
         * fragments and titles are parallel lists: index i in each describes the same page.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager; FragmentPagerAdapter asks for it only
            // when the manager holds no fragment for that position.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {

            // The title also becomes the page's "name" argument. setArguments must run before the
            // fragment is added, which holds because setupViewPager fills the adapter before
            // setAdapter.
            Bundle bundle = new Bundle();
            bundle.putString("name", title);
            fragment.setArguments(bundle);

            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

    }
}
