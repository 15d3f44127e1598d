/*
 * Lets the user draw a lock pattern twice and, once both drawings match, saves it as the only
 * stored lock by also blanking the PIN and fingerprint entries. onCreate wires two handlers: the
 * pattern listener keeps the first drawing in firstPattern, flips hasFirstEntry, and fills
 * confirmedPattern on a match. The Set button stays disabled until that match, so its click always
 * reads an assigned confirmedPattern. The static mixSecurePlayerActivity.vaultMode decides whether
 * the unsuffixed preference files or the "_folder" ones are written.
 */
package com.tornetor.hdmaxplayerall.playactivitieplays;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.tornetor.hdmaxplayerall.R;

import java.util.List;

public class mixPatternActivity extends AppCompatActivity {

    Activity activity;
    public PatternLockView patternLockView;
    SharedPreferences prefs;
    /**
     * Set once by the first drawing and never reset, so after a mismatch only the confirmation is
     * redrawn, not the first pattern.
     */
    boolean hasFirstEntry = false;
    String firstPattern;
    String confirmedPattern;
    TextView patternText;
    Button setButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN, as in mixPinActivity, hides the status bar while the pattern is drawn.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mix_pattern);
        getSupportActionBar().hide();
        activity = this;
        setButton = findViewById(R.id.btnSet);
        patternLockView = findViewById(R.id.patter_lock_view);
        // Dimmed and disabled so nothing can be saved before two matching drawings; onComplete
        // restores full alpha and enables it.
        setButton.setAlpha(0.3f);
        setButton.setEnabled(false);
        prefs = getSharedPreferences("Pattern", Context.MODE_PRIVATE);
        prefs.getString("Pattern", "");
        patternText = findViewById(R.id.tvPattern);
        patternLockView.setCorrectStateColor(ContextCompat.getColor(this, R.color.green));
        patternLockView.setNormalStateColor(ContextCompat.getColor(this, R.color.drakGrey));
        patternLockView.setWrongStateColor(ContextCompat.getColor(this, R.color.colorPrimary));
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this way writes no preferences, so any stored lock stays as it was.
                onBackPressed();
            }
        });


        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {


            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {

                // First entry is stored, second entry must match it to enable saving
                if (!hasFirstEntry){
                    // patternToString turns the dot list into a string, so the two drawings can be
                    // compared with equals.
                    firstPattern = PatternLockUtils.patternToString(patternLockView, pattern);
                    hasFirstEntry = true;
                    patternText.setText("Confirm Pattern");
                    // Clearing the grid lets the same view take the confirmation drawing.
                    patternLockView.clearPattern();
                } else if(firstPattern.equals(PatternLockUtils.patternToString(patternLockView, pattern))){
                    // Reached only when the second drawing converts to the same string as
                    // firstPattern.
                    confirmedPattern = PatternLockUtils.patternToString(patternLockView, pattern);
                    patternText.setVisibility(View.GONE);
                    setButton.setAlpha(1f);
                    setButton.setEnabled(true);

                }else {
                    // firstPattern is kept, so each later drawing is checked against the same
                    // first entry.
                    Toast.makeText(activity,"Pattern Does't Not Match try again", Toast.LENGTH_LONG).show();
                    patternLockView.clearPattern();
                }
            }

            @Override
            public void onCleared() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {

            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // vaultMode equal to "yes" in any letter case selects the "Pattern", "Pin" and
                // "finger" files; any other value selects the "_folder" files.
                if (mixSecurePlayerActivity.vaultMode.equalsIgnoreCase("yes")) {
                    prefs = getSharedPreferences("Pattern", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("Pattern", confirmedPattern);
                    // commit writes synchronously, so the pattern is stored before finish() closes
                    // the screen.
                    editor.commit();

                    prefs = getSharedPreferences("Pin", Context.MODE_PRIVATE);
                    editor = prefs.edit();
                    // Emptying the PIN and fingerprint values leaves the pattern as the only lock
                    // recorded for this mode.
                    editor.putString("Pin", "");
                    editor.commit();

                    editor = getSharedPreferences("finger", Context.MODE_PRIVATE).edit();
                    editor.putString("finger", "");
                    editor.commit();
                }
               else
                {
                    // The file names gain "_folder" but the keys inside stay "Pattern", "Pin" and
                    // "finger", so this lock is kept apart from the one written in the branch
                    // above.
                    SharedPreferences.Editor editor = getSharedPreferences("Pattern_folder", Context.MODE_PRIVATE).edit();
                    editor.putString("Pattern", confirmedPattern);
                    editor.commit();

                    editor = getSharedPreferences("Pin_folder", Context.MODE_PRIVATE).edit();
                    editor.putString("Pin", "");
                    editor.commit();

                    editor = getSharedPreferences("finger_folder", Context.MODE_PRIVATE).edit();
                    editor.putString("finger", "");
                    editor.commit();

                }

                Toast.makeText(activity,"Pattern Set Successfully", Toast.LENGTH_LONG).show();
                // The screen closes only after all three commits have run.
                finish();
            }
        });

    }

}
