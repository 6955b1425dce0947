/* Stand-in for the push service's instance-id service (not served by any registry): binds to nothing. */
package d.b.b.l;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class q extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
