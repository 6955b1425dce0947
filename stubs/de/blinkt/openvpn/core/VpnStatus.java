/*
 * Stand-in for the OpenVPN engine's status hub (not served by any registry): the last state, the
 * connected profile, the log, and the listeners for states, byte counts and log lines.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public interface LogListener {
        void newLog(String line);
    }

    /** UUID of the connected profile, null when none. */
    public static String lastConnectedVpnUuid;

    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static long lastIn, lastOut;
    private static final List<String> log = new ArrayList<>();
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static final List<LogListener> logListeners = new CopyOnWriteArrayList<>();

    public static boolean isVPNActive() {
        return lastLevel == ConnectionStatus.LEVEL_CONNECTED;
    }

    public static void addStateListener(StateListener listener) {
        stateListeners.add(listener);
        listener.updateState(lastState, lastMessage, 0, lastLevel, null);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.add(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static void updateState(String state, String message, ConnectionStatus level, String uuid) {
        lastState = state;
        lastMessage = message;
        lastLevel = level;
        lastConnectedVpnUuid = uuid;
        logInfo(state + (message.isEmpty() ? "" : ": " + message));
        for (StateListener listener : stateListeners) {
            // In this stub every listener gets 0 as the string resource id and a null intent,
            // whereas the engine passes the resource id of the state's localized message.
            listener.updateState(state, message, 0, level, null);
            if (uuid != null) {
                listener.setConnectedVPN(uuid);
            }
        }
        if (level == ConnectionStatus.LEVEL_CONNECTED) {
            lastIn = 0;
            lastOut = 0;
        }
    }

    public static void updateByteCount(long in, long out) {
        long diffIn = in - lastIn;
        long diffOut = out - lastOut;
        lastIn = in;
        lastOut = out;
        for (ByteCountListener listener : byteCountListeners) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }

    public static void logInfo(String line) {
        synchronized (log) {
            log.add(line);
        }
        for (LogListener listener : logListeners) {
            listener.newLog(line);
        }
    }

    public static void logException(Exception e) {
        logInfo("Error: " + e);
    }

    public static List<String> logLines() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public static void addLogListener(LogListener listener) {
        logListeners.add(listener);
    }

    public static void removeLogListener(LogListener listener) {
        logListeners.remove(listener);
    }
}
