/* Stand-in for the OpenVPN engine's external certificate provider interface (not served by any registry). */
package g.a.a.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface e_2 {
    /** Signs data with the key under alias. */
    byte[] r(String alias, byte[] data) throws RemoteException;

    abstract class a extends Binder implements e_2 {
        public static e_2 b(IBinder binder) {
            return binder instanceof e_2 ? (e_2) binder : null;
        }
    }
}
