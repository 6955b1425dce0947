/*
 * Runnable that starts the blocked-app fetch at mirror index 0 and logs any exception thrown while
 * starting it.
 */
package com.zenlanex.apps;

import android.util.Log;

public class BlockAppTask implements Runnable {
    public final App mainApp;

    public BlockAppTask(App app) {
        mainApp = app;
    }

    @Override
    public void run() {
        try {
            App.requestPackages(mainApp, 0, new BlockAppCallback(this));
        } catch (Exception ex) {
            Log.i(App.logTag, "getBlockAppPackage: " + ex.getMessage());
        }
    }
}
