/*
 * Adapts a caller-owned list of BigFileItem to rows. Each bind fills the row from the item, loads
 * a Glide thumbnail or a fixed icon by file type, and restores the check box from the checked set.
 * A check change updates the set and then tells the listener the row's position; a row tap reports
 * the position only. refresh redraws every row after the caller changes the list.
 */
package com.alterel.supercleaner.deepclean.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alterel.supercleaner.deepclean.model.BigFileItem;
import com.alterel.supercleaner.junk.util.SizeFormatter;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * One row per file: thumbnail (images and videos) or file icon, name, size and date, and a check
 * box. A row tap and a check change go to the listener with the row's position.
 */
public class BigFileAdapter extends RecyclerView.Adapter<BigFileAdapter.FileHolder> {
    private final Context context;
    private final ArrayList<BigFileItem> files;
    private final FileListAdapterListener listener;
    // Checked files, so that a recycled row shows the check of the file it now holds.
    private final Set<BigFileItem> checked = new HashSet<>();

    public BigFileAdapter(Context context, ArrayList<BigFileItem> files, FileListAdapterListener listener) {
        this.context = context;
        // The caller's list is kept by reference, so its later changes appear after refresh.
        this.files = files;
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(context).inflate(R.layout.item_big_file, parent, false));
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        BigFileItem item = files.get(position);
        holder.name.setText(item.getName());
        holder.detail.setText(SizeFormatter.formatSize(context, item.getSize()) + "  " + item.getDate());
        // Types 0 and 2 are loaded from the file path by Glide, with ic_error if the load fails;
        // any other type gets the static file icon.
        if (item.getFileType() == 0 || item.getFileType() == 2) {
            Glide.with(context).load(item.getPath()).centerCrop().error(R.drawable.ic_error).into(holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.ic_file);
        }
        // The old listener is detached first, so setting a recycled row's check for its new file
        // does not report a change for the previous file.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(checked.contains(item));
        holder.check.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                // BigFileItem does not override equals, so the set matches items by object
                // identity.
                checked.add(item);
            } else {
                checked.remove(item);
            }
            // The live adapter position is used rather than the bound one, since the row may have
            // moved; it can be RecyclerView.NO_POSITION (-1) while layout is changing.
            listener.onItemCheckedChanged(holder.getAdapterPosition(), isChecked);
        });
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return files == null ? 0 : files.size();
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView detail;
        final CheckBox check;

        FileHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_big_file_icon);
            name = view.findViewById(R.id.item_big_file_name);
            detail = view.findViewById(R.id.item_big_file_detail);
            check = view.findViewById(R.id.item_big_file_check);
        }
    }

    public interface FileListAdapterListener {
        void onItemClick(int position);

        void onItemCheckedChanged(int position, boolean isChecked);
    }
}
