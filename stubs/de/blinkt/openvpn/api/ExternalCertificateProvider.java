/* Stand-in for the OpenVPN engine's external certificate provider interface (not served by any registry). */
package de.blinkt.openvpn.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface ExternalCertificateProvider {
    /** Signs data with the key under alias. */
    byte[] getSignedData(String alias, byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements ExternalCertificateProvider {
        public static ExternalCertificateProvider asInterface(IBinder binder) {
            return binder instanceof ExternalCertificateProvider ? (ExternalCertificateProvider) binder : null;
        }
    }
}
