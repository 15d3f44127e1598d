/*
 * Lock-settings screen where the user sets up, changes or removes a pattern, PIN or fingerprint
 * lock, each kept as a string in its own SharedPreferences file. The intent's "all" extra picks
 * one of two preference sets: the plain "Pattern"/"Pin"/"finger" files or their "_folder" twins.
 * Every handler checks vaultMode to choose the set. Each card stores its purpose in pendingAction,
 * then opens a setup activity if no lock is stored, or first asks for the current lock through
 * showPatternDialog or showPinDialog. Those dialogs read pendingAction only after a correct entry,
 * then open a setup screen or wipe all three stored values. onResume shows the remove card only
 * while some lock is stored.
 */
package com.tornetor.hdmaxplayerall.playactivitieplays;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.facebook.ads.NativeAdLayout;
import com.tornetor.hdmaxplayerall.R;
import com.tornetor.hdmaxplayerall.util.AdHelper;
import com.tornetor.hdmaxplayerall.util.AdHelper2;
import com.tornetor.hdmaxplayerall.util.AppConfig;

import java.util.List;

public class mixSecurePlayerActivity extends AppCompatActivity {


    /**
     * Set to this in onCreate so the anonymous listeners and the dialogs can use the activity as
     * their Context.
     */
    Activity activity;
    /**
     * Shared by the card handlers, onResume and showPatternDialog, and each reloads it from
     * preferences before use. The pattern listener compares against whatever the field holds when
     * the drawing is completed.
     */
    String savedPattern;
    /**
     * Holds which card started the flow: "pattern", "Pin" or "remove". The dialogs match it
     * case-insensitively, so "Pin" meets their "pin" check. The empty start value matches no
     * branch, so a correct entry then only closes the dialog.
     */
    String pendingAction = "";
    CardView unlockCard;
    /**
     * Kept as a field so the cancel listener created inside showFingerprintDialog can reach and
     * dismiss it.
     */
    Dialog fingerDialog;

    // "yes": the lock applies to the whole app, otherwise the "_folder" preferences are used
    public static String vaultMode="yes";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar for this window; set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mix_secure_player);
        // Relies on the theme providing a support action bar, since getSupportActionBar returns
        // null without one.
        getSupportActionBar().hide();

        activity = this;
        unlockCard = findViewById(R.id.cvUnLock);

        // The back arrow goes through onBackPressed, so it behaves exactly like the system back
        // key.
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        NativeAdLayout nativeAdLayout = findViewById(R.id.native_ad_container);
        RelativeLayout loadArea = findViewById(R.id.ntvArea);
        // The native ad is requested only when AdHelper2 allows ads; otherwise the container stays
        // as inflated.
        if (AdHelper2.canShowAds(this)) {
            AdHelper2.loadNativeAd(this, nativeAdLayout, AppConfig.fbNativeId1, loadArea);
        }


        // Replaces the static default on every launch, so the caller decides the mode. Because the
        // field is static, the latest value is shared by all instances.
        vaultMode=getIntent().getStringExtra("all");



        // With no lock in the active set, the pattern card goes straight to pattern setup.
        // Otherwise the stored lock must be entered first, and the dialog opens mixPatternActivity
        // after a correct entry.
        findViewById(R.id.cvPattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before any dialog opens, because the dialogs only consult it once the user
                // has entered the right lock.
                pendingAction = "pattern";

                // Both branches run the same five-way decision; only the preference file names
                // differ.
                if (vaultMode.equalsIgnoreCase("yes")){

                    SharedPreferences patternPrefs = getSharedPreferences("Pattern",MODE_PRIVATE);
                    savedPattern = patternPrefs.getString("Pattern", "");
                    SharedPreferences pinPrefs = getSharedPreferences("Pin",MODE_PRIVATE);
                    String savedPin = pinPrefs.getString("Pin", "");
                    SharedPreferences fingerPrefs = getSharedPreferences("finger",MODE_PRIVATE);
                    String savedFinger = fingerPrefs.getString("finger", "");

                    // An empty value, the getString default, means that lock is not set. Exactly
                    // one non-empty value picks the matching dialog, and two or more fall through
                    // to verifyExistingLock. Example: pattern empty, PIN "1234", finger set; no
                    // single-lock branch matches, verifyExistingLock sees an empty pattern and
                    // opens the PIN dialog.
                    if (savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")){
                        startActivity(new Intent(activity,mixPatternActivity.class));

                    }else if (!savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")){
                        showPatternDialog();


                    } else if (savedPattern.equals("") && !savedPin.equals("") && savedFinger.equals("")) {

                        showPinDialog();

                    } else if (savedPattern.equals("") && savedPin.equals("") && !savedFinger.equals("")) {
                        // The fingerprint dialog built below has only a cancel action wired.
                        showFingerprintDialog();

                    } else    {
                        // The PIN is passed as an argument, while the pattern is read from the
                        // savedPattern field assigned just above.
                        verifyExistingLock(savedPin);

                    }



                }else {

                    // Folder mode reads the "_folder" files but uses the same keys "Pattern",
                    // "Pin" and "finger" inside them.
                    SharedPreferences patternPrefs = getSharedPreferences("Pattern_folder",MODE_PRIVATE);
                    savedPattern = patternPrefs.getString("Pattern", "");
                    SharedPreferences pinPrefs = getSharedPreferences("Pin_folder",MODE_PRIVATE);
                    String savedPin = pinPrefs.getString("Pin", "");
                    SharedPreferences fingerPrefs = getSharedPreferences("finger_folder",MODE_PRIVATE);
                    String savedFinger = fingerPrefs.getString("finger", "");

                    if (savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")){
                        startActivity(new Intent(activity,mixPatternActivity.class));

                    }else if (!savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")){
                        showPatternDialog();


                    } else if (savedPattern.equals("") && !savedPin.equals("") && savedFinger.equals("")) {

                        showPinDialog();

                    } else if (savedPattern.equals("") && savedPin.equals("") && !savedFinger.equals("")) {
                        showFingerprintDialog();

                    } else    {
                        verifyExistingLock(savedPin);

                    }

                }

                }

            });

        // The PIN card mirrors the pattern card, except that a lock-free start opens
        // mixPinActivity.
        findViewById(R.id.cvPin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored with a capital letter; the dialogs compare with equalsIgnoreCase("pin"),
                // so it still matches.
                pendingAction = "Pin";

                if (vaultMode.equalsIgnoreCase("yes")){

                    SharedPreferences patternPrefs = getSharedPreferences("Pattern",MODE_PRIVATE);
                    savedPattern = patternPrefs.getString("Pattern", "");
                    SharedPreferences pinPrefs = getSharedPreferences("Pin",MODE_PRIVATE);
                    String savedPin = pinPrefs.getString("Pin", "");
                    SharedPreferences fingerPrefs = getSharedPreferences("finger",MODE_PRIVATE);
                    String savedFinger = fingerPrefs.getString("finger", "");

                    if (savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")){
                        // Setup opens without any verification only when all three stored values
                        // are empty.
                        startActivity(new Intent(activity,mixPinActivity.class));

                    }else if (!savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")){
                        showPatternDialog();


                    } else if (savedPattern.equals("") && !savedPin.equals("") && savedFinger.equals("")) {

                        showPinDialog();

                    } else if (savedPattern.equals("") && savedPin.equals("") && !savedFinger.equals("")) {
                        showFingerprintDialog();

                    } else    {
                        verifyExistingLock(savedPin);

                    }

                }else {

                    SharedPreferences patternPrefs = getSharedPreferences("Pattern_folder",MODE_PRIVATE);
                    savedPattern = patternPrefs.getString("Pattern", "");
                    SharedPreferences pinPrefs = getSharedPreferences("Pin_folder",MODE_PRIVATE);
                    String savedPin = pinPrefs.getString("Pin", "");
                    SharedPreferences fingerPrefs = getSharedPreferences("finger_folder",MODE_PRIVATE);
                    String savedFinger = fingerPrefs.getString("finger", "");

                    if (savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")){
                        startActivity(new Intent(activity,mixPinActivity.class));

                    }else if (!savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")){
                        showPatternDialog();


                    } else if (savedPattern.equals("") && !savedPin.equals("") && savedFinger.equals("")) {

                        showPinDialog();

                    } else if (savedPattern.equals("") && savedPin.equals("") && !savedFinger.equals("")) {
                        showFingerprintDialog();

                    } else    {
                        verifyExistingLock(savedPin);

                    }

                }

            }
        });


        // The remove card runs the same lookup with pendingAction "remove", so a correct entry
        // clears all three values of the active set. If nothing is stored, it opens
        // mixfingerPrintActivity instead.
        findViewById(R.id.cvUnLock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When ads are allowed and AppConfig.isAdmob is set, the whole removal flow runs
                // from the onFinished callback handed to showInterstitial, not directly on the
                // tap.
                if (AdHelper.canShowAds(mixSecurePlayerActivity.this))

                {
                    if (AppConfig.isAdmob)
                    {
                        AdHelper.getInstance().showInterstitial(mixSecurePlayerActivity.this, AppConfig.adInterId3, new AdHelper.LockCallback()
                        {
                            @Override
                            public void onFinished()
                            {
                                // Set inside the callback, so pendingAction keeps its earlier
                                // value until the interstitial reports it has finished.
                                pendingAction = "remove";

                                if (vaultMode.equalsIgnoreCase("yes")) {

                                    SharedPreferences patternPrefs = getSharedPreferences("Pattern", MODE_PRIVATE);
                                    savedPattern = patternPrefs.getString("Pattern", "");
                                    SharedPreferences pinPrefs = getSharedPreferences("Pin", MODE_PRIVATE);
                                    String savedPin = pinPrefs.getString("Pin", "");
                                    SharedPreferences fingerPrefs = getSharedPreferences("finger", MODE_PRIVATE);
                                    String savedFinger = fingerPrefs.getString("finger", "");

                                    // Same decision table as the other cards; only the lock-free
                                    // target differs.
                                    if (savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")) {
                                        startActivity(new Intent(activity, mixfingerPrintActivity.class));

                                    } else if (!savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")) {
                                        showPatternDialog();


                                    } else if (savedPattern.equals("") && !savedPin.equals("") && savedFinger.equals("")) {

                                        showPinDialog();

                                    } else if (savedPattern.equals("") && savedPin.equals("") && !savedFinger.equals("")) {
                                        showFingerprintDialog();

                                    } else {
                                        verifyExistingLock(savedPin);

                                    }


                                } else {

                                    SharedPreferences patternPrefs = getSharedPreferences("Pattern_folder", MODE_PRIVATE);
                                    savedPattern = patternPrefs.getString("Pattern", "");
                                    SharedPreferences pinPrefs = getSharedPreferences("Pin_folder", MODE_PRIVATE);
                                    String savedPin = pinPrefs.getString("Pin", "");
                                    SharedPreferences fingerPrefs = getSharedPreferences("finger_folder", MODE_PRIVATE);
                                    String savedFinger = fingerPrefs.getString("finger", "");

                                    if (savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")) {
                                        startActivity(new Intent(activity, mixfingerPrintActivity.class));

                                    } else if (!savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")) {
                                        showPatternDialog();


                                    } else if (savedPattern.equals("") && !savedPin.equals("") && savedFinger.equals("")) {

                                        showPinDialog();

                                    } else if (savedPattern.equals("") && savedPin.equals("") && !savedFinger.equals("")) {
                                        showFingerprintDialog();

                                    } else {
                                        verifyExistingLock(savedPin);

                                    }

                                }
                            }
                        });
                    }
                }



                else {

                    // When ads are not allowed, the same flow runs immediately on the tap.
                    pendingAction = "remove";

                    if (vaultMode.equalsIgnoreCase("yes")){

                        SharedPreferences patternPrefs = getSharedPreferences("Pattern",MODE_PRIVATE);
                        savedPattern = patternPrefs.getString("Pattern", "");
                        SharedPreferences pinPrefs = getSharedPreferences("Pin",MODE_PRIVATE);
                        String savedPin = pinPrefs.getString("Pin", "");
                        SharedPreferences fingerPrefs = getSharedPreferences("finger",MODE_PRIVATE);
                        String savedFinger = fingerPrefs.getString("finger", "");

                        if (savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")){
                            startActivity(new Intent(activity,mixfingerPrintActivity.class));

                        }else if (!savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")){
                            showPatternDialog();


                        } else if (savedPattern.equals("") && !savedPin.equals("") && savedFinger.equals("")) {

                            showPinDialog();

                        } else if (savedPattern.equals("") && savedPin.equals("") && !savedFinger.equals("")) {
                            showFingerprintDialog();

                        } else    {
                            verifyExistingLock(savedPin);

                        }



                    }else {

                        SharedPreferences patternPrefs = getSharedPreferences("Pattern_folder",MODE_PRIVATE);
                        savedPattern = patternPrefs.getString("Pattern", "");
                        SharedPreferences pinPrefs = getSharedPreferences("Pin_folder",MODE_PRIVATE);
                        String savedPin = pinPrefs.getString("Pin", "");
                        SharedPreferences fingerPrefs = getSharedPreferences("finger_folder",MODE_PRIVATE);
                        String savedFinger = fingerPrefs.getString("finger", "");

                        if (savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")){
                            startActivity(new Intent(activity,mixfingerPrintActivity.class));

                        }else if (!savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")){
                            showPatternDialog();


                        } else if (savedPattern.equals("") && !savedPin.equals("") && savedFinger.equals("")) {

                            showPinDialog();

                        } else if (savedPattern.equals("") && savedPin.equals("") && !savedFinger.equals("")) {
                            showFingerprintDialog();

                        } else    {
                            verifyExistingLock(savedPin);

                        }

                    }

                }

            }
        });


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rechecked on every resume so the card reflects locks that the setup activities opened from
     * here have just stored or cleared.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Reads the app-wide files first; in folder mode savedPattern is overwritten below from
        // "Pattern_folder".
        SharedPreferences patternPrefs = getSharedPreferences("Pattern",MODE_PRIVATE);
        savedPattern = patternPrefs.getString("Pattern", "");
        SharedPreferences pinPrefs = getSharedPreferences("Pin",MODE_PRIVATE);
        String savedPin = pinPrefs.getString("Pin", "");
        SharedPreferences fingerPrefs = getSharedPreferences("finger",MODE_PRIVATE);
        String savedFinger = fingerPrefs.getString("finger", "");


        if (vaultMode.equalsIgnoreCase("yes")){

            if (savedPattern.equals("") && savedPin.equals("") && savedFinger.equals("")){
                // GONE also takes the card out of the layout, not just out of sight.
                unlockCard.setVisibility(View.GONE);

            }else {

                unlockCard.setVisibility(View.VISIBLE);

            }
        }

        else {

            savedPattern = getSharedPreferences("Pattern_folder",MODE_PRIVATE).getString("Pattern", "");
            String savedFolderPin = getSharedPreferences("Pin_folder",MODE_PRIVATE).getString("Pin", "");
            String savedFolderFinger = getSharedPreferences("finger_folder",MODE_PRIVATE).getString("finger", "");

            // Folder mode applies the same rule: the card shows if at least one of the three
            // "_folder" values is non-empty.
            if (savedPattern.equals("") && savedFolderPin.equals("") && savedFolderFinger.equals("")){
                unlockCard.setVisibility(View.GONE);

            }else {

                unlockCard.setVisibility(View.VISIBLE);

            }


        }
    }

    /**
     * Used when two or more locks are stored. It checks the pattern, then the PIN, then the
     * fingerprint, and opens the first one set; with both pattern and PIN stored, the pattern
     * dialog wins.
     */
    private void verifyExistingLock(String savedPin) {
        if (!savedPattern.equals("")) {
            showPatternDialog();
        } else if (!savedPin.equals("")) {
            showPinDialog();
        } else {
            showFingerprintDialog();
        }
    }

    /**
     * Full-screen, cancelable dialog whose only wired control is cancel; it neither reads nor
     * changes pendingAction.
     */
    public void showFingerprintDialog() {

        fingerDialog = new Dialog(activity, R.style.DialogTheme);
        fingerDialog.setCancelable(true);
        fingerDialog.setContentView(R.layout.mix_popup_finger);
        // The window is sized to match its parent so the popup covers the whole screen.
        fingerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        fingerDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerDialog.dismiss();
            }
        });

        fingerDialog.show();
    }

    public void showPatternDialog(){

        // A final local so the anonymous pattern listener can dismiss this exact dialog instance.
        final Dialog patternDialog = new Dialog(activity, R.style.DialogTheme);
        patternDialog.setCancelable(true);
        patternDialog.setContentView(R.layout.mix_popup_pattern);
        patternDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);


        PatternLockView patternLockView = patternDialog.findViewById(R.id.patter_lock_view);

        SharedPreferences preferences;

        // Reloads the stored pattern for the active mode so the comparison uses the current value,
        // whichever handler opened the dialog.
        if (vaultMode.equalsIgnoreCase("yes")){
            preferences = getSharedPreferences("Pattern",MODE_PRIVATE);

        }else {
            preferences = getSharedPreferences("Pattern_folder",MODE_PRIVATE);

        }
        savedPattern = preferences.getString("Pattern", "");

        // Colours for the three view states: green after a correct drawing, white while idle, and
        // the primary colour on a wrong one.
        patternLockView.setCorrectStateColor(ContextCompat.getColor(activity, R.color.green));
        patternLockView.setNormalStateColor(ContextCompat.getColor(activity, R.color.white));
        patternLockView.setWrongStateColor(ContextCompat.getColor(activity, R.color.colorPrimary));

        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onCleared() {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {

                // patternToString turns the dot list into a string, and the check is exact string
                // equality. The stored value must therefore use the same encoding patternToString
                // produces.
                String drawnPattern = PatternLockUtils.patternToString(patternLockView, pattern);

                // A wrong pattern leaves the dialog open, shows a toast and clears the drawing, so
                // the user can retry with no attempt limit.
                if (savedPattern.equals(drawnPattern)) {

                    // The drawing is cleared and the dialog dismissed before the next screen
                    // starts, so it is not left open underneath.
                    patternLockView.clearPattern();
                    patternDialog.dismiss();

                    if (pendingAction.equalsIgnoreCase("pattern")) {
                        startActivity(new Intent(activity, mixPatternActivity.class));

                    } else if (pendingAction.equalsIgnoreCase("pin")) {
                        startActivity(new Intent(activity, mixPinActivity.class));

                    } else if (pendingAction.equalsIgnoreCase("finger")) {
                        startActivity(new Intent(activity, mixfingerPrintActivity.class));

                    } else if (pendingAction.equalsIgnoreCase("remove")) {

                        // Removal clears all three values of the active set, not only the pattern,
                        // so afterwards every card finds no lock and goes straight to setup.
                        if (vaultMode.equalsIgnoreCase("yes")) {

                            SharedPreferences pinPrefs = getSharedPreferences("Pin", Context.MODE_PRIVATE);
                            SharedPreferences.Editor pinEditor = pinPrefs.edit();
                            pinEditor.putString("Pin", "");
                            // commit writes synchronously, so the cleared values are saved before
                            // the card is hidden and before any later onResume rereads them.
                            pinEditor.commit();

                            SharedPreferences patternPrefs = getSharedPreferences("Pattern", Context.MODE_PRIVATE);
                            SharedPreferences.Editor patternEditor = patternPrefs.edit();
                            patternEditor.putString("Pattern", "");
                            patternEditor.commit();

                            SharedPreferences fingerPrefs = getSharedPreferences("finger", Context.MODE_PRIVATE);
                            SharedPreferences.Editor fingerEditor = fingerPrefs.edit();
                            fingerEditor.putString("finger", "");
                            fingerEditor.commit();

                        } else {

                            SharedPreferences patternPrefs = getSharedPreferences("Pattern_folder", Context.MODE_PRIVATE);
                            SharedPreferences.Editor patternEditor = patternPrefs.edit();
                            patternEditor.putString("Pattern", "");
                            patternEditor.commit();

                            SharedPreferences pinPrefs = getSharedPreferences("Pin_folder", Context.MODE_PRIVATE);
                            SharedPreferences.Editor pinEditor = pinPrefs.edit();
                            pinEditor.putString("Pin", "");
                            pinEditor.commit();

                            SharedPreferences fingerPrefs = getSharedPreferences("finger_folder", Context.MODE_PRIVATE);
                            SharedPreferences.Editor fingerEditor = fingerPrefs.edit();
                            fingerEditor.putString("finger", "");
                            fingerEditor.commit();

                        }

                        // Hidden here at once, because closing a dialog inside this activity does
                        // not trigger onResume.
                        unlockCard.setVisibility(View.GONE);
                        Toast.makeText(activity, "Unlock (Remove Lock) Successfully", Toast.LENGTH_LONG).show();

                    }
                } else {
                    Toast.makeText(activity, "Wrong Pattern Try Again", Toast.LENGTH_LONG).show();
                    patternLockView.clearPattern();

                }
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> pattern) {

            }
        });

        // Shown only after the listener is attached, so every completed drawing is handled.
        patternDialog.show();


    }


    /**
     * Works the same way as showPatternDialog, using four-digit PIN entry instead of a drawn
     * pattern.
     */
    public void showPinDialog(){

        // A final local so the PIN listener can dismiss this dialog after a correct entry.
        final Dialog pinDialog = new Dialog(activity, R.style.DialogTheme);
        pinDialog.setCancelable(true);
        pinDialog.setContentView(R.layout.mix_popup_pin);
        pinDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        PinLockView pinLockView = pinDialog.findViewById(R.id.pin_lock_view);
        IndicatorDots indicatorDots = pinDialog.findViewById(R.id.indicator_dots);
        // Attaching the indicator dots lets them fill in as digits are typed.
        pinLockView.attachIndicatorDots(indicatorDots);

        SharedPreferences preferences;

        if (vaultMode.equalsIgnoreCase("yes")){
            preferences = getSharedPreferences("Pin",MODE_PRIVATE);

        }else {
            preferences = getSharedPreferences("Pin_folder",MODE_PRIVATE);

        }

        // Read once while the dialog is built and captured by the listener, unlike the pattern
        // dialog, which compares against the shared field.
        String savedPin = preferences.getString("Pin", "");

        // onComplete fires once four digits are entered, so only a stored PIN of exactly four
        // characters can ever match.
        pinLockView.setPinLength(4);
        pinLockView.setTextColor(ContextCompat.getColor(this, R.color.white));

        indicatorDots.setIndicatorType(2);

        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {

                // Plain string equality against the typed digits. Example: with "1234" stored,
                // typing "1234" passes, while "1243" shows the toast and resets the keypad.
                if (savedPin.equals(pin)){

                    pinLockView.resetPinLockView();
                    pinDialog.dismiss();

                    // The same dispatch as the pattern dialog: pendingAction decides between
                    // opening a setup screen and removing the lock.
                    if (pendingAction.equalsIgnoreCase("pattern")){
                        startActivity(new Intent(activity,mixPatternActivity.class));

                    }else if (pendingAction.equalsIgnoreCase("pin")){
                        startActivity(new Intent(activity,mixPinActivity.class));

                    }else if (pendingAction.equalsIgnoreCase("finger")){
                        startActivity(new Intent(activity,mixfingerPrintActivity.class));

                    }else if (pendingAction.equalsIgnoreCase("remove")){

                        // Clears pin, pattern and finger in the active set, so every card sees no
                        // lock afterwards.
                        if (vaultMode.equalsIgnoreCase("yes")){
                            SharedPreferences pinPrefs = getSharedPreferences("Pin", Context.MODE_PRIVATE);
                            SharedPreferences.Editor pinEditor = pinPrefs.edit();
                            pinEditor.putString("Pin", "");
                            // Synchronous commit, so the values are already empty when the card is
                            // hidden below.
                            pinEditor.commit();

                            SharedPreferences patternPrefs = getSharedPreferences("Pattern", Context.MODE_PRIVATE);
                            SharedPreferences.Editor patternEditor = patternPrefs.edit();
                            patternEditor.putString("Pattern", "");
                            patternEditor.commit();

                            SharedPreferences fingerPrefs = getSharedPreferences("finger", Context.MODE_PRIVATE);
                            SharedPreferences.Editor fingerEditor = fingerPrefs.edit();
                            fingerEditor.putString("finger", "");
                            fingerEditor.commit();

                        }else {
                            SharedPreferences patternPrefs = getSharedPreferences("Pattern_folder", Context.MODE_PRIVATE);
                            SharedPreferences.Editor patternEditor = patternPrefs.edit();
                            patternEditor.putString("Pattern", "");
                            patternEditor.commit();

                            SharedPreferences pinPrefs = getSharedPreferences("Pin_folder", Context.MODE_PRIVATE);
                            SharedPreferences.Editor pinEditor = pinPrefs.edit();
                            pinEditor.putString("Pin", "");
                            pinEditor.commit();

                            SharedPreferences fingerPrefs = getSharedPreferences("finger_folder", Context.MODE_PRIVATE);
                            SharedPreferences.Editor fingerEditor = fingerPrefs.edit();
                            fingerEditor.putString("finger", "");
                            fingerEditor.commit();

                        }

                        // The card is hidden directly because onResume will not run while this
                        // activity stays in front.
                        unlockCard.setVisibility(View.GONE);

                        Toast.makeText(activity, "Unlock (Remove Lock) Successfully", Toast.LENGTH_LONG).show();

                    }

                }else {
                    Toast.makeText(activity,"Wrong Pattern Try Again",Toast.LENGTH_LONG).show();
                    // Clears the typed digits so the user can try again at once.
                    pinLockView.resetPinLockView();

                }

            }

            @Override
            public void onPinChange(int position, String pin) {

            }

            @Override
            public void onEmpty() {

            }
        });

        // Shown only after the listener and pin length are configured, so the first entry is
        // already checked.
        pinDialog.show();

    }

}
