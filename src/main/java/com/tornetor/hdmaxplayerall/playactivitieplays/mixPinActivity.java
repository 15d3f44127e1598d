/*
 * Lets the user type a four-digit PIN twice and, once both entries match, saves it as the only
 * stored lock by blanking the pattern and fingerprint entries. onCreate wires the PIN view
 * listener and the Set button: the listener keeps the first entry in firstPin, flips
 * hasFirstEntry, and fills confirmedPin on a match. The Set button stays disabled until then, so
 * its click always reads an assigned confirmedPin. The static mixSecurePlayerActivity.vaultMode
 * picks the unsuffixed or the "_folder" preference files.
 */
package com.tornetor.hdmaxplayerall.playactivitieplays;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.tornetor.hdmaxplayerall.R;

public class mixPinActivity extends AppCompatActivity {

    Activity activity;
    public PinLockView pinLockView;
    /**
     * Set by the first entry and never reset, so after a mismatch only the confirmation is
     * retyped.
     */
    boolean hasFirstEntry = false;
    String firstPin;
    String confirmedPin;
    private IndicatorDots indicatorDots;
    Button setButton;
    TextView pinText;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mix_pin);
        getSupportActionBar().hide();
        activity = this;
        setButton = findViewById(R.id.btnSet);
        pinText = findViewById(R.id.tvPattern);
        prefs = getSharedPreferences("Pin", Context.MODE_PRIVATE);
        prefs.getString("Pin", "");
        setButton.setAlpha(0.3f);
        // Saving stays impossible until onComplete sees two equal entries and enables the button.
        setButton.setEnabled(false);
        pinLockView = findViewById(R.id.pin_lock_view);
        indicatorDots = findViewById(R.id.indicator_dots);
        // With a length of 4, onComplete fires after the fourth digit, so each compared PIN has
        // four digits.
        pinLockView.setPinLength(4);
        pinLockView.setTextColor(ContextCompat.getColor(this, R.color.black));
        indicatorDots.setIndicatorType(0);
        pinLockView.attachIndicatorDots(indicatorDots);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pinLockView.setPinLockListener(new PinLockListener() {

            @Override
            public void onComplete(String pin) {
                Log.d("PinLockView", "Pin entered");

                // First entry is stored, second entry must match it to enable saving
                if (!hasFirstEntry){
                    // The first entry is only held in memory; nothing is written until Set is
                    // pressed.
                    firstPin = pin;
                    hasFirstEntry = true;
                    pinText.setText("Confirm Pin");
                    // Resetting empties the view and its dots so the same view takes the
                    // confirmation entry.
                    pinLockView.resetPinLockView();
                } else if(firstPin.equals(pin)){
                    // Reached only when both entries are the same string, for example "1234" and
                    // "1234".
                    confirmedPin = pin;
                    pinText.setVisibility(View.GONE);
                    setButton.setAlpha(1f);
                    setButton.setEnabled(true);

                }else {
                    // firstPin is kept, so the next entry is again compared against it.
                    Toast.makeText(activity,"Pin Does't Not Match try again", Toast.LENGTH_LONG).show();
                    pinLockView.resetPinLockView();
                }
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {

            }

            @Override
            public void onEmpty() {

            }
        });


        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // vaultMode equal to "yes" in any letter case writes the "Pin", "Pattern" and
                // "finger" files; any other value writes the "_folder" files.
                if (mixSecurePlayerActivity.vaultMode.equalsIgnoreCase("yes")) {
                    prefs = getSharedPreferences("Pin", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("Pin", confirmedPin);
                    // commit writes synchronously, so the PIN is stored before finish() runs.
                    editor.commit();

                    prefs = getSharedPreferences("Pattern", Context.MODE_PRIVATE);
                    editor = prefs.edit();
                    // Blanking the pattern and fingerprint values leaves the PIN as the only lock
                    // recorded for this mode.
                    editor.putString("Pattern", "");
                    editor.commit();

                    editor = getSharedPreferences("finger", Context.MODE_PRIVATE).edit();
                    editor.putString("finger", "");
                    editor.commit();
                }
               else
                {
                    // The folder files use the same keys as the vault files, so this branch keeps
                    // folder locks separate from vault locks.
                    SharedPreferences.Editor editor = getSharedPreferences("Pattern_folder", Context.MODE_PRIVATE).edit();
                    editor.putString("Pattern", "");
                    editor.commit();

                    editor = getSharedPreferences("Pin_folder", Context.MODE_PRIVATE).edit();
                    editor.putString("Pin", confirmedPin);
                    editor.commit();

                    editor = getSharedPreferences("finger_folder", Context.MODE_PRIVATE).edit();
                    editor.putString("finger", "");
                    editor.commit();

                }

                Toast.makeText(activity,"Pin Set Successfully", Toast.LENGTH_LONG).show();
                // The screen closes only after all three commits have run.
                finish();
            }
        });

    }


}
