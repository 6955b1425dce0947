/* Stand-in for the OpenVPN engine's external-provider connection (not served by any registry). */
package de.blinkt.openvpn.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.blinkt.openvpn.api.ExternalCertificateProvider;

import java.util.concurrent.BlockingQueue;

public class ExternalProviderServiceConnection implements ServiceConnection {
    private final BlockingQueue<ExternalCertificateProvider> queue;

    public ExternalProviderServiceConnection(BlockingQueue<ExternalCertificateProvider> queue) {
        this.queue = queue;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A remote binder becomes null here; generated AIDL code wraps it in a proxy.
        queue.offer(ExternalCertificateProvider.Stub.asInterface(service));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
