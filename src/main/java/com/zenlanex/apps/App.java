/*
 * Application subclass that, at startup, sets up notification channels, the status listener and
 * app restrictions, then fetches a blocked-app package list at most once a day. onCreate fills
 * apiUrls with a fixed mirror list and calls scheduleBlockAppFetch. If isTimeToCheck allows it,
 * that method posts a BlockAppTask on mainHandler, and the task calls requestPackages with index
 * 0. requestBlockedApps POSTs to that mirror, and each failure or unparsable reply moves on to the
 * next index until the list runs out. A parsed non-empty list is kept in blockedPackages, and its
 * raw response is saved in AppSettings.
 */
package com.zenlanex.apps;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import app.vpn.core.model.entity.BlockedApp;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;


import de.blinkt.openvpn.api.AppRestrictions;
import de.blinkt.openvpn.core.PRNGFixes;
import de.blinkt.openvpn.core.StatusListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {
    /**
     * Set in onCreate, so it is null until then, and it stays null under Robolectric.
     */
    public static App instance;
    /**
     * Created on the main thread along with the Application, so posted tasks run on the main
     * looper.
     */
    public final Handler mainHandler = new Handler();

    public static String logTag = App.class.getName() + "_Label";
    /**
     * Ordered mirror base URLs, each ending in a slash so an endpoint can be appended; it stays
     * null if parsing fails, and then no fetch is scheduled.
     */
    public JSONArray apiUrls;
    /**
     * Replaced by each successful parse; it can be null or empty afterwards if the reply held no
     * packages.
     */
    public List<BlockedApp> blockedPackages;
    public StatusListener appInitializer;


    @Override
    public void onCreate() {
        // With a Robolectric test fingerprint, returns before any setup, even before
        // super.onCreate.
        if ("robolectric".equals(Build.FINGERPRINT))
            return;
        super.onCreate();

        PRNGFixes.apply();
        instance = this;
        // Channels exist only from API 26; the three ids carry background, status and user-request
        // notifications at minimum, low and high importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence channelNameBG = getString(R.string.channel_name_background);
            NotificationChannel AppChannelMInimal = new NotificationChannel("openvpn_bg",
                    channelNameBG, NotificationManager.IMPORTANCE_MIN);
            AppChannelMInimal.setDescription(getString(R.string.channel_description_background));
            AppChannelMInimal.enableLights(false);
            AppChannelMInimal.setLightColor(Color.DKGRAY);
            notificationManager.createNotificationChannel(AppChannelMInimal);

            CharSequence channelNameStatus = getString(R.string.channel_name_status);
            NotificationChannel appChannelLow = new NotificationChannel("openvpn_newstat",
                    channelNameStatus, NotificationManager.IMPORTANCE_LOW);
            appChannelLow.setDescription(getString(R.string.channel_description_status));
            appChannelLow.enableLights(true);
            appChannelLow.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(appChannelLow);

            CharSequence channelNameUserReq = getString(R.string.channel_name_userreq);
            NotificationChannel appChannelUserReq = new NotificationChannel("openvpn_userreq",
                    channelNameUserReq, NotificationManager.IMPORTANCE_HIGH);
            appChannelUserReq.setDescription(getString(R.string.channel_description_userreq));
            appChannelUserReq.enableVibration(true);
            appChannelUserReq.setLightColor(Color.CYAN);

            notificationManager.createNotificationChannel(appChannelUserReq);
        }
        appInitializer = new StatusListener();
        appInitializer.init(getApplicationContext());

        // The restrictions API needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppRestrictions.getInstance(this).checkRestrictions(this);
        }

        try {
            JSONArray multiURLAPIArray = new JSONArray("[\"https://mirror1.example/api/\"," +
                    "\"https://mirror2.example/api/\"," +
                    "\"https://mirror3.example/api/\"," +
                    "\"https://mirror4.example/api/\"," +
                    "\"https://mirror5.example/api/\"," +
                    "\"https://mirror6.example/api/\"," +
                    "\"https://mirror7.example/api/\"," +
                    "\"https://mirror8.example/api/\"," +
                    "\"https://mirror9.example/api/\"," +
                    "\"https://mirror10.example/api/\"]");
            apiUrls = multiURLAPIArray;
            // Scheduled only after apiUrls is assigned, because the fetch indexes into it.
            scheduleBlockAppFetch();
        } catch (JSONException ex) {
            Log.i(logTag, "multiURLAPIArray: " + ex.getMessage());
        }
    }

    public static void requestPackages(App app, int index, BlockAppListener listener) throws JSONException {
        app.requestBlockedApps(index, listener);
    }

    public static synchronized App getInstance() {
        return instance;
    }

    public final void requestBlockedApps(final int index, BlockAppListener listener) throws JSONException {

        // Index 0 gives the first mirror followed by "blockApps/packages"; an index past the end
        // makes get throw a JSONException to the caller.
        String requestURL = apiUrls.get(index) + "blockApps/packages";

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        asyncHttpClient.setConnectTimeout(3000);
        asyncHttpClient.setResponseTimeout(3000);
        // Zero retries, because failover comes from trying the next mirror in onFailure instead of
        // repeating the same one; each attempt waits up to 3 s to connect and 3 s for a response.
        asyncHttpClient.setMaxRetriesAndTimeout(0, 3000);

        RequestParams requestParams = new RequestParams();

        asyncHttpClient.addHeader("Cache-Control", "no-cache");
        asyncHttpClient.post(requestURL, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String bytes) {
                // The listener must be a BlockAppCallback, or this cast fails; the result is
                // written to the App held by that callback's task.
                BlockAppCallback callback = (BlockAppCallback) listener;
                try {
                    JSONObject jsonObject = new JSONObject(bytes);
                    Type listType = new TypeToken<ArrayList<BlockedApp>>() {}.getType();
                    callback.blockAppTask.mainApp.blockedPackages =
                            new Gson().fromJson(jsonObject.getString("packages"), listType);
                    // Only a non-empty list is persisted, so an empty reply keeps the previously
                    // saved response.
                    if (callback.blockAppTask.mainApp.blockedPackages != null && callback.blockAppTask.mainApp.blockedPackages.size() > 0) {
                        AppSettings.prefs().edit().putString("zenlanex_ALL_BLOCKED_APP_ID", bytes).apply();
                        Log.i(logTag, "onSuccess: == stored");
                    }
                } catch (JSONException | JsonParseException ex) {
                    // A malformed reply clears the saved response and is handled as a failure,
                    // which moves on to the next mirror.
                    AppSettings.putString("zenlanex_ALL_BLOCKED_APP_ID", null);
                    onFailure(statusCode, headers, bytes, ex);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String bytes, Throwable throwable) {
                // Retry with the next API URL
                BlockAppCallback callback = (BlockAppCallback) listener;
                // With ten mirrors, failing at index 9 gives nextIndex 10, which is not below 10,
                // so the chain stops with no further request or callback.
                int nextIndex = index + 1;
                if (nextIndex < callback.blockAppTask.mainApp.apiUrls.length()) {
                    try {
                        callback.blockAppTask.mainApp.requestBlockedApps(nextIndex, callback);
                    } catch (Exception ex) {
                        Log.i(logTag, "onFailure: " + ex.getMessage());
                    }
                }
            }
        });
    }

    //region Fetch Blocked Apps
    public void scheduleBlockAppFetch() {
        if (isTimeToCheck()) {
            Log.i(logTag, "getBlockAppPackage: start==");
            // The fetch runs later on the main looper, not inside onCreate.
            mainHandler.post(new BlockAppTask(this));
        }
    }

    // Allows the check at most once every 24 hours
    public boolean isTimeToCheck() {

        long latestSavedTimeInMillisec = AppSettings.getBlockedAppsCheckedAt();
        long currentDayTimeMilisec = System.currentTimeMillis();
        // 86400000 ms is one day. The new time is stored as soon as the check passes, before the
        // fetch runs, so a failed fetch still waits a full day. Example: a last check at 1,000 and
        // now at 86,401,000 gives exactly 86,400,000, which passes.
        if (currentDayTimeMilisec - latestSavedTimeInMillisec >= 86400000) {
            AppSettings.setBlockedAppsCheckedAt(currentDayTimeMilisec);
            return true;
        } else {
            Log.i(logTag, "runOnceADay: Too Early Check");
            return false;
        }
    }
}
