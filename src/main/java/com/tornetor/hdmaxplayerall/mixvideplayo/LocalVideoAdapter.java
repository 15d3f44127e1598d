/*
 * Lists local video files as cards, each with a Glide thumbnail and a delete icon. Tapping a card
 * opens mixActivityMyPlayer at the row index. The icon starts DeleteClickListener, and its
 * confirmation ends in deleteFile, which removes both the file and its row. The public activity
 * and videos fields are read directly by those listeners, so videos must stay in row order.
 */
package com.tornetor.hdmaxplayerall.mixvideplayo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tornetor.hdmaxplayerall.R;

import java.io.File;
import java.util.ArrayList;

public class LocalVideoAdapter extends RecyclerView.Adapter<LocalVideoAdapter.VideoViewHolder> {

    public Activity activity;
    public ArrayList<File> videos;

    public LocalVideoAdapter(Activity activity, ArrayList<File> videos) {
        this.videos = videos;
        this.activity = activity;
    }


    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout parameters of the row's XML root are not
        // applied.
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mix_row_video_online, null));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        holder.deleteButton.setVisibility(View.VISIBLE);
        // Glide receives the File itself, so the thumbnail is a frame decoded from the video.
        Glide.with(activity).load(videos.get(position)).into(holder.thumbImage);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player reads "position" as its start page, but it builds its own list with
                // findVideoFiles, sorted newest first.
                activity.startActivity(new Intent(activity, mixActivityMyPlayer.class).putExtra("position", position));

            }
        });

        // A fresh listener is made for each bind, so a recycled view always carries the index it
        // is currently showing.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, position));
    }


    @Override
    public int getItemCount() {

        // A null list gives zero rows instead of throwing.
        return videos != null ? videos.size() : 0;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        protected ImageView thumbImage;
        protected ImageView deleteButton;

        public VideoViewHolder(View view) {
            super(view);
            TextView titleText = view.findViewById(R.id.tvName);
            thumbImage = view.findViewById(R.id.ivSingerName);
            cardView = view.findViewById(R.id.cvMain);
            TextView viewsText = view.findViewById(R.id.tvView);
            deleteButton = view.findViewById(R.id.ivDelete);
        }
    }

    /**
     * Tries direct deletion first, then falls back to a media store delete matched on the absolute
     * path. The row is removed when either way left no file. Returns true
     * when the file is gone at the end.
     */
    public boolean deleteFile(Context ctx, File file, int position) {
        String[] selectionArgs = new String[]{file.getAbsolutePath()};
        ContentResolver contentResolver = ctx.getContentResolver();
        Uri filesUri = MediaStore.Files.getContentUri("external");
        // Tries to delete, registers deleteOnExit, then tries again; deleteOnExit acts only when
        // the VM exits.
        file.delete();
        file.deleteOnExit();
        file.delete();

        if (file.exists()) {
            // the file could not be deleted directly, remove it through the media store
            contentResolver.delete(filesUri, MediaStore.MediaColumns.DATA + "=?", selectionArgs);
        }
        // Checked again after the media store call, because that call may have removed the file.
        // The row goes only once the file is gone, which keeps the list and the disk in step.
        if (!file.exists()) {
            videos.remove(position);
            // A full refresh rebinds every row, so listeners after the removed index get shifted
            // positions; removing row 2 of 5 makes the old row 3 bind as 2.
            notifyDataSetChanged();
        }
        return !file.exists();

    }

}
