/*
 * Stand-in for the web servers the app calls: Google's Places text search and Directions
 * (HTTPS, with a certificate for localhost kept beside this file in localhost.p12) and the
 * map download site (HTTP). Each answer is computed from the request and the data files
 * kept in this folder. start() points the app's server settings (the system properties
 * navi.googleapis.url and navi.mapserver.url) at these local servers.
 */
package standin;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServers {
    private static HttpsServer googleServer;
    private static HttpServer mapServer;

    private LocalServers() {
    }

    /** Starts both servers once and points the app's settings at them. */
    public static synchronized void start() throws Exception {
        if (googleServer != null) {
            return;
        }
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        googleServer = HttpsServer.create(loopback, 0);
        googleServer.setHttpsConfigurator(new HttpsConfigurator(localhostTls()));
        googleServer.createContext("/maps/api/place/textsearch/xml", new PlacesHandler());
        googleServer.createContext("/maps/api/directions/json", new DirectionsHandler());
        googleServer.start();
        mapServer = HttpServer.create(loopback, 0);
        mapServer.createContext("/maps", new MapSiteHandler());
        mapServer.start();
        System.setProperty("navi.googleapis.url", "https://localhost:" + googleServer.getAddress().getPort());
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
}
