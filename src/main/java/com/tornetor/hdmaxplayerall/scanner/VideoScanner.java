/*
 * Reads videos from the device's MediaStore external video table and turns each row into a
 * VideoItem, using static helpers to format size, duration and date text. loadVideos picks a sort
 * order from a code, reads the rows through readVideos and keeps the result in the videos field.
 * getFolders groups that stored list, so it must run after loadVideos or it returns an empty list.
 * loadVideosInFolder runs its own query and keeps only rows whose parent directory equals the
 * given path.
 */
package com.tornetor.hdmaxplayerall.scanner;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.tornetor.hdmaxplayerall.model.FolderItem;
import com.tornetor.hdmaxplayerall.model.VideoItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class VideoScanner {
	private Context context;

	/**
	 * Every column listed here is later looked up with getColumnIndexOrThrow, so dropping one
	 * makes those lookups throw IllegalArgumentException.
	 */
	private String[] projection = new String[] {
			MediaStore.Video.Media._ID,
			MediaStore.Video.Media.DISPLAY_NAME,
			MediaStore.Video.Media.TITLE,
			MediaStore.Video.Media.DATE_ADDED,
			MediaStore.Video.Media.DURATION,
			MediaStore.Video.Media.RESOLUTION,
			MediaStore.Video.Media.SIZE,
			MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.MIME_TYPE,
		MediaStore.Video.Media.HEIGHT,
		MediaStore.Video.Media.WIDTH
	};

	/**
	 * Result of the last successful loadVideos; starts empty and is left unchanged when the query
	 * returns a null cursor or reading throws.
	 */
	private List<VideoItem> videos = new ArrayList<>();

	public VideoScanner(Context context) {
		// Keeps the application context, so a scanner held past one screen's life keeps only the
		// app-wide context.
		this.context = context.getApplicationContext();
	}

	/**
	 * Scales a byte count to one decimal place with a unit letter, using base 1000 or 1024; sizes
	 * below the base stay in plain bytes, so 500 gives "500 B".
	 */
	public static String formatFileSize(long size, boolean decimalPrefix) {
		int unit = decimalPrefix ? 1000 : 1024;
		if (size < unit) {
			return size + " B";
		}

		// The exponent is floor(log base unit of size), and its letter sits one place earlier in
		// the prefix string: for 1536 with base 1024 the exponent is 1 and the letter is K, and
		// 1536/1024 gives "1.5 KB".
		String unitPrefix = String.valueOf((decimalPrefix ? "kMGTPE" : "KMGTPE").charAt((int) (Math.log(size) / Math.log(unit)) - 1));
		return String.format(Locale.US, "%.1f %sB", (size / Math.pow(unit, (int) (Math.log(size) / Math.log(unit)))), unitPrefix);
	}

	// Formats milliseconds as "ss" + "s", "mm:ss" or "hh:mm:ss"
	public static String formatDuration(String durationMillis) {
		if (durationMillis == null) {
			return "";
		}

		// Integer division drops the sub-second part; text that is not a whole number makes
		// parseLong throw NumberFormatException.
		long totalSeconds = (long) Math.floor(Long.parseLong(durationMillis.trim()) / 1000);
		if (totalSeconds <= 59) {
			return padTwoDigits((int) totalSeconds) + "s";
		}

		// For 3725000 ms this gives 3725 s and 62 minutes, so hours become 1 and minutes 2, giving
		// "01:02:05"; 75000 ms gives "01:15".
		long minutes = (long) Math.floor(totalSeconds / 60);
		StringBuilder builder = new StringBuilder();
		if (minutes > 59) {
			builder.append(padTwoDigits((int) Math.floor(minutes / 60)));
			builder.append(":");
			minutes %= 60;
		}

		return builder.append(padTwoDigits((int) minutes)).append(":").append(padTwoDigits((int) (totalSeconds % 60))).toString();
	}

	/**
	 * Turns epoch milliseconds into text in the device's default time zone; a new SimpleDateFormat
	 * per call keeps this usable from several threads, since one instance is not thread-safe.
	 */
	public static String formatDate(long timestamp) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyy hh:mm:ss", Locale.US);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);

		return simpleDateFormat.format(calendar.getTime());
	}

	/**
	 * Sort codes: 0 is name A-Z, 1 is name Z-A, 2 is oldest added first, 3 is newest added first,
	 * 4 and 5 are largest size first, and any other code is newest added first.
	 */
	public List<VideoItem> loadVideos(int sortCode) {
		Cursor cursor = null;
		if (sortCode == 0) {
			cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DISPLAY_NAME + " ASC");
		} else if (sortCode == 1) {
			cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,MediaStore.Video.Media.DISPLAY_NAME + " DESC" );
		} else if (sortCode == 2) {
			cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_ADDED + " ASC");
		} else if (sortCode == 3) {
			cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		} else if (sortCode == 4) {
			cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.SIZE + " DESC");
		} else if (sortCode == 5) {
			cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.SIZE + " DESC");
		} else {
			cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		}

		// A null cursor skips reading, so the call returns the previous list.
		if (cursor != null) {
			try {
				this.videos = readVideos(cursor);
			} finally {
				// The finally closes the cursor even when readVideos throws; in that case videos
				// keeps its earlier value and the exception reaches the caller.
				cursor.close();
			}
		}

		return videos;
	}

	/**
	 * Pads values below 10 with one leading zero: 7 gives "07" and 42 stays "42".
	 */
	private static String padTwoDigits(int timeDigit) {
		return String.valueOf(timeDigit < 10 ? "0" + timeDigit : Integer.valueOf(timeDigit));
	}

	private List<VideoItem> readVideos(Cursor cursor) {
		List<VideoItem> videoList = new ArrayList<>();

		while (cursor.moveToNext()) {
			VideoItem videoItem = new VideoItem();
			int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			String videoName =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
			Log.e("path", cursor.getString(dataIndex));

			// The check is a case-sensitive substring match on the display name: "clip.MP4" is
			// skipped, while a name that merely contains ".mp4", such as "a.mp4.txt", is kept.
			if (videoName != null && (videoName.contains(".mp4") || videoName.contains(".avi")|| videoName.contains(".mkv")|| videoName.contains(".vob"))) {
				videoItem.setSourcePath(cursor.getString(dataIndex));
				videoItem.setId(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID))));
				videoItem.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
				videoItem.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
				// DATE_ADDED is in seconds, so it is multiplied by 1000 to give formatDate
				// milliseconds.
				videoItem.setDateAddedText(formatDate(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED))) * 1000));
				videoItem.setDuration(formatDuration(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))));
				videoItem.setResolution(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION)));
				// Logs the column index of the size, not the size value.
				Log.e("size", String.valueOf(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
				// NumberFormatException is an IllegalArgumentException, so a bad size drops only
				// this row. The parses above the try are not covered, and a failure there ends the
				// whole scan; the cursor is closed either way.
				try {
					videoItem.setSize(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))));
					videoItem.setSizeText(formatFileSize(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))), false));
					// File path and source path are both filled from the same DATA column.
					videoItem.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
					videoItem.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
					videoItem.setWidth(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)));
					videoItem.setHeight(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)));
					// An item is added only after every setter above has succeeded, so a row that
					// throws inside the try leaves no partial item in the list.
					videoList.add(videoItem);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}

		}

		return videoList;
	}

	/**
	 * Groups the list from the last loadVideos into one FolderItem per matching folder, each with
	 * a video count and a summed size, ordered by where each folder's first video appears.
	 */
	public List<FolderItem> getFolders() {
		List<FolderItem> folders = new ArrayList<>();
		if (videos.size() > 0) {
			Iterator<VideoItem> iterator = videos.iterator();
			while (iterator.hasNext()) {
				VideoItem videoItem = iterator.next();
				String parentFolder = new File(videoItem.getFilePath()).getParent();
				String folderName = new File(parentFolder).getName();
				FolderItem folderItem = new FolderItem();
				if (folderName == null) {
					folderName = "";
				}

				// The last name segment of the folder goes to setPath and the full parent path
				// goes to setName.
				folderItem.setPath(folderName);
				folderItem.setName(parentFolder);
				// A new item starts at one video and this video's size, so it is already complete
				// if no match is found.
				folderItem.incrementVideoCount();
				folderItem.addSize(videoItem.getSize());

				// Folders are matched by their folder name
				if (folders.contains(folderItem)) {
					// On a match the new item is dropped and the stored one gains one video and
					// this video's size; each video may scan the folder list up to three times
					// through contains and indexOf.
					folders.get(folders.indexOf(folderItem)).incrementVideoCount();
					folders.get(folders.indexOf(folderItem)).addSize(videoItem.getSize());
				} else {
					folders.add(folderItem);
				}
			}
		}

		return folders;
	}

	/**
	 * Runs its own query instead of using the stored list, always sorts newest added first, and
	 * skips the extension filter that readVideos applies.
	 */
	@SuppressLint("Recycle")
	public List<VideoItem> loadVideosInFolder(String folderPath) {
		List<VideoItem> folderVideos = new ArrayList<>();
		ContentResolver contentResolver = context.getContentResolver();
		String folderPathMask = folderPath + "%";
		// No selection is passed, so every video row is read and filtered here in Java.
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				String parentPath = new File(path).getParent();
				// Only direct children match, compared ignoring case: with folder "/x/Movies",
				// "/X/movies/a.mp4" is kept but "/x/Movies/Sub/b.mp4" is not.
				if (parentPath.equalsIgnoreCase(folderPath)) {
					VideoItem videoItem = new VideoItem();
					videoItem.setSourcePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
					videoItem.setId(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID))));
					videoItem.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
					videoItem.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
					videoItem.setDateAddedText(formatDate(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED))) * 1000));
					videoItem.setDuration(formatDuration(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))));
					videoItem.setResolution(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION)));
					// As in readVideos, a size that fails to parse drops only this row.
					try {
						videoItem.setSize(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))));
						videoItem.setSizeText(formatFileSize(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))), false));
						videoItem.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
						videoItem.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
						videoItem.setWidth(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)));
						videoItem.setHeight(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)));
						folderVideos.add(videoItem);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
		} finally {
			cursor.close();
		}

		return folderVideos;
	}
}
