/*
 * Lists the device's video folders, or all videos, in one RecyclerView that switches between a
 * list and a grid, and lets the user select folders to hide, then reveal or re-hide them.
 * FolderLoadTask and VideoLoadTask scan in the background using the sort code stored under
 * "sort_type", then build fresh adapters on the main thread; menu actions, sort changes and
 * successful unlocks end by starting one of these tasks. Hidden folders are kept as a Gson-encoded
 * FolderItem list under "hildeFolder" in the "folder" preferences. Revealing renames each ".name"
 * directory back to "name", and re-hiding adds the dot again. When a pattern, PIN or fingerprint
 * setting is stored, revealing goes through that check first. The flags showingVideos, listMode
 * and hiddenFoldersShown decide which adapter, layout manager and popup menu are used.
 */
package com.tornetor.hdmaxplayerall.folder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;
import com.tornetor.hdmaxplayerall.R;
import com.tornetor.hdmaxplayerall.util.AdHelper2;
import com.tornetor.hdmaxplayerall.util.AppConfig;
import com.tornetor.hdmaxplayerall.adapter.AllVideoAdapter;
import com.tornetor.hdmaxplayerall.adapter.FolderAdapter;
import com.tornetor.hdmaxplayerall.adapter.FolderGridAdapter;
import com.tornetor.hdmaxplayerall.adapter.FolderListener;
import com.tornetor.hdmaxplayerall.adapter.VideoGridAdapter;
import com.tornetor.hdmaxplayerall.model.FolderItem;
import com.tornetor.hdmaxplayerall.model.VideoItem;
import com.tornetor.hdmaxplayerall.scanner.VideoScanner;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the fingerprint helper's callback, so onAuthSuccess and onAuthFailed deliver the result
 * of the dialog opened by showFingerprintDialog.
 */
public class FolderFragment extends Fragment implements FingerPrintAuthCallback {
    /**
     * Sort code last read from the default preferences by a load task; it is written on a
     * background thread.
     */
    public int sortType;
    /**
     * Backing list shared by both folder adapters. It is typed as Object, so readers check
     * instanceof FolderItem before casting; FolderLoadTask clears and refills it in place.
     */
    public List<Object> items = new ArrayList();
    /**
     * Replaced, not cleared, by VideoLoadTask with the list that VideoScanner.loadVideos returns.
     */
    public List<VideoItem> videos = new ArrayList();
    /**
     * Menu of the last popup shown from the menu button, assigned just after show().
     */
    Menu menu;
    /**
     * Stored unlock pattern in the string form that PatternLockUtils.patternToString produces; an
     * empty string means no pattern is set.
     */
    String pattern;
    Activity activity;
    LinearLayout adContainer;
    /**
     * Re-read from the "hildeFolder" preference before each use, so it only mirrors storage
     * between reads.
     */
    ArrayList<FolderItem> hiddenFolders = new ArrayList<>();
    RecyclerView folderRecyclerView;
    FolderAdapter folderListAdapter;
    FolderGridAdapter folderGridAdapter;
    AllVideoAdapter videoListAdapter;
    ImageView viewToggleButton, searchButton, menuButton, sortButton, menuHideButton, dismissButton;
    EditText searchEdit;
    TextView folderCountText;
    RelativeLayout headerLayout;
    /**
     * True selects a LinearLayoutManager with the list adapters; false selects a GridLayoutManager
     * with the grid adapters.
     */
    boolean listMode = true;
    /**
     * Kept in a field so onAuthSuccess can close it.
     */
    Dialog fingerprintDialog;
    private FingerPrintAuthHelper fingerprintHelper;
    /**
     * showingVideos selects all-videos mode over folder mode; hiddenFoldersShown is true after a
     * reveal and keeps hidden folders in the folder list.
     */
    boolean loadingVideos, hiddenFoldersShown = false, showingVideos = false;
    VideoGridAdapter videoGridAdapter;
    LinearLayout bannerContainer;
    /**
     * Needs bannerContainer and adContainer, so it can only run after onCreateView has looked them
     * up. Nothing is loaded when AdHelper2.canShowAds is false.
     */
    private void loadBanner() {
        if (AdHelper2.canShowAds(getContext()))
            AdHelper2.loadBanner(getContext(), bannerContainer, adContainer, AppConfig.fbBannerId1);
    }

    /**
     * Stops fingerprint scanning started by showFingerprintDialog so it does not keep running
     * while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        fingerprintHelper.stopAuth();
    }

    /**
     * Installs the back-key handling on each resume. The root view must be focusable in touch mode
     * and hold focus, or its OnKeyListener receives no key events.
     */
    @Override
    public void onResume() {
        super.onResume();
        // getView is null when no view has been created yet, so no key handling is set up in that
        // case.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acting only on ACTION_UP keeps one press from being handled twice, because
                    // down and up both reach the listener.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back first leaves selection mode: the header is hidden and every folder
                        // is collapsed and unselected. A second back press then reaches the
                        // activity.
                        if (headerLayout.getVisibility() == View.VISIBLE) {
                            headerLayout.setVisibility(View.GONE);
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i) instanceof FolderItem) {
                                    ((FolderItem) items.get(i)).setExpanded(false);
                                    ((FolderItem) items.get(i)).setSelected(false);
                                }
                            }

                            // The adapters stay null until the first FolderLoadTask finishes,
                            // hence the checks.
                            if (folderListAdapter != null)
                                folderListAdapter.notifyDataSetChanged();

                            if (folderGridAdapter != null)
                                folderGridAdapter.notifyDataSetChanged();
                        } else {
                            activity.onBackPressed();
                        }
                    }
                    // Only back is consumed; other keys, such as volume, go on to the activity.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, and the view is returned as the fragment's root.
        View folderView = View.inflate(getContext(), R.layout.mix_foldervideo, null);
        activity = getActivity();
        // The helper reports to this fragment, so its callbacks arrive in the on* methods further
        // down.
        fingerprintHelper = FingerPrintAuthHelper.getHelper(activity, this);
        ImageView deleteButton = folderView.findViewById(R.id.ivDelete);
        dismissButton = folderView.findViewById(R.id.ivDismiss);
        menuButton = folderView.findViewById(R.id.ivMenu);
        menuHideButton = folderView.findViewById(R.id.ivMenuHide);
        searchButton = folderView.findViewById(R.id.ivSearch);
        sortButton = folderView.findViewById(R.id.ivSort);
        headerLayout = folderView.findViewById(R.id.rlHeader1);
        searchEdit = folderView.findViewById(R.id.edtSearch);
        folderCountText = folderView.findViewById(R.id.tvTotalFolder);
        folderRecyclerView = folderView.findViewById(R.id.rvFolder);
        bannerContainer = folderView.findViewById(R.id.banner_container);
        adContainer = folderView.findViewById(R.id.bann);
        viewToggleButton = folderView.findViewById(R.id.ivView);
        ImageView closeButton = folderView.findViewById(R.id.ivClose);
        LinearLayout searchLayout = folderView.findViewById(R.id.llSearch);
        loadBanner();
        folderView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the back key but also empties the search box. Setting the text fires
                // the TextWatcher, which re-runs the filter with an empty query.
                if (headerLayout.getVisibility() == View.VISIBLE) {
                    headerLayout.setVisibility(View.GONE);
                    searchEdit.setText("");
                    // The keyboard is toggled only when the search box holds focus, so a keyboard
                    // that is not showing is not opened by this toggle.
                    if (searchEdit.isFocused()) {
                        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                    }
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        // Starts in list form to match listMode's initial value of true.
        folderRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text before hiding the search row re-runs the filter with an empty
                // query, so the list is not left filtered by a query the user can no longer see.
                searchEdit.setText("");
                searchLayout.setVisibility(View.GONE);
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        });
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerLayout.setVisibility(View.GONE);
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) instanceof FolderItem) {
                        ((FolderItem) items.get(i)).setExpanded(false);
                        ((FolderItem) items.get(i)).setSelected(false);
                    }
                }

                if (folderListAdapter != null)
                    folderListAdapter.notifyDataSetChanged();

                if (folderGridAdapter != null)
                    folderGridAdapter.notifyDataSetChanged();
            }
        });
        viewToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between list and grid and swaps both the layout manager and the adapter.
                // Folders use three columns and videos two.
                if (listMode) {
                    listMode = false;
                    viewToggleButton.setImageResource(R.drawable.ic_list);
                    folderRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false));
                    // Folder adapters exist only after the first FolderLoadTask has finished; it
                    // attaches the one for the current mode.
                    if (!showingVideos) {
                        folderRecyclerView.setAdapter(folderGridAdapter);
                        if (folderGridAdapter != null)
                            folderGridAdapter.notifyDataSetChanged();
                    } else {
                        // Replaces the three-column manager set just above, so a grid of videos
                        // has two columns.
                        folderRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false));
                        if (videoGridAdapter != null) {
                            folderRecyclerView.setAdapter(videoGridAdapter);
                            videoGridAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    listMode = true;
                    viewToggleButton.setImageResource(R.drawable.ic_grid);
                    folderRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                    if (!showingVideos) {
                        // folderListAdapter may still be null before the first load. The
                        // RecyclerView is then left without an adapter until FolderLoadTask
                        // attaches one.
                        folderRecyclerView.setAdapter(folderListAdapter);
                        if (folderListAdapter != null)
                            folderListAdapter.notifyDataSetChanged();
                    } else {
                        if (videoListAdapter != null) {
                            folderRecyclerView.setAdapter(videoListAdapter);
                            videoListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(activity, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        // Back to folder mode. A new scan rebuilds the folder adapters and
                        // attaches the one for listMode.
                        if (id == R.id.meAll) {
                            showingVideos = false;
                            loadingVideos = false;
                            new FolderLoadTask().execute();
                            item.setChecked(true);
                        } else if (id == R.id.meVideo) {
                            showingVideos = true;
                            new VideoLoadTask().execute();
                            item.setChecked(true);
                        } else if (id == R.id.mehide) {
                            // Reveal versus re-hide is decided by comparing the item's title with
                            // the literal "Show Hide Folder". Any other title on this id takes the
                            // re-hide branch.
                            if (item.getTitle().equals("Show Hide Folder")) {

                                // Reads the three unlock settings. An empty string means that lock
                                // is not set.
                                SharedPreferences patternPrefs = getActivity().getSharedPreferences("Pattern_folder", Context.MODE_PRIVATE);
                                pattern = patternPrefs.getString("Pattern", "");
                                String passcode = getActivity().getSharedPreferences("Pin_folder", Context.MODE_PRIVATE).getString("Pin", "");
                                String finger = getActivity().getSharedPreferences("finger_folder", Context.MODE_PRIVATE).getString("finger", "");

                                // With no lock set, folders are revealed at once without any
                                // dialog.
                                if (pattern.equals("") && passcode.equals("") && finger.equals("")) {
                                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("folder", Context.MODE_PRIVATE);
                                    Gson gson = new Gson();
                                    String json = sharedPreferences.getString("hildeFolder", "");
                                    Type type = new TypeToken<List<FolderItem>>() {
                                    }.getType();

                                    // Gson returns null for an empty JSON string, which is what a
                                    // missing "hildeFolder" key yields; the null check below turns
                                    // that into an empty list.
                                    hiddenFolders = gson.fromJson(json, type);

                                    if (hiddenFolders == null) {
                                        hiddenFolders = new ArrayList<>();
                                    }

                                    // Hidden folders carry a leading dot; strip it to show them again
                                    for (int i = 0; i < hiddenFolders.size(); i++) {
                                        // Here getName() is used as the folder's full path and
                                        // getPath() as its last segment. For getName
                                        // "/storage/emulated/0/Clips" and getPath "Clips",
                                        // ".Clips" in "/storage/emulated/0" is renamed back to
                                        // "Clips".
                                        String parentFolder = new File(hiddenFolders.get(i).getName()).getParent();
                                        String name = hiddenFolders.get(i).getPath();
                                        File hiddenFolder = new File(parentFolder, "." + name);
                                        hiddenFolder.renameTo(new File(parentFolder, hiddenFolders.get(i).getPath()));
                                    }
                                    // Being true keeps the stored folders in the next load's list
                                    // and makes the menu button inflate menu_main_with_hide.
                                    hiddenFoldersShown = true;
                                    loadingVideos = false;
                                    new FolderLoadTask().execute();

                                } else if (!pattern.equals("") && passcode.equals("") && finger.equals("")) {
                                    showPatternDialog();
                                } else if (pattern.equals("") && !passcode.equals("") && finger.equals("")) {
                                    showPinDialog();
                                } else if (pattern.equals("") && passcode.equals("") && !finger.equals("")) {
                                    showFingerprintDialog();
                                } else {
                                    // More than one lock is set, so pattern wins over PIN and PIN
                                    // wins over fingerprint. With a pattern and a fingerprint both
                                    // stored, the pattern dialog opens.
                                    if (!pattern.equals("")) {
                                        showPatternDialog();
                                    } else if (!passcode.equals("")) {
                                        showPinDialog();
                                    } else {
                                        showFingerprintDialog();
                                    }
                                }

                            } else {

                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("folder", Context.MODE_PRIVATE);
                                Gson gson = new Gson();
                                String json = sharedPreferences.getString("hildeFolder", "");
                                Type type = new TypeToken<List<FolderItem>>() {
                                }.getType();

                                hiddenFolders = gson.fromJson(json, type);

                                if (hiddenFolders == null) {
                                    hiddenFolders = new ArrayList<>();
                                }

                                for (int i = 0; i < hiddenFolders.size(); i++) {
                                    // Re-hiding goes the other way, turning "/sdcard/Movies" into
                                    // "/sdcard/.Movies" for each stored entry. hiddenFoldersShown
                                    // then goes false, so the next load filters those paths out
                                    // again.
                                    String parentFolder = new File(hiddenFolders.get(i).getName()).getParent();
                                    File shownFolder = new File(parentFolder, hiddenFolders.get(i).getPath());
                                    String name = hiddenFolders.get(i).getPath();
                                    shownFolder.renameTo(new File(parentFolder, "." + name));
                                }
                                // Set before the reload so FolderLoadTask filters the stored paths
                                // out of the new list.
                                hiddenFoldersShown = false;
                                loadingVideos = false;
                                new FolderLoadTask().execute();

                            }

                        }
                        return false;
                    }
                });

                // The menu resource follows hiddenFoldersShown, so the entries offered depend on
                // whether hidden folders are currently shown.
                if (hiddenFoldersShown) {
                    popup.inflate(R.menu.menu_main_with_hide);
                } else {
                    popup.inflate(R.menu.menu_main);
                }

                popup.show();
                // Read after show(), so it refers to the menu that is on screen.
                menu = popup.getMenu();
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(activity, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Maps menu entries to stored codes: name ascending 0, name descending 1,
                        // date ascending 2, size ascending 4, size descending 5. Any other id,
                        // including the remaining entry, stores 3, the same default the load tasks
                        // use.
                        switch (item.getItemId()) {
                            case R.id.sort_name_asc:
                                setSortType(0);
                                item.setChecked(true);
                                break;
                            case R.id.sort_name_dsc:
                                setSortType(1);
                                item.setChecked(true);
                                break;
                            case R.id.sort_size_asc:
                                setSortType(4);
                                item.setChecked(true);
                                break;
                            case R.id.sort_size_dsc:
                                setSortType(5);
                                item.setChecked(true);
                                break;
                            case R.id.sort_date_asc:
                                setSortType(2);
                                item.setChecked(true);
                                break;
                            default:
                                setSortType(3);
                                item.setChecked(true);
                                break;
                        }
                        return false;
                    }
                });
                popup.inflate(R.menu.menu_sort);
                popup.show();
            }
        });

        menuHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(activity, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        // Records the selected folders in the hidden list. No directory is renamed
                        // here; they drop out of the list through FolderLoadTask's filter while
                        // hiddenFoldersShown is false.
                        if (id == R.id.mehide) {

                            // For each selected folder the stored list is re-read, updated and
                            // written back, so entries added earlier in this loop are kept.
                            for (int i = 0; i < items.size(); i++) {

                                if (items.get(i) instanceof FolderItem) {
                                    FolderItem folderItem = (FolderItem) items.get(i);

                                    if (folderItem != null) {

                                        if (((FolderItem) items.get(i)).isSelected()) {

                                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("folder", Context.MODE_PRIVATE);
                                            Gson gson = new Gson();
                                            String json = sharedPreferences.getString("hildeFolder", "");
                                            Type type = new TypeToken<List<FolderItem>>() {
                                            }.getType();

                                            hiddenFolders = gson.fromJson(json, type);
                                            if (hiddenFolders == null) {
                                                hiddenFolders = new ArrayList<>();
                                            }
                                            boolean isAlreadyAdded = false;
                                            // Matching is by getPath, ignoring case. If "movies"
                                            // is stored and "Movies" is selected, that entry is
                                            // replaced and the list keeps its length instead of
                                            // gaining a duplicate.
                                            for (int j = 0; j < hiddenFolders.size(); j++) {
                                                if (hiddenFolders.get(j).getPath().equalsIgnoreCase(((FolderItem) items.get(i)).getPath())) {
                                                    hiddenFolders.set(j, folderItem);
                                                    isAlreadyAdded = true;
                                                }
                                            }

                                            if (!isAlreadyAdded) {
                                                hiddenFolders.add(folderItem);
                                            }
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putString("hildeFolder", gson.toJson(hiddenFolders));
                                            // commit() writes synchronously, so the re-read for
                                            // the next selected folder sees this entry.
                                            editor.commit();

                                        }

                                        // The toast, reload and header hide run once, when the
                                        // loop reaches the last index, whether or not that last
                                        // folder was selected. They depend on that element being a
                                        // non-null FolderItem.
                                        if (i == items.size() - 1) {
                                            Toast.makeText(activity, "Hide Folder", Toast.LENGTH_SHORT).show();
                                            loadingVideos = false;
                                            new FolderLoadTask().execute();
                                            headerLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }

                            }
                        }
                        return false;
                    }
                });
                popup.inflate(R.menu.menu_hide);
                popup.show();
            }
        });

        // First scan. Until it finishes, the folder adapters are null and the RecyclerView has no
        // adapter.
        new FolderLoadTask().execute();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In video mode only the list adapter is filtered, and only once VideoLoadTask has
                // built it.
                if (showingVideos) {
                    if (videoListAdapter != null) {
                        videoListAdapter.filter(searchEdit.getText().toString().toLowerCase(Locale.getDefault()));
                    }
                } else {

                    // Folder filtering waits until both adapters exist, then filters the one for
                    // the current mode. The query is lowercased with the default locale, so "MOV"
                    // and "mov" give the same result.
                    if (folderListAdapter != null && folderGridAdapter != null) {
                        if (listMode) {
                            folderListAdapter.filter(searchEdit.getText().toString().toLowerCase(Locale.getDefault()));
                        } else {
                            folderGridAdapter.filter(searchEdit.getText().toString().toLowerCase(Locale.getDefault()));
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return folderView;
    }

    /**
     * Saves the code with apply(). The in-memory preferences update at once, so the load task
     * started next reads the new value even if the disk write is still pending. The view being
     * shown, videos or folders, is then reloaded.
     */
    public void setSortType(int newSortType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sort_type", newSortType);
        editor.apply();
        if (showingVideos) {
            new VideoLoadTask().execute();
        } else {
            new FolderLoadTask().execute();
        }
    }

    /**
     * Opens a full-screen, cancelable dialog. The outcome arrives through onAuthSuccess, which
     * closes it and reveals, or through onAuthFailed, which reports.
     */
    public void showFingerprintDialog() {
        // Scanning starts before the dialog exists, and it is stopped in onPause. The Cancel
        // button below only dismisses the dialog.
        fingerprintHelper.startAuth();
        fingerprintDialog = new Dialog(activity, R.style.DialogTheme);
        fingerprintDialog.setCancelable(true);
        fingerprintDialog.setContentView(R.layout.mix_popup_finger);
        fingerprintDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        View btnClose = fingerprintDialog.findViewById(R.id.tvCancel);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerprintDialog.dismiss();
            }
        });
        fingerprintDialog.show();
    }

    /**
     * Opens a full-screen pattern pad. A matching pattern reveals hidden folders the same way as
     * the no-lock path; a wrong one leaves the dialog open for another try.
     */
    public void showPatternDialog() {
        final Dialog patternDialog = new Dialog(activity, R.style.DialogTheme);
        patternDialog.setCancelable(true);
        patternDialog.setContentView(R.layout.mix_popup_pattern);
        patternDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        final PatternLockView patternLockView = patternDialog.findViewById(R.id.patter_lock_view);

        SharedPreferences patternPrefs = activity.getSharedPreferences("Pattern_folder", Context.MODE_PRIVATE);
        // Re-read here so the comparison uses the value stored at the moment the dialog opens.
        pattern = patternPrefs.getString("Pattern", "");

        patternLockView.setCorrectStateColor(ContextCompat.getColor(activity, R.color.green));
        patternLockView.setNormalStateColor(ContextCompat.getColor(activity, R.color.white));
        patternLockView.setWrongStateColor(ContextCompat.getColor(activity, R.color.colorPrimary));

        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> drawnPattern) {

                // Compares strings, so the stored value must be in the same form that
                // patternToString produces for the drawn dots.
                if (pattern.equals(PatternLockUtils.patternToString(patternLockView, drawnPattern))) {
                    patternLockView.clearPattern();
                    patternDialog.dismiss();
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("folder", Context.MODE_PRIVATE);
                    Gson gson = new Gson();
                    String json = sharedPreferences.getString("hildeFolder", "");
                    Type type = new TypeToken<List<FolderItem>>() {
                    }.getType();

                    hiddenFolders = gson.fromJson(json, type);

                    if (hiddenFolders == null) {
                        hiddenFolders = new ArrayList<>();
                    }

                    for (int i = 0; i < hiddenFolders.size(); i++) {
                        String parentFolder = new File(hiddenFolders.get(i).getName()).getParent();
                        String name = hiddenFolders.get(i).getPath();
                        File hiddenFolder = new File(parentFolder, "." + name);
                        hiddenFolder.renameTo(new File(parentFolder, hiddenFolders.get(i).getPath()));
                    }
                    // Makes the following load keep the revealed folders in the list.
                    hiddenFoldersShown = true;
                    loadingVideos = false;
                    new FolderLoadTask().execute();
                } else {
                    // The pattern is cleared so the user can draw again in the same dialog.
                    Toast.makeText(activity, "Wrong Pattern Try Again", Toast.LENGTH_LONG).show();
                    patternLockView.clearPattern();

                }
            }

            @Override
            public void onCleared() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> pattern) {

            }
        });
        patternDialog.show();
    }

    /**
     * Opens a full-screen four-digit PIN pad. onComplete runs once four digits are entered, and a
     * match reveals hidden folders and reloads.
     */
    public void showPinDialog() {
        final Dialog pinDialog = new Dialog(activity, R.style.DialogTheme);
        pinDialog.setCancelable(true);
        pinDialog.setContentView(R.layout.mix_popup_pin);
        pinDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        final PinLockView pinLockView = pinDialog.findViewById(R.id.pin_lock_view);
        IndicatorDots indicatorDots = pinDialog.findViewById(R.id.indicator_dots);
        pinLockView.attachIndicatorDots(indicatorDots);

        // Read once when the dialog opens; the listener compares entered PINs with this value.
        String passcode = activity.getSharedPreferences("Pin_folder", Context.MODE_PRIVATE).getString("Pin", "");

//        Set pin length to see pin View
        pinLockView.setPinLength(4);

        pinLockView.setTextColor(ContextCompat.getColor(activity, R.color.white));

        indicatorDots.setIndicatorType(2);

        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onEmpty() {

            }

            @Override
            public void onComplete(String pin) {

                // An exact string match is required; a stored PIN of another length can never
                // equal the four entered digits.
                if (passcode.equals(pin)) {
                    pinLockView.resetPinLockView();
                    pinDialog.dismiss();
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("folder", Context.MODE_PRIVATE);
                    Gson gson = new Gson();
                    String json = sharedPreferences.getString("hildeFolder", "");
                    Type type = new TypeToken<List<FolderItem>>() {
                    }.getType();

                    hiddenFolders = gson.fromJson(json, type);

                    if (hiddenFolders == null) {
                        hiddenFolders = new ArrayList<>();
                    }

                    for (int i = 0; i < hiddenFolders.size(); i++) {
                        String parentFolder = new File(hiddenFolders.get(i).getName()).getParent();
                        String name = hiddenFolders.get(i).getPath();
                        File hiddenFolder = new File(parentFolder, "." + name);
                        hiddenFolder.renameTo(new File(parentFolder, hiddenFolders.get(i).getPath()));
                    }
                    hiddenFoldersShown = true;
                    loadingVideos = false;
                    new FolderLoadTask().execute();
                } else {
                    Toast.makeText(activity, "Wrong Pattern Try Again", Toast.LENGTH_LONG).show();
                    // Resetting empties the pad so another four digits can be entered without
                    // reopening the dialog.
                    pinLockView.resetPinLockView();
                }
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
            }
        });
        pinDialog.show();

    }

    /**
     * Does nothing unless the "hidden" flag in the "Hidden" preferences is true. It then renames
     * each stored folder back and sets hiddenFoldersShown. It starts no load itself;
     * FolderLoadTask calls it partway through building the list and goes on with the filtering.
     */
    public void restoreHiddenFolders() {
        if (activity.getSharedPreferences("Hidden", Context.MODE_PRIVATE).getBoolean("hidden", false)) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("folder", Context.MODE_PRIVATE);
            hiddenFolders = new Gson().fromJson(sharedPreferences.getString("hildeFolder", ""), new TypeToken<List<FolderItem>>() {
            }.getType());

            if (hiddenFolders == null) {
                hiddenFolders = new ArrayList<>();
            }

            for (int i = 0; i < hiddenFolders.size(); i++) {
                String parentFolder = new File(hiddenFolders.get(i).getName()).getParent();
                String name = hiddenFolders.get(i).getPath();
                File hiddenFolder = new File(parentFolder, "." + name);
                hiddenFolder.renameTo(new File(parentFolder, hiddenFolders.get(i).getPath()));
            }
            hiddenFoldersShown = true;
        }
    }

    /**
     * Closes the dialog first. Folders are revealed and reloaded only while a fingerprint setting
     * is stored; otherwise success just dismisses.
     */
    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        if (fingerprintDialog != null) {
            fingerprintDialog.dismiss();
        }
        // The stored value is compared with the empty string ignoring case, so any non-empty value
        // counts as set.
        if (!getActivity().getSharedPreferences("finger_folder", Context.MODE_PRIVATE).getString("finger", "").equalsIgnoreCase("")) {
            hiddenFolders = new Gson().fromJson(activity.getSharedPreferences("folder", Context.MODE_PRIVATE).getString("hildeFolder", ""), new TypeToken<List<FolderItem>>() {
            }.getType());

            if (hiddenFolders == null) {
                hiddenFolders = new ArrayList<>();
            }

            for (int i = 0; i < hiddenFolders.size(); i++) {
                String parentFolder = new File(hiddenFolders.get(i).getName()).getParent();
                String name = hiddenFolders.get(i).getPath();
                File hiddenFolder = new File(parentFolder, "." + name);
                hiddenFolder.renameTo(new File(parentFolder, hiddenFolders.get(i).getPath()));
            }
            hiddenFoldersShown = true;
            new FolderLoadTask().execute();
        }
    }

    @Override
    public void onAuthFailed(int errMsgId, String errString) {
        // Only three codes are handled. 456 shows a fixed retry message, 843 shows the library's
        // errString, and 566 or any other code shows nothing.
        if (errMsgId == 456) {
            Toast.makeText(activity, "Cannot recognize your finger print. Please try again.", Toast.LENGTH_SHORT).show();
        } else if (errMsgId == 566) {

        } else if (errMsgId == 843) {
            Toast.makeText(activity, errString, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * No message is shown for missing hardware, no enrolled fingerprints or an old platform, so
     * the dialog stays open.
     */
    @Override
    public void onNoFingerPrintHardwareFound() {

    }

    @Override
    public void onNoFingerPrintRegistered() {

    }

    @Override
    public void onBelowMarshmallow() {

    }

    /**
     * Rescans folders off the main thread, then rebuilds the folder list and both folder adapters
     * on the main thread. Each run creates new adapters and listeners, replacing the previous
     * ones.
     */
    private class FolderLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
         * the main thread.
         */
        List<FolderItem> folders;

        /**
         * Runs off the main thread. The scanner loads in the stored order, and its folder list
         * replaces items on the main thread, as the adapters show items.
         */
        @Override
        public Void doInBackground(Void... voids) {
            // Falls back to 3 when no sort has been chosen, the same code the sort menu's default
            // branch stores.
            sortType = PreferenceManager.getDefaultSharedPreferences(activity).getInt("sort_type", 3);
            final VideoScanner videoScanner = new VideoScanner(activity);
            videoScanner.loadVideos(sortType);
            folders = videoScanner.getFolders();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Refilled in place, so the adapters built below work on the same list object that the
            // rest of the fragment edits.
            items.clear();
            items.addAll(folders);

            SharedPreferences sharedPreferences = activity.getSharedPreferences("folder", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = sharedPreferences.getString("hildeFolder", "");
            Type type = new TypeToken<List<FolderItem>>() {
            }.getType();

            hiddenFolders = gson.fromJson(json, type);

            if (hiddenFolders == null) {
                hiddenFolders = new ArrayList<>();
            }
            // When the "hidden" flag in the "Hidden" preferences is true, this renames every
            // stored folder back and sets hiddenFoldersShown. On that path the filter below never
            // removes anything.
            restoreHiddenFolders();
            // Folders that are not in the hidden list
            ArrayList<FolderItem> shownFolders = new ArrayList<>();
            // Keeps a scanned folder unless its getPath equals a stored entry's getPath ignoring
            // case. With "Movies" stored, a scanned "movies" is left out.
            for (int i = 0; i < items.size(); i++) {
                boolean inHiddenList = false;
                for (int j = 0; j < hiddenFolders.size(); j++) {
                    if (hiddenFolders.get(j).getPath().equalsIgnoreCase(((FolderItem) items.get(i)).getPath())) {
                        inHiddenList = true;
                        break;
                    }
                }

                if (!inHiddenList) {
                    shownFolders.add((FolderItem) items.get(i));
                }

            }

            // While hiddenFoldersShown is true, the hidden folders stay in the list. Only when it is
            // false are the paths stored under "hildeFolder" dropped.
            if (!hiddenFoldersShown) {
                items.clear();
                items.addAll(shownFolders);
            }

            // New adapters over the shared items list; any selection state in the old ones is
            // dropped with them.
            folderListAdapter = new FolderAdapter(activity, items);
            folderGridAdapter = new FolderGridAdapter(activity, items, false);

            // Only the adapter for the current mode is attached, while the other is kept for a
            // later toggle.
            if (listMode) {
                folderRecyclerView.setAdapter(folderListAdapter);
            } else {
                folderRecyclerView.setAdapter(folderGridAdapter);
            }

            // Starts at zero selected because the loop further down clears every selection.
            folderCountText.setText("0/" + items.size());
            folderListAdapter.setListener(new FolderListener() {
                @Override
                public void onSelectionStarted() {
                    headerLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSelectionChanged() {
                    // Counts selected folders over the whole items list, not only the rows the
                    // filter shows. For example, 2 of 10 selected reads "2/10".
                    int selectedCount = 0;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof FolderItem && ((FolderItem) items.get(i)).isSelected()) {
                            selectedCount++;
                        }
                    }
                    folderCountText.setText(selectedCount + "/" + items.size());
                }

                @Override
                public void onItemOpened(int pos) {
                    // Opens the folder's videos in a VideoListFragment inside flHome, with a
                    // back-stack entry so back returns here. getName() is passed as "path" and
                    // getPath() as "name", the same pairing the rename code uses.
                    if (items.get(pos) instanceof FolderItem) {
                        Bundle bundle = new Bundle();
                        bundle.putString("path", ((FolderItem) items.get(pos)).getName());
                        bundle.putString("name", ((FolderItem) items.get(pos)).getPath());
                        VideoListFragment videoListFragment = new VideoListFragment();
                        videoListFragment.setArguments(bundle);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.flHome, videoListFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            });

            // Same handling as the list adapter's listener, so selection and opening behave alike
            // in both modes.
            folderGridAdapter.setListener(new FolderGridAdapter.GridFolderListener() {
                @Override
                public void onSelectionStarted() {
                    headerLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSelectionChanged() {
                    int selectedCount = 0;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof FolderItem && ((FolderItem) items.get(i)).isSelected()) {
                            selectedCount++;
                        }
                    }
                    folderCountText.setText(selectedCount + "/" + items.size());
                }

                @Override
                public void onItemOpened(int pos) {
                    if (items.get(pos) instanceof FolderItem) {
                        Bundle bundle = new Bundle();
                        bundle.putString("path", ((FolderItem) items.get(pos)).getName());
                        bundle.putString("name", ((FolderItem) items.get(pos)).getPath());
                        VideoListFragment videoListFragment = new VideoListFragment();
                        videoListFragment.setArguments(bundle);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.flHome, videoListFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            });


            // Folder state lives in the item objects, so it is reset here. A fresh list then
            // starts with nothing selected or expanded.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof FolderItem) {
                    ((FolderItem) items.get(i)).setExpanded(false);
                    ((FolderItem) items.get(i)).setSelected(false);
                }
            }

            // Both adapters were just created, so this branch runs and redraws both with the reset
            // state.
            if (folderListAdapter != null && folderGridAdapter != null) {
                folderListAdapter.notifyDataSetChanged();
                folderGridAdapter.notifyDataSetChanged();
                return;
            }
            super.onPostExecute(aVoid);
        }

    }

    /**
     * Loads every video off the main thread in the stored sort order and, on the main thread,
     * rebuilds both video adapters.
     */
    private class VideoLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            sortType = PreferenceManager.getDefaultSharedPreferences(activity).getInt("sort_type", 3);
            final VideoScanner videoScanner = new VideoScanner(activity);
            // loadVideos returns the sorted video list, which replaces the field that the adapters
            // below are built from.
            videos = videoScanner.loadVideos(sortType);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // New video adapters are built on every load, and the one for the current mode is
            // attached.
            videoListAdapter = new AllVideoAdapter(activity, videos);
            videoGridAdapter = new VideoGridAdapter(activity, videos);
            // The layout manager is left unchanged. In grid mode the column count is the one set
            // by the last toggle: three if grid was chosen while folders showed, two if it was
            // chosen while videos showed.
            folderRecyclerView.setAdapter(listMode ? videoListAdapter : videoGridAdapter);
            super.onPostExecute(aVoid);
        }
    }
}
