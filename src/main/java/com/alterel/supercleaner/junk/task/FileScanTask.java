/*
 * Walks external storage up to a fixed depth on an AsyncTask worker and sorts files into four
 * result groups: installers, logs plus temp files, files at or above a minimum size, and smaller
 * files under a Download path. Each match is reported at once through the callback and added to
 * its group's children and running size. After the walk, each group with a positive total has its
 * children ordered largest first, and all such groups are handed over in one onScanFinished call.
 * Per-category ignore settings are read once in the constructor and apply only to the last two
 * groups.
 */
package com.alterel.supercleaner.junk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.duplicate.util.FileHashUtils;
import com.alterel.supercleaner.junk.callback.ScanCallback;
import com.alterel.supercleaner.junk.model.JunkItem;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class FileScanTask extends AsyncTask<Void, Void, Void> {

    /**
     * Held weakly and read only while loading the ignore flags in the constructor.
     */
    private WeakReference<Context> contextRef;
    private ScanCallback listener;
    /**
     * Bare JunkItems used as group holders; only their children and summed size are set here, not
     * names or icons.
     */
    private JunkItem apkGroup, logGroup, fileGroup, downloadGroup;
    /**
     * Byte threshold compared with file length; being an int, it cannot exceed about 2 GiB.
     */
    private int minSize;
    /**
     * Six entries, where index i matches the i-th preference key read in loadIgnoreFlags;
     * shouldIgnore pairs each index with a file type code.
     */
    private boolean[] ignoreFlags;
    public FileScanTask(Context context, ScanCallback listener, int minSize) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.apkGroup = new JunkItem();
        this.logGroup = new JunkItem();
        this.fileGroup = new JunkItem();
        this.downloadGroup = new JunkItem();
        this.minSize = minSize;
        loadIgnoreFlags();
    }

    private void loadIgnoreFlags() {
        Context context = contextRef.get();
        if (context != null) {
            PreferenceStore pref = DeviceUtils.getPreferences(context);
            ignoreFlags = new boolean[6];
            ignoreFlags[0] = PrefUtils.getBoolean(pref, "key_big_file_ignore_image", false);
            ignoreFlags[1] = PrefUtils.getBoolean(pref, "key_big_file_ignore_video", false);
            ignoreFlags[2] = PrefUtils.getBoolean(pref, "key_big_file_ignore_music", false);
            ignoreFlags[3] = PrefUtils.getBoolean(pref, "key_big_file_ignore_document", false);
            ignoreFlags[4] = PrefUtils.getBoolean(pref, "key_big_file_ignore_ebook", false);
            ignoreFlags[5] = PrefUtils.getBoolean(pref, "key_big_file_ignore_archive", false);
        } else {
            // Without a context, nothing is ignored.
            ignoreFlags = new boolean[]{false, false, false, false, false, false};
        }
    }

    /**
     * Depth 0 is the storage root. A subdirectory is entered only from a depth below 4, so a
     * directory at depth 4 is the deepest whose files are read. The early return for depths above
     * 4 guards direct calls.
     */
    private void scanDirectory(File directory, int currentDepth) {
        if (directory == null || !directory.exists())
            return;

        if (currentDepth > 4) return;

        File[] files = directory.listFiles();
        // listFiles gives null when the path cannot be listed, and the directory is then skipped
        // silently.
        if (files == null) return;

        for (File file : files) {
            if (file == null) {
                continue;
            }
            JunkItem item = null;
            if (file.isFile()) {
                String fileName = file.getName();
                // 扫描apk
                if (fileName.endsWith(".apk") || fileName.endsWith(".xapk")) {
                    item = new JunkItem(fileName, file.length(), file.getAbsolutePath(), true, true);
                    item.apk = true;
                    if (apkGroup != null) {
                        apkGroup.getChildren().add(item);
                        apkGroup.setSize(apkGroup.getSize() + item.getSize());
                    }
                } else if (fileName.endsWith(".log")) {
                    item = new JunkItem(fileName, file.length(), file.getAbsolutePath(), true, true);
                    item.setIconRes(R.drawable.ic_log);
                    if (logGroup != null) {
                        logGroup.getChildren().add(item);
                        logGroup.setSize(logGroup.getSize() + item.getSize());
                    }
                } else if (fileName.endsWith(".tmp") || fileName.endsWith(".temp")) {
                    item = new JunkItem(fileName, file.length(), file.getAbsolutePath(), true, true);
                    item.setIconRes(R.drawable.ic_tmp);
                    if (logGroup != null) {
                        logGroup.getChildren().add(item);
                        logGroup.setSize(logGroup.getSize() + item.getSize());
                    }
                } else if (file.length() >= minSize) {
                    // 扫描数据文件
                    if (shouldIgnore(file.getAbsolutePath())) {
                        continue;
                    }
                    item = new JunkItem(fileName, file.length(), file.getAbsolutePath(), true, true);
                    // Large and download files are found but start unchecked.
                    item.setChecked(false);
                    item.setIconRes(R.drawable.ic_junk_clean_file);
                    if (fileGroup != null) {
                        fileGroup.getChildren().add(item);
                        fileGroup.setSize(fileGroup.getSize() + item.getSize());
                    }
                } else if (file.getAbsolutePath().contains(Environment.DIRECTORY_DOWNLOADS)) {
                    // 扫描下载目录的小文件
                    if (shouldIgnore(file.getAbsolutePath())) {
                        continue;
                    }
                    item = new JunkItem(fileName, file.length(), file.getAbsolutePath(), true, true);
                    item.setChecked(false);
                    item.setIconRes(R.drawable.ic_junk_clean_download_file);
                    if (downloadGroup != null) {
                        downloadGroup.getChildren().add(item);
                        downloadGroup.setSize(downloadGroup.getSize() + item.getSize());
                    }
                }
                // Files matching no branch leave item null and are not reported.
                if (item != null && listener != null) {
                    listener.onItemFound(item);
                }
            } else {
                if (currentDepth < 4) {
                    scanDirectory(file, currentDepth + 1);
                }
            }
        }
    }

    // file type codes: 0 image, 2 video, 1 music, 3 document, 7 ebook, 6 archive
    private boolean shouldIgnore(String path) {
        // Each type check runs only when its flag is set, so getFileType may be called up to six
        // times for one path.
        if (ignoreFlags[0] && FileHashUtils.getFileType(path) == 0) {
            return true;
        }
        if (ignoreFlags[1] && FileHashUtils.getFileType(path) == 2) {
            return true;
        }
        if (ignoreFlags[2] && FileHashUtils.getFileType(path) == 1) {
            return true;
        }
        if (ignoreFlags[3] && FileHashUtils.getFileType(path) == 3) {
            return true;
        }
        if (ignoreFlags[4] && FileHashUtils.getFileType(path) == 7) {
            return true;
        }
        if (ignoreFlags[5] && FileHashUtils.getFileType(path) == 6) {
            return true;
        }
        return  false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Every callback here runs on the task's background thread, not the main thread.
        if (listener != null) {
            listener.onScanStarted();
        }
        File externalStorage = Environment.getExternalStorageDirectory();
        if (externalStorage != null) {
            scanDirectory(externalStorage, 0);
        }

        // A group holding only zero-length files keeps a zero total and is left out, even though
        // its items were already reported through onItemFound.
        ArrayList<JunkItem> junkItems = new ArrayList<>();
        if (apkGroup != null && apkGroup.getSize() > 0) {
            // compareTo orders by size ascending, so reversing gives largest first; for example,
            // [3, 9, 5] becomes [9, 5, 3].
            Collections.sort(apkGroup.getChildren());
            Collections.reverse(apkGroup.getChildren());
            junkItems.add(apkGroup);
        }
        if (logGroup != null && logGroup.getSize() > 0) {
            Collections.sort(logGroup.getChildren());
            Collections.reverse(logGroup.getChildren());
            junkItems.add(logGroup);
        }

        if (fileGroup != null && fileGroup.getSize() > 0) {
            Collections.sort(fileGroup.getChildren());
            Collections.reverse(fileGroup.getChildren());
            junkItems.add(fileGroup);
        }

        if (downloadGroup != null && downloadGroup.getSize() > 0) {
            Collections.sort(downloadGroup.getChildren());
            Collections.reverse(downloadGroup.getChildren());
            junkItems.add(downloadGroup);
        }

        if (listener != null) {
            listener.onScanFinished(junkItems);
        }

        return null;
    }
}
