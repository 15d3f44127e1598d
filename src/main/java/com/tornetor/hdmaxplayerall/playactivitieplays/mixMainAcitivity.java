/*
 * Main screen. It starts the two ad SDKs, reports the first launch after install to the backend at
 * most once, and hosts three fragments in R.id.flHome, switched by a bottom navigation bar. The
 * BtnTiktok and BtnSetting tabs may first show an interstitial and swap the fragment only in its
 * callback, while BtnLocal swaps at once. The back key opens mixExitActivity for request 100, and
 * the result of that screen decides whether this one closes. hideBottomNav and showBottomNav let
 * other code toggle the bar.
 */
package com.tornetor.hdmaxplayerall.playactivitieplays;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.tornetor.hdmaxplayerall.R;
import com.tornetor.hdmaxplayerall.util.AdHelper;
import com.tornetor.hdmaxplayerall.util.AdHelper2;
import com.tornetor.hdmaxplayerall.util.AppConfig;
import com.tornetor.hdmaxplayerall.folder.FolderFragment;
import com.tornetor.hdmaxplayerall.folder.SettingsFragment;
import com.tornetor.hdmaxplayerall.fragments.TabsFragment;
import com.startapp.android.publish.adsCommon.SDKAdPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class mixMainAcitivity extends AppCompatActivity {
    BottomNavigationViewEx bottomNav;


    /** Returns whether the install flag was already stored, storing it if not. */
    private boolean checkFirstInstall() {
        // Uses a preferences file named after the package. The first call returns false and writes
        // true, and every later call returns true. apply writes to disk in the background, but the
        // in-memory value changes at once.
        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        boolean alreadyInstalled = preferences.getBoolean("install_pref_infius", false);

        if (!alreadyInstalled) {
            preferences.edit().putBoolean("install_pref_infius", true).apply();
        }
        return alreadyInstalled;
    }

    /** Posts this package name to the backend's install endpoint. */
    private void reportInstall() {

        // Blocks on network I/O, so it must run off the main thread; InstallReportTask is its only
        // caller. The request body is the single form field packagename.
        String url = AppConfig.baseUrl + "appinstall.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {

            List params = new ArrayList<>();
            params.add(new BasicNameValuePair("packagename", getPackageName()));
            httppost.setEntity(new cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity(params));
            // The response body is read into a string and only logged.
            String data = EntityUtils.toString(httpclient.execute(httppost).getEntity());
            Log.i("Response : ", "" + data);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
            // ClientProtocolException, a subclass of IOException, is caught first and ignored;
            // other I/O errors are logged.
            Log.e("www",e.getMessage());
        }
    }

    /**
     * Runs reportInstall on a background thread; the pre and post hooks add nothing to AsyncTask's
     * defaults.
     */
    private class InstallReportTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... messages) {
            reportInstall();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches onBackPressed; any other result, such as the RESULT_CANCELED the exit screen
        // sets, leaves this screen open.
        if (resultCode == RESULT_OK && requestCode == 100) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Instead of closing, this screen waits for the exit screen's answer in onActivityResult.
        Intent exitIntent = new Intent(this, mixExitActivity.class);
        startActivityForResult(exitIntent, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏设置
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();

        // Both ad SDKs start before the navigation listener that can show interstitials is set.
        // StartApp gets fixed age and gender preferences.
        com.google.android.gms.ads.MobileAds.initialize(this, AppConfig.adappId);
        StartAppSDK.init(this, AppConfig.startappId, new SDKAdPreferences().setAge(35).setGender(SDKAdPreferences.Gender.MALE));
        // When isStart is false, StartApp's splash ad is turned off.
        if (!AppConfig.isStart) {
            StartAppAd.disableSplash();
        }
        // The report runs only when the flag was absent, and checkFirstInstall stores the flag
        // first, so each install reports at most once.
        boolean alreadyInstalled = checkFirstInstall();
        if (!alreadyInstalled) {
            new InstallReportTask().execute();
        }

        bottomNav = findViewById(R.id.bnve_no_animation_shifting_mode);
        // Shifting is switched on here and then turned off by disableShiftMode below, which runs
        // last and so sets the final state.
        bottomNav.enableShiftingMode(true);
        bottomNav.enableAnimation(false);
        // Labels stay visible on every item.
        bottomNav.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        disableShiftMode(bottomNav);
        // The font is loaded from the assets folder; createFromAsset throws if the file is
        // missing.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "muli_regular.ttf");
        bottomNav.setTypeface(typeface);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(final MenuItem item) {
                // All three icons go back to their unselected drawables first, so after a tap only
                // the chosen item can show a selected drawable.
                Menu menu = bottomNav.getMenu();
                MenuItem localItem = menu.findItem(R.id.BtnLocal);
                localItem.setIcon(R.drawable.ic_tab_local);
                MenuItem tiktokItem = menu.findItem(R.id.BtnTiktok);
                tiktokItem.setIcon(R.drawable.ic_tab_tiktok);
                MenuItem settingItem = menu.findItem(R.id.BtnSetting);
                settingItem.setIcon(R.drawable.ic_tab_setting);
                switch (item.getItemId()) {
                    case R.id.BtnLocal:
                        item.setIcon(R.drawable.ic_tab_local_select);
                        FolderFragment folderFragment = new FolderFragment();
                        final FragmentTransaction folderTransaction = getSupportFragmentManager().beginTransaction();
                        folderTransaction.replace(R.id.flHome, folderFragment);
                        // commitAllowingStateLoss lets the swap happen even after the activity's
                        // state is saved, at the cost of losing the swap if the state is restored.
                        folderTransaction.commitAllowingStateLoss();


                        break;
                    case R.id.BtnTiktok:
                        // When ads may show and AdMob is on, the selected icon and the
                        // TabsFragment swap wait for the interstitial's onComplete. When ads may
                        // not show, both happen at once.
                        if (AdHelper2.canShowAds(mixMainAcitivity.this)) {
                            if (AppConfig.isAdmob) {
                                AdHelper2.getInstance().showInterstitial(mixMainAcitivity.this, AppConfig.fbInterId1, new AdHelper2.AdCallback() {
                                    @Override
                                    public void onComplete() {
                                        item.setIcon(R.drawable.ic_tab_tiktok_select);
                                        TabsFragment tabsFragment = new TabsFragment();
                                        FragmentTransaction tabsTransaction = getSupportFragmentManager().beginTransaction();
                                        tabsTransaction.replace(R.id.flHome, tabsFragment);
                                        tabsTransaction.commitAllowingStateLoss();
                                    }
                                });
                            }
                        } else {
                            item.setIcon(R.drawable.ic_tab_tiktok_select);
                            TabsFragment tabsFragment = new TabsFragment();
                            FragmentTransaction tabsTransaction = getSupportFragmentManager().beginTransaction();
                            tabsTransaction.replace(R.id.flHome, tabsFragment);
                            tabsTransaction.commitAllowingStateLoss();
                        }
                        break;
                    case R.id.BtnSetting:
                        // Same flow as the BtnTiktok tab, using AdHelper with adInterId2 and its
                        // LockCallback.
                        if (AdHelper.canShowAds(mixMainAcitivity.this)) {
                            if (AppConfig.isAdmob) {
                                AdHelper.getInstance().showInterstitial(mixMainAcitivity.this, AppConfig.adInterId2, new AdHelper.LockCallback() {
                                    @Override
                                    public void onFinished() {
                                        item.setIcon(R.drawable.ic_tab_setting_select);
                                        SettingsFragment settingsFragment = new SettingsFragment();
                                        FragmentTransaction settingsTransaction = getSupportFragmentManager().beginTransaction();
                                        settingsTransaction.replace(R.id.flHome, settingsFragment);
                                        settingsTransaction.commitAllowingStateLoss();
                                    }
                                });
                            }
                        } else {
                            item.setIcon(R.drawable.ic_tab_setting_select);
                            SettingsFragment settingsFragment = new SettingsFragment();
                            FragmentTransaction settingsTransaction = getSupportFragmentManager().beginTransaction();
                            settingsTransaction.replace(R.id.flHome, settingsFragment);
                            settingsTransaction.commitAllowingStateLoss();
                        }
                        break;
                }
                // Returning true lets the bar mark the tapped item as selected, even while the
                // swap waits for an ad.
                return true;
            }
        });

        bottomNav.setCurrentItem(0);

        // The first FolderFragment is committed here directly, not through the listener.
        FolderFragment folderFragment = new FolderFragment();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.flHome, folderFragment);
        transaction.commitAllowingStateLoss();
    }

    public void hideBottomNav() {
        bottomNav.setVisibility(View.GONE);
    }

    public void showBottomNav() {
        // Selects the first item at once but shows the bar 100 ms later. new Handler() binds to
        // the calling thread's looper, so this must be called from a thread that has one.
        bottomNav.setCurrentItem(0);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomNav.setVisibility(View.VISIBLE);
            }
        }, 100);
    }


    @SuppressLint("RestrictedApi")
    public void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);

                item.setShifting(false);
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field");
        } catch (IllegalAccessException e) {
            Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
        }
    }
}
