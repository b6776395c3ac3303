/*
 * Scans external storage for files with identical content and lets the user delete the copies.
 * initData starts ScanTask on the thread pool. findDuplicates buckets files by size, hashes only
 * buckets of two or more, and keeps hash groups of two or more. onPostExecute stores the groups
 * and showGroups flattens them into rows, a header followed by its files, for DuplicateAdapter.
 * Checked files collect in selectedFiles, which drives the delete button. After confirmation
 * deleteSelectedFiles removes the deleted items, drops groups left with one file and rebuilds the
 * rows.
 */
package com.alterel.supercleaner.duplicate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.deepclean.model.BigFileItem;
import com.alterel.supercleaner.dialog.ActionDialog;
import com.alterel.supercleaner.dialog.DialogActionListener;
import com.alterel.supercleaner.duplicate.util.FileHashUtils;
import com.alterel.supercleaner.junk.util.SizeFormatter;
import com.alterel.supercleaner.ui.MyButton;
import com.alterel.supercleaner.util.AdManager;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.view.activity.ThankYouActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * Finds the files of the same content in external storage and lists them group by group, largest
 * first; the copies the user checks are deleted after a confirmation.
 */
public class FindDuplicateFileActivity extends BaseToolbarActivity {

    /**
     * Sorted with the largest file size first; each group holds at least two files after every
     * update.
     */
    private final ArrayList<ArrayList<BigFileItem>> groups = new ArrayList<>();
    /**
     * Matched by object identity, since BigFileItem does not override equals.
     */
    private final ArrayList<BigFileItem> selectedFiles = new ArrayList<>();
    // The list's rows: a group (its header) followed by its files.
    private final ArrayList<Object> rows = new ArrayList<>();
    /**
     * When set, the interstitial is skipped and back leads to the thank-you screen.
     */
    private boolean fromNotification;
    private DuplicateAdapter adapter;
    private MyButton deleteButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_duplicate_file;
    }

    @Override
    public int getTitleResId() {
        return R.string.find_duplicate_file;
    }

    @Override
    public void initViews() {
        Bundle bundle = getIntent().getExtras();
        // A missing bundle or extra counts as not from the notification.
        fromNotification = bundle != null && bundle.getBoolean("request_feature_from_notification", false);
        DeviceUtils.incrementFeatureUseCount(this);
        if (!fromNotification) {
            AdManager.getInstance(this).showInterstitial(null);
        }
    }

    @Override
    public void initData() {
        deleteButton = findViewById(R.id.btn_delete_duplicate_file);
        deleteButton.setOnClickListener(v -> confirmDelete());
        RecyclerView list = findViewById(R.id.duplicate_file_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DuplicateAdapter();
        list.setAdapter(adapter);
        // Disabled at the start, since nothing is checked yet.
        updateDeleteButton();
        // The thread pool lets the scan run beside other AsyncTasks instead of queueing behind
        // them on the default serial executor.
        new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Groups the non-empty files under root (ten levels deep) that have the same content: only files
     * of one size can be equal, so only those are hashed.
     */
    private static ArrayList<ArrayList<BigFileItem>> findDuplicates(File root) {
        // Size buckets come first, so that only files sharing a length are ever read and hashed.
        Map<Long, List<File>> bySize = new HashMap<>();
        collectFiles(root, 0, bySize);
        ArrayList<ArrayList<BigFileItem>> found = new ArrayList<>();
        for (List<File> sameSize : bySize.values()) {
            // A file whose size no other file has cannot have a duplicate, so its bucket is never
            // hashed.
            if (sameSize.size() < 2) {
                continue;
            }
            Map<String, ArrayList<BigFileItem>> byHash = new HashMap<>();
            for (File file : sameSize) {
                String hash = FileHashUtils.calculateHash(file);
                // A file without a hash joins no group.
                if (hash == null) {
                    continue;
                }
                BigFileItem item = new BigFileItem(file.getName(), file.getPath(),
                        DeviceUtils.formatDateTime(file.lastModified()), file.length());
                item.setType(FileHashUtils.getFileType(file.getPath()));
                item.setHash(hash);
                if (!byHash.containsKey(hash)) {
                    byHash.put(hash, new ArrayList<>());
                }
                byHash.get(hash).add(item);
            }
            for (ArrayList<BigFileItem> group : byHash.values()) {
                // Files alone under their hash are not duplicates; groups of one are dropped.
                if (group.size() > 1) {
                    // Sorting by path makes the order within a group stable between scans.
                    Collections.sort(group, (a, b) -> a.getPath().compareTo(b.getPath()));
                    found.add(group);
                }
            }
        }
        // Every file in a group has the same size, so comparing the first files orders groups
        // largest first: a group of 5 MB files comes before one of 2 MB.
        Collections.sort(found, (a, b) -> a.get(0).compareTo(b.get(0)));
        return found;
    }

    private static void collectFiles(File directory, int depth, Map<Long, List<File>> bySize) {
        File[] files = directory.listFiles();
        // listFiles returns null for an unreadable directory or a non-directory, which ends this
        // branch.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                // Empty files are skipped; they would all hash alike and form one large group.
                if (file.length() > 0) {
                    if (!bySize.containsKey(file.length())) {
                        bySize.put(file.length(), new ArrayList<>());
                    }
                    bySize.get(file.length()).add(file);
                }
            } else if (depth < 10) {
                // The root is depth 0; at depth 10 files are still counted but subdirectories are
                // not entered, so ten levels below the root are searched.
                collectFiles(file, depth + 1, bySize);
            }
        }
    }

    private void showGroups() {
        // Rows are rebuilt from groups each time: groups of 2 and 3 files give 2 + 3 + 2 headers =
        // 7 rows.
        rows.clear();
        for (ArrayList<BigFileItem> group : groups) {
            rows.add(group);
            rows.addAll(group);
        }
        adapter.notifyDataSetChanged();
        findViewById(R.id.tv_no_duplicate_file).setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        updateDeleteButton();
    }

    private void updateDeleteButton() {
        // Enabled only while at least one file is checked; the alpha dims it when disabled.
        deleteButton.setEnabled(!selectedFiles.isEmpty());
        deleteButton.setAlpha(selectedFiles.isEmpty() ? 0.5f : 1.0f);
    }

    private void confirmDelete() {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setTitleVisible(true);
        dialog.setTitleRes(R.string.duplicate_delete_confirm);
        dialog.setMessage((String) null);
        dialog.setImage(R.drawable.ic_garbage);
        dialog.setButtonListener(new DialogActionListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                deleteSelectedFiles();
            }
        });
        dialog.show();
    }

    /** Deletes the checked files; a group left with one file is no longer a duplicate. */
    private void deleteSelectedFiles() {
        for (BigFileItem item : selectedFiles) {
            // Only a file that was actually deleted leaves its group; a failed delete stays
            // listed, and the selection is cleared either way.
            if (new File(item.getPath()).delete()) {
                for (ArrayList<BigFileItem> group : groups) {
                    // Removal matches by identity, so the item is removed from whichever group
                    // holds it.
                    group.remove(item);
                }
            }
        }
        selectedFiles.clear();
        // Walking backwards keeps the indices of unvisited groups valid as groups are removed.
        for (int i = groups.size() - 1; i >= 0; i--) {
            if (groups.get(i).size() < 2) {
                groups.remove(i);
            }
        }
        showGroups();
        Toast.makeText(this, R.string.big_file_deleted_confirm, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        if (fromNotification) {
            startActivity(new Intent(this, ThankYouActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private class ScanTask extends AsyncTask<Void, Void, ArrayList<ArrayList<BigFileItem>>> {
        @Override
        protected ArrayList<ArrayList<BigFileItem>> doInBackground(Void... ignore) {
            return findDuplicates(Environment.getExternalStorageDirectory());
        }

        @Override
        protected void onPostExecute(ArrayList<ArrayList<BigFileItem>> found) {
            findViewById(R.id.duplicate_loading).setVisibility(View.GONE);
            // Appended to the empty list; the scan runs once, from initData.
            groups.addAll(found);
            showGroups();
        }
    }

    private class DuplicateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // Type 1 marks file rows and 0 group headers, told apart by the row's class.
            return rows.get(position) instanceof BigFileItem ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == 1 ? R.layout.item_big_file : R.layout.item_duplicate_group;
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used; views
            // are found at bind time.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View view = holder.itemView;
            if (!(rows.get(position) instanceof BigFileItem)) {
                List<?> group = (List<?>) rows.get(position);
                // All files in a group share one size, so the first file's size stands for the
                // group; the header layout's root is cast to a TextView.
                long size = ((BigFileItem) group.get(0)).getSize();
                ((TextView) view).setText(getString(R.string.duplicate_group_title, group.size(),
                        SizeFormatter.formatSize(FindDuplicateFileActivity.this, size)));
                return;
            }
            BigFileItem item = (BigFileItem) rows.get(position);
            ((TextView) view.findViewById(R.id.item_big_file_name)).setText(item.getName());
            ((TextView) view.findViewById(R.id.item_big_file_detail)).setText(item.getPath());
            ((ImageView) view.findViewById(R.id.item_big_file_icon)).setImageResource(R.drawable.ic_file);
            CheckBox check = view.findViewById(R.id.item_big_file_check);
            // Detached before setChecked so restoring a recycled row's check does not add or
            // remove the previous row's file.
            check.setOnCheckedChangeListener(null);
            check.setChecked(selectedFiles.contains(item));
            check.setOnCheckedChangeListener((button, isChecked) -> {
                if (isChecked) {
                    selectedFiles.add(item);
                } else {
                    selectedFiles.remove(item);
                }
                updateDeleteButton();
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
