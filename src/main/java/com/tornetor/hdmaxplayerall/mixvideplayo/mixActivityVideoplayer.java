/*
 * Plays a feed of remote videos full screen, one vertical page at a time, and lets the user like,
 * download and share each video. onCreate takes the starting list and position from the launching
 * Intent and marks entries whose URL is already in the favourites JSON kept in SharedPreferences.
 * It then wires a ViewPagerLayoutManager whose page callbacks start playback on the first attached
 * child and stop it on the page being released. Scrolling near the end fetches the next page of
 * videos from a remote endpoint and appends it to the shared list. The send, share and download
 * taps set the shared name, videoUrl and shareMode fields and call shareOrDownload. That method
 * either acts on a local copy that already exists or starts DownloadTask, whose completion reads
 * shareMode to decide what follows.
 */
package com.tornetor.hdmaxplayerall.mixvideplayo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;

import com.bumptech.glide.Glide;
import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener;
import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.tornetor.hdmaxplayerall.R;
import com.tornetor.hdmaxplayerall.util.TimeFormat;
import com.tornetor.hdmaxplayerall.model.RemoteVideo;
import com.tornetor.hdmaxplayerall.mixvideplayo.mixview.LoadMoreScrollListener;
import com.tornetor.hdmaxplayerall.mixvideplayo.mixview.UrlUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mixActivityVideoplayer extends AppCompatActivity {
    VideoView videoView;
    ImageView playImage;
    AVLoadingIndicatorView loadingIndicator, loadMoreIndicator;
    CircleProgress circleProgress;
    /**
     * "Wp" sends the file to one fixed app package and "Sp" sends it with an unrestricted
     * ACTION_SEND. Any other value, including the "" set by the download button, only downloads.
     * shareOrDownload and DownloadTask.onPostExecute both read it.
     */
    String shareMode = "share";
    /**
     * Counts calls to playVideoAt and is reset to 0 when it reaches 15.
     */
    int playCount = 0;
    int startPosition = 0;
    /**
     * Backs the adapter. onCreate replaces it with the Intent's list and loadVideos appends to it.
     * Each entry's featured flag mirrors whether its URL is in the saved favourites.
     */
    public ArrayList<RemoteVideo> mVideoList = new ArrayList<>();
    /**
     * Cleared when a page request returns an empty array, after which the scroll listener stops
     * sending requests.
     */
    boolean hasMoreVideos = true;
    /**
     * Records the user's last play or pause choice from a tap, so onResume restarts the video only
     * if it was playing.
     */
    boolean isPlaying = true;
    /**
     * Set by the first page callback. Until then videoView and playImage are still null, because
     * only playVideoAt assigns them, so onResume must not touch them.
     */
    boolean initComplete = false;
    /**
     * Base file name of the last tapped video. The local copy lives at external storage, then a
     * folder named after the app, then app name + name + ".mp4".
     */
    String name = "";
    /**
     * Incremented before each load-more request and placed in the request path. Because it starts
     * at 0, the first request asks for page 1.
     */
    int page = 0;

    /**
     * URL of the last tapped video, which DownloadTask fetches.
     */
    String videoUrl = "";
    private ViewPagerLayoutManager layoutManager;
    private RecyclerView recyclerView;
    public VideoAdapter adapter;

    /**
     * Registers the paging callbacks. Playback does not start here; it waits for onInitComplete,
     * when the first page has been laid out.
     */
    private void initViewPager() {
        loadingIndicator.setVisibility(View.VISIBLE);
        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {

            @Override
            public void onInitComplete() {
                initComplete = true;
                Log.e("ViewPagerActivity", "onInitComplete");
                // playVideoAt always works on the first attached child of the RecyclerView,
                // whatever position it is given.
                playVideoAt(0);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                Log.e("ViewPagerActivity", "释放位置:" + position + " 下一页:" + isNext);
                // the released page is the first attached child when moving forward, else the second
                int index = 0;
                if (isNext) {
                    index = 0;
                } else {
                    index = 1;
                }
                releaseVideoAt(index);
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // The loader stays visible until the new video's info or prepared callback hides
                // it.
                loadingIndicator.setVisibility(View.VISIBLE);
                initComplete = true;
                Log.e("ViewPagerActivity", "选中位置:" + position + "  是否是滑动到底部:" + isBottom);
                // The play icon is faded out because the newly selected page starts playing
                // straight away.
                playImage.animate().alpha(0.0f).start();
                playVideoAt(0);
            }
        });
    }

    /**
     * Binds the activity-level views, so it must run after setContentView and before any of these
     * fields is used. The per-page views (videoView, playImage) are bound later, in playVideoAt.
     */
    private void bindViews() {
        recyclerView = findViewById(R.id.recycler);
        loadingIndicator = findViewById(R.id.avi);
        loadMoreIndicator = findViewById(R.id.aviLoadMOre);
        circleProgress = findViewById(R.id.donut_progress);
    }

    /**
     * Sends the local copy of the current video, plus a promotional text, to the given package. It
     * relies on name having been set by a tap. The ".mp4" suffix is appended only when the built
     * path does not already contain it.
     */
    public void shareVideo(String packageName) {
        String shareText = "Download and Share Unlimited hot and funny Video from this url: https://play.google.com/store/apps/details?id=" + getPackageName();

        String path = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/" + getString(R.string.app_name) + name;
        if (!path.contains(".mp4")) {
            path += ".mp4";
        }

        File videoFile = new File(path);
        Uri videoURI = null;
        if (videoFile.exists()) {
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    videoURI = FileProvider.getUriForFile(mixActivityVideoplayer.this, getPackageName() + ".provider", videoFile);
                } else {
                    videoURI = Uri.fromFile(videoFile);
                }
            } catch (Exception e) {
                videoURI = Uri.fromFile(videoFile);
                e.printStackTrace();
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // setPackage limits delivery to that one app. If it is not installed, startActivity
            // throws and the catch below shows a toast.
            shareIntent.setPackage(packageName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
            shareIntent.setType("video/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
            try {
                startActivity(shareIntent);
            } catch (Exception e) {
                Toast.makeText(this, "Please make sure the shared app is installed or not?", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Video Not Yet Downloaded", Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Rebinds the videoView and playImage fields to the page at child 0, starts it, and installs
     * that page's info, prepared and tap-to-toggle listeners. The fields are replaced on every
     * call, so onResume and the toggle handlers always act on the most recently played page.
     */
    public void playVideoAt(int position) {
        ++playCount;
        View itemView = recyclerView.getChildAt(0);
        videoView = itemView.findViewById(R.id.video_view);
        playImage = itemView.findViewById(R.id.img_play);
        final ImageView thumb = itemView.findViewById(R.id.img_thumb);
         ImageView circleImage = itemView.findViewById(R.id.ivCricler);
        RelativeLayout rootView = itemView.findViewById(R.id.root_view);
        // A one-element array lets the anonymous listener store the MediaPlayer, since locals
        // captured by inner classes must be effectively final.
        final MediaPlayer[] mp = new MediaPlayer[1];

        // Every branch starts the video; playCount only changes what happens to itself, which is
        // the reset at 15.
        if(playCount == 3)
        {
            videoView.start();
        }

        else if(playCount == 13)
        {
            videoView.start();
        }
        else if(playCount == 15)
        {
            // the play counter wraps around after 15 pages
            playCount=0;
            videoView.start();
        }
        else
        {
            videoView.start();
        }
        // On the player's first info event, hide the loader, turn on looping so the clip repeats,
        // and fade the thumbnail out over 200 ms. Returning false tells the framework the event
        // was not consumed here.
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                loadingIndicator.setVisibility(View.GONE);
                mp[0] = mediaPlayer;
                mp[0].setLooping(true);
                thumb.animate().alpha(0.0f).setDuration(200).start();
                return false;
            }
        });
        // Once the source is prepared, the loader is hidden and the uploader avatar starts its
        // rotate animation.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                loadingIndicator.setVisibility(View.GONE);
                circleImage.startAnimation(AnimationUtils.loadAnimation(mixActivityVideoplayer.this, R.anim.rotate));
            }
        });
        // A tap anywhere on the page toggles playback. When paused, the play icon shows and the
        // avatar stops spinning. isPlaying keeps the choice for onResume.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    playImage.animate().alpha(1.0f).start();
                    videoView.pause();
                    circleImage.clearAnimation();
                    isPlaying = false;
                } else {
                    playImage.animate().alpha(0.0f).start();
                    videoView.start();
                    circleImage.startAnimation(AnimationUtils.loadAnimation(mixActivityVideoplayer.this, R.anim.rotate));
                    isPlaying = true;
                }
            }
        });
        // The play icon toggles playback in the same way as the page tap.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    playImage.animate().alpha(1.0f).start();
                    videoView.pause();
                    circleImage.clearAnimation();
                    isPlaying = false;
                } else {
                    playImage.animate().alpha(0.0f).start();
                    videoView.start();
                    circleImage.startAnimation(AnimationUtils.loadAnimation(mixActivityVideoplayer.this, R.anim.rotate));
                    isPlaying = true;
                }

            }
        });
        // If playback is already under way when the listeners are installed, the loader is hidden
        // at once instead of waiting for a callback.
        if (videoView.isPlaying()) loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * position is an index among the currently attached child views, not an adapter position.
     * Stopping playback releases the page's player. The thumbnail is shown again and the play icon
     * hidden, so the page looks fresh when it is scrolled back into view.
     */
    public void releaseVideoAt(int position) {
        View itemView = recyclerView.getChildAt(position);
        VideoView videoView = itemView.findViewById(R.id.video_view);
        ImageView thumb = itemView.findViewById(R.id.img_thumb);
        ImageView playIcon = itemView.findViewById(R.id.img_play);
        videoView.stopPlayback();
        thumb.animate().alpha(1.0f).start();
        playIcon.animate().alpha(0.0f).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen, with the screen kept on while this activity is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.mix_funnyvideoplay);
        getSupportActionBar().hide();
        bindViews();
        // The launching screen supplies the list and start position. The list must not be null,
        // because the favourites loop and the adapter read it directly.
        mVideoList = (ArrayList<RemoteVideo>) getIntent().getSerializableExtra("itemsList");
        startPosition = getIntent().getIntExtra("position", 0);
        SharedPreferences likePrefs = getSharedPreferences("Like", Context.MODE_PRIVATE);
        Gson gson = new Gson();

        // Favourites are a JSON list stored under "MyFave" in the "Like" preferences. An absent or
        // empty value parses to null with Gson, so it falls back to an empty list.
        String json = likePrefs.getString("MyFave", "");
        java.lang.reflect.Type type = new TypeToken<List<RemoteVideo>>() {
        }.getType();
        ArrayList<RemoteVideo> favourites = gson.fromJson(json, type);
        if (favourites == null) {
            favourites = new ArrayList<>();
        }

        // mark the videos that are already saved as favourites
        for (int i = 0; i < mVideoList.size(); i++) {
            // URLs are compared ignoring case. Each video is checked against every favourite until
            // the first match.
            String originalUrl = mVideoList.get(i).getOriginalUrl();
            boolean isFound = false;
            for (int j = 0; j < favourites.size(); j++) {
                if (originalUrl.equalsIgnoreCase(favourites.get(j).getOriginalUrl())) {
                    isFound = true;
                    break;
                }
            }
            if (isFound) mVideoList.get(i).setFeatured(true);
        }

        // The vertical paging manager and the adapter are set before jumping to the start
        // position, and the listeners are added last.
        layoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoAdapter(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(startPosition);
        // page is incremented on every trigger, even when hasMoreVideos is false. For example, the
        // first trigger raises page from 0 to 1 and requests page 1.
        LoadMoreScrollListener scrollListener = new LoadMoreScrollListener(layoutManager) {
            @Override
            public void onLoadNextPage(int currentPage, int totalItemsCount, RecyclerView view) {
                Log.e("LoadData", "yes");

                page++;
                if (hasMoreVideos) {
                    loadMoreIndicator.setVisibility(View.VISIBLE);
                    loadVideos();
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        // Registered last, so the init callback fires for a RecyclerView that already has its
        // adapter and start position.
        initViewPager();

    }

    /**
     * After init, hides the play icon and restarts the current page only if the user had not
     * paused it. The initComplete check keeps this away from the still-null fields.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (initComplete) {
            playImage.animate().alpha(0.0f).start();
            if (isPlaying) videoView.start();
        }
    }

    /**
     * Binds each RemoteVideo in mVideoList to one full-screen page. The constructor argument and
     * onDataUpdated do nothing.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

        public VideoAdapter(RecyclerView recyclerView) {

        }

        public void onDataUpdated() {

        }

        /**
         * Caches the views of one mix_view_pager page. Playback and the tap-to-toggle handlers are
         * attached later, by playVideoAt.
         */
        public class VideoViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbImage;
            VideoView videoView;

            ImageView circleImage,shareButton, likeButton, whatsAppButton,downloadButton;
            TextView likeCountText, commentCountText, userNameText,titleText;


            public VideoViewHolder(View itemView) {
                super(itemView);
                thumbImage = itemView.findViewById(R.id.img_thumb);
                videoView = itemView.findViewById(R.id.video_view);

                ImageView playIcon = itemView.findViewById(R.id.img_play);
                RelativeLayout rootView = itemView.findViewById(R.id.root_view);

                circleImage = itemView.findViewById(R.id.ivCricler);
                whatsAppButton = itemView.findViewById(R.id.tvWhatUp);
                shareButton = itemView.findViewById(R.id.ivShare);
                downloadButton = itemView.findViewById(R.id.ivDownload);
                likeButton = itemView.findViewById(R.id.ivLike);

                userNameText = itemView.findViewById(R.id.tvUserName);
                titleText = itemView.findViewById(R.id.tvTitle);
                likeCountText = itemView.findViewById(R.id.tvLike);
                commentCountText = itemView.findViewById(R.id.tvComment);

            }
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The parent is passed for layout params, but attach is false because RecyclerView
            // attaches the view itself.
            return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mix_view_pager, parent, false));
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {

            // Glide loads the thumbnail, shown over the video until playback begins, and the
            // uploader avatar that rotates while playing.
            Glide.with(mixActivityVideoplayer.this).load(mVideoList.get(position).getThumbnailUrl()).into(holder.thumbImage);
            Glide.with(mixActivityVideoplayer.this).load(mVideoList.get(position).getUploaderImage()).into(holder.circleImage);
                // This only sets the source; playback begins when playVideoAt calls start.
                holder.videoView.setVideoURI(Uri.parse(mVideoList.get(position).getOriginalUrl()));
                // The like icon follows the featured flag, which onCreate and loadVideos set from
                // the saved favourites.
                if(mVideoList.get(position).isFeatured())
                {
                    holder.likeButton.setImageResource(R.drawable.ic_fill_like);
                }
                else
                {
                    holder.likeButton.setImageResource(R.drawable.ic_un_like);
                }

                holder.userNameText.setText(mVideoList.get(position).getUploader());
                // The like and haha counts arrive as strings, are parsed to long and formatted by
                // TimeFormat.format. A non-numeric value throws NumberFormatException here.
                holder.likeCountText.setText(TimeFormat.format(Long.parseLong(mVideoList.get(position).getLikes())));
                holder.commentCountText.setText(TimeFormat.format(Long.parseLong(mVideoList.get(position).getHahaCount())));
                holder.titleText.setText(mVideoList.get(position).getTitle()+ " - "+mVideoList.get(position).getCreatedAt());
                // Selecting the title lets it scroll when the layout gives it marquee ellipsizing.
                holder.titleText.setSelected(true);

                holder.whatsAppButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        videoUrl = mVideoList.get(position).getOriginalUrl();
                        name = mVideoList.get(position).getName();
                        String url = videoUrl;
                        // The file name is the URL's last path segment cut at its first dot, so
                        // ".../clips/funny_cat.mp4" gives "funny_cat"; a segment without a dot is
                        // taken whole. The value from getName is always overwritten.
                        String baseName = url.substring(url.lastIndexOf("/") + 1);

                        if (baseName.contains("."))
                            baseName = baseName.substring(0, baseName.indexOf("."));
                        Log.e("res",baseName);
                        name = baseName;
                        // With "Wp", the file goes to one fixed app package, either at once or
                        // after the download completes.
                        shareMode = "Wp";
                        shareOrDownload();
                    }
                });
                // Derives the file name the same way as the send button, then uses "Sp" for an
                // unrestricted ACTION_SEND.
                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        videoUrl = mVideoList.get(position).getOriginalUrl();
                        name = mVideoList.get(position).getName();
                        String url = videoUrl;
                        String baseName = url.substring(url.lastIndexOf("/") + 1);

                        if (baseName.contains("."))
                            baseName = baseName.substring(0, baseName.indexOf("."));
                        Log.e("res",baseName);
                        name = baseName;

                        shareMode = "Sp";
                        shareOrDownload();
                    }
                });
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoUrl = mVideoList.get(position).getOriginalUrl();
                    name = mVideoList.get(position).getName();
                    String url = videoUrl;
                    String baseName = url.substring(url.lastIndexOf("/") + 1);

                    if (baseName.contains("."))
                        baseName = baseName.substring(0, baseName.indexOf("."));
                    Log.e("res",baseName);
                    name = baseName;

                    // An empty mode means only download; if the file is already present, a toast
                    // reports that instead.
                    shareMode = "";
                    shareOrDownload();

                }
            });
                holder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // toggle this video in the saved favourites
                        boolean isRemoved = false;


                        SharedPreferences  likePrefs = getSharedPreferences("Like", Context.MODE_PRIVATE);
                        Gson gson = new Gson();

                        String json = likePrefs.getString("MyFave", "");
                        java.lang.reflect.Type type = new TypeToken<List<RemoteVideo>>(){}.getType();
                        ArrayList<RemoteVideo> favourites = gson.fromJson(json, type);
                        if(favourites == null)
                        {
                            favourites = new ArrayList<>();
                        }
                            // Removes only the first favourite whose URL matches, ignoring case,
                            // and flips the icon to unliked.
                            for (int i = 0; i < favourites.size(); i++) {
                                if (favourites.get(i).getOriginalUrl().equalsIgnoreCase(mVideoList.get(position).getOriginalUrl())) {
                                    favourites.remove(i);
                                    mVideoList.get(position).setFeatured(false);
                                    isRemoved = true;
                                    holder.likeButton.setImageResource(R.drawable.ic_un_like);
                                    break;
                                }
                            }

                            SharedPreferences.Editor prefsEditor = likePrefs.edit();
                            if (!isRemoved) {
                                RemoteVideo video = mVideoList.get(position);
                                video.setFeatured(true);
                                favourites.add(video);
                                mVideoList.get(position).setFeatured(true);
                                holder.likeButton.setImageResource(R.drawable.ic_fill_like);
                            }
                            // Rewrites the whole favourites list as JSON. commit writes
                            // synchronously on the UI thread.
                            prefsEditor.putString("MyFave", gson.toJson(favourites));
                            prefsEditor.commit();


                    }
                });

        }

        @Override
        public int getItemCount() {
            // Grows as loadVideos appends to mVideoList and notifies the adapter.
            return mVideoList.size();
        }
    }

    /**
     * Sends a GET with page in its path. A non-empty JSON array is appended to mVideoList; an
     * empty array ends paging.
     */
    public void loadVideos() {
        loadMoreIndicator.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // A fixed query parameter sent with every request.
        params.put("oklol", "U0VkTFFWaENTa1kyOXRMbTEyMzQ1WjFibTV1ZVM1MGFXdDBiMnN1YlhWemFXTmhiR3g1TG5acFpHVnZjdz09U0VkTFFWaENTazFK");
        client.get("http://api.videofeed.example/api/status/by/random/video/" + page + "/" + "YOUR_API_KEY" + "/" + "no" + "/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                loadMoreIndicator.setVisibility(View.GONE);
                if (response.length() > 0) {
                    hasMoreVideos = true;
                    try {
                        // Favourites are reread for each response, so likes made since onCreate
                        // are reflected in new items.
                        SharedPreferences likePrefs = getSharedPreferences("Like", Context.MODE_PRIVATE);
                        Gson gson = new Gson();
                        String json = likePrefs.getString("MyFave", "");
                        java.lang.reflect.Type type = new TypeToken<List<RemoteVideo>>() {
                        }.getType();
                        ArrayList<RemoteVideo> favourites = gson.fromJson(json, type);
                        if (favourites == null) {
                            favourites = new ArrayList<>();
                        }


                        for (int i = 0; i < response.length(); i++) {
                            // Gson maps each array element to a RemoteVideo, whose featured flag
                            // is then set by a case-insensitive URL match.
                            RemoteVideo video = gson.fromJson(response.getJSONObject(i).toString(), RemoteVideo.class);
                            boolean isMatched = false;
                            for (int j = 0; j < favourites.size(); j++) {
                                if (favourites.get(j).getOriginalUrl().equalsIgnoreCase(video.getOriginalUrl())) {
                                    isMatched = true;
                                }
                            }
                            if (isMatched) video.setFeatured(true);
                            else video.setFeatured(false);
                            mVideoList.add(video);
                        }

                        // notifyDataSetChanged rebinds every page. onDataUpdated has an empty
                        // body.
                        adapter.notifyDataSetChanged();
                        adapter.onDataUpdated();


                    } catch (JSONException e) {
                        // getJSONObject throws when an element is not an object. Items added
                        // before it stay in the list, but the adapter is not notified.
                        e.printStackTrace();
                    }
                } else {
                    hasMoreVideos = false;
                }


            }

            // A JSON object reply leaves the list and the load-more indicator as they are.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            }

            // Failure only hides the indicator. hasMoreVideos stays set, so the next scroll
            // trigger asks for the next page number.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                loadMoreIndicator.setVisibility(View.GONE);
            }
        });
    }
    /**
     * On API 23 and above, checks WRITE_EXTERNAL_STORAGE. If it is missing, the permission is
     * requested with code 1 and false is returned, so the caller does nothing until the user taps
     * again. Below API 23 the permission is granted at install time, so the method returns true.
     */
    public boolean checkStoragePermission() {

        String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int grant = checkSelfPermission(permission);
            if (grant != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[1];
                permissions[0] = permission;
                ActivityCompat.requestPermissions(this, permissions, 1);
                return false;
            } else return true;
        } else return true;
    }
    /**
     * Expects name, videoUrl and shareMode to be set by the caller. If the local file exists,
     * shareMode chooses send, share or a toast. Otherwise a download starts, and its completion
     * makes the same choice.
     */
    public void shareOrDownload() {

        if (checkStoragePermission()) {
            final String filePath = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name);
            File f = new File(filePath, getString(R.string.app_name) + name + ".mp4");
            if (f.exists()) {
                Uri videoURI = Uri.parse(UrlUtils.urlToUri(videoUrl).toString());

                if (shareMode.equalsIgnoreCase("Wp")) {
                    shareVideo("com.whatsapp");
                } else if (shareMode.equalsIgnoreCase("Sp")){
                    shareGeneric();
                }else
                    Toast.makeText(this, "This Video Already Downloaded", Toast.LENGTH_SHORT).show();
            } else {
                try
                         {
                    // A new task instance is created on every call, because an AsyncTask can be
                    // executed only once.
                    new DownloadTask().execute(videoUrl);
                } catch (Exception e) {
                    Toast.makeText(this, "Not able to download", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Uses the same path and URI rules as shareVideo, but without a package restriction. The text
     * starts with name with underscores turned into spaces, so "funny_cat" becomes "funny cat".
     */
    public void shareGeneric() {
        String shareText = "Download and Share Unlimited Funny Video Status from this url: https://play.google.com/store/apps/details?id=" + getPackageName();

        String path = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/" + getString(R.string.app_name) + name;
        if (!path.contains(".mp4"))
            path = path + ".mp4";


        File videoFile = new File(path);
        Uri videoURI = null;
        if (videoFile.exists()) {
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    videoURI = FileProvider.getUriForFile(mixActivityVideoplayer.this, getPackageName() + ".provider", videoFile);
                } else {
                    videoURI = Uri.fromFile(videoFile);
                }
            } catch (Exception e) {
                videoURI = Uri.fromFile(videoFile);
                e.printStackTrace();
            }

            Intent shareIntent = new Intent();

            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, name.replace("_"," ")+"\n\n"+shareText);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
            shareIntent.setType("video/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
            try {
                startActivity(shareIntent);
            } catch (ActivityNotFoundException ignored) {

            }

        }
        else
        {
            Toast.makeText(this, "Video Not yet Downloaded", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Streams videoUrl into the local file on a background thread, publishing percent progress to
     * circleProgress. On the UI thread it then hides the progress and follows shareMode.
     */
    class DownloadTask extends AsyncTask<String, String, String> {

        /**
         * Assigned only once the input stream is open, so it stays null if the connection fails
         * earlier.
         */
        File outputFile;
        // the name of the tapped video, taken when the task is made, before another tap changes it
        final String fileName = name;
        @Override
        public String doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.setRequestProperty("Accept", "application/xml,text/xml,application/xhtml+xml");
                connection.connect();



                final String filePath = Environment.getExternalStorageDirectory() +
                        "/" + getString(R.string.app_name);


                try {
                    File folder = new File(filePath);
                    // mkdirs creates the app folder and any missing parents, and returns false
                    // without throwing when the folder already exists.
                    folder.mkdirs();
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

                //getting file length
                int lengthOfFile = connection.getContentLength();

                // 8 KB buffered input, copied out in 1 KB chunks.
                InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                 outputFile = new File(Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name), getString(R.string.app_name) + fileName + ".mp4");
                OutputStream output = new FileOutputStream(outputFile);

                byte data[] = new byte[1024];

                long total = 0;

                int count;
                // read returns -1 at end of stream. Each chunk is added to total, the new
                // percentage is published, and the chunk is written.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }

                output.flush();

                //clos stream
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
                // a partial file would later count as already downloaded
                if (outputFile != null) {
                    outputFile.delete();
                }
                // A non-null result tells onPostExecute the download failed; null means success.
                return String.valueOf(e);
            }

            return null;
        }


        @Override
        public void onProgressUpdate(String... progress) {
            // Progress arrives as a string. Values above 100 are not passed to the view.
            int percent = Integer.parseInt(progress[0]);

            if (percent <= 100) {
                circleProgress.setProgress(percent);
            }


        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the progress circle is visible from
            // the start.
            circleProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(String result) {
            circleProgress.setVisibility(View.GONE);


            // a result is the download's error
            if (result != null) {
                Toast.makeText(mixActivityVideoplayer.this, "Not able to download", Toast.LENGTH_SHORT).show();
            } else if (shareMode.equalsIgnoreCase("Wp")) {
                shareVideo("com.whatsapp");
            } else if (shareMode.equalsIgnoreCase("Sp")) {
                shareGeneric();
            } else
                Toast.makeText(mixActivityVideoplayer.this, "Video  Downloaded", Toast.LENGTH_SHORT).show();
        }
    }
}
