/*
 * Drives the local-video screens of the main activity under Robolectric, using the hoststubs
 * helpers to launch it with sample files under external storage and to wait for lists that fill
 * asynchronously. Most checks read the rows a RecyclerView shows through names, which forces a
 * layout first. Popup-menu choices go through pick, which calls the menu's click listener
 * directly. Sorting, searching, view toggles, folder hiding behind pattern and PIN locks, the
 * offline player's lifecycle and the scanner's grouping are each checked end to end. Files and
 * preferences are changed in place, so later steps in a test see what earlier steps left behind.
 */
package com.tornetor.hdmaxplayerall;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.tornetor.hdmaxplayerall.adapter.FolderAdapter;
import com.tornetor.hdmaxplayerall.adapter.FolderGridAdapter;
import com.tornetor.hdmaxplayerall.adapter.VideoGridAdapter;
import com.tornetor.hdmaxplayerall.model.FolderItem;
import com.tornetor.hdmaxplayerall.scanner.VideoScanner;
import com.tornetor.hdmaxplayerall.playactivitieplays.mixMainAcitivity;
import com.tornetor.hdmaxplayerall.playactivitieplays.mixOfflinePlayerActivity;

import hoststubs.Host;
import hoststubs.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalVideosTest {
    @Test
    public void folderListTogglesSearchesSortsShowsAllVideosAndSelects() throws Exception {
        // Launch yields the main activity with two videos under Movies and one under DCIM/Camera,
        // as the first assertion and the paths below show.
        Activity main = Host.launch(false);
        View home = main.findViewById(R.id.flHome);
        RecyclerView rv = home.findViewById(R.id.rvFolder);
        assertTrue(Host.texts(rv).containsAll(Arrays.asList("Movies", "2 Videos", "Camera", "1 Videos")));
        // each order its own result: holiday oldest and largest, party smallest, clip newest
        age("Movies/holiday.mp4", 3, 5000);
        age("Movies/party.mp4", 2, 1000);
        age("DCIM/Camera/clip.mp4", 1, 3000);
        // Names descending put M before C, so Movies leads.
        pick(home, R.id.ivSort, R.id.sort_name_dsc);
        await(rv, "Movies", "Camera");
        // The toggle swaps the folder list for a three-column grid adapter.
        home.findViewById(R.id.ivView).performClick();
        assertTrue(rv.getAdapter() instanceof FolderGridAdapter);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // Search ignores case: CAM finds Camera.
        home.findViewById(R.id.ivSearch).performClick();
        ((EditText) home.findViewById(R.id.edtSearch)).setText("CAM");
        await(rv, "Camera");
        home.findViewById(R.id.ivClose).performClick();
        await(rv, "Movies", "Camera");
        // A second tap returns to the list form before the switch to all videos.
        home.findViewById(R.id.ivView).performClick();

        // meVideo lists every video, and the descending name order chosen earlier still holds:
        // party, holiday, clip.
        pick(home, R.id.ivMenu, R.id.meVideo);
        await(rv, "party.mp4", "holiday.mp4", "clip.mp4");
        pick(home, R.id.ivSort, R.id.sort_name_asc);
        await(rv, "clip.mp4", "holiday.mp4", "party.mp4");
        // Oldest first: holiday (3,000 s old), then party (2,000 s), then clip (1,000 s).
        pick(home, R.id.ivSort, R.id.sort_date_asc);
        await(rv, "holiday.mp4", "party.mp4", "clip.mp4");
        // Largest first, using the sizes set above: 5000, 3000 and 1000 bytes.
        pick(home, R.id.ivSort, R.id.sort_size_dsc);
        await(rv, "holiday.mp4", "clip.mp4", "party.mp4");
        pick(home, R.id.ivSort, R.id.sort_date_dsc);
        await(rv, "clip.mp4", "party.mp4", "holiday.mp4");
        ((EditText) home.findViewById(R.id.edtSearch)).setText("HOL");
        // The search box still filters in all-videos mode; emptying it next brings back all three
        // in date order.
        await(rv, "holiday.mp4");
        ((EditText) home.findViewById(R.id.edtSearch)).setText("");
        // The video grid has two columns, unlike the folder grid's three, and it keeps the
        // newest-first order.
        home.findViewById(R.id.ivView).performClick();
        assertTrue(rv.getAdapter() instanceof VideoGridAdapter);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        await(rv, "clip.mp4", "party.mp4", "holiday.mp4");

        // Back in folder mode, one tap gives the FolderAdapter list. With newest first still
        // chosen, Camera, which holds the newest clip, leads.
        pick(home, R.id.ivMenu, R.id.meAll);
        home.findViewById(R.id.ivView).performClick();
        await(rv, "Camera", "Movies");
        assertTrue(rv.getAdapter() instanceof FolderAdapter);
        // A long press enters selection mode; names lays the list out again so the rows are
        // rebound in that mode.
        rv.getChildAt(0).performLongClick();
        names(rv);
        View header = home.findViewById(R.id.rlHeader1);
        TextView count = home.findViewById(R.id.tvTotalFolder);
        assertEquals(View.VISIBLE, header.getVisibility());
        rv.getChildAt(1).performClick();
        // The counter reads selected over total: one of the two folders.
        assertEquals("1/2", count.getText().toString());
        // Dismiss leaves selection mode, which hides the header and, once the rows are laid out
        // again, each row's checkbox.
        home.findViewById(R.id.ivDismiss).performClick();
        names(rv);
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.chk).getVisibility());
    }

    @Test
    public void viewToggleTappedBeforeTheFirstScanEndsShowsTheGridOnceItEnds() {
        // Host.prepare is used here instead of launch because the executor must be swapped before
        // the activity's creation starts the scan.
        Host.prepare();
        // the first folder scan waits until the toggle has been tapped
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask the activity starts is parked in held instead of being run, so no scan
        // can end before the taps.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Activity main = Robolectric.buildActivity(mixMainAcitivity.class).setup().get();
        View home = main.findViewById(R.id.flHome);
        // Three taps, an odd count, leave grid mode selected; the grid must still appear once the
        // parked tasks run.
        home.findViewById(R.id.ivView).performClick();
        home.findViewById(R.id.ivView).performClick();
        home.findViewById(R.id.ivView).performClick();
        held.forEach(Runnable::run);
        RecyclerView rv = home.findViewById(R.id.rvFolder);
        shows(rv, "Movies", true);
        assertTrue(rv.getAdapter() instanceof FolderGridAdapter);
    }

    @Test
    public void hiddenFoldersLeaveTheListAndComeBackThroughTheFolderLock() {
        Activity main = Host.launch(false);
        View home = main.findViewById(R.id.flHome);
        RecyclerView rv = home.findViewById(R.id.rvFolder);
        // Camera's row is found by name because the folder order is not fixed here.
        View camera = rv.getChildAt(names(rv).indexOf("Camera"));
        // A long press starts selection mode; the tap after the layout then acts on the Camera row
        // in that mode.
        camera.performLongClick();
        names(rv);
        camera.performClick();
        pick(home, R.id.ivMenuHide, R.id.mehide);
        // The hidden folder is recorded in the folder preferences under the key hildeFolder.
        assertTrue(prefs("folder").getString("hildeFolder", "").contains("Camera"));
        await(rv, "Movies");
        // no folder lock: shown at once; hiding again renames the folder
        pick(home, R.id.ivMenu, R.id.mehide);
        shows(rv, "Camera", true);
        assertTrue(names(rv).contains("Movies"));
        pick(home, R.id.ivMenu, R.id.mehide);
        // The rename puts a dot in front of the directory name: DCIM/Camera becomes DCIM/.Camera.
        File shown = file("DCIM/Camera"), hidden = file("DCIM/.Camera");
        assertTrue(hidden.isDirectory() && !shown.exists());
        shows(rv, "Camera", false);

        // With a pattern of 012 stored, showing hidden folders first opens the pattern dialog.
        prefs("Pattern_folder").edit().putString("Pattern", "012").commit();
        pick(home, R.id.ivMenu, R.id.mehide);
        View pattern = Host.dialog().findViewById(R.id.patter_lock_view);
        // Dots 0, 3 and 6 run down the left column, not along the stored top row, so the folder
        // stays hidden.
        draw(pattern, 0, 3, 6);
        assertEquals("Wrong Pattern Try Again", ShadowToast.getTextOfLatestToast());
        assertTrue(hidden.exists());
        // Dots 0, 1 and 2 trace the top row and match 012, so the directory is renamed back and
        // the dialog closes.
        draw(pattern, 0, 1, 2);
        assertTrue(shown.isDirectory() && Host.dialog() == null);
        shows(rv, "Camera", true);

        pick(home, R.id.ivMenu, R.id.mehide);
        // Clearing the pattern and storing a PIN makes the lock a PIN pad; a wrong PIN shows the
        // same toast text as a wrong pattern.
        prefs("Pattern_folder").edit().clear().commit();
        prefs("Pin_folder").edit().putString("Pin", "1234").commit();
        pick(home, R.id.ivMenu, R.id.mehide);
        View pin = Host.dialog().findViewById(R.id.pin_lock_view);
        // Resets the toast record so the next assertion sees only the new toast, whose text is
        // identical to the earlier one.
        ShadowToast.reset();
        type(pin, "1111");
        assertEquals("Wrong Pattern Try Again", ShadowToast.getTextOfLatestToast());
        assertTrue(hidden.exists());
        type(pin, "1234");
        assertTrue(shown.isDirectory() && Host.dialog() == null);

        // the Settings switch "hidden" shows them on the next load
        pick(home, R.id.ivMenu, R.id.mehide);
        assertTrue(hidden.exists());
        BottomNavigationViewEx bar = main.findViewById(R.id.bnve_no_animation_shifting_mode);
        // Bar item 2 opens Settings; the test waits for the switch to appear before clicking it.
        bar.setCurrentItem(2);
        assertTrue(Host.settle(() -> main.findViewById(R.id.swHidden) != null, 5000));
        main.findViewById(R.id.swHidden).performClick();
        // Back on the home item, the reload alone brings DCIM/Camera back, with no lock dialog
        // involved.
        bar.setCurrentItem(0);
        assertTrue(Host.settle(shown::isDirectory, 5000));
        pick(home, R.id.ivMenu, R.id.meAll);
        // The folder list is looked up again instead of reusing rv after the page switch.
        RecyclerView again = main.findViewById(R.id.rvFolder);
        shows(again, "Camera", true);
    }

    @Test
    public void folderRowOpensItsVideosWithViewSearchBackAndThePlayer() throws Exception {
        Activity main = Host.launch(false);
        RecyclerView rv = main.findViewById(R.id.rvFolder);
        // Aging holiday by 2,000 s makes party, left untouched, the newer file, so party leads the
        // folder's list.
        age("Movies/holiday.mp4", 2, 1000);
        rv.getChildAt(names(rv).indexOf("Movies")).performClick();
        // Tapping a folder replaces the home content with that folder's video list, whose
        // RecyclerView appears later.
        assertTrue(Host.settle(() -> main.findViewById(R.id.rvVideo) != null, 5000));
        // The folder's video list is the first child of flHome.
        View list = ((ViewGroup) main.findViewById(R.id.flHome)).getChildAt(0);
        RecyclerView videos = list.findViewById(R.id.rvVideo);
        assertEquals("Movies", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        await(videos, "party.mp4", "holiday.mp4");
        // The toggle gives a two-column grid, and the search and close that follow act on that
        // grid.
        list.findViewById(R.id.ivView).performClick();
        assertEquals(2, ((GridLayoutManager) videos.getLayoutManager()).getSpanCount());
        list.findViewById(R.id.ivSearch).performClick();
        ((EditText) list.findViewById(R.id.edtSearch)).setText("HOL");
        await(videos, "holiday.mp4");
        assertTrue(videos.getAdapter() instanceof VideoGridAdapter);
        list.findViewById(R.id.ivClose).performClick();
        // The view goes back to the list before its first row is tapped.
        list.findViewById(R.id.ivView).performClick();
        await(videos, "party.mp4", "holiday.mp4");
        videos.getChildAt(0).performClick();
        // The player is only recorded as started. Its intent carries the absolute path under url
        // and the file name under name.
        Intent play = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(mixOfflinePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file("Movies/party.mp4").getAbsolutePath(), play.getStringExtra("url"));
        assertEquals("party.mp4", play.getStringExtra("name"));
        // Back is sent as a key release to the list view itself, and the folder list then returns.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(Host.settle(() -> main.findViewById(R.id.rvFolder) != null, 5000));
        RecyclerView folders = main.findViewById(R.id.rvFolder);
        shows(folders, "Movies", true);
    }

    @Test
    public void offlinePlayerPlaysTheTappedVideoHonoursAutoPlayClosesOnBackAndReleases() {
        Activity main = Host.launch(false);
        View home = main.findViewById(R.id.flHome);
        RecyclerView rv = home.findViewById(R.id.rvFolder);
        // All-videos mode gives clip.mp4 a row of its own.
        pick(home, R.id.ivMenu, R.id.meVideo);
        shows(rv, "clip.mp4", true);
        rv.getChildAt(names(rv).indexOf("clip.mp4")).performClick();
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric records the started intent without launching it, so the intent is replayed
        // into a new player activity.
        ActivityController<mixOfflinePlayerActivity> player = Robolectric.buildActivity(mixOfflinePlayerActivity.class, intent).setup();
        // The VideoView is the first child of the videoView container.
        ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) player.get().findViewById(R.id.videoView)).getChildAt(0));
        assertEquals(file("DCIM/Camera/clip.mp4").getAbsolutePath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(Host.texts(player.get().getWindow().getDecorView()).contains("clip.mp4"));
        // hidden, it pauses; shown again, it plays on
        player.pause().stop();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        player.restart().resume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The player finishes on the press of back, not on its release.
        player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.get().isFinishing());
        // Driving the lifecycle on to destroy stops playback.
        player.pause().stop().destroy();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());

        // With autoPlay off, the same intent still loads the path but leaves the video not
        // playing.
        prefs("autoPlay").edit().putBoolean("autoPlay", false).commit();
        player = Robolectric.buildActivity(mixOfflinePlayerActivity.class, intent).setup();
        VideoView paused = (VideoView) ((ViewGroup) player.get().findViewById(R.id.videoView)).getChildAt(0);
        assertEquals(file("DCIM/Camera/clip.mp4").getAbsolutePath(), shadowOf(paused).getVideoPath());
        assertFalse(paused.isPlaying());
    }

    @Test
    public void scannerGroupsVideosIntoFoldersByFolderNameAndClosesItsCursors() {
        // Registers KeptCursors under the authority media so the scanner's queries reach it and
        // each returned cursor is kept.
        Robolectric.setupContentProvider(KeptCursors.class, "media");
        VideoScanner scanner = new VideoScanner(RuntimeEnvironment.getApplication());
        // With no files yet, there are no folders.
        assertTrue(scanner.getFolders().isEmpty());
        // Five files in three parent directories, two of which are named Movies.
        for (String name : new String[]{"a/Movies/a.mp4", "a/Movies/b.mkv", "b/Movies/c.avi", "c/Clips/d.mp4", "c/Clips/e.MP4"}) {
            Host.sampleVideo(file(name), 5);
        }
        // loadVideos(0) yields four of the five files.
        assertEquals(4, scanner.loadVideos(0).size());
        List<FolderItem> folders = scanner.getFolders();
        // Folders are grouped by directory name, not by path: a/Movies and b/Movies merge into one
        // entry of three videos, listed first.
        assertEquals(2, folders.size());
        assertEquals("Movies", folders.get(0).getPath());
        // getPath holds the folder name and getName holds the absolute path of the first Movies
        // directory.
        assertEquals(file("a/Movies").getAbsolutePath(), folders.get(0).getName());
        assertEquals(3, folders.get(0).getVideoCount());
        assertEquals("Clips", folders.get(1).getPath());
        // Clips counts one video in the grouped list, while loading its directory by absolute path
        // returns both of its files.
        assertEquals(1, folders.get(1).getVideoCount());
        assertEquals(2, scanner.loadVideosInFolder(file("c/Clips").getAbsolutePath()).size());
        // Exactly two queries reached the provider, one per load call, and both cursors are
        // closed, so getFolders opened none of its own.
        assertEquals(2, KeptCursors.cursors.size());
        assertTrue(KeptCursors.cursors.stream().allMatch(Cursor::isClosed));
    }

    /** The MediaStore stand-in, keeping each cursor it answers with. */
    public static class KeptCursors extends MediaStoreProvider {
        /**
         * The list is static, so it outlives provider instances and the test can read it directly.
         * Nothing here ever clears it.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    /**
     * All sample paths resolve under the external storage root.
     */
    private static File file(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** Sets a sample file's age in thousands of seconds and its size. */
    private static void age(String path, int ago, int size) throws Exception {
        File f = file(path);
        // setLength grows or cuts the file to exactly size bytes.
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(size);
        }
        // For example, ago 3 subtracts 3,000,000 ms, which is fifty minutes before now.
        f.setLastModified(System.currentTimeMillis() - ago * 1000_000L);
    }

    private static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Draws through the given dots of a pattern view. */
    private static void draw(View view, int... dots) {
        // A 300 by 300 layout gives each cell of the 3 by 3 grid 100 px, with dot centres at 50,
        // 150 and 250.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        // Sends one event per dot plus one more: DOWN on the first dot, MOVE on each later dot,
        // and UP on the last dot, which the index clamp supplies again. For 0, 1, 2 this is DOWN
        // (50,50), MOVE (150,50), MOVE (250,50), UP (250,50).
        for (int i = 0; i <= dots.length; i++) {
            int d = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Dot d sits in column d % 3 and row d / 3, so dot 3 is at (50, 150).
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, d % 3 * 100 + 50, d / 3 * 100 + 50, 0));
        }
        Host.settle(() -> true, 0);
    }

    /** Taps the digit keys of a PIN view. */
    private static void type(View pin, String digits) {
        for (char c : digits.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            // Each key is found by its visible digit, and the first view with that text is the one
            // clicked.
            pin.findViewsWithText(keys, String.valueOf(c), View.FIND_VIEWS_WITH_TEXT);
            keys.get(0).performClick();
        }
        Host.settle(() -> true, 0);
    }

    /** Clicks a button that opens a popup menu and then the item. */
    private static void pick(View home, int button, int item) {
        home.findViewById(button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the menu's item, so no popup row is tapped through
        // the UI.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** The row names the list shows, once laid out. */
    private static List<String> names(RecyclerView rv) {
        // Measures and lays out at 1080 by 1800 so the adapter's rows are bound as children. Only
        // those children are read, so rows beyond that height would be missed.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1800);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return out;
    }

    private static void shows(RecyclerView rv, String name, boolean shown) {
        // The name serves as the failure message, and settle's result is asserted, so a timeout
        // fails here.
        assertTrue(name, Host.settle(() -> names(rv).contains(name) == shown, 5000));
    }

    private static void await(RecyclerView rv, String... names) {
        List<String> want = Arrays.asList(names);
        // settle's result is ignored and the assertion repeated, so a timeout fails with both the
        // wanted and the actual lists shown.
        Host.settle(() -> names(rv).equals(want), 5000);
        assertEquals(want, names(rv));
    }
}
