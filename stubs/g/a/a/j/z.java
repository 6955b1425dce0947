/*
 * Stand-in for the OpenVPN engine's status hub (not served by any registry): the last state, the
 * connected profile, the log, and the listeners for states, byte counts and log lines.
 */
package g.a.a.j;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class z {
    public interface d_2 {
        void k(String state, String logmessage, int localizedResId, e_2 level, Intent intent);

        void t(String uuid);
    }

    public interface a {
        void b(long in, long out, long diffIn, long diffOut);
    }

    public interface LogListener {
        void newLog(String line);
    }

    /** UUID of the connected profile, null when none. */
    public static String j;

    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static e_2 lastLevel = e_2.LEVEL_NOTCONNECTED;
    private static long lastIn, lastOut;
    private static final List<String> log = new ArrayList<>();
    private static final List<d_2> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<a> byteCountListeners = new CopyOnWriteArrayList<>();
    private static final List<LogListener> logListeners = new CopyOnWriteArrayList<>();

    public static boolean h() {
        return lastLevel == e_2.LEVEL_CONNECTED;
    }

    public static void c(d_2 listener) {
        stateListeners.add(listener);
        listener.k(lastState, lastMessage, 0, lastLevel, null);
    }

    public static void z(d_2 listener) {
        stateListeners.remove(listener);
    }

    public static void a(a listener) {
        byteCountListeners.add(listener);
    }

    public static void x(a listener) {
        byteCountListeners.remove(listener);
    }

    public static void updateState(String state, String message, e_2 level, String uuid) {
        lastState = state;
        lastMessage = message;
        lastLevel = level;
        j = uuid;
        m(state + (message.isEmpty() ? "" : ": " + message));
        for (d_2 listener : stateListeners) {
            listener.k(state, message, 0, level, null);
            if (uuid != null) {
                listener.t(uuid);
            }
        }
        if (level == e_2.LEVEL_CONNECTED) {
            lastIn = 0;
            lastOut = 0;
        }
    }

    public static void updateByteCount(long in, long out) {
        long diffIn = in - lastIn;
        long diffOut = out - lastOut;
        lastIn = in;
        lastOut = out;
        for (a listener : byteCountListeners) {
            listener.b(in, out, diffIn, diffOut);
        }
    }

    public static void m(String line) {
        synchronized (log) {
            log.add(line);
        }
        for (LogListener listener : logListeners) {
            listener.newLog(line);
        }
    }

    public static void o(Exception e) {
        m("Error: " + e);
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
