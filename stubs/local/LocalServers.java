/*
 * Stand-in for the servers the app talks to, which can't be had here: its API mirrors, the geo
 * service, the speed-test host and the VPN servers of the server list. One program on loopback
 * (ports 80, 443 and 1194); every host name resolves here through stubs/local/hosts, given to
 * the JVM as -Djdk.net.hosts.file. Replies are computed from the request and the data files in
 * stubs/local/data; the API answers over TLS only, the geo service after a short delay (a
 * distant service), and the API hosts also serve its images/
 * (pictures for push messages) over either.
 * Settings (system properties, read on each request):
 *   localservers.failing     host names that answer 503
 *   localservers.unreadable  host names that answer 200 with text that is no JSON
 *   localservers.geo.address the address the geo table is looked up for, in place of the caller's
 */
package local;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServers {
    public static final String GEO_HOST = "tools.keycdn.com";
    public static final String SPEED_HOST = "ipv4.ikoula.testdebit.info";
    public static final int VPN_PORT = 1194;
    public static final int DOWNLOAD_SIZE = 1_000_000;
    /** The geo lookup is a distant third-party service: it answers after the app's own API hosts. */
    public static final int GEO_LATENCY_MS = 500;

    private static final String RUNNING = "localservers.running";
    private static HttpServer http;
    private static HttpsServer https;
    private static ServerSocket vpn;

    private LocalServers() {
    }

    /** Starts the servers once in this JVM; they end with it. */
    public static synchronized void start() throws Exception {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
        http.createContext("/", LocalServers::handle);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", LocalServers::handle);
        https.setExecutor(Executors.newCachedThreadPool()); // the API and geo hosts answer side by side, as separate hosts do
        https.start();
        vpn = new ServerSocket(VPN_PORT, 50, loopback);
        Thread acceptor = new Thread(LocalServers::acceptVpn, "local VPN server");
        acceptor.setDaemon(true);
        acceptor.start();
        System.setProperty(RUNNING, "true");
        Runtime.getRuntime().addShutdownHook(new Thread(LocalServers::stop));
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            try {
                vpn.close();
            } catch (IOException ignored) {
            }
            http = null;
            System.clearProperty(RUNNING);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Local servers on 127.0.0.1:80, 443 and " + VPN_PORT + "; Ctrl-C ends them.");
        Thread.currentThread().join();
    }

    /** A key pair for the geo and API hosts made now by keytool; its certificate goes into the trust store the JVM is told of. */
    private static SSLContext tls() throws Exception {
        Path dir = Files.createTempDirectory("localservers");
        String keys = dir.resolve("server.p12").toString();
        String cert = dir.resolve("server.crt").toString();
        String trust = System.getProperty("javax.net.ssl.trustStore", dir.resolve("trust.p12").toString());
        String trustPassword = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
        new File(trust).delete();
        new File(trust).getAbsoluteFile().getParentFile().mkdirs();
        StringBuilder names = new StringBuilder("san=dns:" + GEO_HOST);
        for (int i = 1; i <= 10; i++) {
            names.append(",dns:mirror").append(i).append(".example,dns:api").append(i).append(".voice-gateway.example");
        }
        // The certificate is self-signed, valid for 30 days and accepted only because this method
        // imports it into the trust store the JVM is pointed at, whereas the real geo service
        // presents a certificate from a public certificate authority.
        keytool("-genkeypair", "-alias", "geo", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=" + GEO_HOST, "-ext", names.toString(),
                "-keystore", keys, "-storetype", "PKCS12", "-storepass", "changeit");
        keytool("-exportcert", "-alias", "geo", "-keystore", keys, "-storepass", "changeit", "-file", cert);
        keytool("-importcert", "-noprompt", "-alias", "geo", "-file", cert, "-keystore", trust,
                "-storetype", "PKCS12", "-storepass", trustPassword);
        System.setProperty("javax.net.ssl.trustStore", trust);
        System.setProperty("javax.net.ssl.trustStorePassword", trustPassword);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (listed("localservers.failing", host)) {
                reply(exchange, 503, "text/plain", "mirror down");
            } else if (listed("localservers.unreadable", host)) {
                reply(exchange, 200, "text/html", "<html>maintenance</html>");
            } else if (host.equals(GEO_HOST)) {
                Thread.sleep(GEO_LATENCY_MS);
                reply(exchange, 200, "application/json", geo(exchange));
            } else if (host.equals(SPEED_HOST)) {
                speedTest(exchange);
            } else {
                api(exchange, host, body);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static boolean listed(String setting, String host) {
        return Arrays.asList(System.getProperty(setting, "").split(",")).contains(host);
    }

    private static void api(HttpExchange exchange, String host, byte[] body) throws IOException {
        boolean mirror = host.matches("mirror\\d+\\.example") || host.matches("api\\d+\\.voice-gateway\\.example");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        params.putAll(params(new String(body, StandardCharsets.UTF_8)));
        JsonObject result = new JsonObject();
        if (!mirror) {
            reply(exchange, 404, "text/plain", "unknown host " + host);
            return;
        } else if (path.startsWith("/api/") && !(exchange instanceof HttpsExchange)) {
            reply(exchange, 403, "text/plain", "the API answers over TLS only");
            return;
        } else if (path.matches("/images/[\\w.-]+\\.png")) {
            byte[] image = Files.readAllBytes(dataDir().resolve(path.substring(1)));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            return;
        } else if (path.equals("/api/server/list")) {
            JsonArray servers = new JsonArray();
            for (var element : data("servers.json").getAsJsonArray()) {
                JsonObject server = element.getAsJsonObject().deepCopy();
                String config = server.get("config").getAsString();
                server.addProperty("config", Base64.getEncoder().encodeToString(config.getBytes(StandardCharsets.UTF_8)));
                servers.add(server);
            }
            boolean known = "open_vpn".equals(params.get("vpn_type")) && params.get("mac_address") != null;
            result.addProperty("message", known && servers.size() > 0 ? "Server Found" : "No Server Found");
            result.add("servers", known ? servers : new JsonArray());
        } else if (path.equals("/api/blockApps/packages")) {
            JsonArray packages = new JsonArray();
            for (var name : data("packages.json").getAsJsonArray()) {
                JsonObject app = new JsonObject();
                app.add("packageName", name);
                packages.add(app);
            }
            result.add("packages", packages);
        } else if (path.equals("/api/user/durations")) {
            result.addProperty("message", "User not found");
            for (var element : data("accounts.json").getAsJsonArray()) {
                JsonObject account = element.getAsJsonObject();
                if (account.get("username").getAsString().equals(params.get("username"))) {
                    boolean match = account.get("password").getAsString().equals(params.get("password"));
                    result.addProperty("message", match ? "User Found" : "Wrong password");
                    if (match) {
                        result.add("expiry_date", account.get("expiry"));
                    }
                }
            }
        } else {
            reply(exchange, 404, "text/plain", "no such path " + path);
            return;
        }
        reply(exchange, 200, "application/json", new Gson().toJson(result));
    }

    private static String geo(HttpExchange exchange) throws IOException {
        // The query string is not read here, so a host named in it is ignored and the table is
        // looked up for the setting or the caller's address, unlike the real geo service, which
        // looks up the host given in its query.
        String address = System.getProperty("localservers.geo.address",
                exchange.getRemoteAddress().getAddress().getHostAddress());
        JsonObject table = data("geo.json").getAsJsonObject();
        JsonObject geo = table.has(address) ? table.getAsJsonObject(address).deepCopy() : new JsonObject();
        if (!table.has(address)) {
            geo.addProperty("country_name", "Unknown");
            geo.addProperty("isp", "Unknown");
            geo.addProperty("asn", 0);
        }
        geo.addProperty("ip", address);
        geo.addProperty("host", address);
        JsonObject data = new JsonObject();
        data.add("geo", geo);
        JsonObject result = new JsonObject();
        result.addProperty("status", "success");
        result.add("data", data);
        return new Gson().toJson(result);
    }

    private static void speedTest(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().equals("/1M.iso")) {
            byte[] file = new byte[DOWNLOAD_SIZE];
            for (int i = 0; i < file.length; i++) {
                file[i] = (byte) (i % 251);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, file.length);
            exchange.getResponseBody().write(file);
        } else if (exchange.getRequestMethod().equals("POST")) {
            reply(exchange, 200, "text/plain", "ok");
        } else {
            reply(exchange, 404, "text/plain", "no such file");
        }
    }

    private static void acceptVpn() {
        while (!vpn.isClosed()) {
            try {
                Socket client = vpn.accept();
                Thread echo = new Thread(() -> {
                    try (client; InputStream in = client.getInputStream(); OutputStream out = client.getOutputStream()) {
                        // The VPN port sends every byte straight back over plain TCP, unlike an
                        // OpenVPN server, which answers with its own protocol handshake and relays
                        // tunnelled traffic.
                        in.transferTo(out);
                    } catch (IOException ignored) {
                    }
                }, "local VPN connection");
                echo.setDaemon(true);
                echo.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static Path dataDir() {
        return Path.of(System.getProperty("localservers.data", "stubs/local/data"));
    }

    private static com.google.gson.JsonElement data(String name) throws IOException {
        return JsonParser.parseString(Files.readString(dataDir().resolve(name)));
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
