/*
 * Pages a remote JSON list of videos into a two-column grid. The list and page number are static,
 * so a recreated fragment redraws the cached list. Only when the list is empty, and
 * AppConfig.isTik is set, does loadVideos fetch the first page behind a progress dialog. Each item
 * becomes a RemoteVideo whose featured flag says whether its original URL is among the favourites
 * saved as JSON in the "Like" preferences. A scroll listener, attached only after the adapter
 * exists, bumps page and calls loadMoreVideos while hasMore holds; failed requests move to the
 * next page and retry up to fixed limits.
 */
package com.tornetor.hdmaxplayerall.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tornetor.hdmaxplayerall.R;
import com.tornetor.hdmaxplayerall.model.RemoteVideo;
import com.tornetor.hdmaxplayerall.mixvideplayo.VideoAdapter;
import com.tornetor.hdmaxplayerall.mixvideplayo.mixview.LoadMoreScrollListener;
import com.tornetor.hdmaxplayerall.util.AppConfig;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class VideoListFragment extends Fragment
{
    Activity activity;
    RecyclerView recyclerView;
    /**
     * Shared by every instance and handed to the adapter by reference, so items added here appear
     * after notifyDataSetChanged without rebuilding the adapter.
     */
    static ArrayList<RemoteVideo> videoList = new ArrayList<>();
    VideoAdapter adapter;
    /**
     * Counts failures in a row in loadMoreVideos; only a success with a non-empty body resets it.
     */
    int failCount = 0;
    /**
     * Counts failures in a row in loadVideos, and is reset the same way.
     */
    int errorCount = 0;
    LoadMoreScrollListener scrollListener;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Gates scroll-triggered loads. Any loadMoreVideos failure clears it, and only a later
     * response that parses sets it again.
     */
    boolean hasMore = true;
    /**
     * Page number inserted into the request path. It advances on every scroll trigger and after
     * every failed request, so a failing page is skipped rather than asked for again. Like the
     * list it pages, it outlives the fragment.
     */
    static int page = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = View.inflate(getContext(), R.layout.mix_popular1, null);
        this.activity = getActivity();
        this.recyclerView = rootView.findViewById(R.id.rvVideo);
        this.loadingIndicator = rootView.findViewById(R.id.aviLoadMOre);
        // If the list is empty but isTik is false, nothing is fetched and no adapter or scroll
        // listener is set, so the grid stays empty.
        if (videoList.size() <= 0)
        {
            videoList.clear();
            if (AppConfig.isTik)
            {
                loadVideos();
            }
        }
        else
        {
            // Videos are already loaded, show the cached list again
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activity, 2);
            // Uses the same two-column grid as the first-load path, so the cached list looks the
            // same after recreation.
            this.recyclerView.setLayoutManager(gridLayoutManager);
            this.adapter = new VideoAdapter(this.activity, videoList);
            this.recyclerView.setAdapter(this.adapter);
            this.scrollListener = new LoadMoreScrollListener(gridLayoutManager)
            {
                @Override
                public void onLoadNextPage(int currentPage, int totalItemsCount, RecyclerView view)
                {
                    // page advances even when hasMore is false, so scrolling while loads are
                    // stopped still moves past pages; the listener's own currentPage is not used.
                    page++;

                    if (hasMore)
                    {
                        loadingIndicator.setVisibility(View.VISIBLE);
                        loadMoreVideos();
                    }
                }
            };
            this.recyclerView.addOnScrollListener(this.scrollListener);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    public void loadVideos()
    {
        System.gc();
        // Not cancelable: the user waits until onSuccess or onFailure dismisses it, and each retry
        // shows a fresh dialog.
        final ProgressDialog progressDialog = new ProgressDialog(this.activity);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("oklol", "UWtWTlMxTlBURVkyOXRMbTEyMzQ1WjFibTV1ZVM1MGFXdDBiMnN1YlhWemFXTmhiR3g1TG5acFpHVnZjdz09UWtWTlMxTlBURWxY");
        // The static page goes into the path, so a recreated fragment with an empty list resumes
        // from whatever page was last reached, not from 0.
        asyncHttpClient.get("https://api.videos.example/api/status/all/" + page + "/downloads/0/YOUR_API_KEY/no/", requestParams, new TextHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                Log.e("response", String.valueOf(responseString));
                progressDialog.dismiss();
                // A null or empty body dismisses the dialog and stops here: nothing is added,
                // errorCount keeps its value and no retry is made.
                if (responseString != null && !responseString.equals(""))
                {
                    try
                    {
                        // Reset before parsing, so even a body that then fails to parse counts as
                        // a success for the retry limit.
                        VideoListFragment.this.errorCount = 0;
                        JSONArray videos = new JSONArray(responseString);
                        SharedPreferences prefs = VideoListFragment.this.getActivity().getSharedPreferences("Like", Context.MODE_PRIVATE);

                        Gson gson = new Gson();
                        String json = prefs.getString("MyFave", "");
                        // Favourites are read once per response. With no saved value Gson yields
                        // null, which is replaced by an empty list so the match loop runs zero
                        // times.
                        ArrayList<RemoteVideo> list = gson.fromJson(json, new TypeToken<List<RemoteVideo>>() {}.getType());
                        if (list == null)
                            list = new ArrayList<>();
                        for (int i = 0; i < videos.length(); i++)
                        {
                            RemoteVideo remoteVideo = new Gson().fromJson(videos.getJSONObject(i).toString(), RemoteVideo.class);
                            // Mark videos that are already saved as favourites
                            boolean isLiked = false;
                            // Case-insensitive URL match against every favourite; the loop does
                            // not stop at the first hit, which does not change the result.
                            for (int j = 0; j < list.size(); j++)
                            {
                                if (list.get(j).getOriginalUrl().equalsIgnoreCase(remoteVideo.getOriginalUrl()))
                                {
                                    isLiked = true;
                                }
                            }
                            // Set in both directions, so any featured value that came from the
                            // server JSON is replaced by the local liked state.
                            if (isLiked)
                            {
                                remoteVideo.setFeatured(true);
                            }
                            else
                            {
                                remoteVideo.setFeatured(false);
                            }
                            VideoListFragment.videoList.add(remoteVideo);
                            // The adapter and scroll listener are created on the first parsed item
                            // of the first good response; later items only notify.
                            if (VideoListFragment.this.adapter == null)
                            {
                                GridLayoutManager gridLayoutManager = new GridLayoutManager(VideoListFragment.this.activity, 2);
                                VideoListFragment.this.recyclerView.setLayoutManager(gridLayoutManager);
                                VideoListFragment.this.adapter = new VideoAdapter(VideoListFragment.this.activity, videoList);
                                VideoListFragment.this.recyclerView.setAdapter(VideoListFragment.this.adapter);
                                VideoListFragment.this.scrollListener = new LoadMoreScrollListener(gridLayoutManager)
                                {
                                    @Override
                                    public void onLoadNextPage(int currentPage, int totalItemsCount, RecyclerView view)
                                    {

                                        page++;
                                        if (hasMore)
                                        {
                                            loadingIndicator.setVisibility(View.VISIBLE);


                                            loadMoreVideos();
                                        }
                                    }
                                };
                                VideoListFragment.this.recyclerView.addOnScrollListener(VideoListFragment.this.scrollListener);
                            }
                            else
                            {
                                VideoListFragment.this.adapter.notifyDataSetChanged();
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        // Any exception, such as malformed JSON, ends the loop; items added before
                        // it stay in the list and have already been shown.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Log.e("response", "no");
                progressDialog.dismiss();
                errorCount++;
                // Retries with the next page: if page 0 fails, page 1 is requested. With the limit
                // of 5, one initial request plus at most four retries are made before giving up.
                if (errorCount < 5)
                {
                    page++;
                    loadVideos();
                }

            }
        });
    }

    public void loadMoreVideos()
    {
        System.gc();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("oklol", "UWtWTlMxTlBURVkyOXRMbTEyMzQ1WjFibTV1ZVM1MGFXdDBiMnN1YlhWemFXTmhiR3g1TG5acFpHVnZjdz09UWtWTlMxTlBURWxY");
        asyncHttpClient.get("https://api.videos.example/api/status/all/" + page + "/downloads/0/YOUR_API_KEY/no/", requestParams, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Log.e("response", "no");
                // Stops scroll triggers while the retry chain runs; only a later parsed success
                // sets it back.
                hasMore = false;
                loadingIndicator.setVisibility(View.GONE);
                failCount++;
                Log.e("FialCpunt", "" + failCount);
                // With <= 5 the chain makes at most six requests in a row: at failCount 1 to 5
                // each failure retries with the next page, and the sixth failure stops. After that
                // hasMore stays false, so scrolling no longer loads.
                if (failCount <= 5)
                {
                    page++;
                    loadMoreVideos();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                Log.e("response", String.valueOf(responseString));
                loadingIndicator.setVisibility(View.GONE);
                // An empty body hides the indicator but leaves hasMore and failCount unchanged.
                if (responseString != null && !responseString.equals(""))
                {
                    try
                    {
                        failCount = 0;
                        JSONArray videos = new JSONArray(responseString);
                        SharedPreferences prefs = VideoListFragment.this.getActivity().getSharedPreferences("Like", Context.MODE_PRIVATE);
                        // Re-enables scroll loads after an earlier failure.
                        hasMore = true;
                        Gson gson = new Gson();
                        String json = prefs.getString("MyFave", "");
                        ArrayList<RemoteVideo> list = gson.fromJson(json, new TypeToken<List<RemoteVideo>>() {}.getType());
                        if (list == null)
                            list = new ArrayList<>();
                        for (int i = 0; i < videos.length(); i++)
                        {
                            RemoteVideo remoteVideo = new Gson().fromJson(videos.getJSONObject(i).toString(), RemoteVideo.class);
                            boolean isLiked = false;
                            for (int j = 0; j < list.size(); j++)
                            {
                                if (list.get(j).getOriginalUrl().equalsIgnoreCase(remoteVideo.getOriginalUrl()))
                                {
                                    isLiked = true;
                                }
                            }
                            if (isLiked)
                            {
                                remoteVideo.setFeatured(true);
                            }
                            else
                            {
                                remoteVideo.setFeatured(false);
                            }
                            videoList.add(remoteVideo);
                            // adapter is non-null here because the scroll listener that leads to
                            // this call is only attached after the adapter is set; the notify runs
                            // once per added item.
                            adapter.notifyDataSetChanged();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

}
