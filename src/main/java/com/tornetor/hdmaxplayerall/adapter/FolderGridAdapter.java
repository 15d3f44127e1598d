/*
 * Grid version of the folder list: each cell shows a folder path and an optional video count, and
 * a long press switches every cell into checkbox selection mode. Selection and expansion flags are
 * stored on the FolderItem objects. The nested GridFolderListener reports when selection starts,
 * when a tap opens a folder by position, and each selection change. The displayed list is the
 * caller's own list, and filter rebuilds it by folder path from a copy taken at construction.
 */
package com.tornetor.hdmaxplayerall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornetor.hdmaxplayerall.R;
import com.tornetor.hdmaxplayerall.model.FolderItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FolderGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;

    /**
     * Held by reference from the constructor, so filter's in-place clear and refill also change
     * the caller's list.
     */
    List<Object> visibleItems;
    /**
     * Filled once in the constructor and not affected by later changes to visibleItems, so filter
     * can always return to this original set.
     */
    private List<Object> allItems;

    GridFolderListener listener;

    public class FolderGridHolder extends RecyclerView.ViewHolder {

        LinearLayout rowLayout;

        TextView nameView, countView;

        CheckBox checkBox;

        public FolderGridHolder(View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(R.id.llMainView);
            nameView = itemView.findViewById(R.id.tvName);
            countView = itemView.findViewById(R.id.tvTotalVideo);
            checkBox = itemView.findViewById(R.id.chk);
        }
    }

    /**
     * Copies the items into allItems before any filtering, so the snapshot holds everything the
     * caller supplied.
     */
    public FolderGridAdapter(Activity activity, List<Object> items, boolean isFrameLayout) {
        visibleItems = items;
        this.activity = activity;
        allItems = new ArrayList<>();
        allItems.addAll(visibleItems);
    }

    public void setListener(GridFolderListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 0 for every position, so this grid-cell layout is always the one
        // inflated.
        if (viewType == 0)
            return new FolderGridHolder(LayoutInflater.from(activity).inflate(R.layout.mix_row_folder_gird, parent, false));
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FolderGridHolder folderHolder = (FolderGridHolder) holder;
        // An entry that is not a FolderItem gets no new text or listeners, so its cell keeps
        // whatever the recycled holder last showed.
        if (visibleItems.get(position) instanceof FolderItem) {
            final FolderItem folderItem = (FolderItem) visibleItems.get(position);
            folderHolder.nameView.setText(folderItem.getPath());
            // Uses the same "total" flag as the list adapter. It defaults to true, so counts such
            // as "12 Videos" show until that flag is stored as false.
            SharedPreferences preferences = activity.getSharedPreferences("total", Context.MODE_PRIVATE);
            if (preferences.getBoolean("total", true)) {
                folderHolder.countView.setVisibility(View.VISIBLE);
                folderHolder.countView.setText(folderItem.getVideoCount() + " Videos");
            }
            else {
                folderHolder.countView.setVisibility(View.GONE);
            }

            folderHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside selection mode a click opens the folder, otherwise it toggles the selection
                    if (folderHolder.checkBox.getVisibility() == View.GONE) {
                        if (listener != null) {
                            listener.onItemOpened(position);
                        }
                    } else {
                        if (visibleItems.get(position) instanceof FolderItem) {
                            if (((FolderItem) visibleItems.get(position)).isSelected()) {
                                ((FolderItem) visibleItems.get(position)).setSelected(false);
                            } else {
                                ((FolderItem) visibleItems.get(position)).setSelected(true);
                            }
                            // The rebind refreshes each checkbox's checked state from the flags
                            // before the listener reads the new selection.
                            notifyDataSetChanged();
                            if (listener != null) {
                                listener.onSelectionChanged();
                            }
                        }
                    }
                }
            });

            folderHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (visibleItems.get(position) instanceof FolderItem) {
                        if (((FolderItem) visibleItems.get(position)).isSelected()) {
                            ((FolderItem) visibleItems.get(position)).setSelected(false);
                        } else {
                            ((FolderItem) visibleItems.get(position)).setSelected(true);
                        }
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onSelectionChanged();
                        }
                    }
                }
            });

            folderHolder.rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Casts each visible entry to FolderItem without a type check. This only works
                    // when the displayed list holds nothing but folders; any other entry type
                    // throws ClassCastException here.
                    for (int i = 0; i < visibleItems.size(); i++) {
                        ((FolderItem) visibleItems.get(i)).setExpanded(true);
                    }
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSelectionStarted();
                    }
                    return true;
                }
            });

            // Both states are reapplied on every bind, because a recycled holder may still show
            // another folder's checkbox.
            if (folderItem.isSelected()) {
                folderHolder.checkBox.setChecked(true);
            } else {
                folderHolder.checkBox.setChecked(false);
            }
            if (folderItem.isExpanded()) {
                folderHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                folderHolder.checkBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lowercases with the default locale and keeps folders whose path contains the query, so
     * "whats" finds "/WhatsApp/Media". An empty query restores the whole snapshot.
     */
    public void filter(String query) {
        query = query.toLowerCase(Locale.getDefault());
        visibleItems.clear();
        if (query.length() == 0) {
            visibleItems.addAll(allItems);
        } else {
            for (Object item : allItems) {
                if (item instanceof FolderItem) {
                    FolderItem folder = (FolderItem) item;
                    String name = folder.getPath();
                    if (name.toLowerCase(Locale.getDefault()).contains(query)) {
                        visibleItems.add(item);
                    }
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * The host receives onSelectionStarted after a long press, onItemOpened with the tapped
     * position outside selection mode, and onSelectionChanged after each toggle.
     */
    public interface GridFolderListener {
        void onSelectionStarted();

        void onItemOpened(int position);

        void onSelectionChanged();
    }
}
