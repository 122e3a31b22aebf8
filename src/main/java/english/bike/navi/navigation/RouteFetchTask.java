/*
 * Fetches a directions response over HTTPS away from the main thread and turns it into a Route for
 * ChooseRouteFragment. doInBackground reads the whole body into a string. onPostExecute either
 * reports no result or passes the string through DirectionsParser.parse to handleNaviData. An
 * empty string from a non-200 status still goes to the parser. The parser catches the
 * JSONException itself, so the fragment gets a Route with distance and duration 0 and null steps
 * and polyline.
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

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

//class for fetching route
class RouteFetchTask extends AsyncTask {
    //fields
    final ChooseRouteFragment fragment;
    //constructor
    RouteFetchTask(ChooseRouteFragment fragment) {
        // The fragment is held until onPostExecute, which uses it for the toast and for the
        // result.
        this.fragment = fragment;
    }
    //fetch route and return response
    protected String fetchRoute(String... urls) {
        // Only urls[0] is read. Returns null when no connection can be made, and an empty
        // string when the status is not 200.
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

        connection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        // The verifier gets this task as its constructor argument.
        connection.setHostnameVerifier(new RouteHostnameVerifier(this));

        try {
            connection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        connection.setDoInput(true);

        try {
            // no connection could be made: the response stays null, reported as no result
            connection.connect();
            StringBuilder sb = new StringBuilder();
            // Only a 200 status reads the body. For example, a 403 leaves the builder empty, so
            // the method returns an empty string rather than null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings, so each line gets a single newline. A body of
                    // a, CRLF, b comes back as a, newline, b, newline.
                    sb.append(line + "\n");
                }
                reader.close();
            }
            // Disconnecting after the read frees the connection on both the 200 path and the
            // non-200 path.
            connection.disconnect();

            // This is reached only without an IOException. A failure partway through reading the
            // body leaves the response null, and the partial text is dropped.
            response = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //return response
        return response;
    }
    //handle route response
    protected void handleResponse(String response) {
        // Null means no usable connection, so the progress indicator is dismissed here. On the
        // other path it is left to the fragment.
        if(response==null) {
            ProgressHelper.dismiss();
            ToastUtils.showToast(fragment.mActivity, fragment.getString(R.string.no_search_result));
        }
        else {
            // create Route object
            Route route = DirectionsParser.parse(response);
            // pass data back
            fragment.handleNaviData(route);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Only the first of the URLs passed to execute is fetched.
        return fetchRoute((String[]) params);
    }

    @Override
    protected void onPostExecute(Object resp) {
        // Runs on the main thread, so handleResponse can touch the fragment's views and toasts.
        handleResponse((String) resp);
    }
}
