/*
 * Builds the settings screen: it shows the installed version, opens privacy, rating and share
 * targets, keeps five on/off settings and starts the lock screen in one of two modes. Each switch
 * reads its state once when the view is created and writes back on every click. Each setting lives
 * in its own preferences file whose name matches its key. Both lock cards open
 * mixSecurePlayerActivity with the extra "all" set to "yes" or "no", and when ads are in play they
 * wait for the interstitial's callback first. The banner loads only when AdHelper2.canShowAds
 * allows it.
 */
package com.tornetor.hdmaxplayerall.folder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;

import com.tornetor.hdmaxplayerall.R;
import com.tornetor.hdmaxplayerall.util.AdHelper;
import com.tornetor.hdmaxplayerall.util.AdHelper2;
import com.tornetor.hdmaxplayerall.util.AppConfig;
import com.tornetor.hdmaxplayerall.playactivitieplays.mixSecurePlayerActivity;

public class SettingsFragment extends Fragment {
    /**
     * Bound once in onCreateView; the listeners below read these fields when they fire.
     */
    Switch hiddenSwitch, autoPlaySwitch, controlSwitch, durationSwitch, totalSwitch;
    LinearLayout privacyLayout, rateLayout, shareLayout;
    TextView versionText;
    CardView lockAllCard;
    /**
     * Captured once in onCreateView, and every listener uses this reference instead of calling
     * getActivity again.
     */
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the inflater and container arguments go unused and
        // nothing is attached here; the fragment framework attaches the returned root.
        View root = View.inflate(getContext(), R.layout.mix_setting, null);
        activity = getActivity();
        hiddenSwitch = root.findViewById(R.id.swHidden);
        autoPlaySwitch = root.findViewById(R.id.swAutomatically);
        controlSwitch = root.findViewById(R.id.swBrightness);
        durationSwitch = root.findViewById(R.id.swDuration);
        totalSwitch = root.findViewById(R.id.swTotalCount);
        privacyLayout = root.findViewById(R.id.lyPrivacyPilicy);
        rateLayout = root.findViewById(R.id.lyRateus);
        shareLayout = root.findViewById(R.id.lyShare);
        versionText = root.findViewById(R.id.lyversion);
        lockAllCard = root.findViewById(R.id.cvLockWholeapp);

        LinearLayout bannerContainer = root.findViewById(R.id.banner_container);

        LinearLayout nativeAdContainer = root.findViewById(R.id.bann);
        // When ads are not allowed, both containers stay as the layout defines them.
        if (AdHelper2.canShowAds(getContext())) {
            AdHelper2.loadBanner(getContext(), bannerContainer, nativeAdContainer, AppConfig.fbBannerId2);
        }


        // The version comes from the package manager's record for this app's own package; if the
        // lookup throws, the trace is printed and versionText keeps its layout text.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = packageInfo.versionName;
            versionText.setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URI is taken as is from AppConfig.privacyPolicy, and whichever app handles
                // ACTION_VIEW for it opens it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyPolicy));
                startActivity(browserIntent);
            }
        });


        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                startActivity(intent);
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a plain-text web link to this app's store page through the system
                // chooser, so the user picks the receiving app.
                ShareCompat.IntentBuilder shareBuilder=ShareCompat.IntentBuilder.from(activity);
                shareBuilder.setType("text/plain");
                shareBuilder.setChooserTitle("Chooser title");
                shareBuilder.setText("http://play.google.com/store/apps/details?id="+activity.getPackageName());
                shareBuilder.startChooser();
            }
        });

        // Getting shared prefs data
        boolean hiddenOn = activity.getSharedPreferences("Hidden", Context.MODE_PRIVATE).getBoolean("hidden", false);
        // Defaults differ: hidden is off when unset, while the other four are on until the user
        // switches them off.
        boolean autoPlayOn = activity.getSharedPreferences("autoPlay", Context.MODE_PRIVATE).getBoolean("autoPlay", true);
        boolean controlOn = activity.getSharedPreferences("control", Context.MODE_PRIVATE).getBoolean("control", true);
        boolean durationOn = activity.getSharedPreferences("duration", Context.MODE_PRIVATE).getBoolean("duration", true);
        boolean totalOn = activity.getSharedPreferences("total", Context.MODE_PRIVATE).getBoolean("total", true);

        // The states are set before any listener exists, and the listeners are click listeners
        // anyway, so filling in saved values writes nothing back.
        hiddenSwitch.setChecked(hiddenOn);
        autoPlaySwitch.setChecked(autoPlayOn);
        controlSwitch.setChecked(controlOn);
        durationSwitch.setChecked(durationOn);
        totalSwitch.setChecked(totalOn);

        // On click events for the switches
        hiddenSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click listener fires after the switch has toggled, so isChecked() already
                // holds the new state; commit writes it synchronously on the UI thread.
                SharedPreferences pref = activity.getSharedPreferences("Hidden", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("hidden", hiddenSwitch.isChecked());
                editor.commit();
            }
        });

        autoPlaySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the hidden switch, with the file and the key both named
                // "autoPlay".
                SharedPreferences pref = activity.getSharedPreferences("autoPlay", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("autoPlay", autoPlaySwitch.isChecked());
                editor.commit();
            }
        });

        controlSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences pref = activity.getSharedPreferences("control", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("control", controlSwitch.isChecked());
                editor.commit();
            }
        });

        durationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences pref = activity.getSharedPreferences("duration", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("duration", durationSwitch.isChecked());
                editor.commit();
            }
        });

        totalSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences pref = activity.getSharedPreferences("total", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("total", totalSwitch.isChecked());
                editor.commit();
            }
        });


        lockAllCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With AdMob on, the lock screen opens only from onComplete, so it depends on
                // AdHelper2 calling that callback; otherwise it opens at once.
                if (AppConfig.isAdmob) {
                    AdHelper2.getInstance().showInterstitial(activity, AppConfig.fbInterId2, new AdHelper2.AdCallback() {
                        @Override
                        public void onComplete() {
                            // "yes" asks the lock screen for its whole-app mode, the one this card
                            // offers.
                            startActivity(new Intent(activity, mixSecurePlayerActivity.class).putExtra("all", "yes"));
                        }
                    });
                } else {
                    startActivity(new Intent(activity, mixSecurePlayerActivity.class).putExtra("all", "yes"));
                }
            }
        });


        root.findViewById(R.id.cvFolderLock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This card checks AdHelper, not AdHelper2, and uses adInterId4 rather than
                // fbInterId2.
                if (AdHelper.canShowAds(activity)) {
                    // Inside the ads-allowed branch the lock screen is started only from
                    // onFinished, so this path depends on AdHelper invoking it.
                    if (AppConfig.isAdmob) {
                        AdHelper.getInstance().showInterstitial(activity, AppConfig.adInterId4, new AdHelper.LockCallback() {
                            @Override
                            public void onFinished() {
                                // "no" asks for the folder-lock mode, in contrast to the whole-app
                                // card above.
                                startActivity(new Intent(activity, mixSecurePlayerActivity.class).putExtra("all", "no"));
                            }
                        });
                    }
                } else {
                    // When AdHelper says no ads may be shown, the folder-lock screen opens
                    // directly.
                    startActivity(new Intent(activity, mixSecurePlayerActivity.class).putExtra("all", "no"));
                }
            }
        });


        return root;
    }


}
