/*
 * Checks the pure rules the app's screens rely on, each by calling the method directly and
 * comparing the text or list it returns. The rules covered are size, duration and date text from
 * VideoScanner, compact counts from TimeFormat, address normalising in UrlUtils, in-place
 * filtering in the four list adapters, and the page trigger of LoadMoreScrollListener. The only
 * shared state touched is the JVM default time zone, which the date test restores in finally.
 */
package com.tornetor.hdmaxplayerall;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornetor.hdmaxplayerall.adapter.AllVideoAdapter;
import com.tornetor.hdmaxplayerall.adapter.FolderAdapter;
import com.tornetor.hdmaxplayerall.adapter.FolderGridAdapter;
import com.tornetor.hdmaxplayerall.adapter.VideoGridAdapter;
import com.tornetor.hdmaxplayerall.model.FolderItem;
import com.tornetor.hdmaxplayerall.model.VideoItem;
import com.tornetor.hdmaxplayerall.scanner.VideoScanner;
import com.tornetor.hdmaxplayerall.mixvideplayo.mixview.LoadMoreScrollListener;
import com.tornetor.hdmaxplayerall.mixvideplayo.mixview.UrlUtils;
import com.tornetor.hdmaxplayerall.util.TimeFormat;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the local and online jobs rest on; plain JUnit, as none of them needs Android. */
public class RulesTest {
    @Test
    public void fileSizesUseBinaryOrDecimalPrefixesAndPlainBytesBelowTheUnit() {
        // The boolean picks the unit: false divides by 1024 and writes "KB", true divides by 1000
        // and writes "kB". Any size below the chosen unit is shown as whole bytes.
        assertEquals("999 B", VideoScanner.formatFileSize(999, false));
        assertEquals("0 B", VideoScanner.formatFileSize(0, false));
        // 1023 is one short of the binary unit, so it stays in bytes rather than becoming "1.0
        // KB".
        assertEquals("1023 B", VideoScanner.formatFileSize(1023, false));
        // 1536 / 1024 = 1.5, and the result is shown with one decimal place.
        assertEquals("1.5 KB", VideoScanner.formatFileSize(1536, false));
        assertEquals("1.0 kB", VideoScanner.formatFileSize(1000, true));
        // 2621440 = 2.5 × 1024 × 1024, so the second binary step gives MB.
        assertEquals("2.5 MB", VideoScanner.formatFileSize(2621440, false));
        // 3000000000 needs a long, and 3000000000 / 1000³ = 3.0 on the decimal scale.
        assertEquals("3.0 GB", VideoScanner.formatFileSize(3000000000L, true));
    }

    @Test
    public void durationsShowSecondsMinutesOrHours() {
        // A null duration gives an empty string rather than an exception.
        assertEquals("", VideoScanner.formatDuration(null));
        // The input is milliseconds as text. 999 ms truncates to 0 s, and under a minute the
        // result is two-digit seconds with an "s".
        assertEquals("00s", VideoScanner.formatDuration("999"));
        // Spaces around the number are trimmed before parsing.
        assertEquals("45s", VideoScanner.formatDuration(" 45000 "));
        // From one minute upward the form changes to mm:ss with no unit letter.
        assertEquals("01:00", VideoScanner.formatDuration("60000"));
        assertEquals("01:15", VideoScanner.formatDuration("75000"));
        assertEquals("59:59", VideoScanner.formatDuration("3599000"));
        // 3725000 ms = 3725 s = 1 h 2 min 5 s, so an hour or more adds a leading hh field.
        assertEquals("01:02:05", VideoScanner.formatDuration("3725000"));
        // Hours are not capped at two digits: 360000000 ms = 100 h.
        assertEquals("100:00:00", VideoScanner.formatDuration("360000000"));
    }

    @Test
    public void datesShowDayMonthYearOnTheTwelveHourClock() {
        TimeZone zone = TimeZone.getDefault();
        // Pinning UTC makes the expected strings independent of the machine's zone. The finally
        // block puts the old zone back for other tests in the same JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // Epoch 0 is midnight, which the twelve-hour clock shows as 12, with no am/pm marker.
            assertEquals("01/01/1970 12:00:00", VideoScanner.formatDate(0));
            // The instant is 13:05:09 UTC, shown as 01:05:09 because of the twelve-hour clock; the
            // day field comes before the month.
            assertEquals("09/02/2001 01:05:09", VideoScanner.formatDate(981723909000L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void countsAreShownCompactly() {
        // Below 1000 the count is printed as is.
        assertEquals("0", TimeFormat.format(0));
        assertEquals("999", TimeFormat.format(999));
        // 1234 becomes 1.2 with a K suffix, keeping one decimal.
        assertEquals("1.2K", TimeFormat.format(1234));
        // 999950 rounds up to 1.0M rather than showing 1000.0K, so rounding is checked against the
        // next unit.
        assertEquals("1.0M", TimeFormat.format(999950));
        assertEquals("3.4M", TimeFormat.format(3400000));
        // 5600000000 exceeds int, so the method takes a long.
        assertEquals("5.6B", TimeFormat.format(5600000000L));
        // Negative counts keep their sign in front of the compact form.
        assertEquals("-1.5K", TimeFormat.format(-1500));
    }

    @Test
    public void urlsBecomePlainHttpOrNull() {
        // The user part, port and fragment are dropped and https becomes http. The space is
        // percent-encoded, and the query is kept.
        assertEquals("http://videos.example/a%20b/c.mp4?x=1",
                UrlUtils.urlToUri("https://me@videos.example:8443/a b/c.mp4?x=1#t").toASCIIString());
        // Text that does not parse as an address yields null, and so does a null input.
        assertNull(UrlUtils.urlToUri("no address"));
        assertNull(UrlUtils.urlToUri(null));
    }

    @Test
    public void filtersMatchIgnoringCaseInTheCallersListAndAnEmptyQueryRestores() {
        // Both folder adapters wrap the same list object, so a filter through one changes what the
        // other holds.
        List<Object> folders = new ArrayList<>(Arrays.asList(folder("Movies"), folder("Camera"), folder("WhatsApp Video")));
        FolderAdapter list = new FolderAdapter(null, folders);
        FolderGridAdapter grid = new FolderGridAdapter(null, folders, false);
        // The match is a case-insensitive substring of the path: "MOV" matches "Movies" only.
        list.filter("MOV");
        assertEquals(Arrays.asList(folders.get(0)), list.visibleItems);
        // The caller's own list shrinks, so the filtering happens in place, not on a copy.
        assertEquals(1, folders.size());
        // An empty query brings back all three items.
        list.filter("");
        assertEquals(3, folders.size());
        // "E" matches all three, since each of Movies, Camera and Video contains an e ignoring
        // case.
        grid.filter("E");
        assertEquals(3, grid.getItemCount());
        // "vid" matches only "WhatsApp Video"; "Movies" has "vie", not "vid".
        grid.filter("vid");
        assertEquals("WhatsApp Video", ((FolderItem) folders.get(0)).getPath());
        assertEquals(1, folders.size());
        // A query that matches nothing leaves the adapter empty rather than unchanged.
        grid.filter("x");
        assertEquals(0, grid.getItemCount());

        // The video adapters match on the display name, again in the caller's list.
        List<VideoItem> videos = new ArrayList<>(Arrays.asList(video("Party.mp4"), video("holiday.MKV")));
        AllVideoAdapter all = new AllVideoAdapter(null, videos);
        VideoGridAdapter cells = new VideoGridAdapter(null, videos);
        all.filter("PARTY");
        assertEquals("Party.mp4", videos.get(0).getDisplayName());
        assertEquals(1, all.getItemCount());
        all.filter("");
        assertEquals(2, videos.size());
        // The extension counts as part of the name, and ".mkv" matches ".MKV" ignoring case.
        cells.filter(".mkv");
        assertEquals("holiday.MKV", videos.get(0).getDisplayName());
        assertEquals(1, cells.getItemCount());
        cells.filter("");
        assertEquals(2, cells.getItemCount());
    }

    @Test
    public void nextPageIsAskedOnceNearTheEndAndAgainAfterTheListGrows() {
        // An array lets the anonymous overrides read values the test changes between scroll calls.
        int[] seen = {20, 0}; // item count, last visible position
        // The two-column manager with overridden count and last position drives the listener
        // without a real RecyclerView, which is why null is passed as the view.
        GridLayoutManager grid = new GridLayoutManager(null, 2) {
            @Override
            public int getItemCount() {
                return seen[0];
            }

            @Override
            public int findLastVisibleItemPosition() {
                return seen[1];
            }
        };
        List<Integer> pages = new ArrayList<>();
        LoadMoreScrollListener listener = new LoadMoreScrollListener(grid) {
            @Override
            public void onLoadNextPage(int page, int totalItemCount, RecyclerView recyclerView) {
                pages.add(page);
            }
        };
        // Position 0 of 20 is far from the end, so no page is asked.
        listener.onScrolled(null, 0, 1);
        seen[1] = 10; // threshold 5 a column: 10 + 10 is not past 20
        listener.onScrolled(null, 0, 1);
        seen[1] = 11;
        // 11 + 10 = 21 passes 20, so page 1 is asked.
        listener.onScrolled(null, 0, 1);
        // A second scroll at the same count asks nothing; the listener waits for the count to grow
        // first.
        listener.onScrolled(null, 0, 1);
        assertEquals(Arrays.asList(1), pages);
        // The count grows to 30, which ends the wait. At position 11, 11 + 10 = 21 does not pass
        // 30.
        seen[0] = 30;
        listener.onScrolled(null, 0, 1);
        // 21 + 10 = 31 passes 30, so page 2 is asked.
        seen[1] = 21;
        listener.onScrolled(null, 0, 1);
        assertEquals(Arrays.asList(1, 2), pages);
        seen[0] = 0; // emptied: back to the first page
        listener.onScrolled(null, 0, 1);
        seen[0] = 10;
        seen[1] = 1;
        // With the count back from 0 to 10, 1 + 10 = 11 passes 10 and numbering restarts at page
        // 1.
        listener.onScrolled(null, 0, 1);
        assertEquals(Arrays.asList(1, 2, 1), pages);

        // findMax returns the largest element and works with negatives; an empty array gives 0.
        assertEquals(9, listener.findMax(new int[]{7, 9, 8}));
        assertEquals(-3, listener.findMax(new int[]{-5, -3}));
        assertEquals(0, listener.findMax(new int[0]));
    }

    /**
     * Builds an item with only the path set, the field the folder filters match against.
     */
    private static FolderItem folder(String name) {
        FolderItem item = new FolderItem();
        item.setPath(name);
        return item;
    }

    /**
     * Builds an item with only the display name set, the field the video filters match against.
     */
    private static VideoItem video(String name) {
        VideoItem item = new VideoItem();
        item.setDisplayName(name);
        return item;
    }
}
