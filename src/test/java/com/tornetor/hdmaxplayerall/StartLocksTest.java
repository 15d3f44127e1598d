/*
 * Robolectric tests of the launch path and the lock features. They cover the splash screen's
 * config fetch, permission requests and interstitial; the pattern, PIN and fingerprint locks asked
 * at launch; and setting, checking and removing locks from the settings cards. Each lock kind
 * lives in a SharedPreferences file named after it, under a key of the same name, which prefs and
 * store read and write directly. The folder lock keeps its pattern in a separate "Pattern_folder"
 * file. draw sends touches across a 3 by 3 dot grid, enter clicks PIN key buttons by label, and
 * next reports which activity the app started. Lock values persist between steps of a test, so
 * each step clears the lock it no longer wants.
 */
package com.tornetor.hdmaxplayerall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.pinlockview.PinLockView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.tornetor.hdmaxplayerall.playactivitieplays.mixMainAcitivity;
import com.tornetor.hdmaxplayerall.playactivitieplays.mixPatternActivity;
import com.tornetor.hdmaxplayerall.playactivitieplays.mixPinActivity;
import com.tornetor.hdmaxplayerall.playactivitieplays.mixSecurePlayerActivity;
import com.tornetor.hdmaxplayerall.playactivitieplays.mixSplashScreenAcitivity;
import com.tornetor.hdmaxplayerall.playactivitieplays.mixfingerPrintActivity;
import com.tornetor.hdmaxplayerall.util.AppConfig;

import hoststubs.Host;
import hoststubs.VideoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartLocksTest {

    @Test
    public void startGoesOnWhenTheServerFailsAsksAgainForRefusedPermissionsAndPassesTheInterstitial() {
        // serverUrl and isAdmob are static. They are changed for this test only and restored in
        // finally so later tests see the defaults.
        String url = AppConfig.serverUrl;
        // VideoServer has no such path, so the config fetch fails.
        AppConfig.serverUrl = "http://videos.example/missing.json";
        AppConfig.isAdmob = true;
        try {
            // The application class must be MyApplication so its startup work ran.
            assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
            Host.prepare();
            VideoServer.reset();
            Activity splash = splash();
            // VideoServer logs each request as "GET host path".
            assertTrue(VideoServer.requests().toString(), VideoServer.requests().contains("GET videos.example /missing.json"));
            // the server's 404 left the ads on; a refused permission is asked again
            String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
            // Clearing the started intents leaves next() with only what the permission answer
            // starts.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            ReflectionHelpers.setField(splash, "mHasCurrentPermissionsRequest", false); // answered, as the platform does
            // Request code 1 is answered with the first permission denied and the other two
            // granted.
            splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
            // The re-ask has no component, so next() returns the intent's text, which names the
            // permission request action.
            assertTrue(next().contains("REQUEST_PERMISSIONS"));
            // Once Host.grant answers the request, the splash finishes and main starts, passing
            // the interstitial that the ads left on.
            assertTrue(Host.grant(splash));
            assertTrue(splash.isFinishing());
            assertEquals(mixMainAcitivity.class.getName(), next());
            // refused four times, the splash closes rather than wait with back disabled
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
            Activity refused = splash();
            for (int i = 0; i < 4; i++) {
                // For the first three refusals the splash stays open, and the fourth makes it
                // finish.
                assertFalse(refused.isFinishing());
                ReflectionHelpers.setField(refused, "mHasCurrentPermissionsRequest", false);
                refused.onRequestPermissionsResult(1, asked, new int[]{-1, -1, -1});
            }
            assertTrue(refused.isFinishing());
        } finally {
            AppConfig.serverUrl = url;
            AppConfig.isAdmob = false;
        }
    }

    @Test
    public void storedLocksAskAtLaunchAndOnlyTheRightEntryGoesOn() {
        Host.prepare();
        Context app = RuntimeEnvironment.getApplication();
        // The stored pattern is the dot ids in drawing order, using draw's numbering.
        store(app, "Pattern", "0124");
        Activity splash = splash();
        PatternLockView pattern = Host.dialog().findViewById(R.id.patter_lock_view);
        draw(pattern, 0, 1, 2);
        // Drawing only the first three dots is wrong and shows the toast.
        assertEquals("Wrong Pattern Try Again", ShadowToast.getTextOfLatestToast());
        // No permission was requested, so the lock is asked before permissions.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        draw(pattern, 0, 1, 2, 4);
        // The right pattern closes the lock dialog.
        assertNull(Host.dialog());
        assertTrue(Host.grant(splash));
        assertEquals(mixMainAcitivity.class.getName(), next());

        // the permissions are granted now: the right entry opens the main screen
        store(app, "Pattern", "");
        store(app, "Pin", "2580");
        // Resetting the toasts ensures the next toast checked comes from this step.
        ShadowToast.reset();
        splash();
        PinLockView pin = Host.dialog().findViewById(R.id.pin_lock_view);
        enter(pin, "1111");
        // A wrong PIN shows the same message text as a wrong pattern, and starts nothing.
        assertEquals("Wrong Pattern Try Again", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        enter(pin, "2580");
        assertEquals(mixMainAcitivity.class.getName(), next());

        store(app, "Pin", "");
        // A stored "yes" plus detected hardware and enrolled prints leads to the fingerprint
        // dialog.
        store(app, "finger", "yes");
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setHasEnrolledFingerprints(true);
        splash();
        assertNotNull(Host.dialog().findViewById(R.id.tvCancel));
        assertNull(next());
        // A successful scan closes the dialog and opens the main screen.
        reader.authenticationSucceeds();
        assertNull(Host.dialog());
        assertEquals(mixMainAcitivity.class.getName(), next());
    }

    @Test
    public void locksAreSetTwiceVerifiedAndRemovedInTheirOwnStore() {
        Activity main = Host.launch(false);
        Context app = main.getApplicationContext();
        Activity secure = lockScreen(main, R.id.cvLockWholeapp);
        secure.findViewById(R.id.cvPattern).performClick();
        Activity set = Host.follow();
        assertTrue(set instanceof mixPatternActivity);
        PatternLockView view = set.findViewById(R.id.patter_lock_view);
        Button btn = set.findViewById(R.id.btnSet);
        draw(view, 0, 4, 8);
        // A second draw that differs from the first shows the mismatch toast and keeps btnSet
        // disabled.
        draw(view, 2, 4, 6);
        assertEquals("Pattern Does't Not Match try again", ShadowToast.getTextOfLatestToast());
        assertFalse(btn.isEnabled());
        // A repeat of the first pattern enables the button.
        draw(view, 0, 4, 8);
        btn.performClick();
        // The saved value is the dot ids concatenated in drawing order: 0, 4, 8 gives "048".
        assertEquals("048", prefs(app, "Pattern"));
        assertTrue(set.isFinishing());

        // a PIN replaces the pattern only after the pattern is drawn again
        secure.findViewById(R.id.cvPin).performClick();
        // Switching to a PIN first asks for the stored pattern in a dialog, and only then opens
        // the PIN setup.
        draw(Host.dialog().findViewById(R.id.patter_lock_view), 0, 4, 8);
        set = Host.follow();
        assertTrue(set instanceof mixPinActivity);
        PinLockView pin = set.findViewById(R.id.pin_lock_view);
        btn = set.findViewById(R.id.btnSet);
        enter(pin, "1234");
        enter(pin, "4321");
        assertEquals("Pin Does't Not Match try again", ShadowToast.getTextOfLatestToast());
        assertFalse(btn.isEnabled());
        enter(pin, "1234");
        btn.performClick();
        assertEquals("1234", prefs(app, "Pin"));
        // Saving the PIN empties the pattern, so one whole-app lock is stored at a time.
        assertEquals("", prefs(app, "Pattern"));

        secure = lockScreen(main, R.id.cvLockWholeapp);
        View remove = secure.findViewById(R.id.cvUnLock);
        // The remove card is shown because a lock is stored.
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        pin = Host.dialog().findViewById(R.id.pin_lock_view);
        enter(pin, "9999");
        assertEquals("Wrong Pattern Try Again", ShadowToast.getTextOfLatestToast());
        // The right PIN clears it and hides the card.
        enter(pin, "1234");
        assertEquals("Unlock (Remove Lock) Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs(app, "Pin"));
        assertEquals(View.GONE, remove.getVisibility());

        // the folder lock has its own store
        store(app, "Pin", "1234");
        secure = lockScreen(main, R.id.cvFolderLock);
        assertEquals(View.GONE, secure.findViewById(R.id.cvUnLock).getVisibility());
        secure.findViewById(R.id.cvPattern).performClick();
        set = Host.follow();
        draw(set.findViewById(R.id.patter_lock_view), 6, 7, 8);
        draw(set.findViewById(R.id.patter_lock_view), 6, 7, 8);
        set.findViewById(R.id.btnSet).performClick();
        // The folder pattern goes to "Pattern_folder" under the key "Pattern", and the whole-app
        // PIN is left alone.
        assertEquals("678", app.getSharedPreferences("Pattern_folder", 0).getString("Pattern", ""));
        assertEquals("1234", prefs(app, "Pin"));
    }

    @Test
    public void fingerprintLockTellsWhatIsMissingAndStoresItsSuccess() {
        Activity main = Host.launch(false);
        Context app = main.getApplicationContext();
        Activity secure = lockScreen(main, R.id.cvLockWholeapp);
        // with no lock stored, the remove card leads to the fingerprint screen
        secure.findViewById(R.id.cvUnLock).performClick();
        assertEquals(mixfingerPrintActivity.class.getName(), next());
        // The screen is built separately because next() returns only its class name, and the
        // controller lets the test pause and resume it.
        ActivityController<mixfingerPrintActivity> c = Robolectric.buildActivity(mixfingerPrintActivity.class).setup();
        Activity finger = c.get();
        TextView message = finger.findViewById(R.id.tvMessage);
        View sensor = finger.findViewById(R.id.llFinger);
        // By default the shadow reports no fingerprint hardware, so the message says so and the
        // sensor stays hidden.
        assertTrue(message.getText().toString().startsWith("Your device does not have finger print scanner"));
        assertEquals(View.GONE, sensor.getVisibility());

        ShadowFingerprintManager reader = Shadow.extract(finger.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        // The sensor is made visible by hand to show that resume recomputes it. With hardware
        // present but no enrolled prints, it is hidden again and the message changes.
        sensor.setVisibility(View.VISIBLE);
        c.pause().resume();
        assertEquals("Scan your finger", message.getText().toString());
        assertEquals(View.GONE, sensor.getVisibility());
        // btnAdd opens the security settings where prints are enrolled.
        finger.findViewById(R.id.btnAdd).performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        reader.setHasEnrolledFingerprints(true);
        c.pause().resume();
        // A PIN is stored first to show that a fingerprint success replaces it.
        store(app, "Pin", "1234");
        reader.authenticationSucceeds();
        // After a scan succeeds, finger becomes "yes", the PIN is emptied, a toast confirms, and
        // the screen finishes.
        assertEquals("yes", prefs(app, "finger"));
        assertEquals("", prefs(app, "Pin"));
        assertEquals("Finger Print Set Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(finger.isFinishing());
    }

    private static String next() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns the started class name, the intent's text when it has no component, or null when
        // nothing was started.
        return i == null ? null : i.getComponent() == null ? i.toString() : i.getComponent().getClassName();
    }

    /** Builds the splash, lets its 3 s and the config fetch pass, up to the lock or the permission dialog. */
    private static Activity splash() {
        // Clearing the started intents lets callers check exactly what this launch starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity splash = Robolectric.buildActivity(mixSplashScreenAcitivity.class).setup().get();
        Host.advance(3000);
        // Not asserted: with permissions already granted and no lock stored, the splash goes
        // straight to main and neither condition ever holds.
        Host.settle(() -> Host.dialog() != null || shadowOf(splash).getLastRequestedPermission() != null, 10000);
        return splash;
    }

    /** Opens Settings from the bottom bar and taps a lock card; returns the lock screen. */
    private static Activity lockScreen(Activity main, int card) {
        ((BottomNavigationViewEx) main.findViewById(R.id.bnve_no_animation_shifting_mode)).setCurrentItem(2);
        // The settings tab loads after the bottom bar switch, so the test waits for the card to
        // exist.
        Host.settle(() -> main.findViewById(card) != null, 5000);
        main.findViewById(card).performClick();
        Activity secure = Host.follow();
        assertTrue(secure instanceof mixSecurePlayerActivity);
        return secure;
    }

    /** Draws through the dots with these ids (row * 3 + column). */
    private static void draw(PatternLockView view, int... ids) {
        // A view in a dialog may not be laid out yet and has width 0. Measuring and laying it out
        // at 300 by 300 gives the dots positions.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 300, 300);
        }
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ids.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Each touch hits the centre of its cell. Id 4 is column 1, row 1, so it lands at
            // (1.5w, 1.5h) = (150, 150).
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (ids[i] % 3 + .5f) * w, (ids[i] / 3 + .5f) * h, 0));
        }
        int last = ids[ids.length - 1];
        // The up event at the last dot ends the gesture, which is when the pattern is judged.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, (last % 3 + .5f) * w, (last / 3 + .5f) * h, 0));
    }

    /** Taps the PIN keys of these digits. */
    private static void enter(PinLockView view, String digits) {
        for (char d : digits.toCharArray()) {
            // Each digit is clicked through the Button whose label is that digit.
            key(view, String.valueOf(d)).performClick();
        }
    }

    private static View key(View view, String text) {
        // Depth-first search for the first Button whose label equals the text; returns null if
        // none matches.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = key(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String prefs(Context c, String name) {
        // File and key share the same name, and a missing value reads as "".
        return c.getSharedPreferences(name, 0).getString(name, "");
    }

    private static void store(Context c, String name, String value) {
        SharedPreferences.Editor e = c.getSharedPreferences(name, 0).edit();
        // commit writes synchronously, so the next activity built reads the new value.
        e.putString(name, value).commit();
    }
}
