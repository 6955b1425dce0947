/* Stand-in for the OpenVPN engine's bound external-provider client (not served by any registry). */
package g.a.a.j;

import android.content.Context;

import g.a.a.i.e_2;

import java.io.Closeable;

public class h_2 implements Closeable {
    private final Context context;
    private final g_2 connection;
    public final e_2 d;

    public h_2(Context context, g_2 connection, e_2 service) {
        this.context = context;
        this.connection = connection;
        this.d = service;
    }

    @Override
    public void close() {
        context.unbindService(connection);
    }
}
