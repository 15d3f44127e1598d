/*
 * Robolectric tests that drive the main screen, its settings tab and the exit screen through real
 * views. The hoststubs Host helper launches, waits (settle), follows started activities, finds
 * dialogs and collects visible texts, and VideoServer records what the app reports and fetches.
 * Each test starts main with Host.launch(false), switches tabs through the bottom bar and reads
 * intents from the shadow application. next() consumes those intents one at a time, so assertions
 * must follow the order the app starts them. exitScreen expects back on main to ask for the exit
 * screen with request code 100, and builds it from that very intent.
 */
package com.tornetor.hdmaxplayerall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.tornetor.hdmaxplayerall.folder.FolderFragment;
import com.tornetor.hdmaxplayerall.folder.SettingsFragment;
import com.tornetor.hdmaxplayerall.fragments.TabsFragment;
import com.tornetor.hdmaxplayerall.playactivitieplays.mixExitActivity;
import com.tornetor.hdmaxplayerall.playactivitieplays.mixMainAcitivity;
import com.tornetor.hdmaxplayerall.playactivitieplays.mixOfflinePlayerActivity;
import com.tornetor.hdmaxplayerall.playactivitieplays.mixSecurePlayerActivity;
import com.tornetor.hdmaxplayerall.util.AppConfig;

import hoststubs.Host;
import hoststubs.VideoServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsExitTest {

    @Test
    public void mainScreenSwapsTabsReportsTheInstallOnceAndBackAsksTheExitScreen() {
        // Clearing the recorded installs makes the once-only check count only this test's reports.
        VideoServer.reset();
        Activity main = Host.launch(false);
        String pkg = main.getPackageName();
        // The install report is sent in the background, so the test waits up to 5 s for it.
        assertTrue(Host.settle(() -> !VideoServer.installs().isEmpty(), 5000));
        tab(main, 1, TabsFragment.class);
        tab(main, 2, SettingsFragment.class);
        tab(main, 0, FolderFragment.class);
        // a later launch does not report again
        Robolectric.buildActivity(mixMainAcitivity.class).setup();
        // A condition that never holds makes settle run the full second, giving the second launch
        // time to report if it would.
        Host.settle(() -> false, 1000);
        assertEquals(Collections.singletonList(pkg), VideoServer.installs());

        // tvNo closes the exit screen with whatever result it set. Passing that result back must
        // leave main open, and only RESULT_OK makes main finish.
        Activity exit = exitScreen(main);
        exit.findViewById(R.id.tvNo).performClick();
        assertTrue(exit.isFinishing());
        ShadowActivity back = shadowOf(main);
        // receiveResult hands the result to main's onActivityResult as the platform would after
        // the exit screen closes.
        back.receiveResult(new Intent(main, mixExitActivity.class), shadowOf(exit).getResultCode(), null);
        assertFalse(main.isFinishing());
        back.receiveResult(new Intent(main, mixExitActivity.class), Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsSwitchesPersistAndAreObeyedAndTheLinksOpen() {
        Activity main = Host.launch(false);
        Context app = main.getApplicationContext();
        View s = tab(main, 2, SettingsFragment.class).getView();
        assertTrue(Host.texts(s).contains("Version 1.0"));
        // The ids and preference entries are paired by index, each entry written as "file/key".
        int[] ids = {R.id.swHidden, R.id.swAutomatically, R.id.swBrightness, R.id.swDuration, R.id.swTotalCount};
        String[] prefs = {"Hidden/hidden", "autoPlay/autoPlay", "control/control", "duration/duration", "total/total"};
        for (int i = 0; i < ids.length; i++) {
            Switch sw = s.findViewById(ids[i]);
            sw.performClick();
            String[] p = prefs[i].split("/");
            // After one click, Hidden must store true and the other four must store false. The
            // default passed is the opposite of the expected value, so a missing write fails the
            // assertion.
            assertEquals(prefs[i], i == 0, app.getSharedPreferences(p[0], 0).getBoolean(p[1], i != 0));
        }

        s.findViewById(R.id.lyPrivacyPilicy).performClick();
        // Each link card starts an intent at once, and next() takes them in click order.
        assertEquals(AppConfig.privacyPolicy, next().getDataString());
        s.findViewById(R.id.lyRateus).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
        s.findViewById(R.id.lyShare).performClick();
        // Share starts a chooser, and the text sent is inside the chooser's EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
        s.findViewById(R.id.cvLockWholeapp).performClick();
        Intent lock = next();
        assertEquals(mixSecurePlayerActivity.class.getName(), lock.getComponent().getClassName());
        // Both lock cards open the same lock screen, told apart by the "all" extra: yes for the
        // whole app, no for the folder lock.
        assertEquals("yes", lock.getStringExtra("all"));
        s.findViewById(R.id.cvFolderLock).performClick();
        assertEquals("no", next().getStringExtra("all"));

        // the readers: counts, durations and auto play are off
        View folders = tab(main, 0, FolderFragment.class).getView();
        // The folder scan is asynchronous, so the test waits for the "Movies" folder to appear.
        assertTrue(Host.settle(() -> Host.texts(folders).contains("Movies"), 10000));
        // The total count switch was turned off, so no folder label ends in " Videos".
        assertFalse(Host.texts(folders).toString(), Host.texts(folders).stream().anyMatch(t -> t.endsWith(" Videos")));
        click(folders, "Movies");
        // Opening a folder replaces the content of flHome with the video list.
        View videos = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.flHome).getView();
        assertTrue(Host.settle(() -> videos != null && Host.texts(videos).stream().anyMatch(t -> t.startsWith("holiday")), 10000));
        // The duration switch was turned off, so no text carries the colon of the duration format.
        assertFalse(Host.texts(videos).toString(), Host.texts(videos).stream().anyMatch(t -> t.contains(":")));
        click(videos, Host.texts(videos).stream().filter(t -> t.startsWith("holiday")).findFirst().get());
        // Host.follow builds the activity the click started.
        Activity player = Host.follow();
        assertTrue(player instanceof mixOfflinePlayerActivity);
        // videoView is a container, and the VideoView is its first child.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(R.id.videoView)).getChildAt(0);
        // Auto play was turned off, so the video has not started.
        assertFalse(video.isPlaying());
    }

    @Test
    public void exitScreenShowsTheServersAppsAndRates() throws Exception {
        Activity main = Host.launch(false);
        String pkg = main.getPackageName();
        Activity exit = exitScreen(main);
        View root = exit.getWindow().getDecorView();
        List<String> shown = Arrays.asList("Pocket Notes", "Install", "More Apps", "Pocket Notes", "Sky Weather");
        // The exit screen fills in from the VideoServer app list. The test waits until the first
        // five texts in view order are the expected ones.
        assertTrue(Host.settle(() -> Host.texts(root).size() > 5 && Host.texts(root).subList(0, 5).equals(shown), 10000));
        RecyclerView list = exit.findViewById(R.id.recyclerview1);
        assertEquals(5, list.getAdapter().getItemCount());
        // The aarea view opens the store page of the notes package.
        exit.findViewById(R.id.aarea).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes", next().getDataString());
        View row = list.getChildAt(1);
        // A down and an up at the centre of row 1, 50 ms apart, make a tap the list itself
        // receives. The row's own package, weather, must open.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.weather", next().getDataString());
        // a row without its package is left out, so each row keeps its own page
        ((mixExitActivity) exit).showAppList(new JSONArray("[{\"appsname\":\"No Package\"}]"));
        // The five rows from the server stay as they were.
        assertEquals(5, list.getAdapter().getItemCount());
        exit.onBackPressed();
        // Back on the exit screen is ignored, so it stays open.
        assertFalse(exit.isFinishing());

        exit.findViewById(R.id.tvYes).performClick();
        // tvYes opens the rating dialog instead of closing.
        Dialog rate = Host.dialog();
        RatingBar stars = rate.findViewById(R.id.ratingBar);
        // Three stars only shows a thank-you toast, while four stars opens the app's store page.
        stars.setRating(3);
        assertEquals("Thank You..", ShadowToast.getTextOfLatestToast());
        stars.setRating(4);
        assertEquals("market://details?id=" + pkg, next().getDataString());
        // Cancel closes the exit screen with RESULT_CANCELED, which by the first test leaves main
        // open.
        rate.findViewById(R.id.btnCancle).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());

        exit = exitScreen(main);
        exit.findViewById(R.id.tvYes).performClick();
        // On a fresh exit screen, btnExit in the same dialog also closes it.
        Host.dialog().findViewById(R.id.btnExit).performClick();
        assertTrue(exit.isFinishing());
    }

    /** Taps the bottom bar item and returns the fragment it puts in flHome. */
    private static Fragment tab(Activity main, int item, Class<? extends Fragment> type) {
        ((BottomNavigationViewEx) main.findViewById(R.id.bnve_no_animation_shifting_mode)).setCurrentItem(item);
        // The fragment swap may not happen at once. settle waits up to 5 s for flHome to hold an
        // instance of the wanted type, and the test fails otherwise.
        assertTrue(Host.settle(() -> type.isInstance(home(main)), 5000));
        return home(main);
    }

    private static Fragment home(Activity main) {
        // flHome is the single container shared by every tab and by the video list.
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.flHome);
    }

    /** Presses back on the main screen and builds the exit screen it asks for. */
    private static Activity exitScreen(Activity main) {
        // Back must not finish main; it must ask for the exit screen with request code 100.
        main.onBackPressed();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, asked.requestCode);
        assertEquals(mixExitActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Building from the asked intent gives the exit screen the same extras main sent.
        return Robolectric.buildActivity(mixExitActivity.class, asked.intent).setup().get();
    }

    private static Intent next() {
        // Pops the oldest unread intent started anywhere in the application, and fails the test if
        // none was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Clicks the view that listens for clicks around the text. */
    private static void click(View root, String text) {
        // Walks up the parents until one has a click listener, since the text view itself may not
        // be the clickable one.
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // A short settle lets the work started by the click run before the caller looks.
        Host.settle(() -> false, 200);
    }

    private static View find(View view, String text) {
        // Depth-first search for the first TextView whose whole text equals the given text;
        // returns null if none matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
