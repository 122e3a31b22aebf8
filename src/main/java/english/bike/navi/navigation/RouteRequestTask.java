/*
 * Requests a directions response over HTTPS away from the main thread and delivers the parsed
 * Route to RunNaviFragment.onRouteLoaded. doInBackground sends a GET to the first URL and collects
 * the body line by line into one string. onPostExecute runs on the main thread and either reports
 * no result or parses the string with DirectionsParser. Request and reading steps match
 * RouteFetchTask; this task differs in its receiving fragment and its own hostname verifier.
 */
package english.bike.navi.navigation;

import android.os.AsyncTask;

import com.evdavex.utils.ToastUtils;

import english.bike.navi.R;
import english.bike.navi.utils.ProgressHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

//class for requesting route from google direction api
class RouteRequestTask extends AsyncTask {
    //fields
    final RunNaviFragment owner;
    //constructor
    RouteRequestTask(RunNaviFragment owner) {
        // The owner fragment supplies the activity for the toast, the message string, and the
        // callback for the parsed route.
        this.owner = owner;
    }
    //request route and return response
    protected String fetchRoute(String... urls) {
        // Only urls[0] is read. Returns null when no connection can be made, and an empty
        // string for any status other than 200.
        String response = null;

        /** start connect */
        URL url = null;
        try {
            url = new URL(urls[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }


        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection)url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // The default socket factory is paired with a verifier that delegates to the platform
        // default.
        connection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        connection.setHostnameVerifier(new DefaultHostnameVerifier(this));

        try {
            // GET is the default method, so a ProtocolException is logged and the request still
            // proceeds.
            connection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        connection.setDoInput(true);

        try {
            // no connection could be made: the response stays null, reported as no result
            connection.connect();
            StringBuilder sb = new StringBuilder();
            // For example, a 500 status skips the read, and the empty builder becomes an empty
            // response string.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line gets one newline because readLine removes the original
                    // terminators.
                    sb.append(line + "\n");
                }
                reader.close();
            }
            connection.disconnect();

            // This is set only after the whole body is read. An IOException during the read keeps
            // the response null, so the toast path runs.
            response = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //return the response
        return response;
    }
    //handle the route response
    protected void handleResponse(String response) {
        // Null is the only case reported as no result. An empty string is still parsed.
        if(response==null) {
            ProgressHelper.dismiss();
            ToastUtils.showToast(owner.mActivity, owner.getString(R.string.no_search_result));
        }
        else {
            // create Route object
            Route route = DirectionsParser.parse(response);
            // pass data back
            owner.onRouteLoaded(route);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params come from execute; only the first URL is requested.
        return fetchRoute((String[]) params);
    }

    @Override
    protected void onPostExecute(Object resp) {
        // Called on the main thread after doInBackground, with its String result or null.
        handleResponse((String) resp);
    }

    static class DefaultHostnameVerifier
        implements HostnameVerifier
    {
        DefaultHostnameVerifier(RouteRequestTask task)
        {
        }

        public boolean verify(String hostname, SSLSession session)
        {
            // Gives the same answer as the platform default verifier for every hostname and
            // session.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
