/*
 * Registers the fingerprint as a lock. Scanning starts on every resume and stops on pause, and the
 * first successful scan writes a "yes" fingerprint flag and clears the PIN and pattern entries
 * before closing. mixSecurePlayerActivity.vaultMode decides whether these writes go to the
 * app-wide "Pin"/"Pattern"/"finger" files or to the "_folder" files. The hardware, OS-version and
 * no-enrolment callbacks hide the fingerprint layout and, except for the no-enrolment case,
 * explain why in the message view.
 */
package com.tornetor.hdmaxplayerall.playactivitieplays;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;
import com.multidots.fingerprintauth.FingerPrintUtils;
import com.tornetor.hdmaxplayerall.R;

public class mixfingerPrintActivity extends AppCompatActivity implements FingerPrintAuthCallback {
    private FingerPrintAuthHelper fingerprintHelper;
    TextView messageView;
    Button addButton;
    /**
     * Hidden whenever fingerprint scanning cannot be used on this device.
     */
    LinearLayout fingerLayout;

    Activity activity;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mix_finger_print);

        getSupportActionBar().hide();

        activity = mixfingerPrintActivity.this;
        fingerprintHelper = FingerPrintAuthHelper.getHelper(mixfingerPrintActivity.this, this);
        addButton = findViewById(R.id.btnAdd);
        fingerLayout = findViewById(R.id.llFinger);
        messageView = findViewById(R.id.tvMessage);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system security settings so a fingerprint can be enrolled. Returning
                // to this screen calls onResume, which restarts auth.
                FingerPrintUtils.openSecuritySettings(activity);
            }
        });
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling goes through the default back behaviour, which finishes the activity
                // and changes no preferences.
                onBackPressed();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop listening for fingerprints
        fingerprintHelper.stopAuth();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The message is reset on each resume, which replaces any failure text left from before
        // the pause.
        messageView.setText("Scan your finger");
        // start listening for fingerprints
        fingerprintHelper.startAuth();
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        // Fingerprint authentication has succeeded.
        Toast.makeText(activity, "Authentication succeeded.", Toast.LENGTH_SHORT).show();
        // The comparison ignores case. On the "yes" branch, clearing PIN and pattern leaves the
        // fingerprint flag as the only non-empty lock, which is the one case where the splash
        // screen shows its fingerprint dialog.
        if (mixSecurePlayerActivity.vaultMode.equalsIgnoreCase("yes")) {
            SharedPreferences pinPrefs = getSharedPreferences("Pin", Context.MODE_PRIVATE);
            SharedPreferences.Editor pinEditor = pinPrefs.edit();
            pinEditor.putString("Pin", "");
            // commit writes synchronously, so each value is stored before the activity finishes.
            pinEditor.commit();

            SharedPreferences patternPrefs = getSharedPreferences("Pattern", Context.MODE_PRIVATE);
            SharedPreferences.Editor patternEditor = patternPrefs.edit();
            patternEditor.putString("Pattern", "");
            patternEditor.commit();

            SharedPreferences fingerPrefs = getSharedPreferences("finger", Context.MODE_PRIVATE);
            SharedPreferences.Editor fingerEditor = fingerPrefs.edit();
            fingerEditor.putString("finger", "yes");
            fingerEditor.commit();
        } else {
            // These "_folder" files are separate from the app-wide ones and are not read by the
            // splash screen's lock selection.
            SharedPreferences patternFolderPrefs = getSharedPreferences("Pattern_folder", Context.MODE_PRIVATE);
            SharedPreferences.Editor patternEditor = patternFolderPrefs.edit();
            patternEditor.putString("Pattern", "");
            patternEditor.commit();

            SharedPreferences pinFolderPrefs = getSharedPreferences("Pin_folder", Context.MODE_PRIVATE);
            SharedPreferences.Editor pinEditor = pinFolderPrefs.edit();
            pinEditor.putString("Pin", "");
            pinEditor.commit();

            SharedPreferences fingerFolderPrefs = getSharedPreferences("finger_folder", Context.MODE_PRIVATE);
            SharedPreferences.Editor fingerEditor = fingerFolderPrefs.edit();
            fingerEditor.putString("finger", "yes");
            fingerEditor.commit();
        }

        Toast.makeText(activity, "Finger Print Set Successfully",Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onNoFingerPrintHardwareFound() {
        // The device doesn't have a fingerprint scanner.
        messageView.setText("Your device does not have finger print scanner. Please type 1234 to authenticate.");
        fingerLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBelowMarshmallow() {
        // The Android version doesn't support fingerprint authentication.
        messageView.setText("You are running older version of android that does not support finger print authentication.");
        fingerLayout.setVisibility(View.GONE);
    }

    @Override
    public void onNoFingerPrintRegistered() {
        // Unlike the other failure callbacks, this one sets no message, so the text stays "Scan
        // your finger".
        fingerLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAuthFailed(int helpId, String errString) {
        // Each code only changes the message, and 566 also hides the layout. Any unlisted code
        // leaves the screen unchanged, and nothing is saved on failure.
        if (helpId == 456) {
            messageView.setText("Cannot recognize your finger print. Please try again.");
        } else if (helpId == 566) {
            messageView.setText("Cannot initialize finger print authentication. Please type 1234 to authenticate.");
            fingerLayout.setVisibility(View.GONE);
        } else if (helpId == 843) {
            messageView.setText(errString);
        }
    }
}
