/*
 * Handles one user/durations response for the mirror at index. A JSON reply with "expiry_date"
 * stores the date and refreshes the activity's expiry text on the UI thread. A JSON reply without
 * it only logs its "message". A failed request or a body that isn't JSON passes on to index + 1
 * through userDurationCall, reusing this callback and its credentials, until the last index in
 * apiUrls.
 */
package app.vpn.core.listener;

import android.util.Log;

import com.zenlanex.apps.AppSettings;
import com.zenlanex.apps.ui.MainboardActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps and shows the account's expiry from user/durations; a failing or unreadable mirror passes
 * the request to the next one.
 */
public class UserDurationCallback implements MainboardActivity.ApiCallback {
    public final MainboardActivity activity;
    public final String username;
    public final String password;

    public UserDurationCallback(MainboardActivity activity, String username, String password) {
        this.activity = activity;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onFailure(int index, int statusCode, Throwable error, boolean withToken, String url) {
        tryNext(index);
    }

    @Override
    public void onSuccess(String responseBody, int index) {
        try {
            JSONObject response = new JSONObject(responseBody);
            if (response.has("expiry_date")) {
                AppSettings.prefs().edit().putString("zenlanex_user_expiry_date", response.getString("expiry_date")).apply();
                activity.runOnUiThread(activity::refreshExpiryText);
            } else {
                // A valid reply without an expiry_date is final: the next mirror is not tried.
                Log.i(MainboardActivity.logTag, "userDurations: " + response.optString("message"));
            }
        } catch (JSONException e) {
            tryNext(index);
        }
    }

    private void tryNext(int index) {
        // With three urls, index 2 is the last; a failure there ends the chain silently.
        if (index + 1 < activity.apiUrls.length()) {
            try {
                // Passes this, so the same credentials and failover apply to the next attempt.
                activity.userDurationCall(index + 1, username, password, this);
            } catch (JSONException e) {
                // If building the next call fails, the chain ends after logging.
                Log.i(MainboardActivity.logTag, "userDurations: " + e.getMessage());
            }
        }
    }
}
