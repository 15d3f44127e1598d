/*
 * Hosts a home screen with a row of tabs above a content frame (flHomeq), and swaps the child
 * fragment shown in that frame. onCreateView wires the tab rows to onClick, loads a banner ad when
 * allowed, puts a HomeFragment in the frame and hides the activity's bottom navigation. The back
 * key, caught by a listener set in onResume, shows that navigation again. The host activity must
 * be a mixMainAcitivity, since both the key handler and onCreateView cast to it.
 */
package com.tornetor.hdmaxplayerall.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tornetor.hdmaxplayerall.R;
import com.tornetor.hdmaxplayerall.playactivitieplays.mixMainAcitivity;
import com.tornetor.hdmaxplayerall.util.AdHelper;
import com.tornetor.hdmaxplayerall.util.AppConfig;

public class TabsFragment extends Fragment implements View.OnClickListener {
    LinearLayout homeLayout;
    ImageView myVideoIcon;
    LinearLayout myVideoLayout;
    ImageView favIcon;
    LinearLayout favLayout;
    ImageView creationIcon;

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // Handle the back key on the fragment's view
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The navigation is shown only when back is released, but the return below is
                    // true for both the press and the release of back, so the activity's own back
                    // handling never runs from this view.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        ((mixMainAcitivity) getActivity()).showBottomNav();
                    }
                    // Only back is consumed; other keys, such as volume, go on to the activity.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getContext(), R.layout.mix_funny_home, null);
        getActivity();

        myVideoLayout = rootView.findViewById(R.id.llMyVideo);
        myVideoIcon = rootView.findViewById(R.id.ivMyVideo);
        TextView tvMyVideo = rootView.findViewById(R.id.tvMyVideo);

        favLayout = rootView.findViewById(R.id.llFav);
        favIcon = rootView.findViewById(R.id.ivFav);
        TextView tvFav = rootView.findViewById(R.id.tvFav);


        creationIcon = rootView.findViewById(R.id.ivCreation);
        TextView tvCreation = rootView.findViewById(R.id.tvCreation);

        ImageView ivProfile = rootView.findViewById(R.id.ivProfile);
        TextView tvProfile = rootView.findViewById(R.id.tvProfie);
        homeLayout = rootView.findViewById(R.id.llHome);
        myVideoLayout.setOnClickListener(this);
        favLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        FrameLayout wrapper = rootView.findViewById(R.id.admobbann);
        // The banner goes into the admobbann frame only when AdHelper allows; otherwise the frame
        // is left as inflated.
        if (AdHelper.canShowAds(getContext()))
        {
            AdHelper.loadBanner(getContext(), getActivity(), wrapper, AppConfig.adBannerId1);
        }
        HomeFragment homeFragment = new HomeFragment();
        // getFragmentManager() returns the manager that holds this fragment, not its child
        // manager, so the swapped fragments live beside this one in that manager.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.flHomeq, homeFragment);
        transaction.commit();
        // Starts with the same icon highlighted that a tap on the Home row sets in onClick.
        myVideoIcon.setImageResource(R.drawable.ic_tab_online_select);
        ((mixMainAcitivity) getActivity()).hideBottomNav();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        Fragment fragment;
        FragmentTransaction transaction;
        // Resetting all three icons first means only the branch taken leaves one highlighted; a
        // tap on any other view leaves all three unselected and the frame unchanged.
        myVideoIcon.setImageResource(R.drawable.ic_tab_online);
        favIcon.setImageResource(R.drawable.ic_tc_fav);
        creationIcon.setImageResource(R.drawable.ic_tab_download);
        int id = v.getId();
        if (id == R.id.llFav) {
            favIcon.setImageResource(R.drawable.ic_fill_like);
            fragment = new FavoriteFragment();
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.flHomeq, fragment);
            // commitAllowingStateLoss lets a tap that lands after the activity saved its state go
            // through without throwing; the swap may then be lost on restore.
            transaction.commitAllowingStateLoss();
        } else if (id == R.id.llHome) {
            myVideoIcon.setImageResource(R.drawable.ic_tab_online_select);
            fragment = new HomeFragment();
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.flHomeq, fragment);
            transaction.commitAllowingStateLoss();
        } else if (id == R.id.llMyVideo) {
            creationIcon.setImageResource(R.drawable.ic_down_arrow);
            fragment = new LocalVideosFragment();
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.flHomeq, fragment);
            transaction.commitAllowingStateLoss();
        }
    }
}
