/*
 * Binds a list of AppInfo objects to RecyclerView rows inflated from item_app_list, showing each
 * app's icon looked up by package name, its name, and its total size formatted by SizeFormatter.
 * The adapter keeps the caller's list reference rather than a copy, so the caller has to call a
 * notify method after changing that list. A click reports only the adapter position, which the
 * listener maps back to its own list.
 */
package com.alterel.supercleaner.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alterel.supercleaner.junk.util.SizeFormatter;
import com.alterel.supercleaner.model.AppInfo;
import com.alterel.supercleaner.util.DeviceUtils;

import java.util.ArrayList;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * One row per app: icon, name and total size. A tap hands the row's position to the listener.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppHolder> {

    public interface AppClickListener {
        void onAppClick(int position);
    }

    private final Context context;
    /**
     * The wildcard lets callers pass a list of any AppInfo subclass; the adapter only reads from
     * it.
     */
    private final ArrayList<? extends AppInfo> apps;
    private final AppClickListener listener;

    public AppListAdapter(Context context, ArrayList<? extends AppInfo> apps, AppClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppHolder holder, int position) {
        AppInfo app = apps.get(position);
        holder.icon.setImageDrawable(DeviceUtils.getAppIcon(app.getPackageName(), context));
        holder.name.setText(app.getAppName());
        holder.size.setText(SizeFormatter.formatSize(context, app.getTotalSize()));
        // The position is read when the click happens, not when the row is bound, so a row that
        // moved since binding reports where it is now; during a pending layout change this can be
        // NO_POSITION (-1), which is passed on as is.
        holder.itemView.setOnClickListener(v -> listener.onAppClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Holds the three child views so each bind doesn't search the row again.
     */
    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView size;

        AppHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_list_icon);
            name = view.findViewById(R.id.app_list_name);
            size = view.findViewById(R.id.app_list_size);
        }
    }
}
