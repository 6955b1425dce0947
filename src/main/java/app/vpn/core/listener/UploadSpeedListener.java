/*
 * Formats the upload rate with DownloadSpeedListener.mbps, keeps it under
 * "zenlanex_last_upload_speed" and shows it in the activity's upload view on the UI thread.
 * Progress is ignored and errors are only logged.
 */
package app.vpn.core.listener;

import android.util.Log;

import com.zenlanex.apps.AppSettings;
import com.zenlanex.apps.ui.MainboardActivity;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

/**
 * Shows and keeps the upload speed.
 */
public class UploadSpeedListener implements ISpeedTestListener {
    public final MainboardActivity.SpeedTestTask task;

    public UploadSpeedListener(MainboardActivity.SpeedTestTask task) {
        this.task = task;
    }

    @Override
    public void onCompletion(SpeedTestReport report) {
        MainboardActivity activity = task.activity;
        // Uses the same Mbps format as the download value, so the two read alike.
        String speed = DownloadSpeedListener.mbps(report.getTransferRateBit());
        AppSettings.prefs().edit().putString("zenlanex_last_upload_speed", speed).apply();
        // The view is changed only through runOnUiThread.
        activity.runOnUiThread(() -> activity.uploadSpeedView.setText(speed));
    }

    @Override
    public void onProgress(float percent, SpeedTestReport report) {
    }

    @Override
    public void onError(SpeedTestError error, String message) {
        Log.i(MainboardActivity.logTag, "upload speed test: " + error + " " + message);
    }
}
