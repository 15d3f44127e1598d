/*
 * Shows a list of videos as rows with a thumbnail, a name, a height label such as "1080p" and an
 * optional duration. Tapping a row opens the video in mixOfflinePlayerActivity, passing its path
 * and name as the "url" and "name" extras. The adapter displays the list it was given and keeps a
 * copy of that list's contents, taken at construction. filter rebuilds the displayed list from
 * that copy and asks the RecyclerView to rebind. Thumbnails are read from MediaStore during each
 * bind, and whether the duration shows follows a boolean kept in SharedPreferences.
 */
package com.tornetor.hdmaxplayerall.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornetor.hdmaxplayerall.R;
import com.tornetor.hdmaxplayerall.model.VideoItem;
import com.tornetor.hdmaxplayerall.playactivitieplays.mixOfflinePlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AllVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Serves as the inflater's context and gives access to the content resolver, the preferences
     * and startActivity.
     */
    Activity activity;

    public class AllVideoHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView nameView, durationView, sizeView;
        LinearLayout rowLayout;

        public AllVideoHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivImage);
            nameView = itemView.findViewById(R.id.tvName);
            durationView = itemView.findViewById(R.id.tvDuration);
            sizeView = itemView.findViewById(R.id.tvSize);
            rowLayout = itemView.findViewById(R.id.llMainView);
        }
    }

    /**
     * This is the caller's own list, not a copy: filter clears and refills it in place, so the
     * caller sees the filtered contents too.
     */
    List<VideoItem> videos;

    /**
     * Snapshot of the videos present when the adapter was built. filter always starts from it, so
     * items added to the shared list afterwards drop out on the next filter.
     */
    private List<VideoItem> allVideos = new ArrayList<>();

    public AllVideoAdapter(Activity activity, List<VideoItem> items) {
        this.videos = items;
        this.activity = activity;
        allVideos.addAll(this.videos);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AllVideoHolder(LayoutInflater.from(activity).inflate(R.layout.mix_row_all_video, parent, false));
    }

    /**
     * Asks MediaStore for the small thumbnail of the media row with this id, decoded without
     * downsampling because inSampleSize is 1. The call runs synchronously inside onBindViewHolder.
     * Its result, null included, replaces the image, so a recycled row does not keep an earlier
     * video's picture.
     */
    private void loadThumbnail(long id, ImageView imageView) {
        ContentResolver resolver = activity.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(resolver, id, MediaStore.Video.Thumbnails.MINI_KIND, options);
        imageView.setImageBitmap(thumbnail);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AllVideoHolder videoHolder = (AllVideoHolder) holder;
        final VideoItem video = videos.get(position);
        if (video != null) {
            videoHolder.nameView.setText((video.getDisplayName() != null ? video.getDisplayName() : ""));
            // The raw resolution is the fallback label. The code below overwrites it when it can
            // derive a height.
            videoHolder.sizeView.setText(video.getResolution());

            String videoWidth = video.getWidth();
            String videoHeight = video.getHeight();
            if (videoWidth != null && !videoWidth.equals("")) {
                videoWidth.equals("null");
            }
            // Turns a missing height, including the literal text "null", into the empty string, so
            // the single emptiness test below decides which label is shown.
            if (videoHeight == null || videoHeight.equals("") || videoHeight.equals("null")) {
                videoHeight = "";
            }
            // Label with the height, else with the part of the resolution after the "x"
            if (!(!videoHeight.equalsIgnoreCase(""))) {
                String resolution = video.getResolution();

                if (!(resolution == null || resolution.equalsIgnoreCase("") || !resolution.contains("x"))) {

                    // For example, "1920x1080" gives height "1080" and the label "1080p".
                    String width = resolution.substring(0, resolution.indexOf("x"));
                    String height = resolution.substring(resolution.indexOf("x") + 1);

                    if (width == null || width.equals("") || width.equals("null")) {
                        width = "";
                    }
                    if (height != null && !height.equals("")) {
                        videoHeight.equals("null");
                    }

                    // If nothing comes after the "x", as in "1920x", the raw resolution label
                    // stays.
                    if (!height.equalsIgnoreCase("")) {
                        videoHolder.sizeView.setText(height + "p");
                    }
                }
            }
            else {
                videoHolder.sizeView.setText(videoHeight + "p");
            }
            // The "duration" flag defaults to true, so durations show until that flag is stored as
            // false.
            SharedPreferences preferences = activity.getSharedPreferences("duration", Context.MODE_PRIVATE);
            if (preferences.getBoolean("duration", true)) {
                videoHolder.durationView.setVisibility(View.VISIBLE);
                videoHolder.durationView.setText(video.getDuration());
            }
            else {
                videoHolder.durationView.setVisibility(View.GONE);
            }

            loadThumbnail(video.getId(), videoHolder.thumbnail);
            videoHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, mixOfflinePlayerActivity.class);
                    // The item is looked up when the click happens, using the position captured at
                    // bind time. After filter, notifyDataSetChanged rebinds the rows, so the
                    // captured positions match the new list.
                    intent.putExtra("url", videos.get(position).getSourcePath());
                    intent.putExtra("name", videos.get(position).getDisplayName());
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Matches a case-insensitive substring of the display name, lowercased with the default
     * locale. For example, with "Movie.mp4" and "clip.avi", the query "MOV" keeps only
     * "Movie.mp4". An empty query restores every snapshot item.
     */
    public void filter(String query) {
        query = query.toLowerCase(Locale.getDefault());
        videos.clear();
        if (query.length() == 0) {
            videos.addAll(allVideos);
        } else {
            for (VideoItem item : allVideos) {
                String fileName = item.getDisplayName();
                if (fileName.toLowerCase(Locale.getDefault()).contains(query)) {
                    videos.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }
}
