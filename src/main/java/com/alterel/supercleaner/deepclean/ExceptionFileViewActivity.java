/*
 * Shows the files saved as big-file exceptions and lets the user select and delete them. The saved
 * paths live in three preference strings (video, image, other), each a list joined by "+++++".
 * initViews first drops saved paths whose files are gone, then turns the remaining paths into
 * items in files. initData reads files to build the list or show the empty view, so initViews must
 * have run first. Check changes keep selectedFiles and the clean button in step, and both the
 * clean button and the per-item dialog go through a confirmation dialog into deleteFiles.
 */
package com.alterel.supercleaner.deepclean;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.deepclean.adapter.BigFileAdapter;
import com.alterel.supercleaner.deepclean.model.BigFileItem;
import com.alterel.supercleaner.dialog.ActionDialog;
import com.alterel.supercleaner.dialog.DialogActionListener;
import com.alterel.supercleaner.duplicate.util.FileHashUtils;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.ui.MyButton;
import com.alterel.supercleaner.ui.MyTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class ExceptionFileViewActivity extends BaseToolbarActivity implements BigFileAdapter.FileListAdapterListener {

    /**
     * Every item built from the saved paths; the adapter shows this same list, so removals here
     * must be followed by adapter.refresh().
     */
    private ArrayList<BigFileItem> files;
    /**
     * Items the user has checked, kept in the order they were checked; it drives the clean button
     * and the delete-all path.
     */
    private ArrayList<BigFileItem> selectedFiles;

    // UI elements
    private RecyclerView recyclerView;
    private BigFileAdapter adapter;
    private MyTextView emptyView;

    private MyButton cleanButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_exception_file_view;
    }

    @Override
    public int getTitleResId() {
        return R.string.big_file_exceptions;
    }

    /**
     * Appends one item per saved path to files, which must already exist, so it depends on
     * initViews creating the lists first. A path saved under more than one key is added once for
     * each key.
     */
    private void loadExceptionFiles() {
        String videoExceptions = PrefUtils.getString(preferences, "key_exceptions_video", "");
        // Splitting "a+++++b" gives ["a", "b"]; splitting an empty string gives [""], which the
        // first-element checks below skip.
        String[] videoPaths = videoExceptions.split(Pattern.quote("+++++"));
        String imageExceptions = PrefUtils.getString(preferences, "key_exceptions_image", "");
        String[] imagePaths = imageExceptions.split(Pattern.quote("+++++"));
        String otherExceptions = PrefUtils.getString(preferences, "key_exceptions_other", "");
        String[] otherPaths = otherExceptions.split(Pattern.quote("+++++"));
        List<String> toProcess = new ArrayList<>();
        if (videoPaths.length > 0 && !TextUtils.isEmpty(videoPaths[0])) {
            toProcess.addAll(Arrays.asList(videoPaths));
        }
        if (imagePaths.length > 0 && !TextUtils.isEmpty(imagePaths[0])) {
            toProcess.addAll(Arrays.asList(imagePaths));
        }
        if (otherPaths.length > 0 && !TextUtils.isEmpty(otherPaths[0])) {
            toProcess.addAll(Arrays.asList(otherPaths));
        }
        if (toProcess.size() > 0) {
            for (int i = 0; i < toProcess.size(); i++) {
                File file = new File(toProcess.get(i));
                BigFileItem item = new BigFileItem(file.getName(),
                        file.getPath(), DeviceUtils.formatDateTime(file.lastModified()), file.length());

                // Hash and type are computed here, one file at a time, on whatever thread calls
                // this method.
                item.setHash(FileHashUtils.calculateHash(file.getPath()));
                item.setType(FileHashUtils.getFileType(file.getPath()));

                files.add(item);
            }
        }
    }

    /**
     * A non-null item deletes that one file; null deletes every selected file. The work runs on a
     * new thread over a copy of the selection, and all list and view changes go back through
     * runOnUiThread.
     */
    private void deleteFiles(final BigFileItem item) {
        // The selection is copied on the calling thread so the worker loop never walks
        // selectedFiles while the UI thread changes it.
        final ArrayList<BigFileItem> selection = new ArrayList<>(selectedFiles);
        // Filled only on the worker thread and read only in the runOnUiThread block, which is
        // posted after the loop ends.
        final ArrayList<BigFileItem> deleted = new ArrayList<>();
        Runnable deleteTask = () -> {
            if (item != null) {
                File file = new File(item.getPath());
                // Only entries whose file still exists and is deleted are removed from files.
                if (file.exists() && file.delete()) {
                    deleted.add(item);
                }
            } else {
                for (BigFileItem bigFileItem : selection) {
                    File file = new File(bigFileItem.getPath());
                    if (file.exists() && file.delete()) {
                        deleted.add(bigFileItem);
                    }
                }
            }
            // After a delete, the saved exception strings are rewritten without the paths that no
            // longer exist, so a deleted file drops out of every key.
            removeMissingExceptions("video");
            removeMissingExceptions("image");
            removeMissingExceptions("other");

            runOnUiThread(() -> {
                // Files that were not deleted stay listed and selected.
                files.removeAll(deleted);
                selectedFiles.removeAll(deleted);
                adapter.refresh();
                updateCleanButton();
                // The toast appears only if at least one file was actually deleted.
                if (!deleted.isEmpty())
                    Toast.makeText(ExceptionFileViewActivity.this,
                            getResources().getString(R.string.big_file_deleted_confirm),
                            Toast.LENGTH_SHORT)
                            .show();
                // Once the last item is gone, the empty view replaces the list and the clean
                // button is hidden.
                if (files.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    cleanButton.setVisibility(View.GONE);
                }
            });
        };
        new Thread(deleteTask).start();
    }

    // Keeps only the stored exception paths whose files still exist
    private void removeMissingExceptions(String type) {
        // Any type other than "image" or "other" (compared ignoring case) falls back to the video
        // key.
        String key = "key_exceptions_video";
        if (type.equalsIgnoreCase("image")) {
            key = "key_exceptions_image";
        } else if (type.equalsIgnoreCase("other")) {
            key = "key_exceptions_other";
        }
        String exceptionString = PrefUtils.getString(preferences, key, "");
        // An empty preference is left as it is and nothing is written.
        if (TextUtils.isEmpty(exceptionString)) return;
        String[] exceptions = exceptionString.split(Pattern.quote("+++++"));
        List<String> toProcess = new ArrayList<>();
        if (exceptions.length > 0 && !TextUtils.isEmpty(exceptions[0])) {
            toProcess.addAll(Arrays.asList(exceptions));
        }
        StringBuilder builder = new StringBuilder();
        if (toProcess.size() > 0) {
            for (int i = 0; i < toProcess.size(); i++) {
                String path = toProcess.get(i);
                File f = new File(path);
                if (!f.exists()) {
                    //DO NOTHING
                } else {
                    // A separator is added only between kept paths, so "a+++++b+++++c" with b
                    // missing becomes "a+++++c". If no path survives, an empty string is stored.
                    if (builder.length() > 0) {
                        builder.append("+++++");
                    }
                    builder.append(path);
                }
            }
        }
        PrefUtils.putString(preferences, key, builder.toString());
    }

    /**
     * A null item means "delete all selected", and then no file name is shown. The dialog cannot be
     * cancelled, and the left button takes no action here.
     */
    private void showConfirmDialog(final BigFileItem item) {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setCancelable(false);
        dialog.setTitleVisible(true);
        dialog.setTitleRes(R.string.dialog_deep_clean_big_file_confirm_title);
        // The message is cleared first so the delete-all case shows no file name.
        dialog.setMessage(null);
        if (item != null) {
            dialog.setMessage(item.getName());
        }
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

        files = new ArrayList<>();
        selectedFiles = new ArrayList<>();

        // Pruning runs before loading so that paths whose files are missing never become list
        // items.
        removeMissingExceptions("video");
        removeMissingExceptions("image");
        removeMissingExceptions("other");

        loadExceptionFiles();
    }

    @Override
    public void initData() {

        emptyView = findViewById(R.id.tv_no_exceptions_file);
        cleanButton = findViewById(R.id.btn_clean_exceptions_file);
        // Passing null makes the confirmed delete act on every selected file.
        cleanButton.setOnClickListener(view -> showConfirmDialog(null));

        // The RecyclerView and adapter are set up only when there are items. When the list is
        // empty the clean button is hidden, so the delete path, which calls adapter.refresh(),
        // cannot be reached.
        if (files.size() > 0) {
            recyclerView = findViewById(R.id.big_exceptions_file_list);
            adapter = new BigFileAdapter(this, files, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            DeviceUtils.playLayoutAnimation(recyclerView);
            updateCleanButton();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            cleanButton.setVisibility(View.GONE);
        }
    }

    /**
     * With nothing selected the button is disabled and drawn at half opacity. Nothing here makes a
     * hidden button visible again.
     */
    public void updateCleanButton() {
        if (selectedFiles.size() > 0) {
            cleanButton.setAlpha(1f);
            cleanButton.setEnabled(true);
        } else {
            cleanButton.setAlpha(0.5f);
            cleanButton.setEnabled(false);
        }

        if (files.size() == 0) {
            cleanButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int position) {
        BigFileItem item = files.get(position);
        ActionDialog dialog = new ActionDialog(this);
        dialog.setCancelable(true);
        dialog.setTitleVisible(true);
        dialog.setTitle(item.getName());
        dialog.setMessage(null);
        LinearLayout dialogContentView = (LinearLayout)
                getLayoutInflater().inflate(R.layout.dialog_big_file_choose_content, null);

        // The add-to-exceptions option is hidden on this screen.
        dialogContentView.findViewById(R.id.tv_add_to_exceptions).setVisibility(View.GONE);

        // Glide loads a thumbnail only for file types 0 and 2. For any other type the image view
        // is left as it was inflated.
        if (item.getFileType() == 2 || item.getFileType() == 0) {
            Glide.with(this).load(item.getPath())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .centerCrop()
                    .error(R.drawable.ic_error)
                    .into((ImageView) dialogContentView.findViewById(R.id.content_img_thumbnail));
        }

        // Opening the file also closes this dialog.
        dialogContentView.findViewById(R.id.tv_view_file).setOnClickListener(v -> {
            DeviceUtils.openFile(this, item);
            dialog.dismiss();
        });
        dialog.addContentView(dialogContentView);
        dialog.setRightButtonText(R.string.feature_junk_clean_action);
        // Only the right button is shown. It opens the confirmation dialog for this single item,
        // so even a one-file delete asks first.
        dialog.setButtonMode(ActionDialog.ButtonMode.ONE_BUTTON);

        dialog.setButtonListener(new DialogActionListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                showConfirmDialog(item);
            }
        });
        dialog.show();
    }

    @Override
    public void onItemCheckedChanged(int position, boolean isChecked) {
        if (isChecked) {
            // position indexes the current contents of files. Removal relies on BigFileItem equality to
            // find the matching entry.
            selectedFiles.add(files.get(position));
        } else {
            selectedFiles.remove(files.get(position));
        }

        // The button state is checked again after every toggle, so it is enabled exactly while at
        // least one item is selected.
        updateCleanButton();
    }
}
