/*
 * Stand-in for the account server, which can't be had here. It reads its accounts and servers from
 * a data file (stubs/accounts.txt) and answers over plain http on this machine:
 *   /settings                 the server list, authURL and expireURL, as JSON
 *   /auth?username&password   {"auth":"correct","server":...} or {"auth":"<why not>"}
 *   /expire?username          the account's expiry date, as plain text
 * It also stands in for the VPN servers: every server's ip is its own VPN endpoint, a TCP port that
 * echoes what the tunnel sends, and that can be stopped and started again.
 */
package account;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    /** The name under which this machine is reached; the system property "stub.host" changes it. */
    public static final String HOST = System.getProperty("stub.host", "localhost");

    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, String[]> servers = new LinkedHashMap<>();
    private final HttpServer http;
    private final Set<Socket> tunnels = ConcurrentHashMap.newKeySet();
    private volatile ServerSocket vpnEndpoint;
    private Thread acceptor;
    private final int vpnPort;

    /**
     * Port 0 takes a free port below the system's range for outgoing connections, so that no
     * connection takes it while the VPN endpoint is down.
     */
    public AccountServer(Path data, int httpPort, int vpnPort) throws IOException {
        for (String line : Files.readAllLines(data)) {
            String[] fields = line.split(" \\| ");
            if (fields[0].equals("account")) {
                accounts.put(fields[1], fields);
            } else if (fields[0].equals("server")) {
                servers.put(fields[1], fields);
            }
        }
        this.vpnPort = vpnPort == 0 ? freePort() : vpnPort;
        http = HttpServer.create(new InetSocketAddress(HOST, httpPort == 0 ? freePort() : httpPort), 0);
        http.createContext("/settings", exchange -> reply(exchange, "application/json", settings()));
        http.createContext("/auth", exchange -> reply(exchange, "application/json", auth(query(exchange))));
        http.createContext("/expire", exchange -> {
            String[] account = accounts.get(query(exchange).get("username"));
            reply(exchange, "text/plain", account == null ? null : account[3]);
        });
    }

    public void start() throws IOException {
        http.start();
        startVpnEndpoint();
    }

    public void stop() {
        http.stop(0);
        stopVpnEndpoint();
    }

    public String settingsUrl() {
        return baseUrl() + "/settings";
    }

    private String baseUrl() {
        return "http://" + HOST + ":" + http.getAddress().getPort();
    }

    private String vpnAddress() {
        return HOST + ":" + vpnPort;
    }

    private String settings() {
        StringBuilder list = new StringBuilder();
        for (String[] server : servers.values()) {
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":").append(server[1])
                    .append(",\"ip\":").append(json(vpnAddress()))
                    .append(",\"location\":").append(json(server[2]))
                    .append(",\"icon\":").append(json(server[3]))
                    .append(",\"country\":").append(json(server[4]))
                    .append(",\"hostIP\":").append(json(HOST)).append("}");
        }
        return "{\"servers\":[" + list + "],\"authURL\":" + json(baseUrl() + "/auth")
                + ",\"expireURL\":" + json(baseUrl() + "/expire") + "}";
    }

    private String auth(Map<String, String> query) {
        String[] account = accounts.get(query.get("username"));
        if (account == null || !account[2].equals(query.get("password"))) {
            return "{\"auth\":\"Wrong username or password\"}";
        }
        return "{\"auth\":\"correct\",\"server\":" + json(vpnAddress()) + "}";
    }

    /** Opens the VPN endpoint: each connection gets back what it sends. */
    public synchronized void startVpnEndpoint() throws IOException {
        ServerSocket endpoint = new ServerSocket();
        endpoint.setReuseAddress(true);
        endpoint.bind(new InetSocketAddress(HOST, vpnPort));
        vpnEndpoint = endpoint;
        acceptor = new Thread(() -> {
            while (!endpoint.isClosed()) {
                try {
                    Socket tunnel = endpoint.accept();
                    tunnels.add(tunnel);
                    new Thread(() -> echo(tunnel), "vpn-endpoint").start();
                } catch (IOException e) {
                    // closed by stopVpnEndpoint()
                }
            }
        }, "vpn-endpoint");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Closes the VPN endpoint and every tunnel connected to it, as a server that goes down. */
    public synchronized void stopVpnEndpoint() {
        try {
            vpnEndpoint.close();
            for (Socket tunnel : tunnels) {
                tunnel.close();
            }
            // The port is free once the thread blocked in accept() has left it.
            acceptor.join();
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private void echo(Socket tunnel) {
        byte[] buffer = new byte[4096];
        try (Socket socket = tunnel; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            for (int read; (read = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException ignored) {
        } finally {
            tunnels.remove(tunnel);
        }
    }

    private static int freePort() throws IOException {
        for (int port = 20000 + new Random().nextInt(10000); ; port++) {
            try (ServerSocket probe = new ServerSocket(port, 1, InetAddress.getByName(HOST))) {
                return port;
            } catch (BindException e) {
                // taken: try the next one
            }
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String json(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
