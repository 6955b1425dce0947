/* Stand-in for the OpenVPN engine's external-provider connection (not served by any registry). */
package g.a.a.j;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import g.a.a.i.e_2;

import java.util.concurrent.BlockingQueue;

public class g_2 implements ServiceConnection {
    private final BlockingQueue<e_2> queue;

    public g_2(BlockingQueue<e_2> queue) {
        this.queue = queue;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        queue.offer(e_2.a.b(service));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
