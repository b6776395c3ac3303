/*
 * Lists large files of one type, handed in through a shared object cache, and lets the user view
 * them, exclude them or delete them. initViews reads the type and the list, and initData wires the
 * clean button and the recycler view. The adapter reports taps and check changes back through
 * onItemClick and onItemCheckedChanged. Checked items collect in selectedFiles, whose size alone
 * decides whether the clean button is enabled, so initViews must have created that list before
 * initData calls updateCleanButton. Deleting always passes through a confirmation dialog, runs on
 * a worker thread and prunes the lists back on the UI thread.
 */
package com.alterel.supercleaner.deepclean;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.deepclean.adapter.BigFileAdapter;
import com.alterel.supercleaner.deepclean.model.BigFileItem;
import com.alterel.supercleaner.dialog.ActionDialog;
import com.alterel.supercleaner.dialog.DialogActionListener;
import com.alterel.supercleaner.ui.MyButton;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.ObjectCache;
import com.alterel.supercleaner.util.PrefUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class BigFileViewActivity extends BaseToolbarActivity implements BigFileAdapter.FileListAdapterListener {
    private MyButton cleanButton;
    /**
     * Compared case-insensitively with "video", "image" and "other" to pick the exception
     * preference key and to decide whether a thumbnail is loaded.
     */
    private String fileType;
    private FastScrollRecyclerView recyclerView;
    private BigFileAdapter adapter;
    /**
     * Positions from the adapter callbacks are looked up in this list, so it must stay in step
     * with what the adapter shows.
     */
    private ArrayList<BigFileItem> fileList;
    /**
     * Items currently checked in the list; an empty list disables the clean button, and the delete
     * worker walks a copy of it.
     */
    private ArrayList<BigFileItem> selectedFiles;

    /**
     * Adds the file's path to the exception string kept in preferences for the current type, then
     * drops the item from the screen and from the selection.
     */
    private void addToExceptions(final BigFileItem item) {
        String path = item.getPath();
        String listExceptions;
        if (fileType.equalsIgnoreCase("video")) {
            listExceptions = PrefUtils.getString(preferences, "key_exceptions_video", "");
            // Entries are joined by "+++++" with no leading separator: "" plus "/a" gives "/a",
            // then adding "/b" gives "/a+++++/b". A path added twice is stored twice.
            if (!TextUtils.isEmpty(listExceptions))
                listExceptions += "+++++" + path;
            else
                listExceptions += path;
            PrefUtils.putString(preferences, "key_exceptions_video", listExceptions);
        } else if (fileType.equalsIgnoreCase("image")) {
            listExceptions = PrefUtils.getString(preferences, "key_exceptions_image", "");
            if (!TextUtils.isEmpty(listExceptions))
                listExceptions += "+++++" + path;
            else
                listExceptions += path;
            PrefUtils.putString(preferences, "key_exceptions_image", listExceptions);
        } else if (fileType.equalsIgnoreCase("other")) {
            listExceptions = PrefUtils.getString(preferences, "key_exceptions_other", "");
            if (!TextUtils.isEmpty(listExceptions))
                listExceptions += "+++++" + path;
            else
                listExceptions += path;
            PrefUtils.putString(preferences, "key_exceptions_other", listExceptions);
        }

        // The toast and the removal run whatever the type, so a type outside the three known ones
        // drops the item without storing anything.
        Toast.makeText(this, getResources().getString(R.string.dialog_deep_clean_big_file_add_to_exceptions),
                Toast.LENGTH_SHORT).show();
        fileList.remove(item);
        // An excepted file is no longer one to delete.
        selectedFiles.remove(item);
        updateCleanButton();
        adapter.notifyDataSetChanged();
    }

    private void deleteFiles(final BigFileItem item) {
        // This runs off the UI thread. A null item means every selected file is deleted, and a
        // non-null item means only that file is. The worker walks a copy of the selection and
        // the lists the UI shows change only on the UI thread.
        final ArrayList<BigFileItem> selection = new ArrayList<>(selectedFiles);
        final ArrayList<BigFileItem> deleted = new ArrayList<>();
        Runnable deleteTask = () -> {
            if (item != null) {
                File f = new File(item.getPath());
                // Files already missing on disk, or that could not be deleted, keep their entry
                // in the list.
                if (f.exists() && f.delete()) {
                    deleted.add(item);
                }
            } else {
                for (BigFileItem bitem : selection) {
                    File f = new File(bitem.getPath());
                    if (f.exists() && f.delete()) {
                        deleted.add(bitem);
                    }
                }
            }
            // The list and selection changes, the adapter refresh and the toast have to run on
            // the UI thread, so they are posted back after the deletions finish. Files that were
            // not deleted stay selected.
            runOnUiThread(() -> {
                // removeAll drops every entry equal to a deleted item, including any duplicate
                // checks of the same file.
                fileList.removeAll(deleted);
                selectedFiles.removeAll(deleted);
                adapter.notifyDataSetChanged();
                updateCleanButton();
                // A run where nothing could be deleted still refreshes the list and the button but
                // shows no toast.
                if (!deleted.isEmpty())
                    Toast.makeText(BigFileViewActivity.this, getResources()
                            .getString(R.string.big_file_deleted_confirm), Toast.LENGTH_SHORT).show();
            });
        };
        new Thread(deleteTask).start();
    }

    /**
     * Builds a non-cancelable confirmation; a null item means the whole selection, a non-null item
     * means only that file. Only the right button leads to deleteFiles.
     */
    private void confirmDelete(final BigFileItem item) {
        final ActionDialog dialog = new ActionDialog(this);
        dialog.setCancelable(false);
        dialog.setTitleVisible(true);
        dialog.setTitleRes(R.string.dialog_deep_clean_big_file_confirm_title);
        // Cleared first so that the batch case shows a title with no message.
        dialog.setMessage(null);
        if (item != null)
            dialog.setMessage(item.getName());
        dialog.setImage(R.drawable.ic_garbage);
        dialog.setButtonListener(new DialogActionListener() {
            @Override
            public void onLeftClick() {
            }
            @Override
            public void onRightClick() {
                deleteFiles(item);
            }
        });
        dialog.show();
    }

    @Override
    public void initViews() {
        // Without extras both fileType and fileList stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Get file type
            fileType = bundle.getString("typeFile");
            ObjectCache cache = ObjectCache.getInstance();
            if (cache.contains("listFile")) {
                // Raw cast: the cached entry is taken to be a list of BigFileItem. It is read but
                // not removed from the cache here.
                fileList = (ArrayList) cache.get("listFile");
            }
        }
        // This is always created, so the size check in updateCleanButton works even without extras.
        selectedFiles = new ArrayList<>();
    }

    @Override
    public void initData() {
        cleanButton = (MyButton) findViewById(R.id.btn_clean_big_file);
        cleanButton.setOnClickListener(view -> {
            // Null asks deleteFiles to remove every selected file.
            confirmDelete(null);
        });
        recyclerView = (FastScrollRecyclerView) findViewById(R.id.big_file_list);
        adapter = new BigFileAdapter(this, fileList, this);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        DeviceUtils.playLayoutAnimation(recyclerView);
        // The selection is empty at this point, so the button starts dimmed and disabled.
        updateCleanButton();
    }

    /**
     * Enabled at full opacity when at least one file is checked, otherwise half transparent and
     * disabled, so a batch delete can never start with nothing selected.
     */
    public void updateCleanButton() {
        if (selectedFiles.size() > 0) {
            cleanButton.setAlpha(1.0f);
            cleanButton.setEnabled(true);
        } else {
            cleanButton.setAlpha(0.5f);
            cleanButton.setEnabled(false);
        }
    }

    /**
     * Opens a dialog for one file with actions to open it, add it to exceptions or delete it; the
     * position indexes fileList.
     */
    @Override
    public void onItemClick(int position) {
        final BigFileItem item = fileList.get(position);
        final ActionDialog dialog = new ActionDialog(this);
        dialog.setCancelable(true);
        dialog.setTitleVisible(true);
        dialog.setTitle(item.getName());
        dialog.setMessage(null);
        LinearLayout dialogContentView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.dialog_big_file_choose_content, null);
        // Only video and image files get a thumbnail; a path that fails to load shows the error
        // drawable instead.
        if (fileType.equalsIgnoreCase("video") || fileType.equalsIgnoreCase("image")) {
            RequestBuilder<Drawable> thumbnailRequest = Glide.with(this).load(item.getPath());
            thumbnailRequest = thumbnailRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
            thumbnailRequest = thumbnailRequest.priority(Priority.HIGH);
            thumbnailRequest = thumbnailRequest.centerCrop();
            thumbnailRequest = thumbnailRequest.error(R.drawable.ic_error);
            ImageView img = (ImageView) dialogContentView.findViewById(R.id.content_img_thumbnail);
            thumbnailRequest.into(img);
        }
        // Both text actions dismiss this dialog after acting, while the delete button opens a
        // second, confirming dialog.
        dialogContentView.findViewById(R.id.tv_view_file).setOnClickListener(v -> {
            DeviceUtils.openFile(BigFileViewActivity.this, item);
            dialog.dismiss();
        });
        dialogContentView.findViewById(R.id.tv_add_to_exceptions).setOnClickListener(v -> {
            addToExceptions(item);
            dialog.dismiss();
        });
        dialog.addContentView(dialogContentView);
        dialog.setRightButtonText(R.string.feature_junk_clean_action);
        // One-button mode, so only the right button is shown, and it starts the single-file
        // confirmation.
        dialog.setButtonMode(ActionDialog.ButtonMode.ONE_BUTTON);
        dialog.setButtonListener(new DialogActionListener() {
            @Override
            public void onLeftClick() {
            }
            @Override
            public void onRightClick() {
                confirmDelete(item);
            }
        });
        dialog.show();
    }

    @Override
    public void onItemCheckedChanged(int position, boolean isChecked) {
        // The item comes from fileList at the reported position; unchecking removes only the first
        // equal entry in selectedFiles.
        if (isChecked) {
            selectedFiles.add(fileList.get(position));
        } else {
            selectedFiles.remove(fileList.get(position));
        }
        updateCleanButton();
    }

    @Override
    public void onBackPressed() {
        // While the list is scrolling or flinging the back press is swallowed, and the user has to
        // press again once it has stopped.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
            super.onBackPressed();
    }

    @Override
    public int getLayoutId() {
        // This layout has to contain btn_clean_big_file and big_file_list, which initData looks up
        // by id and casts.
        return R.layout.activity_big_file_view;
    }

    @Override
    public int getTitleResId() {
        return R.string.big_file_view;
    }

}
