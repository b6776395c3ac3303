/*
 * Shows the device's storage use, counts installed non-system apps, and scans shared external
 * storage for large files, sorting them into video, image and other lists with running byte
 * totals. initViews must create the three lists before onResume, which clears them, reloads the
 * exception paths and starts ScanFilesTask on the thread pool. The task adds to the lists and
 * totals on a background thread. onPostExecute then sorts them on the UI thread and calls
 * showScanResults, which fills the counts, sizes and first four thumbnails. The category buttons
 * stay disabled during a scan and, when tapped, put the matching list in ObjectCache under
 * "listFile" before opening BigFileViewActivity.
 */
package com.alterel.supercleaner.deepclean;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.junk.util.SizeFormatter;
import com.alterel.supercleaner.deepclean.model.BigFileItem;
import com.alterel.supercleaner.dialog.ActionDialog;
import com.alterel.supercleaner.dialog.DialogActionListener;
import com.alterel.supercleaner.duplicate.util.FileHashUtils;
import com.alterel.supercleaner.util.AdManager;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.ObjectCache;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.ui.MyButton;
import com.alterel.supercleaner.ui.circleprogressbar.CircularProgressView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class DeepCleanActivity extends BaseToolbarActivity {

    private CircularProgressView storageProgressView;
    private TextView storagePercentText;
    private TextView storageStatusText;
    private TextView storageTotalText;
    private TextView storageFreeText;
    /**
     * Minimum size in bytes for a file to be kept by the scan, derived in initViews from the
     * chosen preference entry.
     */
    private int bigFileThreshold;

    private TextView videoCountText;
    private TextView imageCountText;
    private TextView otherCountText;

    /**
     * Four thumbnail slots per row, taken from the first four children of each thumbnail layout.
     */
    private RelativeLayout[] videoThumbnails;
    private RelativeLayout[] imageThumbnails;


    /**
     * Written by ScanFilesTask on a worker thread and read on the UI thread once the task has
     * finished.
     */
    private ArrayList<BigFileItem> videoFiles;
    private ArrayList<BigFileItem> imageFiles;
    private ArrayList<BigFileItem> otherFiles;
    private long videoTotalSize;
    private long imageTotalSize;
    private long otherTotalSize;

    /**
     * Each string holds paths joined by "+++++", as split back apart by isExcludedFile.
     */
    private String exceptionVideoPaths;
    private String exceptionImagePaths;
    private String exceptionOtherPaths;

    private MyButton rarelyUsedAppButton;
    private MyButton videoButton;
    private MyButton imageButton;
    private MyButton otherButton;
    /**
     * Kept so onResume can tell whether a scan is still running and onDestroy can cancel it.
     */
    private ScanFilesTask scanTask;

    /**
     * The totals are zeroed as well as the lists, because scanDirectory only ever adds to them.
     */
    private void resetScanResults() {
        videoFiles.clear();
        imageFiles.clear();
        otherFiles.clear();
        videoTotalSize = 0;
        imageTotalSize = 0;
        otherTotalSize = 0;
        ObjectCache.getInstance().clear();
    }

    /**
     * The dialog cannot be dismissed by back or outside touch; only the right button acts, sending
     * the user to the system usage-access settings.
     */
    private void showUsageAccessDialog() {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setCancelable(false);
        dialog.setTitleVisible(true);
        dialog.setTitleRes(R.string.deep_clean_app_rarely_used_title);
        dialog.setMessage(getString(R.string.dialog_usage_access_permission_message));
        dialog.addContentView(getLayoutInflater().inflate(R.layout.view_battery_master_guide, null));

        dialog.setRightButtonText(R.string.grant_permission);
        dialog.setButtonListener(new DialogActionListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                DeviceUtils.openUsageAccessSettings(DeepCleanActivity.this);
            }
        });
        dialog.show();
    }

    /**
     * Called once before a scan, when the cleared lists show zero, and again from showScanResults
     * with the finished counts.
     */
    private void updateFoundCounts() {
        videoCountText.setText(String.format(DeviceUtils.getLocale(this), getString(R.string.deep_clean_delete_unnecessary_video), videoFiles.size()));
        imageCountText.setText(String.format(DeviceUtils.getLocale(this), getString(R.string.deep_clean_delete_unnecessary_image), imageFiles.size()));
        otherCountText.setText(String.format(DeviceUtils.getLocale(this), getString(R.string.deep_clean_delete_unnecessary_other), otherFiles.size()));

        ((TextView) findViewById(R.id.tv_videos_size)).setText(SizeFormatter.formatSize(this, videoTotalSize));
        ((TextView) findViewById(R.id.tv_images_size)).setText(SizeFormatter.formatSize(this, imageTotalSize));
        ((TextView) findViewById(R.id.tv_other_files_size)).setText(SizeFormatter.formatSize(this, otherTotalSize));
    }

    /**
     * Counts every installed app that DeviceUtils.isSystemApp rejects, with no use-time filter;
     * the result fills the rarely-used-app row.
     */
    private void updateRarelyUsedCount() {
        int count = 0;
        for (ApplicationInfo appInfo : getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (!DeviceUtils.isSystemApp(appInfo))
                count++;
        }
        ((TextView) findViewById(R.id.tv_deep_clean_rarely_used_app_detail)).setText(String.format(DeviceUtils.getLocale(this), getString(R.string.deep_clean_delete_unnecessary_application), count));
    }

    private void updateStorageInfo() {
        long freeSize = DeviceUtils.getAvailableStorage();
        long totalSize = DeviceUtils.getTotalStorage();

        storageFreeText.setText(String.format(DeviceUtils.getLocale(this), getString(R.string.junk_clean_free), SizeFormatter.formatSize(this, freeSize)));
        storageTotalText.setText(String.format(DeviceUtils.getLocale(this), getString(R.string.junk_clean_total), SizeFormatter.formatSize(this, totalSize)));

        double usedSize = totalSize - freeSize;
        // Example: total 64 GB and free 1 GB give 63 / 64 * 100 = 98.4, shown as "98%".
        double usedPercent =  usedSize / totalSize * 100;
        storageProgressView.setProgress(usedPercent, 100);
        storagePercentText.setText(String.format(DeviceUtils.getLocale(this), "%.0f", usedPercent) + "%");

        // The int cast truncates, so 97.9 percent does not trigger the warning but 98.0 does; 512
        // * 1024 * 1024 = 536870912 fits in an int, and freeSize below that always triggers it.
        if((int) usedPercent > 97 || freeSize < 512 * 1024 * 1024) {
            storageStatusText.setText(R.string.deep_clean_storage_not_enough);
            storageStatusText.setTextColor(getResources().getColor(R.color.waveBorderLowBattery));
        }
    }

    /**
     * Matches when the path is a whole entry of any of the three stored strings. A file listed
     * under one type is therefore skipped for every type.
     */
    private boolean isExcludedFile(File file) {
        // Wrapping both sides in "+++++" makes a match require full entries: "/a/b.mp4" becomes
        // "+++++/a/b.mp4+++++", found in "+++++/x+++++/a/b.mp4+++++" but not in
        // "+++++/a/b.mp4.bak+++++".
        String path = "+++++" + file.getPath() + "+++++";
        return ("+++++" + exceptionVideoPaths + "+++++").contains(path) || ("+++++" + exceptionImagePaths + "+++++").contains(path) || ("+++++" + exceptionOtherPaths + "+++++").contains(path);
    }

    @Override
    public void initViews() {
        videoFiles = new ArrayList<>();
        imageFiles = new ArrayList<>();
        otherFiles = new ArrayList<>();

        String[] thresholdArray = getResources().getStringArray(R.array.junk_clean_big_file_threshold);
        // With no stored choice, index 1 of the threshold array is used.
        int thresholdIndex = PrefUtils.getInt(preferences, "key_big_file_threshold", 1);
        String thresholdString = thresholdArray[thresholdIndex];
        // The last two characters are dropped as a unit suffix and the number is taken as
        // megabytes, so an entry such as "50MB" gives 50 * 1024 * 1024 = 52428800 bytes.
        bigFileThreshold = Integer.parseInt(thresholdString.substring(0, thresholdString.length() - 2)) * 1024 * 1024;

        DeviceUtils.incrementFeatureUseCount(this);

        // Ad
        AdManager.getInstance(this).showInterstitial(null);
    }

    @Override
    public void initData() {
        initNativeAds();
        // Below Lollipop the rarely-used-app area is hidden. Otherwise the permission prompt
        // appears at once when usage access is missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.rarely_used_app_area).setVisibility(View.GONE);
        } else if (!DeviceUtils.hasUsageStatsPermission(this)) {
            showUsageAccessDialog();
        }

        storageStatusText = (TextView)  findViewById(R.id.deep_clean_tv_storage_status);
        storageProgressView = (CircularProgressView) findViewById(R.id.deep_clean_storage_progress);
        storagePercentText = (TextView) findViewById(R.id.deep_clean_storage_progress_value);
        storageFreeText = (TextView) findViewById(R.id.deep_clean_tv_storage_free);
        storageTotalText = (TextView) findViewById(R.id.deep_clean_tv_storage_total);

        videoCountText = (TextView) findViewById(R.id.tv_found_video);
        imageCountText = (TextView) findViewById(R.id.tv_found_image);
        otherCountText = (TextView) findViewById(R.id.tv_found_other);

        // The loop fills at most four slots. The four setImageResource calls below then show
        // placeholders until a scan supplies real thumbnails.
        videoThumbnails = new RelativeLayout[4];
        LinearLayout linearLayout = findViewById(R.id.list_video_thumbnail);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            if(i > 3)
                break;
            videoThumbnails[i] = (RelativeLayout) linearLayout.getChildAt(i);
        }
        ((ImageView) videoThumbnails[0].findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_image_1);
        ((ImageView) videoThumbnails[1].findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_image_2);
        ((ImageView) videoThumbnails[2].findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_image_3);
        ((ImageView) videoThumbnails[3].findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_image_4);

        imageThumbnails = new RelativeLayout[4];
        LinearLayout imgLinearLayout = findViewById(R.id.list_image_thumbnail);
        for (int i = 0; i < imgLinearLayout.getChildCount(); i++) {
            if(i > 3)
                break;
            imageThumbnails[i] = (RelativeLayout) imgLinearLayout.getChildAt(i);
        }
        ((ImageView) imageThumbnails[0].findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_image_1);
        ((ImageView) imageThumbnails[1].findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_image_2);
        ((ImageView) imageThumbnails[2].findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_image_3);
        ((ImageView) imageThumbnails[3].findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_image_4);

        rarelyUsedAppButton = (MyButton) findViewById(R.id.deep_clean_rarely_used_app);
        videoButton = (MyButton) findViewById(R.id.deep_clean_video);
        imageButton = (MyButton) findViewById(R.id.deep_clean_image);
        otherButton = (MyButton) findViewById(R.id.deep_clean_other);

        // Below Lollipop a click does nothing, which matches the area being hidden there. Without
        // usage access the click shows the prompt again instead of opening the screen.
        rarelyUsedAppButton.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!DeviceUtils.hasUsageStatsPermission(DeepCleanActivity.this)) {
                    showUsageAccessDialog();
                    return;
                }
                startActivity(new Intent(DeepCleanActivity.this, RarelyUsedAppActivity.class));
            }
        });

        // An empty list shows a toast rather than opening the viewer. The list reaches
        // BigFileViewActivity through ObjectCache, and only the "typeFile" extra goes in the
        // Intent.
        videoButton.setOnClickListener(v -> {
            if (videoFiles.size() == 0) {
                Toast.makeText(DeepCleanActivity.this, getString(R.string.deep_clean_no_file_found), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(DeepCleanActivity.this, BigFileViewActivity.class);
                intent.putExtra("typeFile", "video");
                ObjectCache.getInstance().put("listFile", videoFiles);
                startActivity(intent);
            }
        });

        imageButton.setOnClickListener(v -> {
            if (imageFiles.size() == 0) {
                Toast.makeText(DeepCleanActivity.this, getString(R.string.deep_clean_no_file_found), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(DeepCleanActivity.this, BigFileViewActivity.class);
                intent.putExtra("typeFile", "image");
                ObjectCache.getInstance().put("listFile", imageFiles);
                startActivity(intent);
            }
        });

        otherButton.setOnClickListener(v -> {
            if (otherFiles.size() == 0) {
                Toast.makeText(DeepCleanActivity.this, getString(R.string.deep_clean_no_file_found), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(DeepCleanActivity.this, BigFileViewActivity.class);
                intent.putExtra("typeFile", "other");
                ObjectCache.getInstance().put("listFile", otherFiles);
                startActivity(intent);
            }
        });

        // Kept off until a scan has filled the lists, so a tap cannot open a viewer on a partial
        // result.
        videoButton.setEnabled(false);
        imageButton.setEnabled(false);
        otherButton.setEnabled(false);
    }

    /**
     * Relies on the lists already being sorted by onPostExecute, since only the first four entries
     * of each get a thumbnail.
     */
    public void showScanResults() {

        ((ShimmerLayout) findViewById(R.id.shimmer_list_video_thumbnail)).stopShimmerAnimation();
        ((ShimmerLayout) findViewById(R.id.shimmer_list_image_thumbnail)).stopShimmerAnimation();

        updateFoundCounts();

        if (videoFiles != null && videoFiles.size() >= 1) {
            // Get videos thumbnail
            for (int i = 0; i < videoFiles.size(); i++) {
                if(i > 3)
                    break;

                // Each thumbnail load has its own catch, so one failing path leaves the remaining
                // slots to load. Glide itself shows ic_error when a load fails later.
                try {
                    String path = "file://" + videoFiles.get(i).getPath();
                    Glide
                            .with(DeepCleanActivity.this)
                            .load(path)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                            .centerCrop()
                            .error(R.drawable.ic_error)
                            .into((ImageView) videoThumbnails[i].findViewById(R.id.thumbnail));
                } catch (Exception e) {}
            }
        }

        if (imageFiles != null && imageFiles.size() >= 1) {
            // Get images thumbnail
            for (int i = 0; i < imageFiles.size(); i++) {
                if(i > 3)
                    break;

                try {
                    String path = "file://" + imageFiles.get(i).getPath();
                    Glide
                            .with(DeepCleanActivity.this)
                            .load(path)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                            .centerCrop()
                            .error(R.drawable.ic_error)
                            .into((ImageView) imageThumbnails[i].findViewById(R.id.thumbnail));
                } catch (Exception e) {}
            }
        }

        // Enables the buttons; onPostExecute repeats this and also restores full alpha.
        videoButton.setEnabled(true);
        imageButton.setEnabled(true);
        otherButton.setEnabled(true);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.deep_clean_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adTemplate != null) {
            adTemplate.destroyNativeAd();
        }
        // cancel(true) makes isCancelled() true, which scanDirectory checks on entry to each
        // directory, so the walk ends early.
        if (scanTask != null) scanTask.cancel(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returning from the exception screen triggers onResume, which reloads the exception
        // strings and rescans.
        if (id == R.id.ignore_file) {
            startActivity(new Intent(DeepCleanActivity.this, ExceptionFileViewActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A scan still running from an earlier resume fills these lists, so it is left to finish
        // and show its results.
        if (scanTask != null && scanTask.getStatus() != AsyncTask.Status.FINISHED)
            return;
        // Otherwise coming back from the file or exception screens rescans from scratch.
        // Exceptions are reloaded before the scan starts so that newly ignored files drop out.
        // Clearing ObjectCache here also discards the list handed to BigFileViewActivity.
        resetScanResults();
        // Each type has its own preference key, but isExcludedFile checks all three strings for
        // every file.
        exceptionVideoPaths = PrefUtils.getString(preferences, "key_exceptions_video", "");
        exceptionImagePaths = PrefUtils.getString(preferences, "key_exceptions_image", "");
        exceptionOtherPaths = PrefUtils.getString(preferences, "key_exceptions_other", "");

        updateFoundCounts();
        updateStorageInfo();
        updateRarelyUsedCount();

        // executeOnExecutor with THREAD_POOL_EXECUTOR runs the scan on the shared thread pool
        // rather than the serial default executor.
        scanTask = new ScanFilesTask(this);
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * As a non-static inner class it writes straight into the activity's lists and totals and uses
     * its views.
     */
    class ScanFilesTask extends AsyncTask<Void, Void, Void> {

        public ScanFilesTask(Context context) {
            super();
        }

        /**
         * Depth 0 is the storage root. Subdirectories are entered only while depth is below 10, so
         * the deepest directory whose files are examined is ten levels down.
         */
        private void scanDirectory(File directory, int depth) {
            // A scan cancelled when the screen is destroyed stops walking.
            if (directory == null || !directory.exists() || isCancelled())
                return;
            if (depth > 10)
                return;
            File[] files = directory.listFiles();
            // listFiles returns null for unreadable directories, which are skipped quietly.
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file == null) {
                    continue;
                }
                if (file.isFile()) {
                    if (!isExcludedFile(file)) {
                        int typeFile = FileHashUtils.getFileType(file.getPath());
                        // The item is built for every non-excluded file, before the size test
                        // decides whether it is kept.
                        BigFileItem bigFile = new BigFileItem(file.getName(), file.getPath(), DeviceUtils.formatDateTime(file.lastModified()), file.length());
                        bigFile.setType(typeFile);
                        // Type 0 is an image, type 2 a video, anything else counts as another file
                        switch (typeFile) {
                            case 0:
                                // The comparison is inclusive: a file exactly at the threshold
                                // counts. file.length() is a long, so the int threshold is widened
                                // before comparing.
                                if (file.length() >= bigFileThreshold) {
                                    imageFiles.add(bigFile);
                                    imageTotalSize += file.length();
                                }
                                break;
                            case 2:
                                if (file.length() >= bigFileThreshold) {
                                    videoFiles.add(bigFile);
                                    videoTotalSize += file.length();
                                }
                                break;
                            default:
                                if (file.length() >= bigFileThreshold) {
                                    otherFiles.add(bigFile);
                                    otherTotalSize += file.length();
                                }
                                break;
                        }
                    }
                } else {
                    if (depth < 10)
                        scanDirectory(file, depth + 1);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... ignore) {
            // The walk starts at the root of shared external storage; if none is returned, the
            // lists stay empty.
            File rootDir = Environment.getExternalStorageDirectory();
            if (rootDir != null) {
                scanDirectory(rootDir, 0);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, dimming the buttons to half alpha while
            // the shimmer plays.
            super.onPreExecute();

            ((ShimmerLayout) findViewById(R.id.shimmer_list_video_thumbnail)).startShimmerAnimation();
            ((ShimmerLayout) findViewById(R.id.shimmer_list_image_thumbnail)).startShimmerAnimation();

            videoButton.setEnabled(false);
            imageButton.setEnabled(false);
            otherButton.setEnabled(false);

            videoButton.setAlpha(0.5f);
            imageButton.setAlpha(0.5f);
            otherButton.setAlpha(0.5f);
        }

        @Override
        protected void onPostExecute(Void ignore) {
            super.onPostExecute(ignore);

            try {
                // Sorts by BigFileItem's natural order; any exception from sorting is swallowed
                // and the lists stay in walk order.
                Collections.sort(videoFiles);
                Collections.sort(imageFiles);
                Collections.sort(otherFiles);
            } catch (Exception e) {
            }

            // Refreshes the counts and thumbnails from the finished scan.
            showScanResults();

            videoButton.setEnabled(true);
            imageButton.setEnabled(true);
            otherButton.setEnabled(true);

            videoButton.setAlpha(1.0f);
            imageButton.setAlpha(1.0f);
            otherButton.setAlpha(1.0f);
        }
    }

    /**
     * The base toolbar activity takes its title from this resource.
     */
    @Override
    public int getTitleResId() {
        return R.string.home_feature_deep_clean;
    }

    /**
     * The base activity takes its content layout from this resource; the view ids used above come
     * from it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_deep_clean;
    }
}
