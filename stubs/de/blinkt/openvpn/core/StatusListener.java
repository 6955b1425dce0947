/* Stand-in for the OpenVPN engine's status listener (not served by any registry): logs the VPN log. */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.util.Log;

public class StatusListener implements VpnStatus.LogListener {
    public void init(Context context) {
        VpnStatus.addLogListener(this);
    }

    @Override
    public void newLog(String line) {
        Log.i("OpenVPN", line);
    }
}
