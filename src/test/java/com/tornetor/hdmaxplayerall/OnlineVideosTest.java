/*
 * Exercises the online part of the main activity under Robolectric: the online page's tabs, the
 * two paged feeds, the pager player, favourites and downloaded videos. Every test starts from a
 * freshly launched main activity, with the static feed lists and page counters reset by
 * reflection. The local VideoServer's request log is also emptied, so pages reads only what the
 * test itself caused. Likes live as a JSON array under MyFave in the Like preferences, and
 * downloads are files in the Video Player directory of external storage; tests set up and check
 * both directly.
 */
package com.tornetor.hdmaxplayerall;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tornetor.hdmaxplayerall.model.RemoteVideo;
import com.tornetor.hdmaxplayerall.folder.FolderFragment;
import com.tornetor.hdmaxplayerall.fragments.FavoriteFragment;
import com.tornetor.hdmaxplayerall.fragments.HomeFragment;
import com.tornetor.hdmaxplayerall.fragments.LocalVideosFragment;
import com.tornetor.hdmaxplayerall.fragments.RandomVideoFragment;
import com.tornetor.hdmaxplayerall.fragments.TabsFragment;
import com.tornetor.hdmaxplayerall.fragments.VideoListFragment;
import com.tornetor.hdmaxplayerall.mixvideplayo.LocalVideoAdapter;
import com.tornetor.hdmaxplayerall.mixvideplayo.VideoAdapter;
import com.tornetor.hdmaxplayerall.mixvideplayo.mixActivityMyPlayer;
import com.tornetor.hdmaxplayerall.mixvideplayo.mixActivityVideoplayer;
import com.tornetor.hdmaxplayerall.playactivitieplays.mixMainAcitivity;

import hoststubs.Host;
import hoststubs.VideoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineVideosTest {
    /**
     * myVideosAsksForStorageOnce replaces this with an activity built while storage is denied.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // The feed lists and page counters are static and so outlive each test's activity; every
        // test starts them empty and at page 0.
        RandomVideoFragment.videoList.clear();
        ((List<?>) field(VideoListFragment.class, "videoList").get(null)).clear();
        field(RandomVideoFragment.class, "page").set(null, 0);
        field(VideoListFragment.class, "page").set(null, 0);
        // FileProvider keeps its roots for the JVM, while each test has its own external storage
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        main = Host.launch(false);
        // Reset after launch so requests made during launch are not counted.
        VideoServer.reset();
    }

    /** J8: the online tab's own tabs swap fragments and mark icons; back brings the folders and the bar. */
    @Test
    public void onlineTabSwapsItsTabsAndBackBringsFoldersAndBar() {
        View bar = main.findViewById(R.id.bnve_no_animation_shifting_mode);
        openOnline();
        // The bottom bar hides while the online page is open.
        assertEquals(View.GONE, bar.getVisibility());
        Fragment tabs = current(R.id.flHome);
        assertTrue(tabs instanceof TabsFragment);
        assertTrue(current(R.id.flHomeq) instanceof HomeFragment);
        // Icons are compared by the resource they were made from; the online icon shows its
        // selected form while Home is active.
        assertEquals(R.drawable.ic_tab_online_select, icon(R.id.ivMyVideo));
        // Favourites puts FavoriteFragment in flHomeq, fills its heart icon and unselects the
        // online icon.
        click(R.id.llFav);
        assertTrue(current(R.id.flHomeq) instanceof FavoriteFragment);
        assertEquals(R.drawable.ic_tab_online, icon(R.id.ivMyVideo));
        assertEquals(R.drawable.ic_fill_like, icon(R.id.ivFav));
        // My Videos shows LocalVideosFragment, empties the heart again and switches the download
        // icon to its arrow form.
        click(R.id.llMyVideo);
        assertTrue(current(R.id.flHomeq) instanceof LocalVideosFragment);
        assertEquals(R.drawable.ic_tc_fav, icon(R.id.ivFav));
        assertEquals(R.drawable.ic_down_arrow, icon(R.id.ivCreation));
        click(R.id.llHome);
        assertTrue(current(R.id.flHomeq) instanceof HomeFragment);
        assertEquals(R.drawable.ic_tab_download, icon(R.id.ivCreation));
        assertEquals(R.drawable.ic_tab_online_select, icon(R.id.ivMyVideo));

        // only the release of back counts; the bar comes back 100 ms after it
        tabs.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.advance(100);
        assertTrue(current(R.id.flHome) instanceof TabsFragment);
        tabs.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, bar.getVisibility());
        Host.advance(100);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // After back, the folders page returns to flHome, and its Movies row appears only once the
        // scan has run.
        assertTrue(current(R.id.flHome) instanceof FolderFragment);
        Host.settle(() -> Host.texts(main.getWindow().getDecorView()).contains("Movies"), 10000);
        assertTrue(Host.texts(main.getWindow().getDecorView()).contains("Movies"));
    }

    /** J9: the popular feed pages the catalogue into a grid with view counts and favourites, retrying on failure. */
    @Test
    public void popularFeedPagesTheCatalogue() throws Exception {
        // Random-feed requests go to videos.example under /api/status/by/random/video/ followed by
        // the page.
        feedPages(RandomVideoFragment.class, "videos.example /api/status/by/random/video/");
    }

    /** J10: the recent feed does the same over https. */
    @Test
    public void recentFeedPagesTheCatalogueOverHttps() throws Exception {
        // The recent feed differs in both host and path.
        feedPages(VideoListFragment.class, "api.videos.example /api/status/all/");
        // shown again from the kept list, it still pages on at its end
        click(R.id.llMyVideo);
        click(R.id.llHome);
        click(R.id.llRect);
        RecyclerView rv = feed(VideoListFragment.class).getView().findViewById(R.id.rvVideo);
        int count = rv.getAdapter().getItemCount();
        rv.scrollToPosition(count - 1);
        // Scrolling to the last item must make the count grow beyond what was kept.
        assertTrue(Host.settle(() -> rv.getAdapter().getItemCount() > count, 10000));
    }

    /** J11: a tapped feed item opens the pager player there: play, like, download, share, next page. */
    @Test
    public void pagerPlayerPlaysLikesDownloadsSharesAndPages() throws Exception {
        openOnline();
        RecyclerView feed = feed(RandomVideoFragment.class).getView().findViewById(R.id.rvVideo);
        // Waits for at least 20 items and for no dialog to be showing before tapping.
        Host.settle(() -> RandomVideoFragment.videoList.size() >= 20 && Host.dialog() == null, 10000);
        List<RemoteVideo> videos = RandomVideoFragment.videoList;
        // The holder at adapter position 2 is tapped, and the player must open on that same item.
        feed.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Host.follow yields the player activity the tap started.
        mixActivityVideoplayer player = (mixActivityVideoplayer) Host.follow();
        RecyclerView pager = player.findViewById(R.id.recycler);
        Host.settle(() -> pager.getChildCount() > 0, 5000);
        View page = pager.getChildAt(0);
        VideoView video = page.findViewById(R.id.video_view);
        assertEquals(videos.get(2).getOriginalUrl(), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // The caption joins the title and the creation time with a spaced dash.
        assertTrue(Host.texts(page).contains(videos.get(2).getTitle() + " - " + videos.get(2).getCreatedAt()));

        // Like adds the item's original URL to MyFave and fills the icon; a second tap removes it
        // and leaves an empty JSON array.
        page.findViewById(R.id.ivLike).performClick();
        String liked = main.getSharedPreferences("Like", 0).getString("MyFave", "");
        assertTrue(liked, liked.contains(videos.get(2).getOriginalUrl()));
        assertEquals(R.drawable.ic_fill_like, icon(page, R.id.ivLike));
        page.findViewById(R.id.ivLike).performClick();
        assertEquals("[]", main.getSharedPreferences("Like", 0).getString("MyFave", ""));
        assertEquals(R.drawable.ic_un_like, icon(page, R.id.ivLike));

        // share downloads first, with progress, then shares the file
        ProgressBar progress = player.findViewById(R.id.donut_progress);
        page.findViewById(R.id.ivShare).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        Host.settle(() -> progress.getVisibility() == View.GONE, 10000);
        // The copy is saved in the Video Player directory, with that same prefix on the clip's
        // file name.
        File file = new File(Environment.getExternalStorageDirectory(), "Video Player/Video Playerclip03.mp4");
        assertTrue(file.length() > 1000);
        // Progress ends at 100 when the bar hides.
        assertEquals(100, progress.getProgress());
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The file is shared through the app's FileProvider authority, not as a file URI.
        assertEquals("com.tornetor.hdmaxplayerall.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // Download finds the copy the share already saved and only shows a toast.
        page.findViewById(R.id.ivDownload).performClick();
        assertEquals("This Video Already Downloaded", ShadowToast.getTextOfLatestToast());

        // swipe on: the next page plays
        pager.smoothScrollToPosition(3);
        // Advancing 2000 ms lets the smooth scroll finish; the first child then holds position 3
        // and plays it.
        Host.advance(2000);
        VideoView next = pager.getChildAt(0).findViewById(R.id.video_view);
        assertEquals(videos.get(3).getOriginalUrl(), shadowOf(next).getVideoURIString());
        assertTrue(next.isPlaying());

        // the end of the list asks the feed host for the next page
        int count = videos.size();
        // Reset so that the coming page request is the only one logged.
        VideoServer.reset();
        pager.scrollToPosition(count - 1);
        // The next page adds ten items, and its request goes to api.videofeed.example for page 1,
        // a host other than the feed's own.
        Host.settle(() -> pager.getAdapter().getItemCount() == count + 10, 10000);
        assertEquals(Arrays.asList("1"), pages("api.videofeed.example /api/status/by/random/video/"));
    }

    /** J11: a download that fails says so and leaves no file to count as downloaded. */
    @Test
    public void pagerDownloadThatFailsSaysSo() {
        // Gson builds a single item whose URL ends in gone, and the pager receives it as
        // itemsList.
        RemoteVideo gone = new Gson().fromJson("{\"original\":\"http://videos.example/media/gone\",\"like\":\"1\",\"haha\":\"2\"}", RemoteVideo.class);
        Intent intent = new Intent(main, mixActivityVideoplayer.class).putExtra("itemsList", new ArrayList<>(Collections.singletonList(gone)));
        Activity player = Robolectric.buildActivity(mixActivityVideoplayer.class, intent).setup().get();
        RecyclerView pager = player.findViewById(R.id.recycler);
        Host.settle(() -> pager.getChildCount() > 0, 5000);
        pager.getChildAt(0).findViewById(R.id.ivDownload).performClick();
        View progress = player.findViewById(R.id.donut_progress);
        // The progress bar hides once the failure has been handled.
        assertTrue(Host.settle(() -> progress.getVisibility() == View.GONE, 10000));
        assertEquals("Not able to download", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Video Player/Video Playergone.mp4").exists());
    }

    /** J12: favourites show newest first; unlike removes; the empty text. */
    @Test
    public void favouritesNewestFirstUnlikeRemoves() {
        // Two likes are stored in order, clip01 and then clip02, with haha values 26000 and 333333
        // that show as 26.0K and 333.3K.
        main.getSharedPreferences("Like", 0).edit().putString("MyFave", "[{\"original\":\"http://videos.example/media/clip01.mp4\",\"haha\":\"26000\"},"
                + "{\"original\":\"http://videos.example/media/clip02.mp4\",\"haha\":\"333333\"}]").commit();
        openOnline();
        click(R.id.llFav);
        // a view made again by the same fragment shows them once
        Fragment fav = current(R.id.flHomeq);
        FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
        // Detaching and then attaching runs view creation again on the same fragment instance.
        fm.beginTransaction().detach(fav).commitNow();
        fm.beginTransaction().attach(fav).commitNow();
        RecyclerView rv = fav.getView().findViewById(R.id.rvVideo);
        Host.settle(() -> rv.getChildCount() == 2, 5000);
        // Newest first puts clip02, stored last, on top.
        assertEquals(Arrays.asList("333.3K", "26.0K"), Host.texts(rv));
        // Unliking the top row drops clip02 from both the list and MyFave.
        rv.getChildAt(0).findViewById(R.id.ivLike).performClick();
        Host.settle(() -> rv.getChildCount() == 1, 5000);
        assertEquals(Arrays.asList("26.0K"), Host.texts(rv));
        assertFalse(main.getSharedPreferences("Like", 0).getString("MyFave", "").contains("clip02"));
        rv.getChildAt(0).findViewById(R.id.ivLike).performClick();
        assertEquals("[]", main.getSharedPreferences("Like", 0).getString("MyFave", ""));
        assertTrue(Host.texts(current(R.id.flHomeq).getView()).contains("No favourite videos yet"));
        // The empty text stays when the Favourites tab is chosen again.
        click(R.id.llFav);
        assertTrue(Host.texts(current(R.id.flHomeq).getView()).contains("No favourite videos yet"));
    }

    /** J13: my videos lists the downloads newest first; delete asks, Yes deletes; a tap opens my player on that file. */
    @Test
    public void myVideosNewestFirstDeleteAndOpen() {
        // downloads dates three files and returns them newest first, the order the adapter must
        // hold.
        List<File> files = downloads();
        RecyclerView rv = myVideos();
        assertEquals(files, ((LocalVideoAdapter) rv.getAdapter()).videos);
        // Delete on the top row asks for confirmation; the positive button then removes
        // files.get(0) from disk and from the list.
        rv.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains("are you sure you want to delete ?"));
        ((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(() -> rv.getChildCount() == 2, 5000);
        assertFalse(files.get(0).exists());
        // With the first file gone, row 1 is files.get(2), and the player opens on its file URI.
        rv.getChildAt(1).performClick();
        Activity player = Host.follow();
        assertTrue(player instanceof mixActivityMyPlayer);
        RecyclerView pager = player.findViewById(R.id.recycler);
        Host.settle(() -> pager.getChildCount() > 0, 5000);
        assertEquals(Uri.fromFile(files.get(2)).toString(), shadowOf((VideoView) pager.getChildAt(0).findViewById(R.id.video_view)).getVideoURIString());
    }

    /** J13: with storage refused, my videos asks once, not again at each resume. */
    @Test
    public void myVideosAsksForStorageOnce() {
        // Storage is denied before a new main activity is built, so My Videos has to ask for it.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<mixMainAcitivity> c = Robolectric.buildActivity(mixMainAcitivity.class).setup();
        main = c.get();
        openOnline();
        click(R.id.llMyVideo);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull(asked);
        // After pause and resume the last request is still the same object, so no new request was
        // made.
        c.pause().resume();
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    /** J14: my player starts at the tapped file; play/pause; share; WhatsApp share and its toast. */
    @Test
    public void myPlayerPlaysPausesAndShares() {
        List<File> files = downloads();
        // In newest-first order, row 1 is files.get(1).
        myVideos().getChildAt(1).performClick();
        Activity player = Host.follow();
        RecyclerView pager = player.findViewById(R.id.recycler);
        Host.settle(() -> pager.getChildCount() > 0, 5000);
        View page = pager.getChildAt(0);
        VideoView video = page.findViewById(R.id.video_view);
        assertEquals(Uri.fromFile(files.get(1)).toString(), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // img_play toggles between pause and play.
        page.findViewById(R.id.img_play).performClick();
        assertFalse(video.isPlaying());
        page.findViewById(R.id.img_play).performClick();
        assertTrue(video.isPlaying());

        page.findViewById(R.id.ivShare).performClick();
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The general share names no target package, while the WhatsApp share sets com.whatsapp.
        assertEquals(null, share.getPackage());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.tornetor.hdmaxplayerall.provider", uri.getAuthority());
        page.findViewById(R.id.tvWhatUp).performClick();
        assertEquals("com.whatsapp", shadowOf(player).getNextStartedActivity().getPackage());
        // With checkActivities on, Robolectric throws for an intent that no installed activity
        // handles, so the WhatsApp share ends in its toast.
        shadowOf(player.getApplication()).checkActivities(true);
        page.findViewById(R.id.tvWhatUp).performClick();
        assertEquals("Please make sure the shared app is installed or not?", ShadowToast.getTextOfLatestToast());
    }

    private void feedPages(Class<?> type, String prefix) throws Exception {
        // a stored favourite matches whatever the case of its address
        main.getSharedPreferences("Like", 0).edit().putString("MyFave", "[{\"original\":\"HTTP://VIDEOS.EXAMPLE/MEDIA/CLIP02.MP4\"}]").commit();
        openOnline();
        if (type == VideoListFragment.class) {
            // Recent is not the inner feed shown first, so its tab is chosen here and its label
            // turns white.
            click(R.id.llRect);
            assertEquals(main.getColor(R.color.white), ((TextView) main.findViewById(R.id.tvRect)).getCurrentTextColor());
        }
        Fragment feed = feed(type);
        RecyclerView rv = feed.getView().findViewById(R.id.rvVideo);
        // the first page, and the next one as soon as the grid is laid out short of the threshold
        Host.settle(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 20 && Host.dialog() == null, 10000);
        // This is the adapter's own list, which later pages grow, as the size check below relies
        // on.
        List<RemoteVideo> videos = ((VideoAdapter) rv.getAdapter()).videos;
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // View counts use the compact format: 26000 shows as 26.0K, while 333 stays plain.
        assertEquals(Arrays.asList("26.0K", "333.3K", "10.3K", "333"), Host.texts(rv).subList(0, 4));
        // Only the second item, clip02, matches the stored favourite.
        assertTrue(videos.get(1).isFeatured());
        assertFalse(videos.get(0).isFeatured());
        // pages -2 and -1 fail (404): each failure moves on to the next page until one loads
        field(type, "page").set(feed, -3);
        // Scrolling to item 19, the last of the first two pages, triggers the next load.
        rv.scrollToPosition(19);
        Host.settle(() -> videos.size() >= 30, 10000);
        // The log holds the first two pages, then the two failed pages, then the one that loads.
        assertEquals(Arrays.asList("0", "1", "-2", "-1", "0"), pages(prefix));
        // The loading footer hides once a page has loaded.
        assertEquals(View.GONE, feed.getView().findViewById(R.id.aviLoadMOre).getVisibility());
    }

    private List<File> downloads() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Video Player");
        // Three sample videos named the way the player names its downloads.
        for (int i = 1; i <= 3; i++) Host.sampleVideo(new File(dir, "Video Playerclip0" + i + ".mp4"), 5);
        // dated so that the listing order is oldest first: newest first is that order reversed
        List<File> listed = new ArrayList<>(Arrays.asList(dir.listFiles()));
        // File i gets 1,000,000,000 + i × 1,000,000 ms, so the last one listed is the newest.
        for (int i = 0; i < listed.size(); i++) listed.get(i).setLastModified(1_000_000_000L + i * 1_000_000L);
        Collections.reverse(listed);
        return listed;
    }

    private RecyclerView myVideos() {
        openOnline();
        click(R.id.llMyVideo);
        RecyclerView rv = current(R.id.flHomeq).getView().findViewById(R.id.rvVideo);
        // Waits until all three downloads are bound as rows.
        Host.settle(() -> rv.getChildCount() == 3, 5000);
        return rv;
    }

    private static List<String> pages(String prefix) {
        List<String> out = new ArrayList<>();
        for (String r : VideoServer.requests()) {
            // Keeps the path segment right after the prefix. "GET " is 4 characters, so a request
            // of GET, prefix, then 7/… yields 7.
            if (r.startsWith("GET " + prefix)) out.add(r.substring(4 + prefix.length()).split("/")[0]);
        }
        return out;
    }

    private void openOnline() {
        // The online button is looked up inside the bottom bar.
        main.findViewById(R.id.bnve_no_animation_shifting_mode).findViewById(R.id.BtnTiktok).performClick();
        Host.settle(() -> true, 0);
    }

    private Fragment feed(Class<?> type) {
        // The feeds are child fragments of the fragment in flHomeq; the result is null when none
        // matches the type.
        for (Fragment f : current(R.id.flHomeq).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // setAccessible lets the tests read and write private statics such as page and videoList.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private Fragment current(int container) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(container);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        Host.settle(() -> true, 0);
    }

    private int icon(int id) {
        return icon(main.getWindow().getDecorView(), id);
    }

    private static int icon(View root, int id) {
        // Returns the resource id the ImageView's current drawable was created from, so icons are
        // compared by resource rather than by pixels.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
