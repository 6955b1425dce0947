/* Stand-in for the OpenVPN engine's disconnect screen (not served by any registry): stops the running VPN. */
package de.blinkt.openvpn.activities;

import android.app.Activity;
import android.os.Bundle;

import de.blinkt.openvpn.core.OpenVPNService;

public class DisconnectVPN extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OpenVPNService.stopRunning();
        finish();
    }
}
