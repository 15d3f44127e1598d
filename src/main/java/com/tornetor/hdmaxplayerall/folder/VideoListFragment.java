/*
 * Lists videos, either those of the folder passed in the arguments or, when no path or name is
 * passed, all videos, in a vertical list or a two-column grid with live search. onCreateView reads
 * the arguments, wires the view toggle, search and back controls, then starts LoadVideosTask. That
 * task scans with VideoScanner off the UI thread and then builds both adapters over the same list.
 * Until the task finishes, both adapters are null, so the toggle attaches nothing and search
 * filtering does nothing. onResume makes the root view catch the back key and swap FolderFragment
 * into flHome.
 */
package com.tornetor.hdmaxplayerall.folder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornetor.hdmaxplayerall.R;
import com.tornetor.hdmaxplayerall.adapter.AllVideoAdapter;
import com.tornetor.hdmaxplayerall.adapter.VideoGridAdapter;
import com.tornetor.hdmaxplayerall.model.VideoItem;
import com.tornetor.hdmaxplayerall.scanner.VideoScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoListFragment extends Fragment {

    /**
     * Replaced with a new list by LoadVideosTask, so any reference taken before the scan finishes
     * goes stale.
     */
    public List<VideoItem> videos = new ArrayList<>();
    public AllVideoAdapter listAdapter;
    public String folderPath, folderName;
    RecyclerView videoRecycler;
    VideoGridAdapter gridAdapter;
    EditText searchInput;
    ImageView searchIcon;
    /**
     * Shared by the toggle and onPostExecute, so the adapter attached after loading matches the
     * mode the user last picked.
     */
    boolean listMode = true;
    Activity activity;

    @Override
    public void onResume() {
        super.onResume();
        // The view must have focus, which needs focusable-in-touch-mode, for its key listener to
        // receive the back key.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // Back key returns to the folder list
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The replacement runs only on ACTION_UP, so one press swaps fragments once,
                    // not once for down and once for up.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            FolderFragment fragment = new FolderFragment();
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.flHome, fragment);
                            transaction.commit();
                        }
                    }
                    // Back is consumed, including its ACTION_DOWN, so the activity never handles
                    // back itself while this view has focus; other keys go on.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = View.inflate(getContext(), R.layout.mix_video_list, null);
        activity = getActivity();
        videoRecycler = root.findViewById(R.id.rvVideo);
        TextView titleText = root.findViewById(R.id.tvTitle);
        searchInput = root.findViewById(R.id.edtSearch);
        searchIcon = root.findViewById(R.id.ivSearch);
        videoRecycler = root.findViewById(R.id.rvVideo);
        LinearLayout searchLayout = root.findViewById(R.id.llSearch);
        ImageView searchClose = root.findViewById(R.id.ivClose);
        ImageView viewSwitchBtn = root.findViewById(R.id.ivView);

        // With no arguments both fields stay null, which the loader takes as a request for every
        // video; the title then shows no text.
        Bundle args = getArguments();
        if (args != null) {
            folderPath = args.getString("path");
            folderName = args.getString("name");
        }

        titleText.setText(folderName);

        viewSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the mode a tap would switch to. If the scan is still running, the
                // adapter set here is null, and onPostExecute later attaches one according to
                // listMode.
                if (listMode) {
                    listMode = false;

                    viewSwitchBtn.setImageResource(R.drawable.ic_list);

                    videoRecycler.setLayoutManager(new GridLayoutManager(activity, 2));
                    videoRecycler.setAdapter(gridAdapter);
                } else {
                    listMode = true;

                    viewSwitchBtn.setImageResource(R.drawable.ic_grid);

                    videoRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                    videoRecycler.setAdapter(listAdapter);
                }
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.VISIBLE);
                searchInput.requestFocus();

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                // HIDE_IMPLICIT_ONLY is passed as the hide flag, so the keyboard is toggled rather
                // than forced open.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        root.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first closes an open search bar without clearing its text, so the current
                // filter stays applied; a second tap leaves the screen.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    searchLayout.setVisibility(View.GONE);
                } else {
                    activity.onBackPressed();
                }
            }
        });

        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which re-filters both adapters before the
                // bar is hidden.
                searchInput.setText("");
                searchLayout.setVisibility(View.GONE);

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        });

        // The list layout matches the initial listMode of true.
        videoRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        new LoadVideosTask().execute();

        searchInput.addTextChangedListener(new TextWatcher() {


            @Override
            public void afterTextChanged(Editable s) {  }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (gridAdapter != null && listAdapter != null) {
                    // Both adapters get the same lower-cased query, so switching views keeps the
                    // filter.
                    String text = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                    gridAdapter.filter(text);
                    listAdapter.filter(text);
                }
            }
        });


        return root;
    }


    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            // The stored sort type, which defaults to 3, is passed only to the all-videos scan;
            // the folder scan takes only the path.
            int order = PreferenceManager.getDefaultSharedPreferences(activity).getInt("sort_type", 3);

            // Only when both path and name are null does the whole-device scan run.
            if (folderPath == null && folderName == null) {
                videos = new VideoScanner(activity).loadVideos(order);
            } else {
                videos = new VideoScanner(activity).loadVideosInFolder(folderPath);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // The adapters are created on the UI thread after the background scan, and both wrap
            // the same videos list; the one for the current mode is attached.
            listAdapter = new AllVideoAdapter(activity, videos);

            gridAdapter = new VideoGridAdapter(activity, videos);


            // Attaches the adapter for the current mode; the other one stays ready for the toggle.
            videoRecycler.setAdapter(listMode ? listAdapter : gridAdapter);


            super.onPostExecute(result);
        }
    }
}
