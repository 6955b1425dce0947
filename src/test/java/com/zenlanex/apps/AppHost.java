package com.zenlanex.apps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.zenlanex.apps.ui.MainboardActivity;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.activities.DisconnectVPN;
import de.blinkt.openvpn.core.OpenVPNService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import local.LocalServers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

/**
 * Plays the device's part around the app under Robolectric: starts the local stand-in servers,
 * runs App.onCreate under a device fingerprint, binds and starts the VPN service and runs the
 * activities the app starts.
 */
public final class AppHost {
    private static ServiceController<OpenVPNService> vpnService;

    private AppHost() {
    }

    /** Starts the local servers and runs App.onCreate as on a device. */
    public static App startApp() throws Exception {
        LocalServers.start();
        OpenVPNService.stopRunning();
        ShadowBuild.setFingerprint("zenlanex/device/device:10/QP1A/1:user/release-keys");
        App app = (App) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        app.onCreate();
        vpnService = Robolectric.buildService(OpenVPNService.class).create();
        Intent bind = new Intent(OpenVPNService.START_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVPNService.class), vpnService.get().onBind(bind));
        return app;
    }

    public static ActivityController<MainboardActivity> openMainboard() {
        return Robolectric.buildActivity(MainboardActivity.class).setup();
    }

    /** Runs the activities and the VPN service start the app asked Android for. */
    public static void runStarted() {
        App app = App.getInstance();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (name.equals(LaunchVPN.class.getName())) {
                Robolectric.buildActivity(LaunchVPN.class, intent).setup();
            } else if (name.equals(DisconnectVPN.class.getName())) {
                Robolectric.buildActivity(DisconnectVPN.class, intent).setup();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(OpenVPNService.class.getName())) {
                vpnService.get().onStartCommand(intent, 0, 1);
            }
        }
    }

    /** Runs the main looper, and starts what the app asked for, until the condition holds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runStarted();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for the given rounds of 25 ms, so that replies still on their way arrive. */
    public static void drain(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** The texts of the views a user sees, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
