/*
 * Static helpers for precondition checks, null-safe equality and hashing, URI resolution and
 * rewriting, HTTP status, method and parameter lookups, and Android tasks such as finding local
 * addresses, proxies, certificates and preferences. Each precondition helper throws its own
 * exception type. The URI and HttpParams helpers null-check through requireNonNullMessage, so a
 * null input fails with an IllegalArgumentException that names the argument. transactRemote
 * depends on bindRemote, which waits on a one-slot queue until an external certificate provider
 * service connects, so both must run off the main thread. Apart from its public static fields, the
 * class holds no state.
 */
package app.net.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Looper;
import android.os.RemoteException;
import android.security.KeyChainException;
import android.text.TextUtils;
import android.view.animation.Animation;

import com.google.firebase.components.Component;
import com.google.firebase.components.InstanceFactory;
import com.google.firebase.platforminfo.AutoValue_LibraryVersion;
import com.google.firebase.platforminfo.LibraryVersion;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.api.ExternalCertificateProvider;
import de.blinkt.openvpn.core.CIDRIP;
import de.blinkt.openvpn.core.ExternalAuthProviderConnection;
import de.blinkt.openvpn.core.ExternalProviderServiceConnection;
import de.blinkt.openvpn.core.NativeUtils;
import de.blinkt.openvpn.core.VpnStatus;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.ProtocolVersion;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.utils.URIBuilder;
import cz.msebera.android.httpclient.params.HttpParams;

import okhttp3.HttpUrl;


import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

public class HttpUtils {

    public static Animation outAnimation;
    public static Animation inAnimation;

    public static int defaultPort;
    public static int defaultTimeout;

    /**
     * Throws AssertionError directly instead of using the assert keyword, so the check still runs
     * when JVM assertions are disabled.
     */
    public static void checkAssertion(boolean assertion, String failureMessage) {
        if (!assertion) {
            AssertionError failure = new AssertionError(failureMessage);
            throw failure;
        }
    }

    /**
     * Fails with IllegalArgumentException; checkState below makes the same test but throws
     * IllegalStateException.
     */
    public static void checkArgument(boolean fact, String message) {
        if (!fact) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkState(boolean fact, String message) {
        if (!fact) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Appends " should not be null!" to msg, so the name "Host" yields the message "Host should
     * not be null!".
     */
    public static <T> T requireNonNullWithMessage(T reference, String msg) {
    	if (reference == null) {
    		throw new IllegalArgumentException(msg + " should not be null!");
        }
    	return reference;
    }
    
    public static void checkArgumentSimple(boolean expression) {
    	if (!expression) {
    		throw new IllegalArgumentException();
        }
    }

    /**
     * Unlike the message-taking variants around them, this method and requireNonNullOrThrow throw
     * NullPointerException rather than IllegalArgumentException.
     */
    public static <T> T requireNonNullSimple(T reference) {
    	if (reference == null) throw new NullPointerException();
        return reference;
    }
    
    public static <T> T requireNonNullOrThrow(T reference, String errorMessage) {
        if (reference == null) throw new NullPointerException(errorMessage);
        return reference;
    }

    /**
     * The URI and HttpParams helpers in this class use this check, so a null passed as "URI" fails
     * with "URI may not be null".
     */
    public static <T> T requireNonNullMessage(T reference, String errorMessage) {
    	
    	if (reference == null)
    		throw new IllegalArgumentException(errorMessage + " may not be null");
    	
        return reference;
    }

    /**
     * Unlike the require methods it returns nothing, and it reports the null as
     * IllegalStateException with " is null" appended.
     */
    public static void ensureNotNull(Object reference, String errorMessage) {
        if (reference == null) {
            throw new IllegalStateException(errorMessage + " is null");
        } 
    }

    /**
     * Calls the public clone method by reflection, because Object.clone is protected and can't be
     * called through a type variable. Null comes back as null, and an object that is not Cloneable
     * fails with CloneNotSupportedException.
     */
    public static <T> T cloneObject(T obj) throws CloneNotSupportedException {
    	
        if (obj == null) {
            return null;
        } else if (obj instanceof Cloneable) {
            Class<?> clazz = obj.getClass();
            Method method;
            try {
                method = clazz.getMethod("clone", new Class[0]);
            } 
            catch (NoSuchMethodException nsmx) {
                // A Cloneable class without a public clone method ends up here as
                // NoSuchMethodError.
                NoSuchMethodError error = new NoSuchMethodError(nsmx
                        .getMessage());
                throw error;
            }
            try {
                @SuppressWarnings("unchecked")
                T cloned = (T)method.invoke(obj, new Object[0]);
                return cloned;
            } 
            catch (InvocationTargetException itx) {
                // Reflection wraps whatever clone throws. The cause is unwrapped so that
                // CloneNotSupportedException stays a checked exception, and any other cause is
                // wrapped in Error.
                Throwable cause = itx.getCause();
                if (cause instanceof CloneNotSupportedException) {
                    throw (CloneNotSupportedException) cause;
                }
                throw new Error("Unexpected exception", cause);
            } 
            catch (IllegalAccessException iax) {
                IllegalAccessError error = new IllegalAccessError(iax
                        .getMessage());
                throw error;
            }
        } 
        else {
            throw new CloneNotSupportedException();
        }
    }

    /**
     * Two nulls are equal. Otherwise obj1's equals decides, including the case where obj2 is null.
     */
    public static boolean objectEquals(Object obj1, Object obj2) {
        if (obj1 == null) {
            return obj2 == null;
        }
        return obj1.equals(obj2);
    }

    /**
     * Checks length first, then compares element by element with objectEquals, so {null, "a"}
     * equals {null, "a"} but not {"a", null}. Two null arrays are equal.
     */
    public static boolean arraysEqual(Object[] a1, Object[] a2) {
        if (a1 == null) {
            // if a2 isnt null, it cant be equal
            return a2 == null;
        } 
        else if (a2 == null || a1.length != a2.length) {
            return false;
        }
        for (int i = 0; i < a1.length; i++) {
            if (!objectEquals(a1[i], a2[i]))
                return false;
        }
        return true;
    }

    /**
     * Performs one step of a 37-based rolling hash: with hash 17 and obj "a", the result is 17*37
     * + 97 = 726. A null contributes 0, and the multiplication wraps silently on overflow.
     */
    public static int combineHash(int hash, Object obj) {
        int objHash = obj != null ? obj.hashCode() : 0;
        return hash * 37 + objHash;
    }

    /**
     * Rejects zero as well as negatives, while requireNonNegative below accepts zero.
     */
    public static int requirePositive(final int value, final String name) {
    	if (value <= 0) {
    		throw new IllegalArgumentException(name + " may not be negative or zero");
        }
        return value;
    }

    public static int requireNonNegative(final int value, final String name) {
    	if (value < 0) {
    		throw new IllegalArgumentException(name + " may not be negative");
        }
        return value;
    }

    /**
     * The long counterpart of requireNonNegative, for values beyond int range.
     */
    public static long requireNonNegativeLong(final long value, final String name) {
    	if (value < 0) {
    		throw new IllegalArgumentException(name + " may not be negative");
        }
        return value;
    }

    /**
     * Null, "" and whitespace-only text such as " \t\n" are all blank. The scan stops at the first
     * non-whitespace character.
     */
    public static boolean isBlank(final CharSequence charseq) {
        if (null == charseq)
            return true;
        
        final int length = charseq.length();
        for (int ix = 0; ix < length; ++ix) {
            if (!Character.isWhitespace(charseq.charAt(ix))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike isBlank, whitespace-only text such as " " is not empty; only null or length zero
     * counts.
     */
    public static boolean isEmpty(final CharSequence charseq) {
    	if (null == charseq) {
            return true;
        }
    	return charseq.length() == 0;
    }

    /**
     * Null is reported separately from blank, so the message says which check failed. The same
     * object is returned for chaining.
     */
    public static <T extends CharSequence> T requireNotBlank(final T buf, final String name) {
    	if (buf == null) {
    		throw new IllegalArgumentException(name + " may not be null");
        }
    	if (isBlank(buf)) {
    		throw new IllegalArgumentException(name + " may not be blank");
    	}
        return buf;
    }

    /**
     * Null and empty collections fail with distinct messages, and the collection itself is
     * returned unchanged.
     */
    public static <E, T extends Collection<E>> T requireNotEmpty(final T collection, final String name) {
    	if (collection == null) {
    		throw new IllegalArgumentException(name + " may not be null");
        }
    	if (collection.isEmpty()) {
    		throw new IllegalArgumentException(name + " may not be empty");
    	}
        return collection;
    }

    /**
     * Resolves reference against baseURI, handling query-only and empty references by hand before
     * it delegates to URI.resolve. It then normalizes any hierarchical result that has an
     * authority. Both arguments must be non-null.
     */
    public static URI resolve(final URI baseURI, final URI reference) {
        requireNonNullMessage(baseURI, "Base URI");
        requireNonNullMessage(reference, "Reference URI");
        final String s = reference.toString();
        if (s.startsWith("?")) {
            // a query-only reference replaces the query of the base
            String baseUri = baseURI.toString();
            if (baseUri.indexOf('?') > -1) {
                baseUri = baseUri.substring(0, baseUri.indexOf('?'));
            }
            return URI.create(baseUri + reference.toString());
        }
        final boolean emptyReference = s.length() == 0;
        // an empty reference is resolved as "#" and the marker is cut off again
        URI resolved = baseURI.resolve(emptyReference ? URI.create("#") : reference);
        if (emptyReference) {
            final String resolvedString = resolved.toString();
            resolved = URI.create(resolvedString.substring(0, resolvedString.indexOf('#')));
        }
        // Only hierarchical URIs with an authority are normalized; opaque and authority-less
        // results are returned as resolved. A non-absolute result here means the base was
        // relative, which is rejected.
        if (!resolved.isOpaque() && resolved.getAuthority() != null) {
            checkArgument(resolved.isAbsolute(), "Base URI must be absolute");
            final String path = resolved.getPath() == null ? "" : resolved.getPath();
            final String[] inputSegments = path.split("/");
            final Stack<String> outputSegments = new Stack<>();
            // Rebuilds the segments on a stack. Empty and "." segments are dropped, and ".." pops
            // the previous segment but is ignored at the root, so "/a/./b/../c" becomes "/a/c" and
            // "/../x" becomes "/x".
            for (final String inputSegment : inputSegments) {
                if (inputSegment.length() != 0 && !".".equals(inputSegment)) {
                    if ("..".equals(inputSegment)) {
                        if (!outputSegments.isEmpty()) {
                            outputSegments.pop();
                        }
                    } else {
                        outputSegments.push(inputSegment);
                    }
                }
            }
            final StringBuilder outputBuffer = new StringBuilder();
            for (final String outputSegment : outputSegments) {
                outputBuffer.append('/');
                outputBuffer.append(outputSegment);
            }
            // A trailing slash is kept, so "/a/b/" stays "/a/b/". An empty path also passes this
            // test (-1 equals -1) and becomes "/".
            if (path.lastIndexOf('/') == path.length() - 1) {
                outputBuffer.append('/');
            }
            try {
                // Lower-cases with Locale.ENGLISH so the result does not depend on the device
                // locale. The authority includes any user info and port.
                final String scheme = resolved.getScheme().toLowerCase(Locale.ENGLISH);
                final String authority = resolved.getAuthority().toLowerCase(Locale.ENGLISH);
                // The constructor quotes illegal characters in the decoded path. Query and
                // fragment are then appended in raw form, so their existing escapes are kept as
                // they are.
                final URI normalized = new URI(scheme, authority, outputBuffer.toString(), null, null);
                if (resolved.getQuery() == null && resolved.getFragment() == null) {
                    resolved = normalized;
                } else {
                    final StringBuilder normalizedBuffer = new StringBuilder(normalized.toASCIIString());
                    if (resolved.getQuery() != null) {
                        normalizedBuffer.append('?');
                        normalizedBuffer.append(resolved.getRawQuery());
                    }
                    if (resolved.getFragment() != null) {
                        normalizedBuffer.append('#');
                        normalizedBuffer.append(resolved.getRawFragment());
                    }
                    resolved = URI.create(normalizedBuffer.toString());
                }
            } catch (final URISyntaxException ex) {
                // Reports a URISyntaxException from the rebuild as IllegalArgumentException, so
                // the method throws no checked exception.
                throw new IllegalArgumentException(ex);
            }
        }
        return resolved;
    }

    public static URI normalizeUri(final URI uri) throws URISyntaxException {
    	
    	requireNonNullMessage(uri, "URI");
        if (uri.isOpaque()) {
            return uri;
        }
        
        URIBuilder builder = new URIBuilder(uri);
        
        if (builder.getUserInfo() != null) {
            builder.setUserInfo(null);
        }
        
        if (isEmpty(builder.getPath())) {
            builder.setPath("/");
        }
        if (builder.getHost() != null) {
            builder.setHost(builder.getHost().toLowerCase(Locale.ENGLISH));
        }
        builder.setFragment(null);
        
        return builder.build();
    }

    public static URI rewriteUri(
            final URI uri,
           HttpHost target,
            final boolean dropFragment) throws URISyntaxException {
    	
        requireNonNullMessage(uri,  "URI");
        if (uri.isOpaque()) {
            return uri;
        }
        URIBuilder uribuilder = new URIBuilder(uri);
        
        if (target != null) {
        	uribuilder.setScheme(target.getSchemeName());
        	uribuilder.setHost(target.getHostName());
            int port = target.getPort();
            // Any negative port becomes -1, which the builder treats as no explicit port.
            if (port < 0)
                port = -1;
        	uribuilder.setPort(port);
        } else {
        	uribuilder.setScheme(null);
        	uribuilder.setHost(null);
        	uribuilder.setPort(-1);
        }
        
        if (dropFragment) {
        	uribuilder.setFragment(null);
        }
        
        if (isEmpty(uribuilder.getPath())) {
        	uribuilder.setPath("/");
        }
        
        return uribuilder.build();
    }
 
    /**
     * Codes 200 through 299 count as success, so 204 passes and 304 does not.
     */
    public static boolean isSuccess(int code) {
		return !(code < 200 || code >= 300);
	}

    /**
     * Codes 100 through 199 are informational.
     */
    public static boolean isInformational(int code) {
		return !(code < 100 || code >= 200); 
	}
    
    /**
     * Defaults to true when "http.connection.stalecheck" is unset.
     */
    public static boolean isStaleCheckEnabled(final HttpParams params) {
        requireNonNullMessage(params, "HTTP parameters");
        return params.getBooleanParameter("http.connection.stalecheck", true);
    }

    /**
     * Excludes only the exact upper-case "GET" and "HEAD"; any other string, including "get",
     * allows a body. A null method throws NullPointerException.
     */
    public static boolean allowsBody(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }
    
    /**
     * Joins the already-encoded path and query into a request target such as "/a%20b?x=1". Without
     * a query, only the path is returned.
     */
    public static String toRequestTarget(HttpUrl request) {

    	String path = request.encodedPath();
    	String query = request.encodedQuery();
    	if (query != null) {
    		return path + "?" + query;
    	}
    	return path;
	}
    
    /**
     * Returns null for a null or relative URI, or when no non-blank host can be found. When URI
     * parsing leaves the host null, as it does for authorities that can't be parsed as a server,
     * the host is recovered from the raw authority text.
     */
    public static HttpHost toHttpHost(URI uri) {
		if (uri == null) {
			return null;
		}
		if (uri.isAbsolute()) {
			int port = uri.getPort();
			String host = uri.getHost();
			if (host == null) {
				// no parsed host: take it from the authority, dropping user info and port
				host = uri.getAuthority();
				if (host != null) {
					// Keeps everything after the first '@'; an authority that ends in '@' leaves
					// no host.
					int ix = host.indexOf('@');
					if (ix >= 0) {
						if (host.length() > ix + 1) {
							host = host.substring(ix + 1);
						} else {
							host = null;
						}
					}
				}
				if (host != null) {
					int colon = host.indexOf(':');
					if (colon >= 0) {
						// Reads the port from the digits right after the first colon, stopping at
						// the first non-digit, so "my_host:8080x" gives host "my_host" and port
						// 8080. With no digits, or too many for an int, the port stays as
						// URI.getPort returned it.
						int i = colon + 1;
						int digit = 0;
						while (i < host.length()) {
							char ch = host.charAt(i);
							if (Character.isDigit(ch)) {
								digit++;
							} else {
								break;
							}
							i++;
						}
						if (digit > 0) {
							try {
								String body = host.substring(colon + 1, colon
										+ 1 + digit);
								port = Integer.parseInt(body);
							} catch (final NumberFormatException nfx) {
							}
						}
						host = host.substring(0, colon);
					}
				}
			}
			String scheme = uri.getScheme();
			if (!isBlank(host)) {
				return new HttpHost(host, port, scheme);
			}
		}
		return null;
	}
    
    /**
     * Binds to the provider named by alias, asks it for signed data, and closes the connection on
     * both the success and the failure path. Binding blocks, so bindRemote rejects calls made on
     * the main thread.
     */
    public static byte[] transactRemote(Context context, String alias, String function, byte[] data) throws KeyChainException, InterruptedException {

    	try {
			ExternalAuthProviderConnection client = bindRemote(context.getApplicationContext(), alias);
			
			byte[] response;
			try {
				response = client.service.getSignedData(function, data);
			} catch (final Throwable tx1) {
				try {
					client.close();
				} catch (final Throwable tx2) {
				}
				throw tx1;
			}
			
			client.close();
			return response;

		} catch (RemoteException e) {
			KeyChainException keyChainException = new KeyChainException(e);
			throw keyChainException;
		}

	}

    /**
     * Binds to the external certificate provider service in package alias and waits without a
     * timeout for it to connect; an interrupt ends the wait with InterruptedException. The
     * main-thread check comes first because service connection callbacks arrive on the main
     * thread, so waiting there would never return.
     */
    public static ExternalAuthProviderConnection bindRemote(Context mContext, String alias) throws KeyChainException,InterruptedException {
        if (Looper.myLooper() == mContext.getMainLooper()) {
            throw new IllegalStateException(
                    "calling this from your main thread can lead to deadlock");
        }

        // The one-slot queue hands the bound interface from the connection callback over to this
        // thread.
        LinkedBlockingQueue<ExternalCertificateProvider> q = new LinkedBlockingQueue<>(
                1);
        ExternalProviderServiceConnection con = new ExternalProviderServiceConnection(q);
        Intent i = new Intent("de.blinkt.openvpn.api.ExternalCertificateProvider");
        i.setPackage(alias);
        // bindService returns false when no matching service in that package can be bound, and
        // that case is reported as KeyChainException.
        if (!mContext.bindService(i, con, Context.BIND_AUTO_CREATE)) {
            throw new KeyChainException("could not bind to external authticator app: " + alias);
        }

        // blocks until the service connection delivers the bound interface
        ExternalCertificateProvider service = q.take();
        return new ExternalAuthProviderConnection(mContext, con, service);
    }

	/**
	 * Builds a component typed as LibraryVersion, whose factory is an InstanceFactory holding one
	 * LibraryVersion made from coll and key.
	 */
	public static Component<?> buildComponent(String coll, String key){
		AutoValue_LibraryVersion info = new AutoValue_LibraryVersion(coll, key);
		Component.Builder<LibraryVersion> builder = Component.builder(LibraryVersion.class);
		builder.kind = 1;
		builder.factory(new InstanceFactory(info));
		return builder.build();
	}


	/**
	 * Picks the unit from the base-1024 logarithm and prints at most one decimal, with separators
	 * that follow the default locale. For 1536, log1024 is about 1.06, so the unit is KB and
	 * 1536/1024 gives "1.5 KB"; 1023 stays "1,023 B". Zero and negative sizes yield "0".
	 */
	public static String formatByteSize(long byteSize) {
		if (byteSize <= 0) return "0";
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		int counter = (int) (Math.log10(byteSize) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(byteSize / Math.pow(1024, counter)) + " " + units[counter];
	}

	public static Vector<String> getLocalAddresses(Context context, boolean ipv6) {
		Vector<String> addresses = new Vector<String>();
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(Build.VERSION.SDK_INT >= 21) {
			for (Network network : connectivityManager.getAllNetworks()) {
				connectivityManager.getNetworkInfo(network);
				LinkProperties prop = connectivityManager.getLinkProperties(network);
				NetworkCapabilities networkCapabilities=connectivityManager.getNetworkCapabilities(network);
				if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
					// Ignore VPN networks
					continue;
				if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
					// Ignore mobile networks
					continue;
				// LinkAddress.toString already gives the address with its prefix length, which
				// matches the form built in the older branch.
				for (LinkAddress laddr : prop.getLinkAddresses()) {
					if ((laddr.getAddress() instanceof Inet4Address && !ipv6) ||
							(laddr.getAddress() instanceof Inet6Address && ipv6))
						addresses.add(laddr.toString());
				}
			}
		} else {
			if (ipv6)
				// IPv6 addresses are only collected on API 21 and later
				return addresses;

			// The native list is flat, with three strings per interface (name, address, netmask),
			// so the loop steps by 3.
			String[] ifconfig = NativeUtils.getIfconfig();
			for (int i = 0; i < ifconfig.length; i += 3) {
				String name = ifconfig[i];
				String ip = ifconfig[i + 1];
				String netmask = ifconfig[i + 2];
				// Skip loopback, tun and mobile data interfaces
				if (name != null && !name.equals("lo") && !name.startsWith("tun") && !name.startsWith("rmnet")) {
					if (ip != null && netmask != null) {
						// address is something like 172.22.0.23/24

						addresses.add(ip + "/" + CIDRIP.calculateLenFromMask(netmask));

					} else {

						// When an address or netmask is missing, the whole flattened list is
						// logged and that interface is skipped.
						VpnStatus.logInfo("Local routes are broken?! (Report to author) " + TextUtils.join("|", ifconfig));
					}
				}
			}
		}
		return addresses;
	}


	/**
	 * Returns the first proxy that has a socket address, so DIRECT entries, which have none, are
	 * skipped; null means connect directly. Setting useSystemProxies changes a JVM-wide property
	 * so that the default selector reads system proxy settings.
	 */
	public static Proxy selectProxy(URL url) throws URISyntaxException {

		System.setProperty("java.net.useSystemProxies", "true");

		List<Proxy> mUpdatedProxyList;

		ProxySelector defaultProxySelector;
		defaultProxySelector = ProxySelector.getDefault();
		URI t;
		t = url.toURI();
		mUpdatedProxyList = defaultProxySelector.select(t);
		if (mUpdatedProxyList != null)
			// iterate proxy IPs and use first valid as proxy
			for (Proxy chosenProxy : mUpdatedProxyList) {
				SocketAddress addr = chosenProxy.address();
				if (addr != null)
					return chosenProxy;

			}

		return null;
	}


	/**
	 * Matches the interface name case-insensitively and formats its hardware address as upper-case
	 * hex pairs, so bytes 0x0a, 0xff give "0A:FF". Returns null when no interface matches, when it
	 * has no hardware address, or on any exception.
	 */
	public static String getMacAddress(String interfaceName) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
				byte[] mac = intf.getHardwareAddress();
				if (mac == null) return null;
				StringBuilder buf = new StringBuilder();
				for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
				// Removes the colon left after the last byte; an empty address gives "".
				if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
				return buf.toString();
			}
		} catch (Exception ignored) { } // for now eat exceptions
		return null;
	}


	/**
	 * Only the exact upper-case names POST, PATCH, PUT, DELETE and MOVE count. allowsBody is
	 * broader, so OPTIONS allows a body there but is not entity-enclosing here.
	 */
	public static boolean isEntityEnclosingMethod(final String method) {
		if (method.equals("POST")) return true;
		if (method.equals("PATCH")) return true;
		if (method.equals("PUT")) return true;
		if (method.equals("DELETE")) return true;
		if (method.equals("MOVE")) return true;

		return false;
	}

    /**
     * Falls back to the connect timeout when "http.conn-manager.timeout" is unset. A stored value
     * must be a Long, or the cast fails.
     */
    public static long getConnectionManagerTimeout(HttpParams params) {
        requireNonNullMessage(params, "HTTP parameters");
        Long timeout = (Long)params.getParameter("http.conn-manager.timeout");
        return timeout != null ? timeout.longValue() : getConnectTimeout(params);
    }

    /**
     * Both the connect and the socket timeout default to 0 when unset.
     */
    public static int getConnectTimeout(HttpParams params) {
        requireNonNullMessage(params, "HTTP parameters");
        return params.getIntParameter("http.connection.timeout", 0);
    }

    public static int getSocketTimeout(HttpParams params) {
        requireNonNullMessage(params, "HTTP parameters");
        return params.getIntParameter("http.socket.timeout", 0);
    }

    /**
     * Defaults to HTTP/1.1 when unset; a stored value of another type fails the cast.
     */
    public static ProtocolVersion getProtocolVersion(HttpParams params) {
        requireNonNullMessage(params, "HTTP parameters");
        Object param = params.getParameter("http.protocol.version");
        return param == null?HttpVersion.HTTP_1_1:(ProtocolVersion)param;
    }

	/**
	 * Copies HttpParams settings into a RequestConfig one key at a time, using the same defaults
	 * as the getters above where they overlap. A null params throws NullPointerException at the
	 * first read instead of those getters' IllegalArgumentException.
	 */
	public static RequestConfig createRequestConfig(HttpParams params) {
    	RequestConfig.Builder builder = RequestConfig.custom();
        builder.setSocketTimeout(params.getIntParameter("http.socket.timeout", 0));
        builder.setStaleConnectionCheckEnabled(params.getBooleanParameter("http.connection.stalecheck", true));
        builder.setConnectTimeout(params.getIntParameter("http.connection.timeout", 0));
        builder.setExpectContinueEnabled(params.getBooleanParameter("http.protocol.expect-continue", false));
        builder.setProxy((HttpHost)params.getParameter("http.route.default-proxy"));
        builder.setLocalAddress((InetAddress)params.getParameter("http.route.local-address"));
        builder.setProxyPreferredAuthSchemes((Collection)params.getParameter("http.auth.proxy-scheme-pref"));
        builder.setTargetPreferredAuthSchemes((Collection)params.getParameter("http.auth.target-scheme-pref"));
        builder.setAuthenticationEnabled(params.getBooleanParameter("http.protocol.handle-authentication", true));
        builder.setCircularRedirectsAllowed(params.getBooleanParameter("http.protocol.allow-circular-redirects", false));
        // Reads the value as a long and narrows it to int, so values above Integer.MAX_VALUE wrap.
        builder.setConnectionRequestTimeout((int)params.getLongParameter("http.conn-manager.timeout", 0L));
        builder.setCookieSpec((String)params.getParameter("http.protocol.cookie-policy"));
        builder.setMaxRedirects(params.getIntParameter("http.protocol.max-redirects", 50));
        builder.setRedirectsEnabled(params.getBooleanParameter("http.protocol.handle-redirects", true));
        // The stored flag rejects relative redirects, so it is inverted for the builder's allow
        // setting; when unset, relative redirects are allowed.
        builder.setRelativeRedirectsAllowed(!params.getBooleanParameter("http.protocol.reject-relative-redirect", false));
        return builder.build();
    }

    /**
     * Falls back to the name of Consts.ASCII when no element charset is set.
     */
    public static String getElementCharset(HttpParams params) {
        requireNonNullMessage(params, "HTTP parameters");
        String charset = (String)params.getParameter("http.protocol.element-charset");
        return charset == null?Consts.ASCII.name():charset;
    }


	/**
	 * Inline PEM text, as recognised by VpnProfile.isEmbedded, may hold several certificates, and
	 * each one is parsed. Otherwise certFile is a path, and only the first certificate in that
	 * file is read.
	 */
	public static Certificate[] parseCertificates(final String certFile) throws CertificateException, FileNotFoundException
	{
		final Vector<Certificate> certs = new Vector<>();
		final CertificateFactory cf = CertificateFactory.getInstance("X.509");
		if (VpnProfile.isEmbedded(certFile)) {

			// inline PEM data: parse every certificate block in turn
			int pos = certFile.indexOf("-----BEGIN CERTIFICATE-----");
			do {
				// Without any BEGIN marker, indexOf returns -1 and parsing starts at offset 0.
				pos = Math.max(0, pos);
				certs.add(cf.generateCertificate(new ByteArrayInputStream(certFile.substring(pos).getBytes())));
				// Searches again from one past the current marker, and the loop ends when none is
				// found. Each substring runs to the end of the text, but the factory reads only
				// its first certificate.
				pos = certFile.indexOf("-----BEGIN CERTIFICATE-----", pos + 1);
			} while (pos > 0);

			return certs.toArray(new Certificate[certs.size()]);

		} else {
			final Certificate cs = cf.generateCertificate(new FileInputStream(certFile));
			final Certificate[] ret = {cs};
			return ret;
		}
	}


	/**
	 * Uses the package name plus "_preferences", the file name Android uses for default shared
	 * preferences, opened in multi-process mode.
	 */
	public static SharedPreferences getPreferences(Context context){
		return context.getSharedPreferences( context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
	}

}
