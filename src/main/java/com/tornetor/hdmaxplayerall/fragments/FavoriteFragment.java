/*
 * Shows the videos the user liked, kept as a Gson-encoded list under "MyFave" in the "Like"
 * preferences, as a two-column grid in reverse of the stored order. onCreateView decodes that list
 * into favorites and hands the same list to the inner adapter, or shows the error text when the
 * list is empty. Each card opens the player with the whole list and the tapped index. Each like
 * button removes its video from both the stored JSON and the shown list, then rewrites the
 * preferences in full.
 */
package com.tornetor.hdmaxplayerall.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tornetor.hdmaxplayerall.R;
import com.tornetor.hdmaxplayerall.mixvideplayo.mixActivityVideoplayer;
import com.tornetor.hdmaxplayerall.model.RemoteVideo;
import com.tornetor.hdmaxplayerall.util.TimeFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteFragment extends Fragment {

    Activity activity;

    RecyclerView recyclerView;
    TextView errorText;
    FavoriteAdapter adapter;

    /**
     * Shared with FavoriteAdapter as the very same list object, so removals made by the adapter's
     * like button change both what the grid shows and what getItemCount reports.
     */
    public ArrayList<RemoteVideo> favorites = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getContext(), R.layout.mix_frg_fav, null);
        activity = getActivity();
        recyclerView = rootView.findViewById(R.id.rvVideo);
        errorText = rootView.findViewById(R.id.tvError);

        // Gson gives null rather than a list for an empty stored string, which is why the result
        // is checked before use.
        ArrayList<RemoteVideo> list = new Gson().fromJson(getActivity().getSharedPreferences("Like", Context.MODE_PRIVATE).getString("MyFave", ""), new TypeToken<List<RemoteVideo>>() {
        }.getType());
        if (list == null) {
            list = new ArrayList<>();
        }

        // Clearing first keeps a recreated view from doubling the entries when the fragment
        // instance is reused.
        favorites.clear();
        favorites.addAll(list);

        if (favorites.size() > 0) {
            errorText.setVisibility(View.GONE);
            // Only the in-memory copy is reversed, so the grid shows the stored list back to front
            // while the preferences keep their order. For stored [A, B, C] the grid shows C, B, A.
            Collections.reverse(favorites);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            adapter = new FavoriteAdapter(activity, favorites);
            recyclerView.setAdapter(adapter);
        } else {
            errorText.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Inner class so its click handlers can reach the fragment's favorites list and errorText
     * directly.
     */
    public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {

        public ArrayList<RemoteVideo> videos;
        public Activity activity;

        public FavoriteAdapter(Activity activity, ArrayList<RemoteVideo> videos) {
            this.videos = videos;
            this.activity = activity;
        }

        @Override
        public void onBindViewHolder(FavoriteViewHolder holder, final int position) {
            Glide.with(activity).load(videos.get(position).getThumbnailUrl()).into(holder.thumbnail);

            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position indexes the reversed list, and that same list is sent, so the
                    // player starts on the tapped video.
                    activity.startActivity(new Intent(activity, mixActivityVideoplayer.class).putExtra("position", position).putExtra("itemsList", videos));
                }
            });
            // The stored count must be a decimal string; Long.parseLong throws
            // NumberFormatException on anything else.
            holder.viewCount.setText(TimeFormat.format(Long.parseLong(videos.get(position).getHahaCount())));
            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored list is reread on each tap instead of being derived from
                    // favorites, because favorites is reversed and only the stored order is
                    // written back.
                    SharedPreferences prefs = activity.getSharedPreferences("Like", Context.MODE_PRIVATE);
                    Gson gson = new Gson();
                    ArrayList<RemoteVideo> list = gson.fromJson(prefs.getString("MyFave", ""), new TypeToken<List<RemoteVideo>>() {
                    }.getType());
                    if (list == null) {
                        list = new ArrayList<>();
                    }

                    // Remove the clicked video from both the stored and the shown favorites
                    for (int l = 0; l < list.size(); l++) {
                        // Entries are matched by originalUrl, ignoring case. Example: stored [A,
                        // B, C], grid [C, B, A]. Tapping like at position 0 finds C at l = 2 and
                        // removes it there and at favorites index 0. notifyDataSetChanged then
                        // rebinds every row, so each listener captures its new position.
                        if (position < favorites.size() && list.get(l).getOriginalUrl().equalsIgnoreCase(favorites.get(position).getOriginalUrl())) {
                            list.remove(l);
                            favorites.remove(position);
                            notifyDataSetChanged();
                            // Only the first match is removed from each list.
                            break;
                        }
                    }
                    if (favorites.size() > 0) {
                        errorText.setVisibility(View.GONE);
                    } else {
                        errorText.setVisibility(View.VISIBLE);
                    }

                    SharedPreferences.Editor editor = prefs.edit();
                    // The whole list is written back, unchanged when no entry matched; commit
                    // writes synchronously before returning.
                    editor.putString("MyFave", gson.toJson(list));
                    editor.commit();
                }
            });

        }

        @Override
        public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FavoriteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mix_row_fav_video, null));
        }

        @Override
        public int getItemCount() {
            if (videos != null) {
                return videos.size();
            }
            return 0;
        }


        public class FavoriteViewHolder extends RecyclerView.ViewHolder {

            protected ImageView thumbnail, likeButton;
            protected TextView viewCount;
            public CardView card;

            public FavoriteViewHolder(View view) {
                super(view);

                TextView singerName = view.findViewById(R.id.tvName);
                thumbnail = view.findViewById(R.id.ivSingerName);
                card = view.findViewById(R.id.cvMain);
                viewCount = view.findViewById(R.id.tvView);
                likeButton = view.findViewById(R.id.ivLike);
            }

        }
    }
}
