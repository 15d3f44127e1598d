/*
 * Shows videos as grid cells with a MediaStore thumbnail, a name and a duration. Tapping a cell
 * starts mixOfflinePlayerActivity, passing the video's path and name as the "url" and "name"
 * extras. The displayed list is the caller's list, and a copy taken at construction lets filter
 * narrow it by display name and restore it later.
 */
package com.tornetor.hdmaxplayerall.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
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

public class VideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;

    public class VideoGridHolder extends RecyclerView.ViewHolder {

        LinearLayout rowLayout;

        ImageView thumbnail;
        TextView nameView, durationView;

        public VideoGridHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivImage);
            nameView = itemView.findViewById(R.id.tvName);
            durationView = itemView.findViewById(R.id.tvDuration);
            rowLayout = itemView.findViewById(R.id.llMainView);
        }
    }

    /**
     * Shared with the caller and changed in place by filter.
     */
    List<VideoItem> videos;
    /**
     * Snapshot taken in the constructor, from which filter always rebuilds. Items added to the
     * caller's list later fall out on the next filter.
     */
    private List<VideoItem> allVideos = new ArrayList<>();

    public VideoGridAdapter(Activity activity, List<VideoItem> items) {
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
        return new VideoGridHolder(LayoutInflater.from(activity).inflate(R.layout.mix_row_video_grid, parent, false));
    }

    /**
     * Fetches the small MediaStore thumbnail for this media id at full decode size (inSampleSize
     * 1), synchronously during bind. The result, null included, replaces any image a recycled cell
     * held.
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
        VideoGridHolder videoHolder = (VideoGridHolder) holder;
        final VideoItem video = videos.get(position);
        videoHolder.nameView.setText(video.getDisplayName());
        // Unlike the list adapter, this always shows the duration, with no preference check.
        videoHolder.durationView.setText(video.getDuration());
        loadThumbnail(video.getId(), videoHolder.thumbnail);

        videoHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, mixOfflinePlayerActivity.class);
                // Reads the item when the click happens, using the position captured at bind time.
                // filter's notifyDataSetChanged rebinds the cells, so that position follows the
                // filtered list.
                intent.putExtra("url", videos.get(position).getSourcePath());
                intent.putExtra("name", videos.get(position).getDisplayName());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Searches display names case-insensitively using the default locale: the query "cat" keeps
     * "Cats.mp4" and "Concat.mkv". An empty query brings back every snapshot item.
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
