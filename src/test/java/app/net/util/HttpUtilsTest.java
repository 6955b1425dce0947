/*
 * Robolectric tests that pin HttpUtils' exact messages and results. They cover argument checks,
 * URI resolution and rewriting, host extraction, and HttpParams lookups that feed a RequestConfig.
 * They also cover byte-size text, MAC and link addresses, proxy choice, PEM certificate parsing,
 * preferences, a LibraryVersion component, and signing through a bound external certificate
 * provider service. The proxy test restores the process-wide default ProxySelector in finally;
 * shadows supply the network state, service binding and main looper.
 */
package app.net.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.security.KeyChainException;

import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The runner supplies Android framework classes and their shadows on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Test
    public void checksReportTheirMessages() {
        assertEquals("bad", assertThrows(IllegalArgumentException.class, () -> HttpUtils.checkArgument(false, "bad")).getMessage());
        assertEquals("off", assertThrows(IllegalStateException.class, () -> HttpUtils.checkState(false, "off")).getMessage());
        assertEquals("never", assertThrows(AssertionError.class, () -> HttpUtils.checkAssertion(false, "never")).getMessage());
        // The helpers append fixed suffixes to the name: "Host" becomes "Host should not be
        // null!", "URI" becomes "URI may not be null" and "name" becomes "name is null".
        assertEquals("Host should not be null!", assertThrows(IllegalArgumentException.class,
                () -> HttpUtils.requireNonNullWithMessage(null, "Host")).getMessage());
        assertEquals("URI may not be null", assertThrows(IllegalArgumentException.class,
                () -> HttpUtils.requireNonNullMessage(null, "URI")).getMessage());
        assertEquals("name is null", assertThrows(IllegalStateException.class, () -> HttpUtils.ensureNotNull(null, "name")).getMessage());
        // 0 fails requirePositive, while requireNonNegative returns 0 unchanged.
        assertEquals("Port may not be negative or zero", assertThrows(IllegalArgumentException.class,
                () -> HttpUtils.requirePositive(0, "Port")).getMessage());
        assertEquals(0, HttpUtils.requireNonNegative(0, "Count"));
        assertEquals("Name may not be null", assertThrows(IllegalArgumentException.class,
                () -> HttpUtils.requireNotBlank(null, "Name")).getMessage());
        // A whitespace-only string such as " \t" counts as blank.
        assertEquals("Name may not be blank", assertThrows(IllegalArgumentException.class,
                () -> HttpUtils.requireNotBlank(" \t", "Name")).getMessage());
        assertEquals("List may not be empty", assertThrows(IllegalArgumentException.class,
                () -> HttpUtils.requireNotEmpty(Arrays.asList(), "List")).getMessage());
        // Success is exactly 200 to 299: 199 and 300 both fail.
        assertTrue(HttpUtils.isSuccess(299) && !HttpUtils.isSuccess(300) && !HttpUtils.isSuccess(199));
        // The method check ignores case, so "get" allows a body; HEAD never does.
        assertTrue(HttpUtils.allowsBody("get") && !HttpUtils.allowsBody("HEAD"));
        // 629 is 17 * 37, the result when the null element adds 0.
        assertEquals(629, HttpUtils.combineHash(17, null));
    }

    @Test
    public void resolveRemovesDotSegmentsAndHandlesQueryOnlyAndEmptyReferences() {
        // The base has an upper-case host, a query and a fragment, to show which parts each
        // reference keeps.
        URI base = URI.create("http://Example.COM/a/b/c?x=1#top");
        // /a/b/ merged with ./../c becomes /a/c; the host is lower-cased and the base query and
        // fragment are dropped.
        assertEquals("http://example.com/a/c", HttpUtils.resolve(base, URI.create("./../c")).toString());
        // A ".." above the root is dropped, giving /x.
        assertEquals("http://example.com/x", HttpUtils.resolve(base, URI.create("/../x")).toString());
        // "." resolves to the directory /a/b/, keeping the trailing slash.
        assertEquals("http://example.com/a/b/", HttpUtils.resolve(base, URI.create(".")).toString());
        // A query-only reference keeps the base path and replaces the query, and here the host
        // keeps its original case.
        assertEquals("http://Example.COM/a/b/c?y=2", HttpUtils.resolve(base, URI.create("?y=2")).toString());
        // An empty reference gives the base without its fragment; an empty base path becomes "/".
        assertEquals("http://example.com/a/b/c?x=1", HttpUtils.resolve(base, URI.create("")).toString());
        assertEquals("http://example.com/", HttpUtils.resolve(URI.create("http://example.com"), URI.create("")).toString());
        // A reference with its own scheme is returned as it stands.
        assertEquals("mailto:a@b.c", HttpUtils.resolve(base, URI.create("mailto:a@b.c")).toString());
    }

    @Test
    public void normalizeAndRewriteUris() throws Exception {
        // Normalizing drops the user info and the fragment, lower-cases the host and turns the
        // empty path into "/".
        assertEquals("http://example.com/?q=1",
                HttpUtils.normalizeUri(URI.create("http://user:pw@EXAMPLE.com?q=1#frag")).toString());
        URI uri = URI.create("http://old.example:81/p?q=1#frag");
        // The target's scheme, host and port replace the old ones; true drops the fragment.
        assertEquals("https://new.example:8443/p?q=1",
                HttpUtils.rewriteUri(uri, new HttpHost("new.example", 8443, "https"), true).toString());
        // A negative port such as -5 is left out, and false keeps the fragment.
        assertEquals("http://new.example/p?q=1#frag",
                HttpUtils.rewriteUri(uri, new HttpHost("new.example", -5, "http"), false).toString());
        // A null target yields the relative "/p?q=1".
        assertEquals("/p?q=1", HttpUtils.rewriteUri(uri, null, true).toString());
    }

    @Test
    public void toHttpHostFromUriOrAuthority() {
        // java.net.URI leaves getHost null for an underscore host, so the expected "my_host" must
        // come from the authority text.
        HttpHost host = HttpUtils.toHttpHost(URI.create("http://user@my_host:8080/path"));
        assertEquals("my_host", host.getHostName());
        assertEquals(8080, host.getPort());
        assertEquals("http", host.getSchemeName());
        // An empty port after the colon gives -1, while an explicit 443 is kept.
        assertEquals(-1, HttpUtils.toHttpHost(URI.create("http://user@my_host:/")).getPort());
        assertEquals(443, HttpUtils.toHttpHost(URI.create("https://example.com:443")).getPort());
        // A relative URI, or an authority holding only user info, yields null.
        assertNull(HttpUtils.toHttpHost(URI.create("/relative")));
        assertNull(HttpUtils.toHttpHost(URI.create("http://user@/")));
        // The trailing "?" of an empty query is kept; none is added when absent.
        assertEquals("/p?", HttpUtils.toRequestTarget(HttpUrl.parse("http://h/p?")));
        assertEquals("/p", HttpUtils.toRequestTarget(HttpUrl.parse("http://h/p")));
    }

    @Test
    public void parameterLookupsAndTheRequestConfig() {
        HttpParams params = new BasicHttpParams();
        // Defaults on empty params: stale checking on, HTTP/1.1 and US-ASCII.
        assertTrue(HttpUtils.isStaleCheckEnabled(params));
        assertSame(HttpVersion.HTTP_1_1, HttpUtils.getProtocolVersion(params));
        assertEquals("US-ASCII", HttpUtils.getElementCharset(params));
        params.setIntParameter("http.connection.timeout", 1500);
        // With no "http.conn-manager.timeout", the int "http.connection.timeout" is used, widened
        // to long.
        assertEquals(1500L, HttpUtils.getConnectionManagerTimeout(params));
        params.setParameter("http.conn-manager.timeout", 2500L);
        // Once set as a long, "http.conn-manager.timeout" wins over the connection timeout.
        assertEquals(2500L, HttpUtils.getConnectionManagerTimeout(params));
        params.setIntParameter("http.socket.timeout", 3000);
        params.setBooleanParameter("http.protocol.reject-relative-redirect", true);
        // Each RequestConfig field reads its own parameter; reject-relative-redirect true disables
        // relative redirects, while max redirects 50 and redirects enabled are the unset defaults.
        RequestConfig config = HttpUtils.createRequestConfig(params);
        assertEquals(3000, config.getSocketTimeout());
        assertEquals(1500, config.getConnectTimeout());
        assertEquals(2500, config.getConnectionRequestTimeout());
        assertEquals(50, config.getMaxRedirects());
        assertFalse(config.isRelativeRedirectsAllowed());
        assertTrue(config.isRedirectsEnabled());
        // 1536 / 1024 = 1.5, giving "1.5 KB"; zero is "0" with no unit.
        assertEquals("1.5 KB", HttpUtils.formatByteSize(1536));
        assertEquals("0", HttpUtils.formatByteSize(0));
    }

    @Test
    public void macAndLocalAddresses() throws Exception {
        // An unknown interface gives null; lookup ignores case, and eth0 may be absent.
        assertNull(HttpUtils.getMacAddress("no-such-interface"));
        String eth0 = HttpUtils.getMacAddress("eth0");
        assertEquals(eth0, HttpUtils.getMacAddress("ETH0"));
        // When present, the MAC is six upper-case hex pairs joined by colons.
        assertTrue(eth0 == null || eth0.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));

        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network wifi = manager.getActiveNetwork();
        // One IPv4 /24 and one IPv6 /64 address on the active network.
        LinkProperties properties = new LinkProperties();
        properties.addLinkAddress(new LinkAddress(InetAddress.getByName("192.0.2.5"), 24));
        properties.addLinkAddress(new LinkAddress(InetAddress.getByName("2001:db8::5"), 64));
        shadowOf(manager).setLinkProperties(wifi, properties);
        // Every other network is removed, so only the active network's addresses count.
        for (Network network : manager.getAllNetworks()) {
            if (!network.equals(wifi)) {
                shadowOf(manager).removeNetwork(network);
            }
        }
        shadowOf(manager).setNetworkCapabilities(wifi, org.robolectric.shadows.ShadowNetworkCapabilities.newInstance());
        // false selects IPv4 and true IPv6, each given as address/prefix.
        assertEquals(Arrays.asList("192.0.2.5/24"), HttpUtils.getLocalAddresses(context, false));
        // The expected IPv6 text goes through getHostAddress, so it matches Java's own formatting.
        assertEquals(Arrays.asList(InetAddress.getByName("2001:db8::5").getHostAddress() + "/64"), HttpUtils.getLocalAddresses(context, true));
    }

    @Test
    public void proxyChoiceTakesTheFirstWithAnAddress() throws Exception {
        // Saved so finally can restore the process-wide selector for later tests.
        ProxySelector before = ProxySelector.getDefault();
        Proxy proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.example", 3128));
        try {
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    // NO_PROXY comes first and has no address, so selectProxy must skip it.
                    return Arrays.asList(Proxy.NO_PROXY, proxy);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
            // The very same Proxy instance is returned.
            assertSame(proxy, HttpUtils.selectProxy(new URL("http://mirror1.example/api/")));
        } finally {
            ProxySelector.setDefault(before);
        }
    }

    @Test
    public void certificatesFromInlinePemOrFile() throws Exception {
        byte[] pem = getClass().getResourceAsStream("/two-certs.pem").readAllBytes();
        // The "[[INLINE]]" prefix marks the rest as PEM text rather than a file path.
        Certificate[] inline = HttpUtils.parseCertificates("[[INLINE]]" + new String(pem, StandardCharsets.US_ASCII));
        assertEquals(2, inline.length);
        assertEquals("CN=one.test", ((X509Certificate) inline[0]).getSubjectX500Principal().getName());
        assertEquals("CN=two.test", ((X509Certificate) inline[1]).getSubjectX500Principal().getName());
        File file = File.createTempFile("cert", ".pem");
        Files.write(file.toPath(), pem);
        // Read from a file path, only the first of the two certificates comes back.
        assertArrayEquals(new Certificate[]{inline[0]}, HttpUtils.parseCertificates(file.getPath()));
    }

    @Test
    public void preferencesAndLibraryVersionComponent() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is there before getPreferences reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("k", "v").commit();
        assertEquals("v", HttpUtils.getPreferences(app).getString("k", null));
        // The component's type is LibraryVersion, and its factory returns the version string
        // passed in.
        com.google.firebase.components.Component<?> component = HttpUtils.buildComponent("zenlanex", "1.3.6");
        assertSame(com.google.firebase.platforminfo.LibraryVersion.class, component.type);
        assertEquals(1, component.kind);
        assertEquals("1.3.6", ((com.google.firebase.platforminfo.LibraryVersion) component.factory.create()).version());
    }

    @Test
    public void signsThroughABoundExternalProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh EC key pair per run; the stub signs with its private key.
        KeyPair keys = KeyPairGenerator.getInstance("EC").generateKeyPair();
        Intent bind = new Intent("de.blinkt.openvpn.api.ExternalCertificateProvider").setPackage("com.example.signer");
        // The shadow binds this action and package to the in-process stub service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.example.signer", "Signer"), new de.blinkt.openvpn.api.ExternalCertificateProvider.Stub() {
                    @Override
                    public byte[] getSignedData(String function, byte[] data) {
                        try {
                            Signature signature = Signature.getInstance("SHA256withECDSA");
                            signature.initSign(keys.getPrivate());
                            signature.update(data);
                            return signature.sign();
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
        // A null package is rejected with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> HttpUtils.bindRemote(app, null));
        byte[] data = "token".getBytes(StandardCharsets.UTF_8);
        // Runs on another thread because the service connection arrives through the main looper,
        // which this thread keeps idling.
        FutureTask<byte[]> call = new FutureTask<>(() -> HttpUtils.transactRemote(app, "com.example.signer", "sign", data));
        new Thread(call).start();
        // Idles the main looper every 10 ms until the call is done.
        while (!call.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Signature verify = Signature.getInstance("SHA256withECDSA");
        verify.initVerify(keys.getPublic());
        verify.update(data);
        // Verifying with the public key shows the data went through the stub unchanged.
        assertTrue(verify.verify(call.get()));
        // One unbound connection shows the call unbinds after use.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // Binding this action is now refused; the failure reaches get as a KeyChainException
        // wrapped in ExecutionException, with no looper idling needed.
        shadowOf(app).declareActionUnbindable("de.blinkt.openvpn.api.ExternalCertificateProvider");
        FutureTask<byte[]> refused = new FutureTask<>(() -> HttpUtils.transactRemote(app, "com.example.signer", "sign", data));
        new Thread(refused).start();
        assertTrue(assertThrows(java.util.concurrent.ExecutionException.class, refused::get).getCause() instanceof KeyChainException);
    }
}
