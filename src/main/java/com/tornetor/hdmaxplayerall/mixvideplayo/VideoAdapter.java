/*
 * Shows remote videos as cards, each with a thumbnail loaded from the item's URL and a formatted
 * count line. Tapping a card starts mixActivityVideoplayer with the tapped index and the whole
 * list, so the player receives both the items and the place to begin.
 */
package com.tornetor.hdmaxplayerall.mixvideplayo;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tornetor.hdmaxplayerall.R;
import com.tornetor.hdmaxplayerall.util.TimeFormat;
import com.tornetor.hdmaxplayerall.model.RemoteVideo;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.OnlineViewHolder> {

    public Activity activity;
    public ArrayList<RemoteVideo> videos;

    public VideoAdapter(Activity activity,ArrayList<RemoteVideo> videos) {
        this.videos=videos;
        this.activity = activity;
    }


    @Override
    public void onBindViewHolder(OnlineViewHolder holder, final int position) {
        Glide.with(activity).load(videos.get(position).getThumbnailUrl()).into(holder.thumbImage);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // putExtra takes the Serializable overload for an ArrayList, so the list is
                // serialized into the intent along with the start index.
                activity.startActivity(new Intent(activity, mixActivityVideoplayer.class)
                        .putExtra("position", position)
                        .putExtra("itemsList", videos));
            }
        });

        // The count string is parsed as a long before formatting; a null or non-numeric value
        // throws during binding.
        holder.viewsText.setText(TimeFormat.format(Long.parseLong(videos.get(position).getHahaCount())));
    }

    @Override
    public OnlineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent means the root's XML layout parameters are dropped.
        return new OnlineViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mix_row_video_online, null));
    }



    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return videos != null ? videos.size() : 0;
    }

    public class OnlineViewHolder extends RecyclerView.ViewHolder {
         public CardView cardView;

        protected ImageView thumbImage;

        protected TextView viewsText;

        public OnlineViewHolder(View view) {
            super(view);
            TextView titleText = view.findViewById(R.id.tvName);
            thumbImage = view.findViewById(R.id.ivSingerName);
            cardView=view.findViewById(R.id.cvMain);
            viewsText = view.findViewById(R.id.tvView);
        }
    }
}
