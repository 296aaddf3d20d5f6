/*
 * Stand-in for the public-IP lookup service that SystemInfoFragment asks through
 * CommonUtils.getPublicIp: a small HTTP server on loopback that answers every GET with the
 * caller's address as plain text, the way the real service answers with the address it sees.
 * The app is pointed at it by the setting PREFERENCE_PUBLIC_IP_HOST (see README).
 * Run: java stubs/publicip/PublicIpServer.java [port]
 */
package publicip;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class PublicIpServer {

    private final HttpServer server;

    /** Binds to 127.0.0.1; port 0 picks a free one (see {@link #getPort()}). */
    public PublicIpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRemoteAddress().getAddress().getHostAddress()
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public PublicIpServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PublicIpServer s = new PublicIpServer(args.length > 0 ? Integer.parseInt(args[0]) : 8095).start();
        System.out.println("Public-IP stand-in on 127.0.0.1:" + s.getPort());
    }
}
