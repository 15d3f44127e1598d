/*
 * Lists the files in the app's folder on external storage as a two-column grid through
 * LocalVideoAdapter. onCreateView only finds the views. Each onResume checks the write permission
 * and, when it holds, showVideos relists the folder and builds a new adapter. Without permission
 * the fragment asks once and lists again from the permission callback.
 */
package com.tornetor.hdmaxplayerall.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornetor.hdmaxplayerall.R;
import com.tornetor.hdmaxplayerall.mixvideplayo.LocalVideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class LocalVideosFragment extends Fragment {

    Activity activity;

    RecyclerView recyclerView;
    TextView emptyText;
    LocalVideoAdapter adapter;

    public ArrayList<File> files = new ArrayList<>();
    boolean permissionAsked;

    /**
     * Returns the entries of the folder named by app_name directly under external storage, newest
     * first. getParentFile() is the storage root, so only that is created when missing. A missing
     * app folder makes listFiles return null and the result empty.
     */
    public static ArrayList<File> loadFiles(Context context) {
        String filepath = Environment.getExternalStorageDirectory().toString();
        String appName = context.getString(R.string.app_name);
        File dir = new File(filepath + "/"
                + appName + "/");
        if (!dir.getParentFile().exists()) {
            dir.getParentFile().mkdirs();
        }
        ArrayList<File> items = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null && files.length > 1) {
            // Sorted by lastModified, descending: times 100, 300, 200 come out as 300, 200, 100.
            // Empty and single-file arrays skip the sort.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File first, File second) {
                    return Long.compare(second.lastModified(), first.lastModified());
                }
            });
        }
        if (files != null) {
            for (File f : files) {
                // Keeps the sorted order while skipping any File equal to one already added.
                if (!items.contains(f)) {
                    items.add(f);
                }
            }
        }
        return items;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume relists the folder, so files added while the app was away show up; without
        // permission nothing is listed.
        if (checkStoragePermission()) {
            showVideos();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getContext(), R.layout.mix_popular, null);
        activity = getActivity();
        recyclerView = rootView.findViewById(R.id.rvVideo);
        emptyText = rootView.findViewById(R.id.tvError);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void showVideos() {
        files = loadFiles(activity);
        if (files.size() > 0) {
            emptyText.setVisibility(View.GONE);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            adapter = new LocalVideoAdapter(activity, files);
            recyclerView.setAdapter(adapter);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    public boolean checkStoragePermission() {
        // Below Android 6, permissions are granted at install, so the check passes outright.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // asked once: the resume after a refusal does not ask again
            if (!permissionAsked) {
                permissionAsked = true;
                // Request code 1 is the one onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // grantResults is not inspected; the listing is attempted whatever the answer.
                showVideos();
                break;
        }
    }
}
