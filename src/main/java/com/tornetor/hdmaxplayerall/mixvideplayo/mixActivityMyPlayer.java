/*
 * Plays videos from a folder named after the app on external storage, newest first, one
 * full-screen page at a time in a vertical RecyclerView pager. onCreate checks the storage
 * permission. Once it is granted, loadVideos fills videoFiles, attaches PlayerAdapter and
 * ViewPagerLayoutManager, and scrolls to the index from the intent. Pager callbacks call
 * playVideoAt when a page settles and releaseVideoAt when a page leaves. playVideoAt stores
 * currentVideoView, which onResume restarts once viewPagerReady is set. Each page can also share
 * its file, either to any app or to one named package.
 */
package com.tornetor.hdmaxplayerall.mixvideplayo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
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
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener;
import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager;
import com.tornetor.hdmaxplayerall.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class mixActivityMyPlayer extends AppCompatActivity {
    private RecyclerView recyclerView;
    private PlayerAdapter adapter;
    private ViewPagerLayoutManager layoutManager;
    VideoView currentVideoView;
    /**
     * Page to scroll to first, taken from the launching intent's "position" extra (default 0).
     */
    int startPosition = 0;
    public ArrayList<File> videoFiles = new ArrayList<>();
    /**
     * Set by the pager callbacks; until then currentVideoView is null, so onResume must not touch
     * it.
     */
    boolean viewPagerReady = false;
    String title = "";

    /**
     * Collects every entry of the app-named folder, directories included, with no extension
     * filter.
     */
    public static ArrayList<File> findVideoFiles(Context ctx) {
        String dir = Environment.getExternalStorageDirectory().toString();
        File videoDir = new File(dir + "/" + ctx.getString(R.string.app_name) + "/");
        // creating parent directory if it doesn't exist
        if (!videoDir.getParentFile().exists())
            videoDir.getParentFile().mkdirs();
            // sorting videos with the latest first
        ArrayList<File> uniqueFiles = new ArrayList<>();
        // Returns null when the folder is missing or cannot be read, which leaves the result
        // empty.
        File[] listFiles = videoDir.listFiles();
        // Sorting is skipped for zero or one entry, since there is nothing to order.
        if (listFiles != null && listFiles.length > 1) {
            Arrays.sort(listFiles, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Arguments are swapped for descending order; times 100 and 200 put the 200
                    // file first.
                    return Long.compare(o2.lastModified(), o1.lastModified());
                }
            });
        }

        if (listFiles != null) {
            for (File file : listFiles) {
                // Drops any entry whose path equals one already added.
                if (!uniqueFiles.contains(file)) {
                    uniqueFiles.add(file);
                }
            }
        }
        return uniqueFiles;

    }

    private void initViewPager() {

        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                viewPagerReady = true;
                Log.e("ViewPagerActivity", "onInitComplete");
                // Starts the first attached page once the pager has laid out its first page.
                playVideoAt(0);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                Log.e("ViewPagerActivity", "释放位置:" + position + " 下一页:" + isNext);
                // Turns the release direction into a child index, 0 when moving to the next page
                // and 1 otherwise, and resets that page.
                releaseVideoAt(isNext ? 0 : 1);
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                viewPagerReady = true;
                Log.e("ViewPagerActivity", "选中位置:" + position + "  是否是滑动到底部:" + isBottom);
                playVideoAt(0);
            }
        });
    }


    private void bindViews() {
        recyclerView = findViewById(R.id.recycler);
    }

    /**
     * Works on the first attached child of the RecyclerView rather than looking a page up by
     * adapter index.
     */
    public void playVideoAt(final int position) {
        View itemView = recyclerView.getChildAt(0);
        currentVideoView = itemView.findViewById(R.id.video_view);
        final ImageView playIcon = itemView.findViewById(R.id.img_play);
        final ImageView thumbImage = itemView.findViewById(R.id.img_thumb);
        final ImageView spinner = itemView.findViewById(R.id.ivCricler);
        RelativeLayout rootView = itemView.findViewById(R.id.root_view);

        // One-element array so the anonymous listener can store the MediaPlayer it receives.
        final MediaPlayer[] mediaPlayers = new MediaPlayer[1];
        currentVideoView.start();
        currentVideoView.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                mediaPlayers[0] = mediaPlayer;
                // Playback loops once the first info event arrives, and the thumbnail fades out
                // over 200 ms to reveal the video.
                mediaPlayer.setLooping(true);
                thumbImage.animate().alpha(0).setDuration(200).start();
                // Returning false marks the info event as not handled, so other handling still
                // applies.
                return false;
            }
        });

        currentVideoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The spinner rotates from the moment the player is prepared.
                spinner.startAnimation(AnimationUtils.loadAnimation(mixActivityMyPlayer.this,
                        R.anim.rotate));
            }
        });



        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle: pausing shows the play icon and stops the spinner; resuming hides the
                // icon and rotates the spinner again.
                if (currentVideoView.isPlaying()) {
                    playIcon.animate().alpha(1f).start();
                       currentVideoView.pause();
                    spinner.clearAnimation();
                } else {
                    playIcon.animate().alpha(0f).start();
                    currentVideoView.start();
                    spinner.startAnimation(AnimationUtils.loadAnimation(mixActivityMyPlayer.this,
                            R.anim.rotate));
                }

            }
        });


    }


    public void releaseVideoAt(int position) {
        View itemView = recyclerView.getChildAt(position);
        VideoView videoView = itemView.findViewById(R.id.video_view);
        ImageView thumbImage = itemView.findViewById(R.id.img_thumb);
        ImageView playIcon = itemView.findViewById(R.id.img_play);
        // Stopping playback frees the player; the thumbnail returns and the play icon hides, ready
        // for the next bind.
        videoView.stopPlayback();
        thumbImage.animate().alpha(1f).start();
        playIcon.animate().alpha(0f).start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen and screen kept on, since pages play continuously.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.mix_funnyvideoplay);
        getSupportActionBar().hide();
        bindViews();
        startPosition = getIntent().getIntExtra("position", 0);
        // Without the permission, loading waits for onRequestPermissionsResult.
        if (checkStoragePermission())
            loadVideos();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the one sent by checkStoragePermission.
        if (requestCode == 1) {
            loadVideos();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewPagerReady) {
            currentVideoView.start();
        }

    }

    /**
     * Show videos
     */
    public void loadVideos() {
        videoFiles = findVideoFiles(this);
        // With no files, no adapter or layout manager is set, so the pager callbacks never fire
        // and viewPagerReady stays false.
        if (videoFiles.size() > 0) {
            layoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
            adapter = new PlayerAdapter();
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            initViewPager();
            // Listener is installed before the scroll so the pager reports the page it lands on.
            recyclerView.scrollToPosition(startPosition);
        }

    }

    /**
     * check if storage permission granted or not
     */
    public boolean checkStoragePermission() {
        // Before API 23 storage access is granted at install, so the check passes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            // Returns false here; the answer comes back asynchronously with request code 1.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            return false;
        }
        return true;
    }

    /**
     * Adapter that shows the stored video files one page at a time.
     */
    class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.PlayerViewHolder> {
        @Override
        public void onBindViewHolder(PlayerViewHolder holder, final int position) {
            // Glide decodes a frame from the video file itself.
            RequestBuilder<Drawable> request = Glide.with(mixActivityMyPlayer.this)
                    .load(videoFiles.get(position));
            request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The same frame is copied into the thumbnail; returning false lets Glide
                    // still place it into the spinner target.
                    holder.thumbImage.setImageDrawable(resource);
                    return false;
                }
            });
            request.into(holder.spinner);

            // Each page only sets its URI here; playback starts in playVideoAt.
            holder.videoView.setVideoURI(Uri.fromFile(videoFiles.get(position)));

            holder.whatsAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends this page's file to the one package only.
                    shareToApp("com.whatsapp", videoFiles.get(position).getAbsolutePath());
                }
            });

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareVideo(videoFiles.get(position).getAbsolutePath());
                }
            });

            // Download and like controls do not apply to local files, so they are hidden.
            holder.downloadButton.setVisibility(View.GONE);
            holder.likeButton.setVisibility(View.GONE);
        }

        @Override
        public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, so each page keeps its XML size.
            return new PlayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mix__pager_my, parent, false));
        }

        @Override
        public int getItemCount() {
            // Reads the live videoFiles list, so pages always match what loadVideos last found.
            return videoFiles.size();
        }

        public class PlayerViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbImage;
            VideoView videoView;
            ImageView spinner, whatsAppButton, shareButton, downloadButton, likeButton;


            public PlayerViewHolder(final View itemView) {
                super(itemView);
                thumbImage = itemView.findViewById(R.id.img_thumb);
                videoView = itemView.findViewById(R.id.video_view);

                ImageView playIcon = itemView.findViewById(R.id.img_play);
                RelativeLayout rootView = itemView.findViewById(R.id.root_view);
                spinner = itemView.findViewById(R.id.ivCricler);
                whatsAppButton = itemView.findViewById(R.id.tvWhatUp);
                shareButton = itemView.findViewById(R.id.ivShare);
                downloadButton = itemView.findViewById(R.id.ivDownload);
                likeButton = itemView.findViewById(R.id.ivLike);
            }
        }
    }

    /**
     * share file using any app
     */
    public void shareVideo(String filePath) {
        // The text is the title with underscores turned into spaces, then a blank line, then a
        // store link built from this package name.
        String shareMessage = "Download and Share Unlimited Funny Video Status from this url: https://play.google.com/store/apps/details?id=" + getPackageName();
        File videoFile = new File(filePath);
        if (videoFile.exists()) {
            Uri videoUri;
            try {
                // Above Lollipop a content URI comes from the FileProvider registered under
                // "<package>.provider". If that call throws, the plain file URI is used instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    videoUri = FileProvider.getUriForFile(this, getPackageName()+".provider", videoFile);
                } else {
                    videoUri = Uri.fromFile(videoFile);
                }
            } catch (Exception e) {
                videoUri = Uri.fromFile(videoFile);
                e.printStackTrace();
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction("android.intent.action.SEND");
            shareIntent.putExtra("android.intent.extra.TEXT", title.replace("_", " ") + "\n\n" + shareMessage);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra("android.intent.extra.STREAM", videoUri);
            shareIntent.setType("video/*");
            // The read grant is added a second time; it lets the receiver read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(shareIntent);
            } catch (ActivityNotFoundException ex) {
            }
        } else {
            // Shown only when the path no longer exists on disk.
            Toast.makeText(this, "Video Not yet Downloaded", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * share file to app
     */
    public void shareToApp(String targetPackage, String filePath) {
        String shareMessage = "Download and Share Unlimited Video Status from this url: https://play.google.com/store/apps/details?id=" + getPackageName();
        File videoFile = new File(filePath);
        if (videoFile.exists()) {
            Uri videoUri;
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    videoUri = FileProvider.getUriForFile(this, getPackageName()+".provider", videoFile);
                } else {
                    videoUri = Uri.fromFile(videoFile);
                }
            } catch (Exception e) {
                videoUri = Uri.fromFile(videoFile);
                e.printStackTrace();
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction("android.intent.action.SEND");
            // setPackage limits delivery to that app, so the chooser is skipped.
            shareIntent.setPackage(targetPackage);
            shareIntent.putExtra("android.intent.extra.TEXT", title.replace("_", " ") + "\n\n" + shareMessage);
            shareIntent.putExtra("android.intent.extra.STREAM", videoUri);
            shareIntent.setType("video/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivity(shareIntent);
                return;
            } catch (Exception e) {
                Toast.makeText(this, "Please make sure the shared app is installed or not?", Toast.LENGTH_SHORT).show();
                // Both branches return, so the not-downloaded toast below appears only when the
                // file is missing.
                return;
            }
        }

        Toast.makeText(this, "Video Not Yet Downloaded", Toast.LENGTH_LONG).show();
    }
}
