/*
 * Stand-in for the OpenVPN engine's launch screen (not served by any registry): finds the profile
 * of the shortcut UUID and starts OpenVPNService for it.
 */
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = getIntent().getStringExtra(EXTRA_KEY);
        if (ProfileManager.get(uuid) == null) {
            VpnStatus.logInfo("Profile not found: " + uuid);
        } else {
            startService(new Intent(this, OpenVPNService.class)
                    .putExtra(OpenVPNService.EXTRA_PROFILE_UUID, uuid));
        }
        finish();
    }
}
