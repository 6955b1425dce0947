/* Stand-in for the OpenVPN engine's status listener (not served by any registry): logs the VPN log. */
package g.a.a.j;

import android.content.Context;
import android.util.Log;

public class w implements z.LogListener {
    public void b(Context context) {
        z.addLogListener(this);
    }

    @Override
    public void newLog(String line) {
        Log.i("OpenVPN", line);
    }
}
