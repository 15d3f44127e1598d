/*
 * Lists folders with their path and an optional video count, and supports a selection mode
 * reported through a FolderListener. A long press sets the expanded flag on every visible folder,
 * which shows each row's checkbox and calls onSelectionStarted. From then on, tapping a row or its
 * checkbox toggles that folder's selected flag and calls onSelectionChanged; outside that mode, a
 * row tap calls onItemOpened with its position. Selection state lives in the FolderItem objects
 * themselves, so it survives filtering and rebinding. filter narrows the shared displayed list by
 * path.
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

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;

    /**
     * Public and shared with the caller, because the constructor keeps the passed list instead of
     * copying it; filter clears and refills it in place. Entries are typed as Object, but binding
     * casts each one to FolderItem.
     */
    public List<Object> visibleItems;

    /**
     * May be null; each callback call checks for that first.
     */
    FolderListener listener;
    /**
     * A copy of the constructor's items, taken once, from which filter rebuilds visibleItems. It
     * holds the same FolderItem objects, so selected and expanded flags set while filtered remain.
     */
    private ArrayList<Object> allItems = new ArrayList<>();

    private static class FolderHolder extends RecyclerView.ViewHolder {

        LinearLayout rowLayout;

        TextView nameView, countView;

        CheckBox checkBox;

        FolderHolder(View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(R.id.llMainView);
            nameView = itemView.findViewById(R.id.tvName);
            countView = itemView.findViewById(R.id.tvTotalVideo);
            checkBox = itemView.findViewById(R.id.chk);
        }
    }

    public FolderAdapter(Activity activity, List<Object> items) {
        visibleItems = items;
        this.activity = activity;
        allItems.addAll(visibleItems);
    }

    public void setListener(FolderListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.mix_row_folder, parent, false));
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FolderHolder folderHolder = (FolderHolder) holder;
        FolderItem folderItem = (FolderItem) visibleItems.get(position);
        if (folderItem != null) {
            folderHolder.nameView.setText(folderItem.getPath());
            // The "total" flag defaults to true, so counts show until that flag is stored as
            // false; a count of 3 reads "3 Videos".
            SharedPreferences preferences = activity.getSharedPreferences("total", Context.MODE_PRIVATE);
            if (preferences.getBoolean("total", true)) {
                folderHolder.countView.setVisibility(View.VISIBLE);
                folderHolder.countView.setText(folderItem.getVideoCount() + " Videos");
            } else {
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
                            }
                            else {
                                ((FolderItem) visibleItems.get(position)).setSelected(true);
                            }
                        }
                        // The full rebind refreshes every checkbox from the selected flags,
                        // including the one just changed.
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onSelectionChanged();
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
                    // Only FolderItem entries get the flag. The rebind that follows shows a
                    // checkbox on each of them, and from then on a row tap toggles selection
                    // instead of opening the folder.
                    for (int i = 0; i < visibleItems.size(); i++) {
                        if (visibleItems.get(i) instanceof FolderItem) {
                            ((FolderItem) visibleItems.get(i)).setExpanded(true);
                        }
                    }
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSelectionStarted();
                    }
                    // Returning true marks the long press as handled, so no ordinary click follows
                    // it.
                    return true;
                }
            });

            // Checked state and checkbox visibility are set on every bind, because recycled
            // holders may still carry another folder's state.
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
     * An empty query restores every snapshot entry. A non-empty query keeps only FolderItem
     * entries whose lowercased path contains the lowercased query; for example, "dcim" matches
     * "/storage/DCIM/Camera".
     */
    public void filter(String filterQuery) {
        filterQuery = filterQuery.toLowerCase(Locale.getDefault());
        visibleItems.clear();
        if (filterQuery.length() == 0) {
            visibleItems.addAll(allItems);
        } else {
            for (Object item : allItems) {
                if (item instanceof FolderItem) {
                    if (((FolderItem) item).getPath().toLowerCase(Locale.getDefault()).contains(filterQuery)) {
                        visibleItems.add(item);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
}
