// Stands in for the device that hosts the app: it starts the video server stand-in, registers
// the MediaStore stand-in, puts sample videos in external storage, grants the permission dialog as
// a user would, runs the main looper, builds each activity the app starts and reads its screen.
package hoststubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornetor.hdmaxplayerall.playactivitieplays.mixSplashScreenAcitivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    /** Sample videos: folder, file name, length in seconds. */
    private static final Object[][] SAMPLES = {
            {"Movies", "holiday.mp4", 45}, {"Movies", "party.mp4", 3725}, {"DCIM/Camera", "clip.mp4", 75}};

    private Host() {
    }

    /** The host's part before the launcher starts. */
    public static void prepare() {
        VideoServer.start();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File root = Environment.getExternalStorageDirectory();
        for (Object[] s : SAMPLES) {
            sampleVideo(new File(root, s[0] + "/" + s[1]), (Integer) s[2]);
        }
    }

    /** Writes a small MP4 file whose header gives the length. */
    public static File sampleVideo(File file, int seconds) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(VideoServer.sampleVideo(seconds * 1000L, 640, 360, 4096));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** Runs the main looper, in step with the app's own threads, until the condition holds. */
    public static boolean settle(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets the main looper's clock run on, for the app's delayed posts. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Builds the activity the app started last on a parcelled copy of its intent, as the platform does, or null when it started none. */
    public static Activity follow() {
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Answers the permission dialog the activity shows, granting all, as a user would. */
    public static boolean grant(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) return false;
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /**
     * The start as a new user sees it: the splash waits 3 s and fetches the config, the
     * permission dialog is granted, and the main screen comes up with the folders loaded. Each
     * screen reached is printed when print is set. Returns the main screen, or the last screen
     * reached.
     */
    public static Activity launch(boolean print) {
        prepare();
        Activity splash = Robolectric.buildActivity(mixSplashScreenAcitivity.class).setup().get();
        show(splash, print);
        // The main looper's clock here moves only when it is advanced, unlike a device's clock, so
        // the splash's 3 s delay passes at once.
        advance(3000);
        settle(() -> splash.isFinishing() || shadowOf(splash).getLastRequestedPermission() != null
                || dialog() != null, 10000);
        if (dialog() != null) {
            show(splash, print);
            return splash;
        }
        // Every requested permission is granted at once, whereas on a device the user sees the
        // dialog and may deny some.
        grant(splash);
        Activity main = follow();
        if (main == null) return splash;
        settle(() -> texts(main.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith(" Videos")), 10000);
        show(main, print);
        return main;
    }

    /** Prints the activity and the texts visible on it and on a dialog over it. */
    public static void show(Activity activity, boolean print) {
        if (!print) return;
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.println(texts(activity.getWindow().getDecorView()));
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
        }
    }

    /** The visible texts under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The dialog shown last, while it shows. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
