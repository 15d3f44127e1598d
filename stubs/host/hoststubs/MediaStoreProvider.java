// Stands in for the platform's media provider (authority "media"), which Robolectric lacks: video
// queries answered from the video files under external storage, and deletes of those files.
package hoststubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Register with {@code Robolectric.setupContentProvider(MediaStoreProvider.class, "media")}.
 * Every query walks {@link Environment#getExternalStorageDirectory()} afresh, so files written
 * or removed by the app show at once. Answers {@code content://media/<volume>/video/media[/id]}
 * and {@code content://media/<volume>/file[/id]} (only the video files). Selection: terms
 * {@code column=?} joined by AND. Sort order: {@code column [ASC|DESC]}, comma separated,
 * numbers compared as numbers. DATE_ADDED is the file's last-modified time
 * in seconds; DURATION, WIDTH, HEIGHT and RESOLUTION come from an MP4 header when the file has
 * one (else 0 and null).
 */
public class MediaStoreProvider extends ContentProvider {
    private static final Map<String, String> MIME = new HashMap<>();
    static {
        String[] pairs = {"mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "3g2", "video/3gpp2",
                "mkv", "video/x-matroska", "webm", "video/webm", "avi", "video/avi", "mov", "video/quicktime",
                "ts", "video/mp2ts", "mpg", "video/mpeg", "mpeg", "video/mpeg", "vob", "video/mpeg",
                "wmv", "video/x-ms-wmv", "asf", "video/x-ms-asf", "flv", "video/x-flv"};
        for (int i = 0; i < pairs.length; i += 2) MIME.put(pairs[i], pairs[i + 1]);
    }
    private static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*");

    /** Ids stay with a path for this provider's life. */
    private final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] cols = projection;
        List<Map<String, Object>> rows = select(uri, selection, selectionArgs);
        rows.sort(order(sortOrder != null ? sortOrder : MediaStore.Video.Media.DEFAULT_SORT_ORDER));
        // A null projection fails here, unlike the platform provider, which returns all columns
        // for it.
        MatrixCursor cursor = new MatrixCursor(cols, rows.size());
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) values[i] = value(row, cols[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    /** Deletes the matching video files; returns how many are gone. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (Map<String, Object> row : select(uri, selection, selectionArgs)) {
            if (new File((String) row.get(MediaStore.Video.Media.DATA)).delete()) count++;
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI, unlike the platform provider, which reports a type
        // for the media URIs it serves.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting is refused here, whereas the platform provider accepts new media rows.
        throw new UnsupportedOperationException("insert " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updating is refused here, whereas the platform provider lets rows be changed.
        throw new UnsupportedOperationException("update " + uri);
    }

    private List<Map<String, Object>> select(Uri uri, String selection, String[] args) {
        List<String> seg = uri.getPathSegments();
        boolean video = seg.size() >= 3 && seg.get(1).equals("video") && seg.get(2).equals("media");
        boolean files = seg.size() >= 2 && seg.get(1).equals("file");
        if (!video && !files) throw new IllegalArgumentException("Unknown URI " + uri);
        String id = seg.size() == (video ? 4 : 3) ? seg.get(seg.size() - 1) : null;
        List<String[]> terms = new ArrayList<>();
        if (selection != null && !selection.trim().isEmpty()) {
            // Only column=? terms joined by AND are understood, and anything else throws, such as
            // OR, LIKE or a literal value. The platform provider instead hands the selection to
            // SQLite.
            String[] parts = selection.split("(?i)\\s+AND\\s+");
            for (int i = 0; i < parts.length; i++) {
                Matcher m = TERM.matcher(parts[i]);
                if (!m.matches() || args == null || i >= args.length) {
                    throw new IllegalArgumentException("Unsupported selection " + selection);
                }
                terms.add(new String[]{m.group(1), args[i]});
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        List<File> found = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), found);
        for (File f : found) {
            Map<String, Object> row = row(f);
            boolean keep = id == null || id.equals(String.valueOf(row.get(MediaStore.Video.Media._ID)));
            for (String[] t : terms) keep &= t[1].equals(String.valueOf(value(row, t[0])));
            if (keep) rows.add(row);
        }
        return rows;
    }

    private static void walk(File dir, List<File> into) {
        File[] list = dir.listFiles();
        if (list == null) return;
        Arrays.sort(list);
        for (File f : list) {
            if (f.getName().startsWith(".")) continue; // hidden, as the media scanner skips them
            if (f.isDirectory()) walk(f, into);
            else if (mime(f) != null) into.add(f);
        }
    }

    private static String mime(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MIME.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private Map<String, Object> row(File f) {
        String path = f.getAbsolutePath();
        Long id = ids.get(path);
        // Ids go 1, 2, 3 in the order this instance first sees each path, so a new provider may
        // number the same files differently. The platform keeps its ids in its database.
        if (id == null) ids.put(path, id = (long) ids.size() + 1);
        String name = f.getName();
        // The platform records when the file entered its database instead of the file's own
        // modified time.
        long seconds = f.lastModified() / 1000;
        long[] meta = mp4(f);
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.Video.Media._ID, id);
        row.put(MediaStore.Video.Media.DATA, path);
        row.put(MediaStore.Video.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
        row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Video.Media.SIZE, f.length());
        row.put(MediaStore.Video.Media.DATE_ADDED, seconds);
        row.put(MediaStore.Video.Media.DURATION, meta[0]);
        row.put(MediaStore.Video.Media.MIME_TYPE, mime(f));
        row.put(MediaStore.Video.Media.RESOLUTION, meta[1] > 0 ? meta[1] + "x" + meta[2] : null);
        row.put(MediaStore.Video.Media.WIDTH, meta[1] > 0 ? meta[1] : null);
        row.put(MediaStore.Video.Media.HEIGHT, meta[1] > 0 ? meta[2] : null);
        return row;
    }

    private static Object value(Map<String, Object> row, String column) {
        if (!row.containsKey(column)) throw new IllegalArgumentException("no such column: " + column);
        return row.get(column);
    }

    private static Comparator<Map<String, Object>> order(String sortOrder) {
        Comparator<Map<String, Object>> result = (a, b) -> 0;
        for (String term : sortOrder.trim().split("\\s*,\\s*")) {
            String[] words = term.trim().split("\\s+");
            String column = words[0];
            boolean desc = words.length > 1 && words[words.length - 1].equalsIgnoreCase("DESC");
            Comparator<Map<String, Object>> c = (a, b) -> compare(value(a, column), value(b, column));
            result = result.thenComparing(desc ? c.reversed() : c);
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1; // NULL sorts first, as in SQLite
        if (a instanceof Number && b instanceof Number) return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        return ((Comparable) a).compareTo(b);
    }

    /** {duration ms, width, height} from an MP4/QuickTime header (moov/mvhd, trak/tkhd); zeros if none. */
    private static long[] mp4(File f) {
        long[] out = new long[3];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            long pos = 0, end = in.length();
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                if (size == 1) size = in.readLong();
                else if (size == 0) size = end - pos;
                if (size < 8) break;
                if (type == 0x6d6f6f76 /* moov */ && size < (16 << 20)) {
                    byte[] moov = new byte[(int) size - 8];
                    in.readFully(moov);
                    boxes(ByteBuffer.wrap(moov), out);
                    break;
                }
                pos += size;
            }
        } catch (Exception e) {
            // not an MP4 file, or a broken one: no duration or size
        }
        return out;
    }

    private static void boxes(ByteBuffer b, long[] out) {
        while (b.remaining() >= 8) {
            int start = b.position();
            int size = b.getInt();
            int type = b.getInt();
            if (size < 8 || start + size > b.limit()) return;
            int version = b.hasRemaining() ? b.get(b.position()) & 0xff : 0;
            int payload = b.position();
            if (type == 0x7472616b /* trak */) {
                ByteBuffer inner = b.duplicate();
                inner.limit(start + size);
                boxes(inner.slice(), out);
            } else if (type == 0x6d766864 /* mvhd */) {
                long scale = b.getInt(payload + (version == 1 ? 20 : 12)) & 0xffffffffL;
                long duration = version == 1 ? b.getLong(payload + 24) : b.getInt(payload + 16) & 0xffffffffL;
                if (scale > 0) out[0] = duration * 1000 / scale;
            } else if (type == 0x746b6864 /* tkhd */ && out[1] == 0) {
                int at = payload + (version == 1 ? 88 : 76);
                out[1] = b.getInt(at) >>> 16;
                out[2] = b.getInt(at + 4) >>> 16;
            }
            b.position(start + size);
        }
    }
}
