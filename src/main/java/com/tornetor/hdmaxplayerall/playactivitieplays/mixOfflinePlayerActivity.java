/*
 * Full-screen player for one media source whose URL and title come from the url and name extras of
 * the launching Intent. Whether playback starts at once depends on the autoPlay preference. The
 * player's orientation callbacks add or clear the no-limits layout flag. The player pauses in
 * onPause or onStop depending on API level, resumes in onResume and is released in onDestroy.
 */
package com.tornetor.hdmaxplayerall.playactivitieplays;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.jarvanmo.exoplayerview.media.SimpleMediaSource;
import com.jarvanmo.exoplayerview.ui.ExoVideoPlaybackControlView;
import com.jarvanmo.exoplayerview.ui.ExoVideoView;
import com.tornetor.hdmaxplayerall.R;

public class mixOfflinePlayerActivity extends AppCompatActivity {
    private ExoVideoView playerView;

    /**
     * Writes the window's current attributes back unchanged, then adds FLAG_LAYOUT_NO_LIMITS so
     * the window can extend past the screen decorations in landscape.
     */
    private void addFullscreenFlag() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        Window win = getWindow();
        win.setAttributes(attrs);
        win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Undoes addFullscreenFlag when the player turns back to portrait.
     */
    private void clearFullscreenFlag() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        Window win = getWindow();
        win.setAttributes(attrs);
        win.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏设置
        setContentView(R.layout.mix_videoplay);
        getSupportActionBar().hide();
        playerView = findViewById(R.id.videoView);

        // The player starts in the layout that matches the device's current orientation.
        boolean isPortrait =
                this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        playerView.setPortrait(isPortrait);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("name");
        SimpleMediaSource item = new SimpleMediaSource(url);
        item.setDisplayName(title);
        playerView.setResizeMode(0);
        // Reads the key autoPlay from the file autoPlay; when nothing is stored it counts as true.
        // A stored false picks the two-argument play call with false.
        SharedPreferences preferences = getSharedPreferences("autoPlay", Context.MODE_PRIVATE);
        boolean autoPlay = preferences.getBoolean("autoPlay", true);
        if (autoPlay) {
            playerView.play(item);
        } else {
            playerView.play(item, false);
        }

        playerView.setOrientationListener(new ExoVideoPlaybackControlView.OrientationListener() {
            @Override
            public void onOrientationChange(int requestedOrientation) {
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    addFullscreenFlag();
                } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    clearFullscreenFlag();
                }

            }
        });


        playerView.setBackListener(new ExoVideoPlaybackControlView.ExoClickListener() {
            @Override
            public boolean onClick(View v, boolean isPortrait) {
                // Back from the controls finishes the screen only in portrait; in landscape this
                // listener does nothing and returns false.
                if (isPortrait) {
                    finish();
                }
                return false;
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playerView.releasePlayer();
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to the player view first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The view's return value decides whether the key counts as handled; all other keys
            // get the default handling.
            return playerView.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Up to API 23 the player pauses here; from API 24 it pauses in onStop.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            playerView.pause();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs every time the screen returns to the foreground, including the first time, right
        // after onCreate.
        playerView.resume();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Runs only on API 24 and above: the player pauses, and onResume plays it again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            playerView.pause();
        }
    }

}
