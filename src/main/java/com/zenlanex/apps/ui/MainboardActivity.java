/*
 * Runs the main screen of an OpenVPN client. It restores the saved login, auth tab and selected
 * server from shared preferences. On connect it decodes the chosen server's Base64 config, parses
 * it into a VpnProfile carrying the entered credentials, registers that profile and launches it
 * through the OpenVPN library. VpnStatus state and byte-count callbacks, registered in onResume
 * and removed in onPause, switch the layouts between idle, connecting and connected, and drive the
 * uptime timer and traffic labels. Geo lookups and API calls cache their results in AppSettings
 * preferences, pick a server by ASN and network type, and refresh the local server table by trying
 * the API base urls in order.
 */
package com.zenlanex.apps.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.vpn.core.database.ServerDatabase;
import app.vpn.core.dialog.SearchDialog;
import app.vpn.core.listener.DownloadSpeedListener;
import app.vpn.core.listener.UploadSpeedListener;
import app.vpn.core.listener.UserDurationCallback;
import app.vpn.core.model.entity.BlockedApp;
import app.vpn.core.model.entity.Server;
import app.net.util.HttpUtils;
import app.notice.Notice;
import app.notice.NoticeStyle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.Store;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenlanex.apps.AppSettings;
import com.zenlanex.apps.R;

import cz.msebera.android.httpclient.Header;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.activities.DisconnectVPN;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import fr.bmartel.speedtest.SpeedTestSocket;

import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with VpnStatus for both state and byte-count updates, so its updateState and
 * updateByteCount are only called between onResume and onPause.
 */
public class MainboardActivity extends AppCompatActivity
        implements VpnStatus.StateListener, VpnStatus.ByteCountListener {

    /**
     * Tag used for every Log call in this class.
     */
    public static String logTag = MainboardActivity.class.getSimpleName();

    /**
     * Decoded OpenVPN config text of the server last connected. It keeps its previous value when
     * the selected server has no encoded config.
     */
    public String configText = null;
    public String configName = null;
    /**
     * Profile built by importVpnConfig. checkUserDuration reads its credentials, so a profile must
     * have been imported before that check runs.
     */
    public VpnProfile vpnProfile = null;

    /**
     * The connect button is shown while idle and the disconnect button while connected;
     * updateState swaps their visibility on each state change.
     */
    public Button connectButton, disconnectButton;
    public LinearLayout connectingLayout, vpnStatusLayout;
    public RelativeLayout authFormLayout;

    public ProgressBar loadingProgress;

    /**
     * Timer display; startUptimeTimer and stopUptimeTimer look the view up again on each tick
     * before writing to it.
     */
    public TextView timerView;
    public Handler timerHandler;
    /**
     * Delay in milliseconds before the first timer tick and between later ticks.
     */
    public int timerIntervalMs = 1000;
    /**
     * Read by each timer tick to decide whether to post the next one.
     */
    public boolean timerStopped = false;



    public TextView downloadSpeedView, uploadSpeedView;

    /**
     * Drives refreshRunnable, posted every 3000 ms between onResume and onPause.
     */
    public Handler refreshHandler;

    /**
     * API base urls tried in index order, starting at 0. Built in onCreate and again in onResume;
     * if parsing fails it stays as it was, which is null on first creation.
     */
    public JSONArray apiUrls;

    public RadioGroup authTypeGroup;
    public LinearLayout pinTabLayout;
    public LinearLayout authTabLayout;
    public EditText pinField;
    public EditText usernameField;
    public EditText passwordField;
    public LinearLayout serverSelectLayout;

    public LinearLayout notConnectedLayout, connectedLayout;
    public LinearLayout processingLayout;
    public ServerDatabase serverDatabase;
    public List<Server> servers;

    /**
     * Times in SystemClock.elapsedRealtime milliseconds of the last accepted tap. They are used
     * for one-second debouncing of connect, cancel and disconnect, each tracked separately.
     */
    public long lastConnectClickTime = 0;
    public long lastCancelClickTime = 0;
    public long lastDisconnectClickTime = 0;

    /**
     * Packages parsed from preferences in onCreate. They are set on the profile as the apps kept
     * out of the tunnel.
     */
    public List<BlockedApp> blockedPackages;
    /**
     * Reset and recreated on every importVpnConfig call to feed the config text into ConfigParser.
     */
    public InputStream configStream;
    public BufferedReader configReader;

    /**
     * Binder to the running OpenVPN service. It is null until onServiceConnected and again after
     * disconnection, and disconnectVpn checks for null before calling stopVPN.
     */
    public IOpenVPNServiceInternal vpnService;

    /**
     * Bound in onResume and unbound in onPause; these callbacks only store or clear the service
     * interface.
     */
    public ServiceConnection vpnServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            vpnService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            vpnService = null;
        }
    };


    /**
     * Builds the screen from saved state and wires click handlers. Network work is left to onStart
     * and VpnStatus wiring to onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides both the navigation bar and the status bar for this window.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_main);


        // The stored value is a JSON object whose "packages" field holds a JSON array string. For
        // example, {"packages":"[{...},{...}]"} yields a two-item list. A malformed value is only
        // logged, and blockedPackages stays unset.
        if(AppSettings.prefs().getString("zenlanex_ALL_BLOCKED_APP_ID", null) != null) {

            try {
                JSONObject blockedApps = new JSONObject(AppSettings.prefs().getString("zenlanex_ALL_BLOCKED_APP_ID", null));
                // The anonymous TypeToken subclass keeps the generic type ArrayList<BlockedApp> so
                // Gson can build typed elements.
                Type blockCallType = new TypeToken<ArrayList<BlockedApp>>() {
                }.getType();

                Gson gson = new Gson();
                String json = blockedApps.getString("packages");
                blockedPackages = gson.fromJson(json, blockCallType);
            } catch (JSONException e) {
                Log.i(logTag, "onCreate:_packagesAppsBlock " + e.getMessage());
            }
        }
        serverDatabase = new ServerDatabase(getApplicationContext());

        refreshHandler = new Handler();
        timerHandler = new Handler();



        // Reads the cached Firebase instance token without forcing a sync. It starts a sync only
        // when the token needs a refresh, and logs the token or null.
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        FirebaseInstanceId.checkRequiredFirebaseOptions(instanceId.app);
        Store.Token token = instanceId.getTokenWithoutTriggeringSync();
        if (instanceId.tokenNeedsRefresh(token)) {
            instanceId.startSync();
        }
        Log.i(logTag, "FirebaseInstanceId: " + Store.Token.getTokenOrNull(token));


        TextView appVersionNo = findViewById(R.id.txtVersion);
        appVersionNo.setText("Version: 1.3.6");


        RelativeLayout mainboardLayout  = findViewById(R.id.main_board);
        authTypeGroup  = findViewById(R.id.authTypeGroup);
        pinTabLayout  = findViewById(R.id.pintTabFrom);
        authTabLayout  = findViewById(R.id.authTabFrom);
        authFormLayout  = findViewById(R.id.autBoxForm);
        pinField  = findViewById(R.id.txtPIN);
        usernameField  = findViewById(R.id.txtUserName);
        passwordField  = findViewById(R.id.txtPassword);
        serverSelectLayout  = findViewById(R.id.selectedSererChose);
        connectButton  = findViewById(R.id.btnConnect);
        disconnectButton  = findViewById(R.id.btnDisConnect);
        connectingLayout  = findViewById(R.id.connectingVPN);
        vpnStatusLayout  = findViewById(R.id.vpnStatusView);
        notConnectedLayout  = findViewById(R.id.connectStatsNotConnect);
        connectedLayout  = findViewById(R.id.connectStatsConnect);
        processingLayout  = findViewById(R.id.connectStatsProcessing);
        loadingProgress  = findViewById(R.id.serverLoadingProgress);
        downloadSpeedView  = findViewById(R.id.txtDownloadSpeed);
        uploadSpeedView  = findViewById(R.id.txtUploadSpeed);

        // Shows the last stored speed-test results, defaulting to "0 Mbps" before any test.
        downloadSpeedView.setText(AppSettings.prefs().getString("zenlanex_speed_download_speed", "0 Mbps"));
        uploadSpeedView.setText(AppSettings.prefs().getString("zenlanex_last_upload_speed", "0 Mbps"));


        // Restores the last auth tab. "PIN" checks the first radio button and any other value
        // checks the second. The form shown below is then chosen from the checked button's label,
        // not from the stored value.
        String lastAuthTypeSelected = AppSettings.prefs().getString("zenlanex_last_tab_selected", "AUTH");
        RadioButton authTypeRadioButton;
        if (lastAuthTypeSelected.equals("PIN"))
            authTypeRadioButton = (RadioButton) authTypeGroup.getChildAt(0);
        else
            authTypeRadioButton = (RadioButton) authTypeGroup.getChildAt(1);
        authTypeRadioButton.setChecked(true);

        if (((RadioButton) findViewById(authTypeGroup.getCheckedRadioButtonId())).getText().toString()
                .toUpperCase().equals("PIN")) {
            setAuthTabVisible(Boolean.TRUE);
        } else {
            setAuthTabVisible(Boolean.FALSE);
        }

        // Registered after setChecked above, so restoring the tab does not call onAuthTypeChanged
        // and rewrite the preference.
        authTypeGroup.setOnCheckedChangeListener(this::onAuthTypeChanged);


        try {
            // Parsed from a literal list of ten base urls; index 0 is the first endpoint tried by
            // every call.
            apiUrls = new JSONArray("[\"https://api1.voice-gateway.example/api/\",\"https://api2.voice-gateway.example/api/\",\"https://api3.voice-gateway.example/api/\",\"https://api4.voice-gateway.example/api/\",\"https://api5.voice-gateway.example/api/\",\"https://api6.voice-gateway.example/api/\",\"https://api7.voice-gateway.example/api/\",\"https://api8.voice-gateway.example/api/\",\"https://api9.voice-gateway.example/api/\",\"https://api10.voice-gateway.example/api/\"]");
        } catch (JSONException e) {
            Log.i(logTag, "multiURLAPIArray: "+e.getMessage());
        }

        TextView countryName;
        TextView serverName;

        // A selected id of -1 means no server is chosen. The flag and labels are restored only
        // when the table is non-empty and the id is set, and any exception leaves the layout's
        // default labels.
        if (serverDatabase.getAllServers().size() > 0 && AppSettings.getSelectedServerId() > -1) {
                try {

                    if (serverDatabase.getServersById(String.valueOf(AppSettings.getSelectedServerId())).size() > 0) {
                        Server selectedServer = serverDatabase.getServersById(String.valueOf(AppSettings.getSelectedServerId())).get(0);
                        // Flag assets live at "flag/<flagCode>.png". A missing asset returns null
                        // and the ImageView keeps its current image.
                        Bitmap flagToShow = loadFlagFromAssets(this, "flag/" + selectedServer.flagCode + ".png");
                        if (flagToShow != null) {
                            ImageView flagImageView = findViewById(R.id.flagCurrentServer);
                            flagImageView.setImageBitmap(flagToShow);
                        }
                        serverName = findViewById(R.id.txtLabelName);
                        serverName.setText(selectedServer.labelName);

                        countryName = findViewById(R.id.txtCountryName);
                        countryName.setText(selectedServer.countryName);

                    }
                }catch (Exception exception) {
                    Log.i(logTag, "onCreate: " + exception.getMessage());
                }
            }


        serverSelectLayout.setOnClickListener(this::onServerSelectClick);


        // ############ Set data from local storage ##############
        if(AppSettings.getUsername() != null){
            // The password is restored only when a username is stored, because both are saved
            // together by onConnectClick.
            usernameField.setText(AppSettings.getUsername());
            passwordField.setText(AppSettings.prefs().getString("zenlanex_user_password", null));
        }

        if(AppSettings.getPinNumber() != null) {
            pinField.setText(AppSettings.getPinNumber());
        }


        connectButton.setOnClickListener(this::onConnectClick);


        // Tapping the connecting layout cancels the attempt. With a tap at 5000 ms and another at
        // 5600 ms, the gap is 600 and under 1000, so the second tap is ignored. A failing
        // disconnect is tried once more and a second failure is only logged.
        connectingLayout.setOnClickListener((View v)->{

            if (SystemClock.elapsedRealtime() - lastCancelClickTime < 1000){
                return;
            }
            lastCancelClickTime = SystemClock.elapsedRealtime();
            try{
               disconnectVpn();
            }catch (Exception exception){
                try {
                  disconnectVpn();
                }catch (Exception e){
                    Log.i(logTag, "onCreate:_disconnectVPN: " + e.getMessage());
                }
            }

        });
        // Uses its own timestamp, so a cancel tap does not debounce a disconnect tap.
        disconnectButton.setOnClickListener(v->{

            if (SystemClock.elapsedRealtime() - lastDisconnectClickTime < 1000){
                return;
            }
            lastDisconnectClickTime = SystemClock.elapsedRealtime();
            disconnectVpn();
        });
    }

    /**
     * Stores a hardware address once, when none is saved, then runs the geo lookup and the server
     * sync. Each of the two is wrapped separately, so a failure in one does not skip the other.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (AppSettings.getMacAddress() == null) {
            String macAddressFromNet = null;
            // wlan0 is preferred and eth0 is the fallback. Each interface is queried twice, once
            // to test for null and once to read the value.
            if(HttpUtils.getMacAddress("wlan0") != null){
                macAddressFromNet = HttpUtils.getMacAddress("wlan0");
            }
            else if (HttpUtils.getMacAddress("eth0") != null){
                macAddressFromNet = HttpUtils.getMacAddress("eth0");
            }
            if(macAddressFromNet != null){
                AppSettings.prefs().edit().putString("zenlanex_mac_address_net_wifi", macAddressFromNet).apply();
            }
        }

        // Shows cached geo labels at once and may pick a random server when no tunnel is up.
        try{
            fetchGeoInfo();
        }catch (Exception e){
            Log.i(logTag, "onStart:networkLocationInfoAPI " + e.getMessage());

        }


        try {
            syncServers();
        }catch (Exception e){
            Log.i(logTag, "onStart: " + e.getMessage());

        }
    }

    /**
     * Returns the decoded bitmap, or null when the asset cannot be opened.
     * BitmapFactory.decodeStream also yields null for data it cannot decode.
     */
    public static Bitmap loadFlagFromAssets(Context context, String filename) {
        AssetManager assetManager = context.getResources().getAssets();
        try {
            InputStream inputStream = assetManager.open(filename);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The library's ProfileManager singleton, keyed on the application context.
     */
    public final ProfileManager getVpnManager() {
        return ProfileManager.getInstance(getApplicationContext());
    }

    /**
     * Acts only for the PIN toggle view. It compares the field's transformation to the shared
     * PasswordTransformationMethod instance: a masked field becomes visible with the hide icon,
     * and anything else becomes masked with the show icon.
     */
    public void ShowHidePIN(View view){
        if(view.getId()==R.id.show_pin_btn){
            if(pinField.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())){
                ((ImageView) view).setImageResource(R.drawable.ic_password_hide);
                pinField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }else{
                ((ImageView) view).setImageResource(R.drawable.ic_password_show);
                pinField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    /**
     * Same toggle as ShowHidePIN, applied to the password field and its own toggle view.
     */
    public void ShowHidePass(View view){
        if(view.getId()==R.id.show_pass_btn){
            if(passwordField.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())){
                ((ImageView) view).setImageResource(R.drawable.ic_password_hide);
                passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }else{
                ((ImageView) view).setImageResource(R.drawable.ic_password_show);
                passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }
    /**
     * VpnStatus may call this off the UI thread, so all view work is posted with runOnUiThread.
     */
    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
        Log.i(logTag, "updateState: == " + state);
        MainboardActivity.this.runOnUiThread(() -> {
            // The state string maps to 0 for CONNECTED, 1 for NOPROCESS, 2 for EXITING and 3 for
            // USER_VPN_PASSWORD_CANCELLED. Any other state keeps -1 and takes the default branch,
            // which shows the connecting layout.
            int stateID = -1;
            switch (state) {
                case "CONNECTED":
                    stateID = 0;
                    break;
                case "NOPROCESS":
                    stateID = 1;
                    break;

                    case "EXITING":
                    stateID = 2;
                    break;
                case "USER_VPN_PASSWORD_CANCELLED":
                    stateID = 3;
                    break;
            }
            switch (stateID) {

                case 0:

                    loadingProgress.setVisibility(View.INVISIBLE);
                    Log.i(logTag, "updateState: " + AppSettings.isSpeedTestDue());

                    // The speed test runs once per connection. The flag is set again by EXITING,
                    // by a cancelled password and by disconnectVpn. The test waits 3000 ms after
                    // CONNECTED, then clears the flag, zeroes both labels and starts
                    // DownloadSpeedTask.
                    if (AppSettings.isSpeedTestDue()) {
                        new Handler().postDelayed(
                                () -> {

                                    AppSettings.setSpeedTestDue(false);
                                    MainboardActivity.this.runOnUiThread(() -> {
                                        uploadSpeedView.setText("0 MB");
                                        downloadSpeedView.setText("0 MB");

                                    });
                                    new DownloadSpeedTask().execute();
                                }, 3000);
                    }

                    try {
                        // Refreshes the geo labels through the tunnel. Because the VPN is active,
                        // fetchGeoInfo's success handler returns before it would change the
                        // selected server.
                        fetchGeoInfo();
                    } catch (final Exception e) {
                        Log.i(logTag, "updateState:networkLocationInfoAPI " + e.getMessage());
                    }


                    // Connected layout: the timer runs, the auth form and connect button are
                    // hidden, and the status view and disconnect button are shown.
                    startUptimeTimer();
                    connectButton.setVisibility(View.GONE);
                    vpnStatusLayout.setVisibility(View.VISIBLE);
                    authFormLayout.setVisibility(View.GONE);
                    connectingLayout.setVisibility(View.GONE);
                    disconnectButton.setVisibility(View.VISIBLE);
                    notConnectedLayout.setVisibility(View.GONE);
                    connectedLayout.setVisibility(View.VISIBLE);
                    processingLayout.setVisibility(View.GONE);
                    Log.i(logTag, "updateState: " + AppSettings.isDurationChecked());
                    // refreshExpiryText also disables the form, so credentials and server cannot
                    // be changed while connected.
                    MainboardActivity.this.runOnUiThread(MainboardActivity.this::refreshExpiryText);
                    break;
                case 1:
                    // No VPN process: clears the duration-checked flag, stops the timer and
                    // returns to the idle layout with the form enabled. Unlike EXITING, it does
                    // not mark a speed test as due.
                    AppSettings.setDurationChecked(false);
                    stopUptimeTimer();
                    connectButton.setVisibility(View.VISIBLE);
                    connectingLayout.setVisibility(View.GONE);
                    vpnStatusLayout.setVisibility(View.GONE);
                    authFormLayout.setVisibility(View.VISIBLE);
                    disconnectButton.setVisibility(View.GONE);
                    notConnectedLayout.setVisibility(View.VISIBLE);
                    connectedLayout.setVisibility(View.GONE);
                    processingLayout.setVisibility(View.GONE);
                    MainboardActivity.this.runOnUiThread(() -> setFormEnabled(true));

                    break;
                case 2:
                    // Exit: same idle layout as NOPROCESS, and it also marks a speed test as due
                    // for the next connection.
                    loadingProgress.setVisibility(View.INVISIBLE);
                    AppSettings.setSpeedTestDue(true);
                    stopUptimeTimer();
                    AppSettings.setDurationChecked(false);
                    connectButton.setVisibility(View.VISIBLE);
                    connectingLayout.setVisibility(View.GONE);
                    vpnStatusLayout.setVisibility(View.GONE);
                    authFormLayout.setVisibility(View.VISIBLE);
                    disconnectButton.setVisibility(View.GONE);
                    notConnectedLayout.setVisibility(View.VISIBLE);
                    connectedLayout.setVisibility(View.GONE);
                    processingLayout.setVisibility(View.GONE);
                    MainboardActivity.this.runOnUiThread(() -> setFormEnabled(true));
                    break;
                case 3:
                    // Cancelled password prompt: idle layout and speed test due, but the uptime
                    // timer is not stopped here.
                    loadingProgress.setVisibility(View.INVISIBLE);
                    AppSettings.setSpeedTestDue(true);
                    AppSettings.setDurationChecked(false);
                    connectButton.setVisibility(View.VISIBLE);
                    connectingLayout.setVisibility(View.GONE);
                    vpnStatusLayout.setVisibility(View.GONE);
                    authFormLayout.setVisibility(View.VISIBLE);
                    disconnectButton.setVisibility(View.GONE);
                    notConnectedLayout.setVisibility(View.VISIBLE);
                    connectedLayout.setVisibility(View.GONE);
                    processingLayout.setVisibility(View.GONE);
                    MainboardActivity.this.runOnUiThread(() -> setFormEnabled(true));
                    break;

                default:

                    // Any in-between state shows the connecting and processing layouts, stops the
                    // timer and locks the form until a final state arrives.
                    loadingProgress.setVisibility(View.INVISIBLE);
                    stopUptimeTimer();
                    connectButton.setVisibility(View.GONE);
                    connectingLayout.setVisibility(View.VISIBLE);
                    vpnStatusLayout.setVisibility(View.GONE);
                    authFormLayout.setVisibility(View.VISIBLE);
                    disconnectButton.setVisibility(View.GONE);
                    processingLayout.setVisibility(View.VISIBLE);
                    notConnectedLayout.setVisibility(View.GONE);
                    connectedLayout.setVisibility(View.GONE);
                    MainboardActivity.this.runOnUiThread(() -> setFormEnabled(false));

                    break;
            }
        });

    }
    /**
     * Saves "PIN" or "AUTH", the values onCreate reads back to restore the tab, then shows the
     * matching form.
     */
    public void onAuthTypeChanged(RadioGroup authTypeGroup, int selectedAuthTypeId){

        RadioButton authTypeRadioButton = findViewById(selectedAuthTypeId);

        String selectedText = authTypeRadioButton.getText().toString().toUpperCase();
        if (selectedText.equals("PIN")) {
            AppSettings.prefs().edit().putString("zenlanex_last_tab_selected", "PIN").apply();
            setAuthTabVisible(Boolean.TRUE);
        } else {
            setAuthTabVisible(Boolean.FALSE);
            AppSettings.prefs().edit().putString("zenlanex_last_tab_selected", "AUTH").apply();
        }
    }
    /**
     * Opens a searchable dialog over every stored server, with the server count in the hint. The
     * choice goes to onServerPopupSelected.
     */
    public void onServerSelectClick(View view){
        SearchDialog<Server> serverPopup = new SearchDialog<>(
            MainboardActivity.this, "Select Server", "What are you looking for...? (" + serverDatabase.getAllServers().size() + ")", null, serverDatabase.getAllServers(), this::onServerPopupSelected
        );
        serverPopup.show();
    }

    // Step: Server Popup SELECTED =============================================
    public void onServerPopupSelected(
            BaseSearchDialogCompat popup,
            Server selected,
            int pos) {

        // Saves the chosen id as the selection, then updates the flag and labels. Any failure is
        // logged, and the popup is dismissed in every case.
        try {
            AppSettings.setSelectedServerId(selected.id);

            Bitmap flagToShow = loadFlagFromAssets(this, "flag/" + selected.flagCode + ".png");
            if(flagToShow != null) {
                ImageView flagImageView = findViewById(R.id.flagCurrentServer);
                flagImageView.setImageBitmap(flagToShow);
            }

            TextView serverName = findViewById(R.id.txtLabelName);
            serverName.setText(selected.labelName);

            TextView countryName = findViewById(R.id.txtCountryName);
            countryName.setText(selected.countryName);
        } catch (Exception e) {
            Log.i(logTag, "getPopUpServers: " + e.getMessage());
        }
        // Dismiss Popup
        popup.dismiss();
    }

    /**
     * true shows only the PIN form and false shows only the username and password form.
     */
    public final void setAuthTabVisible(boolean isSHowPINTabForm) {

        if (isSHowPINTabForm) {
            pinTabLayout.setVisibility(View.VISIBLE);
            authTabLayout.setVisibility(View.GONE);
        } else {
            pinTabLayout.setVisibility(View.GONE);
            authTabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks happen in this order: fields of the active tab, network, server selection, debounce.
     * Only then does it start a VPN when none is active, or disconnect when one is. Each failed
     * check returns early without touching the debounce time.
     */
    public void onConnectClick(View view) {
        int selectedId = authTypeGroup.getCheckedRadioButtonId();
        RadioButton authType = findViewById(selectedId);

        String selectedText = authType.getText().toString().toUpperCase();
        if (selectedText.equals("PIN")) {

            // The emptiness test trims spaces, but the untrimmed text is what gets stored. A PIN
            // of "  12 " passes and is saved with its spaces.
            if(pinField.getText().toString().trim().equalsIgnoreCase("")){
                pinField.setError("PIN Required!");
                return;
            } else {
                AppSettings.prefs().edit().putString("zenlanex_user_pin_number", pinField.getText().toString()).apply();
            }
        } else {
            if(usernameField.getText().toString().trim().equalsIgnoreCase("")){
                usernameField.setError("Username Required!");
                return;
            }
            else{
                // The password is checked only once the username is present, and both are saved
                // only when both are non-empty.
                if(passwordField.getText().toString().trim().equalsIgnoreCase("")){
                    passwordField.setError("Password Required!");
                    return;
                }else{
                    AppSettings.prefs().edit().putString("zenlanex_user_username", usernameField.getText().toString()).apply();
                    AppSettings.prefs().edit().putString("zenlanex_user_password", passwordField.getText().toString()).apply();
                }
            }
        }

        if(!isNetworkAvailable()){
            new Notice(this, "Please check internet connection", NoticeStyle.DEFAULT).show();
            return;
        }
        else if(AppSettings.getSelectedServerId() == -1){

            new Notice(this, "Please select servers", NoticeStyle.DEFAULT).show();
            return;
        }else{
            // Debouncing comes after validation, so rejected taps do not count. An accepted tap at
            // 2000 ms blocks further taps until 3000 ms.
            if (SystemClock.elapsedRealtime() - lastConnectClickTime < 1000){
                return;
            }
            lastConnectClickTime = SystemClock.elapsedRealtime();

            if (!VpnStatus.isVPNActive()) {
                // Looks up the selected id as a string key; the first match is used.
                ArrayList<Server> filtered = serverDatabase.getServersById(String.valueOf(AppSettings.getSelectedServerId()));
                if( filtered.size() > 0) {

                    String encoded = filtered.get(0).config;
                    configName = filtered.get(0).configName;

                    if (encoded != null) {
                        // Flag 0 is Base64.DEFAULT. The decoded bytes become a String in the
                        // platform default charset.
                        configText = new String(Base64.decode(encoded, 0));
                    }try {

                        // Any exception from import or launch is only logged and no profile is
                        // started.
                        VpnProfile vpnProfile = importVpnConfig(configText, configName);
                        startVpn(vpnProfile);
                    }  catch (Exception ex) {
                        Log.i(logTag, "onCreate:_startOrStopVPN" + ex.getMessage());
                    }
                }else {
                    // The stored selection is no longer in the table, so it is cleared. A new geo
                    // lookup can then pick a fresh random server.
                    AppSettings.setSelectedServerId(-1);
                    this.runOnUiThread(this::fetchGeoInfo);
                    Toast.makeText(this, "wait.. ",Toast.LENGTH_LONG).show();
                }
            } else {
                disconnectVpn();
            }

        }

    }


    /**
     * Turns config text into a profile carrying the saved credentials. It returns null when the
     * config is null or cannot be read or parsed. It reads the auth tab from the live radio group
     * and the credentials from preferences, which onConnectClick saves before calling it.
     */
    public final VpnProfile importVpnConfig(String configString, String configName) {
        // ############ VPN Interface User Setup #############
        int selectedAuthTypeId = authTypeGroup.getCheckedRadioButtonId();
        RadioButton authType = findViewById(selectedAuthTypeId);
        String selectedText = authType.getText().toString().toUpperCase();

        // With no config text, the user is told to select a server and nothing is parsed.
        if (configString == null) {

            new Notice(this, "Please Select Server", NoticeStyle.DEFAULT).show();
            return null;
        }
        this.configName = configName;
        this.configStream = null;
        this.configReader = null;

        ConfigParser cp = new ConfigParser();
        // StandardCharsets exists only from API 19. Older devices name the same UTF-8 charset
        // through Charset.forName.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.configStream = new ByteArrayInputStream(configString.getBytes(StandardCharsets.UTF_8));
        } else {
            this.configStream = new ByteArrayInputStream(configString.getBytes(Charset.forName("UTF-8")));
        }

        // The InputStreamReader has no charset argument, so it decodes the UTF-8 bytes with the
        // platform default.
        this.configReader = new BufferedReader(new InputStreamReader(this.configStream));
        try {
            cp.parseConfig(this.configReader);
            // This placeholder profile is replaced by the converted one on the next line.
            this.vpnProfile = new VpnProfile(this.getString(R.string.app));
            this.vpnProfile = cp.convertProfile();
            // PIN mode stores the PIN as username with a fixed password and a masked display name.
            // Otherwise the saved username is both name and username, and the saved password is
            // the password.
            if (selectedText.equals("PIN")) {
                this.vpnProfile.mName = "*****";
                this.vpnProfile.mUsername = AppSettings.getPinNumber();
                this.vpnProfile.mPassword = "Accept";
            } else {
                this.vpnProfile.mName = AppSettings.getUsername();
                this.vpnProfile.mUsername = AppSettings.getUsername();
                this.vpnProfile.mPassword = AppSettings.prefs().getString("zenlanex_user_password", null);
            }


            // ############ Hide Block Apps #############
            try {
                // Every blocked package goes into mAllowedAppsVpn. Setting
                // mAllowedAppsVpnAreDisallowed then makes the OpenVPN library treat that set as
                // apps excluded from the tunnel rather than as the only apps allowed. An empty
                // list clears the set.
                if (blockedPackages.size() > 0) {
                    HashSet<String> selectivePackages = new HashSet<String>();
                    for (BlockedApp appBlock : blockedPackages) {
                        selectivePackages.add(appBlock.packageName);
                    }
                    this.vpnProfile.mAllowedAppsVpn = selectivePackages;
                } else {
                    this.vpnProfile.mAllowedAppsVpn.clear();
                }

                this.vpnProfile.mAllowedAppsVpnAreDisallowed = true;
            } catch (Exception e2) {
                Log.i(logTag, "startConfigImportConverter: " + e2.getMessage());
            }



            return this.vpnProfile;

        } catch (IOException e) {
            Log.i(logTag, "startConfigImportConverter: IOException");
        } catch (ConfigParser.ConfigParseError e) {
            Log.i(logTag, "startConfigImportConverter: ConfigParseError");
        }

        return null;
    }

    /**
     * If a VPN is active and this profile's UUID matches the last connected one, it opens the
     * library's DisconnectVPN screen, clears the duration flag and returns. Otherwise it registers
     * the profile and launches it.
     */
    public final void startVpn(VpnProfile startVpn) {
        if (VpnStatus.isVPNActive()){

            String cName = startVpn.getUUIDString();
            if (cName.equals(VpnStatus.lastConnectedVpnUuid)) {

                Intent intent = new Intent(this, DisconnectVPN.class);
                startActivity(intent);
                AppSettings.setDurationChecked(false);
                return;
            }
        }
        // The duration check runs only while this stored flag is false. Called from the UI thread,
        // runOnUiThread runs checkUserDuration at once, before the profile is registered.
        if (!AppSettings.prefs().getBoolean("zenlanex_user_duration_check", false)) {
            try{
                MainboardActivity.this.runOnUiThread(this::checkUserDuration);

            }catch (Exception e){
                Log.i(logTag, "updateState: " + e.getMessage());
            }
        }

        // Stores the start mark as now plus 4000 ms; if now is 10000, 14000 is stored.
        long timeLimit = (System.currentTimeMillis() + 4000);
        AppSettings.prefs().edit().putLong("zenlanex_vpn_connect_time_start", timeLimit).apply();
        // The profile is added, marked temporary, set as ProfileManager.tmpprofile and saved along
        // with the profile list before LaunchVPN starts. LaunchVPN finds it by the UUID passed in
        // the shortcut extra.
        getVpnManager().addProfile(getApplicationContext(), startVpn);
        // register the profile with the profile manager and save it
        getVpnManager();
        Context applicationContext = getApplicationContext();
        startVpn.mTemporaryProfile = true;
        ProfileManager.tmpprofile = startVpn;
        ProfileManager.saveProfile(applicationContext, startVpn, true, true);
        getVpnManager().saveProfileList(this);
        Intent startVPNIntent = new Intent(getApplicationContext(), LaunchVPN.class);
        startVPNIntent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", startVpn.getUUIDString());
        startVPNIntent.setAction(Intent.ACTION_MAIN);
        startActivity(startVPNIntent);
    }

    /**
     * True only when the active network is Wi-Fi or mobile; no active network or any other type
     * gives false.
     */
    public final boolean isNetworkAvailable() {
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
                isConnected = true;
            }
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
                isConnected = true;

            }

        }
        return (isConnected);
    }

    /**
     * Joins the parts with ", " and adds a leading space, so ("A", "B", "C") displays " A, B, C".
     */
    public void showIspInfo(String country_name, String host_name, String isp_name) {
        String result = (country_name + ", " + host_name + ", " + isp_name);
        String strdata = " " + result;
        TextView myTextView = findViewById(R.id.currentISPInfo);
        myTextView.setText(strdata);
    }

    // Requests the given path (appended to the API base url at index when withToken is set) or a plain url
    public final void connectLocationInfoAPI(boolean withToken, String path, int index, ApiCallback callback) throws JSONException {
        // With withToken false, path is already a full url, and index is only handed back to the
        // callback as a retry count without reading apiUrls. With withToken true, apiUrls.get
        // throws JSONException once the index passes the last entry.
        String url = withToken ? apiUrls.get(index) + path : path;
        AsyncHttpClient client = new AsyncHttpClient();
        // Three-second timeouts and no library retries make failures reach the callback quickly.
        // The callers then retry by index themselves.
        client.setConnectTimeout(3000);
        client.setResponseTimeout(3000);
        client.setMaxRetriesAndTimeout(0, 3000);
        RequestParams params = new RequestParams();
        if (withToken) {
            // The stored access token is sent only for API base urls, never for a full url.
            params.put("token", AppSettings.prefs().getString("zenlanex_user_login_access_token", null));
        }
        client.addHeader("Cache-Control", "no-cache");
        // loopj delivers these callbacks on the looper of the thread that made the request. Calls
        // made from the UI thread therefore get callbacks that may touch views.
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                callback.onFailure(index, statusCode, error, withToken, path);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                callback.onSuccess(responseBody, index);
            }
        });
    }

    /**
     * Requests the server list from the base url at index, sending the access token, the VPN type
     * and the stored hardware address. Failures report withToken true and a null path.
     */
    public void serverCall(int index, ApiCallback callback) throws JSONException {
        String url = apiUrls.get(index) + "server/list";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(3000);
        client.setResponseTimeout(3000);
        client.setMaxRetriesAndTimeout(0, 3000);
        RequestParams params = new RequestParams();
        params.put("token", AppSettings.prefs().getString("zenlanex_user_login_access_token", null));
        params.put("vpn_type", "open_vpn");
        params.put("mac_address", AppSettings.getMacAddress());
        client.addHeader("Cache-Control", "no-cache");
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                callback.onFailure(index, statusCode, error, true, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                callback.onSuccess(responseBody, index);
            }
        });
    }

    /**
     * Queries the user's durations at the base url at index, with the credentials and hardware
     * address as request parameters.
     */
    public final void userDurationCall(int index, String username, String password, ApiCallback callback) throws JSONException {
        String url = apiUrls.get(index) + "user/durations";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(3000);
        client.setResponseTimeout(3000);
        client.setMaxRetriesAndTimeout(0, 3000);
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        params.put("mac_address", AppSettings.getMacAddress());
        client.addHeader("Cache-Control", "no-cache");
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                callback.onFailure(index, statusCode, error, true, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                callback.onSuccess(responseBody, index);
            }
        });
    }

    /**
     * Reads the credentials from vpnProfile and marks the duration as checked before any request
     * is made. It goes ahead when either credential is non-null and a hardware address is stored,
     * and only the first base url is tried. UserDurationCallback handles the reply.
     */
    public void checkUserDuration(){
        String username = this.vpnProfile.mUsername;
        String password = this.vpnProfile.mPassword;
        AppSettings.setDurationChecked(Boolean.TRUE);

        if (username != null || password != null) {

            if (AppSettings.getMacAddress() == null) {
                android.widget.Toast.makeText(getApplicationContext(), "MAC address is not define. please try again", android.widget.Toast.LENGTH_LONG).show();
            } else {
                try {
                    userDurationCall(0, username, password, new UserDurationCallback(this, username, password));
                } catch (JSONException e) {
                    Log.i(logTag, "userDurationCall: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Shows the cached country, IP and ISP at once, then requests fresh geo data and may choose a
     * server from it. The progress bar is shown only when no tunnel is active, since a connected
     * lookup does not change the server.
     */
    public void fetchGeoInfo() {

        if (!isNetworkAvailable()) {

            android.widget.Toast.makeText(this, "No Internet",  android.widget.Toast.LENGTH_LONG).show();
            return;
        }
        if(!VpnStatus.isVPNActive()){
            loadingProgress.setVisibility(View.VISIBLE);
        }
        String currentCountryName = AppSettings.prefs().getString("zenlanex_geo_country_name", "Country name");
        String currentHostName = AppSettings.prefs().getString("zenlanex_geo_host_name", "IP");
        String currentISPName = AppSettings.prefs().getString("zenlanex_geo_isp_name", "ISP");
        showIspInfo(currentCountryName, currentHostName, currentISPName);
        try {
            connectLocationInfoAPI(false, "https://tools.keycdn.com/geo.json", 0, new ApiCallback() {
                @Override
                public void onFailure(int index, int statusCode, Throwable error, boolean withToken, String url) {
                    Log.i(logTag, "onFailure: ==" + index + " " + statusCode + " " + error.getMessage() + " == ");
                    // Retries go on unless the status is 302. The first request has index 0 and
                    // retries carry 1, 2 and 3, so at most four requests reach the same url.
                    if (statusCode != 302 && index < 3) {
                        try {
                            // index counts the retries here; after three the lookup gives up
                            connectLocationInfoAPI(false, url, index + 1, this);
                        } catch (final JSONException e) {
                            Log.i(logTag, "onFailure: " + e.getMessage());
                        }
                    } else {
                        Log.i(logTag, "onFailure: Check your internet connection");
                    }
                }

                @Override
                public void onSuccess(String responseBody, int index) {
                    loadingProgress.setVisibility(View.INVISIBLE);
                    try {
                        // Expects {"data":{"geo":{"country_name","ip","isp","asn"}}}. A missing
                        // field throws JSONException, which skips the remaining steps; fields
                        // stored before it stay saved.
                        JSONObject jsonResponse = new JSONObject(responseBody).getJSONObject("data");
                        JSONObject geo = jsonResponse.getJSONObject("geo");

                        final String country_name = geo.getString("country_name");
                        AppSettings.prefs().edit().putString("zenlanex_geo_country_name", country_name).apply();
                        final String host_name = geo.getString("ip");
                        AppSettings.prefs().edit().putString("zenlanex_geo_host_name", host_name).apply();
                        final String isp_name = geo.getString("isp");
                        AppSettings.prefs().edit().putString("zenlanex_geo_isp_name", isp_name).apply();
                        final String lastAsnValue = geo.getString("asn");
                        AppSettings.prefs().edit().putString("zenlanex_geo_asn_number", lastAsnValue).apply();

                        // Labels are redrawn from the values just written to preferences.
                        showIspInfo(
                                AppSettings.prefs().getString("zenlanex_geo_country_name", "Country name"),
                                AppSettings.prefs().getString("zenlanex_geo_host_name", "IP"),
                                AppSettings.prefs().getString("zenlanex_geo_isp_name", "ISP")
                        );
                        final String asnValue = geo.getString("asn");



                        Log.i(logTag, "onSuccess==>: " + asnValue);
                        Log.i(logTag, "onSuccess==>: 1 " + AppSettings.prefs().getString("zenlanex_geo_asn_number_last_sync", null));
                        // While a tunnel is up, only the labels change. The last-sync ASN and the
                        // selected server are left alone.
                        if (VpnStatus.isVPNActive()) {
                            return;
                        }
                        AppSettings.prefs().edit().putString("zenlanex_geo_asn_number_last_sync", asnValue).apply();

                        // Pick a random server matching the current network type and ASN
                        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
                        String networkType = null;
                        if (mWifi != null) {
                            if (mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
                                networkType = "wifi";
                            } else if (mWifi.getType() == ConnectivityManager.TYPE_MOBILE) {
                                networkType = "mobile";
                            }
                        }
                        // Server choice reads AppSettings.getAsnNumber, not the asn parsed above.
                        // On Wi-Fi the "_W" code is preferred and the plain code is the fallback,
                        // while every other case uses the reverse order. A null network type falls
                        // into the second branch.
                        if ("wifi".equals(networkType)) {
                            if (AppSettings.getAsnNumber().equals("15802")) {
                                try {
                                    randSelectedServer("DU_W", "DU");
                                } catch (Exception e) {
                                    Log.i(logTag, "onSuccess: 15802" + e.getMessage());
                                }
                            } else if (AppSettings.getAsnNumber().equals("5384")) {
                                try {
                                    randSelectedServer("ETIS_W", "ETIS");
                                } catch (Exception e) {
                                    Log.i(logTag, "onSuccess: 5384" + e.getMessage());
                                }
                            } else {
                                try {
                                    // Any other ASN passes "no_country_code" as both codes.
                                    // randSelectedServer then ends up choosing from all servers
                                    // unless some carry that code.
                                    randSelectedServer("no_country_code", "no_country_code");
                                } catch (Exception e) {
                                    Log.i(logTag, "onSuccess: randomOne " + e.getMessage());
                                }
                            }
                        } else {
                            if (AppSettings.getAsnNumber().equals("15802")) {
                                Log.i(logTag, "onSuccess: DU");
                                try {
                                    randSelectedServer("DU", "DU_W");
                                } catch (Exception e) {
                                    Log.i(logTag, "onSuccess: " + e.getMessage());
                                }
                            } else if (AppSettings.getAsnNumber().equals("5384")) {
                                Log.i(logTag, "onSuccess: ETIS");
                                try {
                                    randSelectedServer("ETIS", "ETIS_W");
                                } catch (Exception e) {
                                    Log.i(logTag, "onSuccess: " + e.getMessage());
                                }
                            } else {
                                try {
                                    randSelectedServer("no_country_code", "no_country_code");
                                } catch (Exception e) {
                                    Log.i(logTag, "onSuccess: " + e.getMessage());
                                }

                            }
                        }
                    } catch (JSONException e) {
                        Log.i(logTag, "onSuccess: "+e.getMessage());
                    }
                }
            });
        } catch (final JSONException e) {
            loadingProgress.setVisibility(View.INVISIBLE);
            Log.i(logTag, "networkLocationInfoAPI: JSONException: " + e.getMessage());
        }
    }
    /**
     * Picks uniformly at random from servers with countryId, then from those with countryIdAlt,
     * then from all servers. With three matches, nextInt(3) returns 0, 1 or 2. An empty table
     * leaves the selection and labels unchanged.
     */
    public void randSelectedServer(String countryId, String countryIdAlt) {
        Log.i(logTag, "randSelectedServer: "+ countryId +" => "+ countryIdAlt);
        Server currVal = null;
        if (serverDatabase.getAllServers().size() > 0) {
            if (serverDatabase.getServersByCountryCode(countryId).size() > 0) {
                currVal = serverDatabase.getServersByCountryCode(countryId).get(new Random().nextInt(serverDatabase.getServersByCountryCode(countryId).size()));
            } else if (serverDatabase.getServersByCountryCode(countryIdAlt).size() > 0) {
                currVal = serverDatabase.getServersByCountryCode(countryIdAlt).get(new Random().nextInt(serverDatabase.getServersByCountryCode(countryIdAlt).size()));
            } else{
                currVal = serverDatabase.getAllServers().get(new Random().nextInt(serverDatabase.getAllServers().size()));
            }
            // Saving the id here is what onConnectClick later reads to find the config.
            AppSettings.setSelectedServerId(currVal.id);

            // Set Selected server information on the UI.
            Bitmap flagToShow = loadFlagFromAssets(getApplicationContext(), "flag/" + currVal.flagCode + ".png");
            if (flagToShow != null) {
                ImageView flagImageView = findViewById(R.id.flagCurrentServer);
                flagImageView.setImageBitmap(flagToShow);
            }
            TextView serverName = findViewById(R.id.txtLabelName);
            serverName.setText(currVal.labelName);

            TextView countryName = findViewById(R.id.txtCountryName);
            countryName.setText(currVal.countryName);

        }
    }

    /**
     * Locks the form and shows the stored expiry date; a null value leaves the TextView empty.
     */
    public void refreshExpiryText() {
        setFormEnabled(false);
        String expirydate = AppSettings.prefs().getString("zenlanex_user_expiry_date", null);
        TextView durationText = findViewById(R.id.textDuration);
        durationText.setText(expirydate);
    }


    /**
     * diffIn and diffOut are the byte deltas reported by VpnStatus. Under 1000 they are shown as
     * bytes. From 1000 to 1,000,000 they are divided by 1000 as kb, so 2500 becomes "2 kb/s" and
     * 1,000,000 becomes "1000 kb/s". Above that they are divided by 1,000,000 as mb, so 1,500,000
     * becomes "1 mb/s".
     */
    @Override
    public void updateByteCount(long inBytes, long outBytes, long diffIn, long diffOut) {

        String inSpeed = "";
        String outSpeed = "";
        if (diffIn < 1000)
            inSpeed = diffIn + " byte/s";
        else if (diffIn >= 1000 && diffIn <= 1000000)
            inSpeed = diffIn / 1000 + " kb/s";
        else
            inSpeed = diffIn / 1000000 + " mb/s";

        if (diffOut < 1000)
            outSpeed = String.valueOf(diffOut) + " byte/s";
        else if (diffOut >= 1000 && diffOut <= 1000000)
            outSpeed = diffOut / 1000 + " kb/s";
        else
            outSpeed = diffOut / 1000000 + " mb/s";

        final String finalInSpeed = inSpeed;
        final String finalOutSpeed = outSpeed;
        // These labels are separate from the speed-test labels set in onCreate, and are written on
        // the UI thread.
        MainboardActivity.this.runOnUiThread(() -> {
            TextView uploadSpeedTextView = findViewById(R.id.txtUpload);
            TextView downloadSpeedTextView = findViewById(R.id.txtDownload);
            downloadSpeedTextView.setText(finalInSpeed);
            uploadSpeedTextView.setText(finalOutSpeed);
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the server database opened in onCreate.
        serverDatabase.close();
    }



    /**
     * Undoes exactly what onResume set up, so state and byte-count updates stop while the screen
     * is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        unbindService(vpnServiceConnection);
        VpnStatus.removeStateListener(this);

        refreshHandler.removeCallbacks(refreshRunnable);

        VpnStatus.removeByteCountListener(this);
    }

    /**
     * Reposts itself every 3000 ms until onPause removes it.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshHandler.postDelayed(refreshRunnable, 3000);
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Binds with the library's START_SERVICE action and BIND_AUTO_CREATE, so the service is
        // created if it is not running.
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        bindService(intent, vpnServiceConnection, Context.BIND_AUTO_CREATE);
        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);
        refreshHandler.postDelayed(refreshRunnable, 3000);

        try {
            // Rebuilt with the same list as onCreate; index 0 stays the first endpoint.
            apiUrls = new JSONArray("[\"https://api1.voice-gateway.example/api/\",\"https://api2.voice-gateway.example/api/\",\"https://api3.voice-gateway.example/api/\",\"https://api4.voice-gateway.example/api/\",\"https://api5.voice-gateway.example/api/\",\"https://api6.voice-gateway.example/api/\",\"https://api7.voice-gateway.example/api/\",\"https://api8.voice-gateway.example/api/\",\"https://api9.voice-gateway.example/api/\",\"https://api10.voice-gateway.example/api/\"]");
        } catch (JSONException e) {
            Log.i(logTag, "multiURLAPIArray: "+e.getMessage());
        }
    }

    /**
     * Required by VpnStatus.StateListener and left empty.
     */
    @Override
    public void setConnectedVPN(String uuid) {
    }


    /**
     * Needs a network and a stored hardware address, and starts at the first base url. On success
     * it replaces the local server table with the response's list.
     */
    public void syncServers() {
        if (!isNetworkAvailable()) {
            Log.i(logTag, "serverCall: networkLocationInfoAPI: No Internet");
            return;
        }

        // ############ Get Access MAC Address #############
        if (AppSettings.getMacAddress() == null) {
            android.widget.Toast.makeText(getApplicationContext(), "MAC address is not define. please try again", android.widget.Toast.LENGTH_LONG).show();
        }else{
            try {

                serverCall(0, new ApiCallback() {
                    @Override
                    public void onFailure(int index, int statusCode, Throwable error, boolean withToken, String url) {
                        // Serialize the error with Gson for the log
                        String errorJson = new Gson().toJson(error);
                        Log.i(logTag, "onFailure: -> "+index+" => "+statusCode+" = "+errorJson);
                        // Try the next endpoint if there is one
                        if (statusCode != 302) {
                            final int nextIndex = index + 1;
                            if (nextIndex < apiUrls.length()) {
                                try {
                                    serverCall(nextIndex, this);
                                } catch (JSONException e) {
                                    Log.i(logTag, "onFailure: JSONException " + e.getMessage());
                                }
                            }
                        } else {
                            Log.i(logTag, "onFailure: Check your internet connection");
                        }
                    }

                    @Override
                    public void onSuccess(String responseBody, int index) {

                        try {

                            JSONObject jsonResponse = new JSONObject(responseBody);
                            Log.i(logTag, "onSuccess: index: " +index);
                            // Only the message "Server Found" refreshes the table. Any other
                            // readable reply returns below without trying another url.
                            if (jsonResponse.getString("message").equals("Server Found")) {
                                Type listType = new TypeToken<ArrayList<Server>>() {
                                }.getType();
                                servers = new Gson().fromJson(jsonResponse.getString("servers"), listType);

                                final SQLiteDatabase db = serverDatabase.getWritableDatabase();

                                try {
                                    // Every row is deleted before the new list is written. An
                                    // empty server list therefore leaves the table empty.
                                    db.delete("Servers", null, null);
                                    db.close(); // Closing database connection
                                } catch (Exception e) {
                                    Log.w("App:", e);
                                }

                                if (servers.size() > 0) {
                                    for (Server server : servers) {
                                        // we don't have, let's add.
                                        try {
                                            // addServer is used for ids hasServer does not report
                                            // and updateServer for the rest. An exception from
                                            // either falls back to updateServer.
                                            if (!serverDatabase.hasServer(server.id)) {
                                                serverDatabase.addServer(server);
                                            } else {
                                                serverDatabase.updateServer(server.id, server);
                                            }
                                        } catch (Exception e) {
                                            serverDatabase.updateServer(server.id, server);
                                        }
                                    }
                                }
                            }
                            return;

                        } catch (JSONException e) {
                            // Unreadable response: try the next endpoint below
                        }
                        // Reached only after a JSONException, when the body could not be read; the
                        // same request then goes to the next url.
                        final int index2 = index + 1;
                        if (index2 < apiUrls.length()) {
                            try {
                                serverCall(index2, this);
                            } catch (JSONException e) {
                                Log.i(logTag, "onSuccess: JSONException" + e.getMessage());
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                Log.i(logTag, "serverCall: " + e.getMessage());
            }
        }
    }
    /**
     * Each tick formats AppSettings.getConnectedDuration with OpenVPNService.formatDuration. It
     * posts the next tick 1000 ms later while timerStopped is false. Each call starts its own
     * chain on timerHandler, and stopUptimeTimer removes every pending one.
     */
    public final void startUptimeTimer() {
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainboardActivity.this.runOnUiThread(() -> {
                        timerView = findViewById(R.id.vpnRunTimers);
                        long duration = AppSettings.getConnectedDuration();
                        timerView.setText(OpenVPNService.formatDuration(duration));
                    });
                    if (!timerStopped) {
                        timerHandler.postDelayed(this, timerIntervalMs);
                    }
                }
            }, timerIntervalMs);
    }

    /**
     * removeCallbacksAndMessages(null) drops every callback and message pending on timerHandler,
     * which ends all timer chains. timerStopped is set false, so a later start keeps reposting.
     * The display is reset to 00:00:00.
     */
    public final void stopUptimeTimer() {
        Log.i(logTag, "run stopThreadTimer: ");
        timerStopped = false;
        try {
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler.removeCallbacks(null);
            timerHandler.removeMessages(0);
            MainboardActivity.this.runOnUiThread(() -> {
                timerView = findViewById(R.id.vpnRunTimers);
                timerView.setText("00:00:00");
            });
        } catch (Exception ex) {
            Log.i(logTag, "stopThreadTimer: ");
        }

    }

    /**
     * Marks a speed test as due, lets ProfileManager record the disconnect and asks the bound
     * service to stop. When the service is not bound yet, the stop call is skipped. It then
     * refreshes the geo info, which may pick a new server now that no tunnel is active.
     */
    public final void disconnectVpn() {
        AppSettings.setSpeedTestDue(true);
        ProfileManager.setConnectedVpnProfileDisconnected(this);
        IOpenVPNServiceInternal service = vpnService;
        if (service != null) {
            try {
                service.stopVPN(false);
            } catch (RemoteException e) {
                VpnStatus.logException(e);
            }
        }
        runOnUiThread(() -> fetchGeoInfo());
    }

    /**
     * Uploads 1,000,000 bytes to a test server on a background thread. UploadSpeedListener
     * receives the results, and the activity field gives code holding the task access to this
     * screen.
     */
    public class SpeedTestTask extends AsyncTask {
        public final MainboardActivity activity = MainboardActivity.this;

        @Override
        public Object doInBackground(Object[] objects) {
            SpeedTestSocket speedTest = new SpeedTestSocket();
            UploadSpeedListener speedTestListener = new UploadSpeedListener(this);
            speedTest.addSpeedTestListener(speedTestListener);
            String url = "http://ipv4.ikoula.testdebit.info/";
            int uploadSize = 1000000;

            speedTest.startUpload(url, uploadSize);

            return null;
        }


    }
    /**
     * Started by updateState three seconds after connecting when a test is due. It downloads a
     * test file on a background thread, and DownloadSpeedListener receives the task to report
     * progress.
     */
    public class DownloadSpeedTask extends AsyncTask<Void, String, Void> {
        public final MainboardActivity activity = MainboardActivity.this;

        @Override
        public Void doInBackground(Void... voids) {
            SpeedTestSocket speedTest = new SpeedTestSocket();
            DownloadSpeedListener listener = new DownloadSpeedListener(this);
            speedTest.addSpeedTestListener(listener);

            String fileUrl = "http://ipv4.ikoula.testdebit.info/1M.iso";
            speedTest.startDownload(fileUrl);
            return null;
        }
    }

    /**
     * Enables or disables the server picker, the PIN, username and password fields and every auth
     * radio button together. updateState disables them while connecting or connected and enables
     * them in the idle states.
     */
    public final void setFormEnabled(boolean enable) {
        if (enable) {
            serverSelectLayout.setFocusable(true);
            serverSelectLayout.setClickable(true);
            pinField.setFocusable(true);
            pinField.setFocusableInTouchMode(true);
            pinField.setClickable(true);
            usernameField.setFocusable(true);
            usernameField.setFocusableInTouchMode(true);
            usernameField.setClickable(true);
            passwordField.setFocusable(true);
            passwordField.setFocusableInTouchMode(true);
            passwordField.setClickable(true);
            for (int i = 0; i < authTypeGroup.getChildCount(); i++) {
                authTypeGroup.getChildAt(i).setEnabled(true);
            }
        } else {
            serverSelectLayout.setFocusable(false);
            serverSelectLayout.setClickable(false);
            pinField.setFocusable(false);
            pinField.setFocusableInTouchMode(false);
            pinField.setClickable(false);
            usernameField.setFocusable(false);
            usernameField.setFocusableInTouchMode(false);
            usernameField.setClickable(false);
            passwordField.setFocusable(false);
            passwordField.setFocusableInTouchMode(false);
            passwordField.setClickable(false);
            for (int i = 0; i < authTypeGroup.getChildCount(); i++) {
                authTypeGroup.getChildAt(i).setEnabled(false);
            }
        }
    }

    /**
     * Lets the HTTP helpers hand results back with the index they used. On failure the handler
     * also gets enough request details to resend the same request at the next index.
     */
    public interface ApiCallback {
        void onFailure(int index, int statusCode, Throwable error, boolean withToken, String url);

        void onSuccess(String responseBody, int index);
    }
}
