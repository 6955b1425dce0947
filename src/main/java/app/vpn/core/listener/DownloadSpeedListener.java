/*
 * Takes the download test's result, formats it, and stores it under
 * "zenlanex_speed_download_speed". On the UI thread it then shows the value and starts a new
 * SpeedTestTask. Progress is ignored and errors are only logged, so after a failed download no
 * further task starts.
 */
package app.vpn.core.listener;

import android.util.Log;

import com.zenlanex.apps.AppSettings;
import com.zenlanex.apps.ui.MainboardActivity;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Shows and keeps the download speed, then starts the upload test.
 */
public class DownloadSpeedListener implements ISpeedTestListener {
    public final MainboardActivity.DownloadSpeedTask task;

    public DownloadSpeedListener(MainboardActivity.DownloadSpeedTask task) {
        this.task = task;
    }

    /** A transfer rate in bit/s as "12.34 Mbps". */
    public static String mbps(BigDecimal bitsPerSecond) {
        // 12,345,678 bit/s divided by 1,000,000 gives "12.35 Mbps"; Locale.US keeps the decimal
        // point a dot.
        return String.format(Locale.US, "%.2f Mbps", bitsPerSecond.doubleValue() / 1_000_000);
    }

    @Override
    public void onCompletion(SpeedTestReport report) {
        MainboardActivity activity = task.activity;
        String speed = mbps(report.getTransferRateBit());
        // apply writes the preference to disk in the background.
        AppSettings.prefs().edit().putString("zenlanex_speed_download_speed", speed).apply();
        activity.runOnUiThread(() -> {
            activity.downloadSpeedView.setText(speed);
            // The inner task is created and executed on the UI thread, right after the view
            // update.
            activity.new SpeedTestTask().execute();
        });
    }

    @Override
    public void onProgress(float percent, SpeedTestReport report) {
    }

    @Override
    public void onError(SpeedTestError error, String message) {
        // Logged at info level only; nothing is shown and the chain stops here.
        Log.i(MainboardActivity.logTag, "download speed test: " + error + " " + message);
    }
}
