/*
 * Feeds an expandable list of junk groups and their items, with check boxes that mark what will be
 * cleaned. Groups are keyed by position. Group rows show a loading bar until the group is scanned
 * or the whole scan ends. Child rows pick a layout from the item's shown and selectable flags, and
 * take their icon from an APK file or an installed package. Toggling a group checks all its items
 * and toggling a parent item checks its children; both notify the SelectionListener and redraw. On
 * Android 8 and later, group 0 shows a warning icon that opens a cache-cleaning guide instead of a
 * check box.
 */
package com.alterel.supercleaner.junk.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alterel.supercleaner.dialog.ActionDialog;
import com.alterel.supercleaner.dialog.CacheClearGuideDialog;
import com.alterel.supercleaner.junk.model.JunkGroup;
import com.alterel.supercleaner.junk.model.JunkItem;
import com.alterel.supercleaner.junk.util.SizeFormatter;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanActivity;

import java.util.HashMap;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class JunkExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Looked up by position with get, so the keys must run from 0 to size-1. A missing key returns
     * null, and the group row code then throws a NullPointerException.
     */
    private HashMap<Integer, JunkGroup> groups = null;
    private PackageManager packageManager;
    /**
     * Told after every check box change in a group or child row, before the list is redrawn.
     */
    private SelectionListener selectionListener;

    public JunkExpandableAdapter(HashMap<Integer, JunkGroup> groups, Context context,
                                 SelectionListener selectionListener) {
        this.groups = groups;
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.selectionListener = selectionListener;
    }

    // 获得某个父项的某个子项
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.groups.get(groupPosition).getItems().get(childPosition);
    }

    // 获得子项的id
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child and group reports id 0, and hasStableIds returns false.
        return 0;
    }

    // 获得子项显示的view
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never read, so the holder below
        // is always built fresh rather than taken from a tag.
        View v = null;
        final JunkItem item;
        // An out-of-range child index logs the exception and returns null instead of a row.
        try {
            item = this.groups.get(groupPosition).getItems().get(childPosition);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }

        // 子布局判断
        if (item.isShown()) {
            // Selectable items use the level-2 layout and other items the level-1 layout. An item
            // that is not shown gets the junk_item_null row instead.
            if (item.isSelectable()) {
                v = LayoutInflater.from(context).inflate(
                        R.layout.junk_level2_item_list, null);
            } else {
                v = LayoutInflater.from(context).inflate(
                        R.layout.junk_level1_item_list, null);
            }
            final ChildViewHolder holder = new ChildViewHolder(v);
            holder.checkBox.setChecked(item.isChecked());
            holder.typeView.setText(item.getName());
            holder.sizeView.setText(SizeFormatter.format(context, item.getSize()));
            // An icon resource of 0 means none, so the icon view is left unchanged.
            if (item.getIconRes() != 0) {
                holder.iconView.setImageResource(item.getIconRes());
            }

            // 如果是apk文件
            if (item.apk) {
                // For APK files the icon comes from the archive itself. Pointing sourceDir and
                // publicSourceDir at the file path lets loadIcon read resources from that file. If
                // the package manager cannot parse the file, the earlier icon stays.
                String filePath = item.getPath();
                PackageManager pm = context.getPackageManager();
                PackageInfo pkgInfo = pm.getPackageArchiveInfo(filePath,
                        PackageManager.GET_ACTIVITIES);
                if (pkgInfo != null) {
                    ApplicationInfo appInfo = pkgInfo.applicationInfo;

                    appInfo.sourceDir = filePath;
                    appInfo.publicSourceDir = filePath;
                    Drawable icon = appInfo.loadIcon(context.getPackageManager());
                    // Any drawable is shown as it is; adaptive and vector icons are no bitmaps.
                    holder.iconView.setImageDrawable(icon);
                }
            }
            try {
                // Runs for every item, APK or not. If the package name belongs to an installed
                // app, its icon replaces any icon set above. A name that is not found only logs
                // and keeps the earlier icon.
                final ApplicationInfo info = packageManager.getApplicationInfo(item.getPackageName(), 0);
                Drawable icon = packageManager.getApplicationIcon(info);
                holder.iconView.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // On Android 8 and later, rows in group 0 show the warning icon in place of the check
            // box.
            if (groupPosition == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                holder.checkBox.setVisibility(View.GONE);
                holder.warningIcon.setVisibility(View.VISIBLE);
            }
            // Reads the toggle's new state after the click. For a non-selectable item, the same
            // state is copied to its children, if it has any.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    boolean checked = holder.checkBox.isChecked();
                    item.setChecked(checked);
                    if (!item.isSelectable()
                            && item.getChildren() != null) {
                        for (JunkItem junkItem : item.getChildren()) {
                            junkItem.setChecked(checked);
                        }
                    }
                    selectionListener.onSelectionChanged();
                    notifyDataSetChanged();
                }
            });
            holder.warningIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selectable items get the guide dialog built from the item. Other items get a
                    // one-button ActionDialog with the general cache-cleaning text.
                    Dialog dialog = null;
                    if (item.isSelectable()) {
                        dialog = new CacheClearGuideDialog(context, item);
                    } else {
                        dialog = new ActionDialog(context);
                        ((ActionDialog) dialog).setCancelable(true);
                        ((ActionDialog) dialog).setTitleVisible(true);
                        ((ActionDialog) dialog).setButtonMode(ActionDialog.ButtonMode.ONE_BUTTON);
                        ((ActionDialog) dialog).setTitleRes(R.string.how_to_clear_cache);
                        ((ActionDialog) dialog).setMessage(context.getResources().getString(R.string.how_to_clean_cache_on_android_o_group));
                    }
                    dialog.show();
                }
            });
        } else {
            v = LayoutInflater.from(context).inflate(
                    R.layout.junk_item_null, null);
        }
        return v;
    }

    // 获取某个父项的子项的数目
    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with a null item list counts as having no children.
        if (this.groups.get(groupPosition).getItems() != null) {
            return this.groups.get(groupPosition).getItems().size();
        } else {
            return 0;
        }
    }

    // 获得父项对象
    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    // 获得父项的数量
    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    // 获得父项对应的id
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    // 获得父项的显示view
    @Override
    public View getGroupView(final int groupPosition, boolean isExpand,
                             View convertView, ViewGroup parent) {
        // Unlike child rows, group rows reuse convertView and keep their GroupViewHolder in the
        // view's tag.
        final JunkGroup junkGroup = this.groups.get(groupPosition);
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.junk_group_list, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.checkBox.setChecked(junkGroup.isSelected());
        holder.nameView.setText(junkGroup.getName());
        holder.sizeView.setText(SizeFormatter.format(context, junkGroup.getSize()));
        holder.groupIcon.setImageResource(junkGroup.getIconRes());
        // The arrow is set only for groups that have items, so an empty group keeps whatever arrow
        // the recycled row had.
        if (junkGroup.getItems() != null && junkGroup.getItems().size() > 0) {
            if (isExpand) {
                holder.statusIcon.setImageResource(R.drawable.junk_group_arrow_up);
            } else {
                holder.statusIcon.setImageResource(R.drawable.junk_group_arrow_down);
            }
        }

        // A recycled row is set afresh: the loading bar until the group is scanned, then the
        // check box, or the warning icon in its place for group 0 on Android 8+.
        holder.warningIcon.setVisibility(View.GONE);
        // The global scanFinished flag ends loading for all groups at once, even for groups whose
        // own scanned flag is still false.
        if (junkGroup.scanned || JunkCleanActivity.scanFinished) {
            // INVISIBLE keeps the bar's space, so the row layout does not shift when loading ends.
            holder.loadingBar.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            if (groupPosition == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                holder.checkBox.setVisibility(View.GONE);
                holder.warningIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.loadingBar.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        }


        // A final copy of the holder is needed for the anonymous listener. A new listener is set
        // on each bind so that it acts on this position's group.
        final GroupViewHolder groupHolder = holder;
        groupHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting a group checks or unchecks every item in it; with a null item list,
                // only the group flag changes. The items' own children are not changed here.
                boolean checked = groupHolder.checkBox.isChecked();
                junkGroup.setSelected(checked);
                if (junkGroup.getItems() != null) {
                    for (JunkItem junkItem : junkGroup.getItems()) {
                        junkItem.setChecked(checked);
                    }
                }
                selectionListener.onSelectionChanged();
                notifyDataSetChanged();
            }
        });

        // The group warning always shows the same one-button cache guide text, whatever the group.
        holder.warningIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog cacheDialog = new ActionDialog(context);
                cacheDialog.setCancelable(true);
                cacheDialog.setTitleVisible(true);
                cacheDialog.setButtonMode(ActionDialog.ButtonMode.ONE_BUTTON);
                cacheDialog.setTitleRes(R.string.how_to_clear_cache);
                cacheDialog.setMessage(context.getResources().getString(R.string.how_to_clean_cache_on_android_o_group));
                cacheDialog.show();
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Called with no arguments, so the implementer must read the current checked state from the
     * groups itself.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }

    /**
     * Caches a group row's views so that a recycled row skips the findViewById lookups.
     */
    public static class GroupViewHolder {
        public ImageView statusIcon;
        public TextView nameView;
        public TextView sizeView;
        public ProgressBar loadingBar;
        public ToggleButton checkBox;
        public ImageView groupIcon;
        public ImageView warningIcon;

        public GroupViewHolder(View view) {
            statusIcon = (ImageView) view.findViewById(R.id.junk_group_icon_status);
            nameView = (TextView) view.findViewById(R.id.junk_group_name);
            sizeView = (TextView) view.findViewById(R.id.junk_group_size);
            loadingBar = (ProgressBar) view.findViewById(R.id.group_loading);
            checkBox = (ToggleButton) view.findViewById(R.id.tg_check);
            groupIcon = (ImageView) view.findViewById(R.id.junk_group_icon);
            warningIcon = (ImageView) view.findViewById(R.id.img_warning_cache);
        }
    }

    /**
     * Built anew for each child row, since child rows are inflated on every bind.
     */
    public static class ChildViewHolder {
        public TextView typeView;
        public TextView sizeView;
        public ImageView iconView;
        public ToggleButton checkBox;
        public ImageView warningIcon;

        public ChildViewHolder(View view) {
            typeView = (TextView) view.findViewById(R.id.junk_type);
            sizeView = (TextView) view.findViewById(R.id.junk_size);
            iconView = (ImageView) view.findViewById(R.id.junk_item_icon);
            checkBox = (ToggleButton) view.findViewById(R.id.tg_check);
            warningIcon = (ImageView) view.findViewById(R.id.img_warning_cache);
        }
    }
}
