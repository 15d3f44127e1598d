/*
 * Binds a list of AppInfo to RecyclerView rows. Each row is inflated from mix_app_list_row without
 * being attached to the parent. At bind time a row gets the app's name as text and its icon loaded
 * by Glide into the row's image. The adapter keeps the caller's list reference rather than a copy,
 * so changes to that list show only after the owner notifies the adapter.
 */
package com.tornetor.hdmaxplayerall.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tornetor.hdmaxplayerall.R;

import java.util.List;

/**
 * The exit screen's horizontal list of apps: icon and name of each.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
    private final List<AppInfo> apps;
    private final Context context;

    public AppListAdapter(List<AppInfo> apps, Context context) {
        this.apps = apps;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.mix_app_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppInfo app = apps.get(position);
        holder.nameText.setText(app.getName());
        // Glide is tied to the adapter's context, so the load follows that context's lifecycle
        // rather than the row's.
        Glide.with(context).load(app.getIcon()).into(holder.iconView);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameText;

        ViewHolder(View itemView) {
            super(itemView);
            // The two views are looked up once per holder and reused on every later bind.
            iconView = itemView.findViewById(R.id.ivAppIcon);
            nameText = itemView.findViewById(R.id.tvAppName);
        }
    }
}
