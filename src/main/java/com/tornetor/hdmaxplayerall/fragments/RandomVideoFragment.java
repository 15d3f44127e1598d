/*
 * Fetches random videos page by page over HTTP and shows them in a two-column grid. Each video is
 * marked featured when its originalUrl matches, ignoring case, one stored under "MyFave" in the
 * "Like" preferences. videoList and page are static, so a recreated fragment reuses what was
 * loaded; only an empty list triggers a first load, and only when AppConfig.isTrand is set.
 * loadRandomVideos runs behind a blocking dialog and creates the adapter and load-more scroll
 * listener on its first item. That listener then calls loadMoreVideos, which appends to the same
 * list.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tornetor.hdmaxplayerall.R;
import com.tornetor.hdmaxplayerall.util.AppConfig;
import com.tornetor.hdmaxplayerall.mixvideplayo.VideoAdapter;
import com.tornetor.hdmaxplayerall.mixvideplayo.mixview.LoadMoreScrollListener;
import com.tornetor.hdmaxplayerall.model.RemoteVideo;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RandomVideoFragment extends Fragment {

    /**
     * Static and handed to VideoAdapter as the same object, so items appended by either load
     * method appear in the grid and stay loaded across fragment instances.
     */
    public static ArrayList<RemoteVideo> videoList = new ArrayList<>();

    Activity activity;

    RecyclerView recyclerView;
    VideoAdapter adapter;
    AVLoadingIndicatorView loadingIndicator;

    LoadMoreScrollListener scrollListener;

    /**
     * failCount limits loadMoreVideos retries and retryCount limits loadRandomVideos retries; each
     * returns to 0 after a non-empty success.
     */
    int failCount = 0, retryCount = 0;
    /**
     * Gates the scroll listener: set false by a load-more failure and true again by a load-more
     * success.
     */
    boolean hasMore = true;
    // outlives the fragment, as the list it pages does
    static int page = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getContext(), R.layout.mix_popular1, null);
        activity = getActivity();
        recyclerView = rootView.findViewById(R.id.rvVideo);
        loadingIndicator = rootView.findViewById(R.id.aviLoadMOre);

        // An empty list means nothing has been fetched yet, so a first load starts. Otherwise the
        // retained list is shown at once with a fresh adapter and listener.
        if (videoList.size() <= 0) {
            videoList.clear();
            if (AppConfig.isTrand)
                loadRandomVideos();
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
            recyclerView.setLayoutManager(layoutManager);

            adapter = new VideoAdapter(activity, videoList);
            recyclerView.setAdapter(adapter);
            scrollListener = new LoadMoreScrollListener(layoutManager) {
                @Override
                public void onLoadNextPage(int currentPage, int totalItemsCount, RecyclerView view) {
                    // page grows on every load-next callback, but a request goes out only while
                    // hasMore is true.
                    page++;
                    if (hasMore) {
                        loadingIndicator.setVisibility(View.VISIBLE);
                        loadMoreVideos();
                    }
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void loadRandomVideos() {
        System.gc();
        // Not cancelable, so the user waits until either callback dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        // Sent with every request; loadMoreVideos sends the same value.
        params.put("oklol", "U0VkTFFWaENTa1kyOXRMbTEyMzQ1WjFibTV1ZVM1MGFXdDBiMnN1YlhWemFXTmhiR3g1TG5acFpHVnZjdz09U0VkTFFWaENTazFK");
        // The current page number is part of the request path.
        client.get("http://videos.example/api/status/by/random/video/" + page + "/4F5A9C3D9A86FA54EACEDDD635185/no/", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("response", String.valueOf(responseString));
                progressDialog.dismiss();
                // A null or empty body adds nothing; the dialog is already gone.
                if (responseString != null && !responseString.equals("")) {
                    // Any exception, such as a parse error or getActivity() returning null for a
                    // detached fragment, is caught here, and the items added before it stay in
                    // videoList.
                    try {
                        retryCount = 0;
                        JSONArray videos = new JSONArray(responseString);
                        SharedPreferences prefs = getActivity().getSharedPreferences("Like", Context.MODE_PRIVATE);
                        // Favorites are read once per response and reused for every item in it.
                        ArrayList<RemoteVideo> list = new Gson().fromJson(prefs.getString("MyFave", ""), new TypeToken<List<RemoteVideo>>() {
                        }.getType());
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        for (int i = 0; i < videos.length(); i++) {
                            Gson gson = new Gson();
                            RemoteVideo video = gson.fromJson(videos.getJSONObject(i).toString(), RemoteVideo.class);
                            boolean isLiked = false;

                            // The scan does not stop at a match, so every favorite is compared;
                            // the result is the same as stopping at the first.
                            for (int l = 0; l < list.size(); l++) {
                                if (list.get(l).getOriginalUrl().equalsIgnoreCase(video.getOriginalUrl())) {
                                    isLiked = true;
                                }
                            }
                            // featured records whether the video's originalUrl is among the stored
                            // favorites.
                            if (isLiked) {
                                video.setFeatured(true);
                            } else {
                                video.setFeatured(false);
                            }

                            videoList.add(video);

                            // The first parsed item builds the adapter and scroll listener; later
                            // items only notify. For a 3-item first response, item 0 creates both,
                            // and items 1 and 2 call notifyDataSetChanged.
                            if (adapter == null) {
                                GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
                                recyclerView.setLayoutManager(layoutManager);

                                adapter = new VideoAdapter(activity, videoList);
                                recyclerView.setAdapter(adapter);
                                scrollListener = new LoadMoreScrollListener(layoutManager) {
                                    @Override
                                    public void onLoadNextPage(int currentPage, int totalItemsCount, RecyclerView view) {
                                        page++;
                                        if (hasMore) {
                                            loadingIndicator.setVisibility(View.VISIBLE);
                                            loadMoreVideos();
                                        }
                                    }
                                };
                                recyclerView.addOnScrollListener(scrollListener);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("response", "no");
                progressDialog.dismiss();
                // retryCount < 5 allows four retries: failures 1 to 4 each advance page and
                // request again, and the fifth stops. Each retry shows a new dialog.
                retryCount++;
                if (retryCount < 5) {
                    page = page + 1;
                    loadRandomVideos();
                }
            }

        });
    }

    public void loadMoreVideos() {
        System.gc();
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("oklol", "U0VkTFFWaENTa1kyOXRMbTEyMzQ1WjFibTV1ZVM1MGFXdDBiMnN1YlhWemFXTmhiR3g1TG5acFpHVnZjdz09U0VkTFFWaENTazFK");
        client.get("http://videos.example/api/status/by/random/video/" + page + "/4F5A9C3D9A86FA54EACEDDD635185/no/", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("response", String.valueOf(responseString));
                // Hidden as soon as any response arrives, before the body is checked.
                loadingIndicator.setVisibility(View.GONE);
                if (responseString != null && !responseString.equals("")) {
                    try {
                        failCount = 0;
                        JSONArray videos = new JSONArray(responseString);
                        SharedPreferences prefs = getActivity().getSharedPreferences("Like", Context.MODE_PRIVATE);

                        // A parsed response reopens the scroll listener's gate after a failure
                        // closed it.
                        hasMore = true;
                        ArrayList<RemoteVideo> list = new Gson().fromJson(prefs.getString("MyFave", ""), new TypeToken<List<RemoteVideo>>() {
                        }.getType());
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        for (int i = 0; i < videos.length(); i++) {
                            Gson gson = new Gson();
                            RemoteVideo video = gson.fromJson(videos.getJSONObject(i).toString(), RemoteVideo.class);
                            boolean isLiked = false;

                            for (int l = 0; l < list.size(); l++) {
                                if (list.get(l).getOriginalUrl().equalsIgnoreCase(video.getOriginalUrl())) {
                                    isLiked = true;
                                }
                            }

                            if (isLiked) {
                                video.setFeatured(true);
                            } else {
                                video.setFeatured(false);
                            }

                            videoList.add(video);
                            // adapter is non-null here because this method is reached only from
                            // the scroll listener, which is created with the adapter, or from its
                            // own retries.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("response", "no");
                // Closes the gate so scrolling starts no new requests while retries run.
                hasMore = false;
                loadingIndicator.setVisibility(View.GONE);
                failCount++;
                Log.e("FialCpunt", "" + failCount);
                // failCount <= 5 allows five retries, one more than loadRandomVideos: failures 1
                // to 5 each advance page and retry, and the sixth stops.
                if (failCount <= 5) {
                    page = page + 1;
                    loadMoreVideos();
                }
            }

        });
    }

}
