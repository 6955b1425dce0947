/* Stand-in for the OpenVPN engine's service interface (not served by any registry). */
package g.a.a.j;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface i_2 {
    /** Stops the VPN; true when one was running. */
    boolean a(boolean replaceConnection) throws RemoteException;

    abstract class a extends Binder implements i_2 {
        public static i_2 b(IBinder binder) {
            return binder instanceof i_2 ? (i_2) binder : null;
        }
    }
}
