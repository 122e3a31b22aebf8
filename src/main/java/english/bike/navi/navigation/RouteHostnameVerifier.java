package english.bike.navi.navigation;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Every check is delegated to the platform default verifier; the task field is only stored.
 */
class RouteHostnameVerifier implements HostnameVerifier {
    // Captured at class load, before any instance can be installed as the default
    private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    final RouteFetchTask task;

    RouteHostnameVerifier(RouteFetchTask routeFetchTask) {
        this.task = routeFetchTask;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return DEFAULT_VERIFIER.verify(hostname, session);
    }
}
