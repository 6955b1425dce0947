/* Stand-in for the OpenVPN engine's bound external-provider client (not served by any registry). */
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.api.ExternalCertificateProvider;

import java.io.Closeable;

/**
 * Holds a bound certificate provider, and close unbinds the stored service connection through the
 * stored context.
 */
public class ExternalAuthProviderConnection implements Closeable {
    private final Context context;
    private final ExternalProviderServiceConnection connection;
    public final ExternalCertificateProvider service;

    public ExternalAuthProviderConnection(Context context, ExternalProviderServiceConnection connection, ExternalCertificateProvider service) {
        this.context = context;
        this.connection = connection;
        this.service = service;
    }

    @Override
    public void close() {
        context.unbindService(connection);
    }
}
