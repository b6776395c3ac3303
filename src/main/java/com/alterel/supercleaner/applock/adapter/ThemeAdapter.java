/*
 * Binds a grid of theme previews. Each AppInfo's name is the drawable resource name that Glide
 * loads, and the selected entry shows a check icon. Row heights are half the grid's measured
 * height, so two rows fill it. Tapping a preview passes the theme name to the ThemeSelectListener,
 * which must be set before any tap.
 */
package com.alterel.supercleaner.applock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alterel.supercleaner.applock.model.AppInfo;

import java.util.ArrayList;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

    private Context context;
    private ArrayList<AppInfo> themes;
    private ThemeSelectListener listener;

    public ThemeAdapter(ArrayList<AppInfo> themes, Context context) {
        this.themes = themes;
        this.context = context;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context)
                .inflate(R.layout.item_app_lock_theme, parent, false);
        // For example, a 1000px-tall grid gives 500px rows. Before the parent is measured, the
        // height is 0. The cast assumes the RecyclerView uses a GridLayoutManager.
        final int WANTED_ROWS = 2;
        int parentHeight = parent.getMeasuredHeight();
        int newHeight = parentHeight / WANTED_ROWS;
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) row.getLayoutParams();
        lp.height = newHeight;
        row.setLayoutParams(lp);
        return new ThemeViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        AppInfo item = themes.get(position);

        // getIdentifier returns 0 when no drawable has that name.
        int resID = context.getResources().getIdentifier(item.getName(), "drawable", context.getPackageName());
        Glide.with(context).load(resID).into(holder.shortcutView);
        // The click reads the position captured at bind time, so it selects the theme this holder
        // was last bound to.
        holder.itemView.setOnClickListener((View view)  ->{
            AppInfo appInfo = themes.get(position);
            listener.onThemeSelected(appInfo.getName());
        });
        // Set on every bind because holders are reused, so an old check mark can't stay on another
        // theme.
        holder.checkView.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public void setListener(ThemeSelectListener listener) {
        this.listener = listener;
    }

    public interface ThemeSelectListener {

        void onThemeSelected(String name);
    }

    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        public ImageView shortcutView;
        public ImageView checkView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            shortcutView = (ImageView) itemView.findViewById(R.id.img_theme_shortcut);
            checkView = (ImageView) itemView.findViewById(R.id.img_theme_check);
        }
    }
}
