/*
 * Scans external storage on a background thread, sums file sizes into six type counters, then on
 * the UI thread turns those sums into a donut chart and per-category size rows. initData binds the
 * views, shows free and total space, and starts the scan. When the scan finishes, its posted
 * result stops the loading animations, builds the seven chart entries, configures the chart and
 * fills the rows. Tapping a slice highlights the row whose label matches the slice. onDestroy
 * interrupts the scan so a closed screen can stop walking the file tree.
 */
package com.alterel.supercleaner.storageanalyze;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import com.airbnb.lottie.LottieAnimationView;
import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.deepclean.DeepCleanActivity;
import com.alterel.supercleaner.duplicate.util.FileHashUtils;
import com.alterel.supercleaner.junk.util.SizeFormatter;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanActivity;
import com.alterel.supercleaner.ui.MyButton;
import com.alterel.supercleaner.ui.MyTextView;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.view.activity.AppManagerActivity;
import com.github.mikephil.charting.charts.PieChart;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.File;
import java.util.ArrayList;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * Acts as its own chart selection listener, so slice taps arrive in onValueSelected and
 * onNothingSelected.
 */
public class StorageAnalyzeActivity extends BaseToolbarActivity implements OnChartValueSelectedListener {

    /**
     * Each value TextView's parent is cast to LinearLayout and used as the row that gets
     * highlighted, so these views must sit directly inside a LinearLayout in the layout.
     */
    TextView tv_total_storage, tv_video_value, tv_image_value, tv_audio_value, tv_document_value, tv_apk_value, tv_other_value, tv_system_app_data_value;
    LottieAnimationView anim_loading;
    PieChart chartStorage;
    private PieDataSet pieDataSet;
    private PieData pieData;
    /**
     * Rebuilt on the UI thread after the scan, in the fixed order video, image, audio, document,
     * apk, appdata, other; the colour list in setupPieChart depends on that order.
     */
    private ArrayList<PieEntry> entries;

    /**
     * Byte totals written only by calculate on the scan thread and read by the UI runnable after
     * the walk returns; they start at zero and are never reset, and analyzeStorage runs once per
     * activity.
     */
    private long videoSize = 0L, imageSize = 0L, audioSize = 0L, documentSize = 0L, apkSize = 0L, otherSize = 0L;

    MyTextView tv_storage_used, tv_storage_total;
    MyButton mbDeepClean, mbAppDetail, mbJunkClean;
    /**
     * Created at most once in analyzeStorage and interrupted in onDestroy while still running.
     */
    private Thread analyzeThread;

    @Override
    public int getLayoutId() {
        return R.layout.activity_storage_analyze;
    }

    @Override
    public int getTitleResId() {
        return R.string.storage_analyze;
    }

    @Override
    public void initViews() {

        DeviceUtils.prepareActivity(this);

    }

    @Override
    public void initData() {

        initNativeAds();

        tv_storage_used = findViewById(R.id.tv_storage_used);
        tv_storage_total = findViewById(R.id.tv_storage_total);
        tv_total_storage = findViewById(R.id.tv_total_storage);
        tv_video_value = findViewById(R.id.tv_video_value);
        tv_image_value = findViewById(R.id.tv_image_value);
        tv_audio_value = findViewById(R.id.tv_audio_value);
        tv_document_value = findViewById(R.id.tv_document_value);
        tv_apk_value = findViewById(R.id.tv_apk_value);
        tv_system_app_data_value = findViewById(R.id.tv_system_app_data_value);
        tv_other_value = findViewById(R.id.tv_other_value);


        long availableBytes = DeviceUtils.getAvailableStorage();
        long totalBytes = DeviceUtils.getTotalStorage();
        // Both labels use a localised format string; the first one is filled with the free bytes,
        // not the used bytes.
        tv_storage_used.setText(String.format(DeviceUtils.getLocale(this), getString(R.string.junk_clean_free), SizeFormatter.format(this, availableBytes)));
        tv_storage_total.setText(String.format(DeviceUtils.getLocale(this), getString(R.string.junk_clean_total), SizeFormatter.format(this, totalBytes)));

        chartStorage = findViewById(R.id.chart_storage_analyze);
        // An empty no-data text keeps the chart blank while the scan runs, until setData is called
        // after the delay in setupPieChart.
        chartStorage.setNoDataText("");
        analyzeStorage();

        mbJunkClean = findViewById(R.id.storage_analyze_btn_clean);
        mbJunkClean.setOnClickListener(view -> startActivity(new Intent(this, JunkCleanActivity.class)));

        mbDeepClean = findViewById(R.id.storage_analyze_btn_go_to_deep_clean);
        mbDeepClean.setOnClickListener(view -> startActivity(new Intent(this, DeepCleanActivity.class)));

        mbAppDetail = findViewById(R.id.storage_analyze_btn_go_to_app_details);
        mbAppDetail.setOnClickListener(view -> startActivity(new Intent(this, AppManagerActivity.class)));

        anim_loading = findViewById(R.id.anim_loading);
    }

    /**
     * Used space is total minus available, and the app-data row shows what is left of it after the
     * six scanned totals. Example: 64 GB total and 24 GB free give 40 GB used; if the scan found
     * 15 GB, the row shows 25 GB.
     */
    private void updateStorageValues() {

        tv_total_storage.setText(SizeFormatter.format(this, DeviceUtils.getTotalStorage() - DeviceUtils.getAvailableStorage()));

        // The used-storage caption stays hidden until real values exist.
        findViewById(R.id.tv_total_storage_used).setVisibility(View.VISIBLE);

        tv_video_value.setText(SizeFormatter.format(this, videoSize));
        tv_image_value.setText(SizeFormatter.format(this, imageSize));
        tv_audio_value.setText(SizeFormatter.format(this, audioSize));
        tv_document_value.setText(SizeFormatter.format(this, documentSize));
        tv_apk_value.setText(SizeFormatter.format(this, apkSize));
        tv_other_value.setText(SizeFormatter.format(this, otherSize));

        long systemAppDataSize = DeviceUtils.getTotalStorage()- DeviceUtils.getAvailableStorage() - videoSize - imageSize - audioSize - documentSize -
                apkSize - otherSize;
        tv_system_app_data_value.setText(SizeFormatter.format(this, systemAppDataSize));
    }


    @Override
    public void onValueSelected(Entry e, Highlight h) {
        PieEntry pieEntry = (PieEntry) e;

        resetSectionBackgrounds();

        switch (pieEntry.getLabel()){

            case "video":
                ((LinearLayout)tv_video_value.getParent()).setBackgroundResource(R.drawable.bg_section_selected);
                break;

            case "image":
                ((LinearLayout)tv_image_value.getParent()).setBackgroundResource(R.drawable.bg_section_selected);
                break;

            case "audio":
                ((LinearLayout)tv_audio_value.getParent()).setBackgroundResource(R.drawable.bg_section_selected);
                break;

            case "document":
                ((LinearLayout)tv_document_value.getParent()).setBackgroundResource(R.drawable.bg_section_selected);
                break;

            case "apk":
                ((LinearLayout)tv_apk_value.getParent()).setBackgroundResource(R.drawable.bg_section_selected);
                break;

            case "appdata":
                ((LinearLayout)tv_system_app_data_value.getParent()).setBackgroundResource(R.drawable.bg_section_selected);
                break;
            case "other":
                ((LinearLayout)tv_other_value.getParent()).setBackgroundResource(R.drawable.bg_section_selected);
                break;

        }
    }

    @Override
    public void onNothingSelected() {

        resetSectionBackgrounds();

    }

    /**
     * Must run after entries is filled, because the data set wraps that list directly.
     */
    private void setupPieChart(){

        pieDataSet = new PieDataSet(entries, "");

        pieDataSet.setDrawValues(false);
        pieDataSet.setSelectionShift(2f);
        pieData = new PieData(pieDataSet);

        // Colours are applied by entry index, in the same order the entries are added, so slice 5
        // (appdata) gets storage_app_data.
        pieDataSet.setColors(getResources().getColor(R.color.storage_video), getResources().getColor(R.color.storage_image),
                getResources().getColor(R.color.storage_audio), getResources().getColor(R.color.storage_document),
                getResources().getColor(R.color.storage_apk), getResources().getColor(R.color.storage_app_data),
                getResources().getColor(R.color.storage_other));

        // Value text is turned off on the data set, so percent mode does not affect what is drawn;
        // slice angles are always shares of the sum of the values.
        chartStorage.setUsePercentValues(true);
        chartStorage.getDescription().setEnabled(false);

        chartStorage.setExtraOffsets(0, 0, 0, 0);

        chartStorage.setDragDecelerationFrictionCoef(0.95f);

        chartStorage.setDrawHoleEnabled(true);
        chartStorage.setHoleColor(getResources().getColor(R.color.localWhite));

        // The transparent circle has the same radius as the hole, so no translucent ring shows
        // between the hole and the slices.
        chartStorage.setHoleRadius(70f);
        chartStorage.setTransparentCircleRadius(70f);

        chartStorage.setDrawCenterText(false);

        chartStorage.setDrawEntryLabels(false);

        chartStorage.setRotationAngle(0);
        chartStorage.setRotationEnabled(false);
        // Each tap on a slice highlights it and calls the listener registered on the next line.
        chartStorage.setHighlightPerTapEnabled(true);

        chartStorage.setOnChartValueSelectedListener(this);

        Legend l = chartStorage.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        // The legend is configured but then disabled, so the settings above only matter if it is
        // enabled again.
        l.setEnabled(false);

        // Data is attached 300 ms later and then animated over 800 ms, so the slices grow in after
        // the loading animation has started to zoom out.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // initial data
            chartStorage.setData(pieData);
            chartStorage.animateY(800);
        }, 300);
    }

    /**
     * Called once from initData. The walk runs off the main thread, and all view work is posted
     * back to the UI thread.
     */
    private void analyzeStorage(){
        File file = Environment.getExternalStorageDirectory();
        if (file != null){
            Runnable analyzeTask = new Runnable() {
                @Override
                public void run() {
                    // The walk starts at depth 0, the storage root itself.
                    calculate(file, 0);
                    // A scan interrupted when the screen is destroyed shows nothing.
                    if (Thread.currentThread().isInterrupted()) return;
                    // Views and the chart may only be touched on the main thread, so the whole
                    // result step is posted there.
                    runOnUiThread(()->{
                        stopLoadingAnimation();
                        // create entries for pie entry
                        entries = new ArrayList<>();

                        long usedStorage = DeviceUtils.getTotalStorage() - DeviceUtils.getAvailableStorage();

                        // Integer division truncates each share. Example: 3.9 GB of video with 40
                        // GB used gives 100*3.9/40 = 9.75, shown as 9.
                        int videoValue = (int) (100*videoSize/usedStorage);
                        int imageValue = (int) (100*imageSize/usedStorage);
                        int audioValue = (int) (100*audioSize/usedStorage);
                        int documentValue = (int) (100*documentSize/usedStorage);
                        int apkValue = (int) (100*apkSize/usedStorage);
                        int otherValue = (int) (100*otherSize/usedStorage);
                        // App data takes whatever the six shares leave, so the seven values add up
                        // to 100 before the minimums below. Example: 9+12+2+1+0+30 = 54 gives 46.
                        int appDataValue = 100 - videoValue - imageValue - audioValue - documentValue - apkValue - otherValue;

                        // set minimum value to 3 for 0 value of section
                        videoValue = videoValue <= 0 ? 3 : videoValue;
                        // Any zero share, or a negative remainder for app data, is raised to 3 so
                        // its slice stays visible and can be tapped. The sum may then pass 100.
                        // Example: apk 0 becomes 3, the total becomes 103, and video takes 9/103
                        // of the ring.
                        imageValue = imageValue <= 0 ? 3 : imageValue;
                        audioValue = audioValue <= 0 ? 3 : audioValue;
                        documentValue = documentValue <= 0 ? 3 : documentValue;
                        apkValue = apkValue <= 0 ? 3 : apkValue;
                        otherValue = otherValue <= 0 ? 3 : otherValue;
                        appDataValue = appDataValue <= 0 ? 3 : appDataValue;

                        // These labels are the keys onValueSelected switches on.
                        entries.add(new PieEntry(videoValue, "video"));
                        entries.add(new PieEntry(imageValue, "image"));
                        entries.add(new PieEntry(audioValue, "audio"));
                        entries.add(new PieEntry(documentValue, "document"));
                        entries.add(new PieEntry(apkValue, "apk"));
                        entries.add(new PieEntry(appDataValue, "appdata"));
                        entries.add(new PieEntry(otherValue, "other"));

                        // setup Pie Chart
                        setupPieChart();

                        // update storage and data values
                        updateStorageValues();
                    });

                }

                // Recursive walk where level is the depth below the storage root. Files are
                // counted down to directories ten levels deep, and nothing below that is entered.
                // An interrupt stops the walk.
                private void calculate(File root, int level) {
                    // Stops on a missing path, on depth above 10, or once the thread is
                    // interrupted; the interrupt check runs at each directory, so a cancelled walk
                    // unwinds without counting further folders.
                    if (root != null && root.exists() && level <= 10 && !Thread.currentThread().isInterrupted()) {
                        // listFiles returns null for non-directories and for folders that cannot
                        // be read, so those are skipped instead of failing.
                        File[] files = root.listFiles();
                        if (files == null) {
                            return;
                        }
                        for (File file : files) {
                            if (file != null){
                                if (file.isFile()) {

                                    // 0 image, 1 audio, 2 video, 3 document, 4 apk, anything else counts as other
                                    int fileType = FileHashUtils.getFileType(file.getPath());
                                    switch (fileType){
                                        case 0:
                                            // Each file's length is added to exactly one counter,
                                            // picked by the type code.
                                            imageSize += file.length();
                                            break;
                                        case 2:
                                            videoSize += file.length();
                                            break;

                                        case 1:
                                            audioSize += file.length();
                                            break;
                                        case 3:
                                            documentSize += file.length();
                                            break;
                                        case 4:
                                            apkSize += file.length();
                                            break;
                                        default:
                                            otherSize += file.length();
                                            break;
                                    }
                                } else if (level < 10) {
                                    // Only a non-file entry below depth 10 is descended into, so
                                    // entries at depth 10 are counted but never opened.
                                    calculate(file, level + 1);
                                }
                            }

                        }
                    }
                }
            };

            // A thread is built only if none exists yet; since analyzeStorage runs once, start is
            // called on a new thread.
            if (analyzeThread == null){
                analyzeThread = new Thread(analyzeTask);
            }

            analyzeThread.start();

        }
    }

    /**
     * Passing 0 as the resource removes the background. Each parent is cast to LinearLayout, which
     * throws if the layout nests a value view in any other parent type.
     */
    private void resetSectionBackgrounds(){

        ((LinearLayout)tv_video_value.getParent()).setBackgroundResource(0);
        ((LinearLayout)tv_image_value.getParent()).setBackgroundResource(0);
        ((LinearLayout)tv_audio_value.getParent()).setBackgroundResource(0);
        ((LinearLayout)tv_document_value.getParent()).setBackgroundResource(0);
        ((LinearLayout)tv_apk_value.getParent()).setBackgroundResource(0);
        ((LinearLayout)tv_system_app_data_value.getParent()).setBackgroundResource(0);
        ((LinearLayout)tv_other_value.getParent()).setBackgroundResource(0);
    }

    /**
     * Runs on the UI thread just before the chart is set up. It cancels the Lottie playback, then
     * plays a zoom-out view animation on the same view, and stops the shimmer on all seven
     * category rows.
     */
    private void stopLoadingAnimation(){

        Animation animZoomOut = AnimationUtils.loadAnimation(this, R.anim.anim_object_zoom_out);
        anim_loading.cancelAnimation();
        anim_loading.startAnimation(animZoomOut);

        ((ShimmerLayout)findViewById(R.id.shimmer_video)).stopShimmerAnimation();
        ((ShimmerLayout)findViewById(R.id.shimmer_image)).stopShimmerAnimation();
        ((ShimmerLayout)findViewById(R.id.shimmer_audio)).stopShimmerAnimation();
        ((ShimmerLayout)findViewById(R.id.shimmer_document)).stopShimmerAnimation();
        ((ShimmerLayout)findViewById(R.id.shimmer_apks)).stopShimmerAnimation();
        ((ShimmerLayout)findViewById(R.id.shimmer_app_and_data)).stopShimmerAnimation();
        ((ShimmerLayout)findViewById(R.id.shimmer_other)).stopShimmerAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved language choice right after the base setup; if no language is stored,
        // the value "default" is passed.
        DeviceUtils.setAppLanguage(this, PrefUtils.getString(preferences, "my_battery_saver_language", "default"));
    }

    @Override
    protected void onDestroy() {
        // Releases the native ad if one was loaded. An interrupt stops calculate at its next
        // check, and run returns before posting results if it sees the flag after the walk.
        super.onDestroy();
        if (adTemplate != null){
            adTemplate.destroyNativeAd();
        }
        if (analyzeThread != null && analyzeThread.isAlive()){
            analyzeThread.interrupt();
        }
    }
}
