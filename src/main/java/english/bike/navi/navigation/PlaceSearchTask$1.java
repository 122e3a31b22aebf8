package english.bike.navi.navigation;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class PlaceSearchTask$1
  implements HostnameVerifier
{
  PlaceSearchTask$1(PlaceSearchTask paramPlaceSearchTask)
  {
  }

  public boolean verify(String paramString, SSLSession paramSSLSession)
  {
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(paramString, paramSSLSession);
  }
}
