/*
 * Stand-in for the web servers the app calls: Google's Places text search and Directions
 * (HTTPS, with a certificate for localhost kept beside this file in localhost.p12) and the
 * map download site (HTTP). Each answer is computed from the request and the data files
 * kept in this folder. start() points the app's server settings (the system properties
 * navi.googleapis.url and navi.mapserver.url) at these local servers.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServers {
    private static HttpServer googleServer;
    private static HttpServer mapServer;

    private LocalServers() {
    }

    /** Starts both servers once and points the app's settings at them. */
    public static synchronized void start() throws Exception {
        if (googleServer != null) {
            return;
        }
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        googleServer = HttpServer.create(loopback, 0);
        // Only the XML text search and the JSON directions are served; any other Google path, such
        // as the JSON text search, gets 404 from the HttpServer.
        googleServer.createContext("/maps/api/place/textsearch/xml", new PlacesHandler());
        googleServer.createContext("/maps/api/directions/json", new DirectionsHandler());
        googleServer.start();
        ServerSocket tls = localhostTls().getServerSocketFactory().createServerSocket(0, 0, loopback.getAddress());
        acceptTls(tls, googleServer.getAddress());
        mapServer = HttpServer.create(loopback, 0);
        mapServer.createContext("/maps", new MapSiteHandler());
        mapServer.start();
        System.setProperty("navi.googleapis.url", "https://localhost:" + tls.getLocalPort());
        System.setProperty("navi.mapserver.url", "http://localhost:" + mapServer.getAddress().getPort() + "/maps");
    }

    private static SSLContext localhostTls() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = LocalServers.class.getResourceAsStream("localhost.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Google's servers take the "|" that the app puts between waypoints as it is; the JDK's
     * HttpServer refuses it in a request line. So TLS ends here, and each request goes on to the
     * plain server with "|" percent-encoded and the connection closed after the answer.
     */
    private static void acceptTls(final ServerSocket tls, final InetSocketAddress plain) {
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = tls.accept();
                    new Thread(() -> forward(client, plain), "standin-tls").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-tls-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void forward(Socket client, InetSocketAddress plain) {
        try (Socket c = client; Socket server = new Socket(plain.getAddress(), plain.getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder line = new StringBuilder();
            for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
                line.append((char) b);
            }
            String head = line.toString().trim().replace("|", "%7C") + "\r\nConnection: close\r\n";
            OutputStream toServer = server.getOutputStream();
            toServer.write(head.getBytes(StandardCharsets.ISO_8859_1));
            Thread upload = new Thread(() -> {
                try {
                    in.transferTo(toServer);
                } catch (IOException ignored) {
                    // the answer has been sent and the connection closed
                }
            });
            upload.setDaemon(true);
            upload.start();
            server.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
            // the app dropped the connection
        }
    }
}
