/*
 * Stand-in for the OpenVPN engine's VPN service (not served by any registry). No device tunnel:
 * the stand-in opens a TCP connection to the profile's remote host and port, reports CONNECTED
 * while it stays open and its byte counts, and NOPROCESS when it ends or cannot be made.
 */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class OpenVPNService extends Service {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";

    private static Tunnel running;

    private final IBinder binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return stopRunning();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null : ProfileManager.get(intent.getStringExtra(EXTRA_PROFILE_UUID));
        if (profile == null) {
            VpnStatus.logInfo("No profile to start");
            stopSelf();
            return START_NOT_STICKY;
        }
        stopRunning();
        synchronized (OpenVPNService.class) {
            running = new Tunnel(profile);
            running.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return START_SERVICE.equals(intent.getAction()) ? binder : null;
    }

    /** Closes the running connection; true when there was one. */
    public static boolean stopRunning() {
        Tunnel tunnel;
        synchronized (OpenVPNService.class) {
            tunnel = running;
            running = null;
        }
        if (tunnel == null) {
            return false;
        }
        tunnel.close();
        try {
            tunnel.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    /** A duration in milliseconds as HH:MM:SS. */
    public static String formatDuration(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static final class Tunnel extends Thread {
        private final VpnProfile profile;
        private final Socket socket = new Socket();
        private volatile boolean closed;

        Tunnel(VpnProfile profile) {
            super("OpenVPN stand-in " + profile.remoteHost);
            this.profile = profile;
        }

        void close() {
            closed = true;
            interrupt();
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            VpnStatus.updateState("CONNECTING", profile.remoteHost + ":" + profile.remotePort, ConnectionStatus.LEVEL_CONNECTING, null);
            try {
                socket.connect(new InetSocketAddress(profile.remoteHost, profile.remotePort), 5000);
                socket.setSoTimeout(1000);
                VpnStatus.updateState("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED, profile.getUUIDString());
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                // The stub writes a plain-text USER line with the profile's username once a second
                // and counts whatever comes back, unlike OpenVPN, whose client and server speak
                // their own binary protocol and carry the device's traffic through a tun
                // interface.
                byte[] hello = ("USER " + profile.mUsername + "\n").getBytes(StandardCharsets.UTF_8);
                byte[] buffer = new byte[8192];
                long received = 0, sent = 0;
                while (!closed) {
                    out.write(hello);
                    sent += hello.length;
                    try {
                        int n = in.read(buffer);
                        if (n < 0) {
                            break;
                        }
                        received += n;
                    } catch (SocketTimeoutException ignored) {
                    }
                    VpnStatus.updateByteCount(received, sent);
                    Thread.sleep(1000);
                }
            } catch (IOException | InterruptedException e) {
                if (!closed) {
                    VpnStatus.logException((Exception) e);
                }
            } finally {
                close();
                VpnStatus.updateState("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED, null);
            }
        }
    }
}
