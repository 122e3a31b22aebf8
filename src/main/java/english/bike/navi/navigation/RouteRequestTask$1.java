package english.bike.navi.navigation;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class RouteRequestTask$1
  implements HostnameVerifier
{
  RouteRequestTask$1(RouteRequestTask paramRouteRequestTask)
  {
  }

  public boolean verify(String paramString, SSLSession paramSSLSession)
  {
    // Same answer as the default verifier for every host and session.
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(paramString, paramSSLSession);
  }
}
