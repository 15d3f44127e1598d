/*
 * Runs the app's launch flow: after a three-second pause it loads remote settings into the static
 * fields of AppConfig when the device is online, and then always reaches openNextScreen.
 * openNextScreen reads the saved pattern, PIN and fingerprint flags from shared preferences and
 * shows the one matching lock dialog. A correct unlock, or having no lock, leads to
 * checkPermissions, which may bounce through the system permission prompt and
 * onRequestPermissionsResult before proceedToMain optionally shows an interstitial and opens
 * mixMainAcitivity. The fingerprint helper is started and stopped around the activity lifecycle,
 * and savedPattern, fingerDialog and permissionAttempts are shared between these steps.
 */
package com.tornetor.hdmaxplayerall.playactivitieplays;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.tornetor.hdmaxplayerall.R;
import com.tornetor.hdmaxplayerall.util.AdHelper;
import com.tornetor.hdmaxplayerall.util.AppConfig;
import com.onesignal.OneSignal;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing FingerPrintAuthCallback lets the helper built in onCreate report scan results
 * straight back to this activity.
 */
public class mixSplashScreenAcitivity extends AppCompatActivity implements FingerPrintAuthCallback {
    private FingerPrintAuthHelper fingerprintHelper;

    Context context;
    Activity activity;
    /**
     * Stays null until showFingerprintDialog runs, so onResume and onAuthSuccess check it for null
     * before touching it.
     */
    Dialog fingerDialog;
    RequestQueue requestQueue;

    /**
     * Written by openNextScreen and again by showPatternDialog, then compared against the drawn
     * pattern in the listener's onComplete.
     */
    String savedPattern;

    /**
     * Requested as one batch under request code 1. It holds the same three permissions that
     * checkPermissions tests one at a time.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};


    /**
     * Counts refusals across repeated prompts and is never reset, so it spans the whole life of
     * this activity instance.
     */
    int permissionAttempts = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mix_splash_screen);
        getSupportActionBar().hide();
        context = this;
        activity = this;
        // Built once here. Only startAuth and stopAuth are called on it later, from the dialog,
        // onResume and onPause.
        fingerprintHelper = FingerPrintAuthHelper.getHelper(mixSplashScreenAcitivity.this, this);
        OneSignal.startInit(mixSplashScreenAcitivity.this).init();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        requestQueue = Volley.newRequestQueue(this);

        // Every branch ends in openNextScreen: offline skips the network step, and online goes
        // through fetchConfig, which also calls it on success, parse failure and network error.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.isOnline(mixSplashScreenAcitivity.this)) {
                    fetchConfig();
                } else {
                    openNextScreen();
                }
            }
        }, 3000);
    }


    /**
     * Expects the response to be an object keyed by this app's package name, with the settings
     * nested inside it. Volley runs the request off the main thread and delivers the listener
     * callbacks on the main thread, so the dialogs opened from them are safe to create.
     */
    private void fetchConfig() {
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, AppConfig.serverUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If the package key is absent, getJSONObject throws JSONException and
                            // control jumps to the catch block. No AppConfig field has been
                            // touched at that point.
                            JSONObject jsonObject = response.getJSONObject(getPackageName());

                            // Each field is assigned as soon as it is read. A key missing partway
                            // down throws after the earlier fields are already overwritten, and
                            // the later ones keep their previous values.
                            AppConfig.startappId = jsonObject.getString("StartappId");
                            AppConfig.adappId = jsonObject.getString("AdappId");
                            AppConfig.adBannerId1 = jsonObject.getString("AdBannerId1");
                            AppConfig.adBannerId2 = jsonObject.getString("AdBannerId2");
                            AppConfig.adInterId1 = jsonObject.getString("AdInterId1");
                            AppConfig.adInterId2 = jsonObject.getString("AdInterId2");
                            AppConfig.adInterId3 = jsonObject.getString("AdInterId3");
                            AppConfig.adInterId4 = jsonObject.getString("AdInterId4");
                            AppConfig.adNativeId1 = jsonObject.getString("AdNativeId1");
                            AppConfig.fbBannerId1 = jsonObject.getString("FBBannerId1");
                            AppConfig.fbBannerId2 = jsonObject.getString("FBBannerId2");
                            AppConfig.fbInterId1 = jsonObject.getString("FBInterId1");
                            AppConfig.fbInterId2 = jsonObject.getString("FBInterId2");
                            AppConfig.fbNativeId1 = jsonObject.getString("FBNativeId1");
                            AppConfig.moreApp = jsonObject.getString("MoreApp");
                            AppConfig.privacyPolicy = jsonObject.getString("PrivacyPolicy");

                            // org.json getBoolean accepts a boolean or the strings "true" and
                            // "false". Any other value throws into the catch block below.
                            AppConfig.isAdmob = jsonObject.getBoolean("isAdmob");
                            AppConfig.isLocal = jsonObject.getBoolean("isLocal");
                            AppConfig.isTrand = jsonObject.getBoolean("isTrand");
                            AppConfig.isStart = jsonObject.getBoolean("isStart");
                            AppConfig.isTik = jsonObject.getBoolean("isTik");
                            Log.e("Data", "inter "+jsonObject.getString("FBInterId1"));
                            Log.e("Data1", "nativr "+jsonObject.getString("FBNativeId1"));

                            openNextScreen();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("Data", e.getMessage());
                            // Parse failures still move on, so the splash never waits forever on a
                            // malformed response.
                            openNextScreen();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "Error");
                openNextScreen();
            }
        });
        requestQueue.add(req);
    }

    @Override
    public void onPause() {
        // Pairs with startAuth in onResume and showFingerprintDialog, so the sensor is not held
        // while the activity is in the background.
        super.onPause();
        // stop listening for fingerprints
        fingerprintHelper.stopAuth();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1 is handled, because that is the only code checkPermissions ever
        // uses.
        switch (requestCode) {
            case 1: {
                // Starting from length > 0 makes an empty result array, such as from an
                // interrupted request, count as a refusal. Each result is then ANDed in, so
                // {GRANTED, DENIED, GRANTED} gives false.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    proceedToMain();
                } else {
                    permissionAttempts++;
                    // Refusals one to three prompt again. The fourth refusal closes the activity,
                    // so the user sees at most four prompts.
                    if (permissionAttempts < 4) {
                        checkPermissions();
                    } else {
                        // refused four times: the splash closes rather than wait with back disabled
                        finish();
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // back is disabled on the splash screen
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auth is restarted only while the fingerprint dialog is visible. Resuming with no dialog,
        // or after it was cancelled, leaves the helper stopped.
        if (fingerDialog != null && fingerDialog.isShowing()) {
            // start listening for fingerprints
            fingerprintHelper.startAuth();
        }
    }


    /**
     * Exactly one non-empty lock value selects that lock's dialog. No value set, or two or more
     * set together (for example both pattern and PIN), falls through to checkPermissions with no
     * unlock step.
     */
    public void openNextScreen() {
        //		Shared preference to save the lock status or to open lock screen
        SharedPreferences patternPrefs = this.getSharedPreferences("Pattern", Context.MODE_PRIVATE);
        // Kept in the field, not a local, because the pattern listener compares against it later.
        savedPattern = patternPrefs.getString("Pattern", "");
        SharedPreferences pinPrefs = this.getSharedPreferences("Pin", Context.MODE_PRIVATE);
        String savedPin = pinPrefs.getString("Pin", "");
        SharedPreferences fingerPrefs = this.getSharedPreferences("finger", Context.MODE_PRIVATE);
        String savedFinger = fingerPrefs.getString("finger", "");

        if (savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")) {
            checkPermissions();
        } else if (!savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")) {
            showPatternDialog();
        } else if (savedPattern.equals("") && !savedPin.equals("") && savedFinger.equals("")) {
            showPinDialog();
        } else if (savedPattern.equals("") && savedPin.equals("") && !savedFinger.equals("")) {
            showFingerprintDialog();
        } else {
            checkPermissions();

        }
    }

    /**
     * When ads may be shown and AdMob is selected, finishing and starting the main screen wait
     * until the interstitial's onFinished callback. Otherwise both happen at once.
     */
    public void proceedToMain() {
        if (AdHelper.canShowAds(mixSplashScreenAcitivity.this)) {
            if (AppConfig.isAdmob) {
                AdHelper.getInstance().showInterstitial(mixSplashScreenAcitivity.this, AppConfig.adInterId1, new AdHelper.LockCallback() {
                    @Override
                    public void onFinished() {
                        finish();
                        startActivity(new Intent(context, mixMainAcitivity.class));
                    }
                });
            }
        } else {
            finish();
            startActivity(new Intent(context, mixMainAcitivity.class));
        }
    }

    /**
     * Listening starts before the dialog is built. The cancel button only dismisses the dialog, so
     * the helper keeps listening until onPause stops it.
     */
    public void showFingerprintDialog() {
        // start listening for fingerprints
        fingerprintHelper.startAuth();
        // Stored in the field rather than a local so that onResume and onAuthSuccess can reach
        // this dialog.
        fingerDialog = new Dialog(activity, R.style.DialogTheme);
        fingerDialog.setCancelable(true);
        fingerDialog.setContentView(R.layout.mix_popup_finger);
        fingerDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);

        fingerDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerDialog.dismiss();
            }
        });
        fingerDialog.show();
    }


    public void showPatternDialog() {

        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.mix_popup_pattern);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);

        final PatternLockView patternLockView = dialog.findViewById(R.id.patter_lock_view);
        SharedPreferences patternPrefs = activity.getSharedPreferences("Pattern", Context.MODE_PRIVATE);
        // Re-read from preferences, which overwrites the value openNextScreen stored moments
        // earlier.
        savedPattern = patternPrefs.getString("Pattern", "");
        patternLockView.setCorrectStateColor(ContextCompat.getColor(activity, R.color.green));
        patternLockView.setNormalStateColor(ContextCompat.getColor(activity, R.color.white));
        patternLockView.setWrongStateColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // patternToString turns the drawn dots into the same string form as the stored
                // value. The match must be exact, so a shorter or longer drawing fails.
                if (savedPattern.equals(PatternLockUtils.patternToString
                        (patternLockView, pattern))) {
                    patternLockView.clearPattern();
                    dialog.dismiss();
                    // A correct pattern moves on to the permission step, the same step that a user
                    // with no lock reaches straight away.
                    checkPermissions();
                } else {
                    Toast.makeText(activity, "Wrong Pattern Try Again", Toast.LENGTH_LONG).show();

                    // A wrong pattern only clears the grid. There is no attempt limit, so the user
                    // can retry indefinitely.
                    patternLockView.clearPattern();
                }
            }

            @Override
            public void onCleared() {

            }
        });
        dialog.show();
    }


    public void showPinDialog() {
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.mix_popup_pin);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        final PinLockView pinLockView = dialog.findViewById(R.id.pin_lock_view);
        IndicatorDots indicatorDots = dialog.findViewById(R.id.indicator_dots);
        pinLockView.attachIndicatorDots(indicatorDots);

        SharedPreferences pinPrefs = activity.getSharedPreferences("Pin", Context.MODE_PRIVATE);
        final String savedPin = pinPrefs.getString("Pin", "");

        // onComplete fires once four digits have been typed, and only then is the entry compared
        // with the stored PIN.
        pinLockView.setPinLength(4);
        pinLockView.setTextColor(ContextCompat.getColor(this, R.color.white));

        indicatorDots.setIndicatorType(2);

        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // A stored PIN of any length other than four can never equal the four-digit entry.
                if (savedPin.equals(pin)) {
                    pinLockView.resetPinLockView();
                    dialog.dismiss();
                    checkPermissions();
                } else {
                    Toast.makeText(activity, "Wrong Pattern Try Again", Toast.LENGTH_LONG).show();

                    pinLockView.resetPinLockView();
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {

            }
        });

        dialog.show();
    }

    public void checkPermissions() {
        // Below Android M, permissions are granted at install time, so the flow goes straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

            // The prompt is skipped only when all three permissions are granted. If any one is
            // missing, all three are requested, and the answer arrives in
            // onRequestPermissionsResult.
            if (!(writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(activity, permissions, 1);
            } else {
                proceedToMain();
            }
        } else {
            proceedToMain();
        }
    }

    /**
     * The dialog is dismissed first. The flow then continues only if the stored fingerprint flag
     * is still non-empty, re-read here rather than taken from openNextScreen.
     */
    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        // Fingerprint authentication has succeeded.
        if (fingerDialog != null) {
            fingerDialog.dismiss();
        }
        SharedPreferences fingerPrefs = activity.getSharedPreferences("finger", Context.MODE_PRIVATE);
        String savedFinger = fingerPrefs.getString("finger", "");
        if (!savedFinger.equalsIgnoreCase("")) {
            checkPermissions();
        }
    }

    @Override
    public void onNoFingerPrintHardwareFound() {
        // The device doesn't have a fingerprint scanner.
    }

    @Override
    public void onBelowMarshmallow() {
        // The Android version doesn't support fingerprint authentication.
    }

    @Override
    public void onNoFingerPrintRegistered() {
    }

    @Override
    public void onAuthFailed(int helpId, String errString) {
        // Only 456 and 843 show a toast. 566 and any unlisted code produce no visible feedback,
        // and the dialog stays open.
        if (helpId == 456) {
            Toast.makeText(activity, "Cannot recognize your finger print. Please try again.", Toast.LENGTH_SHORT).show();
        } else if (helpId == 566) {
            // initialisation failures are ignored on the splash screen
        } else if (helpId == 843) {
            Toast.makeText(activity, errString, Toast.LENGTH_LONG).show();
        }
    }
}
