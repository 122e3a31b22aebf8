/*
 * Runs a place search over HTTPS away from the main thread. doInBackground opens a GET connection
 * to the first URL and returns its response stream without reading it. onPostExecute then runs on
 * the main thread with that stream. A null stream dismisses the progress indicator and shows a
 * no-result toast. Otherwise the stream goes to PlaceXmlParser, and the parsed places go to the
 * fragment's handlePlaceModel.
 */
package english.bike.navi.navigation;

import android.os.AsyncTask;

import com.evdavex.utils.ToastUtils;

import english.bike.navi.R;
import english.bike.navi.place.PlaceXmlParser;
import english.bike.navi.utils.ProgressHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

//task for searching place
class PlaceSearchTask extends AsyncTask {
    //fields
    final SearchPlaceMapFragment fragment;
    //constructor
    PlaceSearchTask(SearchPlaceMapFragment fragment) {
        super();
        this.fragment = fragment;
    }
    //perform search request
    protected InputStream fetchStream(String... urls) {
        // Only urls[0] is read. Returns the response stream unread, or null when no connection
        // can be made.
        InputStream response = null;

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

        // The socket factory is the JVM default. The hostname verifier delegates to the platform
        // default verifier for each check.
        connection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        connection.setHostnameVerifier(new DefaultHostnameVerifier(this));

        try {
            // GET is already the default method of HttpURLConnection, so a ProtocolException here
            // is only logged and the request continues.
            connection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        connection.setDoInput(true);

        try {
            // no connection could be made: the response stays null, reported as no result
            connection.connect();
            // getInputStream throws IOException for error statuses such as 404, so those also
            // leave the response null.
            response = connection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //return the response
        return response;
    }
    //handle the search response
    protected void handleStream(InputStream stream) {
        // A null stream covers every failure: a malformed URL, a failed open, a failed connect, or
        // an error status.
        if(stream==null){
            ProgressHelper.dismiss();
            ToastUtils.showToast(fragment.mActivity, fragment.getString(R.string.no_search_result));
        }
        else {
            // parse places and pass data back
            PlaceXmlParser parser = new PlaceXmlParser();
            // The stream is parsed here, inside onPostExecute.
            fragment.handlePlaceModel(parser.parsePlaces(stream));
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params are the arguments given to execute, of which fetchStream reads only the
        // first.
        return fetchStream((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        // Runs on the main thread with whatever doInBackground returned.
        handleStream((InputStream) o);
    }

    static class DefaultHostnameVerifier
        implements HostnameVerifier
    {
        DefaultHostnameVerifier(PlaceSearchTask task)
        {
        }

        public boolean verify(String hostname, SSLSession session)
        {
            // Returns exactly what the platform default verifier decides for this host and
            // session.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
