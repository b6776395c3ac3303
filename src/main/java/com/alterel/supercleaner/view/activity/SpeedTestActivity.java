/*
 * Runs a network speed test each time the start button is pressed. initData reads the test address
 * and shows its host. The button starts a worker thread that first times the wait for the response
 * headers, then reads the body. The byte count and read time go back to the UI thread, which turns
 * them into megabits per second. The button is disabled when a test starts and re-enabled by both
 * showResult and showFailure.
 */
package com.alterel.supercleaner.view.activity;

import android.net.Uri;
import android.text.format.Formatter;
import android.widget.Button;
import android.widget.TextView;

import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.util.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * Network speed test: downloads the test file at the address of the speed_test_url setting
 * (R.string.speed_test_default_url when unset) and shows the reply time and the download speed,
 * computed from the bytes read and the time they took.
 */
public class SpeedTestActivity extends BaseToolbarActivity {

    /** Reading stops after this long, and the speed is taken from what arrived so far. */
    private static final long MAX_READ_NANOS = 15_000_000_000L;

    private TextView serverView, pingView, downloadView, detailView;
    private Button startButton;
    /**
     * Assigned in initData before the button gets its listener, so startTest always has an
     * address.
     */
    private String testUrl;

    @Override
    public void initViews() {
        serverView = findViewById(R.id.speed_test_server);
        pingView = findViewById(R.id.speed_test_ping);
        downloadView = findViewById(R.id.speed_test_download);
        detailView = findViewById(R.id.speed_test_detail);
        startButton = findViewById(R.id.speed_test_start);
    }

    @Override
    public void initData() {
        testUrl = PrefUtils.getString(preferences, "speed_test_url", getString(R.string.speed_test_default_url));
        serverView.setText(Uri.parse(testUrl).getHost());
        startButton.setOnClickListener(view -> startTest());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_speed_test;
    }

    @Override
    public int getTitleResId() {
        return R.string.speed_test_title;
    }

    private void startTest() {
        startButton.setEnabled(false);
        startButton.setText(R.string.speed_test_running);
        // No figures until this test gives them, as before the first test.
        pingView.setText("-");
        downloadView.setText("-");
        // Android forbids network I/O on the main thread, so the whole exchange runs on a separate
        // thread.
        new Thread(() -> {
            try {
                long start = System.nanoTime();
                HttpURLConnection connection = (HttpURLConnection) new URL(testUrl).openConnection();
                // A connect or read that stalls for 10 seconds throws SocketTimeoutException, an
                // IOException, which ends in showFailure.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // With caches off, a stored copy cannot stand in for the download and inflate the
                // speed.
                connection.setUseCaches(false);
                // The reply time runs until the response headers are in.
                connection.getResponseCode();
                // The read time is measured from here, so connecting and waiting for headers do
                // not count against the download speed.
                long replyStart = System.nanoTime();
                // Covers connecting, sending the request and waiting for the headers; headers in
                // 120,500,000 ns after start give 120 ms.
                long replyMillis = (replyStart - start) / 1_000_000;
                long bytes = 0;
                byte[] buffer = new byte[16 * 1024];
                try (InputStream in = connection.getInputStream()) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        bytes += read;
                        // The limit is checked only after a read returns, so a test can run past
                        // 15 seconds by up to one read's wait.
                        if (System.nanoTime() - replyStart > MAX_READ_NANOS) {
                            break;
                        }
                    }
                }
                // Keeps the divisor in showResult above zero even when the body ends at once.
                long readNanos = Math.max(1, System.nanoTime() - replyStart);
                connection.disconnect();
                // The lambda can capture only effectively final locals, and bytes changes inside
                // the loop.
                long total = bytes;
                // Views may only be changed on the UI thread.
                runOnUiThread(() -> showResult(replyMillis, total, readNanos));
            } catch (IOException e) {
                runOnUiThread(() -> showFailure(e));
            }
        }).start();
    }

    private void showResult(long replyMillis, long bytes, long readNanos) {
        double seconds = readNanos / 1e9;
        pingView.setText(getString(R.string.speed_test_ping, replyMillis));
        // Bits per second over a million: 20,000,000 bytes in 4 seconds give 160,000,000 / 4 / 1e6
        // = 40 Mbit/s.
        downloadView.setText(getString(R.string.speed_test_download, bytes * 8 / seconds / 1e6));
        detailView.setText(getString(R.string.speed_test_detail, Formatter.formatFileSize(this, bytes), seconds));
        startButton.setEnabled(true);
        startButton.setText(R.string.speed_test_start);
    }

    private void showFailure(IOException e) {
        detailView.setText(getString(R.string.speed_test_failed, e.getMessage()));
        startButton.setEnabled(true);
        startButton.setText(R.string.speed_test_start);
    }
}
